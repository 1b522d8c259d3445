/*
 * Builds a settings panel whose nine check boxes are mirrored into boolean fields and backed by
 * one shared Properties object. Construction lays out the components, then loadStoredSettings
 * reads the stored configuration through ConfigsKavana, parses each key into its field and ticks
 * the boxes, and only after that are the listeners attached. From then on itemStateChanged copies
 * every box change into its field, while the defaults button reloads the bundled XML into the same
 * Properties object and re-ticks the boxes. The save button copies the fields back into that
 * object and hands it to ConfigsKavana. Whenever chkRenbenexMain is on, the two dwitva boxes are
 * disabled.
 */
package panels;

import commons.FontSettings;
import commons.ThemeColor;

import configuration.ConfigsKavana;

import java.awt.Font;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.util.InvalidPropertiesFormatException;
import java.util.Properties;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.border.LineBorder;

/**
 * Settings panel with a sandhi group and a renbenex group of check boxes, plus buttons to load
 * the bundled defaults and to save. Box state is mirrored into boolean fields, and those fields
 * are what Save writes.
 */
public class PanelSettings extends JPanel implements ActionListener,
                                                     ItemListener
{
    private static final long serialVersionUID = -679631117283238803L;
    JCheckBox chkAddSandhi;
    JCheckBox chkAddSamaasa;
    JCheckBox chkSanskrit;
    JCheckBox chkRenbenexMain;
    JButton btnDefaults;
    
    /**
     * Each field is set in three places: parsed from the Properties object on load, parsed again
     * on defaults, and copied from its box in itemStateChanged. Save reads only these fields.
     */
    private boolean _chkAddSandhi;
    private boolean _chkAddSamaasa;
    private boolean _chkSanskrit;
    private boolean _chkRenbenexMain;

    /**
     * The single Properties object shared by load, defaults and save. It is filled by
     * loadStoredSettings during construction, so it is set before either button can be pressed,
     * and setDefaultValues and Save both edit it in place.
     */
    private Properties settingsRenbenex;
    JCheckBox chkShitilaDwitva;
    JCheckBox chkPoorvaDwitva;
    JCheckBox chkKramaSankye;
    JCheckBox chkPadantyaGuru;
    JCheckBox chkPadaToPadayugma;
    private boolean _chkShitilaDwitva;
    private boolean _chkPoorvaDwitva;
    private boolean _chkKramaSankye;
    private boolean _chkPadantyaGuru;
    private boolean _chkPadaToPadayugma;
    JButton btnSave;
    
    /**
     * The border is set first, then initialise does all component building, loading of stored
     * values and listener wiring in that order.
     */
    public PanelSettings() {
        setBorder(new LineBorder(SystemColor.inactiveCaption));
       
        initialise();
    }

    /**
     * Creates every component before the GroupLayout that places them, loads the stored values,
     * and registers listeners last.
     */
    private void initialise() {
        // set background color
        java.awt.Color customBgColor = ThemeColor.getThemeColor();
        setBackground(customBgColor);
        
        String defaultFont = FontSettings.defaultFontName;
        
        chkAddSandhi = new JCheckBox("ಸಂಧಿಯ ಹೆಸರು");
        // The point size is scaled by 96/72 to pixels at 96 DPI and truncated by the cast, so 12
        // gives 16 and 10 gives 13. Every label, box and button here uses this same size.
        chkAddSandhi.setFont(new Font(defaultFont, Font.PLAIN,
                (int)(FontSettings.defaultFontSize * 96.0 / 72.0)));
        chkAddSamaasa = new JCheckBox("ಸಮಾಸದ ಹೆಸರು");
        chkAddSamaasa.setFont(new Font(defaultFont, Font.PLAIN,
                (int)(FontSettings.defaultFontSize * 96.0 / 72.0)));
        chkSanskrit = new JCheckBox("ಸಂಸ್ಕೃತ ಪದಗಳ ಸ್ವಯಂ ಗುರುತಿಸುವಿಕೆ");
        chkSanskrit.setFont(new Font(defaultFont, Font.PLAIN,
                (int)(FontSettings.defaultFontSize * 96.0 / 72.0)));
        chkRenbenexMain = new JCheckBox("ದ್ವಿತ್ವದ ಸ್ವಯಂ ನಿಯಂತ್ರಣ");
        chkRenbenexMain.setFont(new Font(defaultFont, Font.PLAIN,
                (int)(FontSettings.defaultFontSize * 96.0 / 72.0)));
        btnDefaults = new JButton("ಪೂರ್ವನಿರ್ಧಾರಿತ");
        btnDefaults.setFont(new Font(defaultFont, Font.PLAIN,
                (int)(FontSettings.defaultFontSize * 96.0 / 72.0)));
        // The two headings are plain labels with no listener; they only title the sandhi and
        // renbenex groups.
        JLabel lbl_SandhiSettings =
            new JLabel("ಸಂಧಿಯ ಪ್ರಾಶಸ್ತ್ಯಗಳು");
        lbl_SandhiSettings.setFont(new Font(defaultFont, Font.PLAIN,
                (int)(FontSettings.defaultFontSize * 96.0 / 72.0)));
        // Both headings share the same purple, 128/0/255, which sets them apart from the
        // default-coloured boxes.
        lbl_SandhiSettings.setForeground(new java.awt.Color(128, 0, 255));
        // separator_1 and separator_2 are layout-only dividers: the first between the sandhi and
        // renbenex groups, the second between the renbenex group and the buttons.
        JSeparator separator_1 = new JSeparator();
        JLabel lbl_RenbenexSettings =
            new JLabel("ಛಂದಸ್ಸಿನ  ಪ್ರಾಶಸ್ತ್ಯಗಳು");
        lbl_RenbenexSettings.setFont(new Font(defaultFont, Font.PLAIN,
                (int)(FontSettings.defaultFontSize * 96.0 / 72.0)));
        lbl_RenbenexSettings.setForeground(new java.awt.Color(128, 0, 255));
        chkShitilaDwitva = new JCheckBox("ಛಂದಸ್ಸಿಗೆ ಶಿತಿಲದ್ವಿತ್ವದ ಬಳಕೆ");
        chkShitilaDwitva.setFont(new Font(defaultFont, Font.PLAIN,
                (int)(FontSettings.defaultFontSize * 96.0 / 72.0)));
        chkPoorvaDwitva = new JCheckBox("ಉತ್ತರ ಪದದ ದ್ವಿತ್ವದಿಂದಾಗುವ ಪೂರ್ವ ಪದಾಂತ್ಯ ಗುರು ಬಿಡುವಿಕೆ");
        chkPoorvaDwitva.setFont(new Font(defaultFont, Font.PLAIN,
                (int)(FontSettings.defaultFontSize * 96.0 / 72.0)));
        chkKramaSankye = new JCheckBox("ಕ್ರಮ ಸಂಖ್ಯೆ ಬಳಸಿ ಅರ್ಧಸಮ ಹಾಗೂ ವಿಷಮ ವೃತ್ತಗಳ ರಚಿನೆ");
        chkKramaSankye.setFont(new Font(defaultFont, Font.PLAIN,
                (int)(FontSettings.defaultFontSize * 96.0 / 72.0)));
        chkPadantyaGuru = new JCheckBox("ವೃತ್ತಗಳ ಕೊನೆಯ ಅಕ್ಷರವನ್ನು ಗುರುವೆಂದು ಪರಿಗಣನೆ");
        chkPadantyaGuru.setFont(new Font(defaultFont, Font.PLAIN,
                (int)(FontSettings.defaultFontSize * 96.0 / 72.0)));
        chkPadaToPadayugma = new JCheckBox("ಎರಡು ಪಾದಗಳು ಸೇರಿ ಒಂದು ಪಾದಯುಗ್ಮವೆಂದು ಪರಿಗಣಿನೆ");
        chkPadaToPadayugma.setFont(new Font(defaultFont, Font.PLAIN,
                (int)(FontSettings.defaultFontSize * 96.0 / 72.0)));
        btnSave = new JButton("ಸಂರಕ್ಷಣೆ");
        btnSave.setFont(new Font(defaultFont, Font.PLAIN,
                (int)(FontSettings.defaultFontSize * 96.0 / 72.0)));
        JSeparator separator_2 = new JSeparator();
        
        GroupLayout groupLayout = new GroupLayout(this);
        // The left column is indented 28 px, and the two dwitva boxes a further 21 px so they sit
        // under chkRenbenexMain. Both separators are fixed at 359 px wide.
        groupLayout.setHorizontalGroup(
            groupLayout.createParallelGroup(Alignment.LEADING)        
                .addGroup(groupLayout.createSequentialGroup()
                    .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
                        .addGroup(groupLayout.createSequentialGroup()
                            .addGap(28)
                            .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
                                .addComponent(chkPadaToPadayugma)
                                .addComponent(chkPadantyaGuru)
                                .addComponent(chkKramaSankye)
                                .addComponent(chkRenbenexMain)
                                .addComponent(lbl_SandhiSettings)
                                .addComponent(chkAddSandhi)
                                .addComponent(chkAddSamaasa)
                                .addComponent(chkSanskrit)
                                .addComponent(lbl_RenbenexSettings, GroupLayout.PREFERRED_SIZE, 124, GroupLayout.PREFERRED_SIZE)
                                .addGroup(groupLayout.createSequentialGroup()
                                    .addGap(21)
                                    .addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
                                        .addComponent(chkShitilaDwitva, GroupLayout.PREFERRED_SIZE, 185, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(chkPoorvaDwitva))))
                            .addGap(68))
                        .addGroup(groupLayout.createSequentialGroup()
                            .addContainerGap()
                            .addComponent(separator_1, GroupLayout.PREFERRED_SIZE, 359, GroupLayout.PREFERRED_SIZE))
                        .addGroup(groupLayout.createSequentialGroup()
                            .addContainerGap()
                            .addComponent(separator_2, GroupLayout.PREFERRED_SIZE, 359, GroupLayout.PREFERRED_SIZE)))
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addGroup(groupLayout.createSequentialGroup()
                    .addGap(31)
                    .addComponent(btnDefaults)
                    .addPreferredGap(ComponentPlacement.RELATED, 102, Short.MAX_VALUE)
                    .addComponent(btnSave)
                    .addGap(92))
        );
        // Top-to-bottom order: sandhi heading and boxes, separator, renbenex heading and boxes,
        // separator, then the two buttons on a shared baseline.
        groupLayout.setVerticalGroup(
            groupLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(groupLayout.createSequentialGroup()
                    .addGap(22)
                    .addComponent(lbl_SandhiSettings, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(chkAddSandhi)
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addComponent(chkAddSamaasa)
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addComponent(chkSanskrit)
                    .addGap(20)
                    .addComponent(separator_1, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addComponent(lbl_RenbenexSettings, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addComponent(chkRenbenexMain)
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addComponent(chkShitilaDwitva)
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addComponent(chkPoorvaDwitva)
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addComponent(chkKramaSankye)
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addComponent(chkPadantyaGuru)
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addComponent(chkPadaToPadayugma)
                    .addGap(18)
                    .addComponent(separator_2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGap(18)
                    .addGroup(groupLayout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(btnDefaults)
                    .addComponent(btnSave))
                    .addContainerGap(183, Short.MAX_VALUE))
        );
        // The layout is installed only after both the horizontal and vertical groups have been
        // defined.
        setLayout(groupLayout);
        
        // Load stored preferences
        loadStoredSettings();
        
        // Listeners are attached only after loadStoredSettings has ticked the boxes, so those
        // setSelected calls raise no item events. From here on, any setSelected that changes a
        // box's state calls itemStateChanged.
        btnDefaults.addActionListener(this);
        btnSave.addActionListener(this);
        chkAddSandhi.addItemListener(this);
        chkAddSamaasa.addItemListener(this);
        chkSanskrit.addItemListener(this);
        chkRenbenexMain.addItemListener(this);
        chkShitilaDwitva.addItemListener(this);
        chkPoorvaDwitva.addItemListener(this);
        chkKramaSankye.addItemListener(this);
        chkPadantyaGuru.addItemListener(this);
        chkPadaToPadayugma.addItemListener(this);
    }

    /**
     * Makes the fields, the box ticks and the dwitva enable states match the stored configuration.
     * Boolean.parseBoolean yields true only for the text "true" in any letter case, so a missing
     * key (null) or any other text gives false, for example "yes" parses as false.
     */
    private void loadStoredSettings() {
        // load stored configuration
        _chkAddSandhi = false;
        _chkAddSamaasa = false;
        _chkSanskrit = false;
        _chkRenbenexMain = false;
        _chkShitilaDwitva = true;
        _chkPoorvaDwitva = false;
        _chkKramaSankye = true;
        _chkPadantyaGuru = false;
        _chkPadaToPadayugma = false;
        
       
        // A fresh ConfigsKavana is made here and again on each Save. The Properties object it
        // returns becomes the one every later step edits and finally writes.
        ConfigsKavana kavanaConfigurations = new ConfigsKavana();
        this.settingsRenbenex = kavanaConfigurations.getConfiguration();
        
        _chkAddSandhi = Boolean.parseBoolean(this.settingsRenbenex.getProperty("addSandhi"));
        _chkAddSamaasa = Boolean.parseBoolean(this.settingsRenbenex.getProperty("addSamaasa"));
        _chkSanskrit = Boolean.parseBoolean(this.settingsRenbenex.getProperty("chkSanskrit"));
        _chkRenbenexMain = Boolean.parseBoolean(this.settingsRenbenex.getProperty("chkRenbenexMain"));
        _chkShitilaDwitva = Boolean.parseBoolean(this.settingsRenbenex.getProperty("chkShitilaDwitva"));
        _chkPoorvaDwitva = Boolean.parseBoolean(this.settingsRenbenex.getProperty("chkPoorvaDwitva"));
        _chkKramaSankye = Boolean.parseBoolean(this.settingsRenbenex.getProperty("chkKramaSankye"));
        _chkPadantyaGuru = Boolean.parseBoolean(this.settingsRenbenex.getProperty("chkPadantyaGuru"));
        _chkPadaToPadayugma = Boolean.parseBoolean(this.settingsRenbenex.getProperty("chkPadaToPadayugma"));
        
        // Visualise settings
        chkAddSandhi.setSelected(_chkAddSandhi);
        chkAddSamaasa.setSelected(_chkAddSamaasa);
        chkSanskrit.setSelected(_chkSanskrit);
        chkRenbenexMain.setSelected(_chkRenbenexMain);
        chkShitilaDwitva.setSelected(_chkShitilaDwitva);
        chkPoorvaDwitva.setSelected(_chkPoorvaDwitva);
        chkKramaSankye.setSelected(_chkKramaSankye);
        chkPadantyaGuru.setSelected(_chkPadantyaGuru);
        chkPadaToPadayugma.setSelected(_chkPadaToPadayugma);
        
        // Enable state follows chkRenbenexMain: when it is on, the two dwitva boxes are greyed out
        // but keep their ticks and field values, so Save still writes them.
        if(_chkRenbenexMain) {
            chkShitilaDwitva.setEnabled(false);
            chkPoorvaDwitva.setEnabled(false);
        }
        else {
            chkShitilaDwitva.setEnabled(true);
            chkPoorvaDwitva.setEnabled(true);
        }
    }
    
    /**
     * Loads the bundled properties.xml over the shared Properties object, replacing the keys the
     * file contains, then re-parses all nine fields. It neither updates the boxes nor saves:
     * actionPerformed re-ticks the boxes, and nothing is written until Save. On a format or I/O
     * error the stack trace is printed and the fields keep their previous values.
     */
    private void setDefaultValues() {
        // Load xml configuration file
        try {
            // The leading slash makes the resource path absolute on the class path rather than
            // relative to the panels package. loadFromXML does not clear the object first, so a
            // key absent from the XML keeps the value it already had.
            settingsRenbenex.loadFromXML(getClass().getResourceAsStream("/Resources/properties.xml"));
            
            // Same parse rule as on load: only the text "true", in any letter case, gives true.
            _chkAddSandhi = Boolean.parseBoolean(this.settingsRenbenex.getProperty("addSandhi"));
            _chkAddSamaasa = Boolean.parseBoolean(this.settingsRenbenex.getProperty("addSamaasa"));
            _chkSanskrit = Boolean.parseBoolean(this.settingsRenbenex.getProperty("chkSanskrit"));
            _chkRenbenexMain = Boolean.parseBoolean(this.settingsRenbenex.getProperty("chkRenbenexMain"));
            _chkShitilaDwitva = Boolean.parseBoolean(this.settingsRenbenex.getProperty("chkShitilaDwitva"));
            _chkPoorvaDwitva = Boolean.parseBoolean(this.settingsRenbenex.getProperty("chkPoorvaDwitva"));
            _chkKramaSankye = Boolean.parseBoolean(this.settingsRenbenex.getProperty("chkKramaSankye"));
            _chkPadantyaGuru = Boolean.parseBoolean(this.settingsRenbenex.getProperty("chkPadantyaGuru"));
            _chkPadaToPadayugma = Boolean.parseBoolean(this.settingsRenbenex.getProperty("chkPadaToPadayugma"));
        }
        catch (InvalidPropertiesFormatException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Both buttons share this handler and are told apart by the event source. The two checks are
     * independent ifs, but a source can match only one button.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Load default settings
        if(e.getSource().equals(btnDefaults)) {
            // This changes only the fields and the in-memory Properties object; the defaults reach
            // storage only if Save is pressed afterwards.
            setDefaultValues();
            
            Properties settingsRenbenex = new Properties();
            settingsRenbenex.setProperty("addSandhi", String.valueOf(_chkAddSandhi));
            settingsRenbenex.setProperty("addSamaasa", String.valueOf(_chkAddSamaasa));
            settingsRenbenex.setProperty("chkSanskrit", String.valueOf(_chkSanskrit));
            settingsRenbenex.setProperty("chkRenbenexMain", String.valueOf(_chkRenbenexMain));
            settingsRenbenex.setProperty("chkShitilaDwitva", String.valueOf(_chkShitilaDwitva));
            settingsRenbenex.setProperty("chkPoorvaDwitva", String.valueOf(_chkPoorvaDwitva));
            settingsRenbenex.setProperty("chkKramaSankye", String.valueOf(_chkKramaSankye));
            settingsRenbenex.setProperty("chkPadantyaGuru", String.valueOf(_chkPadantyaGuru));
            settingsRenbenex.setProperty("chkPadaToPadayugma", String.valueOf(_chkPadaToPadayugma));

            // Visualise settings
            chkAddSandhi.setSelected(_chkAddSandhi);
            // Listeners are attached by now, so each setSelected that changes a box fires
            // itemStateChanged, which writes the same value back into that box's field. A box
            // whose tick does not change fires no event, and its field already holds the default.
            chkAddSamaasa.setSelected(_chkAddSamaasa);
            chkSanskrit.setSelected(_chkSanskrit);
            chkRenbenexMain.setSelected(_chkRenbenexMain);
            chkShitilaDwitva.setSelected(_chkShitilaDwitva);
            chkPoorvaDwitva.setSelected(_chkPoorvaDwitva);
            chkKramaSankye.setSelected(_chkKramaSankye);
            chkPadantyaGuru.setSelected(_chkPadantyaGuru);
            chkPadaToPadayugma.setSelected(_chkPadaToPadayugma);

            // The same enable rule as on load, applied here as well so the dwitva boxes match the
            // default value of chkRenbenexMain.
            if(_chkRenbenexMain) {
                chkShitilaDwitva.setEnabled(false);
                chkPoorvaDwitva.setEnabled(false);
            }
            else {
                chkShitilaDwitva.setEnabled(true);
                chkPoorvaDwitva.setEnabled(true);
            }
        }
        
        // Save current settings
        if(e.getSource().equals(btnSave)) {
            // Save copies the mirrored fields, not the boxes, into the shared object as "true" or
            // "false" via String.valueOf. The keys are the same ones parsed on load, so the next
            // load reads these values back.
            this.settingsRenbenex.setProperty("addSandhi", String.valueOf(_chkAddSandhi));
            this.settingsRenbenex.setProperty("addSamaasa", String.valueOf(_chkAddSamaasa));
            this.settingsRenbenex.setProperty("chkSanskrit", String.valueOf(_chkSanskrit));
            this.settingsRenbenex.setProperty("chkRenbenexMain", String.valueOf(_chkRenbenexMain));
            this.settingsRenbenex.setProperty("chkShitilaDwitva", String.valueOf(_chkShitilaDwitva));
            this.settingsRenbenex.setProperty("chkPoorvaDwitva", String.valueOf(_chkPoorvaDwitva));
            this.settingsRenbenex.setProperty("chkKramaSankye", String.valueOf(_chkKramaSankye));
            this.settingsRenbenex.setProperty("chkPadantyaGuru", String.valueOf(_chkPadantyaGuru));
            this.settingsRenbenex.setProperty("chkPadaToPadayugma", String.valueOf(_chkPadaToPadayugma));
            
            ConfigsKavana
            kavanaConfigurations = new ConfigsKavana();
            // The whole object is handed over, including any keys it holds that this panel never
            // shows or edits.
            kavanaConfigurations.saveConfiguration(this.settingsRenbenex);
        }
    }
    /**
     * Called on both select and deselect, whether by a user click or by a setSelected that changes
     * the state. Each branch reads the box's current isSelected rather than the event's state
     * change, so the field always ends equal to its box.
     */
    @Override
    public void itemStateChanged(ItemEvent e) {
        if(e.getSource().equals(chkAddSandhi))
            _chkAddSandhi = chkAddSandhi.isSelected();
        if(e.getSource().equals(chkAddSamaasa))
            _chkAddSamaasa = chkAddSamaasa.isSelected();
        if(e.getSource().equals(chkSanskrit))
            _chkSanskrit = chkSanskrit.isSelected();
        // Toggling the main box flips the enable state of the two dwitva boxes. For example,
        // ticking it greys out chkShitilaDwitva and chkPoorvaDwitva but leaves their ticks, so a
        // ticked chkShitilaDwitva is still saved as true.
        if(e.getSource().equals(chkRenbenexMain)) {
            _chkRenbenexMain = chkRenbenexMain.isSelected();
            if(_chkRenbenexMain) {
                chkShitilaDwitva.setEnabled(false);
                chkPoorvaDwitva.setEnabled(false);
            }
            else {
                chkShitilaDwitva.setEnabled(true);
                chkPoorvaDwitva.setEnabled(true);
            }
        }
        // A disabled box cannot be clicked, so while chkRenbenexMain is on, these next two fields
        // change only through defaults.
        if(e.getSource().equals(chkShitilaDwitva))
            _chkShitilaDwitva = chkShitilaDwitva.isSelected();
        if(e.getSource().equals(chkPoorvaDwitva))
            _chkPoorvaDwitva = chkPoorvaDwitva.isSelected();
        // The remaining boxes have no interaction with others; each branch just mirrors its own
        // box.
        if(e.getSource().equals(chkKramaSankye))
            _chkKramaSankye = chkKramaSankye.isSelected();
        if(e.getSource().equals(chkPadantyaGuru))
            _chkPadantyaGuru = chkPadantyaGuru.isSelected();
        if(e.getSource().equals(chkPadaToPadayugma))
            _chkPadaToPadayugma = chkPadaToPadayugma.isSelected();
    }
}
