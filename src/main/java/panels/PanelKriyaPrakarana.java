/*
 * Builds a panel with a title label, a heading label and a scrollable, wrapping text area whose
 * whole content a caller sets through setTextAreaKriyaPada. The panel is its own action listener:
 * its X button removes every child of the enclosing layered pane, closing this panel.
 */
package panels;

import commons.FontSettings;
import commons.ThemeColor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

/**
 * Registered as the listener of its own cancel button in the constructor.
 */
public class PanelKriyaPrakarana extends JPanel implements ActionListener {
	private static final long serialVersionUID = 1L;
	private JTextArea textAreaKriyaPada;

	/**
	 * Replaces the entire text; the area exists as soon as the constructor has finished.
	 */
	public void setTextAreaKriyaPada(String kriyaPadaVishleshane) {
		textAreaKriyaPada.setText(kriyaPadaVishleshane);
	}

	/** Constructor of the kriyaPaada panel */
	public PanelKriyaPrakarana(String PanelTitleText, String HeadingText) {
		String defaultFont = FontSettings.defaultFontName;
		Color customBgColor = ThemeColor.getThemeColor();

		setMinimumSize(new Dimension(250, 450));
		// The GridBagLayout must be installed before the components are added, because a layout
		// that is not a GridBagLayout would ignore the GridBagConstraints passed with each add.
		intialise();
		setBackground(customBgColor);

		JLabel lblKriyaPanel = new JLabel(PanelTitleText);
		lblKriyaPanel
				.setFont(new Font(defaultFont, Font.PLAIN, (int) (FontSettings.defaultFontSize * 96.0 / 72.0)));
		lblKriyaPanel.setHorizontalAlignment(SwingConstants.LEFT);
		GridBagConstraints gbc_lblKriyaPanel = new GridBagConstraints();
		gbc_lblKriyaPanel.anchor = GridBagConstraints.WEST;
		gbc_lblKriyaPanel.gridwidth = 5;
		gbc_lblKriyaPanel.insets = new Insets(0, 0, 5, 5);
		gbc_lblKriyaPanel.gridx = 3;
		gbc_lblKriyaPanel.gridy = 0;
		this.add(lblKriyaPanel, gbc_lblKriyaPanel);

		/** Adds Cancel Button */
		JButton btnCancel;
		btnCancel = new JButton("X");
		btnCancel.setToolTipText("ಮರೆ");
		btnCancel.setFont(new Font(defaultFont, Font.PLAIN, (int) (FontSettings.defaultFontSize * 96.0 / 72.0)));
		btnCancel.setVerticalTextPosition(AbstractButton.CENTER);
		btnCancel.setHorizontalTextPosition(AbstractButton.CENTER);
		GridBagConstraints gbc_btnCancel = new GridBagConstraints();
		gbc_btnCancel.fill = GridBagConstraints.NONE;
		gbc_btnCancel.anchor = GridBagConstraints.CENTER;
		// Column 14 is the last of the weighted columns, placing the button above the right edge
		// of the text area.
		gbc_btnCancel.gridx = 14;
		gbc_btnCancel.gridy = 0;
		this.add(btnCancel, gbc_btnCancel);

		/** Adds Krama Sanke Label */
		JLabel lblKramaSankye = new JLabel(HeadingText);
		lblKramaSankye
				.setFont(new Font(defaultFont, Font.PLAIN, (int) (FontSettings.defaultFontSize * 96.0 / 72.0)));
		lblKramaSankye.setHorizontalAlignment(SwingConstants.LEFT);
		GridBagConstraints gbc_lblKramaSankye = new GridBagConstraints();
		gbc_lblKramaSankye.anchor = GridBagConstraints.WEST;
		gbc_lblKramaSankye.gridwidth = 5;
		gbc_lblKramaSankye.insets = new Insets(0, 0, 5, 5);
		gbc_lblKramaSankye.gridx = 3;
		gbc_lblKramaSankye.gridy = 1;
		this.add(lblKramaSankye, gbc_lblKramaSankye);

		/** Add scrollable textArea to get Kriya pada */
		textAreaKriyaPada = new JTextArea();
		// Wrapping at the area's width means long lines need no horizontal scrolling.
		textAreaKriyaPada.setLineWrap(true);
		textAreaKriyaPada
				.setFont(new Font(defaultFont, Font.PLAIN, (int) (FontSettings.defaultFontSize * 96.0 / 72.0)));
		GridBagConstraints gbc_textFieldKriyaPada = new GridBagConstraints();
		gbc_textFieldKriyaPada.insets = new Insets(0, 0, 5, 5);
		// Spans columns 3 to 14, exactly the columns with weight 1.0, and rows 2 to 16, starting
		// in row 2, the only row with weight, so the text area takes up extra space in both
		// directions.
		gbc_textFieldKriyaPada.gridheight = 15;
		gbc_textFieldKriyaPada.gridwidth = 12;
		gbc_textFieldKriyaPada.fill = GridBagConstraints.BOTH;
		gbc_textFieldKriyaPada.gridx = 3;
		gbc_textFieldKriyaPada.gridy = 2;
		gbc_textFieldKriyaPada.weightx = 1.0;
		gbc_textFieldKriyaPada.weighty = 1.0;
		gbc_textFieldKriyaPada.anchor = GridBagConstraints.CENTER;
		JScrollPane scrollpane = new JScrollPane(textAreaKriyaPada);
		this.add(scrollpane, gbc_textFieldKriyaPada);

		// No action command is set, so the button reports its text "X", which actionPerformed
		// matches.
		btnCancel.addActionListener(this);
	}

	/** Sets the layout */
	private void intialise() {
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWeights = new double[] { 0.0, 0.0, 0.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0,
				1.0, 1.0, 0.0, 0.0, 0.0 };
		gridBagLayout.rowWeights = new double[] { 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,
				0.0, 0.0, 0.0, 0.0 };
		setLayout(gridBagLayout);

	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Any other action command is ignored.
		switch (e.getActionCommand()) {
		case "X":

			// Requires the parent to be a JLayeredPane, otherwise the cast throws
			// ClassCastException; removeAll clears every child, not only this panel.
			JLayeredPane parentLayered = (JLayeredPane) getParent();
			parentLayered.removeAll();
			parentLayered.repaint();
			parentLayered.revalidate();
			break;
		}
	}

}
