/*
 * Builds a ribbon group whose buttons act on the shared KavanaTextPane: bullet and numbered list
 * toggles, list-level indent and outdent, and undo and redo. It also provides two static dialogs
 * for page size and margins. The four list buttons change nothing while the pane is editing a
 * header or footer, but every button hands focus back to the pane after its action. Two listeners
 * registered on the pane keep the list toggles in step with the caret and the undo and redo
 * buttons in step with the undo history. Both dialogs seed their spinners from the editor's
 * current values, work in millimetres, and write back only when OK is pressed.
 */
package gui.toolBars;

import commons.FontSettings;

import gui.KavanaTextPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;

/**
 * Lays its buttons out in a three-column, two-row grid: the list type toggles in column 0, the
 * level buttons in column 1, and undo and redo in column 2.
 */
public class KavanaRibnGroupINDENT extends KavanaButtonGroup {

	private static final long serialVersionUID = 1L;
	/**
	 * Singleton pane shared with the rest of the editor; the button and caret listeners below all
	 * read or change it.
	 */
	KavanaTextPane textpane;
	String currentFont;
	int fontSize = FontSettings.defaultFontSize;
	/**
	 * Holds every button in this group and is the only child this group adds to itself.
	 */
	private JToolBar indentToolBar;

	/**
	 * Each construction registers one more caret listener and one more undo-state listener on the
	 * singleton pane, and neither is removed here.
	 */
	public KavanaRibnGroupINDENT(String defaultFont) {
		super("ಜರುಗು");
		this.currentFont = defaultFont;
		textpane = KavanaTextPane.getInstance();
		setName("ಜರುಗು");
		setOpaque(false);
		// UIManager defaults are global, so this relabels the No button of every later JOptionPane
		// in the application, not only those of this group.
		UIManager.put("OptionPane.noButtonText", "ಬೇಡ");

		indentToolBar = new JToolBar("ಜರುಗು");
		indentToolBar.setFloatable(false);
		indentToolBar.setRollover(true);
		indentToolBar.setOpaque(false); // Make toolbar transparent
		indentToolBar.setBorderPainted(false); // No border for flat look
		// A GridBagLayout replaces the toolbar's default linear layout so the buttons can sit in
		// rows and columns.
		indentToolBar.setLayout(new GridBagLayout());
		// Uses this group's preferred size as it stands before any child is added.
		indentToolBar.setSize(this.getPreferredSize());
		
		// Create list and indentation buttons
		JToggleButton bulletList = new JToggleButton("•");
		bulletList.setToolTipText("Bullet List");
		bulletList.setPreferredSize(new Dimension(30, 30));
		KavanaRibbonStyle.flattenToggle(bulletList);
		
		JToggleButton numberedList = new JToggleButton("1.");
		numberedList.setToolTipText("Numbered List");
		numberedList.setPreferredSize(new Dimension(30, 30));
		KavanaRibbonStyle.flattenToggle(numberedList);
		
		JButton outdent = new JButton("←");
		outdent.setFont(new Font("Dialog", Font.BOLD, 11));
		outdent.setToolTipText("Decrease List Level (Shift+Tab)");
		outdent.setPreferredSize(new Dimension(30, 30));
		KavanaRibbonStyle.flattenToggle(outdent);
		
		JButton indent = new JButton("→");
		indent.setFont(new Font("Dialog", Font.BOLD, 11));
		indent.setToolTipText("Increase List Level (Tab)");
		indent.setPreferredSize(new Dimension(30, 30));
		KavanaRibbonStyle.flatten(indent);
		
		// Bullet list button action
		bulletList.addActionListener(e -> {
			// Inside a header or footer the click changes no list type, but focus still returns to
			// the pane so typing can carry on.
			if (!textpane.isEditingHeaderOrFooter()) {
				textpane.setListTypeOnSelectionOrCaret(KavanaTextPane.Paragraph.ListType.BULLET);
			}
			textpane.requestFocusInWindow();
		});
		
		// Numbered list button action
		numberedList.addActionListener(e -> {
			if (!textpane.isEditingHeaderOrFooter()) {
				textpane.setListTypeOnSelectionOrCaret(KavanaTextPane.Paragraph.ListType.NUMBERED);
			}
			textpane.requestFocusInWindow();
		});
		
		// Outdent button action
		outdent.addActionListener(e -> {
			// A negative step lowers the list level of the selected paragraphs, or of the caret's
			// paragraph when nothing is selected.
			if (!textpane.isEditingHeaderOrFooter()) {
				// Remove 1 level of indentation
				textpane.indentListLevelOnSelectionOrCaret(-1);
			}
			textpane.requestFocusInWindow();
		});
		
		// Indent button action
		indent.addActionListener(e -> {
			// Mirrors the outdent action with a step of +1.
			if (!textpane.isEditingHeaderOrFooter()) {
				// Add 1 level of indentation
				textpane.indentListLevelOnSelectionOrCaret(1);
			}
			textpane.requestFocusInWindow();
		});

		// Sync toggle button states with current paragraph type
		java.lang.Runnable syncListButtonsToCaret = () -> {
			// A header or footer counts as NONE, which clears both toggles. BULLET selects only
			// the bullet toggle and NUMBERED only the numbered one. Any other type leaves both
			// toggles unselected.
			KavanaTextPane.Paragraph.ListType type = textpane.isEditingHeaderOrFooter() 
				? KavanaTextPane.Paragraph.ListType.NONE 
				: textpane.getListTypeAtCaret();
			bulletList.setSelected(type == KavanaTextPane.Paragraph.ListType.BULLET);
			numberedList.setSelected(type == KavanaTextPane.Paragraph.ListType.NUMBERED);
		};
		
		// Initial sync
		syncListButtonsToCaret.run();

		// Listen for caret/selection changes to update button states
		textpane.addCaretPositionListener((dot, mark) -> {
			// Fires on every caret or selection move, so moving into a bulleted paragraph lights
			// the bullet toggle without any click.
			syncListButtonsToCaret.run();
		});
		
		// GridBagConstraints for flush layout
		GridBagConstraints gbc = new GridBagConstraints();

		// Bullet goes at (0,0). A weightx of 1 on every cell shares extra width evenly across the
		// three columns, and a weighty of 0 keeps the rows at their preferred height.
		gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(5, 0, 0, 5); // Top and right padding
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.weightx = 1;
		gbc.weighty = 0;
		indentToolBar.add(bulletList, gbc);
		
		gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(5, 0, 0, 5); // Top and right padding
		gbc.gridx = 1;
		// Outdent goes at (1,1), directly under indent at (1,0), so the two level buttons share a
		// column.
		gbc.gridy = 1;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.weightx = 1;
		gbc.weighty = 0;
		indentToolBar.add(outdent, gbc);

		gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(5, 0, 0, 5); // Top and right padding
		// Numbered goes at (0,1), under bullet, so the two list toggles share column 0.
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.weightx = 1;
		gbc.weighty = 0;
		indentToolBar.add(numberedList, gbc);

		gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(5, 0, 0, 5); // Top and right padding
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.weightx = 1;
		gbc.weighty = 0;
		indentToolBar.add(indent, gbc);

		// Undo & Redo buttons
		JButton btnUndo = new JButton("↶");
		btnUndo.setToolTipText("ರದ್ದು");
		btnUndo.setFont(new Font("Dialog", Font.BOLD, 14));
		btnUndo.setMargin(new Insets(0, 0, 0, 0));
		// Seeded from the pane's current history, because the undo-state listener only reports
		// later changes. Without this the button could show enabled with nothing to undo.
		btnUndo.setEnabled(textpane.canUndo());
		btnUndo.setPreferredSize(new Dimension(30, 30)); // square size
		KavanaRibbonStyle.flatten(btnUndo);
		btnUndo.addActionListener(e -> {
			textpane.undo();
			textpane.requestFocusInWindow();
		});

		JButton btnRedo = new JButton("↷");
		btnRedo.setToolTipText("ಮರಳು");
		btnRedo.setFont(new Font("Dialog", Font.BOLD, 14));
		btnRedo.setMargin(new Insets(0, 0, 0, 0));
		btnRedo.setEnabled(textpane.canRedo());
		btnRedo.setPreferredSize(new Dimension(30, 30)); // square size
		KavanaRibbonStyle.flatten(btnRedo);
		btnRedo.addActionListener(e -> {
			textpane.redo();
			textpane.requestFocusInWindow();
		});
		// Both flags arrive together on each history change, so the two buttons cannot drift
		// apart.
		textpane.addUndoStateListener((canUndo, canRedo) -> {
			btnUndo.setEnabled(canUndo);
			btnRedo.setEnabled(canRedo);
		});
		
		gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(5, 0, 0, 5); // Top and right padding
		// Undo and redo fill the third column, undo at (2,0) and redo at (2,1).
		gbc.gridx = 2;
		gbc.gridy = 0;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.weightx = 1;
		gbc.weighty = 0;
		indentToolBar.add(btnUndo, gbc);
		
		gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(5, 0, 0, 5); // Top and right padding
		gbc.gridx = 2;
		gbc.gridy = 1;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.weightx = 1;
		gbc.weighty = 0;
		indentToolBar.add(btnRedo, gbc);

		add(indentToolBar, BorderLayout.NORTH);
	}

