/*
 * Turns a PDF or image file into editor text. importPdf reads the page count from pdfinfo and runs
 * every page through one Job on a fixed thread pool. pdfPage picks each page's text layer or OCR
 * of the rendered page, and both routes end in layout, which rebuilds lines into tables, headings
 * and paragraphs and records offset ranges for highlights. insert then writes all pages at the
 * caret inside one compound edit on the event thread. The Job owns a scratch directory and the
 * resolved language list shared by all pages, and close must run last to remove its files.
 */
package textProcessor;

import configuration.ConfigsKavana;

import gui.KavanaTextPane;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.Normalizer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

/**
 * Imports a PDF or a page image into the editor at the caret. Per page the PDF's text layer (Poppler's
 * {@code pdftotext}) is taken when it holds enough text and passes the quality checks; otherwise the page is
 * rendered ({@code pdftoppm}), cleaned up and read by Tesseract. Lines are rebuilt into paragraphs, verse lines,
 * headings and tables and inserted on the event thread as one undoable edit. Needs the programs of Debian's
 * poppler-utils and tesseract-ocr (with tesseract-ocr-kan / -eng).
 */
public final class PdfImporter {

	/** System property: base URL a missing {@code <lang>.traineddata} is downloaded from ("{variant}" = fast/best). */
	public static final String TESSDATA_URL_PROPERTY = "kavana.tessdata.url";
	/**
	 * Default base for downloads; download replaces "{variant}" with the lower-cased
	 * TessdataVariant name, and the system property above overrides this value.
	 */
	private static final String TESSDATA_URL = "https://github.com/tesseract-ocr/tessdata_{variant}/raw/main/";
	/** Highlight for foreign-script words and lines (low-confidence words use the option's colour). */
	static final Color FOREIGN_SCRIPT_COLOR = new Color(255, 200, 150);

	/** How several OCR languages are combined. */
	public enum MultiLanguageStrategy {
		/** OCR with each language alone and keep, line by line, the most confident reading. */
		PER_LANGUAGE_BEST,
		/** One Tesseract pass with all languages joined ("kan+eng"). */
		COMBINED
	}

	/**
	 * The lower-cased name picks both the cache subdirectory in languages() and the "{variant}"
	 * part of the download URL.
	 */
	public enum TessdataVariant { FAST, BEST }

	/** Called (maybe from a worker thread) after each page; pageIndex = pages finished so far (1-based). */
	@FunctionalInterface
	public interface ProgressListener {
		/**
		 * pageIndex comes from a shared counter incremented as each page finishes, so it counts
		 * completions and does not identify which page finished.
		 */
		void pageDone(int pageIndex, int totalPages, boolean wasImagePage);
	}

	/** Import settings; Panel_OcrOptions shows and stores all but the last four paths/flags. */
	public static final class Options {
		/**
		 * languages() splits this on '+', commas or whitespace and keeps the order given.
		 */
		public String ocrLanguage = "kan+eng";
		/**
		 * Only takes effect when more than one language is in use.
		 */
		public boolean autoDetectLanguage = true;
		public boolean restrictToKnownLanguages = false;
		/**
		 * A download is attempted only when the cached traineddata file is missing.
		 */
		public boolean autoDownloadLanguages = false;
		public MultiLanguageStrategy multiLanguageStrategy = MultiLanguageStrategy.COMBINED;
		public TessdataVariant tessdataVariant = TessdataVariant.FAST;
		public boolean preservePageBreaks = true;
		/**
		 * Counted in non-whitespace code points; a page with fewer goes to OCR.
		 */
		public int minCharsForTextPage = 20;
		public boolean forceOcrAllPages = false;
		public boolean detectIncompleteTextExtraction = false;
		/**
		 * With 40 text-layer words, OCR must find at least 50 (40 + 10) and at least 60 (40 × 1.5)
		 * words before the text layer counts as incomplete.
		 */
		public int incompleteExtractionMinExtraWords = 10;
		public double incompleteExtractionRatio = 1.5;
		/**
		 * OCR replaces a text layer only when its mean confidence reaches this value, or the
		 * larger of this and the next-but-two threshold when no orphaned marks were found (70 and
		 * 85 give 85).
		 */
		public double minOcrConfidenceToOverrideExtractedText = 70.0;
		/**
		 * The text layer counts as broken when orphaned-mark words exceed this fraction of the
		 * Kannada words and also number at least minOrphanedCombiningMarkWords.
		 */
		public double maxOrphanedCombiningMarkFraction = 0.1;
		public int minOrphanedCombiningMarkWords = 3;
		public double minOcrConfidenceWithoutOrphanedMarkEvidence = 85.0;
		/**
		 * A new paragraph starts when the vertical gap exceeds this multiple of the page's median
		 * line gap.
		 */
		public double ocrParagraphGapMultiplier = 1.5;
		public boolean useBboxTextExtraction = true;
		public boolean autoDetectAsciiHackText = true;
		public boolean useRawTextExtraction = false;
		public boolean preserveLineBreaks = false;
		/**
		 * A line break counts as deliberate when the line ends more than this fraction of the
		 * group's width short of the text's right edge.
		 */
		public double deliberateBreakSpaceFraction = 0.2;
		/**
		 * A group is kept as verse when deliberate breaks reach this fraction of its line breaks.
		 */
		public double verseRunMajorityThreshold = 0.6;
		public boolean detectHeadings = true;
		/**
		 * Heading candidates must also be at most this many characters and at most
		 * maxHeadingLineFraction of the page width.
		 */
		public int maxHeadingLineChars = 80;
		public double maxHeadingLineFraction = 0.8;
		public boolean detectTables = true;
		/**
		 * Rows in a table run, words per row, and columns after clustering are bounded by these
		 * three values.
		 */
		public int minTableRows = 3;
		public int minTableRowWords = 2;
		public int maxTableColumns = 10;
		/**
		 * Share of rows whose every cell must start near a detected column.
		 */
		public double tableGutterConsistency = 0.8;
		/**
		 * Share of rows that must have a cell in a column cluster for it to count as a column.
		 */
		public double minColumnFillRatio = 0.6;
		public boolean highlightLowConfidenceText = true;
		/**
		 * OCR words below this confidence get highlighted.
		 */
		public double lowConfidenceThreshold = 65.0;
		public Color lowConfidenceHighlightColor = new Color(255, 255, 150);
		public boolean flagLowConfidenceForeignScriptWords = true;
		public boolean flagForeignScriptLinesInParagraph = true;
		/**
		 * A line in another script is flagged only when it has at most this many words and the
		 * page and its paragraph each keep at least minOtherLineWordsForForeignLineExclusion other
		 * words.
		 */
		public int maxForeignLineWords = 8;
		public int minOtherLineWordsForForeignLineExclusion = 5;
		/**
		 * Used both for pdftoppm rendering and, scaled by any upscale, as the --dpi passed to
		 * Tesseract.
		 */
		public int ocrDpi = 300;
		public boolean preprocessOcrImages = true;
		public boolean deskewImages = true;
		public boolean enhanceContrast = true;
		public boolean suppressColoredInk = false;
		/**
		 * Pixels whose max-minus-min RGB spread exceeds this become white when suppressColoredInk
		 * is on.
		 */
		public int coloredInkChromaThreshold = 60;
		public boolean despeckleImages = true;
		/**
		 * Blobs up to this size, with no other dark pixel within speckleIsolationGapPx, are
		 * whitened; "dark" means below speckleBinarizationThreshold.
		 */
		public int maxSpeckleSizePx = 3;
		public int speckleIsolationGapPx = 4;
		public int speckleBinarizationThreshold = 128;
		public boolean autoUpscaleSmallText = true;
		/**
		 * With a measured character height of 10 px the image is scaled by 2.0; with 5 px the
		 * factor 4.0 is capped at maxUpscaleFactor.
		 */
		public double minCharHeightPx = 20.0;
		public double maxUpscaleFactor = 3.0;
		public boolean insertImageWhenOcrEmpty = false;
		/**
		 * Also serves as the connect and request timeout of traineddata downloads.
		 */
		public long perPageTimeoutSeconds = 120;
		/**
		 * Half the processors, clamped to 1..32; eight processors give four page workers.
		 */
		public int pageParallelism = Math.max(1, Math.min(32, Runtime.getRuntime().availableProcessors() / 2));
		public Path tessdataCacheDir = appDir().resolve("tessdata");
		public Path knownLanguagesFile = appDir().resolve("known-languages.txt");
		public Path scratchDir = appDir().resolve("scratch");
		/**
		 * Only consulted when preservePageBreaks is off.
		 */
		public boolean joinParagraphsAcrossPages = false;
		/** Output: set when a page's text layer carries legacy ASCII-font (Nudi/Baraha) Kannada. */
		public volatile boolean asciiHackDetected;

