package panels;

import commons.FontSettings;
import commons.ThemeColor;

import gui.KavanaTextPane;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.xml.xpath.XPathExpressionException;

import textProcessor.KavanaAramba;

/**
 * Panel that respells the selected swaras by a raaga. The arohana and avarohana come from the
 * raaga picked in the list of every janya of Raaga.xml, or are typed; "ಪರಿವರ್ತನೆ" inserts the
 * respelt swaras after the selection through KavanaAramba.Parivartane.
 */
public class PanelParivartane extends JPanel implements ActionListener, ItemListener {

	private static final long serialVersionUID = 1L;
	private JComboBox<String> cmbRaaga = new JComboBox<String>();
	/** XPath of each janya in cmbRaaga, at the same index. */
	private List<String> raagaPaths = new ArrayList<String>();
	private JTextField textFieldArohana = new JTextField(20);
	private JTextField textFieldAvarohana = new JTextField(20);
	private JButton btnOK = new JButton("ಪರಿವರ್ತನೆ");
	private JButton btnClose = new JButton("ಮರೆ");
	private SangithaEntries sEntries = new SangithaEntries();
	private Font font = new Font(FontSettings.defaultFontName, Font.PLAIN, (int) (FontSettings.defaultFontSize * 96.0 / 72.0));

	public PanelParivartane() {
		setBackground(ThemeColor.getThemeColor());
		setLayout(new GridBagLayout());
		addRow(0, new JLabel("ರಾಗ"), cmbRaaga);
		addRow(1, new JLabel("ಆರೋಹಣ"), textFieldArohana);
		addRow(2, new JLabel("ಅವರೋಹಣ"), textFieldAvarohana);
		addRow(3, btnOK, btnClose);
		GridBagConstraints filler = new GridBagConstraints();
		filler.gridy = 4;
		filler.weighty = 1;
		add(Box.createVerticalGlue(), filler);

		// Names must not hold "'", as in PanelRaaga's paths.
		for (String chakra : sEntries.getComboboxList(1, "", "")) {
			for (String raaga : sEntries.getComboboxList(2, chakra, "")) {
				for (String janya : sEntries.getComboboxList(3, chakra, raaga)) {
					cmbRaaga.addItem(janya);
					raagaPaths.add("//Chakra[@Name='" + chakra + "']//Raaga[@Name='" + raaga
							+ "']//Janya[@Name='" + janya + "']");
				}
			}
		}
		cmbRaaga.addItemListener(this);
		btnOK.addActionListener(this);
		btnClose.addActionListener(this);
		showScale();
	}

	private void addRow(int row, JComponent left, JComponent right) {
		left.setFont(font);
		right.setFont(font);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(5, 5, 5, 5);
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridy = row;
		add(left, gbc);
		gbc.fill = right instanceof JButton ? GridBagConstraints.NONE : GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1;
		add(right, gbc);
	}

	/** Fills the two fields from the chosen raaga; they stay editable. */
	private void showScale() {
		int index = cmbRaaga.getSelectedIndex();
		if (index < 0)
			return;
		try {
			List<String> scale = sEntries.getArohaAvarohana(raagaPaths.get(index));
			textFieldArohana.setText(scale.get(0));
			textFieldAvarohana.setText(scale.get(1));
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		if (e.getStateChange() == ItemEvent.SELECTED)
			showScale();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(btnOK)) {
			new KavanaAramba().Parivartane(textFieldArohana.getText(), textFieldAvarohana.getText());
			KavanaTextPane.getInstance().requestFocus();
		}
		if (e.getSource().equals(btnClose)) {
			// As in the other panels, the parent must be the JLayeredPane the panel was put in.
			JLayeredPane parentLayered = (JLayeredPane) this.getParent();
			parentLayered.removeAll();
			parentLayered.repaint();
			parentLayered.revalidate();
		}
	}
}
