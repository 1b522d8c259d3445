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
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

import utilities.iscii2unicode;

/**
 * Panel for converting ISCII text to Unicode. It handles its own copy and convert buttons and
 * tells them apart by action command, which is the button's label text.
 */
public class Panel_ISCII2UNICODE extends JPanel  implements ActionListener{
	private static final long serialVersionUID = 1L;

	//panel declaration
	private JTextArea textArea_iscii;
	private JTextArea textArea_uc;
	
	//Constructor for the Panel
	public Panel_ISCII2UNICODE() {
		Color customBgColor = ThemeColor.getThemeColor();
		// Lets the panel shrink to 250x450, below the 450x600 size set in intialise().
		setMinimumSize(new Dimension(250, 450));
		setBackground(customBgColor);
		intialise();
	}
	
	/* Method to initialize the panel and its content
	 * Uses a grid bag layout for positioning the components
	 */
	private void intialise() {
		setSize(new Dimension(450, 600));
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[] {30, 30, 30, 30, 30, 30, 30, 30, 30};
		gridBagLayout.rowHeights = new int[] {5, 30, 30, 30, 30, 30, 30, 30, 30,30, 30, 30, 30, 30, 30, 30};
		// All weights are zero, so the cells keep their fixed sizes and the grid does not stretch
		// when the panel is resized.
		gridBagLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
		gridBagLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
		setLayout(gridBagLayout);
		
		//label indicating it is ISCII to unicode conversion
		String defaultFont = FontSettings.defaultFontName;
		JLabel lbl_heading = new JLabel("ISCII - UNICODE");
		// Converts the point size to pixels at 96 dpi. For example 12 pt gives 16 px, and 11 pt
		// gives 14.67, which is truncated to 14.
		lbl_heading.setFont(new Font(defaultFont, Font.PLAIN, (int)(FontSettings.defaultFontSize*96.0/72.0)));
		lbl_heading.setHorizontalAlignment(SwingConstants.LEFT);
		GridBagConstraints gbc_lbl_heading = new GridBagConstraints();
		gbc_lbl_heading.anchor = GridBagConstraints.WEST;
		gbc_lbl_heading.gridwidth = 5;
		gbc_lbl_heading.insets = new Insets(0, 0, 5, 5);
		gbc_lbl_heading.gridx = 0;
		gbc_lbl_heading.gridy = 0;
		add(lbl_heading, gbc_lbl_heading);
		
		//Button for cancel action, clears the parent layered pane to close the panel.
		JButton btnCancel = new JButton("X");
		btnCancel.setFont(new Font(defaultFont, Font.PLAIN, (int)(FontSettings.defaultFontSize*96.0/72.0)));
		btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Assumes this panel was added straight into a JLayeredPane; any other parent
				// throws ClassCastException. removeAll() also drops every other component in that
				// pane.
				JLayeredPane parentLayered = (JLayeredPane) getParent();
				parentLayered.removeAll();
				parentLayered.repaint();
				parentLayered.revalidate();
				return;
			}
		});
		GridBagConstraints gbc_btnCancel = new GridBagConstraints();
		gbc_btnCancel.anchor = GridBagConstraints.SOUTHEAST;
		gbc_btnCancel.insets = new Insets(0, 0, 5, 5);
		gbc_btnCancel.gridx = 8;
		gbc_btnCancel.gridy = 0;
		add(btnCancel, gbc_btnCancel);
		
		//Label for ISCII text area
		JLabel lbl_iscii = new JLabel("ಮೂಲ");
		lbl_iscii.setFont(new Font(defaultFont, Font.PLAIN, (int)(FontSettings.defaultFontSize*96.0/72.0)));
		lbl_iscii.setHorizontalAlignment(SwingConstants.LEFT);
		GridBagConstraints gbc_lbl_iscii = new GridBagConstraints();
		gbc_lbl_iscii.anchor = GridBagConstraints.WEST;
		gbc_lbl_iscii.gridwidth = 2;
		gbc_lbl_iscii.insets = new Insets(0, 0, 5, 5);
		gbc_lbl_iscii.gridx = 0;
		gbc_lbl_iscii.gridy = 1;
		add(lbl_iscii, gbc_lbl_iscii);
		
		
		//Textarea for ISCII text
		textArea_iscii = new JTextArea();
		textArea_iscii.setFont(new Font(defaultFont, Font.PLAIN, (int)(FontSettings.defaultFontSize*96.0/72.0)));
		GridBagConstraints gbc_textArea_iscii = new GridBagConstraints();
		// Spans grid rows 2 to 7 across all nine columns. The Unicode area below uses rows 9 to
		// 14, and the buttons sit on row 16.
		gbc_textArea_iscii.gridheight = 6;
		gbc_textArea_iscii.gridwidth = 9;
		gbc_textArea_iscii.insets = new Insets(0, 0, 5, 5);
		gbc_textArea_iscii.fill = GridBagConstraints.BOTH;
		gbc_textArea_iscii.gridx = 0;
		gbc_textArea_iscii.gridy = 2;
		add(textArea_iscii, gbc_textArea_iscii);
		textArea_iscii.setColumns(10);
		
		//Label for UNICODE text
		JLabel lbl_UC = new JLabel("ಪರಿವರ್ತಿತ");
		lbl_UC.setFont(new Font(defaultFont, Font.PLAIN, (int)(FontSettings.defaultFontSize*96.0/72.0)));
		lbl_UC.setHorizontalAlignment(SwingConstants.LEFT);
		GridBagConstraints gbc_lbl_UC = new GridBagConstraints();
		gbc_lbl_UC.anchor = GridBagConstraints.SOUTH;
		gbc_lbl_UC.gridwidth = 2;
		gbc_lbl_UC.insets = new Insets(0, 0, 5, 5);
		gbc_lbl_UC.gridx = 0;
		gbc_lbl_UC.gridy = 8;
		add(lbl_UC, gbc_lbl_UC);
		
		//TextArea for Unicode text
		textArea_uc = new JTextArea();
		textArea_uc.setFont(new Font(defaultFont, Font.PLAIN, (int)(FontSettings.defaultFontSize*96.0/72.0)));
		GridBagConstraints gbc_textArea_uc = new GridBagConstraints();
		gbc_textArea_uc.gridheight = 6;
		gbc_textArea_uc.gridwidth = 9;
		gbc_textArea_uc.insets = new Insets(0, 0, 5, 5);
		gbc_textArea_uc.fill = GridBagConstraints.BOTH;
		gbc_textArea_uc.gridx = 0;
		gbc_textArea_uc.gridy = 9;
		add(textArea_uc, gbc_textArea_uc);
		textArea_uc.setColumns(10);
		
		//Button to copy the text in Unicode text to clipboard
		JButton btnCopy = new JButton("ನಕಲು");
		btnCopy.setFont(new Font(defaultFont, Font.PLAIN, (int)(FontSettings.defaultFontSize*96.0/72.0)));
		GridBagConstraints gbc_btnCopy = new GridBagConstraints();
		gbc_btnCopy.anchor = GridBagConstraints.SOUTH;
		gbc_btnCopy.insets = new Insets(0, 0, 5, 5);
		gbc_btnCopy.gridwidth = 2;
		gbc_btnCopy.gridx = 0;
		gbc_btnCopy.gridy = 16;
		add(btnCopy, gbc_btnCopy);
		btnCopy.addActionListener(this);
		
		//Button to convert ISCII to unicode.
		JButton btnReplace = new JButton("ಬದಲಾವಣೆ");
		btnReplace.setFont(new Font(defaultFont, Font.PLAIN, (int)(FontSettings.defaultFontSize*96.0/72.0)));
		GridBagConstraints gbc_btnReplace = new GridBagConstraints();
		gbc_btnReplace.gridwidth = 2;
		gbc_btnReplace.insets = new Insets(0, 0, 5, 5);
		gbc_btnReplace.gridx = 7;
		gbc_btnReplace.gridy = 16;
		add(btnReplace, gbc_btnReplace);
		btnReplace.addActionListener(this);
	}
	/* 
	 * Button actions, as the Panel class implements the ActionListener
	 * 
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// No action command is set, so it equals the button text. The case labels must match the
		// labels of btnCopy and btnReplace exactly. The cancel button has its own listener and
		// never reaches this method.
		String command = e.getActionCommand();
		switch(command) {
		case "ನಕಲು":
			//Copy the text from unicode text area to the clipboard
			textArea_uc.selectAll();
			textArea_uc.copy();
			break;
		case "ಬದಲಾವಣೆ":
				//Convert the ISCII text to unicode and print on unicode text area
				/* Using the methods provided by the class iscii2unicode
				 * ISCII to unicode with its Kannada table, see the class iscii2unicode.
				 */
				String isciiText = textArea_iscii.getText();
				iscii2unicode asc_uc = new iscii2unicode();
				// Stays empty if the conversion throws, so the output area is cleared rather than
				// keeping old text.
				String uc_text = "";
				try {
					uc_text = asc_uc.isciiToUnicode1(isciiText);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				textArea_uc.setText(uc_text);
				break;
			}
		
	}

}