		/**
		 * Per-user application directory that holds the tessdata cache, the known-languages list
		 * and the scratch files.
		 */
		private static Path appDir() {
			return ConfigsKavana.getLocalConfigDirectory().resolve(ConfigsKavana.APP_NAME);
		}
	}

	/**
	 * Only static entry points; no instances.
	 */
	private PdfImporter() {
	}

	/* ------------------------------------------------------------------ entry points */

	public static void importPdf(File pdf, KavanaTextPane editor, Options o, ProgressListener cb)
			throws IOException, InterruptedException {
		// Fails before any scratch directory is created.
		if (!pdf.isFile())
			throw new FileNotFoundException(pdf.getPath());
		Job job = new Job(o);
		try {
			// pdfinfo prints a "Pages: N" line; when it is missing the count stays 0 and the
			// import stops.
			Matcher m = Pattern.compile("(?m)^Pages:\\s+(\\d+)").matcher(job.run("pdfinfo", pdf.getPath()));
			int total = m.find() ? Integer.parseInt(m.group(1)) : 0;
			if (total == 0)
				throw new IOException("No pages found in " + pdf.getName());
			List<Page> pages = new ArrayList<>();
			// Never more threads than pages, and at least one even if pageParallelism is zero or
			// negative.
			ExecutorService pool = Executors.newFixedThreadPool(Math.max(1, Math.min(o.pageParallelism, total)));
			try {
				// Shared by all page tasks so progress counts rise by one per finished page
				// whatever the order.
				AtomicInteger done = new AtomicInteger();
				List<Future<Page>> futures = new ArrayList<>();
				for (int p = 1; p <= total; p++) {
					final int page = p;
					futures.add(pool.submit(() -> {
						Page pg = job.pdfPage(pdf, page);
						if (cb != null)
							cb.pageDone(done.incrementAndGet(), total, pg.image);
						return pg;
					}));
				}
				// Futures are read in submission order, so pages stays in page order even though
				// tasks finish in any order; get blocks until each is done.
				for (Future<Page> f : futures)
					pages.add(f.get());
			} catch (ExecutionException e) {
				// An IOException from a page is rethrown as is; any other failure is wrapped with
				// its message.
				throw e.getCause() instanceof IOException io ? io : new IOException(e.getCause().getMessage(), e.getCause());
			} finally {
				// Interrupts tasks still running after a failure; run() then kills their external
				// process.
				pool.shutdownNow();
			}
			// Nothing is inserted unless every page succeeded.
			insert(editor, pages, o);
		} finally {
			// Removes the scratch directory even when a page or the insert failed.
			job.close();
		}
	}

	public static void importImage(File image, KavanaTextPane editor, Options o, ProgressListener cb)
			throws IOException, InterruptedException {
		// ImageIO.read returns null for a format it has no reader for.
		BufferedImage img = ImageIO.read(image);
		if (img == null)
			throw new IOException("Not a readable image: " + image.getName());
		Job job = new Job(o);
		try {
			// A dpi of 0 leaves Tesseract without --dpi, and a null keepAs means an empty result
			// is never kept as an image.
			Page pg = job.ocr(img, "image", 0, image.getName());
			if (cb != null)
				cb.pageDone(1, 1, true);
			insert(editor, List.of(pg), o);
		} finally {
			job.close();
		}
	}

	/* ------------------------------------------------------------------ editor */

	/** Inserts the pages at the caret on the event thread, as one undoable edit. */
	private static void insert(KavanaTextPane ed, List<Page> pages, Options o) throws IOException, InterruptedException {
		// Everything below touches the editor, so it runs on the event thread.
		Runnable r = () -> {
			// All insertions, heading changes and page breaks become one undo step.
			ed.beginCompoundEdit();
			try {
				for (int i = 0; i < pages.size(); i++) {
					Page pg = pages.get(i);
					// Read anew per page because the previous page left the caret at its end.
					int at = ed.getCaretOffset();
					String prev = i > 0 ? pages.get(i - 1).text.toString().strip() : "";
					// First page: a newline only when the caret is not at a line start. Later
					// pages: nothing when page breaks separate them; with joining, a space when
					// the previous page ends without ., ?, !, : or a danda; otherwise a newline. A
					// previous page ending "…word" gets " ", one ending "…।" gets "\n".
					String prefix = i == 0 ? (at > 0 && ed.getCharAt(at - 1) != '\n' ? "\n" : "")
							: o.preservePageBreaks ? ""
							: o.joinParagraphsAcrossPages && !prev.isEmpty() && !prev.matches("(?s).*[.?!:\u0964\u0965]") ? " " : "\n";
					// The break is inserted before the page text and the offset re-read because
					// the break moves the caret.
					if (i > 0 && o.preservePageBreaks) {
						ed.insertPageBreakAtCaret();
						at = ed.getCaretOffset();
					}
					// Checked after the page break so empty pages still keep their break.
					if (pg.text.length() == 0)
						continue;
					ed.insertTextAt(at, prefix + pg.text);
					// Heading and highlight ranges are offsets into pg.text, so they are shifted
					// by where the text landed plus the prefix.
					int base = at + prefix.length();
					// Headings are applied by placing the caret at each heading offset and setting
					// its level there.
					for (int[] h : pg.headings) {
						ed.setCaretOffset(base + h[0]);
						ed.setHeadingLevelOnSelectionOrCaret(h[1]);
					}
					// Leaves the caret after this page so the next page follows it.
					ed.setCaretOffset(base + pg.text.length());
					for (int[] s : pg.lowConf)
						ed.addSearchHighlight(base + s[0], base + s[1], o.lowConfidenceHighlightColor);
					for (int[] s : pg.foreign)
						ed.addSearchHighlight(base + s[0], base + s[1], FOREIGN_SCRIPT_COLOR);
				}
			} finally {
				// Runs even when an insertion throws, so the compound edit is always closed.
				ed.endCompoundEdit();
			}
		};
		// invokeAndWait throws when called from the event thread itself, so that case runs
		// directly.
		if (SwingUtilities.isEventDispatchThread())
			r.run();
		else
			try {
				SwingUtilities.invokeAndWait(r);
			} catch (InvocationTargetException e) {
				// Runtime failures from the editor pass through unchanged; checked ones are
				// wrapped as IOException.
				if (e.getCause() instanceof RuntimeException re)
					throw re;
				throw new IOException(e.getCause());
			}
	}

