/*
 * Runs the editor's file commands against the one shared text pane: opening by path or through a
 * chooser, OCR import of PDFs and images, saving in several formats, PDF export with or without a
 * table of contents, new or close, and printing. Commands that replace the document first call
 * confirmDiscardUnsavedChanges, which may itself call save(). Both open paths add the file to
 * FileHistory, write its directory back to the configuration and then queue a navigation-pane
 * update on the event thread. The chooser open path also estimates the page count and asks before
 * loading a large file.
 */
package textProcessor;

import commons.FileHistory;
import commons.FontSettings;

import configuration.ConfigsKavana;

import gui.KavanaFrame;
import gui.KavanaNavigationPane;
import gui.KavanaStatusBar;
import gui.KavanaTextPane;
import gui.KavanaTree;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.HeadlessException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Properties;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import utilities.converter.NudiConverter;

public class InputOutput {
	String text;
	String fileName;
	private File saveFile;
	int counter = 0;
	FileInputStream fis = null;
	FileOutputStream fout = null;
	StringBuilder sb = new StringBuilder(4096);
	private boolean saved = false;
	int count = 0;
	private Properties settingKavana;
    /**
     * Starting directory for every chooser built here. It is read from the configuration once, in
     * the constructor, and is not reassigned later; loads update only the stored property. If the
     * property is absent, getProperty gives null, and JFileChooser then opens in the user's
     * default directory.
     */
    private String LAST_USED_DIRECTORY = ".";
    private ConfigsKavana kavanaConfigurations;
	/**
	 * Font family for the label in the unsaved-changes prompt.
	 */
	private String defaultFont = FontSettings.defaultFontName;

	
	// Handle to KavanaTextPane object
	private KavanaTextPane textPane;

	//	Constructor
	public InputOutput() {

		// The Properties object is kept, changed with setProperty after each load and written back
		// whole through saveConfiguration, so every key it held is saved again each time.
		kavanaConfigurations = new ConfigsKavana();
		settingKavana=kavanaConfigurations.getConfiguration();
		LAST_USED_DIRECTORY = settingKavana.getProperty("LAST_USED_DIRECTORY");
		this.textPane= KavanaTextPane.getInstance();	
	}


	/**
	 * Returns true when the caller may replace the current document. A clean pane returns at once
	 * with no dialog. Cancel or closing the dialog returns false. Yes calls save() and then
	 * re-reads the dirty flag, so a save that leaves the pane dirty (for example a dismissed save
	 * dialog) also stops the caller. No returns true and drops the edits.
	 */
	public boolean confirmDiscardUnsavedChanges() {
	    // no unsaved changes → no need to ask
	    if (!textPane.isDirty()) {
	        return true;
	    }

	    JLabel msgLabel = new JLabel(
	        "ಸಂಗ್ರಹವಾಗದ ಬದಲಾವಣೆಗಳಳಿವೆ. ಮುಂದುವರೆಯುವ ಮೊದಲು ಸಂಗ್ರಹಿಸಬೇಕೆ?"
	    );
	    // The default size is scaled by 96/72 before the int cast. A size of 12 gives 16, and 13
	    // gives 17.33, which truncates to 17.
	    msgLabel.setFont(new Font(defaultFont, Font.PLAIN,
	        (int)(FontSettings.defaultFontSize * 96.0 / 72.0)));

	    int choice = JOptionPane.showConfirmDialog(
	        KavanaFrame.getInstance(),
	        msgLabel,
	        "ಸಂಗ್ರಹವಾಗದ ಬದಲಾವಣೆಗಳು",
	        JOptionPane.YES_NO_CANCEL_OPTION);

	    // Closing the window with its title-bar button gives CLOSED_OPTION, which is handled the
	    // same as Cancel.
	    if (choice == JOptionPane.CANCEL_OPTION || choice == JOptionPane.CLOSED_OPTION) {
	        return false;
	    }

	    if (choice == JOptionPane.YES_OPTION) {
	        save();
	        // if save() was cancelled, do not continue
	        return !textPane.isDirty();
	    }

	    // NO_OPTION -> discard and continue
	    return true;
	}

	//	load selected file to main frame pane

