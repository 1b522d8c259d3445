/*
 * Drives PdfImporter end to end against a real KavanaTextPane, building PDFs and PNGs on the fly
 * with PDFBox and Java2D, importing them, then reading the pane on the Swing event thread. It
 * covers a text-layer PDF with a heading, OCR of a rendered Kannada image with low-confidence
 * highlighting, a two-page scanned PDF with parallel progress callbacks, saving and reloading
 * Panel_OcrOptions settings, and the legacy-font and orphaned-mark detectors. user.home points at
 * the shared temp folder for the whole class, so the panel's config file is written there. Every
 * pane access goes through onEdt, which rethrows failures on the test thread.
 */
package textProcessor;

import static org.junit.jupiter.api.Assertions.*;

import gui.KavanaTextPane;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JLayeredPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import panels.Panel_OcrOptions;

/** Needs poppler-utils, tesseract-ocr(-kan,-eng), fonts-lohit-knda, fonts-dejavu-core and a display. */
public class PdfImporterTest {
	/**
	 * Absolute paths to installed font files; loading a missing one throws, so the test errors
	 * instead of being skipped.
	 */
	static final String KANNADA_TTF = "/usr/share/fonts/truetype/lohit-kannada/Lohit-Kannada.ttf";
	static final String LATIN_TTF = "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf";

	/**
	 * Static, so JUnit creates it before home() runs and every test in the class shares the same
	 * folder.
	 */
	@TempDir
	static Path tmp;
	static String home;
	KavanaTextPane ed;

	@BeforeAll
	static void home() {
		// Kept so restore() can put the real home back after the last test.
		home = System.getProperty("user.home");
		System.setProperty("user.home", tmp.toString()); // the panel reads it when its class loads
	}

	@AfterAll
	static void restore() {
		System.setProperty("user.home", home);
	}

	@BeforeEach
	void fresh() throws Exception {
		// The pane is a singleton, and newDocument clears what earlier tests left, so the undo
		// test can expect empty text.
		ed = onEdt(() -> {
			KavanaTextPane p = KavanaTextPane.getInstance();
			p.newDocument();
			return p;
		});
	}

	@Test
	void textPdfLandsWithHeadingAndOneUndoRemovesIt() throws Exception {
		File pdf = tmp.resolve("text.pdf").toFile();
		try (PDDocument d = new PDDocument()) {
			PDPage page = new PDPage(PDRectangle.A4);
			d.addPage(page);
			// Each line is set in the font for its script, giving the PDF a real text layer that
			// the importer can extract without OCR.
			PDType0Font lat = PDType0Font.load(d, new File(LATIN_TTF)), kan = PDType0Font.load(d, new File(KANNADA_TTF));
			try (PDPageContentStream cs = new PDPageContentStream(d, page)) {
				// PDF y counts up from the page bottom, so y 760 on an A4 page (about 842 pt high)
				// is the top line, and its 24 pt size against 11 pt body text is what the
				// heading-level check below relies on.
				text(cs, lat, 24, 760, "Introduction");
				text(cs, lat, 11, 720, "The first paragraph of body text runs across the page");
				text(cs, kan, 11, 706, "ಕನ ಮನ ವನ ಜನ ಧನ ತನ");
			}
			d.save(pdf);
		}
		// No progress listener is passed here; the pane is read only afterwards, on the event
		// thread.
		PdfImporter.importPdf(pdf, ed, new PdfImporter.Options(), null);
		onEdt(() -> {
			String text = ed.getPlainText();
			assertTrue(text.startsWith("Introduction\nThe first paragraph"), text);
			assertTrue(text.contains("ಕನ ಮನ ವನ"), text);
			assertEquals(1, ed.getParagraphInfoByIndex(0).headingLevel);
			// A single undo has to clear the whole import, so the importer must record it as one
			// edit.
			ed.undo();
			assertEquals("", ed.getPlainText());
			return null;
		});
	}