	/* ------------------------------------------------------------------ model */

	private record Word(String text, double x0, double y0, double x1, double y1, double conf) {
	}

	/**
	 * A visual line of words whose bounding box grows as words are added.
	 */
	private static final class Line {
		final List<Word> words = new ArrayList<>();
		int block;
		/**
		 * Set only for lines built by tables(), whose words list is then empty.
		 */
		List<String> table; // rows of tab-separated cells when this line stands for a detected table
		/**
		 * Starts inverted so the first added word sets the box exactly.
		 */
		double x0 = Double.MAX_VALUE, y0 = Double.MAX_VALUE, x1 = -Double.MAX_VALUE, y1 = -Double.MAX_VALUE;

		/**
		 * Block number from the source (pdftotext block, Tesseract block, or blank-line run); -1
		 * marks a table line.
		 */
		Line(int block) {
			this.block = block;
		}

		void add(Word w) {
			words.add(w);
			x0 = Math.min(x0, w.x0);
			y0 = Math.min(y0, w.y0);
			x1 = Math.max(x1, w.x1);
			y1 = Math.max(y1, w.y1);
		}

		/**
		 * Height of the bounding box, in the units of the source geometry.
		 */
		double h() {
			return y1 - y0;
		}

		/**
		 * Words always joined by single spaces, whatever their spacing on the page.
		 */
		String text() {
			return words.stream().map(Word::text).collect(Collectors.joining(" "));
		}
	}

	/** One page's text; the int[] ranges are offsets into text. */
	private static final class Page {
		/**
		 * Built by layout; all range lists below index into it.
		 */
		final StringBuilder text = new StringBuilder();
		final List<int[]> headings = new ArrayList<>(); // {offset, level}
		final List<int[]> lowConf = new ArrayList<>();  // {start, end}
		final List<int[]> foreign = new ArrayList<>();  // {start, end}
		/**
		 * True for OCR pages; reported to the progress listener.
		 */
		boolean image;
		/**
		 * Average over words with known confidence (conf ≥ 0); 0 for text-layer pages.
		 */
		double meanConf;
		int words;
	}

	/* ------------------------------------------------------------------ one import */

	private static final class Job {
		/**
		 * One Job serves all pages of an import, so its fields are shared across worker threads.
		 */
		final Options o;
		final Path work;
		/**
		 * Resolved once by languages(), then reused by every page.
		 */
		List<String> langs;
		/**
		 * Set only when cached traineddata is in use; null means Tesseract's own data directory.
		 */
		Path tessdir;

		Job(Options o) throws IOException {
			this.o = o;
			// Each Job gets its own temporary subdirectory, so concurrent imports do not share
			// files.
			Files.createDirectories(o.scratchDir);
			work = Files.createTempDirectory(o.scratchDir, "import");
		}

		/**
		 * Walks in reverse path order so files are deleted before the directories holding them.
		 */
		void close() {
			try (var s = Files.walk(work)) {
				s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			} catch (IOException ignored) {
				// Scratch files left behind are harmless.
			}
		}