	public void loadFile(String FileName) {

		// Opens a file by path. Unlike the chooser variant, it does not ask about unsaved changes
		// or check the file's size. The extension test is case-sensitive, so "NOTES.KDOC" does not
		// match "kdoc" and gets loaded by the fallback branch.
		KavanaTextPane kavanaTextPane= KavanaTextPane.getInstance();
		FileHistory fileList = new FileHistory();
		fileList.addFileToHistory(FileName);
		File iDFile = new File(FileName);
		// The parent directory is stored as LAST_USED_DIRECTORY once the load finishes.
		String dirNameString = iDFile.getParent();
		// A name without any '.' has no extension and is loaded by the fallback branch.
		String fileExtentionString = getExtensionByStringHandling(FileName).orElse("");

		// The "rtf" branch and the fallback branch both call loadFromFile. For "kdoc", nothing is
		// loaded and the pane keeps its document and name, so a save can't overwrite the kdoc file.
		if  (fileExtentionString.equals("rtf")){
			//	Load from rtf
			kavanaTextPane.loadFromFile(iDFile);	
		}
		else if(fileExtentionString.equals("kdoc")){
			//	kdoc documents are not loaded here
			return;
		}
		else{
			//	Load any other format
			kavanaTextPane.loadFromFile(iDFile);	

		}
		// The name and caret are set only after a load. The kdoc return skips this step and the
		// directory update as well.
		kavanaTextPane.setFileName(FileName);
		kavanaTextPane.setCaretOffset(0);

		// Save the properties
		settingKavana.setProperty("LAST_USED_DIRECTORY", dirNameString);
		kavanaConfigurations.saveConfiguration(settingKavana);
		KavanaNavigationPane navPane = KavanaNavigationPane.getInstance();

		// Queued on the event thread so that it runs after this method returns. When the headings
		// source is empty, one named source is activated and the tree is rebuilt. Otherwise the
		// other named source is activated, and the tree is not refreshed here.
		javax.swing.SwingUtilities.invokeLater(() -> {
			if (navPane.isSourceEmpty(KavanaNavigationPane.HEADINGS_SOURCE)) {
				navPane.setActiveSourceByName("ಪದ್ಯ");
				KavanaTree.getInstance().RefreshTree();
			} else {
				navPane.setActiveSourceByName("ಗದ್ಯ");
			}
		});  
	}
	/**
	 * Chooser-based open. The order is: confirm discard, choose a file, add it to history, check
	 * its size, load it, store its directory, then update navigation. The file enters history
	 * before the size check, so a large file the user declines still appears in the history list.
	 */
	public void loadFile() {
		String fileContentString = "";
		if (!confirmDiscardUnsavedChanges()) {
		    return;
		}
		@SuppressWarnings("serial")
		JFileChooser jfc = new JFileChooser(LAST_USED_DIRECTORY){
			// Gives the chooser dialog the application logo as its icon and centres it on the
			// parent. If reading the image fails, the stack trace is printed and the dialog still
			// opens without the icon.
			@Override
			protected JDialog createDialog(Component parent) throws HeadlessException {
				JDialog dialog = super.createDialog(parent);
				try{
					java.awt.image.BufferedImage img = javax.imageio.ImageIO.read(getClass().getResourceAsStream("/Resources/logo.png"));
					dialog.setIconImage(img);  
				}catch (IOException e) {
					e.printStackTrace();
				}

				dialog.setLocationRelativeTo(parent);
				return dialog;
			}
		};
		//	set title for dialog
		jfc.setDialogTitle("ಪ್ರತಿಯ ಪುನರಾರಂಭ");
		// FILES_ONLY keeps directories from being returned as the selection. With the all-files
		// filter disabled, only the five listed formats can be picked.
		jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);

		// disable "All files" option
		jfc.setAcceptAllFileFilterUsed(false);

		// add filters
		FileNameExtensionFilter xdkFilter =
				new FileNameExtensionFilter("Kavana Document (*.xdk)", "xdk");

		jfc.addChoosableFileFilter(xdkFilter);
		jfc.addChoosableFileFilter(new FileNameExtensionFilter("OpenDocument Text (*.odt)", "odt"));
		jfc.addChoosableFileFilter(new FileNameExtensionFilter("Rich Text Format (*.rtf)", "rtf"));
		jfc.addChoosableFileFilter(new FileNameExtensionFilter("HTML (*.html, *.htm)", "html", "htm"));
		jfc.addChoosableFileFilter(new FileNameExtensionFilter("Plain Text (*.txt)", "txt"));

