/*
 * Builds the ribbon group titled "ಗಮಕ", which holds a two-row toolbar of eleven one-character
 * buttons. Clicking any of them inserts a matching character at the caret of the shared
 * KavanaTextPane. Each button label is looked up in a switch that maps it to the character to
 * insert. Custom.applyCustomFontAtCaret is called around each insertion. Afterwards the pane is
 * redrawn and given keyboard focus again.
 */
package gui.toolBars;

import commons.Custom;
import commons.FontSettings;

import gui.KavanaTextPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JToolBar;

/**
 * A single instance is the ActionListener for all eleven buttons, so actionPerformed tells them
 * apart only by the first character of the action command.
 */
public class KavanaRibnGroupGAMAKA extends KavanaButtonGroup implements ActionListener {
    private static final long serialVersionUID = 1L;
    /**
     * Holds the KavanaTextPane singleton, fetched once in the constructor; actionPerformed uses it
     * for revalidate, repaint and requestFocus after each insertion.
     */
    KavanaTextPane textpane;
    String currentFont;
    Font customFont;
    /**
     * Starts at FontSettings.defaultFontSize and feeds both customFont and the scaled size of
     * every button font.
     */
    int fontSize = FontSettings.defaultFontSize;
    private JToolBar gamakaToolBar;
    private JButton btnKampita, btnSpurita, btnPratyaghata,btn_Tiripa_or_Nokku,btn_Ravai,btn_Khandipu,btn_Vali
    ,btn_ದಿಗುಜಾರು,btn_ಎಕ್ಕುಜಾರು,btn_odukkal,btn_ಓರಿಕ; // Declare  Emphasisbuttons

    // Characters inserted into the text pane
    private final char char_Tiripa_or_Nokku =   0xE00F; // EMPHASIS    
    private final char char_spurita =           0xE00D;
    private final char char_kampita =           0xE00C;
    private final char char_pratyaghata =       0xE00E;
    private final char char_Ravai =             0xE010;
    private final char char_Khandipu =             0xE011;
    private final char char_Vali =             0xE012;
    /**
     * Uses the same value, 92, as btn_char_ದಿಗುಜಾರು, so this button inserts the very character
     * shown on it; actionPerformed reaches it through the literal '\\' case.
     */
    private final char char_ದಿಗುಜಾರು = 92;
    /**
     * Shares the value 47 with btn_char_ಎಕ್ಕುಜಾರು and is matched by the literal '/' case in
     * actionPerformed.
     */
    private final char char_ಎಕ್ಕುಜಾರು = 47;
    private final char char_odukkal =             0xE015;
    private final char char_ಓರಿಕ =             0xE016;

    
    // Characters shown on the buttons and used as action commands
    private final char btn_char_kampita =       0xE01C; // EMPHASIS    
    /**
     * These constants are switch case labels, so they must stay final with constant initializers.
     * No two of them may be equal, and none may equal '/' or '\\', or the switch in
     * actionPerformed fails to compile with a duplicate label.
     */
    private final char btn_char_spurita =       0xE01D;
    private final char btn_char_pratyaghata =   0xE01E;
    private final char btn_char_Tiripa_or_Nokku      =   0xE01F;
    private final char btn_char_Ravai     =   0xE020;
    private final char btn_char_Khandipu   =             0xE021;
    private final char btn_char_Vali   =             0xE022;
    private final char btn_char_ದಿಗುಜಾರು = 92;
    private final char btn_char_ಎಕ್ಕುಜಾರು = 47;
    private final char btn_char_odukkal   =             0xE025;
    private final char btn_char_ಓರಿಕ   =             0xE026;



        char   jaaru_before = 0x293B;
        char   jaaru_after = 0x293A;


