/*
 * Builds a find-and-replace panel with three buttons that call FindReplace.find, replace or
 * replaceAll on the pane from KavanaTextPane.getInstance(). Each call gets the search field text,
 * and the two replace calls also get the replacement field text. initialize installs the
 * GridBagLayout and the title row; the constructor then adds the close button, the two labelled
 * fields on rows 2 and 4, the three buttons on row 6 and a vertical filler. All three buttons
 * share this panel as listener, and actionPerformed picks the call from the clicked button's
 * label, reading both fields at click time.
 */
package panels;

import Edit.FindReplace;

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

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class PanelFindReplace extends JPanel implements ActionListener {

	private static final long serialVersionUID = 1L;
	private JTextField textFieldSearch;
	private JTextField textFieldReplace;
	/**
	 * Fetched once in the constructor, so every find and replace call receives this same pane.
	 */
	private KavanaTextPane textPane;

	public PanelFindReplace() {
		String defaultFont = FontSettings.defaultFontName;
		Color customBgColor = ThemeColor.getThemeColor();
		setMinimumSize(new Dimension(250,450));
		
		textPane = KavanaTextPane.getInstance();
		
		// Called before any add, so the GridBagLayout is in place when each constraints object is
		// passed to add; the panel's default layout would ignore them.
		initialize();
		
		setBackground(customBgColor);
		
		JButton btnCancel = new JButton("X");
		// The pixel size is the point size times 96/72: 12 points gives 16, and 10 gives 13 once
		// the int cast truncates 13.33.
		btnCancel.setFont(new Font(defaultFont, Font.PLAIN, (int) (FontSettings.defaultFontSize * 96.0 / 72.0)));
		btnCancel.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				
				// This cast throws ClassCastException unless the panel's direct parent is a
				// JLayeredPane. removeAll clears every child of that pane, including any other
				// panels in it, and the repaint and revalidate calls then refresh it.
				JLayeredPane parentLayered = (JLayeredPane) getParent();
			        parentLayered.removeAll();
					parentLayered.repaint();
					parentLayered.revalidate();
			}
		});
		GridBagConstraints gbc_btnCancel = new GridBagConstraints();
		gbc_btnCancel.anchor = GridBagConstraints.SOUTHEAST;
		gbc_btnCancel.insets = new Insets(0, 0, 5, 5);
		gbc_btnCancel.gridx = 8;
		gbc_btnCancel.gridy = 0;
		add(btnCancel, gbc_btnCancel);
		
		JLabel lblShodhitaPada = new JLabel("ಶೋಧಿತ ಪದ");
		lblShodhitaPada.setFont(new Font(defaultFont, Font.PLAIN, (int) (FontSettings.defaultFontSize * 96.0 / 72.0)));
		lblShodhitaPada.setHorizontalAlignment(SwingConstants.LEFT);
		GridBagConstraints gbc_lblShodhitaPada = new GridBagConstraints();
		gbc_lblShodhitaPada.anchor = GridBagConstraints.WEST;
		gbc_lblShodhitaPada.gridwidth = 2;
		gbc_lblShodhitaPada.insets = new Insets(0, 0, 5, 5);
		gbc_lblShodhitaPada.gridx = 0;
		gbc_lblShodhitaPada.gridy = 2;
		add(lblShodhitaPada, gbc_lblShodhitaPada);
		
		 textFieldSearch = new JTextField();
		 textFieldSearch.setFont(new Font(defaultFont, Font.PLAIN, (int) (FontSettings.defaultFontSize * 96.0 / 72.0)));
		GridBagConstraints gbc_textFieldSearch = new GridBagConstraints();
		gbc_textFieldSearch.gridwidth = 7;
		gbc_textFieldSearch.insets = new Insets(0, 0, 5, 5);
		gbc_textFieldSearch.fill = GridBagConstraints.HORIZONTAL;
		gbc_textFieldSearch.gridx = 2;
		gbc_textFieldSearch.gridy = 2;
		add(textFieldSearch, gbc_textFieldSearch);
		textFieldSearch.setColumns(10);
		
		JLabel lblArasidapada = new JLabel("ಅರಸಿದ ಪದ");
		lblArasidapada.setFont(new Font(defaultFont, Font.PLAIN, (int) (FontSettings.defaultFontSize * 96.0 / 72.0)));
		lblArasidapada.setHorizontalAlignment(SwingConstants.LEFT);
		GridBagConstraints gbc_lblArasidapada = new GridBagConstraints();
		gbc_lblArasidapada.anchor = GridBagConstraints.WEST;
		gbc_lblArasidapada.gridwidth = 2;
		gbc_lblArasidapada.insets = new Insets(0, 0, 5, 5);
		gbc_lblArasidapada.gridx = 0;
		gbc_lblArasidapada.gridy = 4;
		add(lblArasidapada, gbc_lblArasidapada);
		
		 textFieldReplace = new JTextField();
		 textFieldReplace.setFont(new Font(defaultFont, Font.PLAIN, (int) (FontSettings.defaultFontSize * 96.0 / 72.0)));
		GridBagConstraints gbc_textFieldReplace = new GridBagConstraints();
		gbc_textFieldReplace.gridwidth = 7;
		gbc_textFieldReplace.insets = new Insets(0, 0, 5, 5);
		gbc_textFieldReplace.fill = GridBagConstraints.HORIZONTAL;
		gbc_textFieldReplace.gridx = 2;
		gbc_textFieldReplace.gridy = 4;
		add(textFieldReplace, gbc_textFieldReplace);
		textFieldReplace.setColumns(10);
		JButton btnSearch = new JButton("ಶೋಧನೆ");
		btnSearch.setFont(new Font(defaultFont, Font.PLAIN, (int) (FontSettings.defaultFontSize * 96.0 / 72.0)));
		GridBagConstraints gbc_btnSearch = new GridBagConstraints();
		gbc_btnSearch.anchor = GridBagConstraints.SOUTH;
		gbc_btnSearch.insets = new Insets(0, 0, 5, 5);
		gbc_btnSearch.gridwidth = 2;
		gbc_btnSearch.gridx = 0;
		gbc_btnSearch.gridy = 6;
		add(btnSearch, gbc_btnSearch);
		
		JButton btnReplace = new JButton("ಬದಲಾವಣೆ");
		btnReplace.setFont(new Font(defaultFont, Font.PLAIN, (int) (FontSettings.defaultFontSize * 96.0 / 72.0)));
		GridBagConstraints gbc_btnReplace = new GridBagConstraints();
		gbc_btnReplace.gridwidth = 3;
		gbc_btnReplace.insets = new Insets(0, 0, 5, 5);
		gbc_btnReplace.gridx = 3;
		gbc_btnReplace.gridy = 6;
		add(btnReplace, gbc_btnReplace);
		
		JButton btnReplaceAll = new JButton("ಸರ್ವ ಬದಲಾವಣೆ");
		btnReplaceAll.setFont(new Font(defaultFont, Font.PLAIN, (int) (FontSettings.defaultFontSize * 96.0 / 72.0)));
		GridBagConstraints gbc_btnReplaceAll = new GridBagConstraints();
		gbc_btnReplaceAll.gridwidth = 2;
		gbc_btnReplaceAll.insets = new Insets(0, 0, 5, 5);
		gbc_btnReplaceAll.gridx = 7;
		gbc_btnReplaceAll.gridy = 6;
		add(btnReplaceAll, gbc_btnReplaceAll);
		 // Row 7 glue with weighty 1.0 absorbs all extra height, because every other row weight is
		 // zero, so the fields and buttons stay at the top.
		 GridBagConstraints filler = new GridBagConstraints();
	        filler.gridx = 0;
	        filler.gridy = 7;
	        filler.weighty = 1.0;
	        filler.fill = GridBagConstraints.VERTICAL;
	        add(Box.createVerticalGlue(), filler);
		
		btnSearch.addActionListener(this);
		btnReplace.addActionListener(this);
		btnReplaceAll.addActionListener(this);
		
		
		
	}
	
	private void initialize() {
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[] {5, 30, 30, 30, 30, 30, 30, 30, 30, 30};
		// The first row is given only 5 pixels here, against 27 in PanelFind; these values are
		// minimums in GridBagLayout, so the title row still grows to fit its label.
		gridBagLayout.rowHeights = new int[] {5, 30, 30, 30, 30, 30, 30, 30, 30};
		gridBagLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
		gridBagLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
		setLayout(gridBagLayout);

	    String defaultFont = FontSettings.defaultFontName;
	        
	        JLabel lblRenbenex = new JLabel("ಶೋಧನೆ - ಬದಲಾವಣೆ");
	        lblRenbenex.setFont(new Font(defaultFont, Font.PLAIN, (int) (FontSettings.defaultFontSize * 96.0 / 72.0)));
	        lblRenbenex.setHorizontalAlignment(SwingConstants.LEFT);
	        GridBagConstraints gbc_lblRenbenex = new GridBagConstraints();
	        gbc_lblRenbenex.anchor = GridBagConstraints.WEST;
	        gbc_lblRenbenex.gridwidth = 5;
		gbc_lblRenbenex.insets = new Insets(0, 0, 5, 5);
	        gbc_lblRenbenex.gridx = 0;
	        gbc_lblRenbenex.gridy = 0;
	        add(lblRenbenex, gbc_lblRenbenex);
		
	}
		

	@Override
	public void actionPerformed(ActionEvent e) {
		
		// Cases match the button texts, which also serve as action commands because none is set
		// explicitly. Each case must equal its button's label exactly, including the space in the
		// replace-all label.
		switch (e.getActionCommand()) {
		case "ಶೋಧನೆ":
			String findText = textFieldSearch.getText();
			FindReplace findrep = new FindReplace();
			findrep.find(textPane, findText);
			break;
		case "ಬದಲಾವಣೆ":
			// findText was declared in the first case. In a switch that declaration stays in scope
			// for later cases but is not initialised there, so each later case assigns it before
			// use; replacetxt and rep work the same way.
			findText= textFieldSearch.getText();
			String replacetxt = textFieldReplace.getText();
			// A fresh FindReplace is made per click, so nothing kept in one carries over between
			// find, replace and replace-all clicks.
			FindReplace rep = new FindReplace();
			rep.replace(textPane, findText, replacetxt);
			break;
		case "ಸರ್ವ ಬದಲಾವಣೆ":
			findText= textFieldSearch.getText();
			replacetxt = textFieldReplace.getText();
			rep = new FindReplace();
			rep.replaceAll(textPane, findText, replacetxt);
			break;

		default:
			break;
		}
	}
}