	/**
	 * Show a dialog to set page size
	 */
	static void showPageSizeDialog(KavanaTextPane editor) {
	    // Current page size
	    KavanaTextPane.PageSize currentPreset = editor.getPageSizePreset();
	    
	    // Combo box with common page sizes
	    JComboBox<KavanaTextPane.PageSize> presetCombo = new JComboBox<>(KavanaTextPane.PageSize.values());
	    // Preselects the editor's current preset so that pressing OK at once keeps the page size
	    // unchanged.
	    presetCombo.setSelectedItem(currentPreset);
	    
	    // Custom width/height spinners (in mm)
	    SpinnerNumberModel widthModel = new SpinnerNumberModel(editor.getPageWidthMm(), 25.0, 1200.0, 1.0);
	    SpinnerNumberModel heightModel = new SpinnerNumberModel(editor.getPageHeightMm(), 25.0, 1200.0, 1.0);
	    JSpinner widthSpinner = new JSpinner(widthModel);
	    JSpinner heightSpinner = new JSpinner(heightModel);
	    
	    // Enable/disable spinners based on preset selection
	    widthSpinner.setEnabled(currentPreset == KavanaTextPane.PageSize.CUSTOM);
	    heightSpinner.setEnabled(currentPreset == KavanaTextPane.PageSize.CUSTOM);
	    
	    // Choosing a named preset copies its widthMm and heightMm into the spinners. Switching to
	    // CUSTOM afterwards therefore starts from the last preset's dimensions instead of the
	    // values the dialog opened with.
	    presetCombo.addActionListener(e -> {
	        KavanaTextPane.PageSize selectedPreset = (KavanaTextPane.PageSize) presetCombo.getSelectedItem();
	        boolean custom = (selectedPreset == KavanaTextPane.PageSize.CUSTOM);
	        widthSpinner.setEnabled(custom);
	        heightSpinner.setEnabled(custom);
	        
	        // Update spinners when a preset is selected
	        if (!custom && selectedPreset != null) {
	            widthModel.setValue(selectedPreset.widthMm);
	            heightModel.setValue(selectedPreset.heightMm);
	        }
	    });
	    
	    // Create panel
	    JPanel form = new JPanel(new GridBagLayout());
	    // These insets and the WEST anchor apply only to the first row. Later rows get fresh
	    // constraints and so fall back to zero insets and CENTER.
	    GridBagConstraints gbc = new GridBagConstraints();
	    gbc.insets = new Insets(4, 4, 4, 4);
	    gbc.anchor = GridBagConstraints.WEST;
	    
	    gbc.gridx = 0; gbc.gridy = 0;
	    JLabel lblPageSize = new JLabel("ಪುಟದ ಅಳತೆ:");
	    lblPageSize.setFont(FontSettings.defaultFont); // set font here
	    form.add(lblPageSize, gbc);
	    
	    gbc.gridx = 1;
	    form.add(presetCombo, gbc);
	    
	    gbc = new GridBagConstraints();
	    gbc.gridx = 0; gbc.gridy = 1;
	    lblPageSize = new JLabel("ಅಗಲ (mm):");
	    lblPageSize.setFont(FontSettings.defaultFont);    // apply font
	    form.add(lblPageSize, gbc); 
	    
	    gbc.gridx = 1;
	    form.add(widthSpinner, gbc);
	    
	    gbc = new GridBagConstraints();
	    gbc.gridx = 0; gbc.gridy = 2;
	    lblPageSize = new JLabel("ಎತ್ತರ (mm):");
	    lblPageSize.setFont(FontSettings.defaultFont);   // apply font
	    form.add(lblPageSize, gbc); 
	    
	    gbc.gridx = 1;
	    form.add(heightSpinner, gbc);
	    
	    gbc = new GridBagConstraints();
	    gbc.gridx = 0; gbc.gridy = 3;
	    gbc.gridwidth = 2;
	    JLabel hint = new JLabel("<html><i>ಅಂಚುಗಳು ಪುಟದ ಅಳತೆಗೆ ತಕ್ಕಂತೆ ಬದಲಾಗುವುವು.</i></html>");
	    // Keeps the label's own font family and turns it into plain 11-point text for the hint.
	    hint.setFont(hint.getFont().deriveFont(Font.PLAIN, 11f));
	    form.add(hint, gbc);
	    
	    // Show dialog
	    int result = JOptionPane.showConfirmDialog(
	        null, 
	        form, 
	        "ಹಾಳೆಯ ಅಳತೆ", 
	        JOptionPane.OK_CANCEL_OPTION, 
	        JOptionPane.PLAIN_MESSAGE
	    );
	    
	    if (result == JOptionPane.OK_OPTION) {
	        KavanaTextPane.PageSize selected = (KavanaTextPane.PageSize) presetCombo.getSelectedItem();
	        // A named preset is applied as a whole. CUSTOM, or no selection at all, falls through
	        // to the spinner values in millimetres.
	        if (selected != null && selected != KavanaTextPane.PageSize.CUSTOM) {
	            editor.setPageSize(selected);
	        } else {
	            editor.setPageSize((Double) widthModel.getValue(), (Double) heightModel.getValue());
	        }
	    }
	}