		/** Runs one external tool call under the per-call timeout and returns its standard output. */
		String run(String... cmd) throws IOException, InterruptedException {
			// Output goes to a file rather than a pipe, so a tool writing much output cannot block
			// while waitFor waits.
			Path out = Files.createTempFile(work, "out", ".txt");
			Process p;
			try {
				ProcessBuilder pb = new ProcessBuilder(cmd).redirectOutput(out.toFile()).redirectError(ProcessBuilder.Redirect.DISCARD);
				// Tesseract would otherwise start its own threads per call on top of the page
				// workers.
				if (o.pageParallelism > 1)
					pb.environment().put("OMP_THREAD_LIMIT", "1"); // the pages are the parallelism
				p = pb.start();
			} catch (IOException e) {
				// A start failure is reported as the tool being missing, naming the package by
				// tool name.
				throw new IOException(cmd[0] + " is not installed (Debian: "
						+ (cmd[0].startsWith("tess") ? "tesseract-ocr" : "poppler-utils") + ")", e);
			}
			boolean finished;
			try {
				// The timeout covers each tool call, not the whole page.
				finished = p.waitFor(o.perPageTimeoutSeconds, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				// The interrupt comes from shutdownNow after another page failed; the process must
				// not outlive the task.
				p.destroyForcibly();
				throw e;
			}
			if (!finished) {
				p.destroyForcibly();
				throw new IOException(cmd[0] + " timed out after " + o.perPageTimeoutSeconds + " s");
			}
			// Read before the exit check, though a failing tool's output is then discarded.
			String s = Files.readString(out, StandardCharsets.UTF_8);
			if (p.exitValue() != 0)
				throw new IOException(cmd[0] + " failed (exit " + p.exitValue() + ")");
			return s;
		}

		/** One PDF page: its text layer when good enough, else OCR of the rendered page. */
		Page pdfPage(File pdf, int p) throws IOException, InterruptedException {
			// pdftotext and pdftoppm take page numbers as strings, so n is reused for every call.
			String f = pdf.getPath(), n = String.valueOf(p);
			if (!o.forceOcrAllPages) {
				// Plain extraction is always done first because the legacy-font check needs it.
				String plain = unligature(run("pdftotext", "-f", n, "-l", n, "-enc", "UTF-8", f, "-"));
				// Written to the shared Options from worker threads, hence the volatile flag.
				boolean hack = looksAsciiHack(plain);
				if (hack)
					o.asciiHackDetected = true;
				// With auto-detection raw order is used exactly when the text looks like
				// legacy-font text; otherwise the fixed option decides.
				boolean raw = o.autoDetectAsciiHackText ? hack : o.useRawTextExtraction;
				String text = raw ? unligature(run("pdftotext", "-raw", "-f", n, "-l", n, "-enc", "UTF-8", f, "-")) : plain;
				// Below the threshold, or with no text at all, the page falls through to OCR.
				if (nonSpace(text) > 0 && nonSpace(text) >= o.minCharsForTextPage) {
					Page page = textPage(f, n, text, raw);
					// Example: 40 Kannada words of which 5 start with a combining mark gives 5 ≥ 3
					// and 5 > 4, so the layer counts as broken.
					int[] orphans = orphanedMarks(text);
					boolean broken = orphans[0] >= o.minOrphanedCombiningMarkWords
							&& orphans[0] > o.maxOrphanedCombiningMarkFraction * orphans[1];
					// Without suspicion and without the completeness check, the text layer is used
					// and no OCR runs.
					if (!broken && !o.detectIncompleteTextExtraction)
						return page;
					// Comparison OCR; keepAs is null so no image is kept from it.
					Page ocr = ocr(render(f, n), "p" + n, o.ocrDpi, null);
					int words = text.trim().split("\\s+").length;
					boolean incomplete = o.detectIncompleteTextExtraction
							&& ocr.words >= words + o.incompleteExtractionMinExtraWords
							&& ocr.words >= words * o.incompleteExtractionRatio;
					double need = broken ? o.minOcrConfidenceToOverrideExtractedText
							: Math.max(o.minOcrConfidenceToOverrideExtractedText, o.minOcrConfidenceWithoutOrphanedMarkEvidence);
					// OCR wins only when there was a reason (broken or incomplete) and its
					// confidence reaches the threshold; otherwise the text layer stays.
					return (broken || incomplete) && ocr.meanConf >= need ? ocr : page;
				}
			}
			// Pages with too little text, or all pages when forced, are OCRed; an empty result may
			// be kept as "<pdf name>-p<n>.png".
			return ocr(render(f, n), "p" + n, o.ocrDpi, new File(f).getName() + "-p" + n);
		}

		BufferedImage render(String pdf, String n) throws IOException, InterruptedException {
			// With -singlefile pdftoppm writes exactly prefix + ".png", which is the file read
			// back below.
			Path prefix = work.resolve("page" + n);
			run("pdftoppm", "-f", n, "-l", n, "-r", String.valueOf(o.ocrDpi), "-png", "-singlefile", pdf, prefix.toString());
			return ImageIO.read(prefix.resolveSibling("page" + n + ".png").toFile());
		}

		/** Lays out a text page: geometry from -bbox-layout (text from -raw on the raw path), else blank-line blocks. */
		Page textPage(String pdf, String n, String text, boolean raw) throws IOException, InterruptedException {
			if (o.useBboxTextExtraction || raw) {
				// Array so bbox can hand back the page width alongside the lines.
				double[] pageW = { 0 };
				List<Line> lines = bbox(run("pdftotext", "-bbox-layout", "-f", n, "-l", n, pdf, "-"), pageW);
				List<String> rawLines = text.lines().filter(s -> !s.isBlank()).toList();
				// Raw-order text and bbox lines are paired by index, so words are replaced only
				// when the non-blank line counts match.
				if (raw && rawLines.size() == lines.size())
					for (int i = 0; i < lines.size(); i++)
						respace(lines.get(i), rawLines.get(i));
				// Falls back to blank-line layout when bbox gave nothing or the raw counts did not
				// match.
				if (!lines.isEmpty() && (!raw || rawLines.size() == lines.size()))
					return layout(lines, pageW[0], false, !raw);
			}
			// Fallback geometry: x is the character column, y the line index, and each blank line
			// starts a new block.
			List<Line> lines = new ArrayList<>();
			int block = 0, y = 0;
			for (String s : text.split("\n")) {
				if (s.isBlank()) {
					block++;
					continue;
				}
				Line l = new Line(block);
				Matcher m = Pattern.compile("\\S+").matcher(s);
				// Confidence -1 marks a word that has none, so it is never highlighted or counted
				// in means.
				while (m.find())
					l.add(new Word(m.group(), m.start(), y, m.end(), y + 1, -1));
				lines.add(l);
				y++;
			}
			// Page width is the longest line's end column (1 for no lines); tables are off because
			// character columns are not real geometry.
			return layout(lines, lines.stream().mapToDouble(l -> l.x1).max().orElse(1), false, false);
		}

		/* -------------------------------------------------------------- OCR */

		/** OCRs one page image (after the clean-up steps); keepAs names the kept image when OCR finds nothing. */
		Page ocr(BufferedImage img, String name, int dpi, String keepAs) throws IOException, InterruptedException {
			// Array so preprocess can report the upscale factor it applied.
			double[] scale = { 1 };
			BufferedImage prep = o.preprocessOcrImages ? preprocess(img, scale) : img;
			Path png = work.resolve(name + "-ocr.png");
			ImageIO.write(prep, "png", png.toFile());
			// Scales the declared dpi by the upscale so Tesseract's size estimates stay right: 300
			// dpi upscaled 2.0 becomes 600.
			String d = dpi > 0 ? String.valueOf(Math.round(dpi * scale[0])) : null;
			List<String> use = languages();
			List<Line> lines = null;
			// A quick combined pass decides which configured languages actually appear on this
			// page.
			if (o.autoDetectLanguage && use.size() > 1) {
				List<Line> quick = tesseract(png, String.join("+", use), d);
				List<String> seen = detect(quick, use);
				// When no language was dropped and the strategy is combined, the quick pass is
				// already the final result.
				if (seen.equals(use) && o.multiLanguageStrategy == MultiLanguageStrategy.COMBINED)
					lines = quick;
				use = seen;
			}
			if (lines == null)
				lines = strategy(png, use, d);
			// Geometry is in image pixels of the prepared image, so its width is the page width.
			Page page = layout(lines, prep.getWidth(), true, true);
			page.image = true;
			if (page.text.length() == 0 && o.insertImageWhenOcrEmpty && keepAs != null) {
				Path kept = o.scratchDir.resolve(keepAs + ".png");
				ImageIO.write(img, "png", kept.toFile());
				// The page text becomes the bracketed path of the kept original image.
				page.text.append("[").append(kept).append("]");
			}
			return page;
		}

		List<Line> strategy(Path png, List<String> use, String dpi) throws IOException, InterruptedException {
			// One language needs no merging, so it is treated as combined.
			if (o.multiLanguageStrategy == MultiLanguageStrategy.COMBINED || use.size() == 1)
				return tesseract(png, String.join("+", use), dpi);
			List<List<Line>> runs = new ArrayList<>();
			for (String l : use)
				runs.add(tesseract(png, l, dpi));
			// The run with the highest mean word confidence supplies the line set; use is never
			// empty, so get succeeds.
			List<Line> base = runs.stream().max(Comparator.comparingDouble(PdfImporter::meanConf)).get();
			Set<Line> out = new LinkedHashSet<>();
			for (Line b : base) {
				Line best = b;
				for (List<Line> r : runs)
					for (Line l : r)
						if (Math.min(b.y1, l.y1) - Math.max(b.y0, l.y0) > 0.5 * Math.min(b.h(), l.h())
								&& Math.min(b.x1, l.x1) > Math.max(b.x0, l.x0) && meanConf(l.words) > meanConf(best.words))
							best = l;
				// The linked set drops a line picked for two base lines and keeps first-seen
				// order.
				out.add(best);
			}
			return new ArrayList<>(out);
		}

		List<Line> tesseract(Path png, String lang, String dpi) throws IOException, InterruptedException {
			// LSTM engine with automatic page segmentation.
			List<String> cmd = new ArrayList<>(List.of("tesseract", png.toString(), "stdout", "-l", lang, "--oem", "1", "--psm", "3"));
			if (tessdir != null)
				cmd.addAll(List.of("--tessdata-dir", tessdir.toString()));
			if (dpi != null)
				cmd.addAll(List.of("--dpi", dpi));
			cmd.addAll(List.of("-c", "tessedit_create_tsv=1", "-c", "tessedit_create_txt=0")); // not the "tsv" config: a linked --tessdata-dir has no configs/
			Map<String, Line> lines = new LinkedHashMap<>();
			for (String row : run(cmd.toArray(String[]::new)).split("\n")) {
				// Tesseract TSV rows have 12 columns; only level-5 (word) rows with non-blank text
				// are used, and the limit keeps tabs inside the text column.
				String[] c = row.split("\t", 12);
				if (c.length < 12 || !c[0].equals("5") || c[11].isBlank())
					continue;
				double x = Double.parseDouble(c[6]), y = Double.parseDouble(c[7]);
				// Words are grouped by block/paragraph/line numbers in output order, and the block
				// number becomes the line's block.
				lines.computeIfAbsent(c[2] + "/" + c[3] + "/" + c[4], k -> new Line(Integer.parseInt(c[2])))
						.add(new Word(c[11].strip(), x, y, x + Double.parseDouble(c[8]), y + Double.parseDouble(c[9]),
								Double.parseDouble(c[10])));
			}
			return new ArrayList<>(lines.values());
		}

		/** The configured languages whose script shows up in a quick combined pass (all of them when none does). */
		List<String> detect(List<Line> quick, List<String> use) {
			Map<Character.UnicodeScript, Integer> count = new HashMap<>();
			int all = 0;
			for (Line l : quick)
				for (Word w : l.words)
					if (w.conf >= 50 && script(w.text) != null) {
						count.merge(script(w.text), 1, Integer::sum);
						all++;
					}
			final int total = all;
			List<String> seen = use.stream().filter(l -> langScript(l) == null
					|| count.getOrDefault(langScript(l), 0) >= Math.max(1, total / 20)).toList();
			// When nothing qualifies, all configured languages are kept.
			return seen.isEmpty() ? use : seen;
		}

		/** The OCR languages, checked against the known list and found in the cache, system data or downloaded. */
		synchronized List<String> languages() throws IOException, InterruptedException {
			// Synchronized and cached so only the first page does the lookup and downloads.
			if (langs != null)
				return langs;
			List<String> want = new ArrayList<>(Arrays.stream(o.ocrLanguage.split("[+,\\s]+")).filter(s -> !s.isEmpty()).toList());
			// The first line of the listing holds the data directory in quotes; the remaining
			// lines are language names.
			String listing = run("tesseract", "--list-langs");
			Matcher dm = Pattern.compile("\"([^\"]+)\"").matcher(listing);
			Path system = dm.find() ? Path.of(dm.group(1)) : null;
			Set<String> installed = listing.lines().skip(1).map(String::strip).collect(Collectors.toSet());
			if (o.restrictToKnownLanguages) {
				// On first use the known list is seeded with the installed languages.
				if (!Files.exists(o.knownLanguagesFile)) {
					Files.createDirectories(o.knownLanguagesFile.toAbsolutePath().getParent());
					Files.write(o.knownLanguagesFile, new ArrayList<>(installed));
				}
				Set<String> known = Files.readAllLines(o.knownLanguagesFile).stream().map(String::strip)
						.filter(s -> !s.isEmpty() && !s.startsWith("#")).collect(Collectors.toSet());
				want.removeIf(l -> !known.contains(l));
			}
			if (want.isEmpty())
				throw new IOException("No usable OCR language in \"" + o.ocrLanguage + "\"");
			// Cached files live under a subdirectory per variant.
			Path cache = o.tessdataCacheDir.resolve(o.tessdataVariant.name().toLowerCase(Locale.ROOT));
			Map<String, Path> files = new LinkedHashMap<>();
			for (String l : want) {
				Path f = cache.resolve(l + ".traineddata");
				if (!Files.isRegularFile(f) && o.autoDownloadLanguages)
					try {
						download(l, f);
					} catch (IOException e) {
						// A failed download is tolerated when the system already has the language.
						if (!installed.contains(l))
							throw e;
					}
				// Cached data takes precedence; otherwise system data is used, and a language
				// found nowhere stops the import.
				if (Files.isRegularFile(f))
					files.put(l, f);
				else if (!installed.contains(l))
					throw new IOException("No Tesseract data for language \"" + l + "\" (install tesseract-ocr-" + l
							+ " or allow auto-download)");
				else if (system != null)
					files.put(l, system.resolve(l + ".traineddata"));
			}
			// One --tessdata-dir must hold every language: link cached and system files side by side.
			if (files.values().stream().anyMatch(f -> f.startsWith(cache))) {
				// Created once per Job because languages() runs once.
				tessdir = Files.createDirectories(work.resolve("tessdata"));
				for (Map.Entry<String, Path> e : files.entrySet()) {
					Path link = tessdir.resolve(e.getKey() + ".traineddata");
					try {
						// Copying is the fallback where links cannot be made.
						Files.createSymbolicLink(link, e.getValue().toAbsolutePath());
					} catch (IOException | UnsupportedOperationException x) {
						Files.copy(e.getValue(), link, StandardCopyOption.REPLACE_EXISTING);
					}
				}
			}
			return langs = want;
		}

		void download(String lang, Path target) throws IOException, InterruptedException {
			String base = System.getProperty(TESSDATA_URL_PROPERTY, TESSDATA_URL)
					.replace("{variant}", o.tessdataVariant.name().toLowerCase(Locale.ROOT));
			HttpClient http = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL)
					.connectTimeout(Duration.ofSeconds(o.perPageTimeoutSeconds)).build();
			Files.createDirectories(target.getParent());
			// The partial file sits beside the target, so the final move stays on one file system
			// and a half download never has the final name.
			Path tmp = Files.createTempFile(target.getParent(), lang, ".part");
			HttpResponse<Path> r = http.send(HttpRequest.newBuilder(URI.create(base + lang + ".traineddata"))
					.timeout(Duration.ofSeconds(o.perPageTimeoutSeconds)).build(), HttpResponse.BodyHandlers.ofFile(tmp));
			// Any status other than 200 (after redirects) discards the file.
			if (r.statusCode() != 200) {
				Files.deleteIfExists(tmp);
				throw new IOException("Download of " + lang + ".traineddata failed: HTTP " + r.statusCode());
			}
			Files.move(tmp, target, StandardCopyOption.REPLACE_EXISTING);
		}