		// The xdk filter is selected when the dialog first opens.
		jfc.setFileFilter(xdkFilter);

		String fname = "";
		if (jfc.showOpenDialog(textPane) == JFileChooser.APPROVE_OPTION) {
			fname = jfc.getSelectedFile().getAbsolutePath();
			File iDFile = new File(fname);
			String dirNameString = iDFile.getParent();
			// When JFileChooser is given a file, it uses the file's parent as its current
			// directory.
			jfc.setCurrentDirectory(iDFile);
			FileHistory fileList = new FileHistory();
			fileList.addFileToHistory(fname);
			// A declined warning returns here, before the pane or the configuration changes.
			if (!confirmLargeFileIfNeeded(jfc.getSelectedFile())) {
			    return;
			}
			textPane.loadFromFile(iDFile); 		

			// Save the properties
			settingKavana.setProperty("LAST_USED_DIRECTORY", dirNameString);
			kavanaConfigurations.saveConfiguration(settingKavana);
			KavanaNavigationPane navPane = KavanaNavigationPane.getInstance();

			javax.swing.SwingUtilities.invokeLater(() -> {
				if (navPane.isSourceEmpty(KavanaNavigationPane.HEADINGS_SOURCE)) {
					navPane.setActiveSourceByName("ಪದ್ಯ");
					KavanaTree.getInstance().RefreshTree();
				} else {
					navPane.setActiveSourceByName("ಗದ್ಯ");
				}
			});    
		}
	}

	/**
	 * Starts an import in which every page is read by raw extraction.
	 */
	public void readPDFraw() throws IOException, InterruptedException { 
		
		boolean readraw = true; 
		readPDFFile(readraw); 
	} 
	
	/**
	 * Starts an import that uses per-page text detection instead of raw extraction.
	 */
	public void readPDFFile() throws IOException, InterruptedException { 
		
		boolean readraw = false; 
		readPDFFile(readraw); 
	} 

	/**
	 * Chooses a PDF or an image file and imports it into the pane through PdfImporter with the OCR
	 * options set below. The status bar and the busy flag are set around the import. Any Exception
	 * from the import or the conversion is shown in a message dialog. Cancelling the chooser
	 * leaves the pane and status untouched.
	 */
	public void readPDFFile(boolean readraw) throws IOException, InterruptedException {

		@SuppressWarnings("serial")
		JFileChooser jfc = new JFileChooser(LAST_USED_DIRECTORY){
			@Override
			protected JDialog createDialog(Component parent) throws HeadlessException {
				JDialog dialog = super.createDialog(parent);
				try{
					java.awt.image.BufferedImage img = javax.imageio.ImageIO.read(getClass().getResourceAsStream("/Resources/logo.png"));
					dialog.setIconImage(img);  
				}catch (IOException e) {
					e.printStackTrace();
				}
				dialog.setLocationRelativeTo(parent);
				return dialog;
			}
		};

		jfc.setDialogTitle("ಚಿತ್ರಪಠ್ಯ");
		jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		jfc.setAcceptAllFileFilterUsed(false);
		FileNameExtensionFilter pdfFilter =
				new FileNameExtensionFilter("pdf documents (*.pdf)", "pdf");
		jfc.addChoosableFileFilter(pdfFilter);
		jfc.addChoosableFileFilter(
			    new FileNameExtensionFilter(
			        "Image Files (*.png, *.jpg, *.jpeg, *.gif, *.bmp)",
			        "png", "jpg", "jpeg", "gif", "bmp"
			    )
			);
		jfc.setFileFilter(pdfFilter);

		String fname = "";
        int extIndex = -1;
        String fileExt = "";
		if (jfc.showOpenDialog(textPane) == JFileChooser.APPROVE_OPTION) {
			fname = jfc.getSelectedFile().getAbsolutePath();
			File iDFile = new File(fname);
			jfc.setCurrentDirectory(iDFile);
			// The import path is chosen from the text after the last '.'. For "/scans/page.PDF"
			// that text is "PDF", which equalsIgnoreCase matches, so importPdf runs. A name with
			// no dot gives index -1, so the whole path is the candidate; it never equals "pdf" and
			// goes to importImage.
			extIndex = fname.lastIndexOf(".");
        	fileExt = fname.substring(extIndex + 1);
			
			PdfImporter.Options opts = new PdfImporter.Options();

			// OCR settings
			opts.forceOcrAllPages = false;               // set true for noisy/scanned PDFs
			opts.ocrLanguage = "eng+kan";
			opts.multiLanguageStrategy = PdfImporter.MultiLanguageStrategy.PER_LANGUAGE_BEST;
			opts.highlightLowConfidenceText = true;
			opts.lowConfidenceThreshold = 65.0;
			opts.lowConfidenceHighlightColor = new Color(255, 255, 150);

			// Language/script auto-detection
			opts.autoDetectLanguage = true;

			// Use about half of the available CPU cores for page-level parallelism
			int cores = Runtime.getRuntime().availableProcessors();
			// Integer halving with a floor of one. 8 cores give 4, 3 cores give 1, and a single
			// core gives 0, which becomes 1.
			opts.pageParallelism = Math.max(1, cores / 2);

			// OCR data and scratch files live under the local config directory
			String applicationName = "Kavana";
			// All three OCR paths resolve under the local configuration directory plus "Kavana",
			// for example <config>/Kavana/tessdata.
			Path localSettingsDir = ConfigsKavana.getLocalConfigDirectory();
			Path appData = localSettingsDir.resolve(applicationName);
			opts.tessdataCacheDir = appData.resolve("tessdata");
			opts.knownLanguagesFile = appData.resolve("known-languages.txt");
			opts.scratchDir = appData.resolve("scratch");

			// Text handling
			// readraw asks for raw (content-stream order) extraction on every page instead of the per-page detection.
			opts.autoDetectAsciiHackText = !readraw;
			// readraw sets exactly one of these two flags, so auto-detection and raw extraction
			// are never requested together.
			opts.useRawTextExtraction = readraw;
			opts.preserveLineBreaks = true;
			opts.joinParagraphsAcrossPages = false;
			
			KavanaStatusBar.getInstance().setStatusPane("ಚಿತ್ರ ಪಠ್ಯ ಪ್ರಗತಿಜಲ್ಲಿದೆ ");
			// The busy flag is cleared below, after the try block. This happens whether the import
			// succeeds or an Exception is caught.
			textPane.setBusy(true);
			try {
				if (fileExt.equalsIgnoreCase("pdf")) {
					PdfImporter.importPdf(iDFile, textPane, opts, null);
				} else {
					PdfImporter.importImage(iDFile, textPane, opts, null);
				}
			    System.out.println("Import completed with NO exception thrown");
			    // The flag is read from opts after the import returns. When it is set, the whole
			    // pane goes through NudiConverter.convertNudiToUnicode before the status resets.
			    if (opts.asciiHackDetected) {
					NudiConverter.convertNudiToUnicode(textPane);
			    }
			} catch (Exception e) {
			    System.out.println("Import threw: " + e.getClass().getName());
			    System.out.println("Message: " + e.getMessage());
			    e.printStackTrace();
			    // The message dialog blocks, so the busy flag and the status stay set until the
			    // user dismisses it.
			    JOptionPane.showMessageDialog(textPane, "**Error: " + e.getMessage());
			}
			textPane.setBusy(false);
			KavanaStatusBar.getInstance().setStatusPane("ಸಿದ್ಧ ");
		}		
	}

	//	Get the extension of a file.
	private Optional<String> getExtensionByStringHandling(String filename) {
		// Returns empty for null or for a name with no '.'. Otherwise it returns everything after
		// the last '.' in the whole path. "a/b.c.rtf" gives "rtf", "notes." gives an empty string,
		// and "/my.dir/readme" gives "dir/readme".
		return Optional.ofNullable(filename)
				.filter(f -> f.contains("."))
				.map(f -> f.substring(filename.lastIndexOf(".") + 1));
	}
	// save the current document to the selected file.
	public void save() {
		// When the pane has a non-empty name, the file is rewritten in place with no dialog. A
		// null or empty name, such as the one addNewDocument sets, opens the Save As dialog
		// instead.
		if (textPane.getFileName()!= null && !textPane.getFileName().equals("")){
			textPane.saveToFile(new File(textPane.getFileName()));
		}
		else{
			saveToFileDialog();
		}
	}

	/**
	 * Save As. The filter preselected here follows the current name's extension. When the user
	 * confirms, the name gets the chosen filter's extension if needed, the pane writes the file,
	 * and that path becomes the pane's name and a history entry. Later calls to save() then write
	 * to that path directly.
	 */
	public void saveToFileDialog() {
		int extIndex = -1; // index of the last '.'
		@SuppressWarnings("serial")
		JFileChooser jfc = new JFileChooser(LAST_USED_DIRECTORY){
			@Override
			protected JDialog createDialog(Component parent) throws HeadlessException {
				JDialog dialog = super.createDialog(parent);
				try{
					java.awt.image.BufferedImage img = javax.imageio.ImageIO.read(getClass().getResource("/Resources/logo.png"));
					dialog.setIconImage(img);  
				}catch (IOException e) {
					e.printStackTrace();
				}

				dialog.setLocationRelativeTo(parent);
				return dialog;
			}
		};

		jfc.setDialogTitle("ಪ್ರತಿಯ ಸಂಗ್ರಹ");
		new ImageIcon("/Resources/logo.png");

		// Prepare all filters
		FileNameExtensionFilter xdkFilter =
		        new FileNameExtensionFilter("Kavana Document (*.xdk)", "xdk");

		FileNameExtensionFilter odtFilter =
		        new FileNameExtensionFilter("OpenDocument Text (*.odt)", "odt");

		FileNameExtensionFilter rtfFilter =
		        new FileNameExtensionFilter("Rich Text Format (*.rtf)", "rtf");

		FileNameExtensionFilter htmlFilter =
		        new FileNameExtensionFilter("HTML (*.html)", "html");

		FileNameExtensionFilter txtFilter =
		        new FileNameExtensionFilter("Plain Text (*.txt)", "txt");

		// Add all filters
		jfc.addChoosableFileFilter(xdkFilter);
		jfc.addChoosableFileFilter(odtFilter);
		jfc.addChoosableFileFilter(rtfFilter);
		jfc.addChoosableFileFilter(htmlFilter);
		jfc.addChoosableFileFilter(txtFilter);

		// Default selection based on existing filename (if any)
		FileNameExtensionFilter defaultFilter = xdkFilter;

		// The match ignores case. "Draft.TXT" preselects the text filter, and ".htm" maps to the
		// HTML filter. xdk, an unknown extension or a null name all keep the xdk default.
		if (textPane.getFileName() != null) {
		    String lower = textPane.getFileName().toLowerCase(Locale.ROOT);

		    if (lower.endsWith(".odt")) {
		        defaultFilter = odtFilter;
		    } else if (lower.endsWith(".rtf")) {
		        defaultFilter = rtfFilter;
		    } else if (lower.endsWith(".html") || lower.endsWith(".htm")) {
		        defaultFilter = htmlFilter;
		    } else if (lower.endsWith(".txt")) {
		        defaultFilter = txtFilter;
		    }
		}

		jfc.setFileFilter(defaultFilter);

		if (jfc.showSaveDialog(textPane) == JFileChooser.APPROVE_OPTION) {

		    // getFileFilter returns the filter active at the moment of approval, so a user who
		    // switches filters in the dialog gets that filter's extension.
		    File target = appendExtensionIfMissing(jfc.getSelectedFile(), jfc.getFileFilter());
		    textPane.saveToFile(target);

		    // Remember the name of the file actually written
		    String fname = target.getAbsolutePath();
		    jfc.setCurrentDirectory(new File(fname));

		    // The recorded name is derived again from the path actually written. Only when that
		    // path has no '.' or ends in '.' is the first extension of the active filter added,
		    // and that change goes only to the recorded name.
		    extIndex = fname.lastIndexOf(".");
		    String tempExt = fname.substring(extIndex+1);
		    String fileExtentionString;

		    if (tempExt.equals("") || extIndex == -1) {

		        fileExtentionString =
		            ((FileNameExtensionFilter)jfc.getFileFilter())
		                .getExtensions()[0];

		        fname = fname + "." + fileExtentionString;
		    } else {

		        fileExtentionString = getExtensionByStringHandling(fname).get();
		    }

		    // From here on, save() writes to this path with no dialog.
		    textPane.setFileName(fname);

		    FileHistory fileList = new FileHistory();
		    fileList.addFileToHistory(fname);

		}

	}

	/**
	 * Returns the file unchanged when the filter is not an extension filter, has no extensions, or
	 * already matches one of them, ignoring case. Otherwise it appends the first extension. With
	 * the RTF filter, "report" becomes "report.rtf", "Report.RTF" stays as it is, and "report.txt"
	 * becomes "report.txt.rtf".
	 */
	private File appendExtensionIfMissing(File file, FileFilter filter) {

	    if (!(filter instanceof FileNameExtensionFilter)) return file;

	    FileNameExtensionFilter f = (FileNameExtensionFilter) filter;
	    String[] exts = f.getExtensions();

	    if (exts.length == 0) return file;

	    String name = file.getName().toLowerCase(Locale.ROOT);

	    // If user already typed correct extension → keep as is
	    for (String e : exts) {
	        if (name.endsWith("." + e.toLowerCase(Locale.ROOT))) {
	            return file;
	        }
	    }

	    // Otherwise append first extension
	    return new File(file.getPath() + "." + exts[0]);
	}

	/**
	 * Page threshold used by confirmLargeFileIfNeeded. The setter does not check its value.
	 * Because estimates are never below 1, a value of 0 or less brings up the warning for every
	 * file.
	 */
	private int maxRecommendedPages = 3000;

	public int getMaxRecommendedPages() {
	    return maxRecommendedPages;
	}

	public void setMaxRecommendedPages(int pages) {
	    this.maxRecommendedPages = pages;
	}

	/**
	 * Divisors for the rough page estimate: lines per page for plain text, and bytes per page for
	 * everything else.
	 */
	private static final int ESTIMATED_LINES_PER_PAGE = 45;
	private static final int ESTIMATED_BYTES_PER_PAGE = 3000;

	/** Returns the declared uncompressed size of one named entry in a ZIP container,
	 *  or null if the entry is missing, its size is unrecorded or the file can't be read.
	 */
	private Long xmlEntryUncompressedSize(File file, String entryName) {
		// ZipFile fails with an IOException (ZipException) on a file that is not a ZIP archive.
		// That case returns null, the same as a missing entry.
		try (ZipFile zip = new ZipFile(file)) {
			ZipEntry entry = zip.getEntry(entryName);
			if (entry == null) return null;
			long size = entry.getSize(); // -1 if the writer didn't record it
			return size >= 0 ? size : null;
		} catch (IOException unreadable) {
			return null; // caller falls back to the file size
		}
	}

	/** Returns the UTF-8 byte count of an HTML file with embedded base64 image data removed. */
	private long htmlTextBytesExcludingEmbeddedImages(File file) throws IOException {
		// The whole file is read into memory and decoded as UTF-8. Malformed bytes become
		// replacement characters rather than an error.
		String html = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);

		// Strip data URIs so embedded images don't count as text
		String withoutImageData = html.replaceAll(
				"data:[^\"']*;base64,[A-Za-z0-9+/=]*", "");

		// The result counts UTF-8 bytes, so a Kannada character, which is three bytes, weighs
		// three times as much as an ASCII letter.
		return withoutImageData.getBytes(StandardCharsets.UTF_8).length;
	}

	/**
	 * Each branch floors its division and never returns less than 1. A text file of 100 lines
	 * gives 100/45 = 2, and one of 44 lines gives 0, which becomes 1. An xdk or odt file whose XML
	 * entry declares 450000 bytes gives 150. An xdk or odt with no readable size falls through to
	 * the file-length rule.
	 */
	private int estimatePageCount(File file) throws IOException {
		String name = file.getName().toLowerCase(Locale.ROOT);

		if (name.endsWith(".txt")) {
			// ISO-8859-1 reads any bytes, so a file in another encoding is counted too.
			try (Stream<String> lines = Files.lines(file.toPath(), StandardCharsets.ISO_8859_1)) {
				long lineCount = lines.count();
				return (int) Math.max(1, lineCount / ESTIMATED_LINES_PER_PAGE);
			}
		}

		if (name.endsWith(".xdk") || name.endsWith(".odt")) {
			String textEntryName = name.endsWith(".xdk") ? "document.xml" : "content.xml";
			Long declaredSize = xmlEntryUncompressedSize(file, textEntryName);
			if (declaredSize != null) {
				return (int) Math.max(1, declaredSize / ESTIMATED_BYTES_PER_PAGE);
			}
		} else if (name.endsWith(".html") || name.endsWith(".htm")) {
			// Count only the readable text, with any embedded-image bytes left out.
			return (int) Math.max(1, htmlTextBytesExcludingEmbeddedImages(file) / ESTIMATED_BYTES_PER_PAGE);
		}

		// Anything else: rough page count from the file's total byte length.
		return (int) Math.max(1, file.length() / ESTIMATED_BYTES_PER_PAGE);
	}

	/**
	 * Returns true when loading should go ahead. Estimates at or under the limit pass without a
	 * dialog. Above it, only Yes passes, and No or closing the dialog returns false. An
	 * IOException during estimation returns true. Runtime exceptions are not caught here.
	 */
	private boolean confirmLargeFileIfNeeded(File file) {
		try {
		    int estimatedPages = estimatePageCount(file);
		    if (estimatedPages <= maxRecommendedPages) return true;

		    int choice = JOptionPane.showConfirmDialog(
		        KavanaFrame.getInstance(),
		        "This document is approximately " + estimatedPages + " pages, "
		            + "which exceeds this editor's recommended limit of "
		            + maxRecommendedPages + " pages. Opening it may be slow, or "
		            + "the application may become unresponsive while it loads. "
		            + "Continue anyway?",
		        "Large Document",
		        JOptionPane.YES_NO_OPTION,
		        JOptionPane.WARNING_MESSAGE);

		    return choice == JOptionPane.YES_OPTION;
		} catch (IOException unreadable) {
		    // Couldn't estimate - don't block the user; let the normal load
		    // decide whether the file is actually openable.
		    return true;
		}
	}
	/**
	 * Clears the file name after newDocument, so the next save() opens the Save As dialog instead
	 * of overwriting the previous file.
	 */
	public void addNewDocument(){
		if (!confirmDiscardUnsavedChanges()) {
			return;
		}
		KavanaTextPane.getInstance().newDocument();
		// Refresh the treeview
		javax.swing.SwingUtilities.invokeLater(() -> {
			KavanaTree.getInstance().RefreshTree();
		});
		KavanaTextPane.getInstance().setFileName("");

	}

	/**
	 * Unlike addNewDocument, this does not reset the file name here.
	 */
	public void closeFile() {
	    if (!confirmDiscardUnsavedChanges()) {
	        return;
	    }

	    // start fresh document
	    KavanaTextPane.getInstance().newDocument();

	    // refresh navigation pane (tree)
	    javax.swing.SwingUtilities.invokeLater(() -> {
	        KavanaTree.getInstance().RefreshTree();
	    });
	}
	
	/**
	 * Exports to PDF. A name that does not end in ".pdf" (any case) gets it appended, so "notes"
	 * becomes "notes.pdf" in the same folder. An existing file is overwritten only after a Yes.
	 * When saveAsPdf returns false, a message dialog is shown.
	 */
	public void saveToPDF() {
		JFileChooser chooser = new JFileChooser(LAST_USED_DIRECTORY){
			@Override
			protected JDialog createDialog(Component parent) throws HeadlessException {
				JDialog dialog = super.createDialog(parent);
				try{
					java.awt.image.BufferedImage img = javax.imageio.ImageIO.read(getClass().getResource("/Resources/logo.png"));
					dialog.setIconImage(img);  
				}catch (IOException e) {
					e.printStackTrace();
				}

				dialog.setLocationRelativeTo(parent);
				return dialog;
			}
		};
		
		chooser.setDialogTitle("ಪ್ರತಿಯ ಸಂಗ್ರಹ");
		new ImageIcon("/Resources/logo.png");
		FileNameExtensionFilter pdfFilter =
				new FileNameExtensionFilter("pdf documents (*.pdf)", "pdf");
		
		chooser.addChoosableFileFilter(pdfFilter);
		chooser.setFileFilter(pdfFilter);
	    if (chooser.showSaveDialog(textPane) == JFileChooser.APPROVE_OPTION) {
	        File f = chooser.getSelectedFile();
	        if (!f.getName().toLowerCase().endsWith(".pdf")) {
	            f = new File(f.getParentFile(), f.getName() + ".pdf");
	        }
	        
	    	if (f.exists()) {
	    		int choice = JOptionPane.showConfirmDialog(
	    				textPane,
	    				"ಕಡತವ \"" + f.getName() + "\" ಈಗಾಗಲೆ ಲಭ್ಯವಿದೆ.\n ಬದಲಾಹಿಸಲೇ?",
	    				"File Already Exists",
	    				JOptionPane.YES_NO_OPTION,
	    				JOptionPane.WARNING_MESSAGE
	    				);
	    		if (choice != JOptionPane.YES_OPTION) {
	    			return;
	    		}
	    	}

	        boolean ok = textPane.saveAsPdf(f);
	        if (!ok) {
	            JOptionPane.showMessageDialog(textPane, "PDF ಗೆ ಬದಲಾಯಿಸುವಲ್ಲಿ ವೈಪಲ್ಯ");
	        }
	    }
	    textPane.requestFocusInWindow();
	}
	
	/**
	 * Exports a PDF with a table of contents. When the headings source is empty, it hands off to
	 * saveToPDF with no outline. The suggested name is the pane's file name with its last
	 * extension replaced: "/docs/essay.xdk" becomes "essay.pdf", and a null name becomes
	 * "Untitled.pdf".
	 */
	public void saveToPDFwithTOC() {
		KavanaNavigationPane navPane = KavanaNavigationPane.getInstance();
		if(navPane.isSourceEmpty(KavanaNavigationPane.HEADINGS_SOURCE)) {
			saveToPDF();
			return;
		}
		JFileChooser chooser = new JFileChooser(LAST_USED_DIRECTORY) {
		    @Override
		    protected JDialog createDialog(Component parent) throws HeadlessException {
		        JDialog dialog = super.createDialog(parent);
		        try {
		            java.awt.image.BufferedImage img =
		                    javax.imageio.ImageIO.read(getClass().getResource("/Resources/logo.png"));
		            dialog.setIconImage(img);
		        } catch (IOException e) { e.printStackTrace(); }
		        dialog.setLocationRelativeTo(parent);
		        return dialog;
		    }
		};
		
		chooser.setDialogTitle("ಪ್ರತಿಯ ಸಂಗ್ರಹ");
		new ImageIcon("/Resources/logo.png");
		FileNameExtensionFilter pdfFilter =
				new FileNameExtensionFilter("pdf documents (*.pdf)", "pdf");
		
		chooser.addChoosableFileFilter(pdfFilter);
		chooser.setFileFilter(pdfFilter);
		
		// The entries are read before the dialog opens, so the status message below reports this
		// count. They are the headings (then any figures and tables), whichever card the navigation pane shows.
		List<KavanaTextPane.TocEntry> tocEntries = navPane.getAllEntriesAsToc();
		
		String path = textPane.getFileName();
		String baseName = (path != null) ? new File(path).getName().replaceFirst("\\.[^.]+$", "") : "Untitled";
		chooser.setSelectedFile(new File(baseName + ".pdf"));
		
		if (chooser.showSaveDialog(textPane) == JFileChooser.APPROVE_OPTION) {
			File file = chooser.getSelectedFile();
			if (file.exists()) {
	    		int choice = JOptionPane.showConfirmDialog(
	    				textPane,
	    				"ಕಡತವ \"" + file.getName() + "\" ಈಗಾಗಲೆ ಲಭ್ಯವಿದೆ.\n ಬದಲಾಹಿಸಲೇ?",
	    				"ಕಡತ ಲಭ್ಯ",
	    				JOptionPane.YES_NO_OPTION,
	    				JOptionPane.WARNING_MESSAGE);
	    		if (choice != JOptionPane.YES_OPTION) {
	    			textPane.requestFocusInWindow();
	    			return;
	    		}
			}
			// Success and failure are both reported only on the status bar. Success shows the
			// entry count and the file name. No dialog appears.
			boolean ok = textPane.saveAsPdfWithToc(file, tocEntries);
			KavanaStatusBar.getInstance().setStatusPane(
					ok ? "ಅನುಕ್ರಮಸಹಿತ PDF ನ್ನು " + tocEntries.size() + " ಅನುಕ್ರಮಗಳ ಸಮೆತ ಸಂಗ್ರಹಿಸಲಾಗಿದೆ: " + file.getName()
							: "ಅನುಕ್ರಮಸಹಿತ PDF ನ್ನು ಸಂಗ್ರಹಿಸಲು ಸಾಧ್ಯವಾಗಲಿಲ್ಲ.");
		}
	    textPane.requestFocusInWindow();		
	}

	/**
	 * Printing is delegated entirely to the shared pane.
	 */
	public void  print() {
		KavanaTextPane textpane =  KavanaTextPane.getInstance();
		textpane.printDocument();		
	}
}
