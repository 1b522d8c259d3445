/*
 * Builds a ribbon group in which one large icon button fills the left column across two rows, with
 * two small buttons stacked in the right column. The group listens to its own three buttons. The
 * two small ones insert their own label character at the caret of the KavanaTextPane singleton,
 * and the large one runs KavanaAramba.AddRenbenexLorrovik. After every click the custom font is
 * applied at the caret, and the pane is revalidated, repainted and given back keyboard focus.
 */
package gui.toolBars;

import commons.Custom;
import commons.FontSettings;

import gui.KavanaTextPane;

import norriro.LanguageManager;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;

import textProcessor.KavanaAramba;

/**
 * Ribbon group with one large Lorrovik Prastara button spanning two rows, beside two small buttons
 * that insert svarita and anudatta marks at the caret of the shared text pane.
 */
public class KavanaRibnGroupLORROVIK extends KavanaButtonGroup
		implements
			ActionListener {
	
	private static final long serialVersionUID = 1L;
	
	KavanaTextPane textpane;
	String currentFont;
	Font customFont;
	/**
	 * Font size is read once, at construction, from FontSettings.defaultFontSize, and the button
	 * fonts below scale it from points to pixels.
	 */
	int fontSize = FontSettings.defaultFontSize;
	
	private JToolBar lorrovikToolBar;
	private JButton btnSvarita;
	private JButton btnAnudatta;
	private JButton lorrovikRenbenexButton;

	/**
	 * Each private-use character is both the button's visible label and the text that button
	 * inserts, so the glyph on the button is the one that lands in the pane.
	 */
	private final char btn_char_svarita = '\uE005';
    private final char btn_char_anudatta = '\uE006';
	
	public KavanaRibnGroupLORROVIK(String defaultFont) {
		super("ವೈದಿಕ");
		// Set the size constraints
		this.setSize(this.getPreferredSize());
		this.setName("ವೈದಿಕ");
		
		customFont = Custom.get_customFont(fontSize);
		// Sets the look-and-feel default font for every JButton created after this point anywhere
		// in the program, including the three built below before they get their own fonts.
		UIManager.put("Button.font", customFont);
		textpane = KavanaTextPane.getInstance();
		
		this.setOpaque(false);
		
		this.setMinimumSize(this.getPreferredSize());
		
		lorrovikToolBar = new JToolBar("ವೈದಿಕ");
		lorrovikToolBar.setFloatable(false);
		// GridBagLayout lets the large button span two rows while the two small buttons stack in a
		// second column.
		lorrovikToolBar.setLayout(new GridBagLayout());
		lorrovikToolBar.setOpaque(false);
		lorrovikToolBar.setBorderPainted(false);
		
		lorrovikRenbenexButton = new JButton("ವೈದಿಕ ಪ್ರಸ್ತಾರ");
		Image img = null;
		try {
			// If reading fails with an IOException, the stack trace is printed and the button
			// keeps its text caption with no icon.
			img = ImageIO.read(getClass().getResource("/Resources/LorrovikPrastara32.png"));
			// The image is scaled to 32 by 32 pixels with smooth scaling, whatever its stored
			// size.
			Image newimg = img.getScaledInstance(32, 32, java.awt.Image.SCALE_SMOOTH);
			lorrovikRenbenexButton.setIcon(new ImageIcon(newimg));
			lorrovikRenbenexButton.setVerticalTextPosition(SwingConstants.BOTTOM);
			lorrovikRenbenexButton.setHorizontalTextPosition(SwingConstants.CENTER);
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		KavanaRibbonStyle.flatten(lorrovikRenbenexButton);
		
		final GridBagConstraints gbc = new GridBagConstraints();

		// Add the padding. Fill both horizontal and vertical

		gbc.fill = GridBagConstraints.BOTH;
		
		// top, left, bottom, right padding
		
		gbc.insets = new Insets(5, 5, 5, 5);
		gbc.gridx = 0;
		gbc.gridy = 0;
		// Because fill is BOTH, spanning rows 0 and 1 makes the large button as tall as both small
		// buttons together.
		gbc.gridheight = 2;
		lorrovikToolBar.add(lorrovikRenbenexButton, gbc);
		
		
		// Svarita Button
		
		btnSvarita = new JButton(String.valueOf(btn_char_svarita));
		btnSvarita.setPreferredSize(new Dimension(30, 30));
		btnSvarita.setMinimumSize(new Dimension(30, 30));
		btnSvarita.setFont(customFont);
		// Multiplying by 96/72 turns a point size into pixels at 96 dots per inch, so a size of 12
		// gives 16. The int cast truncates, so 11 gives 14.666 and ends up as 14.
		btnSvarita.setFont(new Font(defaultFont, Font.PLAIN,
			(int) (fontSize * 96D / 72D)));
		btnSvarita.setVerticalTextPosition(SwingConstants.CENTER);
		btnSvarita.setHorizontalTextPosition(SwingConstants.CENTER);
		KavanaRibbonStyle.flatten(btnSvarita);
		btnSvarita.addActionListener(this);
		
		final GridBagConstraints gbc1 = new GridBagConstraints();

		// Add the padding. Fill both horizontal and vertical

		gbc1.fill = GridBagConstraints.BOTH;
		
		// top, left, bottom, right padding
		
		gbc1.insets = new Insets(5, 5, 5, 5);
		gbc1.gridx = 1;
		gbc1.gridy = 0;
		gbc1.gridheight = 1;
		lorrovikToolBar.add(btnSvarita, gbc1);
		
		
		// Anudatta Button
		
		btnAnudatta = new JButton(String.valueOf(btn_char_anudatta));
		btnAnudatta.setPreferredSize(new Dimension(30, 30));
		btnAnudatta.setVerticalTextPosition(SwingConstants.CENTER);
		btnAnudatta.setHorizontalTextPosition(SwingConstants.CENTER);
		KavanaRibbonStyle.flatten(btnAnudatta);
		btnAnudatta.setFont(customFont);
		btnAnudatta.setFont(new Font(defaultFont, Font.PLAIN,
			(int) (fontSize * 96D / 72D)));
		btnAnudatta.addActionListener(this);
		
		final GridBagConstraints gbc2 = new GridBagConstraints();

		// Add the padding. Fill both horizontal and vertical

		gbc2.fill = GridBagConstraints.BOTH;
		
		// top, left, bottom, right padding
		
		gbc2.insets = new Insets(5, 5, 5, 5);
		gbc2.gridx = 1;
		// Same column as svarita but row 1, so anudatta sits directly below it.
		gbc2.gridy = 1;
		gbc2.gridheight = 1;
		lorrovikToolBar.add(btnAnudatta, gbc2);
		
		lorrovikRenbenexButton.addActionListener(this);
		lorrovikRenbenexButton.setActionCommand("ವೈದಿಕ ಪ್ರಸ್ತಾರ");
		// actionPerformed switches on these commands, so changing one here needs the same change
		// in its matching case.
		btnSvarita.setActionCommand("1");
		btnAnudatta.setActionCommand("2");
		// These calls replace every font set earlier in this constructor, so all three buttons end
		// up in FontSettings.defaultFont.
		lorrovikRenbenexButton.setFont(FontSettings.defaultFont);
		btnSvarita.setFont(FontSettings.defaultFont);
		btnAnudatta.setFont(FontSettings.defaultFont);
		this.add(lorrovikToolBar);
		LanguageManager.register(lorrovikRenbenexButton, "button.renbenex.lorrovik");
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		String cmdAction = e.getActionCommand();
		// A command with no matching case is inserted as a space followed by the command text.
		switch (cmdAction) {
			case "1" :
				KavanaTextPane.getInstance()
					.insertTextAtCaret(Character.toString(btn_char_svarita));
				break;
			case "2" :
				KavanaTextPane.getInstance()
					.insertTextAtCaret(Character.toString(btn_char_anudatta));
				break;
			case "ವೈದಿಕ ಪ್ರಸ್ತಾರ" :
				actionLorrovikPrastara();
				break;
			default :
				KavanaTextPane.getInstance().insertTextAtCaret(" " + cmdAction);
				break;
		}
		// These steps run after every branch, the Prastara action included.
		Custom.applyCustomFontAtCaret();
		textpane.revalidate();
		textpane.repaint();
		// Returning focus to the pane lets the user keep typing right after clicking a toolbar
		// button.
		textpane.requestFocus();
	}
	
	private void actionLorrovikPrastara() {
		// A new KavanaAramba is made on each click, so this class carries no state between runs.
		KavanaAramba analyse = new KavanaAramba();
		try {
			analyse.AddRenbenexLorrovik();
		} catch (BadLocationException e3) {
			e3.printStackTrace();
		}
	}
	
}