		/* -------------------------------------------------------------- layout */

		/**
		 * Rebuilds a page's lines (in reading order) into tables, headings, verse and prose paragraphs. Geometry may
		 * be points, pixels, or characters and lines for plain text; tables only when withTables.
		 */
		Page layout(List<Line> lines, double pageW, boolean ocr, boolean withTables) {
			Page pg = new Page();
			// Confidence and word count are taken before tables() removes words from lines.
			List<Word> all = lines.stream().flatMap(l -> l.words.stream()).toList();
			pg.words = all.size();
			pg.meanConf = meanConf(all);
			if (lines.isEmpty())
				return pg;
			// Body line height: the median over words, so the many words of body lines outweigh a few big lines.
			double bodyH = median(lines.stream().flatMap(l -> l.words.stream().map(w -> l.h())).toList(), 1);
			List<Double> gaps = new ArrayList<>();
			for (int i = 1; i < lines.size(); i++) {
				double gp = lines.get(i).y0 - lines.get(i - 1).y1;
				// Gaps much below zero (text jumping back up, as between columns) are ignored;
				// small overlaps count as zero.
				if (gp > -bodyH / 2)
					gaps.add(Math.max(0, gp));
			}
			// Without gaps the median defaults to half a body line; right is the text's rightmost
			// extent used for verse detection.
			double gap = median(gaps, bodyH / 2), right = lines.stream().mapToDouble(l -> l.x1).max().getAsDouble();
			List<Line> rest = withTables && o.detectTables ? tables(lines, bodyH) : lines;
			// The page's majority letter script, used to mark low-confidence words in other
			// scripts.
			Character.UnicodeScript pageScript = script(all.stream().map(Word::text).collect(Collectors.joining()));
			List<List<Line>> groups = new ArrayList<>();
			Line prev = null;
			for (Line l : rest) {
				// A new group starts at a table, a block change, a gap above the threshold (bodyH
				// 10, gap 4, multiplier 1.5 breaks above 6), a jump back up, or a change between
				// tall and normal lines.
				if (prev == null || l.table != null || prev.table != null || l.block != prev.block
						|| l.y0 - prev.y1 > o.ocrParagraphGapMultiplier * gap + 1e-6 || l.y0 < prev.y0 - bodyH / 2
						|| (l.h() >= 1.25 * bodyH) != (prev.h() >= 1.25 * bodyH))
					groups.add(new ArrayList<>());
				groups.get(groups.size() - 1).add(l);
				prev = l;
			}
			StringBuilder t = pg.text;
			boolean prevKept = false;
			for (List<Line> grp : groups) {
				if (grp.get(0).table != null) {
					// Tables keep one row per line with tab-separated cells and a blank line
					// before them.
					t.append(t.length() > 0 ? "\n\n" : "").append(String.join("\n", grp.get(0).table));
					prevKept = true;
					continue;
				}
				String joined = grp.stream().map(Line::text).collect(Collectors.joining(" "));
				double h = grp.stream().mapToDouble(Line::h).average().getAsDouble();
				double left = grp.stream().mapToDouble(l -> l.x0).min().getAsDouble();
				double width = grp.stream().mapToDouble(l -> l.x1).max().getAsDouble() - left;
				// Short groups of one or two tall lines are headings: with bodyH 10, average
				// height 20 gives level 1, 16 gives level 2 and 13 gives level 3.
				int level = o.detectHeadings && grp.size() <= 2 && h >= 1.25 * bodyH && joined.length() <= o.maxHeadingLineChars
						&& width <= o.maxHeadingLineFraction * pageW ? (h >= 1.9 * bodyH ? 1 : h >= 1.5 * bodyH ? 2 : 3) : 0;
				// Verse: most lines end well short of the text's right edge, i.e. the breaks were deliberate.
				int deliberate = 0;
				// The last line is skipped because its short end says nothing about a deliberate
				// break.
				for (int i = 0; i < grp.size() - 1; i++)
					if (right - grp.get(i).x1 > o.deliberateBreakSpaceFraction * (right - left))
						deliberate++;
				// Five lines with three deliberate breaks give 3 ≥ 0.6 × 4 = 2.4, so the line
				// breaks are kept.
				boolean kept = level == 0 && grp.size() > 1
						&& (o.preserveLineBreaks || deliberate > 0 && deliberate >= o.verseRunMajorityThreshold * (grp.size() - 1));
				if (t.length() > 0)
					t.append(kept || prevKept ? "\n\n" : "\n");
				if (level > 0)
					pg.headings.add(new int[] { t.length(), level });
				Character.UnicodeScript grpScript = script(joined);
				for (int i = 0; i < grp.size(); i++) {
					Line l = grp.get(i);
					if (i > 0)
						t.append(kept ? "\n" : t.charAt(t.length() - 1) == '-' ? "" : " ");
					int ls = t.length();
					for (Word w : l.words) {
						if (t.length() > ls)
							t.append(' ');
						int ws = t.length();
						t.append(w.text);
						// Only OCR words with a known confidence below the threshold are marked.
						if (!ocr || w.conf < 0 || w.conf >= o.lowConfidenceThreshold)
							continue;
						Character.UnicodeScript sc = script(w.text);
						// A low-confidence word in a script other than the page's gets the foreign
						// colour instead of the low-confidence one.
						if (o.flagLowConfidenceForeignScriptWords && sc != null && pageScript != null && sc != pageScript)
							pg.foreign.add(new int[] { ws, t.length() });
						else if (o.highlightLowConfidenceText)
							pg.lowConf.add(new int[] { ws, t.length() });
					}
					Character.UnicodeScript sc = script(l.text());
					// A whole short line in another script than its paragraph is marked, when
					// enough other words remain on the page and in the paragraph.
					if (o.flagForeignScriptLinesInParagraph && grp.size() > 1 && sc != null && grpScript != null && sc != grpScript
							&& l.words.size() <= o.maxForeignLineWords
							&& all.size() - l.words.size() >= o.minOtherLineWordsForForeignLineExclusion
							&& grp.stream().mapToInt(x -> x.words.size()).sum() - l.words.size() >= o.minOtherLineWordsForForeignLineExclusion)
						pg.foreign.add(new int[] { ls, t.length() });
				}
				prevKept = kept;
			}
			return pg;
		}

