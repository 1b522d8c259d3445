package gui.toolBars;

import commons.Custom;
import commons.FontSettings;
import commons.UiFonts;

import gui.KavanaTextPane;

import norriro.LanguageManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.font.TextAttribute;
import java.util.Map;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Formatting ribbon group: character styling toggles (bold, italic,
 * underline, strikethrough, subscript, superscript), a clear-formatting
 * button, and the font family and font size boxes. Each control acts on the
 * header/footer style while one of them is being edited, otherwise on the
 * selection or caret of the text pane, and all controls follow the caret.
 */
public class KavanaRibnGroupFORMAT extends KavanaButtonGroup {
	private static final long serialVersionUID = 1L;
	KavanaTextPane textpane;
	String currentFont;
	int fontSize = FontSettings.defaultFontSize;

	/** Font families offered in the font box. */
	private String[] fonts;

	/** The toolbar pane holding the formatting controls. */
	private JToolBar formattingToolBar;

	/** Character styling toggles. */
	private JToggleButton btnItalic;
	private JToggleButton btnBold;
	private JToggleButton btnUnderline;
	private JToggleButton btnStrikethrough;

	/** Subscript / superscript toggles; disabled while editing a header or footer. */
	private JToggleButton btnSubScript;
	private JToggleButton btnSuperScript;

	/** Clear-formatting button. */
	private JButton btnReset;

	/** U+27F3, the label glyph of the clear-formatting button. */
	private final char btn_char_reset = '\u27f3';