	@Test
	void ocrOfKannadaImageLandsWithLowConfidenceHighlight() throws Exception {
		File png = tmp.resolve("page.png").toFile();
		ImageIO.write(kannadaImage("ಕನ್ನಡ ನಾಡು ನುಡಿ"), "png", png);
		PdfImporter.Options o = new PdfImporter.Options();
		o.lowConfidenceThreshold = 99.9; // every OCR'd word counts as low-confidence
		// A PNG has no text layer, so its words can only come from OCR.
		PdfImporter.importImage(png, ed, o, null);
		onEdt(() -> {
			String text = ed.getPlainText();
			int at = text.indexOf("ನಾಡು");
			assertTrue(at >= 0, text);
			// ನಾಡು is four chars (ನ, ಾ, ಡ, ು), so at to at + 4 covers exactly that word.
			assertEquals(o.lowConfidenceHighlightColor, ed.getSearchHighlightColorAt(at, at + 4));
			return null;
		});
	}

	@Test
	void twoPageImagePdfReportsProgressAndBreaksThePage() throws Exception {
		File pdf = tmp.resolve("scan.pdf").toFile();
		try (PDDocument d = new PDDocument()) {
			for (String line : new String[] { "ಕನ್ನಡ ನಾಡು", "ಕವನ ಪರೀಕ್ಷೆ" }) {
				// Named from the page count before the page is added, so the two images are 0.png
				// and 1.png.
				File png = tmp.resolve(d.getNumberOfPages() + ".png").toFile();
				ImageIO.write(kannadaImage(line), "png", png);
				PDPage page = new PDPage(PDRectangle.A4);
				d.addPage(page);
				try (PDPageContentStream cs = new PDPageContentStream(d, page)) {
					// Each page carries only an image and no text, so both pages have to be OCR'd.
					cs.drawImage(PDImageXObject.createFromFile(png.getPath(), d), 40, 600, 500, 150);
				}
			}
			d.save(pdf);
		}
		PdfImporter.Options o = new PdfImporter.Options();
		// With two pages run at once the callback can fire from different threads in either order,
		// hence the synchronized list and the sort before comparing.
		o.pageParallelism = 2;
		List<String> calls = new ArrayList<>();
		PdfImporter.importPdf(pdf, ed, o, (i, n, image) -> {
			synchronized (calls) {
				calls.add(i + "/" + n + " " + image);
			}
		});
		// The page index is 1-based and shown out of the total, so page one gives "1/2 true"; the
		// third argument is true for both image pages.
		assertEquals(List.of("1/2 true", "2/2 true"), calls.stream().sorted().toList());
		onEdt(() -> {
			String text = ed.getPlainText();
			assertTrue(text.contains("ಕನ್ನಡ") && text.contains("ಪರೀಕ್ಷೆ"), text);
			// Two pages in the pane means a page break was placed between the two OCR'd pages.
			assertEquals(2, ed.getTotalPages());
			return null;
		});
	}

	@Test
	void panelSavesAndRestoresOptions() throws Exception {
		// CONFIG_FILE is private static and is read by reflection to learn where the panel saves.
		Field f = Panel_OcrOptions.class.getDeclaredField("CONFIG_FILE");
		f.setAccessible(true);
		Path config = (Path) f.get(null);
		// Its value was fixed when the class loaded; if an earlier test loaded the panel first, it
		// lies outside tmp and the test is skipped rather than writing into the real home.
		Assumptions.assumeTrue(config.startsWith(tmp), "Panel_OcrOptions was loaded before user.home was set");
		onEdt(() -> {
			Panel_OcrOptions panel = new Panel_OcrOptions(ed, new JLayeredPane());
			// With no tooltip filter this takes the first text field in the tree, which the test
			// treats as the language field.
			find(panel, JTextField.class, null).setText("kan");
			find(panel, JSpinner.class, "Resolution").setValue(400);
			JSpinner timeout = find(panel, JSpinner.class, "Longest any single"); // its arrows step it
			assertEquals(((Number) timeout.getValue()).longValue() + 1, ((Number) timeout.getNextValue()).longValue());
			// Clicking Close is what writes the properties file that is read back below.
			for (Component c : all(panel, new ArrayList<>()))
				if (c instanceof JButton b && "Close".equals(b.getText()))
					b.doClick();
			return null;
		});
		Properties saved = new Properties();
		try (InputStream in = Files.newInputStream(config)) {
			saved.load(in);
		}
		assertEquals("kan", saved.getProperty("ocrLanguage"));
		assertEquals("400", saved.getProperty("ocrDpi"));
		onEdt(() -> {
			// A new panel must load the saved values from that same file.
			Panel_OcrOptions again = new Panel_OcrOptions(ed, new JLayeredPane());
			assertEquals("kan", find(again, JTextField.class, null).getText());
			assertEquals(400, ((Number) find(again, JSpinner.class, "Resolution").getValue()).intValue());
			return null;
		});
	}

