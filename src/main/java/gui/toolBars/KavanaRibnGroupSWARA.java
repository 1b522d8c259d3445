package gui.toolBars;

import commons.Custom;
import commons.FontSettings;

import gui.KavanaTextPane;

import norriro.LanguageManager;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JToolBar;

/**
 * Ribbon group of swara buttons that insert notation at the caret of the shared text pane, in the
 * spelling prisavik.SwararohanaAvarohana and player.MidiPlayer read: a swara, then its octave
 * mark, then its variant digit, with tokens separated by spaces.
 */
public class KavanaRibnGroupSWARA extends KavanaButtonGroup implements ActionListener {

	private static final long serialVersionUID = 1L;

	private JToolBar swaraToolBar;

	/** First row: the swaras and the separators, each inserted as a token of its own. */
	private final String[] swaras = { "ಸ", "ರಿ", "ಗ", "ಮ", "ಪ", "ದ", "ನಿ", "|", "॥" };

	/**
	 * Second row: the octave marks, by their language keys, and the variant digits ೧ ೨ ೩, all
	 * joined to the swara before the caret. The marks are, from two octaves below to two above,
	 * U+E003, U+0CBC, U+0C81 and U+E001, as MidiPlayer reads them.
	 */
	private final String[][] marks = {
		{ "\uE003", "button.swara.anumandra" }, { "\u0CBC", "button.swara.mandra" },
		{ "\u0C81", "button.swara.taara" }, { "\uE001", "button.swara.atitaara" },
		{ "೧", null }, { "೨", null }, { "೩", null } };

	public KavanaRibnGroupSWARA(String defaultFont) {
		super("ಸ್ವರ");
		setOpaque(false);
		setName("ಸ್ವರ");

		swaraToolBar = new JToolBar("ಸ್ವರ");
		swaraToolBar.setFloatable(false);
		swaraToolBar.setLayout(new GridBagLayout());
		swaraToolBar.setOpaque(false);
		swaraToolBar.setBorderPainted(false);

		for (int i = 0; i < swaras.length; i++) {
			addButton(swaras[i], null, i, 0);
		}
		for (int i = 0; i < marks.length; i++) {
			addButton(marks[i][0], marks[i][1], i, 1);
		}
		add(swaraToolBar, BorderLayout.NORTH);
	}

	/** The action command is the text inserted; a key, where given, supplies the label. */
	private void addButton(String command, String key, int gridx, int gridy) {
		JButton button = new JButton(command);
		KavanaRibbonStyle.flatten(button);
		button.setFont(FontSettings.defaultFont);
		button.setActionCommand(command);
		button.addActionListener(this);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(0, 0, 0, 5);
		gbc.gridx = gridx;
		gbc.gridy = gridy;
		swaraToolBar.add(button, gbc);
		if (key != null)
			LanguageManager.register(button, key);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		KavanaTextPane textpane = KavanaTextPane.getInstance();
		String text = e.getActionCommand();
		int caret = textpane.getCaretOffset();
		// A swara or separator starts a new token, so it gets a space unless one is already
		// there; octave marks and digits join the swara before them.
		if (Arrays.asList(swaras).contains(text) && caret > 0
				&& !Character.isWhitespace(textpane.getCharAt(caret - 1))) {
			text = " " + text;
		}
		// The octave marks are private-use glyphs of the custom font.
		Custom.applyCustomFontAtCaret();
		textpane.insertTextAtCaret(text);
		textpane.revalidate();
		textpane.repaint();
		textpane.requestFocus();
	}
}