	/**
	 * @param defaultFont the font family used for the button labels and
	 * initially selected in the font box
	 */
	public KavanaRibnGroupFORMAT(String defaultFont) {
		super("\u0cb8\u0ccd\u0cb5\u0cb0\u0cc2\u0caa");
		this.currentFont = defaultFont;
		this.textpane = KavanaTextPane.getInstance();
		this.setName("\u0cb8\u0ccd\u0cb5\u0cb0\u0cc2\u0caa");
		this.setOpaque(false);

		ToolbarFactory.setSkipLegacyFonts(true);
		fonts = ToolbarFactory.availableFontFamilies();

		formattingToolBar = new JToolBar("\u0cb8\u0ccd\u0cb5\u0cb0\u0cc2\u0caa");
		formattingToolBar.setFloatable(false);
		formattingToolBar.setRollover(true);
		formattingToolBar.setOpaque(false);
		formattingToolBar.setBorderPainted(false);
		formattingToolBar.setLayout(new GridBagLayout());

		// Apply a StyleInfo mutator to the header style while the header is
		// being edited, otherwise to the footer style.
		java.util.function.Consumer<java.util.function.UnaryOperator<KavanaTextPane.StyleInfo>> applyToHeaderFooter = mutator -> {
			boolean header = textpane.isEditingHeader();
			KavanaTextPane.StyleInfo current = header
					? textpane.getHeaderStyle() : textpane.getFooterStyle();
			// StyleInfo is never changed in place. Each mutator builds a new one from all ten
			// fields in constructor order: bold, italic, underline, strikethrough, superscript,
			// subscript, color, highlight, family, size. Superscript comes before subscript, so
			// swapping those two arguments silently exchanges them.
			KavanaTextPane.StyleInfo updated = mutator.apply(current);
			// The header flag is read once, before the mutator runs, so the result is written back
			// to the same style it was read from.
			if (header) textpane.setHeaderStyle(updated);
			else textpane.setFooterStyle(updated);
		};



		//  Bold toggle button
		btnBold = new JToggleButton("\u0ca6");
		// Converts the point size to pixels at 96 pixels per inch (96/72). The cast truncates, so
		// 10 points gives 13.33 and is drawn at 13.
		btnBold.setFont(new Font(defaultFont, Font.BOLD, (int)(fontSize * 96.0 / 72)));
        btnBold.setToolTipText("\u0ca6\u0caa\u0ccd\u0caa \u0c85\u0c95\u0ccd\u0cb7\u0cb0");
		btnBold.setPreferredSize(new Dimension(30, 30));
		btnBold.setHorizontalAlignment(SwingConstants.CENTER);
		btnBold.setVerticalAlignment(SwingConstants.CENTER);
		KavanaRibbonStyle.flattenToggle(btnBold);

		// Toggles bold on the header/footer style or on the selection/caret
        btnBold.addActionListener(e -> {
			if (textpane.isEditingHeaderOrFooter()) {
				applyToHeaderFooter.accept(s -> new KavanaTextPane.StyleInfo(!s.bold,
						s.italic, s.underline, s.strikethrough, s.superscript,
						s.subscript, s.color, s.highlight, s.fontFamily, s.fontSize));
			} else {
				textpane.toggleBoldOnSelectionOrCaret();
			}
			// Focus goes back to the text pane so typing continues there instead of on the clicked
			// button.
			textpane.requestFocusInWindow();
		});

        //Assign to Bold Toggle button
        GridBagConstraints gbc_btnBold = new GridBagConstraints();
        gbc_btnBold.fill = GridBagConstraints.BOTH;
        gbc_btnBold.insets = new Insets(5, 0, -2, 5);
        // Row 1 holds, left to right, subscript (0), superscript (1), bold (2), italic (3),
        // underline (4), strikethrough (5) and reset (6). Row 0 holds the font box across columns
        // 0 to 5 and the size box in column 6.
        gbc_btnBold.gridx = 2;
        gbc_btnBold.gridy = 1;
        formattingToolBar.add(btnBold, gbc_btnBold);


		// Italic toggle button
		btnItalic = new JToggleButton("\u0c93");
		btnItalic.setToolTipText("\u0c93\u0cb0\u0cc6 \u0c85\u0c95\u0ccd\u0cb7\u0cb0");
		btnItalic.setFont(new Font(defaultFont, Font.ITALIC, (int)(fontSize * 96.0 / 72)));
		btnItalic.setPreferredSize(new Dimension(30, 30));
		btnItalic.setHorizontalAlignment(SwingConstants.CENTER);
		btnItalic.setVerticalAlignment(SwingConstants.CENTER);
		KavanaRibbonStyle.flattenToggle(btnItalic);

		// Toggles italic on the header/footer style or on the selection/caret
        btnItalic.addActionListener(e -> {
			if (textpane.isEditingHeaderOrFooter()) {
				applyToHeaderFooter.accept(s -> new KavanaTextPane.StyleInfo(s.bold,
						!s.italic, s.underline, s.strikethrough, s.superscript,
						s.subscript, s.color, s.highlight, s.fontFamily, s.fontSize));
			} else {
				textpane.toggleItalicOnSelectionOrCaret();
			}
			textpane.requestFocusInWindow();
		});
        //Assign to Italic Toggle button
        GridBagConstraints gbc_btnItalic = new GridBagConstraints();
        gbc_btnItalic.fill = GridBagConstraints.BOTH;
        gbc_btnItalic.insets = new Insets(5, 0, -2, 5);
        gbc_btnItalic.gridx = 3;
        gbc_btnItalic.gridy = 1;
        formattingToolBar.add(btnItalic, gbc_btnItalic);



		// UnderLine toggle button
		btnUnderline = new JToggleButton("\u0c97\u0cc6");
		btnUnderline.setFont(new Font(defaultFont, Font.PLAIN, (int) (fontSize * 96.0 / 72)));
		btnUnderline.setToolTipText("\u0c97\u0cc6\u0cb0\u0cc6 \u0c85\u0c95\u0ccd\u0cb7\u0cb0");
		btnUnderline.setPreferredSize(new Dimension(30, 30));
		btnUnderline.setHorizontalAlignment(SwingConstants.CENTER);
		btnUnderline.setVerticalAlignment(SwingConstants.CENTER);
		KavanaRibbonStyle.flattenToggle(btnUnderline);
		Font fontul = btnUnderline.getFont();
		// Font has no underline style constant, so underline is set as a TextAttribute and a font
		// is derived from the map.
		Map<TextAttribute, Object> attributes = (Map<TextAttribute, Object>) fontul.getAttributes();
		attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
		btnUnderline.setFont(fontul.deriveFont(attributes));

		// Toggles underline on the header/footer style or on the selection/caret
		btnUnderline.addActionListener(e -> {
			if (textpane.isEditingHeaderOrFooter()) {
				applyToHeaderFooter.accept(s -> new KavanaTextPane.StyleInfo(s.bold,
						s.italic, !s.underline, s.strikethrough, s.superscript,
						s.subscript, s.color, s.highlight, s.fontFamily, s.fontSize));
			} else {
				textpane.toggleUnderlineOnSelectionOrCaret();
			}
			textpane.requestFocusInWindow();
		});
        //Assign to Underline Toggle button
        GridBagConstraints gbc_btnUnderLine = new GridBagConstraints();
        gbc_btnUnderLine.fill = GridBagConstraints.BOTH;
        gbc_btnUnderLine.insets = new Insets(5, 0, -2, 5);
        gbc_btnUnderLine.gridx = 4;
        gbc_btnUnderLine.gridy = 1;
        formattingToolBar.add(btnUnderline, gbc_btnUnderLine);



		// Strike Through toggle button
		btnStrikethrough = new JToggleButton("\u0c92");
		btnStrikethrough.setFont(new Font(defaultFont, Font.PLAIN, (int) (fontSize * 96.0 / 72)));
		btnStrikethrough.setToolTipText("\u0c92\u0ca1\u0cc6");
		btnStrikethrough.setPreferredSize(new Dimension(30, 30));
		btnStrikethrough.setHorizontalAlignment(SwingConstants.CENTER);
		btnStrikethrough.setVerticalAlignment(SwingConstants.CENTER);
		KavanaRibbonStyle.flattenToggle(btnStrikethrough);
		fontul = btnStrikethrough.getFont();
		// Same derivation as for underline, starting from this button's own font.
		Map<TextAttribute, Object> strikeAttributes = (Map<TextAttribute, Object>) fontul.getAttributes();
		strikeAttributes.put(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
		btnStrikethrough.setFont(fontul.deriveFont(strikeAttributes));

		// Toggles strikethrough on the header/footer style or on the selection/caret
		btnStrikethrough.addActionListener(e -> {
			if (textpane.isEditingHeaderOrFooter()) {
				applyToHeaderFooter.accept(s -> new KavanaTextPane.StyleInfo(s.bold,
						s.italic, s.underline, !s.strikethrough, s.superscript,
						s.subscript, s.color, s.highlight, s.fontFamily, s.fontSize));
			} else {
				textpane.toggleStrikethroughOnSelectionOrCaret();
			}
			textpane.requestFocusInWindow();
		});
        //Assign to Strike through Toggle button
        GridBagConstraints gbc_btnStrikeThr = new GridBagConstraints();
        gbc_btnStrikeThr.fill = GridBagConstraints.BOTH;
        gbc_btnStrikeThr.insets = new Insets(5, 0, -2, 5);
        gbc_btnStrikeThr.gridx = 5;
        gbc_btnStrikeThr.gridy = 1;
        formattingToolBar.add(btnStrikethrough, gbc_btnStrikeThr);


		// Subscript toggle button; the label uses HTML <sub> markup
		btnSubScript = new JToggleButton("<HTML><div style='white-space:nowrap;'>X<sub>2</sub></HTML>");
		btnSubScript.setFont(new Font(defaultFont, Font.PLAIN, (int) (fontSize * 96.0 / 72)));
        btnSubScript.setToolTipText("\u0c85\u0ca7\u0ccb\u0cb2\u0cbf\u0caa\u0cbf");
		btnSubScript.setPreferredSize(new Dimension(30, 30));
		btnSubScript.setHorizontalAlignment(SwingConstants.CENTER);
		btnSubScript.setVerticalAlignment(SwingConstants.CENTER);
		KavanaRibbonStyle.flattenToggle(btnSubScript);

        btnSubScript.addActionListener(e -> {
			// In a header or footer the click changes no style. The caret sync below also disables
			// these buttons there.
			if (!textpane.isEditingHeaderOrFooter()) {
				textpane.toggleSubscriptOnSelectionOrCaret();
			}
			textpane.requestFocusInWindow();
		});
        //Assign to Subscript Toggle button
        GridBagConstraints gbc_btnSubScript = new GridBagConstraints();
        gbc_btnSubScript.fill = GridBagConstraints.BOTH;
        gbc_btnSubScript.insets = new Insets(5, 0, -2, 5);
        gbc_btnSubScript.gridx = 0;
        gbc_btnSubScript.gridy = 1;
        formattingToolBar.add(btnSubScript, gbc_btnSubScript);


		//Superscript toggle button
		btnSuperScript = new JToggleButton("<HTML><div style='white-space:nowrap;'>X<sup>2</sup></HTML>");
		btnSuperScript.setFont(new Font(defaultFont, Font.PLAIN, (int) (fontSize * 96.0 / 72)));
        btnSuperScript.setToolTipText("\u0c8a\u0cb0\u0ccd\u0ca7\u0ccd\u0cb5\u0cb2\u0cbf\u0caa\u0cbf");
		btnSuperScript.setPreferredSize(new Dimension(30, 30));
		btnSuperScript.setHorizontalAlignment(SwingConstants.CENTER);
		btnSuperScript.setVerticalAlignment(SwingConstants.CENTER);
		KavanaRibbonStyle.flattenToggle(btnSuperScript);

		btnSuperScript.addActionListener(e -> {
			if (!textpane.isEditingHeaderOrFooter()) {
                textpane.toggleSuperscriptOnSelectionOrCaret();
            }
			textpane.requestFocusInWindow();
		});
        //Assign to Superscript Toggle button
        GridBagConstraints gbc_btnSupScript = new GridBagConstraints();
        gbc_btnSupScript.fill = GridBagConstraints.BOTH;
        gbc_btnSupScript.insets = new Insets(5, 0, -2, 5);
        gbc_btnSupScript.gridx = 1;
        gbc_btnSupScript.gridy = 1;
        formattingToolBar.add(btnSuperScript, gbc_btnSupScript);


		// Localised labels
		LanguageManager.register(btnBold, "button.Format.bold");
		LanguageManager.register(btnItalic, "button.Format.italic");
		LanguageManager.register(btnUnderline, "button.Format.underline");
		LanguageManager.register(btnStrikethrough, "button.Format.strikethrough");


		/* ====================================================================
		 * CLEAR FORMATTING button
		 *
		 * While a header or footer is edited its style is reset to plain
		 * defaults; otherwise the formatting of a non-empty selection is
		 * cleared (nothing happens without a selection).
		 * ==================================================================== */
		btnReset = new JButton(Character.toString(btn_char_reset));
		// Four points larger than the other labels before the same conversion: a size of 12
		// becomes 16 points, then 21 pixels after truncation.
		btnReset.setFont(new Font("DejaVu Sans", Font.PLAIN, (int) ((fontSize + 4) * 96.0 / 72)));
		btnReset.setToolTipText("\u0cae\u0cb0\u0cb3\u0cc1\u0cb5\u0cbf\u0c95\u0cc6");
		btnReset.setPreferredSize(new Dimension(30, 30));
		btnReset.setHorizontalAlignment(SwingConstants.CENTER);
		btnReset.setVerticalAlignment(SwingConstants.CENTER);
		// Flat button look (see KavanaRibbonStyle).
		KavanaRibbonStyle.flatten(btnReset);

		btnReset.addActionListener(e -> {
			if (textpane.isEditingHeaderOrFooter()) {
				// Header/footer: reset to plain defaults with the default
				// font family and size 12.
				applyToHeaderFooter.accept(s -> new KavanaTextPane.StyleInfo(
						false, false, false, false, false, false,
						Color.BLACK, null,
						FontSettings.defaultFontName, 12));
			} else {
				int selectionStart = textpane.getSelectionStartOffset();
				int selectionEnd = textpane.getSelectionEndOffset();
				// Without a selection the click returns here, before the focus request.
				if (selectionStart == selectionEnd) return; // nothing selected
				textpane.clearFormattingOnSelectionOrCaret();
			}
			textpane.requestFocusInWindow();
		});
        //Assign to Reset button
        GridBagConstraints gbc_btnReset = new GridBagConstraints();
        gbc_btnReset.fill = GridBagConstraints.BOTH;
        gbc_btnReset.insets = new Insets(5, 0, -2, 5);
        gbc_btnReset.gridx = 6;
        gbc_btnReset.gridy = 1;
        formattingToolBar.add(btnReset, gbc_btnReset);


		/* ====================================================================
		 * FONT FAMILY edit box 
		 * 
		 * Editable with inline autocomplete. Each list item and the edit
		 * field are shown in a font that can render the family name (see
		 * nameFont).
		 * ==================================================================== */

		// Flag that the caret-sync callbacks set while the fields below are
		// being updated programmatically, so these handlers ignore such
		// updates (rather than treating them as user selections to re-apply).
		boolean[] updatingFromCaret = new boolean[1];

		JComboBox<String> cmbFonts = new JComboBox<String>();
		cmbFonts.setPreferredSize(new Dimension(200, 25));
		// Editable so an arbitrary family name can be typed into the font box
		cmbFonts.setEditable(true);
		cmbFonts.setMaximumRowCount(20);
		cmbFonts.setBackground(Color.WHITE);
		// The same flag mutes autocomplete, so a caret sync that sets the field text is not
		// completed to another family.
		enableAutoComplete(cmbFonts, () -> updatingFromCaret[0]);

        GridBagConstraints gbc_cmbFonts = new GridBagConstraints();
        gbc_cmbFonts.anchor = GridBagConstraints.NORTH;
        gbc_cmbFonts.fill = GridBagConstraints.HORIZONTAL;
        gbc_cmbFonts.insets = new Insets(0, 0, 0, 5);
        gbc_cmbFonts.gridx = 0;
        gbc_cmbFonts.gridy = 0;
        gbc_cmbFonts.gridwidth = 6;
        formattingToolBar.add(cmbFonts, gbc_cmbFonts);

		// Available families plus the custom font.
        for (String font : fonts) {
            cmbFonts.addItem(font);
        }
        // Appended after the system families. Autocomplete takes the first prefix match in model
        // order, so it prefers a system family sharing a prefix with this name.
        cmbFonts.addItem(Custom.get_customFont(fontSize).getFontName());
		// In an editable box setSelectedItem accepts a name that is not in the list and shows it
		// as is.
		cmbFonts.setSelectedItem(currentFont);
		cmbFonts.setRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index,
					boolean isSelected, boolean cellHasFocus) {
				JLabel label = (JLabel) super.getListCellRendererComponent(list, value,
						index, isSelected, cellHasFocus);
				// The value can be null, for example with no selection; the instanceof test skips
				// it.
				if (value instanceof String) {
					label.setFont(nameFont((String) value, list.getFont(),
							KavanaTextPane.getInstance()));
				}
				return label;
			}
		});
		// The item and action listeners are added only after the items and the initial selection.
		// Filling the box therefore neither changes the edit field's font nor applies a font to
		// the text pane.
		cmbFonts.addItemListener(e -> {
			if (e.getStateChange() == ItemEvent.SELECTED && e.getItem() instanceof String) {
				// The edit field takes the selected name's display font, so a family name written
				// in another script stays readable there.
				Component field = cmbFonts.getEditor().getEditorComponent();
				field.setFont(nameFont((String) e.getItem(), cmbFonts.getFont(),
						KavanaTextPane.getInstance()));
			}
		});

		// Apply the chosen font family (popup selection or typed + Enter) to
		// the header/footer style or to the selection/caret.
		cmbFonts.addActionListener(e -> {
			if (updatingFromCaret[0]) return; // programmatic sync, not a user selection
			// The box is editable, so the selection may be typed text that matches no listed
			// family; it is passed on as is.
			String family = (String) cmbFonts.getSelectedItem();
			if (textpane.isEditingHeaderOrFooter()) {
				applyToHeaderFooter.accept(s -> new KavanaTextPane.StyleInfo(
						s.bold, s.italic, s.underline, s.strikethrough,
						s.superscript, s.subscript, s.color, s.highlight,
						family, s.fontSize));
			} else {
				textpane.setFontFamilyOnSelectionOrCaret(family);
			}
			textpane.requestFocusInWindow();
		});

		/* ====================================================================
		 * FONT SIZE (points)
		 * ==================================================================== */
		JComboBox<Integer> cmbSize = new JComboBox<Integer>();
        cmbSize.addItem(6);
        cmbSize.addItem(7);
        cmbSize.addItem(8);
        cmbSize.addItem(9);
        cmbSize.addItem(10);
		cmbSize.addItem(11);
        cmbSize.addItem(12);
        cmbSize.addItem(14);
        cmbSize.addItem(16);
        cmbSize.addItem(18);
        cmbSize.addItem(20);
        cmbSize.addItem(22);
        cmbSize.addItem(28);
        cmbSize.addItem(36);
		cmbSize.setSelectedItem(FontSettings.defaultTextFontSize);
		cmbSize.setBackground(Color.WHITE);

		// Size box sits next to the font box, above the reset button.
        GridBagConstraints gbc_cmbSize = new GridBagConstraints();
        gbc_cmbSize.anchor = GridBagConstraints.NORTH;
        gbc_cmbSize.fill = GridBagConstraints.HORIZONTAL;
        gbc_cmbSize.insets = new Insets(0, 0, 0, 5);
        gbc_cmbSize.gridx = 6;
        gbc_cmbSize.gridy = 0;
        gbc_cmbSize.gridwidth = 1;
        formattingToolBar.add(cmbSize, gbc_cmbSize);

		// Apply the chosen size to the header/footer style or to the
		// selection/caret; non-numeric input is ignored.
		cmbSize.addActionListener(e -> {
			if (updatingFromCaret[0]) return; // programmatic sync, not a user selection
			try {
				// String.valueOf turns a null selection into "null", which fails to parse and is
				// ignored like other non-numeric input.
				int size = Integer.parseInt(String.valueOf(cmbSize.getSelectedItem()).trim());
				if (textpane.isEditingHeaderOrFooter()) {
					applyToHeaderFooter.accept(s -> new KavanaTextPane.StyleInfo(
							s.bold, s.italic, s.underline, s.strikethrough,
							s.superscript, s.subscript, s.color, s.highlight,
							s.fontFamily, size));
				} else {
					textpane.setFontSizeOnSelectionOrCaret(size);
				}
			} catch (NumberFormatException ignored) {}
			textpane.requestFocusInWindow();
		});

		// Keep the font family and size boxes in step with the caret.
		Runnable syncFontControlsToCaret = () -> {
			KavanaTextPane.StyleInfo style = textpane.getStyleAtCaret();
			// The flag is set inside try/finally so an exception cannot leave it on, which would
			// mute every font and size handler from then on.
			updatingFromCaret[0] = true;
			try {
				// Comparing first avoids a setSelectedItem, and the events it fires, when the box
				// already matches.
				if (!style.fontFamily.equals(cmbFonts.getSelectedItem())) {
					cmbFonts.setSelectedItem(style.fontFamily);
				}
				String sizeText = String.valueOf(style.fontSize);
				if (!sizeText.equals(String.valueOf(cmbSize.getSelectedItem()))) {
					// The size box is not editable, so a caret size missing from the list (for
					// example 13) leaves the previous selection shown.
					cmbSize.setSelectedItem(Integer.parseInt(sizeText));
				}
			} finally {
				updatingFromCaret[0] = false;
			}
		};
		// Run once now so the boxes match the initial caret before any caret move.
		syncFontControlsToCaret.run();
		textpane.addCaretPositionListener((dot, mark) -> syncFontControlsToCaret.run());

		// Keep the styling toggle buttons in step with the caret, or with the
		// header/footer style while one of them is edited. Programmatic
		// setSelected fires no ActionListener, so there is no feedback toggle.
		Runnable syncCharacterStyleToCaret = () -> {
			boolean hf = textpane.isEditingHeaderOrFooter();
			KavanaTextPane.StyleInfo st = hf
					? (textpane.isEditingHeader() ? textpane.getHeaderStyle() : textpane.getFooterStyle())
					: textpane.getStyleForToolbar();
			btnBold.setSelected(st.bold);
			btnItalic.setSelected(st.italic);
			btnUnderline.setSelected(st.underline);
			btnStrikethrough.setSelected(st.strikethrough);
			// Sub/superscript can't apply in a header/footer, so the buttons
			// are cleared and disabled there.
			btnSuperScript.setSelected(!hf && st.superscript);
			btnSubScript.setSelected(!hf && st.subscript);
			btnSuperScript.setEnabled(!hf);
			btnSubScript.setEnabled(!hf);
		};
		syncCharacterStyleToCaret.run();
		textpane.addCaretPositionListener((dot, mark) -> syncCharacterStyleToCaret.run());

		add(formattingToolBar);

	}

	/**
	 * Font for displaying a family name: the family itself when it can
	 * render its own name, otherwise the given normal font, the editor's
	 * fallback family or SansSerif, whichever covers the name first
	 * (the normal font when none does).
	 */
	public static Font nameFont(String name, Font normal, KavanaTextPane editor) {
		int size = normal.getSize();
		// Constructing a Font never fails for an unknown family name, so coverage of the name, not
		// construction, decides which font is used.
		Font own = new Font(name, Font.PLAIN, size);
		if (UiFonts.coversText(own, name)) return own;
		if (UiFonts.coversText(normal, name)) return normal;
		// editor's fallback family
		String fb = editor == null ? null : editor.getFallbackFontFamily();
		if (fb != null) {
			Font f = new Font(fb, Font.PLAIN, size);
			if (UiFonts.coversText(f, name)) return f;
		}
		Font sans = new Font(Font.SANS_SERIF, Font.PLAIN, size);
		return UiFonts.coversText(sans, name) ? sans : normal;
	}

	/**
	 * Inline autocomplete for an editable {@link JComboBox} (the font
	 * family box): as the user types, the first model item that starts with
	 * the typed text (ignoring case) is completed in the field with the
	 * suffix selected, so a continued keystroke replaces the highlighted
	 * suffix. The model is never changed.
	 *
	 * @param suppressWhile while it returns {@code true} (e.g. while the
	 *  field is synced programmatically from the caret) autocomplete stays
	 *  out of the way.
	 */
	private static void enableAutoComplete(JComboBox<String> comboBox,
			java.util.function.BooleanSupplier suppressWhile) {
		comboBox.setEditable(true);
		// The cast relies on the default combo editor, whose component is a JTextField.
		JTextField editorField = (JTextField) comboBox.getEditor().getEditorComponent();
		editorField.getDocument().addDocumentListener(new DocumentListener() {
			private boolean completing = false;

			public void insertUpdate(DocumentEvent e) {
				if (completing || suppressWhile.getAsBoolean()) return;
				// Deferred because a Document cannot be changed from inside its own listener
				// notification. invokeLater runs the completion after the insert has finished.
				SwingUtilities.invokeLater(this::complete);
			}
			// Deletions never trigger completion, so backspace can shorten the text without the
			// suffix coming back.
			public void removeUpdate(DocumentEvent e) {}
			public void changedUpdate(DocumentEvent e) {}

			private void complete() {
				// Checked again because the flag can be set between the insert and this deferred
				// run.
				if (suppressWhile.getAsBoolean()) return;
				String typed = editorField.getText();
				if (typed.isEmpty()) return;
				ComboBoxModel<String> model = comboBox.getModel();
				String match = null;
				for (int i = 0; i < model.getSize(); i++) {
					String candidate = model.getElementAt(i);
					// A case-insensitive prefix test; the first match in model order wins.
					if (candidate != null && candidate.regionMatches(true, 0, typed, 0, typed.length())) {
						match = candidate;
						break;
					}
				}
				// An exact match needs no change, so the field text and caret are left alone.
				if (match != null && !match.equals(typed)) {
					// setText fires a remove and an insert. The flag makes insertUpdate ignore
					// that insert, so completion does not recurse.
					completing = true;
					try {
						editorField.setText(match);
						// For example, typed "se" completes to "Serif" with characters 2 to 5
						// ("rif") selected. The typed part also takes the listed capitalisation.
						editorField.setSelectionStart(typed.length());
						editorField.setSelectionEnd(match.length());
					} finally {
						completing = false;
					}
				}
			}
		});
	}

}
