/*
 * Builds a Swing side panel where the user picks a taala type, kaala, taala and jaati, and then
 * inserts a taala split of the text selected in the shared KavanaTextPane. The constructor lays
 * out the controls, creates a Taala lookup and fills the anga text field for the first taala.
 * Changing the taala combo re-queries that lookup and rewrites the anga field. The create button
 * turns the combo choices into arguments for AddTaala, which passes the selection to
 * TaalaVibhajane and writes the returned pieces back at the caret. The close button empties the
 * layered pane that holds the panel.
 */
package panels;

import commons.Custom;
import commons.FontSettings;
import commons.ThemeColor;

import gui.KavanaTextPane;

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
import java.io.IOException;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import prisavik.Taala;
import prisavik.TaalaVibhajane;

/**
 * The panel is its own listener: ActionListener for the two buttons and ItemListener for the taala
 * combo only, so both handlers must check which source or command fired.
 */
public class PanelTaala extends JPanel implements ActionListener, ItemListener {
	private static final long serialVersionUID = -3640181205274382848L;
	private String[] taalaType =
	{ "ಸೂಳಾದಿ ತಾಳಗಳು", "ಛಾಪು ತಾಳಗಳು", "ದೇಶಾದಿ/ಮಧ್ಯಾದಿತಾಳ" };

	private String[] kaalaList =
	{ "೧ನೇ ಕಾಲ", "೨ನೇ ಕಾಲ", "೩ನೇ ಕಾಲ" };
	private String[] taalaList =
	{ "ಧ್ರುವತಾಳ", "ಮಠ್ಯತಾಳ", "ರೂಪಕತಾಳ", "ಝಂಪೆತಾಳ", "ತ್ರಿಪುಟತಾಳ", "ಅಟತಾಳ",
			"ಏಕತಾಳ" };
	private String[] jaatiList =
	{ "ತ್ರಿಶ್ರಜಾತಿ(೩)", "ಚತುರಶ್ರಜಾತಿ(೪)", "ಖಂಡಜಾತಿ(೫)", "ಮಿಶ್ರಜಾತಿ(೭)",
			"ಸಂಕೀರ್ಣಜಾತಿ(೯)" };
	private String[] RaagaList = { "", "" };
	
