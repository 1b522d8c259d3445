/*
 * Drives the home tab's ribbon groups, placed in a real frame around the singleton editor, by
 * clicking their controls as a user would. It checks the pane, the navigation contents, the
 * settings and the files written. build loads the fonts, then points user.home at a temporary
 * folder so configuration, file history and saved files land there; restoreHome puts it back. The
 * helpers click a control by its action command, pick an item from the popup just opened, and wait
 * for the modal dialog a click opens. Another helper fills a file chooser from such a dialog.
 * Tests share the pane and reset its text with newText.
 */
package gui.toolBars;

import static org.junit.jupiter.api.Assertions.*;

import configuration.ConfigsKavana;
import commons.FileHistory;
import commons.FontSettings;

import gui.KavanaLayeredPaneRight;
import gui.KavanaNavigationPane;
import gui.KavanaTextPane;
import gui.KavanaTree;
import gui.ShapePanel;

import norriro.LanguageManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import panels.PanelFindReplace;
import panels.PanelSettings;

import textProcessor.InputOutput;
import textProcessor.PdfImporterTest;

/** The home tab's groups in a frame around the real editor, clicked as a user would (run under xvfb-run). */
class HomeRibbonTest {
	@TempDir
	static Path home;
	static String oldHome;
	static KavanaTextPane pane;
	static ShapePanel sp;
	static JPanel ribbon;

	@BeforeAll
	static void build() throws Exception {
		// Reading defaultFont initialises FontSettings' static state now, before user.home is
		// redirected, and it is not read again afterwards.
		FontSettings.defaultFont.getSize(); // fonts first, from the real config folder
		oldHome = System.getProperty("user.home");
		// From here on, code that resolves paths from user.home sees the temporary folder.
		System.setProperty("user.home", home.toString());
		SwingUtilities.invokeAndWait(() -> {
			pane = KavanaTextPane.getInstance();
			LanguageManager.registerEditor(pane);
			sp = new ShapePanel(pane);
			String font = FontSettings.defaultFontName;
			ribbon = new JPanel();
			ribbon.add(new KavanaRibnGroupSTANDARD(font));
			ribbon.add(new KavanaRibnGroupPARAGRAPH(font));
			ribbon.add(new KavanaRibnGroupLAYOUT(font));
			ribbon.add(new KavanaRibnGroupNOTESnBREAKS(font, null, sp));
			JFrame frame = new JFrame();
			frame.add(ribbon, BorderLayout.NORTH);
			frame.add(new JScrollPane(pane), BorderLayout.CENTER);
			// The right-hand layered pane is in the frame so the settings and find panels the
			// ribbon opens are shown as component 0 of it.
			frame.add(KavanaLayeredPaneRight.getInstance(), BorderLayout.EAST);
			frame.setSize(1600, 900);
			frame.setVisible(true);
		});
	}

	@AfterAll
	static void restoreHome() {
		System.setProperty("user.home", oldHome);
	}

	static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/** Clicks the ribbon control with this action command. */
	static void click(String command) {
		// The first control with a matching action command is clicked; none at all fails the test
		// with the command in the message.
		find(ribbon, AbstractButton.class).stream().filter(b -> command.equals(b.getActionCommand())).findFirst()
				.orElseThrow(() -> new AssertionError("no control " + command)).doClick();
	}