		/**
		 * Finds grid-like runs of visual rows (words grouped by height on the page) and replaces their words by one
		 * table line, whose rows hold the cells joined by tabs. Returns the lines left, with the table lines in place.
		 */
		List<Line> tables(List<Line> lines, double bodyH) {
			List<Word> words = new ArrayList<>(lines.stream().flatMap(l -> l.words.stream()).toList());
			// Rows are rebuilt from word centres, so words of different source lines at the same
			// height join one row.
			words.sort(Comparator.comparingDouble(w -> (w.y0 + w.y1) / 2));
			List<List<Word>> rows = new ArrayList<>();
			for (Word w : words) {
				List<Word> last = rows.isEmpty() ? null : rows.get(rows.size() - 1);
				// A word joins the current row when its centre is within half a body line of the
				// row's first word.
				if (last == null || Math.abs((w.y0 + w.y1) / 2 - (last.get(0).y0 + last.get(0).y1) / 2) > bodyH / 2)
					rows.add(last = new ArrayList<>());
				last.add(w);
			}
			Map<Word, Line> tableOf = new HashMap<>();
			int start = 0;
			// The extra pass with row == null flushes the last run.
			for (int i = 0; i <= rows.size(); i++) {
				List<Word> row = i < rows.size() ? rows.get(i) : null;
				int n = row == null ? 0 : cells(row, bodyH).size();
				// A row qualifies with at least two cells, enough words, and no more than six
				// words per cell on average.
				boolean candidate = n >= 2 && row.size() >= o.minTableRowWords && row.size() <= 6 * n;
				// The run continues while rows qualify and sit within four body lines of the
				// previous row.
				if (candidate && (i == start || row.get(0).y0 - rows.get(i - 1).get(0).y1 <= 4 * bodyH))
					continue;
				List<List<Word>> run = rows.subList(start, i);
				// A qualifying row that broke the run by distance starts the next run; a
				// non-qualifying row is skipped.
				start = candidate ? i : i + 1;
				if (run.size() < o.minTableRows)
					continue;
				List<Double> xs = run.stream().flatMap(r -> cells(r, bodyH).stream()).map(c -> c.get(0).x0).sorted().toList();
				List<Double> cols = new ArrayList<>();
				// Cell start positions sorted and split where neighbours are more than a body line
				// apart; each cluster is a column candidate.
				for (int k = 0, from = 0; k <= xs.size(); k++)
					if (k == xs.size() || k > from && xs.get(k) - xs.get(k - 1) > bodyH) {
						final double lo = xs.get(from), hi = xs.get(k - 1);
						long filled = run.stream().filter(r -> cells(r, bodyH).stream().anyMatch(c -> c.get(0).x0 >= lo && c.get(0).x0 <= hi)).count();
						// A cluster becomes a column, at its leftmost x, when enough rows have a
						// cell starting in it.
						if (filled >= o.minColumnFillRatio * run.size())
							cols.add(lo);
						from = k;
					}
				long aligned = run.stream().filter(r -> cells(r, bodyH).stream()
						.allMatch(c -> cols.stream().anyMatch(x -> Math.abs(c.get(0).x0 - x) <= bodyH))).count();
				// The run is dropped unless the column count is in range and enough rows align
				// fully with the columns.
				if (cols.size() < 2 || cols.size() > o.maxTableColumns || aligned < o.tableGutterConsistency * run.size())
					continue;
				Line table = new Line(-1);
				table.table = new ArrayList<>();
				for (List<Word> r : run) {
					String[] cell = new String[cols.size()];
					Arrays.fill(cell, "");
					for (List<Word> c : cells(r, bodyH)) {
						int col = 0;
						// A cell goes to the last column whose start is at most one body line
						// right of the cell's start.
						while (col + 1 < cols.size() && cols.get(col + 1) <= c.get(0).x0 + bodyH)
							col++;
						// Cells landing in the same column are merged with a space.
						cell[col] = (cell[col] + " " + c.stream().map(Word::text).collect(Collectors.joining(" "))).strip();
					}
					table.table.add(String.join("\t", cell));
					// Every word of a table row maps to its table line, so it can be swapped in
					// later.
					r.forEach(w -> tableOf.put(w, table));
				}
			}
			if (tableOf.isEmpty())
				return lines;
			List<Line> out = new ArrayList<>();
			// The table line takes the place of the first line that contains one of its words.
			for (Line l : lines) {
				for (Word w : l.words)
					if (tableOf.containsKey(w) && !out.contains(tableOf.get(w)))
						out.add(tableOf.get(w));
				l.words.removeIf(tableOf::containsKey);
				if (!l.words.isEmpty())
					out.add(l);
			}
			return out;
		}

