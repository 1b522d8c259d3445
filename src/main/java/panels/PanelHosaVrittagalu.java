/*
 * Builds a form where the user picks an entry from a fixed list, which fixes a letter count, and
 * types a serial number, while read-only fields show the count, the value of _kanista and 2 to the
 * power of the count. The combo box listener refreshes those fields on each selection. The btnOK
 * handler copies the selection and the parsed number into fields and calls
 * calculateUddhistaPratyaya, which asks PrastaraPratyaya and AksharaRenbenex for a pattern, its
 * gana and an optional name, then inserts them as text into the text pane. The cancel button
 * empties the enclosing layered pane.
 */
package panels;

import renbenex.AksharaRenbenex;
import renbenex.PrastaraPratyaya;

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

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import textProcessor.KavanaAramba;

/**
 * Collects a metre (renbenex) and a serial number (kramasankye), then inserts the matching
 * prastara, gana and vritta name at the caret of the shared KavanaTextPane.
 */
public class PanelHosaVrittagalu extends JPanel {
	private static final long serialVersionUID = 5849054226174686152L;
	private JTextField textFieldKramaSankye;
	private JTextField textFieldAksharagalu;
	private JTextField textFieldKanista;
	private JTextField textFieldGarista;
	private KavanaTextPane textPane;
	/**
	 * The three fields below are filled by the btnOK handler and read by
	 * calculateUddhistaPratyaya, so that method only sees what was selected and typed at the last
	 * click.
	 */
	private String _renbenexType;
	private int _aksharaCount;
	private long _kramasankye;
	/**
	 * Never reassigned in this class, so the lower-bound field always shows 1.
	 */
	private int _kanista = 1;
	/**
	 * Set to 2 to the power of _aksharaCount, e.g. 2 letters gives 4 and 26 letters gives
	 * 67108864, which still fits in an int.
	 */
	private int _garista;
	/**
	 * Parallel to listAksharaCount by index; both hold 24 entries, so the combo box index picks
	 * the name here and the letter count there (index 0 gives 2, index 1 gives 4, the last gives
	 * 26).
	 */
	private String[] RenbenexList = { "ಅತ್ಯುಕ್ತೆ", "ಪ್ರತಿಷ್ಠೆ", "ಸುಪ್ರತಿಷ್ಠೆ", "ಗಾಯತ್ರಿ", "ಉಷ್ಣಿಕೆ", "ಅನುಷ್ಟುಪ", "ಬೃಹತಿ",
			"\u0caa\u0c99\u0ccd\u0c95\u0ccd\u0ca4\u0cbf", "ತ್ರಿಷ್ಟುಪ್", "ಜಗತಿ", "ಅತಿಜಗತಿ", "ಶಕ್ವರಿ", "ಅತಿಶಕ್ವರಿ", "ಅಷ್ಟಿ", "ಅತ್ಯಷ್ಟಿ", "ಧೃತಿ", "ಅತಿಧೃತಿ",
			"ಕೃತಿ", "ಪ್ರಕೃತಿ", "ಆಕೃತಿ", "ವಿಕೃತಿ", "ಸಂಸ್ಕೃತಿ", "ಅಭಿಕೃತಿ", "ಉತ್ಕ್ರತಿ" };
	private int[] listAksharaCount = { 2, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23,
			24, 25, 26 };

	/**
	 * Create the panel.
	 */
	public PanelHosaVrittagalu() {
		Color customBgColor = ThemeColor.getThemeColor();
		setMinimumSize(new Dimension(250, 450));
		// The single shared pane is fetched once here; calculateUddhistaPratyaya later writes into
		// it.
		textPane=KavanaTextPane.getInstance();
		intialise();
		setBackground(customBgColor);
	}

	private void intialise() {
		GridBagLayout gridBagLayout = new GridBagLayout();
		// Column 2 is the only column with a non-zero weight, so it absorbs extra width and the
		// inputs starting there stretch while the labels in columns 0 and 1 keep their size.
		gridBagLayout.columnWidths = new int[] { 30, 30, 30, 30, 30, 30, 30, 30 };
		gridBagLayout.rowHeights = new int[] { 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 0, 30, 0 };
		gridBagLayout.columnWeights = new double[] { 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, Double.MIN_VALUE };
		gridBagLayout.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,
				0.0, Double.MIN_VALUE };
		setLayout(gridBagLayout);

