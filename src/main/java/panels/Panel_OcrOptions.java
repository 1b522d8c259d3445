/*
 * Presents PdfImporter.Options settings as labeled controls in a tabbed panel layered over a host
 * pane, then runs the PDF import on a background SwingWorker. Each setting is a BoundField that
 * pairs one Swing control with a getter and setter on Options and a string form for a Properties
 * file. The typed factories register each field both in its tab's list and in the shared fields
 * list while the constructor builds the tabs. Control values start from a fresh Options, are
 * overridden by the saved properties file, are copied into a new Options on Import, and are
 * written back to the file on Import and Close. Importer progress travels through publish and
 * process into the progress bar and status label.
 */
package panels;

import gui.KavanaTextPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;
import java.util.function.BiConsumer;
import java.util.function.Function;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingWorker;
import javax.swing.filechooser.FileNameExtensionFilter;

import textProcessor.PdfImporter;

/**
 * A centered options panel for tuning every setting on {@link PdfImporter.Options},
 * grouped into one tab per category, then importing a PDF with them.
 * <p>
 * Every field's last-used value is remembered (persisted to
 * {@code ~/.pdfimporter/import-panel.properties}) so the panel comes back the way
 * it was left.
 */
public class Panel_OcrOptions extends JPanel
{
	private static final long serialVersionUID = 1L;

	/** Where the last-used option selections are persisted between sessions. */
	private static final Path CONFIG_FILE = Path.of(System.getProperty("user.home"), ".pdfimporter", "import-panel.properties");

	/**
	 * Only passed through to PdfImporter.importPdf as the import target.
	 */
	private final KavanaTextPane editor;
	/**
	 * The panel is added to this pane in showCentered. closePanel also removes the panel from it
	 * when the panel has no parent.
	 */
	private final JLayeredPane hostLayer;
	/**
	 * Never reassigned after construction, so when it is null every Import click opens a new
	 * chooser, and the file picked there is used for that one import only.
	 */
	private File pdfFile;

	/** Every bound field across all tabs, in the order they were built. */
	private final List<BoundField<?>> fields = new ArrayList<>();

	/**
	 * Starts as a single space rather than empty text so the label keeps one line of text height
	 * before the first status message arrives.
	 */
	private final JLabel statusLabel = new JLabel(" ");
	/**
	 * Hidden until an import starts. It stays indeterminate until the first progress report
	 * supplies a page count, and is hidden again when the worker finishes.
	 */
	private final JProgressBar progressBar = new JProgressBar();
	/**
	 * Disabled while an import runs so a second worker cannot be started from this panel. done()
	 * re-enables it whether the import succeeded or failed.
	 */
	private final JButton importButton = new JButton("Import");
	private final JButton closeButton = new JButton("Close");

	/**
	 * @param editor    the editor to import into
	 * @param hostLayer the layered pane to show the centered panel over
	 */
	public Panel_OcrOptions(final KavanaTextPane editor, final JLayeredPane hostLayer)
	{
		this(editor, hostLayer, null);
	}

