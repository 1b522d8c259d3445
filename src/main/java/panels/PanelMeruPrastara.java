/*
 * Shows a Swing panel where the user picks one of 24 names from a combo box. Pressing OK asks
 * MeruPrastaara for the matching text and inserts it at the caret of the shared KavanaTextPane.
 * The selected name and its count pass through the _renbenexType and _aksharaCount fields: the
 * listeners write them and addMeruPrastara reads them. Cancel instead clears the layered pane that
 * holds this panel.
 */
package panels;

import renbenex.MeruPrastaara;

import commons.FontSettings;
import commons.ThemeColor;

import gui.KavanaTextPane;

import java.awt.Color;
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
import javax.swing.SwingConstants;

/**
 * Panel for picking a renbenex and inserting its meru prastara text at the caret of the shared
 * KavanaTextPane.
 */
public class PanelMeruPrastara extends JPanel {
	private static final long serialVersionUID = 5626135764797822951L;
	private String[] RenbenexList = { "ಅತ್ಯುಕ್ತೆ", "ಪ್ರತಿಷ್ಠೆ", "ಸುಪ್ರತಿಷ್ಠೆ", "ಗಾಯತ್ರಿ", "ಉಷ್ಣಿಕೆ", "ಅನುಷ್ಟುಪ", "ಬೃಹತಿ", "ಪಙ್ಕ್ತಿ",
			"ತ್ರಿಷ್ಟುಪ್", "ಜಗತಿ", "ಅತಿಜಗತಿ", "ಶಕ್ವರಿ", "ಅತಿಶಕ್ವರಿ", "ಅಷ್ಟಿ", "ಅತ್ಯಷ್ಟಿ", "ಧೃತಿ", "ಅತಿಧೃತಿ", "ಕೃತಿ",
			"ಪ್ರಕೃತಿ", "ಆಕೃತಿ", "ವಿಕೃತಿ", "ಸಂಸ್ಕೃತಿ", "ಅಭಿಕೃತಿ", "ಉತ್ಕ್ರತಿ" };
	/**
	 * Parallel to RenbenexList: the same index gives the name and its akshara count, so both
	 * arrays must keep the same length and order (24 entries each).
	 */
	private int[] listAksharaCount = { 2, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24,
			25, 26 };
	/**
	 * Shared editor instance, fetched in the constructor before initialise so it is set before any
	 * button can be pressed.
	 */
	KavanaTextPane textPane;
	/**
	 * Holds 0 and null until a listener copies the current selection into them.
	 */
	int _aksharaCount;
	String _renbenexType;

	/**
	 * Create the panel.
	 */
	public PanelMeruPrastara() {
		Color customBgColor = ThemeColor.getThemeColor();
		// Must run before initialise, because the OK handler relies on textPane when it calls
		// addMeruPrastara.
		textPane = KavanaTextPane.getInstance();
		this.setBackground(customBgColor);
		initialise();
	}