	/**
	 * Show a dialog to set margins
	 */
	static void showMarginsDialog(JFrame frame, KavanaTextPane editor) {
	    // Current margins in mm
	    double topMm = editor.getMarginTop() * 25.4 / KavanaTextPane.DPI;
	    double bottomMm = editor.getMarginBottom() * 25.4 / KavanaTextPane.DPI;
	    double leftMm = editor.getMarginLeft() * 25.4 / KavanaTextPane.DPI;
	    double rightMm = editor.getMarginRight() * 25.4 / KavanaTextPane.DPI;
	    
	    // Spinners for each margin
	    SpinnerNumberModel topModel = new SpinnerNumberModel(topMm, 0.0, 200.0, 1.0);
	    SpinnerNumberModel bottomModel = new SpinnerNumberModel(bottomMm, 0.0, 200.0, 1.0);
	    SpinnerNumberModel leftModel = new SpinnerNumberModel(leftMm, 0.0, 200.0, 1.0);
	    SpinnerNumberModel rightModel = new SpinnerNumberModel(rightMm, 0.0, 200.0, 1.0);
	    
	    JSpinner topSpinner = new JSpinner(topModel);
	    JSpinner bottomSpinner = new JSpinner(bottomModel);
	    JSpinner leftSpinner = new JSpinner(leftModel);
	    JSpinner rightSpinner = new JSpinner(rightModel);
	    
	    // Create panel
	    JPanel form = new JPanel(new GridBagLayout());
	    GridBagConstraints gbc = new GridBagConstraints();
	    gbc.insets = new Insets(4, 4, 4, 4);
	    gbc.anchor = GridBagConstraints.WEST;
	    
	    gbc.gridx = 0; gbc.gridy = 0;
	    JLabel lblDescription = new JLabel("ಮೇಲಿನ ಅಂಚು (mm):");
	    lblDescription.setFont(FontSettings.defaultFont);    // apply font
	    form.add(lblDescription, gbc); 
	    gbc.gridx = 1;
	    form.add(topSpinner, gbc);
	    
	    gbc = new GridBagConstraints();
	    gbc.gridx = 0; gbc.gridy = 1;
	    lblDescription = new JLabel("ಕೆಳ ಅಂಚು (mm):");
	    lblDescription.setFont(FontSettings.defaultFont);    // apply font
	    form.add(lblDescription, gbc); 
	    gbc.gridx = 1;
	    form.add(bottomSpinner, gbc);
	    
	    gbc = new GridBagConstraints();
	    gbc.gridx = 0; gbc.gridy = 2;
	    // Rows 2 and 3 edit the left and right margins, matching leftModel and rightModel below.
	    lblDescription = new JLabel("ಒಳ ಅಂಚು (mm):");
	    lblDescription.setFont(FontSettings.defaultFont);    // apply font
	    form.add(lblDescription, gbc); 
	    gbc.gridx = 1;
	    form.add(leftSpinner, gbc);
	    
	    gbc = new GridBagConstraints();
	    gbc.gridx = 0; gbc.gridy = 3;
	    lblDescription = new JLabel("ಹೊರ ಅಂಚು (mm):");
	    lblDescription.setFont(FontSettings.defaultFont);    // apply font
	    form.add(lblDescription, gbc); 	    
	 
	    gbc.gridx = 1;
	    form.add(rightSpinner, gbc);
	    
	    gbc = new GridBagConstraints();
	    gbc.gridx = 0; gbc.gridy = 4;
	    gbc.gridwidth = 2;
	    JLabel hint = new JLabel("<html><i>ಮೇಲಿನ/ಕೆಳಭಾಗದ ಅಂಚುಗಳು ಮೇಲ್ಶೀರ್ಷಿಕೆ/ಕೆಳಶೀರ್ಷಿಕೆಗಳ ಜಾಗವನ್ನು ಒಳಗೊಂಡಿರುವುದು.</i></html>");
	    hint.setFont(hint.getFont().deriveFont(Font.PLAIN, 11f));
	    form.add(hint, gbc);
	    
	    // Show dialog
	    int result = JOptionPane.showConfirmDialog(
	        frame, 
	        form, 
	        "ಪುಟದ ಅಂಚು", 
	        JOptionPane.OK_CANCEL_OPTION, 
	        JOptionPane.PLAIN_MESSAGE
	    );
	    
	    if (result == JOptionPane.OK_OPTION) {
	        // Reverses the conversion above: millimetres / 25.4 gives inches, which inchesToPixels
	        // turns back into pixels. All four setters run on OK, even for margins the user left
	        // unchanged.
	        editor.setMarginTop(KavanaTextPane.inchesToPixels((Double) topModel.getValue() / 25.4));
	        editor.setMarginBottom(KavanaTextPane.inchesToPixels((Double) bottomModel.getValue() / 25.4));
	        editor.setMarginLeft(KavanaTextPane.inchesToPixels((Double) leftModel.getValue() / 25.4));
	        editor.setMarginRight(KavanaTextPane.inchesToPixels((Double) rightModel.getValue() / 25.4));
	    }
	}

}
