package gui.toolBars;

import commons.FontSettings;

import gui.KavanaTextPane;
import gui.ShapePanel;

import norriro.LanguageManager;
import panels.Panel_OcrOptions;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Insert ribbon group: the ShapePanel's Shapes drop-down, figure and table captions, page break,
 * comment and the import of a PDF or an image (the OCR options panel, shown over the editor).
 * Captions, page break, comment and import belong to the body text, so they are disabled
 * while a header or footer is edited; a comment also needs a selection.
 */
public class KavanaRibnGroupNOTESnBREAKS extends KavanaButtonGroup implements ActionListener {

	private static final long serialVersionUID = 1L;
	KavanaTextPane textpane;
	private JToolBar notesToolBar;
	private JScrollPane scrollpane;
	private JButton btnFigureCaption, btnTableCaption, btnPageBreak, btnComment, btnImport;

	/**
	 * @param scrollpane the editor's scroll pane (the ShapePanel is already attached over it)
	 * @param sp the shape overlay whose Shapes button is placed here; may be null
	 */
	public KavanaRibnGroupNOTESnBREAKS(String defaultFont, JScrollPane scrollpane, ShapePanel sp) {
		super("ಸೇರ್ಪಡೆ");
		this.textpane = KavanaTextPane.getInstance();
		this.scrollpane = scrollpane;
		setName("ಸೇರ್ಪಡೆ");
		setOpaque(false);
		Font buttonFont = new Font(defaultFont, Font.PLAIN, (int) (FontSettings.defaultFontSize * 96.0 / 72.0));

		notesToolBar = new JToolBar("ಸೇರ್ಪಡೆ");
		notesToolBar.setFloatable(false);
		notesToolBar.setRollover(true);
		notesToolBar.setOpaque(false);
		notesToolBar.setBorderPainted(false);
		notesToolBar.setLayout(new GridBagLayout());

		// Column 0, both rows: the Shapes drop-down; ShapePanel keeps its text in step with the
		// language itself.
		if (sp != null) {
			JButton btnShapes = sp.createRibbonButton();
			btnShapes.setFont(buttonFont);
			btnShapes.setVerticalTextPosition(SwingConstants.BOTTOM);
			btnShapes.setHorizontalTextPosition(SwingConstants.CENTER);
			KavanaRibbonStyle.flatten(btnShapes);
			GridBagConstraints gbc = cell(0, 0);
			gbc.gridheight = 2;
			notesToolBar.add(btnShapes, gbc);
		}

		// Figure caption over table caption, page break over comment. The action commands are the
		// Kannada labels and must match the cases in actionPerformed.
		btnFigureCaption = new JButton("ಚಿತ್ರದ ಅಡಿಬರಹ");
		btnTableCaption = new JButton("ಕೋಷ್ಟಕದ ಅಡಿಬರಹ");
		btnPageBreak = new JButton("ಪುಟ ವಿರಾಮ");
		btnComment = new JButton("ಟಿಪ್ಪಣಿ");
		btnImport = new JButton("ಆಮದು");
		JButton[] buttons = { btnFigureCaption, btnTableCaption, btnPageBreak, btnComment, btnImport };
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setFont(buttonFont);
			buttons[i].setActionCommand(buttons[i].getText());
			KavanaRibbonStyle.flatten(buttons[i]);
			buttons[i].addActionListener(this);
			notesToolBar.add(buttons[i], cell(1 + i / 2, i % 2));
		}

		LanguageManager.register(btnFigureCaption, "button.notes.figurecaption");
		LanguageManager.register(btnTableCaption, "button.notes.tablecaption");
		LanguageManager.register(btnPageBreak, "button.notes.pagebreak");
		LanguageManager.register(btnComment, "button.notes.comment");
		LanguageManager.register(btnImport, "button.notes.import");

		Runnable syncNotesToCaret = () -> {
			boolean body = !textpane.isEditingHeaderOrFooter();
			btnFigureCaption.setEnabled(body);
			btnTableCaption.setEnabled(body);
			btnPageBreak.setEnabled(body);
			btnComment.setEnabled(body && textpane.hasSelection());
			btnImport.setEnabled(body);
		};
		syncNotesToCaret.run();
		textpane.addCaretPositionListener((dot, mark) -> syncNotesToCaret.run());

		add(notesToolBar);
	}

	private static GridBagConstraints cell(int x, int y) {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(5, 0, 0, 5);
		gbc.gridx = x;
		gbc.gridy = y;
		return gbc;
	}

	/**
	 * Commands other than those listed are ignored, as is everything while a header or footer is
	 * edited.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (!textpane.isEditingHeaderOrFooter()) {
			switch (e.getActionCommand()) {
			case "ಚಿತ್ರದ ಅಡಿಬರಹ":
				textpane.insertCaptionAfterCaret(KavanaTextPane.Paragraph.CaptionKind.FIGURE);
				break;
			case "ಕೋಷ್ಟಕದ ಅಡಿಬರಹ":
				textpane.insertCaptionAfterCaret(KavanaTextPane.Paragraph.CaptionKind.TABLE);
				break;
			case "ಪುಟ ವಿರಾಮ":
				textpane.insertPageBreakAtCaret();
				break;
			case "ಟಿಪ್ಪಣಿ":
				String text = JOptionPane.showInputDialog(this, "ಟಿಪ್ಪಣಿ:", "ಟಿಪ್ಪಣಿ", JOptionPane.PLAIN_MESSAGE);
				// Cancel or an empty note adds nothing.
				if (text != null && !text.isBlank()) {
					textpane.addCommentOnSelection(text.strip());
				}
				break;
			case "ಆಮದು":
				// The layered pane the editor's scroll pane sits in hosts the floating panel.
				new Panel_OcrOptions(textpane, (JLayeredPane) SwingUtilities.getAncestorOfClass(JLayeredPane.class, scrollpane)).showCentered();
				return;
			default:
				break;
			}
		}
		textpane.requestFocusInWindow();
	}
}