	JButton btnRachane;
	JButton btnClose;
	KavanaTextPane textPane;
	int _aksharaCount;
	String _renbenexType;
	private JComboBox<String> cmbKaala;
	private JComboBox<String> cmbTaala;
	private JComboBox<String> cmbJaati;
	/**
	 * Stays null until loadCombobox runs; if the Taala constructor throws, it remains null and the
	 * later lookups that use it have nothing to call.
	 */
	private Taala taalaEntries;
	private JTextField textField;
	private JComboBox<String> cmbTaalaType;
	private JLabel lblVidha;
	private JLabel lblAngagalu;
	private JSeparator separatorTaala;
	private JLabel lblGruha;
	private JComboBox<String> cmbGruha;
	private JLabel lblVishamaGruha;
	private JComboBox<String> cmbVishamaGruha;
	private JLabel lblAngagalu_1;
	private JTextField textAksharaPraramba;
	private String defaultFont = FontSettings.defaultFontName;
	/**
	 * Create the panel.
	 */
	public PanelTaala() {
		// KavanaTextPane is obtained through getInstance, and AddTaala reads its selection and
		// writes at its caret, so this panel works on whatever pane that call returns.
		textPane = KavanaTextPane.getInstance();
		// Order matters: initialise must create cmbTaala and textField before the lookup below
		// reads the selection and fills the field.
		initialise();
		try {
			loadCombobox();
			String selectedItemcmbTaala = (String) cmbTaala.getSelectedItem();
			String[] arrayAnga = taalaEntries.getTaladaAngagalu(selectedItemcmbTaala);
			updatetxtFieldAnga(arrayAnga);
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	private void initialise() {
		Color customBgColor =  ThemeColor.getThemeColor();
	    
		// The grid below has ten columns: column 0 holds the labels, and each control starts at
		// column 1 and spans 8 columns of 30 pixels. Rows are 30 pixels each, with a final
		// zero-height row.
		setSize(new Dimension(350, 658));
		setBackground(customBgColor);
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[] {0, 30, 30, 30, 30, 30, 30, 30, 30,
				30 };
		gridBagLayout.rowHeights = new int[] {
				30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30,
				30, 30, 30, 0 };
		gridBagLayout.columnWeights = new double[] {
				0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE };
		gridBagLayout.rowWeights = new double[] {
				0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,
				0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0 };
		setLayout(gridBagLayout);

		JLabel lblTaalagalu = new JLabel("ತಾಳಗಳು");
		// The font size is treated as points and converted to pixels at 96 per 72, so a
		// defaultFontSize of 12 gives (int)(12 * 96 / 72) = 16. Every label, combo and button
		// below repeats this formula.
		lblTaalagalu.setFont(new Font(defaultFont, Font.PLAIN,	(int) (FontSettings.defaultFontSize * 96.0 / 72.0)));
			GridBagConstraints gbc_lblTaalagalu = new GridBagConstraints();
			gbc_lblTaalagalu.gridwidth = 3;
			gbc_lblTaalagalu.insets = new Insets(0, 0, 5, 5);
			gbc_lblTaalagalu.gridx = 3;
			gbc_lblTaalagalu.gridy = 0;
			add(lblTaalagalu, gbc_lblTaalagalu);

		JLabel lblTaala = new JLabel("ತಾಳ");
		lblTaala.setFont(new Font(defaultFont, Font.PLAIN,
				(int) (FontSettings.defaultFontSize * 96.0 / 72.0)));
		GridBagConstraints gbc_lblTaala = new GridBagConstraints();
		gbc_lblTaala.anchor = GridBagConstraints.WEST;
		gbc_lblTaala.insets = new Insets(0, 0, 5, 5);
		gbc_lblTaala.gridx = 0;
		gbc_lblTaala.gridy = 1;
		add(lblTaala, gbc_lblTaala);

		cmbTaalaType = new JComboBox<String>(taalaType);
		cmbTaalaType.setFont(new Font(defaultFont, Font.PLAIN,
				(int) (FontSettings.defaultFontSize * 96.0 / 72.0)));
		GridBagConstraints gbc_comboBox = new GridBagConstraints();
		gbc_comboBox.gridwidth = 8;
		gbc_comboBox.insets = new Insets(0, 0, 5, 5);
		gbc_comboBox.fill = GridBagConstraints.BOTH;
		gbc_comboBox.gridx = 1;
		gbc_comboBox.gridy = 1;
		add(cmbTaalaType, gbc_comboBox);

		JLabel lblKaala = new JLabel("ಕಾಲ");
		lblKaala.setFont(new Font(defaultFont, Font.PLAIN,
				(int) (FontSettings.defaultFontSize * 96.0 / 72.0)));
		GridBagConstraints gbc_lblKaala = new GridBagConstraints();
		gbc_lblKaala.anchor = GridBagConstraints.WEST;
		gbc_lblKaala.insets = new Insets(0, 0, 5, 5);
		gbc_lblKaala.gridx = 0;
		gbc_lblKaala.gridy = 3;
		add(lblKaala, gbc_lblKaala);

		cmbKaala = new JComboBox<String>(kaalaList);
		cmbKaala.setFont(new Font(defaultFont, Font.PLAIN,
				(int) (FontSettings.defaultFontSize * 96.0 / 72.0)));
		GridBagConstraints gbc_kaala = new GridBagConstraints();
		gbc_kaala.gridwidth = 8;
		gbc_kaala.insets = new Insets(0, 0, 5, 5);
		gbc_kaala.fill = GridBagConstraints.BOTH;
		gbc_kaala.gridx = 1;
		gbc_kaala.gridy = 3;
		add(cmbKaala, gbc_kaala);

		lblVidha = new JLabel("ವಿಧ");
		lblVidha.setFont(new Font(defaultFont, Font.PLAIN,
				(int) (FontSettings.defaultFontSize * 96.0 / 72.0)));
		GridBagConstraints gbc_lblVidha = new GridBagConstraints();
		gbc_lblVidha.anchor = GridBagConstraints.WEST;
		gbc_lblVidha.insets = new Insets(0, 0, 5, 5);
		gbc_lblVidha.gridx = 0;
		gbc_lblVidha.gridy = 5;
		add(lblVidha, gbc_lblVidha);

		cmbTaala = new JComboBox<String>(taalaList);
		cmbTaala.setFont(new Font(defaultFont, Font.PLAIN,
				(int) (FontSettings.defaultFontSize * 96.0 / 72.0)));
		GridBagConstraints gbc_cbTaala = new GridBagConstraints();
		gbc_cbTaala.gridwidth = 8;
		gbc_cbTaala.insets = new Insets(0, 0, 5, 5);
		gbc_cbTaala.fill = GridBagConstraints.BOTH;
		gbc_cbTaala.gridx = 1;
		gbc_cbTaala.gridy = 5;
		add(cmbTaala, gbc_cbTaala);
		// Only this combo gets the item listener; changes to type, kaala or jaati fire no event,
		// and those values are read only when the create button is pressed.
		cmbTaala.addItemListener(this);

		JLabel lblJaati = new JLabel("ಜಾತಿ");
		lblJaati.setFont(new Font(defaultFont, Font.PLAIN,
				(int) (FontSettings.defaultFontSize * 96.0 / 72.0)));
		GridBagConstraints gbc_lblJaati = new GridBagConstraints();
		gbc_lblJaati.anchor = GridBagConstraints.WEST;
		gbc_lblJaati.insets = new Insets(0, 0, 5, 5);
		gbc_lblJaati.gridx = 0;
		gbc_lblJaati.gridy = 7;
		add(lblJaati, gbc_lblJaati);

		cmbJaati = new JComboBox<String>(jaatiList);
		cmbJaati.setFont(new Font(defaultFont, Font.PLAIN,
				(int) (FontSettings.defaultFontSize * 96.0 / 72.0)));
		GridBagConstraints gbc_cbJaati = new GridBagConstraints();
		gbc_cbJaati.gridwidth = 8;
		gbc_cbJaati.insets = new Insets(0, 0, 5, 5);
		gbc_cbJaati.fill = GridBagConstraints.BOTH;
		gbc_cbJaati.gridx = 1;
		gbc_cbJaati.gridy = 7;
		add(cmbJaati, gbc_cbJaati);

		lblAngagalu = new JLabel("ಅಂಗಗಳು");
		lblAngagalu.setFont(new Font(defaultFont, Font.PLAIN,
				(int) (FontSettings.defaultFontSize * 96.0 / 72.0)));
		GridBagConstraints gbc_lblAngagalu = new GridBagConstraints();
		gbc_lblAngagalu.insets = new Insets(0, 0, 5, 5);
		gbc_lblAngagalu.anchor = GridBagConstraints.WEST;
		gbc_lblAngagalu.gridx = 0;
		gbc_lblAngagalu.gridy = 9;
		add(lblAngagalu, gbc_lblAngagalu);

		// Shows the angas of the selected taala as one space-joined string. updatetxtFieldAnga
		// replaces its text on each taala change.
		textField = new JTextField();
		GridBagConstraints gbc_textField = new GridBagConstraints();
		gbc_textField.gridwidth = 8;
		gbc_textField.insets = new Insets(0, 0, 5, 5);
		gbc_textField.fill = GridBagConstraints.BOTH;
		gbc_textField.gridx = 1;
		gbc_textField.gridy = 9;
		add(textField, gbc_textField);
		textField.setColumns(10);

		separatorTaala = new JSeparator();
		GridBagConstraints gbc_separatorTaala = new GridBagConstraints();
		gbc_separatorTaala.fill = GridBagConstraints.HORIZONTAL;
		gbc_separatorTaala.gridwidth = 9;
		gbc_separatorTaala.insets = new Insets(0, 0, 5, 5);
		gbc_separatorTaala.gridx = 0;
		gbc_separatorTaala.gridy = 10;
		add(separatorTaala, gbc_separatorTaala);

		lblGruha = new JLabel("ಗ್ರಹ");
		lblGruha.setFont(new Font(defaultFont, Font.PLAIN,
				(int) (FontSettings.defaultFontSize * 96.0 / 72.0)));
		GridBagConstraints gbc_lblGruha = new GridBagConstraints();
		gbc_lblGruha.anchor = GridBagConstraints.WEST;
		gbc_lblGruha.insets = new Insets(0, 0, 5, 5);
		gbc_lblGruha.gridx = 0;
		gbc_lblGruha.gridy = 11;
		add(lblGruha, gbc_lblGruha);

		cmbGruha = new JComboBox<String>();
		cmbGruha.setFont(new Font(defaultFont, Font.PLAIN,
				(int) (FontSettings.defaultFontSize * 96.0 / 72.0)));
		GridBagConstraints gbc_cmbGruha = new GridBagConstraints();
		gbc_cmbGruha.gridwidth = 8;
		gbc_cmbGruha.insets = new Insets(0, 0, 5, 5);
		gbc_cmbGruha.fill = GridBagConstraints.HORIZONTAL;
		gbc_cmbGruha.gridx = 1;
		gbc_cmbGruha.gridy = 11;
		add(cmbGruha, gbc_cmbGruha);

		lblVishamaGruha = new JLabel("ವಿಷಮಗ್ರಹ");
		lblVishamaGruha.setFont(new Font(defaultFont, Font.PLAIN,
				(int) (FontSettings.defaultFontSize * 96.0 / 72.0)));
		GridBagConstraints gbc_lblVishamaGruha = new GridBagConstraints();
		gbc_lblVishamaGruha.anchor = GridBagConstraints.WEST;
		gbc_lblVishamaGruha.insets = new Insets(0, 0, 5, 5);
		gbc_lblVishamaGruha.gridx = 0;
		gbc_lblVishamaGruha.gridy = 13;
		add(lblVishamaGruha, gbc_lblVishamaGruha);

		cmbVishamaGruha = new JComboBox<String>();
		cmbVishamaGruha.setFont(new Font(defaultFont, Font.PLAIN,
				(int) (FontSettings.defaultFontSize * 96.0 / 72.0)));
		GridBagConstraints gbc_cmbVishamaGruha = new GridBagConstraints();
		gbc_cmbVishamaGruha.gridwidth = 8;
		gbc_cmbVishamaGruha.insets = new Insets(0, 0, 5, 5);
		gbc_cmbVishamaGruha.fill = GridBagConstraints.HORIZONTAL;
		gbc_cmbVishamaGruha.gridx = 1;
		gbc_cmbVishamaGruha.gridy = 13;
		add(cmbVishamaGruha, gbc_cmbVishamaGruha);

		lblAngagalu_1 = new JLabel("ಅಂಗಗಳು");
		lblAngagalu_1.setFont(new Font(defaultFont, Font.PLAIN,
				(int) (FontSettings.defaultFontSize * 96.0 / 72.0)));
		GridBagConstraints gbc_lblAngagalu_1 = new GridBagConstraints();
		gbc_lblAngagalu_1.anchor = GridBagConstraints.WEST;
		gbc_lblAngagalu_1.insets = new Insets(0, 0, 5, 5);
		gbc_lblAngagalu_1.gridx = 0;
		gbc_lblAngagalu_1.gridy = 15;
		add(lblAngagalu_1, gbc_lblAngagalu_1);

		// setColumns(4) only sets the preferred width; the HORIZONTAL fill still stretches the
		// field across its eight columns.
		textAksharaPraramba = new JTextField();
		textAksharaPraramba.setColumns(4);
		GridBagConstraints gbc_textAksharaPraramba = new GridBagConstraints();
		gbc_textAksharaPraramba.gridwidth = 8;
		gbc_textAksharaPraramba.insets = new Insets(0, 0, 5, 5);
		gbc_textAksharaPraramba.fill = GridBagConstraints.HORIZONTAL;
		gbc_textAksharaPraramba.gridx = 1;
		gbc_textAksharaPraramba.gridy = 15;
		add(textAksharaPraramba, gbc_textAksharaPraramba);

		btnRachane = new JButton("ರಚನೆ");
		btnRachane.setFont(new Font(defaultFont, Font.PLAIN,
				(int) (FontSettings.defaultFontSize * 96.0 / 72.0)));
		GridBagConstraints gbc_btnRachane = new GridBagConstraints();
		gbc_btnRachane.insets = new Insets(0, 0, 0, 5);
		gbc_btnRachane.gridwidth = 2;
		gbc_btnRachane.gridx = 1;
		gbc_btnRachane.gridy = 17;
		add(btnRachane, gbc_btnRachane);

		btnClose = new JButton("ಮರೆ");
		btnClose.setFont(new Font(defaultFont, Font.PLAIN,
				(int) (FontSettings.defaultFontSize * 96.0 / 72.0)));
		GridBagConstraints gbc_btnCancel = new GridBagConstraints();
		gbc_btnCancel.gridwidth = 3;
		gbc_btnCancel.gridx = 7;
		gbc_btnCancel.gridy = 17;
		add(btnClose, gbc_btnCancel);
		// Both buttons send their events to actionPerformed. A JButton's action command defaults
		// to its label text, so the case labels there must match these button labels exactly.
		btnClose.addActionListener(this);
		btnRachane.addActionListener(this);

		// Vertical glue in the last row takes all extra height because of weighty 1.0, which keeps
		// the controls packed against the top of the panel.
		GridBagConstraints filler = new GridBagConstraints();
		filler.gridx = 0; // Place at column 0
		filler.gridy = 18; // Place at the last row
		filler.weighty = 1.0; // Vertical weight 1.0 to occupy remaining space
		filler.fill = GridBagConstraints.VERTICAL; // Fill vertically
		add(Box.createVerticalGlue(), filler); // Add an invisible vertical
												// glue

	}

	private void loadCombobox() throws SAXException, ParserConfigurationException, IOException {

		taalaEntries = new Taala();
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		
		// A JComboBox selection change fires one event for the deselected item and one for the
		// selected item. The state is not checked, so the anga field is rebuilt twice, both times
		// from the current selection.
		if (e.getSource().equals(cmbTaala)) {
		
			String selectedItemcmbTaala = (String) cmbTaala.getSelectedItem();
			String[] arrayAnga = taalaEntries.getTaladaAngagalu(selectedItemcmbTaala);
			updatetxtFieldAnga(arrayAnga);
			
		}
	}

	/**
	 * Every element is followed by one space, so {"a", "b"} becomes "a b " with a trailing space,
	 * and an empty array leaves the field empty.
	 */
	private void updatetxtFieldAnga(String[] arrayAnga) {

		String combinedString = "";
		for (String element : arrayAnga) {
			combinedString = combinedString.concat(element).concat(" ");
		}
		textField.setText(combinedString);
	}

	/**
	 * kaala is 1, 2 or 3, as actionPerformed produces it. taala and jaathi arrive as the combo
	 * display strings, including the numeral suffix in each jaati entry.
	 */
	public void AddTaala(String taala, String jaathi, int kaala) {
		String selectText = "";
		selectText = textPane.getSelectedText();
		// getSelectedText returns null when nothing is selected; that case shows a warning dialog
		// and stops before anything is inserted.
		if (selectText == null) {
			JLabel label = new JLabel("ದಯವಿಟ್ಟು ಪದಗಳನ್ನು ಆಯ್ಕೆ ಮಾಡಿದ ನಂತರ ಮುಂದುವರೆಸಿ.");
			label.setFont(new java.awt.Font(defaultFont, Font.ITALIC, 14));
			JOptionPane.showMessageDialog(null, label, "ಸೂಚನೆ", JOptionPane.WARNING_MESSAGE);
			return;
		}

		try {
			// With a selection that Custom.IsNullOrEmpty does not reject, this is the first of two
			// "\n\n" insertions; the second comes after addTaala succeeds. The result text is
			// therefore preceded by two separate blank-line insertions at the caret.
			if (!Custom.IsNullOrEmpty(selectText)) {
				Custom.applyCustomFontAtCaret();
				textPane.insertTextAtCaret("\n\n");
			}
			TaalaVibhajane taalaVibhajane = new TaalaVibhajane();
			// Only the selected text and the three combo choices are passed to addTaala; the other
			// three arguments are fixed empty strings.
			List<String> temstr = taalaVibhajane.addTaala(selectText, "", taala, jaathi, kaala, "", "");
			// A null result ends the method after the first newline insertion, so the pane can be
			// left with only those blank lines and no taala output.
			if (temstr == null) {
				return;
			}

			StringBuilder buildstring = new StringBuilder();

			Custom.applyCustomFontAtCaret();
			textPane.insertTextAtCaret("\n\n");
			// Each returned piece is followed by a space, so ["x", "y"] is inserted as "x y ".
			for (String result : temstr) {
				buildstring.append(result + " ");
			}
			textPane.insertTextAtCaret(buildstring.toString());
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(null, ex.getMessage());
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String actCommand = e.getActionCommand();
		// This switch runs on the button labels, and a command that matches neither case does
		// nothing.
		switch (actCommand) {
		case "ಮರೆ":
			// Closing the panel and clearing the layered pane
			JLayeredPane parentLayered = (JLayeredPane) this.getParent();
			// removeAll clears every child of the layered pane, not only this panel. revalidate
			// and repaint make the now-empty pane redraw.
			parentLayered.removeAll();
			parentLayered.repaint();
			parentLayered.revalidate();
			break;
		case "ರಚನೆ":
			// Adding Taala
			int kaala = 0;
			String strKaala = (String) cmbKaala.getSelectedItem();
			String strJaathi = (String) cmbJaati.getSelectedItem();
			String strTaala = (String) cmbTaala.getSelectedItem();
			// Maps the kaala combo's display text to a number: the first entry gives 1, the second
			// 2 and the third 3.
			switch (strKaala) {
			case "೧ನೇ ಕಾಲ": {
				kaala = 1;
				break;
			}
			case "೨ನೇ ಕಾಲ": {
				kaala = 2;
				break;
			}
			case "೩ನೇ ಕಾಲ": {
				kaala = 3;
				break;
			}
			// The combo is built from kaalaList and is not made editable, so only those three
			// strings can arrive here; any other text throws IllegalArgumentException.
			default:
				throw new IllegalArgumentException("Unexpected value: " + strKaala);
			}
			;
			// Selection checks, the TaalaVibhajane call and the insertion all happen in AddTaala;
			// this handler only gathers the three choices.
			AddTaala(strTaala, strJaathi, kaala);
		}
	}

}