	@Test
	void legacyFontAndBrokenMapSignals() {
		// Text of this kind must be flagged, while real Kannada and accented English must not be.
		assertTrue(PdfImporter.looksAsciiHack("PÀ£ÀßqÀ £ÁqÀÄ £ÀÄr ¸ÀÄAzÀgÀ PÀªÀ£À"));
		assertFalse(PdfImporter.looksAsciiHack("ಕನ್ನಡ ನಾಡು ನುಡಿ ಸುಂದರ ಕವನ ತಂತ್ರಾಂಶ"));
		assertFalse(PdfImporter.looksAsciiHack("Plain English text with café and naïve words"));
		// Two vowel marks stand right after a space with no consonant before them; the result for
		// this input must be { 2, 3 }.
		assertArrayEquals(new int[] { 2, 3 }, PdfImporter.orphanedMarks("ಕನ ್ನಡ ಿನುಡಿ abc"));
	}

	/** The lines in Lohit Kannada, 48 pt, 100 px apart; also used by the home ribbon's import test. */
	public static BufferedImage kannadaImage(String... lines) throws Exception {
		// Height is a 100 px margin plus 100 px per line, so two lines give a 900 x 300 image.
		BufferedImage im = new BufferedImage(900, 100 + 100 * lines.length, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = im.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 900, im.getHeight());
		g.setColor(Color.BLACK);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		// Font.createFont reads the file itself, so the Lohit font must be installed; 48 pt gives
		// OCR large glyphs.
		g.setFont(Font.createFont(Font.TRUETYPE_FONT, new File(KANNADA_TTF)).deriveFont(48f));
		// Baselines fall at y 120, 220 and so on, 60 px from the left edge.
		for (int i = 0; i < lines.length; i++)
			g.drawString(lines[i], 60, 120 + 100 * i);
		g.dispose();
		return im;
	}

	/**
	 * Each call is its own text block, starting 72 pt from the left edge at baseline y, so font
	 * and position are set fresh every time.
	 */
	static void text(PDPageContentStream cs, PDType0Font font, float size, float y, String s) throws Exception {
		cs.beginText();
		cs.setFont(font, size);
		cs.newLineAtOffset(72, y);
		cs.showText(s);
		cs.endText();
	}

	/**
	 * Depth-first search returning the first component of the type whose tooltip starts with
	 * tooltipStart; a null tooltipStart matches any, and String.valueOf turns a missing tooltip
	 * into "null" instead of throwing.
	 */
	static <T extends Component> T find(Container root, Class<T> type, String tooltipStart) {
		for (Component c : all(root, new ArrayList<>()))
			if (type.isInstance(c) && (tooltipStart == null || String.valueOf(((javax.swing.JComponent) c).getToolTipText()).startsWith(tooltipStart)))
				return type.cast(c);
		// No match fails the test and names the type that was wanted.
		throw new AssertionError("no " + type.getSimpleName());
	}

	/**
	 * Pre-order walk that adds every descendant to out, each parent before its children.
	 */
	static List<Component> all(Container root, List<Component> out) {
		for (Component c : root.getComponents()) {
			out.add(c);
			if (c instanceof Container k)
				all(k, out);
		}
		return out;
	}

	/**
	 * Runs c on the Swing event thread and waits; anything thrown there is rethrown here
	 * unwrapped, so a failed assertion inside the lambda fails the test as usual.
	 */
	static <T> T onEdt(Callable<T> c) throws Exception {
		AtomicReference<T> r = new AtomicReference<>();
		AtomicReference<Throwable> e = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				r.set(c.call());
			} catch (Throwable x) {
				e.set(x);
			}
		});
		// Assertion failures are Errors, so they are rethrown as they are rather than cast to
		// Exception.
		if (e.get() instanceof Error err)
			throw err;
		if (e.get() != null)
			throw (Exception) e.get();
		return r.get();
	}
}
