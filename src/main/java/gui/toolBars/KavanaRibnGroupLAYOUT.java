package gui.toolBars;

import commons.FontSettings;

import gui.KavanaTextPane;

import norriro.LanguageManager;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * Page layout ribbon group: page size and margins (the dialogs of KavanaRibnGroupINDENT) over the
 * header and footer toggles, which enter or leave header/footer editing.
 */
public class KavanaRibnGroupLAYOUT extends KavanaButtonGroup implements ActionListener {

	private static final long serialVersionUID = 1L;
	KavanaTextPane textpane;
	private JToolBar layoutToolBar;
	private JButton btnPageSize, btnMargins;
	private JToggleButton btnHeader, btnFooter;
	private Runnable syncHeaderFooterToCaret;

	public KavanaRibnGroupLAYOUT(String defaultFont) {
		super("ವಿನ್ಯಾಸ");
		this.textpane = KavanaTextPane.getInstance();
		setName("ವಿನ್ಯಾಸ");
		setOpaque(false);
		Font buttonFont = new Font(defaultFont, Font.PLAIN, (int) (FontSettings.defaultFontSize * 96.0 / 72.0));

		layoutToolBar = new JToolBar("ವಿನ್ಯಾಸ");
		layoutToolBar.setFloatable(false);
		layoutToolBar.setRollover(true);
		layoutToolBar.setOpaque(false);
		layoutToolBar.setBorderPainted(false);
		layoutToolBar.setLayout(new GridBagLayout());

		btnPageSize = new JButton("ಹಾಳೆಯ ಅಳತೆ");
		btnMargins = new JButton("ಪುಟದ ಅಂಚು");
		btnHeader = new JToggleButton("ಮೇಲ್ಶೀರ್ಷಿಕೆ");
		btnFooter = new JToggleButton("ಕೆಳಶೀರ್ಷಿಕೆ");
		KavanaRibbonStyle.flatten(btnPageSize);
		KavanaRibbonStyle.flatten(btnMargins);
		KavanaRibbonStyle.flattenToggle(btnHeader);
		KavanaRibbonStyle.flattenToggle(btnFooter);

		// Page size over header in column 0, margins over footer in column 1. The action commands
		// are the Kannada labels and must match the cases in actionPerformed.
		AbstractButton[] buttons = { btnPageSize, btnHeader, btnMargins, btnFooter };
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setFont(buttonFont);
			buttons[i].setActionCommand(buttons[i].getText());
			buttons[i].addActionListener(this);
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.fill = GridBagConstraints.BOTH;
			gbc.insets = new Insets(5, 0, 0, 5);
			gbc.gridx = i / 2;
			gbc.gridy = i % 2;
			layoutToolBar.add(buttons[i], gbc);
		}

		LanguageManager.register(btnPageSize, "button.layout.pagesize");
		LanguageManager.register(btnMargins, "button.layout.margins");
		LanguageManager.register(btnHeader, "button.layout.header");
		LanguageManager.register(btnFooter, "button.layout.footer");

		// The toggles show whether the header or the footer is being edited.
		syncHeaderFooterToCaret = () -> {
			btnHeader.setSelected(textpane.isEditingHeader());
			btnFooter.setSelected(textpane.isEditingFooter());
		};
		syncHeaderFooterToCaret.run();
		textpane.addCaretPositionListener((dot, mark) -> syncHeaderFooterToCaret.run());

		add(layoutToolBar);
	}

	/**
	 * Commands other than those listed are ignored.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		switch (e.getActionCommand()) {
		case "ಹಾಳೆಯ ಅಳತೆ":
			KavanaRibnGroupINDENT.showPageSizeDialog(textpane);
			break;
		case "ಪುಟದ ಅಂಚು":
			Window w = SwingUtilities.getWindowAncestor(this);
			KavanaRibnGroupINDENT.showMarginsDialog(w instanceof JFrame f ? f : null, textpane);
			break;
		case "ಮೇಲ್ಶೀರ್ಷಿಕೆ":
			// A second click on the pressed toggle goes back to the body text.
			if (textpane.isEditingHeader()) textpane.stopEditingHeaderOrFooter();
			else textpane.editHeader();
			break;
		case "ಕೆಳಶೀರ್ಷಿಕೆ":
			if (textpane.isEditingFooter()) textpane.stopEditingHeaderOrFooter();
			else textpane.editFooter();
			break;
		default:
			break;
		}
		syncHeaderFooterToCaret.run();
		textpane.requestFocusInWindow();
	}
}
