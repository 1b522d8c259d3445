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
import javax.swing.SwingConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.xml.sax.SAXException;

import prisavik.TaalaVibhajane;

/**
 * Panel for picking a chakra, raaga and janya, each list filtered by the one above, plus kaala,
 * taala and jaati, showing the arohana and avarohana of the chosen janya. "ರಚನೆ" lays the selected
 * lyrics against the taala with the raaga and inserts the result at the caret, as PanelTaala does.
 */
public class PanelRaaga extends JPanel implements ActionListener,
		ItemListener {

	private static final long serialVersionUID = -2908310515551840284L;
	private String kaalaList[] = { "೧ನೇ ಕಾಲ", "೨ನೇ ಕಾಲ", "೩ನೇ ಕಾಲ" };
	private String taalaList[] = { "ಧ್ರುವತಾಳ", "ಮಠ್ಯತಾಳ", "ರೂಪಕತಾಳ",
			"ಝಂಪೆತಾಳ", "ತ್ರಿಪುಟತಾಳ", "ಅಟತಾಳ", "ಏಕತಾಳ" };
	private String jaatiList[] = { "ತ್ರಿಶ್ರಜಾತಿ(೩)", "ಚತುರಶ್ರಜಾತಿ(೪)",
			"ಖಂಡಜಾತಿ(೫)", "ಮಿಶ್ರಜಾತಿ(೭)", "ಸಂಕೀರ್ಣಜಾತಿ(೯)" };
	private String RaagaList[] = { "", "" };

	private JComboBox<String> cmbChakra, cmbRaaga, cmbJanya, cmbKaala, cmbTaala,
			cmbJaati;
	JButton btnOK, btnClose;
	KavanaTextPane textPane;
	int _aksharaCount;
	String _renbenexType;
	private SangithaEntries sEntries;
	private JTextField textFieldArohana;
	private JTextField textFieldAvarohana;

	public PanelRaaga() {

		Color customBgColor = ThemeColor.getThemeColor();

		cmbChakra = new JComboBox<String>();
		cmbRaaga = new JComboBox<String>();
		cmbJanya = new JComboBox<String>();
		cmbKaala = new JComboBox<String>();
		cmbTaala = new JComboBox<String>();
		cmbJaati = new JComboBox<String>();

		textPane = KavanaTextPane.getInstance();

		setBackground(customBgColor);
		initialise();

		// A load failure is only printed; the panel is still shown, with whatever the combo boxes
		// held at that point.
		try {
			loadCombobox();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void initialise() {

		// Rows 6, 10 and 12 get no component, so their 30-pixel minimum heights show as gaps. The
		// glue in row 15 takes all extra height and keeps the rows at the top.
		setSize(new Dimension(320, 488));

		String defaultFont = FontSettings.defaultFontName;
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[] { 30, 30, 30, 30, 30, 30, 30,
				30, 30, 30 };
		gridBagLayout.rowHeights = new int[] { 30, 30, 30, 30, 30, 30, 30, 30,
				30, 30, 30, 30, 30, 30, 0, 0 };
		gridBagLayout.columnWeights = new double[] { 1.0, 1.0, 1.0, 0.0, 0.0,
				0.0, 0.0, Double.MIN_VALUE };
		gridBagLayout.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,
				0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0 };
		setLayout(gridBagLayout);

		JLabel lblRaagagalu = new JLabel("ರಾಗಗಳು");
		GridBagConstraints gbc_lblRaagagalu = new GridBagConstraints();
		gbc_lblRaagagalu.gridwidth = 3;
		gbc_lblRaagagalu.insets = new Insets(0, 0, 5, 5);
		gbc_lblRaagagalu.gridx = 3;
		gbc_lblRaagagalu.gridy = 0;
		add(lblRaagagalu, gbc_lblRaagagalu);

		JLabel lblChakra = new JLabel("ಚಕ್ರ");
		// Converts the point size to pixels at 96 DPI, e.g. 12 pt becomes 16 px.
		lblChakra.setFont(new Font(defaultFont, Font.PLAIN, (int) (FontSettings.defaultFontSize * 96.0 / 72.0)));
		lblChakra.setHorizontalAlignment(SwingConstants.LEFT);
		GridBagConstraints gbc_lblchakra = new GridBagConstraints();
		gbc_lblchakra.insets = new Insets(0, 0, 5, 5);
		gbc_lblchakra.gridx = 0;
		gbc_lblchakra.gridy = 1;
		add(lblChakra, gbc_lblchakra);

		cmbChakra = new JComboBox<String>();
		cmbChakra.setFont(new Font(defaultFont, Font.PLAIN, (int) (FontSettings.defaultFontSize * 96.0 / 72.0)));
		GridBagConstraints gbc_chakra = new GridBagConstraints();
		gbc_chakra.gridwidth = 8;
		gbc_chakra.insets = new Insets(0, 0, 5, 5);
		gbc_chakra.fill = GridBagConstraints.BOTH;
		gbc_chakra.gridx = 1;
		gbc_chakra.gridy = 1;
		add(cmbChakra, gbc_chakra);

		JLabel lblRaaga = new JLabel("ರಾಗ");
		GridBagConstraints gbc_lblRaaga = new GridBagConstraints();
		gbc_lblRaaga.insets = new Insets(0, 0, 5, 5);
		gbc_lblRaaga.gridx = 0;
		gbc_lblRaaga.gridy = 2;
		add(lblRaaga, gbc_lblRaaga);

		cmbRaaga = new JComboBox<String>();
		GridBagConstraints gbc_cbRaaga = new GridBagConstraints();
		gbc_cbRaaga.gridwidth = 8;
		gbc_cbRaaga.insets = new Insets(0, 0, 5, 5);
		gbc_cbRaaga.fill = GridBagConstraints.BOTH;
		gbc_cbRaaga.gridx = 1;
		gbc_cbRaaga.gridy = 2;
		add(cmbRaaga, gbc_cbRaaga);
		cmbRaaga.addItemListener(this);

		JLabel lblJanya = new JLabel("ಜನ್ಯ");
		GridBagConstraints gbc_lblJanya = new GridBagConstraints();
		gbc_lblJanya.insets = new Insets(0, 0, 5, 5);
		gbc_lblJanya.gridx = 0;
		gbc_lblJanya.gridy = 3;
		add(lblJanya, gbc_lblJanya);

		cmbJanya = new JComboBox<String>();
		GridBagConstraints gbc_cbJanya = new GridBagConstraints();
		gbc_cbJanya.gridwidth = 8;
		gbc_cbJanya.insets = new Insets(0, 0, 5, 5);
		gbc_cbJanya.fill = GridBagConstraints.BOTH;
		gbc_cbJanya.gridx = 1;
		gbc_cbJanya.gridy = 3;
		add(cmbJanya, gbc_cbJanya);
		cmbJanya.addItemListener(this);

		JLabel lblArohana = new JLabel("Arohana");
		GridBagConstraints gbc_lblArohana = new GridBagConstraints();
		gbc_lblArohana.anchor = GridBagConstraints.EAST;
		gbc_lblArohana.insets = new Insets(0, 0, 5, 5);
		gbc_lblArohana.gridx = 0;
		gbc_lblArohana.gridy = 4;
		add(lblArohana, gbc_lblArohana);

		textFieldArohana = new JTextField();
		GridBagConstraints gbc_textFieldArohana = new GridBagConstraints();
		gbc_textFieldArohana.gridwidth = 8;
		gbc_textFieldArohana.insets = new Insets(0, 0, 5, 5);
		gbc_textFieldArohana.fill = GridBagConstraints.BOTH;
		gbc_textFieldArohana.gridx = 1;
		gbc_textFieldArohana.gridy = 4;
		add(textFieldArohana, gbc_textFieldArohana);
		textFieldArohana.setColumns(10);

		JLabel lblAvarohana = new JLabel("Avarohana");
		GridBagConstraints gbc_lblAvarohana = new GridBagConstraints();
		gbc_lblAvarohana.anchor = GridBagConstraints.EAST;
		gbc_lblAvarohana.insets = new Insets(0, 0, 5, 5);
		gbc_lblAvarohana.gridx = 0;
		gbc_lblAvarohana.gridy = 5;
		add(lblAvarohana, gbc_lblAvarohana);

		textFieldAvarohana = new JTextField();
		GridBagConstraints gbc_textFieldAvarohana = new GridBagConstraints();
		gbc_textFieldAvarohana.gridwidth = 8;
		gbc_textFieldAvarohana.insets = new Insets(0, 0, 5, 5);
		gbc_textFieldAvarohana.fill = GridBagConstraints.BOTH;
		gbc_textFieldAvarohana.gridx = 1;
		gbc_textFieldAvarohana.gridy = 5;
		add(textFieldAvarohana, gbc_textFieldAvarohana);
		textFieldAvarohana.setColumns(10);

		JSeparator separator = new JSeparator();
		GridBagConstraints gbc_separator = new GridBagConstraints();
		gbc_separator.fill = GridBagConstraints.HORIZONTAL;
		gbc_separator.gridwidth = 10;
		gbc_separator.insets = new Insets(0, 0, 5, 0);
		gbc_separator.gridx = 0;
		gbc_separator.gridy = 7;
		add(separator, gbc_separator);

		JLabel lblTaalagalu = new JLabel("ತಾಳಗಳು");
		GridBagConstraints gbc_lblTaalagalu = new GridBagConstraints();
		gbc_lblTaalagalu.gridwidth = 3;
		gbc_lblTaalagalu.insets = new Insets(0, 0, 5, 5);
		gbc_lblTaalagalu.gridx = 3;
		gbc_lblTaalagalu.gridy = 8;
		add(lblTaalagalu, gbc_lblTaalagalu);

		JLabel lblKaala = new JLabel("ಕಾಲ");
		GridBagConstraints gbc_lblKaala = new GridBagConstraints();
		gbc_lblKaala.insets = new Insets(0, 0, 5, 5);
		gbc_lblKaala.gridx = 0;
		gbc_lblKaala.gridy = 9;
		add(lblKaala, gbc_lblKaala);

		cmbKaala = new JComboBox<String>(kaalaList);
		cmbKaala.setFont(new Font(defaultFont, Font.PLAIN, (int) (FontSettings.defaultFontSize * 96.0 / 72.0)));
		GridBagConstraints gbc_kaala = new GridBagConstraints();
		gbc_kaala.gridwidth = 8;
		gbc_kaala.insets = new Insets(0, 0, 5, 5);
		gbc_kaala.fill = GridBagConstraints.BOTH;
		gbc_kaala.gridx = 1;
		gbc_kaala.gridy = 9;
		add(cmbKaala, gbc_kaala);

		JLabel lblTaala = new JLabel("ತಾಳ");
		GridBagConstraints gbc_lblTaala = new GridBagConstraints();
		gbc_lblTaala.insets = new Insets(0, 0, 5, 5);
		gbc_lblTaala.gridx = 0;
		gbc_lblTaala.gridy = 11;
		add(lblTaala, gbc_lblTaala);

		cmbTaala = new JComboBox<String>(taalaList);
		GridBagConstraints gbc_cbTaala = new GridBagConstraints();
		gbc_cbTaala.gridwidth = 8;
		gbc_cbTaala.insets = new Insets(0, 0, 5, 5);
		gbc_cbTaala.fill = GridBagConstraints.BOTH;
		gbc_cbTaala.gridx = 1;
		gbc_cbTaala.gridy = 11;
		add(cmbTaala, gbc_cbTaala);

		JLabel lblJaati = new JLabel("ಜಾತಿ");
		GridBagConstraints gbc_lblJaati = new GridBagConstraints();
		gbc_lblJaati.insets = new Insets(0, 0, 5, 5);
		gbc_lblJaati.gridx = 0;
		gbc_lblJaati.gridy = 13;
		add(lblJaati, gbc_lblJaati);

		cmbJaati = new JComboBox<String>(jaatiList);
		GridBagConstraints gbc_cbJaati = new GridBagConstraints();
		gbc_cbJaati.gridwidth = 8;
		gbc_cbJaati.insets = new Insets(0, 0, 5, 5);
		gbc_cbJaati.fill = GridBagConstraints.BOTH;
		gbc_cbJaati.gridx = 1;
		gbc_cbJaati.gridy = 13;
		add(cmbJaati, gbc_cbJaati);
		cmbChakra.addItemListener(this);

		btnOK = new JButton("ರಚನೆ");
		btnOK.addActionListener(this);
		btnOK.setFont(new Font(defaultFont, Font.PLAIN, (int) (FontSettings.defaultFontSize * 96.0 / 72.0)));
		GridBagConstraints gbc_btnOK = new GridBagConstraints();
		gbc_btnOK.insets = new Insets(0, 0, 5, 5);
		gbc_btnOK.gridwidth = 3;
		gbc_btnOK.gridx = 0;
		gbc_btnOK.gridy = 14;
		add(btnOK, gbc_btnOK);

		btnClose = new JButton("ಮರೆ");
		btnClose.setFont(new Font(defaultFont, Font.PLAIN, (int) (FontSettings.defaultFontSize * 96.0 / 72.0)));
		GridBagConstraints gbc_btnCancel = new GridBagConstraints();
		gbc_btnCancel.insets = new Insets(0, 0, 5, 0);
		gbc_btnCancel.gridwidth = 3;
		gbc_btnCancel.gridx = 7;
		gbc_btnCancel.gridy = 14;
		add(btnClose, gbc_btnCancel);
		btnClose.addActionListener(this);
		GridBagConstraints filler = new GridBagConstraints();
		filler.gridx = 0;
		filler.gridy = 15;
		filler.weighty = 1;
		filler.fill = GridBagConstraints.VERTICAL;
		add(Box.createVerticalGlue(), filler);
	}

	private void loadCombobox() throws SAXException, ParserConfigurationException, IOException {

		sEntries = new SangithaEntries();
		// Order matters: each level is queried with the selection of the level above it, so chakra
		// must be filled and selected before raaga, and raaga before janya. The first argument
		// goes 1, 2, 3 down that chain, with the filters passed so far.
		List<String> grpList = sEntries.getComboboxList(1, "", "");
		updatecmbBoxItems(cmbChakra, grpList);
		// Every list must be non-empty: setSelectedIndex(0) throws IllegalArgumentException on an
		// empty combo box.
		cmbChakra.setSelectedIndex(0);

		String selectedItemChakra = (String) cmbChakra.getSelectedItem();
		List<String> grpListRaaga = sEntries.getComboboxList(2,
				selectedItemChakra, "");
		updatecmbBoxItems(cmbRaaga, grpListRaaga);
		cmbRaaga.setSelectedIndex(0);

		String selectedItemRaaga = (String) cmbRaaga.getSelectedItem();
		List<String> grpListJanya = sEntries.getComboboxList(3,
				selectedItemChakra, selectedItemRaaga);
		updatecmbBoxItems(cmbJanya, grpListJanya);
		cmbJanya.setSelectedIndex(0);
		itemStateChanged(new ItemEvent(cmbJanya, ItemEvent.ITEM_STATE_CHANGED, cmbJanya.getSelectedItem(), ItemEvent.SELECTED));

	}

	@Override
	public void itemStateChanged(ItemEvent e) {

		if (e.getSource().equals(cmbChakra)) {
			String selectedItemChakra = (String) cmbChakra.getSelectedItem();
			List<String> grpListRaaga = sEntries.getComboboxList(2,
					selectedItemChakra, "");
			updatecmbBoxItems(cmbRaaga, grpListRaaga);
			cmbRaaga.setSelectedIndex(0);

			// This is the same item cmbRaaga now shows, since the refill leaves the first item
			// selected. It throws IndexOutOfBoundsException if the list is empty.
			String selectedItemRaaga = grpListRaaga.get(0);
			List<String> grpListJanya = sEntries.getComboboxList(3,
					selectedItemChakra, selectedItemRaaga);
			updatecmbBoxItems(cmbJanya, grpListJanya);
			cmbJanya.setSelectedIndex(0);
		}

		if (e.getSource().equals(cmbRaaga)) {
			String selectedItemChakra = (String) cmbChakra.getSelectedItem();
			String selectedItemRaaga = (String) cmbRaaga.getSelectedItem();
			List<String> grpListJanya = sEntries.getComboboxList(3,
					selectedItemChakra, selectedItemRaaga);
			updatecmbBoxItems(cmbJanya, grpListJanya);
			cmbJanya.setSelectedIndex(0);
		}

		// The chakra and raaga cases refill the janya list with its listeners detached, so the
		// arohana and avarohana are read again after any selection.
		if (e.getStateChange() == ItemEvent.SELECTED) {
			String strChakra = (String) cmbChakra.getSelectedItem();
			String strRaaga = (String) cmbRaaga.getSelectedItem();
			String strJanya = (String) cmbJanya.getSelectedItem();

			// Names go inside single quotes, so a name containing an apostrophe makes the
			// expression invalid and ends in the XPathExpressionException below.
			String strPath = "//Chakra[@Name='" + strChakra + "']//Raaga[@Name='" + strRaaga
					+ "']//Janya[@Name='" + strJanya + "']";

			try {
				List<String> strArohanaAvarohana = sEntries.getArohaAvarohana(strPath);
				
				// Index 0 is read as arohana and 1 as avarohana, so the result needs at least two
				// entries.
				textFieldArohana.setText(strArohanaAvarohana.get(0));
				textFieldAvarohana.setText(strArohanaAvarohana.get(1));
				
			} catch (XPathExpressionException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Replaces every item of cmbBox with itemList while its item listeners are detached. On an
	 * empty combo box, DefaultComboBoxModel selects the first item added, so the box ends on
	 * itemList's first entry and no listener is notified.
	 */
	private void updatecmbBoxItems(JComboBox<String> cmbBox, List<String> itemList) {

		// Detach listeners while refilling so no item events fire for the intermediate states
		ItemListener[] listeners = cmbBox.getItemListeners();
		for (ItemListener listener : listeners) {
			cmbBox.removeItemListener(listener);
		}

		if (cmbBox.getItemCount() > 0) {
			cmbBox.removeAllItems();
		}

		for (String element : itemList) {
			cmbBox.addItem(element);
		}

		// Puts back the same listeners in their original order.
		for (ItemListener listener : listeners) {
			cmbBox.addItemListener(listener);
		}

	}

	/**
	 * Inserts "\n\n" and the taala division of the selected lyrics at the caret; the selection
	 * stays. TaalaVibhajane shows its own message and returns null for too long a text.
	 */
	private void AddTaala(String raaga, String taala, String jaathi, int kaala, String aro, String ava) {
		String selectText = textPane.getSelectedText();
		if (Custom.IsNullOrEmpty(selectText)) {
			JLabel label = new JLabel("ದಯವಿಟ್ಟು ಪದಗಳನ್ನು ಆಯ್ಕೆ ಮಾಡಿದ ನಂತರ ಮುಂದುವರೆಸಿ.");
			label.setFont(new Font(FontSettings.defaultFontName, Font.ITALIC, 14));
			JOptionPane.showMessageDialog(null, label, "ಸೂಚನೆ", JOptionPane.WARNING_MESSAGE);
			return;
		}
		List<String> temstr = new TaalaVibhajane().addTaala(selectText, raaga, taala, jaathi, kaala, aro, ava);
		if (temstr == null)
			return;
		StringBuilder buildstring = new StringBuilder("\n\n");
		for (String result : temstr) {
			buildstring.append(result + " ");
		}
		Custom.applyCustomFontAtCaret();
		textPane.insertTextAtCaret(buildstring.toString());
		textPane.requestFocus();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(btnOK)) {
			// kaalaList holds the 1st to 3rd kaala in order.
			AddTaala((String) cmbJanya.getSelectedItem(), (String) cmbTaala.getSelectedItem(),
					(String) cmbJaati.getSelectedItem(), cmbKaala.getSelectedIndex() + 1,
					textFieldArohana.getText(), textFieldAvarohana.getText());
		}
		if (e.getSource().equals(btnClose)) {
			// Requires the parent to be a JLayeredPane, else ClassCastException. removeAll clears
			// every child of that pane, not only this panel. revalidate and repaint then redraw
			// the emptied pane.
			JLayeredPane parentLayered = (JLayeredPane) this.getParent();
			parentLayered.removeAll();
			parentLayered.repaint();
			parentLayered.revalidate();
		}
	}
}
