/*
 * Builds a find panel that reads a search string and hands it to FindReplace.find, together with
 * the text pane returned by KavanaTextPane.getInstance(). The constructor first calls intialise,
 * which installs the GridBagLayout and the title row, then adds the close button, the labelled
 * search field, the search button and a vertical filler. Clicking the search button reaches
 * actionPerformed, because this panel is that button's listener. The close button empties the
 * enclosing JLayeredPane.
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

public class PanelFind extends JPanel implements ActionListener {

	private static final long serialVersionUID = 1L;
	private JTextField textFieldSearch;
	/**
	 * Fetched once at construction and passed to every find call, so each search acts on that same
	 * pane object.
	 */
	private KavanaTextPane textPane;

	public PanelFind() {
		String defaultFont = FontSettings.defaultFontName;
		Color customBgColor = ThemeColor.getThemeColor();
		setMinimumSize(new Dimension(250,450));
		
		textPane = KavanaTextPane.getInstance();
		// Must run before any add call, because it sets the GridBagLayout; constraints passed to
		// add are handled by the layout installed at that moment, and the panel's default layout
		// would ignore them.
		intialise();
		
		setBackground(customBgColor);
		
		JButton btnCancel = new JButton("X");
		// The point size is scaled by 96/72 to a pixel size: a default of 12 gives 16, and 11
		// gives 14 after the int cast truncates 14.67.
		btnCancel.setFont(new Font(defaultFont, Font.PLAIN, (int) (FontSettings.defaultFontSize * 96.0 / 72.0)));
		btnCancel.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				
				// The cast needs this panel to sit directly in a JLayeredPane, or it throws
				// ClassCastException. removeAll then drops every child of that pane, not only this
				// panel, and repaint and revalidate refresh the emptied area.
				JLayeredPane parentLayered = (JLayeredPane) getParent();
			        parentLayered.removeAll();
					parentLayered.repaint();
					parentLayered.revalidate();
			}
		});
		GridBagConstraints gbc_btnCancel = new GridBagConstraints();
		gbc_btnCancel.anchor = GridBagConstraints.EAST;
		gbc_btnCancel.insets = new Insets(5, 0, 5, 5);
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
		JButton btnSearch = new JButton("ಶೋಧನೆ");
		btnSearch.setFont(new Font(defaultFont, Font.PLAIN, (int) (FontSettings.defaultFontSize * 96.0 / 72.0)));
		GridBagConstraints gbc_btnSearch = new GridBagConstraints();
		gbc_btnSearch.anchor = GridBagConstraints.SOUTH;
		gbc_btnSearch.insets = new Insets(0, 0, 5, 5);
		gbc_btnSearch.gridwidth = 2;
		gbc_btnSearch.gridx = 7;
		gbc_btnSearch.gridy = 4;
		add(btnSearch, gbc_btnSearch);
		 // Glue in row 5 with weighty 1.0 takes all spare vertical space, since every other row
		 // weight is zero, which keeps the rows above packed at the top.
		 GridBagConstraints filler = new GridBagConstraints();
	        filler.gridx = 0;
	        filler.gridy = 5;
	        filler.weighty = 1.0;
	        filler.fill = GridBagConstraints.VERTICAL;
	        add(Box.createVerticalGlue(), filler);
		
		btnSearch.addActionListener(this);
		
		
		
	}
	
	private void intialise() {
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[] {5, 30, 30, 30, 30, 30, 30, 30, 30, 30};
		gridBagLayout.rowHeights = new int[] {27, 30, 30, 30, 30, 30, 30, 30, 30};
		gridBagLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
		gridBagLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
		setLayout(gridBagLayout);
		
        String defaultFont = FontSettings.defaultFontName;
        
        
        JLabel lblRenbenex = new JLabel("ಶೋಧನೆ");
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
		
		// The command compared is the button's text, because no explicit action command is set; if
		// the search button's label changes without this case changing too, the search stops
		// running.
		switch (e.getActionCommand()) {
		case "ಶೋಧನೆ":
			String findText = textFieldSearch.getText();
			// A new FindReplace is made for each click, so nothing held in such an object survives
			// to the next search.
			FindReplace findrep = new FindReplace();
			findrep.find(textPane, findText);
			break;
		

		default:
			break;
		}
	}
}