		/* -------------------------------------------------------------- image clean-up */

		BufferedImage preprocess(BufferedImage src, double[] scale) {
			int w = src.getWidth(), h = src.getHeight();
			int[] px = src.getRGB(0, 0, w, h, null, 0, w);
			int[] g = new int[w * h];
			for (int i = 0; i < g.length; i++) {
				int r = px[i] >> 16 & 255, gr = px[i] >> 8 & 255, b = px[i] & 255;
				int chroma = Math.max(r, Math.max(gr, b)) - Math.min(r, Math.min(gr, b));
				// Luminance with the usual 299/587/114 weights; coloured ink becomes white first
				// when suppressed.
				g[i] = o.suppressColoredInk && chroma > o.coloredInkChromaThreshold ? 255 : (r * 299 + gr * 587 + b * 114) / 1000;
			}
			if (o.enhanceContrast) {
				int[] hist = new int[256];
				for (int v : g)
					hist[v]++;
				int lo = 0, hi = 255;
				// Clips the darkest and lightest 1% of pixels and stretches the rest: with lo 20
				// and hi 220, value 120 becomes 127.
				for (int c = 0; (c += hist[lo]) < g.length / 100 && lo < 254;)
					lo++;
				for (int c = 0; (c += hist[hi]) < g.length / 100 && hi > 1;)
					hi--;
				// A range of 10 or less is left alone rather than stretched.
				if (hi - lo > 10)
					for (int i = 0; i < g.length; i++)
						g[i] = Math.max(0, Math.min(255, (g[i] - lo) * 255 / (hi - lo)));
			}
			if (o.despeckleImages && o.maxSpeckleSizePx > 0)
				despeckle(g, w, h);
			BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY);
			for (int i = 0; i < g.length; i++)
				px[i] = 0xFF000000 | g[i] << 16 | g[i] << 8 | g[i];
			out.setRGB(0, 0, w, h, px, 0, w);
			if (o.deskewImages) {
				// Skew and character height are measured on the unrotated grey array, not on out.
				double a = skew(g, w, h);
				if (Math.abs(a) >= 0.1)
					out = transform(out, w, h, AffineTransform.getRotateInstance(Math.toRadians(-a), w / 2.0, h / 2.0));
			}
			if (o.autoUpscaleSmallText) {
				double ch = charHeight(g, w, h);
				double f = ch > 0 ? Math.min(o.maxUpscaleFactor, o.minCharHeightPx / ch) : 1;
				if (f > 1.01) {
					// Reported back so ocr() can scale the dpi handed to Tesseract.
					scale[0] = f;
					out = transform(out, (int) (w * f), (int) (h * f), AffineTransform.getScaleInstance(f, f));
				}
			}
			return out;
		}

