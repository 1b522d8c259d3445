/*
 * Builds a Swing panel where the user types a swara sequence, picks a kaala, a shruti note, a
 * tempo and an instrument, and then plays, pauses, stops or closes. The sliders and combo boxes
 * each write into a field (ShrutiNote, ShrutiKaala, SwaraKaala, instrIDText), and nothing is sent
 * to the player until Play is pressed. At that point actionPerformed reads the text fields,
 * converts the notes through SwararohanaAvarohana and hands them to SaraleNuditha. SaraleNuditha
 * starts a MidiPlayer on a background thread and later calls onPlaybackFinished back on the event
 * thread. Pause and Stop act on the same shared thread1 player, and the isContinue flag records
 * whether a paused player is waiting to be resumed.
 */
package panels;

import commons.Custom;
import commons.FontSettings;
import commons.ThemeColor;

import gui.KavanaStatusBar;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import player.MidiPlayer;

import prisavik.SwararohanaAvarohana;

/**
 * Handles its own button clicks (actionPerformed) and combo-box changes (itemStateChanged), so
 * every control registered in initialise routes back into this one object.
 */
public class PanelSwara extends JPanel implements ActionListener, ItemListener {


    private static final long serialVersionUID = 5543434427083169384L;

    public PanelSwara() {
        initialise();
    }

    // Graphics Components Declarations
    private JButton btnPlay;
    private JButton btnStop;
    private JButton btnClose;
    /**
     * The number in brackets in each label is the value that itemStateChanged stores in
     * SwaraKaala, so a label edited here must also be edited in the switch there.
     */
    private String[] kaalaList = {"ಪ್ರಥಮಕಾಲ (1)", "ದ್ವಿತೀಯಕಾಲ (2)", "ತೃತೀಯಕಾಲ (4)", "ಚತುರ್ಥಕಾಲ (8)", "ಪಂಚಕಾಲ (16)", "ಷಟ್ಕಾಲ (32)"};
    private JComboBox<String> cmbKaala;
    private String txtArohana = "";
    private String txtAvarohana = "";

    //Variables
    private int ShrutiKaala = 750; //msec, 60000 / 80, the slider's starting bpm
    /**
     * Matches the first kaalaList entry, which the combo box shows as selected on start, so the
     * field and the display agree before the user touches the combo box.
     */
    private int SwaraKaala = 1;    // Swara Kaala : 1
    private int bpm = 40;


    private JTextArea textAreaRaaga;
    private JSeparator separatorTop;
    private JSeparator SeparatorBottom;
    private JSlider ShrutiKaalaSlider;
    private JSlider ShrutiSlider;
    private JLabel lblShruti;
    private JLabel lblShrutiKaala;
    /**
     * The start value of the shruti slider; the slider's listener overwrites it, and it is read
     * only when Play builds a new player.
     */
    private int ShrutiNote = 48;

    //FONT
    private Font defaultFont = Custom.get_customFont();

    //Status Bar
    private KavanaStatusBar statusBar = KavanaStatusBar.getInstance();


    /**
     * Passed to the MidiPlayer constructor, so a change of instrument takes effect on the next
     * fresh Play and not during a running or resumed playback.
     */
    private String instrIDText = "Instrument: MidiPlayer";

    // Arohana and Avarohana
    JButton _lastButtonPressed;
    private JLabel lblArohana;
    private JLabel lblAvarohana;
    private JTextField textFieldArohana;
    private JTextField textFieldAvarohana;


    Thread musicThread;
    private JLabel lblVadya;
    private JComboBox<String> cmbVadya;
    private String[] InstrumentList = {"", ""};
    /**
     * Set by Pause and cleared by Play or Stop; while it is true, Play resumes the existing
     * thread1 instead of parsing the text again.
     */
    private boolean isContinue = false;
    /**
     * Shared by SaraleNuditha, onPlaybackFinished and the Pause/Stop branches; it stays null until
     * the first Play, so Pause or Stop before that passes null to stopPause.
     */
    private MidiPlayer thread1;

