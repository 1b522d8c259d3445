package gui.toolBars;

import commons.Custom;
import commons.FontSettings;

import dravalor.KriyaPrakarana;
import dravalor.Vakya;

import gui.KavanaLayeredPaneRight;
import gui.KavanaStatusBar;
import gui.KavanaTextPane;

import melnonex.Marker_Kaagunita;

import norriro.LanguageManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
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
import javax.swing.JLayeredPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.text.BadLocationException;

import panels.PanelKriyaPrakarana;
import panels.Panel_ISCII2UNICODE;

import textProcessor.KavanaAramba;

import utilities.converter.NudiConverter;

/**
 * Grammar ribbon group: Sandhi join and split, Samaasa, tatsama/tadbhava, grammar and spelling
 * checks on the text pane, word analysis and the ISCII and Nudi converters. A large Sandhi button
 * spans two rows beside the small ones.
 */
public class KavanaRibnGroupDRAVALOR extends KavanaButtonGroup implements ActionListener {

	private static final long serialVersionUID = 1L;

	private JToolBar dravalorToolBar;
	private KavanaStatusBar statusBar = KavanaStatusBar.getInstance();

	/**
	 * Action command and language key of each small button, in grid order: five per row. The
	 * commands stay fixed whatever the display language; they must match the cases in
	 * actionPerformed.
	 */
	private final String[][] smallButtons = {
		{ "ವಿಭಜನೆ", "button.dravalor.vibhajane" }, { "ಸಮಾಸ", "button.dravalor.samaasa" },
		{ "ತದ್ಭವ", "button.dravalor.tadbhava" }, { "ತತ್ಸಮ", "button.dravalor.tatsama" },
		{ "ISCII", "button.dravalor.iscii" },
		{ "ವಾಕ್ಯ", "button.dravalor.vakya" }, { "ಕಾಗುಣಿತ", "button.dravalor.kaagunita" },
		{ "ಪದ ವಿಶ್ಲೇಷಣೆ", "button.dravalor.pada" }, { "ನುಡಿ", "button.dravalor.nudi" } };

	public KavanaRibnGroupDRAVALOR(String defaultFont) {
		super("ವ್ಯಾಕರಣ");
		setOpaque(false);
		setSize(getPreferredSize());
		setName("ವ್ಯಾಕರಣ");

		dravalorToolBar = new JToolBar("ವ್ಯಾಕರಣ");
		dravalorToolBar.setFloatable(false);
		dravalorToolBar.setLayout(new GridBagLayout());
		dravalorToolBar.setOpaque(false);
		dravalorToolBar.setBorderPainted(false);

		JButton sandhiButton = new JButton("ಸಂಧಿ");
		try {
			// As in the other groups only an IOException is caught; the icon must be on the
			// class path.
			Image img = ImageIO.read(getClass().getResource("/Resources/Sandhi32.png"));
			sandhiButton.setIcon(new ImageIcon(img.getScaledInstance(32, 32, Image.SCALE_SMOOTH)));
			sandhiButton.setVerticalTextPosition(SwingConstants.BOTTOM);
			sandhiButton.setHorizontalTextPosition(SwingConstants.CENTER);
		} catch (IOException e) {
			e.printStackTrace();
		}
		KavanaRibbonStyle.flatten(sandhiButton);
		sandhiButton.setFont(FontSettings.defaultFont);
		sandhiButton.setActionCommand("ಸಂಧಿ");
		sandhiButton.addActionListener(this);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(2, 2, 2, 2);
		gbc.gridheight = 2;
		dravalorToolBar.add(sandhiButton, gbc);
		LanguageManager.register(sandhiButton, "button.dravalor.sandhi");

		for (int i = 0; i < smallButtons.length; i++) {
			JButton button = new JButton(smallButtons[i][0]);
			KavanaRibbonStyle.flatten(button);
			button.setFont(FontSettings.defaultFont);
			button.setActionCommand(smallButtons[i][0]);
			button.addActionListener(this);
			GridBagConstraints gbcSmall = new GridBagConstraints();
			gbcSmall.fill = GridBagConstraints.BOTH;
			gbcSmall.insets = new Insets(2, 2, 2, 2);
			gbcSmall.gridx = 1 + i % 5;
			gbcSmall.gridy = i / 5;
			dravalorToolBar.add(button, gbcSmall);
			LanguageManager.register(button, smallButtons[i][1]);
		}
		add(dravalorToolBar, BorderLayout.PAGE_START);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String aCommand = e.getActionCommand();
		// As in SOLVELIN, the command is shown while the action runs, then the ready text.
		statusBar.setStatusPane(aCommand);
		KavanaAramba analyse = new KavanaAramba();
		try {
			switch (aCommand) {
			case "ಸಂಧಿ":
				analyse.Sandisu();
				break;
			case "ವಿಭಜನೆ":
				analyse.vibhajisu();
				break;
			case "ಸಮಾಸ":
				analyse.getSamaasa();
				break;
			case "ತದ್ಭವ":
				analyse.tatsamaTadbhava();
				break;
			case "ತತ್ಸಮ":
				analyse.tadbhavaTatsama();
				break;
			case "ವಾಕ್ಯ":
				new Vakya().processVakya();
				break;
			case "ಕಾಗುಣಿತ":
				new Marker_Kaagunita().underlineWord();
				break;
			case "ಪದ ವಿಶ್ಲೇಷಣೆ":
				padaVishleshane();
				break;
			case "ISCII":
				showInRightPane(new Panel_ISCII2UNICODE());
				break;
			case "ನುಡಿ":
				NudiConverter.convertNudiToUnicode(KavanaTextPane.getInstance());
				break;
			}
		} catch (BadLocationException e1) {
			e1.printStackTrace();
		}
		statusBar.setStatusPane("ಸಿದ್ಧ");
		KavanaTextPane.getInstance().requestFocus();
	}

	/**
	 * Analyses the selected word, or the word at the caret, as the sentence check classifies it (avyaya,
	 * verb or noun), and shows the result in the right-hand pane.
	 */
	private void padaVishleshane() throws BadLocationException {
		KavanaTextPane textpane = KavanaTextPane.getInstance();
		String pada = textpane.getSelectedText();
		if (Custom.IsNullOrEmpty(pada)) {
			int caret = textpane.getCaretOffset();
			int start = textpane.getWordStart(caret);
			pada = textpane.getText(start, textpane.getWordEnd(caret) - start);
		}
		pada = pada.strip();
		if (pada.isEmpty())
			return;
		String vishleshane = new KriyaPrakarana().Convert_HashMapToString(new Vakya().vakyaVibhajane(pada));
		PanelKriyaPrakarana panel = new PanelKriyaPrakarana("ಪದ ವಿಶ್ಲೇಷಣೆ", pada);
		panel.setTextAreaKriyaPada(vishleshane);
		showInRightPane(panel);
	}

	/**
	 * Puts the panel alone into the right-hand layered pane, whose panels close by clearing their
	 * parent. KavanaLayeredPaneRight's doLayout keeps the 10 px inset when the pane is resized.
	 */
	static void showInRightPane(Component panel) {
		JLayeredPane rightPaneLayered = KavanaLayeredPaneRight.getInstance();
		rightPaneLayered.removeAll();
		rightPaneLayered.add(panel);
		panel.setBounds(10, 0, Math.max(0, rightPaneLayered.getWidth() - 10), rightPaneLayered.getHeight());
		rightPaneLayered.revalidate();
		rightPaneLayered.repaint();
	}
}