		/** Whitens dark blobs no larger than maxSpeckleSizePx with no other ink within speckleIsolationGapPx. */
		void despeckle(int[] g, int w, int h) {
			// Breadth-first flood fill over 8-connected dark pixels; each blob gets its own label.
			int[] label = new int[g.length], queue = new int[g.length];
			int id = 0;
			for (int s = 0; s < g.length; s++) {
				if (label[s] != 0 || g[s] >= o.speckleBinarizationThreshold)
					continue;
				id++;
				int qs = 0, qe = 0, x0 = w, y0 = h, x1 = 0, y1 = 0;
				queue[qe++] = s;
				label[s] = id;
				while (qs < qe) {
					// The queue holds the blob's pixels in order, which later serves to whiten
					// them.
					int p = queue[qs++], x = p % w, y = p / w;
					x0 = Math.min(x0, x);
					x1 = Math.max(x1, x);
					y0 = Math.min(y0, y);
					y1 = Math.max(y1, y);
					for (int dy = -1; dy <= 1; dy++)
						for (int dx = -1; dx <= 1; dx++) {
							int nx = x + dx, ny = y + dy, q = ny * w + nx;
							if (nx >= 0 && ny >= 0 && nx < w && ny < h && label[q] == 0 && g[q] < o.speckleBinarizationThreshold) {
								label[q] = id;
								queue[qe++] = q;
							}
						}
				}
				// Size is the larger side of the bounding box; larger blobs are kept.
				if (Math.max(x1 - x0, y1 - y0) + 1 > o.maxSpeckleSizePx)
					continue;
				int gap = o.speckleIsolationGapPx;
				boolean isolated = true;
				// Any dark pixel of another blob inside the box widened by the gap marks the blob
				// as not isolated.
				for (int y = Math.max(0, y0 - gap); isolated && y <= Math.min(h - 1, y1 + gap); y++)
					for (int x = Math.max(0, x0 - gap); x <= Math.min(w - 1, x1 + gap); x++)
						if (g[y * w + x] < o.speckleBinarizationThreshold && label[y * w + x] != id) {
							isolated = false;
							break;
						}
				if (isolated)
					for (int i = 0; i < qe; i++)
						g[queue[i]] = 255;
			}
		}
	}

	/** Skew in degrees (-5..5) that gives the sharpest horizontal ink profile. */
	static double skew(int[] g, int w, int h) {
		List<int[]> ink = new ArrayList<>();
		// Samples about 400,000 pixels: a 2480 × 3508 page gives step 4.
		int step = Math.max(1, (int) Math.sqrt(w * (double) h / 400_000));
		for (int y = 0; y < h; y += step)
			for (int x = 0; x < w; x += step)
				if (g[y * w + x] < 128)
					ink.add(new int[] { x, y });
		double best = 0, bestScore = -1;
		// Tries 41 angles from -5 to 5 degrees in steps of 0.25.
		for (double a = -5; a <= 5.001; a += 0.25) {
			double t = Math.tan(Math.toRadians(a));
			long[] bins = new long[h + w + 2];
			for (int[] p : ink) {
				// Each sampled ink point is projected onto rows tilted by the angle; adding w/2
				// keeps most indices non-negative.
				int b = (int) Math.round(p[1] - (p[0] - w / 2.0) * t) + w / 2;
				if (b >= 0 && b < bins.length)
					bins[b]++;
			}
			double score = 0;
			for (long v : bins)
				score += (double) v * v;
			// The sum of squared bin counts peaks when text lines fall into few bins; a later
			// angle wins only if its score is higher by a small relative margin.
			if (score > bestScore + 1e-9 * score) {
				bestScore = score;
				best = a;
			}
		}
		return best;
	}

	/** Median height of the ink rows' runs (text lines), 0 when there is no ink. */
	static double charHeight(int[] g, int w, int h) {
		List<Integer> runs = new ArrayList<>();
		int run = 0;
		// Runs to h inclusive so an ink run touching the bottom is still closed.
		for (int y = 0; y <= h; y++) {
			boolean ink = false;
			for (int x = 0; y < h && x < w && !ink; x++)
				ink = g[y * w + x] < 128;
			if (ink)
				run++;
			else if (run > 0) {
				// Runs under three rows are ignored as noise.
				if (run >= 3)
					runs.add(run);
				run = 0;
			}
		}
		// For an even count the upper of the two middle values is taken.
		return runs.isEmpty() ? 0 : runs.stream().sorted().toList().get(runs.size() / 2);
	}

	private static BufferedImage transform(BufferedImage src, int w, int h, AffineTransform t) {
		// The canvas is prefilled white so areas the transform leaves uncovered read as paper.
		BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY);
		Graphics2D g = out.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, w, h);
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		g.drawImage(src, t, null);
		g.dispose();
		return out;
	}

	/* ------------------------------------------------------------------ text-layer checks */

	private static final Pattern BBOX = Pattern.compile("<(page|block|line|word) ([^>]*)>(?:([^<]*)</word>)?");
	private static final Pattern ATTR = Pattern.compile("(\\w+)=\"([\\d.]+)\"");

	/** Lines of pdftotext -bbox-layout output; pageW[0] gets the page width. */
	private static List<Line> bbox(String html, double[] pageW) {
		List<Line> lines = new ArrayList<>();
		int block = 0;
		Matcher m = BBOX.matcher(html);
		while (m.find()) {
			Map<String, Double> a = new HashMap<>();
			Matcher am = ATTR.matcher(m.group(2));
			while (am.find())
				a.put(am.group(1), Double.parseDouble(am.group(2)));
			switch (m.group(1)) {
			// Coordinates are in PDF points; a missing width gives 0.
			case "page" -> pageW[0] = a.getOrDefault("width", 0.0);
			case "block" -> block++;
			case "line" -> lines.add(new Line(block));
			default -> {
				String t = unligature(m.group(3)).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
						.replace("&apos;", "'").replace("&amp;", "&").strip();
				// Words appearing before any line tag are dropped.
				if (!t.isEmpty() && !lines.isEmpty())
					lines.get(lines.size() - 1).add(new Word(t, a.get("xMin"), a.get("yMin"), a.get("xMax"), a.get("yMax"), -1));
			}
			}
		}
		// Lines whose words were all blank are removed.
		lines.removeIf(l -> l.words.isEmpty());
		return lines;
	}

	/** Puts a raw-order line's words into a geometry line, spread evenly over its width. */
	private static void respace(Line l, String raw) {
		String[] ws = raw.strip().split("\\s+");
		// The line's width is split evenly among the raw words, since raw order has no per-word
		// geometry.
		double x0 = l.x0, step = (l.x1 - l.x0) / ws.length, y0 = l.y0, y1 = l.y1;
		l.words.clear();
		for (int i = 0; i < ws.length; i++)
			l.words.add(new Word(ws[i], x0 + i * step, y0, x0 + (i + 1) * step, y1, -1));
	}

	/** Typographic ligatures (U+FB00..FB06, e.g. "\uFB01") back to their letters. */
	private static String unligature(String s) {
		// NFKC turns each ligature character into its separate letters; other characters are
		// untouched.
		return Pattern.compile("[\uFB00-\uFB06]").matcher(s).replaceAll(m -> Normalizer.normalize(m.group(), Normalizer.Form.NFKC));
	}

	private static int nonSpace(String s) {
		// Counts code points, so a surrogate pair counts once.
		return (int) s.codePoints().filter(c -> !Character.isWhitespace(c)).count();
	}

	/** {words starting with a Kannada combining mark, Kannada words}: a sign of a broken ToUnicode map. */
	static int[] orphanedMarks(String text) {
		int orphan = 0, kannada = 0;
		for (String w : text.split("\\s+"))
			if (!w.isEmpty() && script(w) == Character.UnicodeScript.KANNADA) {
				kannada++;
				// Only the first code point decides whether a Kannada word is orphaned.
				int t = Character.getType(w.codePointAt(0));
				if (t == Character.NON_SPACING_MARK || t == Character.COMBINING_SPACING_MARK)
					orphan++;
			}
		return new int[] { orphan, kannada };
	}

	/** Kannada typed in a legacy ASCII font (Nudi/Baraha) comes out as Latin letters mixed with Latin-1 signs. */
	static boolean looksAsciiHack(String text) {
		int all = 0, latin1 = 0, kannada = 0;
		for (int c : text.codePoints().toArray()) {
			if (Character.isWhitespace(c))
				continue;
			all++;
			// Letters and signs of the upper Latin-1 range count, except two excluded code points.
			if (c >= 0xA1 && c <= 0xFF && c != 0xD7 && c != 0xF7)
				latin1++;
			else if (Character.UnicodeScript.of(c) == Character.UnicodeScript.KANNADA)
				kannada++;
		}
		// At least 20 non-space characters, 10% or more from that range, and under 10% Kannada:
		// 100 characters with 12 such and 3 Kannada gives true.
		return all >= 20 && latin1 * 10 >= all && kannada * 10 < all;
	}

	/* ------------------------------------------------------------------ layout */

	/** Majority script of the letters in s, null when it has none. */
	static Character.UnicodeScript script(String s) {
		Map<Character.UnicodeScript, Integer> n = new HashMap<>();
		// Only letters count, so digits, marks and punctuation do not affect the result; on a tie
		// the winner depends on hash map order.
		s.codePoints().filter(Character::isLetter).forEach(c -> n.merge(Character.UnicodeScript.of(c), 1, Integer::sum));
		return n.entrySet().stream().max(Map.Entry.comparingByValue()).map(Map.Entry::getKey).orElse(null);
	}

	private static Character.UnicodeScript langScript(String lang) {
		// Languages not listed here have no script and are never filtered by detect().
		return switch (lang) {
		case "kan" -> Character.UnicodeScript.KANNADA;
		case "eng", "deu", "fra", "spa", "ita", "por", "nld" -> Character.UnicodeScript.LATIN;
		case "hin", "san", "mar", "nep" -> Character.UnicodeScript.DEVANAGARI;
		case "tam" -> Character.UnicodeScript.TAMIL;
		case "tel" -> Character.UnicodeScript.TELUGU;
		case "mal" -> Character.UnicodeScript.MALAYALAM;
		default -> null;
		};
	}

	private static double meanConf(List<?> linesOrWords) {
		// Accepts lines or words; words of unknown confidence are excluded and an empty set gives
		// 0.
		return linesOrWords.stream().flatMap(x -> x instanceof Line l ? l.words.stream() : java.util.stream.Stream.of((Word) x))
				.filter(w -> w.conf >= 0).mapToDouble(Word::conf).average().orElse(0);
	}

	/** A visual row's words split into cells at gaps wider than a body line's height. */
	private static List<List<Word>> cells(List<Word> row, double bodyH) {
		// Words are sorted left to right before splitting.
		List<Word> ws = row.stream().sorted(Comparator.comparingDouble(Word::x0)).toList();
		List<List<Word>> cells = new ArrayList<>();
		for (int i = 0; i < ws.size(); i++) {
			if (i == 0 || ws.get(i).x0 - ws.get(i - 1).x1 > bodyH)
				cells.add(new ArrayList<>());
			cells.get(cells.size() - 1).add(ws.get(i));
		}
		return cells;
	}

	private static double median(List<Double> v, double none) {
		// For an even count this takes the upper middle element.
		return v.isEmpty() ? none : v.stream().sorted().toList().get(v.size() / 2);
	}
}
