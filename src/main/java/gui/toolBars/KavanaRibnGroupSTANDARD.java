/*
 * Builds the standard ribbon group: six large icon buttons for new, open, save, share, print and
 * settings, then a three-by-three grid of small text buttons, all on one non-floating toolbar.
 * Every button sends its click to actionPerformed, which switches on a fixed Kannada action
 * command. File commands, help and about run and then hand focus back to the editor. Settings,
 * find and replace replace the right-hand pane's content, and recent files and language open popup
 * menus under their buttons. Ctrl+F and Ctrl+H reach the find and replace buttons through the
 * editor's key bindings, and across clicks the group itself updates only currentLanguage.
 */
package gui.toolBars;

import commons.FileHistory;
import commons.FontSettings;

import gui.AboutBox;
import gui.KavanaFrame;
import gui.KavanaLayeredPaneRight;
import gui.KavanaTextPane;

import norriro.LanguageManager;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.StyleContext;

import panels.PanelFind;
import panels.PanelFindReplace;
import panels.PanelSettings;

import textProcessor.InputOutput;

public class KavanaRibnGroupSTANDARD extends KavanaButtonGroup implements ActionListener {

	private static final long serialVersionUID = 1L;
	private JToolBar stdToolBar;
	private JButton newButton;
	private JButton openButton;
	private JButton settingsButton;
	private JButton saveButton, shareButton, printButton;
	/** Small buttons beside the big ones, three rows of three. */
	private JButton saveAsButton, recentButton, languageButton, findButton, replaceButton, helpButton, aboutButton,
			imageTextButton, rawImportButton;
	/** The names LanguageManager.setLanguage accepts; the first is the start-up language. */
	private static final String[] LANGUAGES = { "ಕನ್ನಡ", "English", "\u0939\u093f\u0902\u0926\u0940",
			"\u092e\u0930\u093e\u0920\u0940", "\u09ac\u09be\u0982\u09b2\u09be", "\u0c24\u0c46\u0c32\u0c41\u0c17\u0c41",
			"\u0a97\u0ac1\u0a9c\u0ab0\u0abe\u0aa4\u0ac0", "\u0d2e\u0d32\u0d2f\u0d3e\u0d33\u0d02",
			"\u0938\u0902\u0938\u094d\u0915\u0943\u0924" };
	/**
	 * Changed only when a language is picked from the popup, and used to mark that entry the next
	 * time the popup opens.
	 */
	private String currentLanguage = LANGUAGES[0];
	protected StyleContext docStyleContext;
	protected DefaultStyledDocument newDoc;
	protected DefaultStyledDocument saveddoc;
	/**
	 * Set by the first getInstance call; the public constructor still allows further instances
	 * that getInstance never returns.
	 */
	private static KavanaRibnGroupSTANDARD instance;
	
	/**
	 * defaultFont only matters on the first call; later calls return the existing group whatever
	 * font is passed.
	 */
	public static KavanaRibnGroupSTANDARD getInstance(String defaultFont) {
		if (instance == null) {
			instance = new KavanaRibnGroupSTANDARD(defaultFont);
		} 
		return instance;
	}
	