    private void initialise() {

        Color customBgColor = ThemeColor.getThemeColor();
        this.setSize(new Dimension(414, 620));

        String strTextFont = FontSettings.defaultFontName;


        setBackground(customBgColor);
        GridBagLayout gridBagLayout = new GridBagLayout();
        // Eleven column widths cover grid columns 0 to 10; column 0 is wider because it holds the
        // row labels, and the text, slider and combo controls span columns 1 to 9.
        gridBagLayout.columnWidths = new int[]{91, 30, 30, 30, 30, 30, 30, 30, 30, 30, 0};
        // Only rows 0 to 14 get fixed heights here; rows 15 to 20, used further down, take the
        // preferred size of their components.
        gridBagLayout.rowHeights = new int[]{0, 30, 30, 30, 30, 30, 30,
                30, 30, 30, 30, 30, 30, 30, 0};
        setLayout(gridBagLayout);

        //Raagagalu Label
        JLabel lblRaagagalu = new JLabel("");
        lblRaagagalu.setVerticalAlignment(SwingConstants.TOP);
        lblRaagagalu.setFont(defaultFont);

        GridBagConstraints gbc_lblRaagagalu = new GridBagConstraints();
        gbc_lblRaagagalu.anchor = GridBagConstraints.NORTH;
        gbc_lblRaagagalu.gridwidth = 3;
        gbc_lblRaagagalu.insets = new Insets(0, 10, 5, 5);
        gbc_lblRaagagalu.gridx = 3;
        gbc_lblRaagagalu.gridy = 0;
        add(lblRaagagalu, gbc_lblRaagagalu);

        //TextArea for Swara text
        textAreaRaaga = new JTextArea(0, 0);
        textAreaRaaga.setWrapStyleWord(true);
        textAreaRaaga.setFont(defaultFont);
        textAreaRaaga.setEditable(true);
        textAreaRaaga.setAutoscrolls(true);
        JScrollPane scrollPanetxt = new JScrollPane(textAreaRaaga);
        scrollPanetxt.setDoubleBuffered(true);
        textAreaRaaga.setDoubleBuffered(true);

        GridBagConstraints gbc_scrollpane = new GridBagConstraints();
        gbc_scrollpane.gridwidth = 10;
        gbc_scrollpane.insets = new Insets(0, 10, 5, 5);
        gbc_scrollpane.fill = GridBagConstraints.BOTH;
        gbc_scrollpane.gridx = 0;
        gbc_scrollpane.gridy = 1;
        gbc_scrollpane.gridheight = 9;
        add(scrollPanetxt, gbc_scrollpane);


        //separator Top
        separatorTop = new JSeparator();

        GridBagConstraints gbc_separatorTop = new GridBagConstraints();
        gbc_separatorTop.fill = GridBagConstraints.HORIZONTAL;
        gbc_separatorTop.gridwidth = 10;
        gbc_separatorTop.insets = new Insets(0, 0, 5, 5);
        gbc_separatorTop.gridx = 0;
        gbc_separatorTop.gridy = 10;

        add(separatorTop, gbc_separatorTop);

        //Kaala Label
        JLabel lblKaala = new JLabel("");
        lblKaala.setHorizontalAlignment(SwingConstants.LEFT);
        lblKaala.setFont(defaultFont);
        GridBagConstraints gbc_lblKaala = new GridBagConstraints();
        gbc_lblKaala.fill = GridBagConstraints.HORIZONTAL;
        gbc_lblKaala.insets = new Insets(0, 0, 5, 5);
        gbc_lblKaala.gridx = 0;
        gbc_lblKaala.gridy = 11;
        add(lblKaala, gbc_lblKaala);

        // Kaala list
        cmbKaala = new JComboBox<>(kaalaList);
        cmbKaala.setFont(defaultFont);
        //Adding Combo Box for Kaala

        GridBagConstraints gbc_cbKaala = new GridBagConstraints();
        gbc_cbKaala.gridwidth = 9;
        gbc_cbKaala.insets = new Insets(0, 0, 5, 5);
        gbc_cbKaala.fill = GridBagConstraints.BOTH;
        gbc_cbKaala.gridx = 1;
        gbc_cbKaala.gridy = 11;

        add(cmbKaala, gbc_cbKaala);
        cmbKaala.addItemListener(this);

        //Shruti Name Label
        lblShruti = new JLabel("");
        lblShruti.setFont(defaultFont);
        lblShruti.setHorizontalAlignment(SwingConstants.LEFT);

        GridBagConstraints gbc_lblShruti = new GridBagConstraints();
        gbc_lblShruti.fill = GridBagConstraints.HORIZONTAL;
        gbc_lblShruti.insets = new Insets(0, 0, 5, 5);
        gbc_lblShruti.gridx = 0;
        gbc_lblShruti.gridy = 12;
        add(lblShruti, gbc_lblShruti);

        //Shruti Slider
        ShrutiSlider = new JSlider();
        // With the range 24 to 96, major ticks every 12 and snap-to-ticks, the knob rests only on
        // 24, 36, 48, 60, 72, 84 or 96, so the shruti note moves in whole twelve-note steps.
        ShrutiSlider.setMinimum(24);
        ShrutiSlider.setToolTipText("");
        ShrutiSlider.setPaintLabels(true);
        ShrutiSlider.setSnapToTicks(true);
        ShrutiSlider.setPaintTicks(true);
        ShrutiSlider.setMajorTickSpacing(12);
        ShrutiSlider.setMaximum(96);
        ShrutiSlider.setValue(ShrutiNote);
        ShrutiSlider.setFont(new Font(defaultFont.getName(), Font.PLAIN, 8));
        ShrutiSlider.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // Reads the value only once the drag is released, so intermediate knob positions
                // never reach ShrutiNote.
                if (!ShrutiSlider.getValueIsAdjusting()) {
                    ShrutiNote = ShrutiSlider.getValue();

                }

            }
        });

        GridBagConstraints gbc_sliderShruti = new GridBagConstraints();
        gbc_sliderShruti.fill = GridBagConstraints.BOTH;
        gbc_sliderShruti.gridwidth = 9;
        gbc_sliderShruti.insets = new Insets(0, 0, 5, 5);
        gbc_sliderShruti.gridx = 1;
        gbc_sliderShruti.gridy = 12;

        add(ShrutiSlider, gbc_sliderShruti);

        //ShrutiKaala
        lblShrutiKaala = new JLabel("");
        lblShrutiKaala.setFont(defaultFont);
        lblShrutiKaala.setHorizontalAlignment(SwingConstants.LEFT);

        GridBagConstraints gbc_lblShrutiKaala = new GridBagConstraints();
        gbc_lblShrutiKaala.fill = GridBagConstraints.HORIZONTAL;
        gbc_lblShrutiKaala.insets = new Insets(0, 0, 5, 5);
        gbc_lblShrutiKaala.gridx = 0;
        gbc_lblShrutiKaala.gridy = 13;

        add(lblShrutiKaala, gbc_lblShrutiKaala);

        // The range 25 to 300 bpm, with minor ticks every 5, lets the knob snap to multiples of 5,
        // and the minimum of 25 keeps the division below from ever having a zero divisor.
        ShrutiKaalaSlider = new JSlider();
        ShrutiKaalaSlider.setMinimum(25);
        ShrutiKaalaSlider.setToolTipText("");
        ShrutiKaalaSlider.setMinorTickSpacing(5);
        ShrutiKaalaSlider.setPaintLabels(true);
        ShrutiKaalaSlider.setSnapToTicks(true);
        ShrutiKaalaSlider.setPaintTicks(true);
        ShrutiKaalaSlider.setMajorTickSpacing(25);
        ShrutiKaalaSlider.setMaximum(300);
        // With 80 bpm, 60000 / 80 gives the 750 ms that ShrutiKaala starts with.
        ShrutiKaalaSlider.setValue(80);
        ShrutiKaalaSlider.setFont(new Font(defaultFont.getName(), Font.PLAIN, 8));
        ShrutiKaalaSlider.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                if (!ShrutiKaalaSlider.getValueIsAdjusting()) {
                    bpm = ShrutiKaalaSlider.getValue();
                    // Converts beats per minute into milliseconds per beat with integer division,
                    // so 120 bpm gives 500 ms, 25 bpm gives 2400 ms and 300 bpm gives 200 ms.
                    ShrutiKaala = 60000 / bpm;
                }

            }
        });
        GridBagConstraints gbc_slider = new GridBagConstraints();
        gbc_slider.fill = GridBagConstraints.BOTH;
        gbc_slider.gridwidth = 9;
        gbc_slider.insets = new Insets(0, 0, 5, 5);
        gbc_slider.gridx = 1;
        gbc_slider.gridy = 13;
        add(ShrutiKaalaSlider, gbc_slider);

        // Arohana Label
        lblArohana = new JLabel("");
        // Scales the point size by 96/72 to get a pixel size at 96 dpi, so a size of 12 becomes
        // 16.0 and the cast then truncates it to 16.
        lblArohana.setFont(new Font(strTextFont, Font.PLAIN, (int) (FontSettings.defaultFontSize * 96.0 / 72.0)));
        GridBagConstraints gbc_lblArohana = new GridBagConstraints();
        gbc_lblArohana.fill = GridBagConstraints.HORIZONTAL;
        gbc_lblArohana.insets = new Insets(0, 0, 5, 5);
        gbc_lblArohana.gridx = 0;
        gbc_lblArohana.gridy = 14;

        add(lblArohana, gbc_lblArohana);


        textFieldArohana = new JTextField();

        textFieldArohana.setFont(defaultFont);
        GridBagConstraints gbc_textFieldArohana = new GridBagConstraints();
        gbc_textFieldArohana.gridwidth = 9;
        gbc_textFieldArohana.insets = new Insets(0, 0, 5, 5);
        gbc_textFieldArohana.fill = GridBagConstraints.BOTH;
        gbc_textFieldArohana.gridx = 1;
        gbc_textFieldArohana.gridy = 14;
        add(textFieldArohana, gbc_textFieldArohana);
        textFieldArohana.setColumns(10);

        //Avarohana Label
        lblAvarohana = new JLabel("");
        lblAvarohana.setFont(new Font(strTextFont, Font.PLAIN, (int) (FontSettings.defaultFontSize * 96.0 / 72.0)));

        GridBagConstraints gbc_lblAvarohana = new GridBagConstraints();
        gbc_lblAvarohana.fill = GridBagConstraints.HORIZONTAL;
        gbc_lblAvarohana.insets = new Insets(0, 0, 5, 5);
        gbc_lblAvarohana.gridx = 0;
        gbc_lblAvarohana.gridy = 15;

        add(lblAvarohana, gbc_lblAvarohana);


        textFieldAvarohana = new JTextField();

        textFieldAvarohana.setFont(defaultFont);

        GridBagConstraints gbc_textFieldAvarohana = new GridBagConstraints();
        gbc_textFieldAvarohana.gridwidth = 9;
        gbc_textFieldAvarohana.insets = new Insets(0, 0, 5, 5);
        gbc_textFieldAvarohana.fill = GridBagConstraints.BOTH;
        gbc_textFieldAvarohana.gridx = 1;
        gbc_textFieldAvarohana.gridy = 15;
        add(textFieldAvarohana, gbc_textFieldAvarohana);

        //Vadya Name
        lblVadya = new JLabel("");
        lblVadya.setHorizontalAlignment(SwingConstants.LEFT);
        lblVadya.setFont(defaultFont);
        GridBagConstraints gbc_lblVadya = new GridBagConstraints();
        gbc_lblVadya.fill = GridBagConstraints.HORIZONTAL;
        gbc_lblVadya.insets = new Insets(0, 0, 5, 5);
        gbc_lblVadya.gridx = 0;
        gbc_lblVadya.gridy = 17;
        add(lblVadya, gbc_lblVadya);

        // Vadya list
        cmbVadya = new JComboBox<>(InstrumentList);
        cmbVadya.setFont(defaultFont);
        //Adding Combo Box for Vadya

        GridBagConstraints gbc_cmbVadya = new GridBagConstraints();
        gbc_cmbVadya.gridwidth = 9;
        gbc_cmbVadya.insets = new Insets(0, 0, 5, 5);
        gbc_cmbVadya.fill = GridBagConstraints.HORIZONTAL;
        gbc_cmbVadya.gridx = 1;
        gbc_cmbVadya.gridy = 17;
        add(cmbVadya, gbc_cmbVadya);
        cmbVadya.addItemListener(this);

        //separator Bottom
        SeparatorBottom = new JSeparator();

        GridBagConstraints gbc_SeparatorBottom = new GridBagConstraints();
        gbc_SeparatorBottom.fill = GridBagConstraints.HORIZONTAL;
        gbc_SeparatorBottom.gridwidth = 10;
        gbc_SeparatorBottom.insets = new Insets(0, 0, 5, 5);
        gbc_SeparatorBottom.gridx = 0;
        gbc_SeparatorBottom.gridy = 18;
        add(SeparatorBottom, gbc_SeparatorBottom);

        //btnPlay Buttons
        btnPlay = new JButton("");
        btnPlay.setFont(defaultFont);
        GridBagConstraints gbc_btnOK = new GridBagConstraints();
        gbc_btnOK.fill = GridBagConstraints.HORIZONTAL;
        gbc_btnOK.insets = new Insets(0, 0, 0, 5);
        gbc_btnOK.gridwidth = 3;
        gbc_btnOK.gridx = 1;
        gbc_btnOK.gridy = 19;
        add(btnPlay, gbc_btnOK);
        btnPlay.addActionListener(this);

        //btnStop button

        btnStop = new JButton("");
        btnStop.setFont(defaultFont);
        GridBagConstraints gbc_btnStop = new GridBagConstraints();
        gbc_btnStop.fill = GridBagConstraints.HORIZONTAL;
        gbc_btnStop.gridwidth = 3;
        gbc_btnStop.insets = new Insets(0, 0, 0, 5);
        gbc_btnStop.gridx = 4;
        gbc_btnStop.gridy = 19;
        add(btnStop, gbc_btnStop);
        btnStop.addActionListener(this);

        //btnClose button
        btnClose = new JButton("");
        btnClose.setFont(defaultFont);
        GridBagConstraints gbc_btnCancel = new GridBagConstraints();
        gbc_btnCancel.fill = GridBagConstraints.HORIZONTAL;
        gbc_btnCancel.insets = new Insets(0, 0, 0, 5);
        gbc_btnCancel.gridwidth = 3;
        gbc_btnCancel.gridx = 7;
        gbc_btnCancel.gridy = 19;
        add(btnClose, gbc_btnCancel);
        btnClose.addActionListener(this);

        //Adjustment of vertical components
        GridBagConstraints filler = new GridBagConstraints();
        filler.gridx = 0;
        filler.gridy = 20;
        // The only component with a vertical weight; it absorbs all spare height below the
        // buttons, so the rows above stay packed at the top of the panel.
        filler.weighty = 1.0;
        filler.fill = GridBagConstraints.VERTICAL;
        this.add(Box.createVerticalGlue(), filler);
    }

    /**
     * Holds the value that SaraleNuditha last returned, and the Play branch overwrites it on each
     * fresh start.
     */
    boolean swaraStatus = false;

    /**
     * Builds a new MidiPlayer for each call, replacing thread1, and runs it on thread t2 so the
     * event thread is not blocked while notes sound. The return value is read from getStatus right
     * after t2 starts, not after playback ends.
     */
    public boolean SaraleNuditha(String[] notes,
                                 int ShrutiKaala, int ShrutiNote, int SwaraKaala) throws InterruptedException {

        thread1 = new MidiPlayer(notes, ShrutiKaala, ShrutiNote, SwaraKaala, instrIDText);
        final Thread t1 = new Thread(thread1);
        // Calls run directly on this thread, so the invokeLater below runs only after the whole
        // sequence has played or run has returned.
        Thread t2 = new Thread(() -> {
            thread1.run();
            // Moves the completion callback onto the event thread, because it changes the Play
            // button and the status bar.
            SwingUtilities.invokeLater(this::onPlaybackFinished);

        });
        t2.start();

        swaraStatus = thread1.getStatus();
        return swaraStatus;
    }

    // Listener interface
    public interface PlaybackListener {
        /**
         * The panel has a public method with this signature but is not declared to implement the
         * interface; the end of playback reaches it through invokeLater instead.
         */
        void onPlaybackFinished();
    }

    // Called on the event thread when playback ends; the player's status is known only now
    public void onPlaybackFinished() {
        btnPlay.setText("");
        statusBar.setStatusPane(thread1.getStatus() ? "" : "ಸ್ವರಗಳಲ್ಲಿ ದೋಷವಿದೆ");
    }


    @Override
    public void actionPerformed(ActionEvent e) {

        String actCommand = e.getActionCommand();
        JButton buttonPressed = (JButton) e.getSource();
        // Commands are matched by hash first, then by their text
        switch (actCommand.hashCode()) {

            // Play. When the same button is clicked again with no other button in between, only
            // the memory of the last press is cleared; otherwise playback either resumes a paused
            // player or starts a new one.
            case 99763991:
                // The hash only narrows the choice; this text comparison decides whether the case
                // body runs, and when the text differs the switch ends with no action.
                if (!actCommand.equals("")) {
                    break;
                }
                if (_lastButtonPressed != buttonPressed) {
                    buttonPressed.setText("");
                    // A preceding Pause left isContinue set, so the paused thread1 is resumed and
                    // the text fields are not read again.
                    if (isContinue) {
                        stopPause sp = new stopPause();
                        sp.play(thread1);
                        isContinue = false;
                    } else {

                        try {
                            txtArohana = textFieldArohana.getText();

                            txtAvarohana = textFieldAvarohana.getText();

                            String txtSwaraa = textAreaRaaga.getText();
                            txtSwaraa = txtSwaraa.replaceAll("", "");
                            txtSwaraa = txtSwaraa.replaceAll("", " ").strip();
                            // Splits on single spaces, so each space-separated token becomes one
                            // entry in notes before the arohana/avarohana conversion.
                            String[] notes = txtSwaraa.split(" ");

                            SwararohanaAvarohana sc = new SwararohanaAvarohana();

                            // Rewrites the token array using the arohana and avarohana text
                            // fields, and the result, not the raw tokens, is what is played.
                            notes = sc.ConvertSequence(notes, txtArohana, txtAvarohana);

                            if (txtSwaraa != null) {

                                // Takes the tempo, shruti and kaala values from the fields as they
                                // stand at this click; later slider moves do not reach this
                                // player.
                                swaraStatus = SaraleNuditha(notes,
                                        ShrutiKaala, ShrutiNote, SwaraKaala);
                                if (!swaraStatus) {
                                    statusBar.setStatusPane("ಸ್ವರಗಳಲ್ಲಿ ದೋಷವಿದೆ");
                                }
                            }
                        } catch (InterruptedException e1) {

                            e1.printStackTrace();
                            btnPlay.setText("");
                        } finally {
                            // Runs after both the success and the interrupt paths, before the
                            // status text at the end of this branch is set, so that later text is
                            // what remains on the status bar.
                            statusBar.setStatusPane("");
                        }
                    }

                    // Recording the button lets the next click on it take the else path below
                    // instead of starting a second player.
                    _lastButtonPressed = buttonPressed;

                    statusBar.setStatusPane("ಸಂಗೀತ ನುಡಿಯುತ್ತಿದೆ.");
                } else {
                    _lastButtonPressed = null;
                }
                break;

            case -1190319754: {
                if (!actCommand.equals("")) {
                    break;
                }
                buttonPressed.setText("");
                // Pausing sets isContinue, so the next Play resumes this thread1 instead of
                // building a new MidiPlayer.
                stopPause sp = new stopPause();
                sp.pause(thread1);
                isContinue = true;
                statusBar.setStatusPane("");

                break;
            }

            case -86611018: {
                if (!actCommand.equals("")) {
                    break;
                }
                stopPause s = new stopPause();
                // A paused player is resumed first and then stopped, and isContinue is cleared so
                // the next Play parses the text and starts fresh.
                if (isContinue) {
                    s.play(thread1);
                    isContinue = false;
                }
                s.stop(thread1);

                btnPlay.setText("");
                statusBar.setStatusPane("");

                break;
            }

            case 3223364: {
                if (!actCommand.equals("")) {
                    break;
                }
                // Requires the panel's parent to be a JLayeredPane; any other parent makes this
                // cast throw ClassCastException.
                JLayeredPane parentLayered = ((JLayeredPane) this.getParent());
                // Removes every child of the layered pane, including this panel itself, and then
                // repaints and revalidates it so the emptied area is redrawn.
                parentLayered.removeAll();
                parentLayered.repaint();
                parentLayered.revalidate();
                statusBar.setStatusPane("");
                break;
            }

            default:
                break;
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        // Swing sends one event when the old item is deselected and one when the new item is
        // selected, so this body runs twice per change; both runs read the current selection, so
        // the result is the same.
        if (e.getSource().equals(cmbKaala)) {
            String selectedItemChakra = (String) cmbKaala.getSelectedItem();
            // A label that matches no case leaves SwaraKaala at its previous value; for example,
            // choosing the fourth entry sets it to 8.
            switch (selectedItemChakra) {
                case "ಪ್ರಥಮಕಾಲ (1)":
                    SwaraKaala = 1;
                    break;
                case "ದ್ವಿತೀಯಕಾಲ (2)":
                    SwaraKaala = 2;
                    break;
                case "ತೃತೀಯಕಾಲ (4)":
                    SwaraKaala = 4;
                    break;
                case "ಚತುರ್ಥಕಾಲ (8)":
                    SwaraKaala = 8;
                    break;
                case "ಪಂಚಕಾಲ (16)":
                    SwaraKaala = 16;
                    break;
                case "ಷಟ್ಕಾಲ (32)":
                    SwaraKaala = 32;
                    break;
            }
        } else if (e.getSource().equals(cmbVadya)) {
            String selectedItemVadya = (String) cmbVadya.getSelectedItem();
            // Uses the same hash-then-text matching as actionPerformed; a selection that matches
            // no case leaves instrIDText unchanged.
            switch (selectedItemVadya.hashCode()) {
                case 1439371493:
                    if (!selectedItemVadya.equals("")) {
                        break;
                    }
                    // Only this string changes here; it reaches the player when Play next builds a
                    // MidiPlayer.
                    instrIDText = "Instrument: Violin";
                    break;

                case -1219542195:
                    if (!selectedItemVadya.equals("")) {
                        break;
                    }
                    instrIDText = "Instrument: Flute";
                    break;
                case 1439845927:
                    if (!selectedItemVadya.equals("")) {
                        break;
                    }
                    instrIDText = "Instrument: MidiPlayer";
                    break;
                default:
                    break;

            }
        }
    }
}