    String hold ="::";
    char char_accent =  1808;
    char char_decent =  1809;
    /**
     * defaultFont is the font family name used for every button label. Only the font size varies
     * with fontSize.
     */
    public KavanaRibnGroupGAMAKA(String defaultFont) {
        super("ಗಮಕ");
       
        // Loads the custom font at fontSize before any button is built.
        customFont = Custom.get_customFont(fontSize);
        textpane = KavanaTextPane.getInstance();
        
        setName("ಗಮಕ");
        setOpaque(false);

        // A GridBagLayout toolbar gives each button its own cell. Row 0 holds columns 0 to 5 and
        // row 1 holds columns 0 to 4.
        gamakaToolBar = new JToolBar();
        gamakaToolBar.setLayout(new GridBagLayout());
        gamakaToolBar.setOpaque(false);
        gamakaToolBar.setBorderPainted(false);
  

       
        // A JButton whose action command is never set uses its label text as the command. The
        // single label character is therefore what actionPerformed switches on.
        btnKampita = new JButton(String.valueOf(btn_char_kampita));
        // Turns the point size into pixels at 96 per 72 and truncates through the int cast. For
        // example, a size of 12 becomes 16 and a size of 10 becomes 13.33, then 13.
        btnKampita.setFont(new Font(defaultFont,Font.PLAIN, (int) (fontSize * (96.0 / 72.0))));
        // A 20 by 30 preferred size keeps the one-glyph buttons narrow. fill BOTH below lets each
        // one stretch to its grid cell.
        btnKampita.setPreferredSize(new Dimension(20, 30));
        btnKampita.addActionListener(this);
        // Each button gets a fresh constraints object. The 5-pixel right inset spaces the columns
        // apart.
        GridBagConstraints gbc20 = new GridBagConstraints();
        gbc20.fill = GridBagConstraints.BOTH;
        gbc20.insets = new Insets(0, 0, 0, 5);
        gbc20.gridx = 0;
        gbc20.gridy = 0;
        gamakaToolBar.add(btnKampita,gbc20);
       
        btnSpurita = new JButton(String.valueOf(btn_char_spurita));
        btnSpurita.setFont(new Font(defaultFont,Font.PLAIN, (int) (fontSize * (96.0 / 72.0))));
        btnSpurita.setPreferredSize(new Dimension(20, 30));
        btnSpurita.addActionListener(this);
        GridBagConstraints gbc30 = new GridBagConstraints();
        gbc30.fill = GridBagConstraints.BOTH;
        gbc30.insets = new Insets(0, 0, 0, 5);
        gbc30.gridx = 1;
        gbc30.gridy = 0;
        gamakaToolBar.add(btnSpurita,gbc30);
       
        btnPratyaghata = new JButton(String.valueOf(btn_char_pratyaghata));
        btnPratyaghata.setFont(new Font(defaultFont,Font.PLAIN, (int) (fontSize * (96.0 / 72.0))));
        btnPratyaghata.setPreferredSize(new Dimension(20, 30));
        btnPratyaghata.addActionListener(this);
        GridBagConstraints gbc40 = new GridBagConstraints();
        gbc40.fill = GridBagConstraints.BOTH;
        gbc40.insets = new Insets(0, 0, 0, 5);
        gbc40.gridx = 2;
        gbc40.gridy = 0;
        gamakaToolBar.add(btnPratyaghata,gbc40);

        btn_Tiripa_or_Nokku  = new JButton(String.valueOf(btn_char_Tiripa_or_Nokku));
        btn_Tiripa_or_Nokku.setFont(new Font(defaultFont,Font.PLAIN, (int) (fontSize * (96.0 / 72.0))));
        btn_Tiripa_or_Nokku.setPreferredSize(new Dimension(20, 30));
        btn_Tiripa_or_Nokku.addActionListener(this);
        GridBagConstraints gbc50 = new GridBagConstraints();
        gbc50.fill = GridBagConstraints.BOTH;
        gbc50.insets = new Insets(0, 0, 0, 5);
        gbc50.gridx = 3;
        gbc50.gridy = 0;
        gamakaToolBar.add(btn_Tiripa_or_Nokku,gbc50);

        btn_Ravai = new JButton(String.valueOf(btn_char_Ravai));
        btn_Ravai.setFont(new Font(defaultFont,Font.PLAIN, (int) (fontSize * (96.0 / 72.0))));
        btn_Ravai.setPreferredSize(new Dimension(20, 30));
        btn_Ravai.addActionListener(this);
        GridBagConstraints gbc60 = new GridBagConstraints();
        gbc60.fill = GridBagConstraints.BOTH;
        gbc60.insets = new Insets(0, 0, 0, 5);
        gbc60.gridx = 4;
        gbc60.gridy = 0;

        gamakaToolBar.add(btn_Ravai,gbc60);
        
        btn_Khandipu = new JButton(String.valueOf(btn_char_Khandipu));
        btn_Khandipu.setFont(new Font(defaultFont,Font.PLAIN, (int) (fontSize * (96.0 / 72.0))));
        btn_Khandipu.setPreferredSize(new Dimension(20, 30));
        btn_Khandipu.addActionListener(this);
        GridBagConstraints gbc70 = new GridBagConstraints();
        gbc70.fill = GridBagConstraints.BOTH;
        gbc70.insets = new Insets(0, 0, 0, 5);
        gbc70.gridx = 5;
        gbc70.gridy = 0;
        gamakaToolBar.add(btn_Khandipu,gbc70);
        
        btn_Vali = new JButton(String.valueOf(btn_char_Vali));
        btn_Vali.setFont(new Font(defaultFont,Font.PLAIN, (int) (fontSize * (96.0 / 72.0))));
        btn_Vali.setPreferredSize(new Dimension(20, 30));
        btn_Vali.addActionListener(this);
        GridBagConstraints gbc80 = new GridBagConstraints();
        gbc80.fill = GridBagConstraints.BOTH;
        gbc80.insets = new Insets(0, 0, 0, 5);
        // Vali starts the second row, returning to column 0 with gridy 1.
        gbc80.gridx = 0;
        gbc80.gridy = 1;
        gamakaToolBar.add(btn_Vali,gbc80);
        
        // The label is the character with value 92, the same one actionPerformed inserts for this
        // button.
        btn_ದಿಗುಜಾರು = new JButton(String.valueOf(btn_char_ದಿಗುಜಾರು));
        btn_ದಿಗುಜಾರು.setFont(customFont);
        btn_ದಿಗುಜಾರು.setFont(new Font(defaultFont,Font.PLAIN, (int) (fontSize * (96.0 / 72.0))));
        btn_ದಿಗುಜಾರು.setPreferredSize(new Dimension(20, 30));
        btn_ದಿಗುಜಾರು.addActionListener(this);
        GridBagConstraints gbc81 = new GridBagConstraints();
        gbc81.fill = GridBagConstraints.BOTH;
        gbc81.insets = new Insets(0, 0, 0, 5);
        gbc81.gridx = 1;
        gbc81.gridy = 1;
        gamakaToolBar.add(btn_ದಿಗುಜಾರು,gbc81);
        
        btn_ಎಕ್ಕುಜಾರು = new JButton(String.valueOf(btn_char_ಎಕ್ಕುಜಾರು));
        btn_ಎಕ್ಕುಜಾರು.setFont(new Font(defaultFont,Font.PLAIN, (int) (fontSize * (96.0 / 72.0))));
        btn_ಎಕ್ಕುಜಾರು.setPreferredSize(new Dimension(20, 30));
        btn_ಎಕ್ಕುಜಾರು.addActionListener(this);
        GridBagConstraints gbc82 = new GridBagConstraints();
        gbc82.fill = GridBagConstraints.BOTH;
        gbc82.insets = new Insets(0, 0, 0, 5);
        gbc82.gridx = 2;
        gbc82.gridy = 1;
        gamakaToolBar.add(btn_ಎಕ್ಕುಜಾರು,gbc82);
        
        btn_odukkal = new JButton(String.valueOf(btn_char_odukkal));
        btn_odukkal.setFont(new Font(defaultFont,Font.PLAIN, (int) (fontSize * (96.0 / 72.0))));
        btn_odukkal.setPreferredSize(new Dimension(20, 30));
        btn_odukkal.addActionListener(this);
        GridBagConstraints gbc83 = new GridBagConstraints();
        gbc83.fill = GridBagConstraints.BOTH;
        gbc83.insets = new Insets(0, 0, 0, 5);
        gbc83.gridx = 3;
        gbc83.gridy = 1;
        gamakaToolBar.add(btn_odukkal,gbc83);
        
        btn_ಓರಿಕ = new JButton(String.valueOf(btn_char_ಓರಿಕ));
        btn_ಓರಿಕ.setFont(new Font(defaultFont,Font.PLAIN, (int) (fontSize * (96.0 / 72.0))));
        btn_ಓರಿಕ.setPreferredSize(new Dimension(20, 30));
        btn_ಓರಿಕ.addActionListener(this);
        GridBagConstraints gbc84 = new GridBagConstraints();
        gbc84.fill = GridBagConstraints.BOTH;
        gbc84.insets = new Insets(0, 0, 0, 5);
        gbc84.gridx = 4;
        gbc84.gridy = 1;
        gamakaToolBar.add(btn_ಓರಿಕ,gbc84);

        // Flattening runs only after all eleven buttons exist and have been added, so each one
        // gets the ribbon style.
        KavanaRibbonStyle.flatten(btnKampita);
        KavanaRibbonStyle.flatten(btnSpurita);
        KavanaRibbonStyle.flatten(btnPratyaghata);
        KavanaRibbonStyle.flatten(btn_Tiripa_or_Nokku);
        KavanaRibbonStyle.flatten(btn_Ravai);
        KavanaRibbonStyle.flatten(btn_Khandipu);
        KavanaRibbonStyle.flatten(btn_Vali);
        KavanaRibbonStyle.flatten(btn_ದಿಗುಜಾರು);
        KavanaRibbonStyle.flatten(btn_ಎಕ್ಕುಜಾರು);
        KavanaRibbonStyle.flatten(btn_odukkal);
        KavanaRibbonStyle.flatten(btn_ಓರಿಕ);
        // The filled toolbar goes into the BorderLayout.NORTH slot of this group.
        add(gamakaToolBar, BorderLayout.NORTH);
        
    }
    @Override
    public void actionPerformed(ActionEvent e) {
      // Custom.applyCustomFontAtCaret runs at the caret before the switch chooses what to insert.
      Custom.applyCustomFontAtCaret();
    
        String text = "";
        // The button label character maps to the character inserted into the text
        char cmdAction = e.getActionCommand().charAt(0); 
        // Looks up the label character. For example, a click on the button labelled 0xE01C reaches
        // the btn_char_kampita case, which inserts char_kampita (0xE00C).
        switch (cmdAction) {
            // The literal '/' and '\\' cases cover the two buttons whose label and inserted
            // character are the same value.
            case '/' : KavanaTextPane.getInstance().insertTextAtCaret(Character.toString(char_ಎಕ್ಕುಜಾರು));  break;
            case '\\' : KavanaTextPane.getInstance().insertTextAtCaret(Character.toString(char_ದಿಗುಜಾರು));  break;
            case btn_char_kampita : KavanaTextPane.getInstance().insertTextAtCaret(Character.toString(char_kampita));  break;
            case btn_char_spurita : KavanaTextPane.getInstance().insertTextAtCaret(Character.toString(char_spurita));  break;
            case btn_char_pratyaghata : KavanaTextPane.getInstance().insertTextAtCaret(Character.toString(char_pratyaghata));  break;
            case btn_char_Tiripa_or_Nokku : KavanaTextPane.getInstance().insertTextAtCaret(Character.toString(char_Tiripa_or_Nokku));  break;
            case btn_char_Ravai : KavanaTextPane.getInstance().insertTextAtCaret(Character.toString(char_Ravai));  break;
            case btn_char_Khandipu : KavanaTextPane.getInstance().insertTextAtCaret(Character.toString(char_Khandipu));  break;
            case btn_char_Vali : KavanaTextPane.getInstance().insertTextAtCaret(Character.toString(char_Vali));  break;
            // The odukkal and ಓರಿಕ cases call applyCustomFontAtCaret once more, right before
            // inserting their character.
            case btn_char_odukkal : 
            Custom.applyCustomFontAtCaret();
            KavanaTextPane.getInstance().insertTextAtCaret(Character.toString(char_odukkal));  
            break;
            case btn_char_ಓರಿಕ : 
            Custom.applyCustomFontAtCaret();
            KavanaTextPane.getInstance().insertTextAtCaret(Character.toString(char_ಓರಿಕ));  break;
            // Any character not listed is inserted after a leading space. A command starting with
            // 'x', for example, inserts " x".
            default :
                text = " "+cmdAction;
            Custom.applyCustomFontAtCaret();

            KavanaTextPane.getInstance().insertTextAtCaret(text);
            break;
        }
        // The custom font is applied at the caret once more, after the insertion.
        Custom.applyCustomFontAtCaret();
        // Revalidating and repainting makes the pane lay out and show the newly inserted
        // character.
        textpane.revalidate();
        textpane.repaint();
        // Moves keyboard focus back to the text pane from the clicked button, so typing goes on at
        // the caret.
        textpane.requestFocus();
    }

}