	public KavanaRibnGroupSTANDARD(String defaultFont) {
		super("ಸ್ಥಾಯಿ");
		setSize(getPreferredSize());
		KavanaTextPane.getInstance();
		setName("ಸ್ಥಾಯಿ");
		setOpaque(false);
		
		// Converts FontSettings.defaultFontSize from points to pixels at 96 per inch, truncating:
		// a size of 12 gives 16, and 11 gives 14.67, cut to 14.
		Font buttonFont = new Font(defaultFont, Font.PLAIN, (int) (FontSettings.defaultFontSize * 96.0 / 72.0));

		newButton = new JButton("ಆರಂಭ");
		newButton.setFont(buttonFont);
		Image img = null;
		// Each large button loads its icon in its own try, so a failed read only affects that
		// button. Because flatten and the text positions come after the read, such a button also
		// keeps its unflattened look and its text beside the icon.
		try {
			img = ImageIO.read(getClass().getResource("/Resources/newFile.png"));
			Image newimg = img.getScaledInstance(32, 32,  java.awt.Image.SCALE_SMOOTH ) ;
			newButton.setIcon(new ImageIcon(newimg));
        	newButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        	newButton.setHorizontalTextPosition(SwingConstants.CENTER);
        	KavanaRibbonStyle.flatten(newButton);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		openButton = new JButton("ಪುನಃರಾರಂಭ");
		openButton.setFont(buttonFont);
		try {
			img = ImageIO.read(getClass().getResource("/Resources/openFolder.png"));
			Image newimg = img.getScaledInstance(32, 32,  java.awt.Image.SCALE_SMOOTH ) ;
			openButton.setIcon(new ImageIcon(newimg));
			openButton.setVerticalTextPosition(SwingConstants.BOTTOM);
			openButton.setHorizontalTextPosition(SwingConstants.CENTER);
        	KavanaRibbonStyle.flatten(openButton);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		settingsButton = new JButton("ಪ್ರಾಶಸ್ತ್ಯ");
		settingsButton.setFont(buttonFont);
		try {
			img = ImageIO.read(getClass().getResource("/Resources/Settings.png"));
			Image newimg = img.getScaledInstance(32, 32,  java.awt.Image.SCALE_SMOOTH ) ;
			settingsButton.setIcon(new ImageIcon(newimg));
			settingsButton.setVerticalTextPosition(SwingConstants.BOTTOM);
			settingsButton.setHorizontalTextPosition(SwingConstants.CENTER);
        	KavanaRibbonStyle.flatten(settingsButton);
		} catch (IOException e) {
			e.printStackTrace();
		}

		saveButton = new JButton("ಸಂಗ್ರಹ");
		saveButton.setFont(buttonFont);
		try {
			img = ImageIO.read(getClass().getResource("/Resources/Save.png"));
			Image newimg = img.getScaledInstance(32, 32,  java.awt.Image.SCALE_SMOOTH ) ;
			saveButton.setIcon(new ImageIcon(newimg));
			saveButton.setVerticalTextPosition(SwingConstants.BOTTOM);
			saveButton.setHorizontalTextPosition(SwingConstants.CENTER);
        	KavanaRibbonStyle.flatten(saveButton);
		} catch (IOException e) {
			e.printStackTrace();
		}

		shareButton = new JButton("ಹಂಚಿಕೆ");
		shareButton.setFont(buttonFont);
		try {
			img = ImageIO.read(getClass().getResource("/Resources/Export.png"));
			Image newimg = img.getScaledInstance(32, 32,  java.awt.Image.SCALE_SMOOTH ) ;
			shareButton.setIcon(new ImageIcon(newimg));
			shareButton.setVerticalTextPosition(SwingConstants.BOTTOM);
			shareButton.setHorizontalTextPosition(SwingConstants.CENTER);
        	KavanaRibbonStyle.flatten(shareButton);
		} catch (IOException e) {
			e.printStackTrace();
		}
	
		printButton = new JButton("ಮುದ್ರಣ");
		printButton.setFont(buttonFont);
		try {
			img = ImageIO.read(getClass().getResource("/Resources/print.png"));
			Image newimg = img.getScaledInstance(32, 32,  java.awt.Image.SCALE_SMOOTH ) ;
			printButton.setIcon(new ImageIcon(newimg));
			printButton.setVerticalTextPosition(SwingConstants.BOTTOM);
			printButton.setHorizontalTextPosition(SwingConstants.CENTER);
        	KavanaRibbonStyle.flatten(printButton);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		stdToolBar = new JToolBar("ಸ್ಥಾಯಿ");
		stdToolBar.setFloatable(false);
		stdToolBar.setRollover(true);
		stdToolBar.setOpaque(false);
		stdToolBar.setBorderPainted(false);


		stdToolBar.add(newButton);
		stdToolBar.addSeparator(new Dimension(5,15));
		stdToolBar.add(openButton);
		stdToolBar.addSeparator(new Dimension(5,15));
		stdToolBar.add(saveButton);
		stdToolBar.addSeparator(new Dimension(5,15));
		stdToolBar.add(shareButton);
		stdToolBar.addSeparator(new Dimension(5,15));
		stdToolBar.add(printButton);
		stdToolBar.addSeparator(new Dimension(5,15));
		stdToolBar.add(settingsButton);
		stdToolBar.addSeparator(new Dimension(5,15));

		// The small buttons fill the grid row by row; each text is also its action command.
		JPanel smallButtons = new JPanel(new GridLayout(3, 3, 2, 0));
		smallButtons.setOpaque(false);
		// With GridLayout(3, 3, 2, 0), which leaves 2 pixels between columns and none between
		// rows, this call order gives three rows. The first holds save-as, find and help, the
		// second recent, replace and about, and the third language, image-text and raw import.
		saveAsButton = smallButton("ಪ್ರತಿಕೃತಿ", buttonFont, smallButtons);
		findButton = smallButton("ಶೋಧನೆ", buttonFont, smallButtons);
		helpButton = smallButton("ಕೈಪಿಡಿ", buttonFont, smallButtons);
		recentButton = smallButton("ಇತ್ತೀಚಿನವು", buttonFont, smallButtons);
		replaceButton = smallButton("ಬದಲಾವಣೆ", buttonFont, smallButtons);
		aboutButton = smallButton("ಅರಿವು", buttonFont, smallButtons);
		languageButton = smallButton("ಭಾಷೆ", buttonFont, smallButtons);
		imageTextButton = smallButton("ಚಿತ್ರಪಠ್ಯ", buttonFont, smallButtons);
		rawImportButton = smallButton("ಕಚ್ಚಾ ಆಮದು", buttonFont, smallButtons);
		stdToolBar.add(smallButtons);

		// Ctrl+F and Ctrl+H work wherever the focus is in the window, whichever tab is shown.
		JComponent editor = KavanaTextPane.getInstance();
		// The binding is keyed by the button's action command, and its action calls doClick, so a
		// keystroke takes the same path through actionPerformed as a mouse click. This loop must
		// follow the smallButton calls that create findButton and replaceButton.
		for (AbstractButton b : new AbstractButton[] { findButton, replaceButton }) {
			String key = b == findButton ? "ctrl F" : "ctrl H";
			editor.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(key), b.getActionCommand());
			editor.getActionMap().put(b.getActionCommand(), new AbstractAction() {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					b.doClick();
				}
			});
		}

		newButton.addActionListener(this);
		openButton.addActionListener(this);
		saveButton.addActionListener(this);
		settingsButton.addActionListener(this);
		shareButton.addActionListener(this);
		printButton.addActionListener(this);
		
		// Set explicitly, these stay fixed even if the button text changes, which a JButton would
		// otherwise report as its command. Setting them after addActionListener is harmless
		// because the command is read only when a click arrives.
		newButton.setActionCommand("ಆರಂಭ");
		openButton.setActionCommand("ಪುನಃರಾರಂಭ");
		saveButton.setActionCommand("ಸಂಗ್ರಹ");
		printButton.setActionCommand("ಮುದ್ರಣ");
		shareButton.setActionCommand("ಹಂಚಿಕೆ");
		settingsButton.setActionCommand("ಪ್ರಾಶಸ್ತ್ಯ");
		
		LanguageManager.register(newButton, "button.file.new");
		LanguageManager.register(openButton, "button.file.open");
		LanguageManager.register(saveButton, "button.file.save");
		LanguageManager.register(printButton, "button.file.print");
		LanguageManager.register(settingsButton, "button.file.settings");
		LanguageManager.register(shareButton, "button.file.share");
		LanguageManager.register(saveAsButton, "button.file.saveas");
		LanguageManager.register(findButton, "button.file.find");
		LanguageManager.register(helpButton, "button.file.help");
		LanguageManager.register(recentButton, "button.file.recent");
		LanguageManager.register(replaceButton, "button.file.replace");
		LanguageManager.register(aboutButton, "button.file.about");
		LanguageManager.register(languageButton, "button.file.language");
		LanguageManager.register(imageTextButton, "button.file.imagetext");
		LanguageManager.register(rawImportButton, "button.file.rawimport");

		this.add(stdToolBar, BorderLayout.NORTH);

	}

	/**
	 * Cases ending in break reach the line after the switch and return focus to the editor. Cases
	 * that open a pane or a popup return at once, leaving focus to the panel or menu. A command
	 * with no case throws IllegalArgumentException.
	 */
	public void actionPerformed(ActionEvent e) {
		String aCommand = e.getActionCommand();
		   switch(aCommand) {
		   case "ಆರಂಭ": // create new doc
			   newFile();
			   break;
		   case "ಪುನಃರಾರಂಭ": 
			   OpenFile();
			   break;
		   case "ಸಂಗ್ರಹ":
			   FileSave();
			   break;
		   case "ಹಂಚಿಕೆ":
			   FileShare();
			   break;
		   case "ಮುದ್ರಣ":
			   PrintFile();
			   break;
		   case "ಕೈಪಿಡಿ":
			   helpContents();
			   break;
		   case "ಅರಿವು":
			   aboutSoftware();
			   break;
		   case "ಪ್ರತಿಕೃತಿ":
			   FileSaveAs();
			   break;
		   case "ಚಿತ್ರಪಠ್ಯ":
			   FileImport(false);
			   break;
		   case "ಕಚ್ಚಾ ಆಮದು":
			   FileImport(true);
			   break;
		   case "ಪ್ರಾಶಸ್ತ್ಯ":
			   showInRightPane(new PanelSettings());
			   return;
		   case "ಶೋಧನೆ":
			   showInRightPane(new PanelFind());
			   return;
		   case "ಬದಲಾವಣೆ":
			   showInRightPane(new PanelFindReplace());
			   return;
		   case "ಇತ್ತೀಚಿನವು":
			   showRecentFiles();
			   return;
		   case "ಭಾಷೆ":
			   showLanguages();
			   return;
	   default:
		      throw new IllegalArgumentException("Unexpected value: " + aCommand);
		   }
		   KavanaTextPane.getInstance().requestFocusInWindow();

	}

	/**
	 * Creates a flat, left-aligned button whose text doubles as its action command, wires it to
	 * this listener and appends it to grid, so the order of calls decides each button's cell.
	 */
	private JButton smallButton(String text, Font font, JPanel grid) {
		JButton b = new JButton(text);
		b.setFont(font);
		b.setActionCommand(text);
		b.setHorizontalAlignment(SwingConstants.LEFT);
		KavanaRibbonStyle.flatten(b);
		b.addActionListener(this);
		grid.add(b);
		return b;
	}

	/**
	 * Replaces whatever the right-hand pane shows (its doLayout sizes the panel) and puts the focus
	 * in the panel's first text field, or back in the editor when it has none.
	 */
	private void showInRightPane(JPanel panel) {
		KavanaLayeredPaneRight right = KavanaLayeredPaneRight.getInstance();
		right.removeAll();
		right.add(panel);
		right.revalidate();
		right.repaint();
		// Deferred with invokeLater so the focus request runs on a later event, after the panel
		// has been added. Only the panel's direct children are searched and the first JTextField
		// wins, so a field inside a nested container is not found and the editor gets focus.
		SwingUtilities.invokeLater(() -> {
			for (java.awt.Component c : panel.getComponents()) {
				if (c instanceof JTextField field) {
					field.requestFocusInWindow();
					return;
				}
			}
			KavanaTextPane.getInstance().requestFocusInWindow();
		});
	}

	/** Recent files that still exist, newest first; choosing one opens it. */
	private void showRecentFiles() {
		JPopupMenu menu = new JPopupMenu();
		for (String name : new FileHistory().getFiles()) {
			if (!new File(name).isFile()) continue; // moved or deleted since
			// The item shows only the file name; the full path is in the tooltip and is what gets
			// loaded.
			JMenuItem item = new JMenuItem(new File(name).getName());
			item.setFont(FontSettings.defaultFont);
			item.setToolTipText(name);
			item.addActionListener(e -> {
				// loadFile(String) itself does not ask about unsaved changes.
				InputOutput io = new InputOutput();
				// If the unsaved changes are kept, nothing is loaded, and focus still returns to
				// the editor.
				if (io.confirmDiscardUnsavedChanges()) io.loadFile(name);
				KavanaTextPane.getInstance().requestFocusInWindow();
			});
			menu.add(item);
		}
		// When the history is empty or every entry is gone from disk, a disabled placeholder keeps
		// the popup from opening empty.
		if (menu.getComponentCount() == 0) {
			JMenuItem none = new JMenuItem("—");
			none.setEnabled(false);
			menu.add(none);
		}
		// Opens just below the button, aligned with its left edge.
		menu.show(recentButton, 0, recentButton.getHeight());
	}

	/** The interface languages, each named in its own script; the current one is marked. */
	private void showLanguages() {
		JPopupMenu menu = new JPopupMenu();
		// The ButtonGroup keeps one radio item selected at a time; the menu is rebuilt on each
		// opening, so the mark always follows currentLanguage.
		ButtonGroup group = new ButtonGroup();
		for (String language : LANGUAGES) {
			JRadioButtonMenuItem item = new JRadioButtonMenuItem(language, language.equals(currentLanguage));
			item.setFont(KavanaRibnGroupFORMAT.nameFont(language, item.getFont(), KavanaTextPane.getInstance()));
			group.add(item);
			item.addActionListener(e -> {
				// Remembered here for the next popup, then passed to LanguageManager by name.
				currentLanguage = language;
				LanguageManager.setLanguage(language);
				KavanaTextPane.getInstance().requestFocusInWindow();
			});
			menu.add(item);
		}
		menu.show(languageButton, 0, languageButton.getHeight());
	}
	
	/**
	 * Each file action builds a fresh InputOutput and makes one call on it; nothing from it is
	 * kept in this group.
	 */
	private void newFile() {
		InputOutput io = new InputOutput();
		io.addNewDocument();
	}
	
	private void OpenFile() {
		InputOutput io = new InputOutput();
		io.loadFile();
		
	}
	
	private void FileSave() {
		InputOutput io = new InputOutput();
		io.save();
	}
	
	private void FileSaveAs() {
		InputOutput io = new InputOutput();
		io.saveToFileDialog();
	}
	
	private void PrintFile() {
		InputOutput io = new InputOutput();
		io.print();
	}
	
	private void FileShare() {
		InputOutput io = new InputOutput();
		io.saveToPDFwithTOC();
	}
	
	/** A PDF or an image (OCR where there is no text layer), or with raw true a PDF's text layer as stored. */
	private void FileImport(boolean raw) {
		InputOutput io = new InputOutput();
		try {
			// Any IOException or InterruptedException is only printed: no dialog appears, and
			// actionPerformed still returns focus to the editor.
			if (raw) io.readPDFraw(); else io.readPDFFile();
		} catch (IOException | InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows the about box over the main frame.
	 */
	private void aboutSoftware() {
		new AboutBox(KavanaFrame.getInstance()).setVisible(true);
	}
	
	/**
	 * Uses the Desktop browse action where it is supported. Otherwise it runs the system open
	 * command on macOS, or xdg-open where the OS name contains nix or nux, and on any other system
	 * it shows a dialog naming the help site. A bad URI or a failed launch is reported in an error
	 * dialog.
	 */
	private void helpContents() {
		
		String url = "https://www.editor-help.example";
			 // Lower-cased so the contains checks below ignore case; for example, Mac OS X becomes
			 // mac os x and matches mac.
			 String myOS = System.getProperty("os.name").toLowerCase();
			 try {
				if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)){
				     Desktop desktop = Desktop.getDesktop();
				     desktop.browse(new URI(url));
				}
				else{
				    Runtime runtime = Runtime.getRuntime();
				    if (myOS.contains("mac")){
				       runtime.exec(new String[] {"open", url});
				    } else if (myOS.contains("nix") || myOS.contains("nux")){
				       runtime.exec(new String[]{"xdg-open", url });
				    } else {
					       JOptionPane.showMessageDialog(null, "Unable to launch a browser, please visit www.editor-help.example for the help contents");
				    }
				}
            } catch (IOException | URISyntaxException eek) {
				JOptionPane.showMessageDialog(null, "**Error: " + eek.getMessage());
			} 

		
	}

}
