package gui.toolBars;

import commons.FontSettings;

import gui.KavanaTextPane;

import norriro.LanguageManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * Paragraph ribbon group: alignment, heading level, text colour and highlight colour. Alignment and
 * heading are skipped while a header or footer is edited; the colours then go to its style. The
 * colour commands are offered to the canvas extensions (shapes) first by the text pane.
 */
public class KavanaRibnGroupPARAGRAPH extends KavanaButtonGroup implements ActionListener {

	private static final long serialVersionUID = 1L;
	KavanaTextPane textpane;
	private JToolBar paragraphToolBar;
	private JToggleButton btnLeft, btnCenter, btnRight, btnJustify;
	private final ButtonGroup alignGroup = new ButtonGroup();
	private JComboBox<Integer> cmbHeading;
	private JButton btnColor, btnHighlight;
	private JPopupMenu colorPalette, highlightPalette;
	/** Heading names by level (0 = normal paragraph), filled and refreshed by the LanguageManager. */
	private final String[] headingNames = new String[6];
	private boolean updatingFromCaret;
	private Runnable syncParagraphToCaret;

	private static final Color[] TEXT_COLORS = { Color.BLACK, Color.DARK_GRAY, new Color(0xC0, 0, 0),
			new Color(0xE0, 0x70, 0), new Color(0, 0x80, 0), new Color(0, 0x40, 0xC0), new Color(0x70, 0x30, 0xA0),
			new Color(0x80, 0x40, 0) };
	private static final Color[] HIGHLIGHT_COLORS = { Color.YELLOW, new Color(0xA0, 0xF0, 0xA0), Color.CYAN,
			Color.PINK, new Color(0xFF, 0xD0, 0x90), Color.LIGHT_GRAY };

