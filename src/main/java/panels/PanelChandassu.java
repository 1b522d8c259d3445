/*
 * Builds a form for a user's chandas definition: a varga choice, a name field, and text areas for
 * gana, niyama and yati, placed as label-and-field rows in a GridBagLayout. Four buttons act on
 * these controls through one shared Swarachane. Two of them pass the controls themselves to load
 * from a file or save to one. One passes their text to addToDatabase and shows the outcome in the
 * status label. The last removes every child of the parent pane.
 */
package panels;

import renbenex.Swarachane;

import commons.FontSettings;
import commons.ThemeColor;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Panel for a user's own chandas definition: varga, name, and per paada the ganas, niyama and yati.
 * It saves the definition to a file, loads one, or adds it to the Kanaja database, from which the
 * prastara analysis then recognises verses in it.
 */
public class PanelChandassu extends JPanel {
	private static final long serialVersionUID = 1L;
	/** The vidha names exactly as the database and processDBData expect them. */
	private final String[] VargaList = { "ಮಾತ್ರಾ ಛಂದಸ್ಸು", "ವರ್ಣ ಛಂದಸ್ಸು", "ಅಂಶ ಛಂದಸ್ಸು", "ಮಿಶ್ರ ಛಂದಸ್ಸು" };

	final JComboBox<String> comboVarga = new JComboBox<>(VargaList);
	final JTextField textFieldHesaru = new JTextField(12);
	final JTextArea textAreaGana = new JTextArea(6, 12);
	final JTextArea textAreaNiyama = new JTextArea(4, 12);
	final JTextArea textAreaYati = new JTextArea(3, 12);
	/**
	 * The single space gives the label a text line's height before any status is shown.
	 */
	final JLabel lblSthiti = new JLabel(" ");
	final JButton btnKanaja = new JButton("ಕಣಜಕ್ಕೆ ಸೇರಿಸು");

	public PanelChandassu() {
		this.setBackground(ThemeColor.getThemeColor());
		initialise();
	}

	private void initialise() {
		this.setLayout(new GridBagLayout());
		// Converts points to pixels at 96 DPI, truncated by the cast. For example, 13 pt gives
		// 17.33, which becomes 17 px.
		Font font = new Font(FontSettings.defaultFontName, Font.PLAIN, (int) (FontSettings.defaultFontSize * 96.0 / 72.0));
		Swarachane swarachane = new Swarachane();

		addRow(0, new JLabel("ವರ್ಗ"), comboVarga, font);
		addRow(1, new JLabel("ಹೆಸರು"), textFieldHesaru, font);
		addRow(2, new JLabel("ಗಣ"), new JScrollPane(textAreaGana), font);
		addRow(3, new JLabel("ನಿಯಮ"), new JScrollPane(textAreaNiyama), font);
		addRow(4, new JLabel("ಯತಿ"), new JScrollPane(textAreaYati), font);
		// addRow gave its font to each JScrollPane, not to the area inside it, so the areas are
		// set here.
		textAreaGana.setFont(font);
		textAreaNiyama.setFont(font);
		textAreaYati.setFont(font);
		textAreaGana.setToolTipText("ಪ್ರತಿ ಪಾದಕ್ಕೆ ಒಂದು ಸಾಲು, ಗಣಗಳನ್ನು ',' ಇಂದ ಬೇರ್ಪಡಿಸಿ (ಉದಾ: 3,4,3,4). ಒಂದೇ ಸಾಲು ಎಲ್ಲ ಪಾದಗಳಿಗೆ.");
		textAreaNiyama.setToolTipText("ಗಣದ ಸ್ಥಾನದಲ್ಲಿ: ಜಗಣ, !ಜಗಣ, ಜಗಣ|ನಲ, 2+ಗುರು ...");
		textAreaYati.setToolTipText("ಯತಿ ಬರುವ ಗಣದ ಸ್ಥಾನದಲ್ಲಿ ಯಾವುದಾದರೂ ಗುರುತು");

		JButton btnAayaata = new JButton("ಆಯಾತ");
		btnAayaata.addActionListener(e -> swarachane.loadFile(comboVarga, textFieldHesaru, textAreaGana, textAreaNiyama, textAreaYati));
		JButton btnNiryaata = new JButton("ನಿರ್ಯಾತ");
		btnNiryaata.addActionListener(e -> swarachane.dump2File(comboVarga, textFieldHesaru, textAreaGana, textAreaNiyama, textAreaYati));
		btnKanaja.addActionListener(e -> {
			// String.valueOf turns a null selection into the text "null" rather than throwing.
			boolean added = swarachane.addToDatabase(String.valueOf(comboVarga.getSelectedItem()), textFieldHesaru.getText(),
					textAreaGana.getText(), textAreaNiyama.getText(), textAreaYati.getText());
			// On success the status shows the name with its surrounding whitespace stripped.
			lblSthiti.setText(added ? "ಕಣಜಕ್ಕೆ ಸೇರಿಸಲಾಗಿದೆ: " + textFieldHesaru.getText().strip()
					: "ಹೆಸರು ಅಥವಾ ಗಣಗಳಲ್ಲಿ ದೋಷವಿದೆ; ಸೇರಿಸಲಾಗಿಲ್ಲ.");
		});
		JButton btnCancel = new JButton("ಮರೆ");
		btnCancel.addActionListener(e -> {
			// Sits directly in the JLayeredPane, as the other panels do.
			JLayeredPane parentLayered = (JLayeredPane) getParent();
			// The cast throws ClassCastException if the parent is not a JLayeredPane. removeAll
			// clears every child of that pane, not only this panel.
			parentLayered.removeAll();
			parentLayered.repaint();
			parentLayered.revalidate();
		});

		// Two buttons a row, so that the panel fits the right-hand pane.
		JPanel buttons = new JPanel(new GridLayout(0, 2));
		// Not opaque, so the theme background set on this panel shows through.
		buttons.setOpaque(false);
		// The grid has two columns, so the four buttons fill two rows.
		for (JButton b : new JButton[] { btnAayaata, btnNiryaata, btnKanaja, btnCancel }) {
			b.setFont(font);
			buttons.add(b);
		}
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 5;
		// Spans both the label and field columns used by rows 0 to 4.
		gbc.gridwidth = 2;
		this.add(buttons, gbc);
		lblSthiti.setFont(font);
		// The same constraints are reused, so the status label also spans both columns, in the row
		// below the buttons.
		gbc.gridy = 6;
		this.add(lblSthiti, gbc);
	}

	/**
	 * Places label in column 0 and field in column 1 of the given row, both with 4-pixel insets
	 * and anchored top-left, and gives both the font.
	 */
	private void addRow(int row, JLabel label, java.awt.Component field, Font font) {
		label.setFont(font);
		field.setFont(font);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(4, 4, 4, 4);
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.gridx = 0;
		gbc.gridy = row;
		this.add(label, gbc);
		gbc.gridx = 1;
		// Only the field column has weight, so it fills its cell and takes all extra width, while
		// labels keep their preferred size.
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		this.add(field, gbc);
	}
}