		String defaultFont = FontSettings.defaultFontName;
		JLabel lblRenbenex = new JLabel("ಛಂದಸ್ಸು");
		// Scales the point size by 96/72 to get pixels at 96 DPI, e.g. 12 becomes 16; the same
		// sizing is repeated for every label, field and button.
		lblRenbenex.setFont(new Font(defaultFont, Font.PLAIN, (int) (FontSettings.defaultFontSize * 96.0 / 72.0)));
		lblRenbenex.setHorizontalAlignment(SwingConstants.LEFT);
		GridBagConstraints gbc_lblRenbenex = new GridBagConstraints();
		gbc_lblRenbenex.anchor = GridBagConstraints.WEST;
		gbc_lblRenbenex.gridwidth = 2;
		gbc_lblRenbenex.insets = new Insets(0, 0, 5, 5);
		gbc_lblRenbenex.gridx = 0;
		gbc_lblRenbenex.gridy = 2;
		add(lblRenbenex, gbc_lblRenbenex);

		JComboBox comboBoxRenbenex = new JComboBox(RenbenexList);
		comboBoxRenbenex.setFont(new Font(defaultFont, Font.PLAIN, (int) (FontSettings.defaultFontSize * 96.0 / 72.0)));
		// JComboBox fires one event for the old item being deselected and one for the new item
		// being selected; the handler reads the current index each time, so both runs give the
		// same result.
		comboBoxRenbenex.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				int index = comboBoxRenbenex.getSelectedIndex();
				_renbenexType = RenbenexList[index];
				_aksharaCount = listAksharaCount[index];
				// The text fields used here are created further down in intialise, but they exist
				// before any selection event can arrive.
				textFieldAksharagalu.setText(String.valueOf(_aksharaCount));
				textFieldKanista.setText(String.valueOf(_kanista));
				_garista = (int) Math.pow(2, _aksharaCount);
				textFieldGarista.setText(String.valueOf(_garista));
			}
		});
		GridBagConstraints gbc_comboBox = new GridBagConstraints();
		gbc_comboBox.gridwidth = 6;
		gbc_comboBox.insets = new Insets(0, 0, 5, 0);
		gbc_comboBox.fill = GridBagConstraints.HORIZONTAL;
		gbc_comboBox.gridx = 2;
		gbc_comboBox.gridy = 2;
		add(comboBoxRenbenex, gbc_comboBox);

		JLabel lblKramaSankye = new JLabel("ಕ್ರಮಸಂಖ್ಯೆ");
		lblKramaSankye.setFont(new Font(defaultFont, Font.PLAIN, (int) (FontSettings.defaultFontSize * 96.0 / 72.0)));
		lblKramaSankye.setHorizontalAlignment(SwingConstants.LEFT);
		GridBagConstraints gbc_lblKramaSankye = new GridBagConstraints();
		gbc_lblKramaSankye.anchor = GridBagConstraints.WEST;
		gbc_lblKramaSankye.gridwidth = 2;
		gbc_lblKramaSankye.insets = new Insets(0, 0, 5, 5);
		gbc_lblKramaSankye.gridx = 0;
		gbc_lblKramaSankye.gridy = 4;
		add(lblKramaSankye, gbc_lblKramaSankye);

		// The only field the user edits; the three below are set from code and made read-only.
		textFieldKramaSankye = new JTextField();
		textFieldKramaSankye.setFont(new Font("Arial", Font.PLAIN, (int) (FontSettings.defaultFontSize * 96.0 / 72.0)));
		GridBagConstraints gbc_textFieldKramaSankye = new GridBagConstraints();
		gbc_textFieldKramaSankye.gridwidth = 6;
		gbc_textFieldKramaSankye.insets = new Insets(0, 0, 5, 0);
		gbc_textFieldKramaSankye.fill = GridBagConstraints.HORIZONTAL;
		gbc_textFieldKramaSankye.gridx = 2;
		gbc_textFieldKramaSankye.gridy = 4;
		add(textFieldKramaSankye, gbc_textFieldKramaSankye);
		textFieldKramaSankye.setColumns(10);

		JLabel lblAksharagalu = new JLabel("ಆಕ್ಷರಗಳು");
		lblAksharagalu.setFont(new Font(defaultFont, Font.PLAIN, (int) (FontSettings.defaultFontSize * 96.0 / 72.0)));
		lblAksharagalu.setHorizontalAlignment(SwingConstants.LEFT);
		GridBagConstraints gbc_lblAksharagalu = new GridBagConstraints();
		gbc_lblAksharagalu.anchor = GridBagConstraints.WEST;
		gbc_lblAksharagalu.gridwidth = 2;
		gbc_lblAksharagalu.insets = new Insets(0, 0, 5, 5);
		gbc_lblAksharagalu.gridx = 0;
		gbc_lblAksharagalu.gridy = 6;
		add(lblAksharagalu, gbc_lblAksharagalu);

		textFieldAksharagalu = new JTextField();
		textFieldAksharagalu.setFont(new Font("Arial", Font.PLAIN, (int) (FontSettings.defaultFontSize * 96.0 / 72.0)));
		textFieldAksharagalu.setEditable(false);
		GridBagConstraints gbc_textFieldAksharagalu = new GridBagConstraints();
		gbc_textFieldAksharagalu.gridwidth = 6;
		gbc_textFieldAksharagalu.insets = new Insets(0, 0, 5, 0);
		gbc_textFieldAksharagalu.fill = GridBagConstraints.HORIZONTAL;
		gbc_textFieldAksharagalu.gridx = 2;
		gbc_textFieldAksharagalu.gridy = 6;
		add(textFieldAksharagalu, gbc_textFieldAksharagalu);
		textFieldAksharagalu.setColumns(10);

		JLabel lblKanista = new JLabel("ಕನಿಷ್ಠ");
		lblKanista.setFont(new Font(defaultFont, Font.PLAIN, (int) (FontSettings.defaultFontSize * 96.0 / 72.0)));
		lblKanista.setHorizontalAlignment(SwingConstants.LEFT);
		GridBagConstraints gbc_lblKanista = new GridBagConstraints();
		gbc_lblKanista.anchor = GridBagConstraints.WEST;
		gbc_lblKanista.gridwidth = 2;
		gbc_lblKanista.insets = new Insets(0, 0, 5, 5);
		gbc_lblKanista.gridx = 0;
		gbc_lblKanista.gridy = 8;
		add(lblKanista, gbc_lblKanista);

		textFieldKanista = new JTextField();
		textFieldKanista.setFont(new Font("Arial", Font.PLAIN, (int) (FontSettings.defaultFontSize * 96.0 / 72.0)));
		textFieldKanista.setEditable(false);
		GridBagConstraints gbc_textFieldKanista = new GridBagConstraints();
		gbc_textFieldKanista.gridwidth = 6;
		gbc_textFieldKanista.insets = new Insets(0, 0, 5, 0);
		gbc_textFieldKanista.fill = GridBagConstraints.HORIZONTAL;
		gbc_textFieldKanista.gridx = 2;
		gbc_textFieldKanista.gridy = 8;
		add(textFieldKanista, gbc_textFieldKanista);
		textFieldKanista.setColumns(10);

		JLabel lblGarista = new JLabel("ಗರಿಷ್ಠ");
		lblGarista.setFont(new Font(defaultFont, Font.PLAIN, (int) (FontSettings.defaultFontSize * 96.0 / 72.0)));
		lblGarista.setHorizontalAlignment(SwingConstants.LEFT);
		GridBagConstraints gbc_lblGarista = new GridBagConstraints();
		gbc_lblGarista.anchor = GridBagConstraints.WEST;
		gbc_lblGarista.gridwidth = 2;
		gbc_lblGarista.insets = new Insets(0, 0, 5, 5);
		gbc_lblGarista.gridx = 0;
		gbc_lblGarista.gridy = 10;
		add(lblGarista, gbc_lblGarista);

		textFieldGarista = new JTextField();
		textFieldGarista.setFont(new Font("Arial", Font.PLAIN, (int) (FontSettings.defaultFontSize * 96.0 / 72.0)));
		textFieldGarista.setEditable(false);
		GridBagConstraints gbc_textFieldGarista = new GridBagConstraints();
		gbc_textFieldGarista.gridwidth = 6;
		gbc_textFieldGarista.insets = new Insets(0, 0, 5, 0);
		gbc_textFieldGarista.fill = GridBagConstraints.HORIZONTAL;
		gbc_textFieldGarista.gridx = 2;
		gbc_textFieldGarista.gridy = 10;
		add(textFieldGarista, gbc_textFieldGarista);
		textFieldGarista.setColumns(10);

		// Selecting the first item at construction fires no item event, so the displayed values
		// for index 0 are filled here by hand, mirroring the listener.
		_renbenexType = RenbenexList[0];
		_aksharaCount = listAksharaCount[0];
		textFieldAksharagalu.setText(String.valueOf(_aksharaCount));
		textFieldKanista.setText(String.valueOf(_kanista));
		_garista = (int) Math.pow(2, _aksharaCount);
		textFieldGarista.setText(String.valueOf(_garista));
		
		/** Buttons */
		JButton btnCancel=new JButton("ಮರೆ");
		btnCancel.setFont(new Font(defaultFont, Font.PLAIN, (int) (FontSettings.defaultFontSize * 96.0 / 72.0)));
		btnCancel.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// Requires this panel to sit directly inside a JLayeredPane, otherwise the cast
				// throws ClassCastException; removeAll also drops any other children of that pane.
				JLayeredPane parentLayered=(JLayeredPane)getParent();
				parentLayered.removeAll();
				parentLayered.repaint();
				parentLayered.revalidate();
			}
		});
		JButton btnOK=new JButton("ರಚನೆ");
		btnOK.setFont(new Font(defaultFont, Font.PLAIN, (int) (FontSettings.defaultFontSize * 96.0 / 72.0)));
		btnOK.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// The selection is read again at click time rather than relying on the listener's
				// fields.
				int index=comboBoxRenbenex.getSelectedIndex();
				_renbenexType = RenbenexList[index];
				_aksharaCount=listAksharaCount[index];
				// Empty or non-numeric text makes parseLong throw NumberFormatException, so the
				// handler stops before anything is inserted.
				_kramasankye=Long.parseLong(textFieldKramaSankye.getText());
				new KavanaAramba();
				calculateUddhistaPratyaya();
			}
		});
		GridBagConstraints gbc_btnOK=new GridBagConstraints();
		// SOUTH anchoring pins both buttons to the bottom of row 12.
		gbc_btnOK.anchor=GridBagConstraints.SOUTH;
		gbc_btnOK.insets=new Insets(0,0,5,5);
		gbc_btnOK.gridwidth=2;
		gbc_btnOK.gridx=1;
		gbc_btnOK.gridy=12;
		add(btnOK, gbc_btnOK);
		
		GridBagConstraints gbc_btnCancel=new GridBagConstraints();
		gbc_btnCancel.anchor=GridBagConstraints.SOUTH;
		gbc_btnCancel.insets=new Insets(0,0,5,0);
		gbc_btnCancel.gridwidth=3;
		gbc_btnCancel.gridx=5;
		gbc_btnCancel.gridy=12;
		add(btnCancel,gbc_btnCancel);
	}
	/**
	 * Works only from the fields set by the btnOK handler: the serial number and letter count give
	 * the pattern, the pattern gives the gana, and the count plus pattern give a name that may be
	 * null.
	 */
	public final void calculateUddhistaPratyaya() {
		long krama=_kramasankye;
		int aksharaCount=_aksharaCount;
		String renbenexType=_renbenexType;
		String Prastara="";
		String Gana="";
		PrastaraPratyaya prastarapratyaya=new PrastaraPratyaya();
		Prastara=prastarapratyaya.getPrastara(krama, aksharaCount);
		Gana=prastarapratyaya.getGana(Prastara);
		AksharaRenbenex vritta=new AksharaRenbenex();
		String VrittadaHesaru=vritta.matchKramaSankye(aksharaCount, Prastara);
		
		// A null pattern ends the method without touching the text pane.
		if(Prastara==null) 
			return;
		
		StringBuilder buildString=new StringBuilder();
		// Together with the newline before the first label this starts the block with three line
		// breaks, leaving two blank lines after whatever precedes the caret.
		buildString.append("\n\n");
		buildString.append("\nಛಂದಸ್ಸು : "+renbenexType);
		buildString.append("\nಅಕ್ಷರಗಳು : "+aksharaCount);
		buildString.append("\nಕ್ರಮಸಂಖ್ಯೆ : "+krama);
		// The name line appears only when a match was found; the gana and pattern lines always
		// follow.
		if(VrittadaHesaru!=null)
			buildString.append("\nವೃತ್ತದ ಹೆಸರು : "+VrittadaHesaru);
		buildString.append("\n"+Gana);
		buildString.append("\n"+Prastara);
		
		// Inserted at the caret, so repeated clicks add new blocks rather than replacing earlier
		// output.
		textPane.insertTextAtCaret( buildString.toString());
	}
}