	public KavanaRibnGroupPARAGRAPH(String defaultFont) {
		super("ಪರಿಚ್ಛೇದ");
		this.textpane = KavanaTextPane.getInstance();
		setName("ಪರಿಚ್ಛೇದ");
		setOpaque(false);
		Font buttonFont = new Font(defaultFont, Font.PLAIN, (int) (FontSettings.defaultFontSize * 96.0 / 72.0));

		paragraphToolBar = new JToolBar("ಪರಿಚ್ಛೇದ");
		paragraphToolBar.setFloatable(false);
		paragraphToolBar.setRollover(true);
		paragraphToolBar.setOpaque(false);
		paragraphToolBar.setBorderPainted(false);
		paragraphToolBar.setLayout(new GridBagLayout());

		// Row 1: the four alignment toggles; they share one ButtonGroup, so at most one shows.
		btnLeft = alignToggle("ಎಡ", "ಎಡಕ್ಕೆ ಜೋಡಣೆ", buttonFont, 0);
		btnCenter = alignToggle("ಮಧ್ಯ", "ಮಧ್ಯಕ್ಕೆ ಜೋಡಣೆ", buttonFont, 1);
		btnRight = alignToggle("ಬಲ", "ಬಲಕ್ಕೆ ಜೋಡಣೆ", buttonFont, 2);
		btnJustify = alignToggle("ಸಮ", "ಎರಡೂ ಬದಿ ಜೋಡಣೆ", buttonFont, 3);

		// Row 0: the heading level box across the alignment columns. The items are the levels;
		// the renderer shows their localised names, so a language change needs no model rebuild.
		LanguageManager.register(headingNames, "button.paragraph.heading.");
		cmbHeading = new JComboBox<>(new Integer[] { 0, 1, 2, 3, 4, 5 });
		cmbHeading.setFont(buttonFont);
		cmbHeading.setBackground(Color.WHITE);
		cmbHeading.setToolTipText("ಶೀರ್ಷಿಕೆಯ ಹಂತ");
		cmbHeading.setRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index,
					boolean isSelected, boolean cellHasFocus) {
				Object name = value instanceof Integer level ? headingNames[level] : value;
				return super.getListCellRendererComponent(list, name, index, isSelected, cellHasFocus);
			}
		});
		cmbHeading.setActionCommand("ಶೀರ್ಷಿಕೆ");
		cmbHeading.addActionListener(this);
		GridBagConstraints gbc = cell(0, 0);
		gbc.gridwidth = 4;
		paragraphToolBar.add(cmbHeading, gbc);

		// Column 4: text colour over highlight colour; each opens a palette below itself.
		btnColor = new JButton("ಬಣ್ಣ");
		btnColor.setToolTipText("ಅಕ್ಷರದ ಬಣ್ಣ");
		btnColor.setActionCommand("ಬಣ್ಣ");
		btnHighlight = new JButton("ಹಿನ್ನೆಲೆ");
		btnHighlight.setToolTipText("ಹಿನ್ನೆಲೆ ಬಣ್ಣ");
		btnHighlight.setActionCommand("ಹಿನ್ನೆಲೆ");
		for (JButton b : new JButton[] { btnColor, btnHighlight }) {
			b.setFont(buttonFont);
			KavanaRibbonStyle.flatten(b);
			b.addActionListener(this);
		}
		colorPalette = palette(btnColor, false, buttonFont);
		highlightPalette = palette(btnHighlight, true, buttonFont);
		paragraphToolBar.add(btnColor, cell(4, 0));
		paragraphToolBar.add(btnHighlight, cell(4, 1));

		LanguageManager.register(btnLeft, "button.paragraph.left");
		LanguageManager.register(btnCenter, "button.paragraph.center");
		LanguageManager.register(btnRight, "button.paragraph.right");
		LanguageManager.register(btnJustify, "button.paragraph.justify");
		LanguageManager.register(btnColor, "button.paragraph.color");
		LanguageManager.register(btnHighlight, "button.paragraph.highlight");

		// Keep alignment, heading level and the colour swatches in step with the caret, with the
		// header/footer style while one is edited, or with the selected shapes' colours.
		syncParagraphToCaret = () -> {
			boolean hf = textpane.isEditingHeaderOrFooter();
			KavanaTextPane.Paragraph.Alignment a = hf ? null : textpane.getAlignmentAtCaret();
			alignGroup.clearSelection();
			btnLeft.setSelected(a == KavanaTextPane.Paragraph.Alignment.LEFT);
			btnCenter.setSelected(a == KavanaTextPane.Paragraph.Alignment.CENTER);
			btnRight.setSelected(a == KavanaTextPane.Paragraph.Alignment.RIGHT);
			btnJustify.setSelected(a == KavanaTextPane.Paragraph.Alignment.JUSTIFY);
			for (JToggleButton b : new JToggleButton[] { btnLeft, btnCenter, btnRight, btnJustify })
				b.setEnabled(!hf);
			cmbHeading.setEnabled(!hf);
			updatingFromCaret = true;
			try {
				cmbHeading.setSelectedItem(hf ? 0 : textpane.getHeadingLevelAtCaret());
			} finally {
				updatingFromCaret = false;
			}
			Color[] shapeColors = textpane.getExtensionToolbarColors();
			KavanaTextPane.StyleInfo st = hf
					? (textpane.isEditingHeader() ? textpane.getHeaderStyle() : textpane.getFooterStyle())
					: textpane.getStyleForToolbar();
			btnColor.setIcon(swatch(shapeColors != null ? shapeColors[0] : st.color));
			btnHighlight.setIcon(swatch(shapeColors != null ? shapeColors[1] : st.highlight));
		};
		syncParagraphToCaret.run();
		textpane.addCaretPositionListener((dot, mark) -> syncParagraphToCaret.run());

		add(paragraphToolBar);
	}

	private JToggleButton alignToggle(String text, String tip, Font font, int column) {
		JToggleButton b = new JToggleButton(text);
		b.setFont(font);
		b.setToolTipText(tip);
		b.setActionCommand(text);
		KavanaRibbonStyle.flattenToggle(b);
		b.addActionListener(this);
		alignGroup.add(b);
		paragraphToolBar.add(b, cell(column, 1));
		return b;
	}

	private static GridBagConstraints cell(int x, int y) {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(5, 0, 0, 5);
		gbc.gridx = x;
		gbc.gridy = y;
		return gbc;
	}

	/** A colour dot; no colour (null) shows as an empty outline-free dot. */
	private static javax.swing.Icon swatch(Color c) {
		return KavanaRibbonStyle.dotIcon(c == null ? new Color(0, 0, 0, 0) : c, 12);
	}

	/**
	 * Commands other than those listed are ignored.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		switch (e.getActionCommand()) {
		case "ಎಡ":
			align(KavanaTextPane.Paragraph.Alignment.LEFT);
			break;
		case "ಮಧ್ಯ":
			align(KavanaTextPane.Paragraph.Alignment.CENTER);
			break;
		case "ಬಲ":
			align(KavanaTextPane.Paragraph.Alignment.RIGHT);
			break;
		case "ಸಮ":
			align(KavanaTextPane.Paragraph.Alignment.JUSTIFY);
			break;
		case "ಶೀರ್ಷಿಕೆ":
			if (updatingFromCaret) return; // programmatic sync, not a user choice
			if (!textpane.isEditingHeaderOrFooter() && cmbHeading.getSelectedItem() instanceof Integer level) {
				textpane.setHeadingLevelOnSelectionOrCaret(level);
			}
			textpane.requestFocusInWindow();
			break;
		case "ಬಣ್ಣ":
			colorPalette.show(btnColor, 0, btnColor.getHeight());
			break;
		case "ಹಿನ್ನೆಲೆ":
			highlightPalette.show(btnHighlight, 0, btnHighlight.getHeight());
			break;
		default:
			break;
		}
	}

	private void align(KavanaTextPane.Paragraph.Alignment a) {
		if (!textpane.isEditingHeaderOrFooter()) {
			textpane.setAlignmentOnSelectionOrCaret(a);
		}
		syncParagraphToCaret.run();
		textpane.requestFocusInWindow();
	}

	/** Palette of preset colours under the button, plus "none" for highlight and "more" (chooser). */
	private JPopupMenu palette(JButton owner, boolean highlight, Font font) {
		JPopupMenu palette = new JPopupMenu();
		for (Color c : highlight ? HIGHLIGHT_COLORS : TEXT_COLORS) {
			JMenuItem item = new JMenuItem(swatch(c));
			item.addActionListener(ev -> applyColor(highlight, c));
			palette.add(item);
		}
		if (highlight) {
			JMenuItem none = new JMenuItem();
			none.setFont(font);
			LanguageManager.register(none, "button.paragraph.nocolor");
			none.addActionListener(ev -> applyColor(true, null));
			palette.add(none);
		}
		JMenuItem more = new JMenuItem();
		more.setFont(font);
		LanguageManager.register(more, "button.paragraph.morecolors");
		more.addActionListener(ev -> {
			Color c = JColorChooser.showDialog(owner, owner.getToolTipText(), null);
			if (c != null) applyColor(highlight, c);
		});
		palette.add(more);
		return palette;
	}

	/** Applies a text or highlight colour (null clears a highlight) and returns focus to the editor. */
	void applyColor(boolean highlight, Color c) {
		if (textpane.isEditingHeaderOrFooter()) {
			boolean header = textpane.isEditingHeader();
			KavanaTextPane.StyleInfo s = header ? textpane.getHeaderStyle() : textpane.getFooterStyle();
			KavanaTextPane.StyleInfo updated = new KavanaTextPane.StyleInfo(s.bold, s.italic, s.underline,
					s.strikethrough, s.superscript, s.subscript, highlight ? s.color : (c == null ? s.color : c),
					highlight ? c : s.highlight, s.fontFamily, s.fontSize);
			if (header) textpane.setHeaderStyle(updated);
			else textpane.setFooterStyle(updated);
		} else if (highlight) {
			textpane.setHighlightColorOnSelectionOrCaret(c);
		} else if (c != null) {
			textpane.setTextColorOnSelectionOrCaret(c);
		}
		syncParagraphToCaret.run();
		textpane.requestFocusInWindow();
	}
}