	/**
	 * @param editor    the editor to import into
	 * @param hostLayer the layered pane to show the centered panel over
	 * @param pdfFile   the file to import, or null to prompt for one on import
	 */
	public Panel_OcrOptions(final KavanaTextPane editor, final JLayeredPane hostLayer, final File pdfFile)
	{
		// The vertical gap of 8 separates the tabbed centre from the status and button area in the
		// south.
		super(new BorderLayout(0, 8));
		this.editor = editor;
		this.hostLayer = hostLayer;
		this.pdfFile = pdfFile;

		// showCentered uses the preferred size, 430 by 580, as the panel's bounds.
		setMinimumSize(new Dimension(250, 450));
		setPreferredSize(new Dimension(430, 580));
		setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createRaisedBevelBorder(),
				BorderFactory.createEmptyBorder(8, 8, 8, 8)));

		/* ---- One tab per category of settings ---- */
		final var categories = new LinkedHashMap<String, List<BoundField<?>>>();
		// Each builder call also appends its fields to the shared fields list, so that list ends
		// up in this tab order. All of this must happen before loadDefaultsThenConfigFile, which
		// walks that list. The LinkedHashMap keeps insertion order, so the tabs appear as listed
		// here.
		categories.put("Language", languageFields());
		categories.put("Extraction", extractionFields());
		categories.put("Structure", structureFields());
		categories.put("Confidence", confidenceFields());
		categories.put("Image Prep", imagePrepFields());
		categories.put("Performance", performanceFields());

		// buildTab wraps each tab in its own scroll pane, so a long category such as Extraction
		// scrolls without pushing the status row and buttons off the panel.
		final JTabbedPane tabs = new JTabbedPane();
		for (final var entry : categories.entrySet())
			tabs.addTab(entry.getKey(), buildTab(entry.getValue()));
		add(tabs, BorderLayout.CENTER);

		/* ---- Status + progress + buttons (always visible, outside the scrolling tabs) ---- */
		progressBar.setStringPainted(true);
		progressBar.setVisible(false);

		final JPanel statusRow = new JPanel(new BorderLayout());
		statusRow.add(statusLabel, BorderLayout.NORTH);
		statusRow.add(progressBar, BorderLayout.SOUTH);

		// Close is added before Import, so Import is the rightmost button.
		final JPanel buttonRow = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonRow.add(closeButton);
		buttonRow.add(importButton);

		final JPanel south = new JPanel(new BorderLayout(0, 4));
		south.add(statusRow, BorderLayout.NORTH);
		south.add(buttonRow, BorderLayout.SOUTH);
		add(south, BorderLayout.SOUTH);

		// Persisting before removal means edits made without importing are still restored the next
		// time the panel opens.
		closeButton.addActionListener(e -> { persistCurrentSelections(); closePanel(); });
		importButton.addActionListener(e -> onImportClicked());

		/* Defaults first, last-used config file (if any) second - so fields without a saved value yet still start sensible. */
		loadDefaultsThenConfigFile();
	}

	/**
	 * Centers this panel over the host layer and shows it there.
	 */
	public void showCentered()
	{
		// Example: a host of 1000 by 800 and a preferred size of 430 by 580 give x = 285 and y =
		// 110. When the host is smaller than the panel, Math.max pins that edge to 0 instead of
		// letting it go negative.
		final Dimension size = getPreferredSize();
		final Dimension parentSize = hostLayer.getSize();
		final int x = Math.max(0, (parentSize.width - size.width) / 2);
		final int y = Math.max(0, (parentSize.height - size.height) / 2);
		setBounds(x, y, size.width, size.height);

		// A JLayeredPane has no layout manager by default, so the explicit setBounds above is what
		// positions the panel. PALETTE_LAYER puts it above content on the default layer.
		hostLayer.add(this, JLayeredPane.PALETTE_LAYER);
		hostLayer.revalidate();
		hostLayer.repaint();
	}

	/**
	 * Imports the file this panel was opened for - unless this panel was constructed
	 * without one, in which case it prompts for one to be picked here instead.
	 */
	@SuppressWarnings("resource")
	private void onImportClicked()
	{
		// The constructor's file is used when one was given. Otherwise a chooser filtered to .pdf
		// opens, and cancelling or closing it ends the click with nothing saved or changed.
		File file = pdfFile;
		if (file == null)
		{
			final var chooser = new JFileChooser();
			chooser.setFileFilter(new FileNameExtensionFilter("PDF Documents", "pdf"));

			final int result = chooser.showOpenDialog(this);
			if (result != JFileChooser.APPROVE_OPTION)
				return;
			file = chooser.getSelectedFile();
		}
		// A separate final copy is needed because file may be reassigned above. Only effectively
		// final locals can be captured by the worker and the progress lambda.
		final File chosenFile = file;

		// The Options is filled from the controls on the event thread before the worker starts.
		// Editing the panel afterwards therefore does not change an import that is already
		// running.
		final var options = new PdfImporter.Options();
		for (final BoundField<?> f : fields)
			f.saveTo(options);

		/* Save whatever was just chosen, so reopening this panel next time picks up where this one left off. */
		persistCurrentSelections();

		// Switches the UI into its busy state. The bar is indeterminate because the page count is
		// not known yet.
		importButton.setEnabled(false);
		progressBar.setVisible(true);
		progressBar.setIndeterminate(true);
		statusLabel.setText("Importing " + chosenFile.getName() + " ...");

		final SwingWorker<Void, String> worker = new SwingWorker<>()
		{
			// Captured when the worker is constructed, just before execute, so the rate below also
			// includes any start-up time before the first page.
			private final long startNanos = System.nanoTime();

			@Override
			protected Void doInBackground() throws Exception
			{
				// The callback receives the page index, the page total and whether the page went
				// through OCR. It runs inside the background work, so it only builds a string and
				// hands it to publish, which delivers it to process on the event thread.
				PdfImporter.importPdf(chosenFile, editor, options, (pageIndex, totalPages, wasImagePage) -> {
					final double elapsedSeconds = (System.nanoTime() - startNanos) / 1_000_000_000.0;
					// The 0.001-second floor prevents a division by zero on a very fast first
					// report.
					final double pagesPerSecond = pageIndex / Math.max(elapsedSeconds, 0.001);
					// Example: page 6 of 20 reported after 3.0 seconds gives 2 pages per second
					// and 14 remaining pages. That is 7 seconds, shown as "ETA 7s remaining".
					final int remainingPages = totalPages - pageIndex;
					/* No ETA until at least three pages have been processed. */
					final String eta = (pageIndex < 3 || pagesPerSecond <= 0)
							? "estimating time remaining..."
							: "ETA " + formatDuration(remainingPages / pagesPerSecond) + " remaining";
					// Packed as page|total|text so process can recover the two numbers. process
					// splits with a limit of 3, so everything after the second bar stays in the
					// text part.
					publish(pageIndex + "|" + totalPages + "|Page " + pageIndex + " / " + totalPages
							+ (wasImagePage ? "  (OCR)" : "  (text)") + "  -  " + eta);
				});
				// The result type is Void, so there is nothing to return. A failure surfaces as an
				// exception from get() in done().
				return null;
			}

			@Override
			protected void process(final List<String> chunks)
			{
				if (chunks.isEmpty())
					return;

				// Each published string carries the full current state, so only the newest string
				// in the batch is shown and earlier ones are skipped.
				final String latest = chunks.get(chunks.size() - 1);
				final String[] parts = latest.split("\\|", 3);
				final int pageIndex = Integer.parseInt(parts[0]);
				final int totalPages = Integer.parseInt(parts[1]);
				// The first real report switches the bar from indeterminate to a determinate
				// 0-to-total range.
				if (progressBar.isIndeterminate())
					progressBar.setIndeterminate(false);

				// Example: the chunk "6|20|Page 6 / 20  (OCR) ..." sets the bar to 6 of 20 and
				// paints "6 / 20 pages" on it.
				progressBar.setMinimum(0);
				progressBar.setMaximum(totalPages);
				progressBar.setValue(pageIndex);
				progressBar.setString(pageIndex + " / " + totalPages + " pages");
				statusLabel.setText(parts[2]);
			}

			@Override
			protected void done()
			{
				// Runs on the event thread after doInBackground ends, whether normally or by
				// exception. The busy state is cleared before get() so it is undone on both paths.
				importButton.setEnabled(true);
				progressBar.setIndeterminate(false);
				progressBar.setVisible(false);

				try
				{
					get();
					// get() rethrows any failure from doInBackground, so reaching this line means
					// the import finished. The panel then closes itself.
					statusLabel.setText("Import complete.");
					closePanel();
				}
				catch (final Exception ex)
				{
					// get() wraps the worker's exception in an ExecutionException, so the cause
					// carries the importer's own message. An exception without a cause, such as an
					// interruption, is reported as it is.
					final Throwable cause = (ex.getCause() != null) ? ex.getCause() : ex;
					statusLabel.setText("Import failed: " + cause.getMessage());
					// After a failure the panel stays open, so the options can be changed and
					// Import tried again.
					JOptionPane.showMessageDialog(
							Panel_OcrOptions.this,
							cause.getMessage(),
							"PDF Import Failed",
							JOptionPane.ERROR_MESSAGE);
				}
			}
		};

		worker.execute();
	}

	/**
	 * Formats a duration (given in seconds) as a human-readable "Xs" or "Xm Ys" string,
	 * for the ETA shown in the progress status line.
	 */
	private static String formatDuration(final double seconds)
	{
		// Negative input becomes 0 and fractions are rounded. Example: 125.4 rounds to 125, which
		// is 2 minutes and 5 seconds, shown as "2m 5s". 42.6 rounds to 43, shown as "43s". Minutes
		// never roll into hours, so 3725 shows as "62m 5s".
		final long total = Math.max(0, Math.round(seconds));
		final long mins = total / 60;
		final long secs = total % 60;
		return (mins > 0) ? (mins + "m " + secs + "s") : (secs + "s");
	}

	/** Removes this panel from its current parent, or from the host layer if it has none. */
	private void closePanel()
	{
		// The actual parent is preferred, which covers a panel added somewhere other than
		// hostLayer. The hostLayer fallback and the null check handle a panel that was never
		// shown.
		Container parent = getParent();
		if (parent == null)
			parent = hostLayer;

		if (parent != null)
		{
			parent.remove(this);
			parent.revalidate();
			parent.repaint();
		}
	}

	/* ------------------------------------------------------------------------
	 * Last-used config file
	 * ------------------------------------------------------------------------ */

	/**
	 * Loads field values in order of increasing precedence: the options' own defaults
	 * first, then the last-used config file ({@link #CONFIG_FILE}) if one already exists.
	 */
	private void loadDefaultsThenConfigFile()
	{
		// A fresh Options supplies each field's default. Every control gets that value first, so a
		// key absent from the saved file still starts with a sensible value.
		final var defaults = new PdfImporter.Options();
		for (final BoundField<?> f : fields)
			f.loadFrom(defaults);

		// With no saved file yet, as on first use, only the defaults apply.
		if (!Files.isRegularFile(CONFIG_FILE))
			return;

		final var props = new Properties();
		try (InputStream in = Files.newInputStream(CONFIG_FILE))
		{
			// Each field then looks up only its own key, so extra keys in the file are simply
			// unused.
			props.load(in);
			for (final BoundField<?> f : fields)
				f.loadFromProps(props);
		}
		catch (final IOException e)
		{
			// An IOException can only come from opening or loading the file, which both happen
			// before any field is applied. On that path every control therefore keeps its default.
			statusLabel.setText("Could not read saved settings; using defaults.");
		}
	}

	/** Writes every field's current control value out to {@link #CONFIG_FILE}, creating its parent directory as needed. */
	private void persistCurrentSelections()
	{
		// Each field writes its current control value under its key. The keys match the Options
		// field names, so renaming a key makes the old saved value go unused on the next load.
		final var props = new Properties();
		for (final BoundField<?> f : fields)
			f.saveToProps(props);

		try
		{
			// Creates the hidden folder in the home directory on the first save. createDirectories
			// does nothing if the folder already exists.
			final Path dir = CONFIG_FILE.getParent();
			if (dir != null)
				Files.createDirectories(dir);

			// With no open options, newOutputStream creates or truncates the file, so each save
			// replaces the whole previous selection.
			try (OutputStream out = Files.newOutputStream(CONFIG_FILE))
			{
				// store writes this header comment and a timestamp comment line, and load ignores
				// both.
				props.store(out, "PdfImporter.Options - last selection made in OcrOptionsPanel");
			}
		}
		catch (final IOException e)
		{
			// Saving is best-effort. A failure only shows a warning and does not stop the import
			// or the close that called it.
			statusLabel.setText("Warning: could not save settings (" + e.getMessage() + ")");
		}
	}

	/* ------------------------------------------------------------------------
	 * Tab/field layout
	 * ------------------------------------------------------------------------ */

	/** Lays one tab's fields out top-to-bottom, label on the left, control on the right. */
	private JScrollPane buildTab(final List<BoundField<?>> tabFields)
	{
		// One GridBagConstraints is reused for every cell, so each property that varies is set
		// again for each cell. gridwidth and weighty keep their defaults of 1 and 0 for every
		// field row and change only for the filler row after the loop.
		final JPanel panel = new JPanel(new GridBagLayout());
		final GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(3, 4, 3, 4);
		gbc.anchor = GridBagConstraints.WEST;

		int row = 0;

		for (final BoundField<?> f : tabFields)
		{
			/* Labels stay at their natural width (weightx=0). */
			gbc.gridx = 0;
			gbc.gridy = row;
			gbc.weightx = 0;
			gbc.fill = GridBagConstraints.NONE;
			// The label carries the same tooltip that BoundField's constructor puts on the
			// control, so hovering over either shows the same help.
			final JLabel label = new JLabel(f.label);
			label.setToolTipText(f.tooltip);
			panel.add(label, gbc);

			/* Every control fills the remaining width (weightx=1, fill=HORIZONTAL). */
			gbc.gridx = 1;
			gbc.weightx = 1;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			panel.add(f.component, gbc);

			row++;
		}

		/* Filler so leftover vertical space pools here instead of stretching rows apart. */
		gbc.gridx = 0;
		// The filler goes in the row after the last field and spans both columns.
		gbc.gridy = row;
		gbc.gridwidth = 2;
		gbc.weighty = 1;
		gbc.fill = GridBagConstraints.BOTH;
		panel.add(Box.createVerticalGlue(), gbc);

		final JScrollPane scroll = new JScrollPane(panel);
		scroll.setBorder(BorderFactory.createEmptyBorder());
		// A unit increment of 16 pixels makes wheel and arrow scrolling move further per step than
		// the default.
		scroll.getVerticalScrollBar().setUnitIncrement(16);
		return scroll;
	}

	/* ------------------------------------------------------------------------
	 * Field builders - one per category
	 * ------------------------------------------------------------------------ */

	private List<BoundField<?>> languageFields()
	{
		// Each call creates one control, binds it to one Options field through the getter and
		// setter lambdas, and adds it to this list and to the shared list. The key string is the
		// properties-file key.
		final var l = new ArrayList<BoundField<?>>();
		// The language text is stored exactly as typed; this panel does no validation on it.
		str(l, "ocrLanguage", "OCR language(s)", "Tesseract language code(s), e.g. \"eng\" or \"kan+eng\".", o -> o.ocrLanguage, (o, v) -> o.ocrLanguage = v);
		bool(l, "autoDetectLanguage", "Auto-detect script/language", "Run a quick per-page script-detection pass and switch OCR language automatically.", o -> o.autoDetectLanguage, (o, v) -> o.autoDetectLanguage = v);
		bool(l, "restrictToKnownLanguages", "Restrict to known languages", "Only allow language codes already listed in the known-languages file.", o -> o.restrictToKnownLanguages, (o, v) -> o.restrictToKnownLanguages = v);
		bool(l, "autoDownloadLanguages", "Auto-download language data", "Download a Tesseract language's .traineddata automatically if not cached yet.", o -> o.autoDownloadLanguages, (o, v) -> o.autoDownloadLanguages = v);
		// The combo lists values() in declaration order. The saved form is the constant's name, so
		// a renamed constant fails to parse and falls back to the default.
		enumF(l, "multiLanguageStrategy", "Multi-language strategy", "How multiple configured OCR languages are combined.", PdfImporter.MultiLanguageStrategy.class, PdfImporter.MultiLanguageStrategy.values(), o -> o.multiLanguageStrategy, (o, v) -> o.multiLanguageStrategy = v);
		enumF(l, "tessdataVariant", "Tesseract model variant", "FAST is quicker; BEST is slower but more accurate.", PdfImporter.TessdataVariant.class, PdfImporter.TessdataVariant.values(), o -> o.tessdataVariant, (o, v) -> o.tessdataVariant = v);
		return l;
	}

	private List<BoundField<?>> extractionFields()
	{
		final var l = new ArrayList<BoundField<?>>();
		bool(l, "preservePageBreaks", "Preserve page breaks", "Insert an explicit page break in the editor between each imported PDF page.", o -> o.preservePageBreaks, (o, v) -> o.preservePageBreaks = v);
		// For intF and dbl the three numbers are the minimum, maximum and step. Saved or default
		// values outside the range are clamped into it by setControlValue.
		intF(l, "minCharsForTextPage", "Min chars for text page", 0, 1000, 1, "Minimum non-whitespace characters pdftotext must extract before a page is treated as real text rather than an image.", o -> o.minCharsForTextPage, (o, v) -> o.minCharsForTextPage = v);
		bool(l, "forceOcrAllPages", "Force OCR on all pages", "Ignore any extractable text layer and run OCR on every page unconditionally.", o -> o.forceOcrAllPages, (o, v) -> o.forceOcrAllPages = v);
		bool(l, "detectIncompleteTextExtraction", "Detect incomplete extraction", "Double-check a text page's word count against a quick OCR pass and fall back to OCR if it looks incomplete.", o -> o.detectIncompleteTextExtraction, (o, v) -> o.detectIncompleteTextExtraction = v);
		intF(l, "incompleteExtractionMinExtraWords", "Min extra words", 0, 200, 1, "Minimum extra words the visual OCR count must find over the extracted text before it's considered suspicious.", o -> o.incompleteExtractionMinExtraWords, (o, v) -> o.incompleteExtractionMinExtraWords = v);
		dbl(l, "incompleteExtractionRatio", "Incomplete-extraction ratio", 0.1, 10.0, 0.1, "How much higher the visual word count must be, as a multiple, to flag extraction as incomplete.", o -> o.incompleteExtractionRatio, (o, v) -> o.incompleteExtractionRatio = v);
		dbl(l, "minOcrConfidenceToOverrideExtractedText", "Min confidence to override text", 0.0, 100.0, 0.5, "Minimum OCR confidence (0-100) required before OCR output is allowed to replace already-extracted text.", o -> o.minOcrConfidenceToOverrideExtractedText, (o, v) -> o.minOcrConfidenceToOverrideExtractedText = v);
		dbl(l, "maxOrphanedCombiningMarkFraction", "Max orphaned-mark fraction", 0.0, 1.0, 0.01, "Fraction of word-initial combining marks (dropped base consonants) tolerated before flagging extraction as broken.", o -> o.maxOrphanedCombiningMarkFraction, (o, v) -> o.maxOrphanedCombiningMarkFraction = v);
		intF(l, "minOrphanedCombiningMarkWords", "Min orphaned-mark words", 0, 100, 1, "Minimum number of orphaned-combining-mark words required before that signal is trusted.", o -> o.minOrphanedCombiningMarkWords, (o, v) -> o.minOrphanedCombiningMarkWords = v);
		dbl(l, "minOcrConfidenceWithoutOrphanedMarkEvidence", "Min confidence (no mark evidence)", 0.0, 100.0, 0.5, "Higher confidence bar required to override extracted text when only the weaker word-count signal fired.", o -> o.minOcrConfidenceWithoutOrphanedMarkEvidence, (o, v) -> o.minOcrConfidenceWithoutOrphanedMarkEvidence = v);
		dbl(l, "ocrParagraphGapMultiplier", "OCR paragraph gap multiplier", 0.5, 10.0, 0.1, "How much larger a vertical gap between OCR'd lines must be, relative to the norm, to start a new paragraph.", o -> o.ocrParagraphGapMultiplier, (o, v) -> o.ocrParagraphGapMultiplier = v);
		bool(l, "useBboxTextExtraction", "Use geometry-based (bbox) extraction", "Reconstruct paragraphs from pdftotext's word-position geometry instead of its blank-line signal alone.", o -> o.useBboxTextExtraction, (o, v) -> o.useBboxTextExtraction = v);
		// This field and the next are bound independently. The panel adds no listener that
		// disables one when the other changes.
		bool(l, "autoDetectAsciiHackText", "Auto-detect legacy ASCII-hack fonts",
			"Decide per page, automatically, whether that page needs raw (content-stream order) " +
			"extraction, by checking its own text for the signature of a legacy ASCII-hack Indic " +
			"font (Nudi/Baraha-style). On (default): the setting below is only used as a manual " +
			"override when this is off. Off: the setting below applies to the whole document instead.",
			o -> o.autoDetectAsciiHackText, (o, v) -> o.autoDetectAsciiHackText = v);
		bool(l, "useRawTextExtraction", "Use raw (content-stream order) extraction",
			"Fixes certain legacy-font character corruption on single-column documents, keeping " +
			"paragraph/heading detection via bbox geometry (tables are not detected on this path). " +
			"Scrambles reading order on multi-column layouts - see this field's own notes before " +
			"enabling globally. Only consulted when auto-detection above is off.",
			o -> o.useRawTextExtraction, (o, v) -> o.useRawTextExtraction = v);
		bool(l, "preserveLineBreaks", "Preserve original line breaks", "Keep every original line as its own line instead of word-wrap-joining lines into flowing paragraphs.", o -> o.preserveLineBreaks, (o, v) -> o.preserveLineBreaks = v);
		dbl(l, "deliberateBreakSpaceFraction", "Deliberate-break space fraction", 0.0, 1.0, 0.01, "Fraction threshold used to tell a deliberate line break (e.g. verse) apart from an ordinary word-wrap.", o -> o.deliberateBreakSpaceFraction, (o, v) -> o.deliberateBreakSpaceFraction = v);
		dbl(l, "verseRunMajorityThreshold", "Verse-run majority threshold", 0.0, 1.0, 0.01, "Fraction of a block's lines that must look like deliberate breaks before the whole block is treated as verse.", o -> o.verseRunMajorityThreshold, (o, v) -> o.verseRunMajorityThreshold = v);
		return l;
	}

	private List<BoundField<?>> structureFields()
	{
		final var l = new ArrayList<BoundField<?>>();
		bool(l, "detectHeadings", "Detect headings", "Promote visually larger lines to headings instead of importing everything as body text.", o -> o.detectHeadings, (o, v) -> o.detectHeadings = v);
		// The count limits here start at 1, so a saved 0 is clamped up to 1 on load.
		intF(l, "maxHeadingLineChars", "Max heading line length", 1, 500, 1, "A line longer than this many characters is never treated as a heading.", o -> o.maxHeadingLineChars, (o, v) -> o.maxHeadingLineChars = v);
		dbl(l, "maxHeadingLineFraction", "Max heading line fraction", 0.0, 1.0, 0.01, "A line wider than this fraction of the page is never treated as a heading.", o -> o.maxHeadingLineFraction, (o, v) -> o.maxHeadingLineFraction = v);
		bool(l, "detectTables", "Detect tables", "Recognize grid-like regions and import them as real tables instead of plain text.", o -> o.detectTables, (o, v) -> o.detectTables = v);
		intF(l, "minTableRows", "Min table rows", 1, 50, 1, "Minimum number of rows a region must have before it's recognized as a table.", o -> o.minTableRows, (o, v) -> o.minTableRows = v);
		intF(l, "minTableRowWords", "Min table row words", 1, 50, 1, "Minimum words per row required for a region to count as table-like.", o -> o.minTableRowWords, (o, v) -> o.minTableRowWords = v);
		intF(l, "maxTableColumns", "Max table columns", 1, 50, 1, "Upper bound on the number of columns a detected table may have.", o -> o.maxTableColumns, (o, v) -> o.maxTableColumns = v);
		dbl(l, "tableGutterConsistency", "Table gutter consistency", 0.0, 1.0, 0.01, "How consistently column gutters must line up across rows before a region counts as a table.", o -> o.tableGutterConsistency, (o, v) -> o.tableGutterConsistency = v);
		dbl(l, "minColumnFillRatio", "Min column fill ratio", 0.0, 1.0, 0.01, "Minimum fraction of rows that must have content in a column before it's counted as real.", o -> o.minColumnFillRatio, (o, v) -> o.minColumnFillRatio = v);
		return l;
	}

	private List<BoundField<?>> confidenceFields()
	{
		final var l = new ArrayList<BoundField<?>>();
		bool(l, "highlightLowConfidenceText", "Highlight low-confidence OCR text", "Apply a highlight color to OCR'd words below the confidence threshold so they're easy to find and fix.", o -> o.highlightLowConfidenceText, (o, v) -> o.highlightLowConfidenceText = v);
		dbl(l, "lowConfidenceThreshold", "Low-confidence threshold", 0.0, 100.0, 0.5, "OCR confidence (0-100) below which a word is considered low-confidence.", o -> o.lowConfidenceThreshold, (o, v) -> o.lowConfidenceThreshold = v);
		// The color is shown as the button's background and saved as red,green,blue.
		color(l, "lowConfidenceHighlightColor", "Low-confidence highlight color", "Highlight color applied to low-confidence OCR'd words.", o -> o.lowConfidenceHighlightColor, (o, v) -> o.lowConfidenceHighlightColor = v);
		bool(l, "flagLowConfidenceForeignScriptWords", "Flag foreign-script words", "Flag individual words whose script doesn't match the page's main language.", o -> o.flagLowConfidenceForeignScriptWords, (o, v) -> o.flagLowConfidenceForeignScriptWords = v);
		bool(l, "flagForeignScriptLinesInParagraph", "Flag foreign-script lines", "Flag whole lines within a paragraph whose script doesn't match the surrounding text.", o -> o.flagForeignScriptLinesInParagraph, (o, v) -> o.flagForeignScriptLinesInParagraph = v);
		intF(l, "maxForeignLineWords", "Max foreign line words", 0, 50, 1, "A candidate foreign-script line longer than this many words is excluded from flagging.", o -> o.maxForeignLineWords, (o, v) -> o.maxForeignLineWords = v);
		intF(l, "minOtherLineWordsForForeignLineExclusion", "Min surrounding words", 0, 50, 1, "Minimum words the surrounding same-language lines must have before a short line is excluded from foreign-line flagging.", o -> o.minOtherLineWordsForForeignLineExclusion, (o, v) -> o.minOtherLineWordsForForeignLineExclusion = v);
		return l;
	}

	private List<BoundField<?>> imagePrepFields()
	{
		final var l = new ArrayList<BoundField<?>>();
		// The spinner steps by 25 starting at 72. A saved 2400 loads as 1200 because of clamping.
		intF(l, "ocrDpi", "OCR rasterization DPI", 72, 1200, 25, "Resolution a page is rasterized at before OCR. Higher is more accurate but slower.", o -> o.ocrDpi, (o, v) -> o.ocrDpi = v);
		bool(l, "preprocessOcrImages", "Preprocess images before OCR", "Run the image clean-up steps below before handing each page image to Tesseract.", o -> o.preprocessOcrImages, (o, v) -> o.preprocessOcrImages = v);
		bool(l, "deskewImages", "Deskew images", "Straighten a page image that was scanned slightly rotated.", o -> o.deskewImages, (o, v) -> o.deskewImages = v);
		bool(l, "enhanceContrast", "Enhance contrast", "Boost contrast on the page image before OCR.", o -> o.enhanceContrast, (o, v) -> o.enhanceContrast = v);
		bool(l, "suppressColoredInk", "Suppress colored ink", "Flatten colored stamps/ink marks toward the background before OCR so they don't get read as text.", o -> o.suppressColoredInk, (o, v) -> o.suppressColoredInk = v);
		intF(l, "coloredInkChromaThreshold", "Colored-ink chroma threshold", 0, 255, 1, "Chroma level above which a pixel is treated as colored ink rather than plain text/background.", o -> o.coloredInkChromaThreshold, (o, v) -> o.coloredInkChromaThreshold = v);
		bool(l, "despeckleImages", "Despeckle images", "Remove small isolated specks (scan noise) before OCR.", o -> o.despeckleImages, (o, v) -> o.despeckleImages = v);
		intF(l, "maxSpeckleSizePx", "Max speckle size (px)", 0, 200, 1, "Largest blob size, in pixels, still treated as removable speckle noise.", o -> o.maxSpeckleSizePx, (o, v) -> o.maxSpeckleSizePx = v);
		intF(l, "speckleIsolationGapPx", "Speckle isolation gap (px)", 0, 500, 1, "Minimum empty gap, in pixels, a blob must have around it to be considered isolated speckle.", o -> o.speckleIsolationGapPx, (o, v) -> o.speckleIsolationGapPx = v);
		intF(l, "speckleBinarizationThreshold", "Speckle binarization threshold", 0, 255, 1, "Grayscale threshold used to binarize the image for speckle detection.", o -> o.speckleBinarizationThreshold, (o, v) -> o.speckleBinarizationThreshold = v);
		bool(l, "autoUpscaleSmallText", "Auto-upscale small text", "Scale up a page image whose text is too small for reliable OCR before running it.", o -> o.autoUpscaleSmallText, (o, v) -> o.autoUpscaleSmallText = v);
		dbl(l, "minCharHeightPx", "Min char height (px)", 0.0, 500.0, 0.5, "Character height, in pixels, below which the page is upscaled before OCR.", o -> o.minCharHeightPx, (o, v) -> o.minCharHeightPx = v);
		dbl(l, "maxUpscaleFactor", "Max upscale factor", 1.0, 10.0, 0.1, "Largest factor the page image may be scaled up by.", o -> o.maxUpscaleFactor, (o, v) -> o.maxUpscaleFactor = v);
		return l;
	}

	private List<BoundField<?>> performanceFields()
	{
		final var l = new ArrayList<BoundField<?>>();
		bool(l, "insertImageWhenOcrEmpty", "Insert image when OCR finds nothing", "If OCR comes back empty for a page, insert that page as an image instead of leaving it blank.", o -> o.insertImageWhenOcrEmpty, (o, v) -> o.insertImageWhenOcrEmpty = v);
		// Uses longF because the Options field is a long, so the getter and setter box to Long.
		longF(l, "perPageTimeoutSeconds", "Per-page timeout (seconds)", 1L, 3600L, 1L, "Longest any single external tool call (pdftotext/Tesseract) for one page may run before it's aborted.", o -> o.perPageTimeoutSeconds, (o, v) -> o.perPageTimeoutSeconds = v);
		// Clamped to 1..32 on load, so a saved 0 becomes a single worker.
		intF(l, "pageParallelism", "Parallel pages (workers)", 1, 32, 1, "How many pages to extract/OCR at once on separate threads. 1 = today's one-page-at-a-time behavior. Raising this toward your machine's CPU core count can cut total import time substantially on multi-page documents, since pdftotext/Tesseract calls for different pages don't depend on each other - try your core count first, since going well beyond it mostly just adds contention rather than more speed.", o -> o.pageParallelism, (o, v) -> o.pageParallelism = v);
		return l;
	}

	/* ------------------------------------------------------------------------
	 * BoundField: a labeled input control bound to one Options field
	 * ------------------------------------------------------------------------ */

	private abstract class BoundField<T>
	{
		/**
		 * key names the property in CONFIG_FILE. label and tooltip appear in the tab. getter and
		 * setter move the value between the control and an Options instance. component is the
		 * control placed in the right-hand column.
		 */
		final String key;
		final String label;
		final String tooltip;
		final Function<PdfImporter.Options, T> getter;
		final BiConsumer<PdfImporter.Options, T> setter;
		final JComponent component;

		BoundField(final String key, final String label, final String tooltip,
				final Function<PdfImporter.Options, T> getter,
				final BiConsumer<PdfImporter.Options, T> setter,
				final JComponent component)
		{
			this.key = key;
			this.label = label;
			this.tooltip = tooltip;
			this.getter = getter;
			this.setter = setter;
			this.component = component;
			// Setting the tooltip here gives every control its help text without each factory
			// doing so.
			component.setToolTipText(tooltip);
		}

		/**
		 * The four abstract methods are the type-specific part: reading and writing the Swing
		 * control, and converting to and from the stored string. parse must accept whatever format
		 * writes.
		 */
		abstract T controlValue();

		abstract void setControlValue(T v);

		abstract T parse(String s);

		abstract String format(T v);

		void loadFrom(final PdfImporter.Options o)
		{
			// Used with a fresh Options to load the defaults. Values outside a spinner's range are
			// clamped by setControlValue.
			setControlValue(getter.apply(o));
		}

		void saveTo(final PdfImporter.Options o)
		{
			// Used on Import to copy the control's value into the Options that the worker will
			// use.
			setter.accept(o, controlValue());
		}

		/** Applies a previously-saved value from {@link #CONFIG_FILE}, if one exists for this field's key. */
		void loadFromProps(final Properties p)
		{
			// A missing key leaves the control as loadFrom set it.
			final String s = p.getProperty(key);
			if (s == null)
				return;

			try
			{
				// parse may throw NumberFormatException, an IllegalArgumentException from
				// Enum.valueOf or the Color constructor, or an index error for a color with fewer
				// than three parts. All of these are RuntimeExceptions caught below.
				setControlValue(parse(s));
			}
			catch (final RuntimeException ignored)
			{
				/* A malformed/stale saved value just falls back to whatever loadFrom() already set. */
			}
		}

		/** Writes this field's current control value to {@link #CONFIG_FILE} under this field's key. */
		void saveToProps(final Properties p)
		{
			// The string written here is exactly what parse reads back on the next load.
			p.setProperty(key, format(controlValue()));
		}
	}

	/* ------------------------------------------------------------------------
	 * Typed field factories - each registers itself into `fields` as it is built
	 * ------------------------------------------------------------------------ */

	private BoundField<Boolean> bool(final List<BoundField<?>> into, final String key, final String label, final String tip,
			final Function<PdfImporter.Options, Boolean> getter, final BiConsumer<PdfImporter.Options, Boolean> setter)
	{
		// Starts unchecked. Its real state comes from loadFrom and then from the saved file.
		final JCheckBox cb = new JCheckBox();
		final BoundField<Boolean> f = new BoundField<>(key, label, tip, getter, setter, cb)
		{
			@Override
			Boolean controlValue()
			{
				return cb.isSelected();
			}

			@Override
			void setControlValue(final Boolean v)
			{
				cb.setSelected(v);
			}

			@Override
			Boolean parse(final String s)
			{
				// parseBoolean never throws: anything other than "true", ignoring case, reads as
				// false.
				return Boolean.parseBoolean(s);
			}

			@Override
			String format(final Boolean v)
			{
				return String.valueOf(v);
			}
		};
		into.add(f);
		// The two lists have different jobs. into decides which tab shows the field; fields drives
		// loading, saving and copying values into Options.
		fields.add(f);
		return f;
	}

	private BoundField<Integer> intF(final List<BoundField<?>> into, final String key, final String label, final int min,
			final int max, final int step, final String tip,
			final Function<PdfImporter.Options, Integer> getter, final BiConsumer<PdfImporter.Options, Integer> setter)
	{
		// The spinner starts at min, and loadFrom replaces that with the Options default during
		// construction.
		final JSpinner sp = new JSpinner(new SpinnerNumberModel(min, min, max, step));
		final BoundField<Integer> f = new BoundField<>(key, label, tip, getter, setter, sp)
		{
			@Override
			Integer controlValue()
			{
				// Reading through Number means the cast does not depend on the exact boxed type
				// the model returns.
				return ((Number) sp.getValue()).intValue();
			}

			@Override
			void setControlValue(final Integer v)
			{
				// Example: a saved 1500 for a 0..1000 field loads as 1000.
				sp.setValue(clamp(v, min, max));
			}

			@Override
			Integer parse(final String s)
			{
				// Text such as 2.5 throws NumberFormatException, which loadFromProps catches.
				return Integer.parseInt(s);
			}

			@Override
			String format(final Integer v)
			{
				return String.valueOf(v);
			}
		};
		into.add(f);
		fields.add(f);
		return f;
	}

	private BoundField<Long> longF(final List<BoundField<?>> into, final String key, final String label, final long min,
			final long max, final long step, final String tip,
			final Function<PdfImporter.Options, Long> getter, final BiConsumer<PdfImporter.Options, Long> setter)
	{
		// With bare long arguments Java would pick the double overload of the SpinnerNumberModel
		// constructor, because long-to-double widening is tried before boxing. Boxed Long
		// arguments select the Number/Comparable constructor, so bounds and value are all Long;
		// reading through Number and longValue() copes with either type.
		final JSpinner sp = new JSpinner(new SpinnerNumberModel(Long.valueOf(min), Long.valueOf(min), Long.valueOf(max), Long.valueOf(step)));
		final BoundField<Long> f = new BoundField<>(key, label, tip, getter, setter, sp)
		{
			@Override
			Long controlValue()
			{
				return ((Number) sp.getValue()).longValue();
			}

			@Override
			void setControlValue(final Long v)
			{
				// Clamps the same way as intF but with long bounds, so a saved timeout of 7200
				// loads as 3600.
				sp.setValue(clamp(v, min, max));
			}

			@Override
			Long parse(final String s)
			{
				return Long.parseLong(s);
			}

			@Override
			String format(final Long v)
			{
				return String.valueOf(v);
			}
		};
		into.add(f);
		fields.add(f);
		return f;
	}

	private BoundField<Double> dbl(final List<BoundField<?>> into, final String key, final String label, final double min,
			final double max, final double step, final String tip,
			final Function<PdfImporter.Options, Double> getter, final BiConsumer<PdfImporter.Options, Double> setter)
	{
		// double arguments select the double SpinnerNumberModel constructor, so the model works in
		// Double. The next line limits the editor's display to at most three decimals.
		final JSpinner sp = new JSpinner(new SpinnerNumberModel(min, min, max, step));
		((JSpinner.NumberEditor) sp.getEditor()).getFormat().setMaximumFractionDigits(3);
		final BoundField<Double> f = new BoundField<>(key, label, tip, getter, setter, sp)
		{
			@Override
			Double controlValue()
			{
				return ((Number) sp.getValue()).doubleValue();
			}

			@Override
			void setControlValue(final Double v)
			{
				// Example: a saved 12.5 for a 0.0..10.0 ratio loads as 10.0.
				sp.setValue(clamp(v, min, max));
			}

			@Override
			Double parse(final String s)
			{
				return Double.parseDouble(s);
			}

			@Override
			String format(final Double v)
			{
				// String.valueOf can produce either form, for example 0.35 or 1.0E-4, and
				// Double.parseDouble reads both back.
				return String.valueOf(v);
			}
		};
		into.add(f);
		fields.add(f);
		return f;
	}

	private BoundField<String> str(final List<BoundField<?>> into, final String key, final String label, final String tip,
			final Function<PdfImporter.Options, String> getter, final BiConsumer<PdfImporter.Options, String> setter)
	{
		// Twelve columns set the preferred width; the grid then stretches the field across the
		// tab.
		final JTextField tf = new JTextField(12);
		final BoundField<String> f = new BoundField<>(key, label, tip, getter, setter, tf)
		{
			@Override
			String controlValue()
			{
				return tf.getText();
			}

			@Override
			void setControlValue(final String v)
			{
				tf.setText(v);
			}

			@Override
			String parse(final String s)
			{
				// Strings are stored verbatim, so parse and format return their input unchanged.
				// Properties handles escaping of special characters in the file.
				return s;
			}

			@Override
			String format(final String v)
			{
				return v;
			}
		};
		into.add(f);
		fields.add(f);
		return f;
	}

	private <E extends Enum<E>> BoundField<E> enumF(final List<BoundField<?>> into, final String key, final String label,
			final String tip, final Class<E> enumClass, final E[] values,
			final Function<PdfImporter.Options, E> getter, final BiConsumer<PdfImporter.Options, E> setter)
	{
		// The combo holds the enum constants themselves, so the selected item is already the typed
		// value.
		final JComboBox<E> combo = new JComboBox<>(values);
		final BoundField<E> f = new BoundField<>(key, label, tip, getter, setter, combo)
		{
			@Override
			E controlValue()
			{
				// getItemAt with the selected index returns the item as E without a cast.
				return combo.getItemAt(combo.getSelectedIndex());
			}

			@Override
			void setControlValue(final E v)
			{
				// Selects the constant equal to v from the list passed to the constructor.
				combo.setSelectedItem(v);
			}

			@Override
			E parse(final String s)
			{
				// valueOf needs the exact constant name, which matches what format writes with
				// name().
				return Enum.valueOf(enumClass, s);
			}

			@Override
			String format(final E v)
			{
				return v.name();
			}
		};
		into.add(f);
		fields.add(f);
		return f;
	}

	private BoundField<Color> color(final List<BoundField<?>> into, final String key, final String label, final String tip,
			final Function<PdfImporter.Options, Color> getter, final BiConsumer<PdfImporter.Options, Color> setter)
	{
		// The button's background is the stored color; its text stays "Choose..." whatever the
		// color.
		final JButton swatch = new JButton("Choose...");
		// Opaque so the background, which is the only display of the color, gets painted.
		swatch.setOpaque(true);
		swatch.addActionListener(e -> {
			// The chooser opens with the current color preselected. Cancelling returns null and
			// leaves the color unchanged.
			final Color chosen = JColorChooser.showDialog(this, label, swatch.getBackground());
			if (chosen != null)
				swatch.setBackground(chosen);
		});

		final BoundField<Color> f = new BoundField<>(key, label, tip, getter, setter, swatch)
		{
			@Override
			Color controlValue()
			{
				return swatch.getBackground();
			}

			@Override
			void setControlValue(final Color v)
			{
				swatch.setBackground(v);
			}

			@Override
			Color parse(final String s)
			{
				// Expects red,green,blue as written by format, with spaces around each part
				// trimmed. Example: "255, 200, 0" gives Color(255, 200, 0). Fewer than three parts
				// or a component outside 0..255 throws.
				final String[] parts = s.split(",");
				return new Color(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim()));
			}

			@Override
			String format(final Color v)
			{
				// Only red, green and blue are written, so alpha from the Options color is not
				// kept in the file.
				return v.getRed() + "," + v.getGreen() + "," + v.getBlue();
			}
		};
		into.add(f);
		fields.add(f);
		return f;
	}

	/**
	 * Example: clamp(1500, 72, 1200) is 1200 and clamp(10, 72, 1200) is 72. There is one overload
	 * for each numeric field kind.
	 */
	private static int clamp(final int v, final int min, final int max)
	{
		return Math.max(min, Math.min(max, v));
	}

	private static long clamp(final long v, final long min, final long max)
	{
		return Math.max(min, Math.min(max, v));
	}

	/**
	 * A NaN input stays NaN, since Math.max and Math.min return NaN when either argument is NaN.
	 */
	private static double clamp(final double v, final double min, final double max)
	{
		return Math.max(min, Math.min(max, v));
	}
}