	/**
	 * Walks the tree depth-first, so controls nested inside ribbon groups and panels are found, in
	 * component order.
	 */
	static <T> List<T> find(Container c, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) found.add(type.cast(child));
			if (child instanceof Container sub) found.addAll(find(sub, type));
		}
		return found;
	}

	/** The item at this index of the popup menu just opened. */
	static void choose(int index) {
		// Element 0 of the selected path is the popup just opened; if none is open the array index
		// fails.
		JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
		((AbstractButton) menu.getComponent(index)).doClick();
		// Hiding the menu clears the selected path so the next choose sees only the next popup.
		menu.setVisible(false);
	}

	/** Clicks from a later event, then waits for the modal dialog that click opens. */
	static JDialog clickForDialog(String command) throws Exception {
		// The click is posted with invokeLater because a modal dialog blocks the event that opens
		// it; this thread then polls every 100 ms, up to about 10 seconds, for a showing dialog.
		SwingUtilities.invokeLater(() -> click(command));
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog d && d.isShowing()) return d;
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog after " + command);
	}

	static void newText(String text) throws Exception {
		edt(() -> {
			pane.newDocument();
			pane.insertTextAtCaret(text);
			// Offset 1 puts the caret inside the first paragraph, so paragraph commands apply to
			// it.
			pane.setCaretOffset(1);
		});
	}

	@Test
	void alignHeadingAndColour() throws Exception {
		newText("ಮಳೆಗಾಲ\nಮೋಡ ಕವಿದಿದೆ");
		edt(() -> {
			click("ಮಧ್ಯ");
			assertEquals(KavanaTextPane.Paragraph.Alignment.CENTER, pane.getAlignmentAtCaret());
			click("ಸಮ");
			assertEquals(KavanaTextPane.Paragraph.Alignment.JUSTIFY, pane.getAlignmentAtCaret());

			JComboBox<?> heading = find(ribbon, JComboBox.class).stream()
					.filter(c -> "ಶೀರ್ಷಿಕೆ".equals(c.getActionCommand())).findFirst().orElseThrow();
			// Item 1 of the heading combo is level 1.
			heading.setSelectedItem(1);
			assertEquals(1, pane.getHeadingLevelAtCaret());
			List<KavanaTextPane.TocEntry> toc = KavanaNavigationPane.getInstance().getAllEntriesAsToc();
			// The expected label is built with the pane's own number formatter for level 1 with
			// the counters 0,1,0,0,0,0, followed by two spaces and the heading text.
			assertEquals(pane.formatHeadingNumber(new int[] { 0, 1, 0, 0, 0, 0 }, 1) + "  ಮಳೆಗಾಲ", toc.get(0).label);

			pane.setSelection(0, 3);
			click("ಬಣ್ಣ");
			// The colour is applied to the selected chars 0 to 3, so the style at offset 1 carries
			// it.
			choose(2); // dark red
			assertEquals(new java.awt.Color(0xC0, 0, 0), pane.getStyleAt(1).color);
		});
	}

	@Test
	void pageSizeMarginsAndHeader() throws Exception {
		JDialog size = clickForDialog("ಹಾಳೆಯ ಅಳತೆ");
		edt(() -> {
			find(size, JComboBox.class).get(0).setSelectedItem(KavanaTextPane.PageSize.A5);
			// Setting OK as the option pane's value closes the dialog as pressing OK would.
			find(size, JOptionPane.class).get(0).setValue(JOptionPane.OK_OPTION);
		});
		JDialog margins = clickForDialog("ಪುಟದ ಅಂಚು");
		edt(() -> {
			find(margins, JSpinner.class).get(0).setValue(30.0); // top, mm
			find(margins, JOptionPane.class).get(0).setValue(JOptionPane.OK_OPTION);
		});
		edt(() -> {
			assertEquals(KavanaTextPane.PageSize.A5, pane.getPageSizePreset());
			// 30 mm is 30 / 25.4 inches, converted to pixels the same way the pane does.
			assertEquals(KavanaTextPane.inchesToPixels(30 / 25.4), pane.getMarginTop());
			click("ಮೇಲ್ಶೀರ್ಷಿಕೆ");
			assertTrue(pane.isEditingHeader());
			// A second click on the same control leaves header editing.
			click("ಮೇಲ್ಶೀರ್ಷಿಕೆ");
			assertFalse(pane.isEditingHeaderOrFooter());
		});
	}

	@Test
	void shapeCaptionPageBreakAndComment() throws Exception {
		newText("ಚಿತ್ರ ಇಲ್ಲಿದೆ");
		edt(() -> {
			sp.createRibbonButton().doClick();
			choose(0);
			assertNotNull(sp.getDrawTool());
			// The armed tool is dropped so that later clicks on the pane do not draw shapes.
			sp.setDrawTool(null);

			click("ಚಿತ್ರದ ಅಡಿಬರಹ");
			// The figure caption is expected as the paragraph at index 1.
			assertEquals(KavanaTextPane.Paragraph.CaptionKind.FIGURE, pane.getParagraphInfoByIndex(1).captionKind);
			click("ಪುಟ ವಿರಾಮ");
			assertEquals(2, pane.getTotalPages());
			// The comment opened next is attached to chars 0 to 5, so the caret at 2 later falls
			// inside it.
			pane.setSelection(0, 5);
		});
		JDialog note = clickForDialog("ಟಿಪ್ಪಣಿ");
		edt(() -> {
			JOptionPane op = find(note, JOptionPane.class).get(0);
			// setInputValue supplies the text a user would type before OK is set.
			op.setInputValue("ಸುಂದರ ಚಿತ್ರ");
			op.setValue(JOptionPane.OK_OPTION);
		});
		edt(() -> {
			pane.setCaretOffset(2);
			assertTrue(pane.removeCommentAtCaret());
		});
	}

	@Test
	void settingsFindReplaceAndLanguage() throws Exception {
		edt(() -> {
			click("ಪ್ರಾಶಸ್ತ್ಯ");
			Component settings = KavanaLayeredPaneRight.getInstance().getComponent(0);
			assertInstanceOf(PanelSettings.class, settings);
			JCheckBox sandhi = find((Container) settings, JCheckBox.class).stream()
					.filter(c -> "ಸಂಧಿಯ ಹೆಸರು".equals(c.getText())).findFirst().orElseThrow();
			boolean before = sandhi.isSelected();
			sandhi.doClick();
			find((Container) settings, AbstractButton.class).stream().filter(b -> "ಸಂರಕ್ಷಣೆ".equals(b.getText()))
					.findFirst().orElseThrow().doClick();
			// A fresh ConfigsKavana reads the stored file under the temporary home, so the toggled
			// value must have been saved, not just set in memory.
			assertEquals(String.valueOf(!before), new ConfigsKavana().getConfiguration().getProperty("addSandhi"));
		});

		newText("ಮಳೆ ಬಂತು ಮಳೆ");
		edt(() -> {
			pane.setCaretOffset(0);
			// Ctrl+H is looked up in the focused-window input map and its action is run directly,
			// with a null event.
			Object ctrlH = pane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(KeyStroke.getKeyStroke("ctrl H"));
			pane.getActionMap().get(ctrlH).actionPerformed(null);
			Container panel = (Container) KavanaLayeredPaneRight.getInstance().getComponent(0);
			assertInstanceOf(PanelFindReplace.class, panel);
			List<JTextField> fields = find(panel, JTextField.class);
			fields.get(0).setText("ಮಳೆ");
			fields.get(1).setText("ಹನಿ");
			find(panel, AbstractButton.class).stream().filter(b -> "ಬದಲಾವಣೆ".equals(b.getText())).findFirst()
					.orElseThrow().doClick();
			// From caret 0 a single replace changes only the first ಮಳೆ.
			assertEquals("ಹನಿ ಬಂತು ಮಳೆ", pane.getPlainText().strip());
			pane.setSelection(4, 8); // a text that is not there leaves the selected ಬಂತು alone
			fields.get(0).setText("ಗಾಳಿ");
			find(panel, AbstractButton.class).stream().filter(b -> "ಬದಲಾವಣೆ".equals(b.getText())).findFirst()
					.orElseThrow().doClick();
			assertEquals("ಹನಿ ಬಂತು ಮಳೆ", pane.getPlainText().strip());
		});

		edt(() -> {
			// The find button is caught once so its text can be read again after each language
			// change; a lambda can only set a captured holder.
			AtomicReference<AbstractButton> find = new AtomicReference<>();
			find(ribbon, AbstractButton.class).stream().filter(b -> "ಶೋಧನೆ".equals(b.getActionCommand()))
					.findFirst().ifPresent(find::set);
			click("ಭಾಷೆ");
			// Item 1 of the language menu is English and item 0 ಕನ್ನಡ, per the assertions that
			// follow.
			choose(1); // English
			assertEquals("Find", find.get().getText());
			click("ಭಾಷೆ");
			choose(0); // ಕನ್ನಡ
			assertEquals("ಶೋಧನೆ", find.get().getText());
		});
	}

	@Test
	void about() throws Exception {
		JDialog about = clickForDialog("ಅರಿವು");
		assertEquals("ಅರಿವು", about.getTitle());
		edt(about::dispose);
	}

	/** Needs the pane's file and PDF output. */
	@Test
	void recentFileAndPdfExport() throws Exception {
		newText("ಹನಿ ಬಂತು ಮಳೆ");
		File saved = home.resolve("ಹಳೆಯದು.odt").toFile();
		edt(() -> {
			assertTrue(pane.saveToFile(saved));
			new FileHistory().addFileToHistory(saved.getPath());
			pane.newDocument();
			click("ಇತ್ತೀಚಿನವು");
			choose(0);
			assertEquals("ಹನಿ ಬಂತು ಮಳೆ", pane.getPlainText().strip());
		});
		// The file history gets this path, but the editor must keep its own file name after
		// choosing it.
		File kdoc = home.resolve("ಬೇರೆ.kdoc").toFile(); // not loaded, so a save must not go there
		Files.writeString(kdoc.toPath(), "kdoc");
		edt(() -> {
			new FileHistory().addFileToHistory(kdoc.getPath());
			click("ಇತ್ತೀಚಿನವು");
			choose(0);
			assertEquals(saved.getPath(), pane.getFileName());
		});
		File latin1 = home.resolve("latin1.txt").toFile(); // opens though it is not UTF-8
		// The bytes are ISO-8859-1, so é is not valid UTF-8 and the open has to cope with that.
		Files.write(latin1.toPath(), "caf\u00e9 ok\n".getBytes(StandardCharsets.ISO_8859_1));
		chooseFile("ಪುನಃರಾರಂಭ", latin1);
		edt(() -> assertTrue(pane.getPlainText().startsWith("caf"), pane.getPlainText()));

		File pdf = home.resolve("share.pdf").toFile();
		chooseFile("ಹಂಚಿಕೆ", pdf);
		assertTrue(pdf.length() > 0);
	}

	/** Chooses file in the dialog that the command opens; the import or export runs in the click. */
	static void chooseFile(String command, File file) throws Exception {
		JDialog chooser = clickForDialog(command);
		edt(() -> {
			JFileChooser fc = find(chooser, JFileChooser.class).get(0);
			fc.setSelectedFile(file);
			fc.approveSelection();
		});
		// An empty task queued after the approval runs only when the events the approval posted
		// have been handled.
		edt(() -> { });
	}

	/** Needs poppler-utils: the contents list the headings while the pane shows ಪದ್ಯ. */
	@Test
	void contentsListHeadingsWhilePaneShowsVerses() throws Exception {
		File txt = home.resolve("ಭಾಗಗಳು.txt").toFile(), pdf = home.resolve("ಭಾಗಗಳು.pdf").toFile();
		Files.writeString(txt.toPath(), "ಮೊದಲ ಭಾಗ\nಕನ್ನಡ ನಾಡು\nಎರಡನೆಯ ಭಾಗ\nಕವನ ಓದುವ\n");
		KavanaNavigationPane nav = KavanaNavigationPane.getInstance();
		edt(() -> {
			nav.addCustomComponentSource("ಪದ್ಯ", new JScrollPane(KavanaTree.getInstance())); // as Kavana.start adds it
			new InputOutput().loadFile(txt.getPath());
		});
		edt(() -> {
			// Loading a text file leaves the ಪದ್ಯ source shown in the navigation pane.
			assertEquals("ಪದ್ಯ", nav.getActiveSourceName());
			pane.setCaretOffset(0);
			pane.setHeadingLevelOnSelectionOrCaret(1);
			pane.setCaretOffset(pane.getParagraphInfoByIndex(2).startOffset);
			pane.setHeadingLevelOnSelectionOrCaret(1);
			// Headings on paragraphs 0 and 2 and a page break before the second give pages 2 and 3
			// in the contents, with the contents on page 1.
			click("ಪುಟ ವಿರಾಮ");
		});
		chooseFile("ಹಂಚಿಕೆ", pdf);
		// pdftotext -l 1 prints page 1 only to standard output, and collapsing whitespace lets
		// each heading and its page number match as one string.
		Process p = new ProcessBuilder("pdftotext", "-l", "1", pdf.getPath(), "-").start();
		String contents = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).replaceAll("\\s+", " ");
		assertTrue(contents.contains("ಮೊದಲ ಭಾಗ 2") && contents.contains("ಎರಡನೆಯ ಭಾಗ 3"), contents);
	}

	/** Needs tesseract-ocr-kan: an image's text by OCR, then a PDF's text layer as stored. */
	@Test
	void imageTextAndRawImport() throws Exception {
		File png = home.resolve("ಸಾಲುಗಳು.png").toFile(), pdf = home.resolve("ಸಾಲುಗಳು.pdf").toFile();
		// The image holds the same two lines of Kannada that OCR must give back.
		ImageIO.write(PdfImporterTest.kannadaImage("ಕನ್ನಡ ನಾಡು ನುಡಿ", "ಕವನ ಪರೀಕ್ಷೆ"), "png", png);
		edt(pane::newDocument);
		chooseFile("ಚಿತ್ರಪಠ್ಯ", png);
		edt(() -> {
			assertEquals("ಕನ್ನಡ ನಾಡು ನುಡಿ\nಕವನ ಪರೀಕ್ಷೆ", pane.getPlainText().strip());
			assertTrue(pane.saveAsPdf(pdf));
			pane.newDocument();
		});
		// The raw import reads the PDF's stored text layer and must return the same two lines.
		chooseFile("ಕಚ್ಚಾ ಆಮದು", pdf);
		edt(() -> assertEquals("ಕನ್ನಡ ನಾಡು ನುಡಿ\nಕವನ ಪರೀಕ್ಷೆ", pane.getPlainText().strip()));
	}

	/** Replace all from the caret at the end, the start, the middle and inside an occurrence leaves its own replacements. */
	@Test
	void replaceAllFromAnyCaret() throws Exception {
		String text = "ಕನ್ನಡ ಕವನ ಓದುವ ಕನ್ನಡಿಗ\nಕವಿಯ ಕವನ ಕನ್ನಡ ನಾಡು";
		// The carets sit at the end, the start, inside ಓದುವ, and at 7 inside the first ಕವನ (chars
		// 6 to 8).
		for (int caret : new int[] { text.length(), 0, 12, 7 }) {
			RibbonUi.text(text, caret, caret);
			edt(() -> click("ಬದಲಾವಣೆ"));
			List<JTextField> fields = find((Container) RibbonUi.rightPanel(), JTextField.class);
			edt(() -> {
				fields.get(0).setText("ಕವನ");
				fields.get(1).setText("ಕವನಗಳು");
			});
			RibbonUi.press((Container) RibbonUi.rightPanel(), "ಸರ್ವ ಬದಲಾವಣೆ");
			// Exactly one message with the count 2 shows that no occurrence is missed and none is
			// matched again inside a ಕವನಗಳು already written.
			assertEquals(List.of("ಒಟ್ಟು ಬದಲಾವಣೆಗಳು: 2"), RibbonUi.dialogs, "caret " + caret);
			assertEquals(text.replace("ಕವನ", "ಕವನಗಳು"), pane.getPlainText(), "caret " + caret);
		}
		RibbonUi.text("ಕವನ ಕವನ", 0, 0); // the second lies past the length the text had before the first was replaced
		RibbonUi.press((Container) RibbonUi.rightPanel(), "ಸರ್ವ ಬದಲಾವಣೆ");
		assertEquals("ಕವನಗಳು ಕವನಗಳು", pane.getPlainText());
		String typed = "ಕನ್ನಡ ಕವನ ಓದುವ"; // an empty search field: X once at each place not before a vowel sign or virama
		RibbonUi.text(typed, typed.length(), typed.length());
		List<JTextField> fields = find((Container) RibbonUi.rightPanel(), JTextField.class);
		edt(() -> {
			fields.get(0).setText("");
			fields.get(1).setText("X");
		});
		RibbonUi.press((Container) RibbonUi.rightPanel(), "ಸರ್ವ ಬದಲಾವಣೆ");
		// The 13 places are 5 in ಕನ್ನಡ, 4 in ಕವನ and 4 in ಓದುವ, as the expected text shows.
		assertEquals(List.of("ಒಟ್ಟು ಬದಲಾವಣೆಗಳು: 13"), RibbonUi.dialogs);
		assertEquals("XಕXನ್XನXಡX XಕXವXನX XಓXದುXವX", pane.getPlainText());
	}
}
