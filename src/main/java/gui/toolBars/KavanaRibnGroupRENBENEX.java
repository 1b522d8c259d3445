/*
 * Builds the prosody ribbon toolbar and routes its button clicks. One tall prastara button sits in
 * column 0, with six small buttons in a three-wide grid beside it, and every button sends its
 * action command to actionPerformed. actionPerformed shows the command in the shared status bar
 * and runs the matching KavanaAramba step, tree refresh or right-pane panel. It then resets the
 * status text and returns focus to the text pane.
 */
package gui.toolBars;

import commons.FontSettings;

import gui.KavanaStatusBar;
import gui.KavanaTextPane;
import gui.KavanaTree;

import norriro.LanguageManager;

import java.awt.BorderLayout;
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
import javax.swing.text.BadLocationException;

import panels.PanelChandassu;
import panels.PanelHosaVrittagalu;
import panels.PanelMeruPrastara;

import textProcessor.KavanaAramba;

/**
 * Prosody ribbon group: prastara of the selected verse, removal of an analysis block, akshara
 * split, verse tree refresh, and the Meru prastara, new vritta and chandas definition panels. A large prastara button
 * spans two rows beside the small ones, as in LORROVIK.
 */
public class KavanaRibnGroupRENBENEX extends KavanaButtonGroup implements ActionListener {

	private static final long serialVersionUID = 1L;

	private JToolBar renbenexToolBar;
	private KavanaStatusBar statusBar = KavanaStatusBar.getInstance();

	/**
	 * Action command and language key of each small button, in grid order: three per row. The
	 * commands must match the cases in actionPerformed.
	 */
	private final String[][] smallButtons = {
		{ "ಸ್ವಚ್ಛ", "button.renbenex.clean" }, { "ಅಕ್ಷರ", "button.renbenex.akshara" },
		{ "ವಾಸ್ತವೀಕರಣ", "button.renbenex.refresh" },
		{ "ಮೇರು ಪ್ರಸ್ತಾರ", "button.renbenex.meru" }, { "ಹೊಸ ವೃತ್ತಗಳು", "button.renbenex.hosavritta" },
		{ "ಛಂದೋ ವ್ಯಾಖ್ಯೆ", "button.renbenex.chandassu" } };

	public KavanaRibnGroupRENBENEX(String defaultFont) {
		super("ಛಂದಸ್ಸು");
		setOpaque(false);
		setSize(getPreferredSize());
		setName("ಛಂದಸ್ಸು");

		renbenexToolBar = new JToolBar("ಛಂದಸ್ಸು");
		renbenexToolBar.setFloatable(false);
		renbenexToolBar.setLayout(new GridBagLayout());
		renbenexToolBar.setOpaque(false);
		renbenexToolBar.setBorderPainted(false);

		// This button is added first with gridx left at its default, so it lands in column 0, and
		// gridheight 2 lets it cover both rows of small buttons.
		JButton prastaraButton = new JButton("ಪ್ರಸ್ತಾರ");
		try {
			// As in the other groups only an IOException is caught; the icon must be on the
			// class path.
			Image img = ImageIO.read(getClass().getResource("/Resources/Prastara32.png"));
			prastaraButton.setIcon(new ImageIcon(img.getScaledInstance(32, 32, Image.SCALE_SMOOTH)));
			prastaraButton.setVerticalTextPosition(SwingConstants.BOTTOM);
			prastaraButton.setHorizontalTextPosition(SwingConstants.CENTER);
		} catch (IOException e) {
			e.printStackTrace();
		}
		KavanaRibbonStyle.flatten(prastaraButton);
		prastaraButton.setFont(FontSettings.defaultFont);
		prastaraButton.setActionCommand("ಪ್ರಸ್ತಾರ");
		prastaraButton.addActionListener(this);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(2, 2, 2, 2);
		gbc.gridheight = 2;
		renbenexToolBar.add(prastaraButton, gbc);
		LanguageManager.register(prastaraButton, "button.renbenex.prastara");

		for (int i = 0; i < smallButtons.length; i++) {
			JButton button = new JButton(smallButtons[i][0]);
			KavanaRibbonStyle.flatten(button);
			button.setFont(FontSettings.defaultFont);
			// The command is set explicitly, so it stays this string even if the label text is
			// changed later; left unset, Swing would report the current label instead.
			button.setActionCommand(smallButtons[i][0]);
			button.addActionListener(this);
			GridBagConstraints gbcSmall = new GridBagConstraints();
			gbcSmall.fill = GridBagConstraints.BOTH;
			gbcSmall.insets = new Insets(2, 2, 2, 2);
			// Three per row: for i = 4, gridx = 1 + 4 % 3 = 2 and gridy = 4 / 3 = 1, so the fifth
			// button sits in the middle of the second row.
			gbcSmall.gridx = 1 + i % 3;
			gbcSmall.gridy = i / 3;
			renbenexToolBar.add(button, gbcSmall);
			LanguageManager.register(button, smallButtons[i][1]);
		}
		add(renbenexToolBar, BorderLayout.PAGE_START);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String aCommand = e.getActionCommand();
		statusBar.setStatusPane(aCommand);
		try {
			// Each KavanaAramba case builds a fresh instance; a command with no case runs nothing
			// but still goes through the status reset below.
			switch (aCommand) {
			case "ಪ್ರಸ್ತಾರ":
				new KavanaAramba().AddRenbenex();
				break;
			case "ಸ್ವಚ್ಛ":
				new KavanaAramba().cleanVishleshane();
				break;
			case "ಅಕ್ಷರ":
				new KavanaAramba().GroupAkshara();
				break;
			case "ವಾಸ್ತವೀಕರಣ":
				KavanaTree.getInstance().RefreshTree();
				break;
			case "ಮೇರು ಪ್ರಸ್ತಾರ":
				// Each click builds a new panel, and showInRightPane removes whatever the right
				// pane held before.
				KavanaRibnGroupDRAVALOR.showInRightPane(new PanelMeruPrastara());
				break;
			case "ಹೊಸ ವೃತ್ತಗಳು":
				KavanaRibnGroupDRAVALOR.showInRightPane(new PanelHosaVrittagalu());
				break;
			case "ಛಂದೋ ವ್ಯಾಖ್ಯೆ":
				KavanaRibnGroupDRAVALOR.showInRightPane(new PanelChandassu());
				break;
			}
		} catch (BadLocationException e1) {
			e1.printStackTrace();
		}
		// Reached after a normal case and after a caught BadLocationException alike, so the status
		// text is reset either way.
		statusBar.setStatusPane("ಸಿದ್ಧ");
		KavanaTextPane.getInstance().requestFocus();
	}
}