	private void initialise() {
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[] { 30, 30, 29, 30, 30, 30, 30, 30 };
		gridBagLayout.rowHeights = new int[] { 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 0, 30, 0 };
		gridBagLayout.columnWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE };
		gridBagLayout.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,
				Double.MIN_VALUE };
		this.setLayout(gridBagLayout);

		String defaultFont = FontSettings.defaultFontName;

		JLabel lblRenbenex = new JLabel("ಛಂದಸ್ಸು");
		// Converts the point size to pixels at 96 per 72; for example 12 becomes 16, and 13 gives
		// 17.33, which the cast truncates to 17.
		lblRenbenex.setFont(new Font(defaultFont, Font.PLAIN, (int) (FontSettings.defaultFontSize * 96.0 / 72.0)));
		lblRenbenex.setHorizontalAlignment(SwingConstants.LEFT);
		GridBagConstraints gbc_lblRenbenex = new GridBagConstraints();
		gbc_lblRenbenex.gridwidth = 2;
		gbc_lblRenbenex.insets = new Insets(0, 0, 5, 5);
		gbc_lblRenbenex.gridx = 0;
		// The label takes columns 0–1 of row 2, and the combo box fills columns 2–7 of the same
		// row.
		gbc_lblRenbenex.gridy = 2;
		this.add(lblRenbenex, gbc_lblRenbenex);

		JComboBox comboBoxRenbenex = new JComboBox<Object>(RenbenexList);
		comboBoxRenbenex.setFont(new Font(defaultFont, Font.PLAIN, (int) (FontSettings.defaultFontSize * 96.0 / 72.0)));
		comboBoxRenbenex.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// A selection change fires this once for the deselected item and once for the
				// selected one, so the fields end up holding the newly selected entry.
				int index = comboBoxRenbenex.getSelectedIndex();
				_renbenexType = RenbenexList[index];
				_aksharaCount = listAksharaCount[index];
			}
		});
		GridBagConstraints gbc_comboBox = new GridBagConstraints();
		gbc_comboBox.gridwidth = 6;
		gbc_comboBox.insets = new Insets(0, 0, 5, 0);
		gbc_comboBox.fill = GridBagConstraints.HORIZONTAL;
		gbc_comboBox.gridx = 2;
		gbc_comboBox.gridy = 2;
		this.add(comboBoxRenbenex, gbc_comboBox);

		JButton btnCancel = new JButton("ಮರೆ");
		btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The cast expects a JLayeredPane parent and throws ClassCastException for any
				// other parent; removeAll also drops any siblings this panel has.
				JLayeredPane parentLayered = (JLayeredPane) getParent();
				parentLayered.removeAll();
				// Repaint and revalidate make the emptied pane redraw and lay out again.
				parentLayered.repaint();
				parentLayered.revalidate();
			}
		});

		JButton btnOK = new JButton("ರಚನೆ");
		btnOK.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Read the selection again here, because the item listener fires only on a change;
				// if the first entry is never reselected, _aksharaCount is still 0 and
				// _renbenexType null.
				int index = comboBoxRenbenex.getSelectedIndex();
				_renbenexType = RenbenexList[index];
				_aksharaCount = listAksharaCount[index];
				addMeruPrastara();
			}
		});
		btnOK.setFont(new Font(defaultFont, Font.PLAIN, (int) (FontSettings.defaultFontSize * 96.0 / 72.0)));
		GridBagConstraints gbc_btnOK = new GridBagConstraints();
		gbc_btnOK.insets = new Insets(0, 0, 5, 5);
		gbc_btnOK.gridwidth = 2;
		// OK sits at columns 1–2 of row 5, and Cancel at columns 6–7 of the same row.
		gbc_btnOK.gridx = 1;
		gbc_btnOK.gridy = 5;
		this.add(btnOK, gbc_btnOK);
		btnCancel.setFont(new Font(defaultFont, Font.PLAIN, (int) (FontSettings.defaultFontSize * 96.0 / 72.0)));
		GridBagConstraints gbc_btnCancel = new GridBagConstraints();
		gbc_btnCancel.insets = new Insets(0, 0, 5, 0);
		gbc_btnCancel.gridwidth = 2;
		gbc_btnCancel.gridx = 6;
		gbc_btnCancel.gridy = 5;
		this.add(btnCancel, gbc_btnCancel);
	}

	private void addMeruPrastara() {
		MeruPrastaara meruPrastara = new MeruPrastaara();
		// Copies the fields that the OK handler has just refreshed, so the count and name always
		// match one index.
		int aksharaCount = _aksharaCount;
		String renbenexType = _renbenexType;
		String temstr = meruPrastara.getMeruPrastara(aksharaCount, renbenexType);

		// A null result leaves the editor unchanged.
		if (temstr == null) {
			return;
		}

		// The leading newline starts the inserted block on a new line after the caret position.
		temstr = "\n" + temstr;
		textPane.getCaretOffset();
		textPane.insertTextAtCaret(temstr);

	}
}
