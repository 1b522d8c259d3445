package gui.toolBars;

import commons.FontSettings;

import gui.KavanaTextPane;

import norriro.LanguageManager;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.StyleContext;

import textProcessor.InputOutput;

/**
 * Ribbon group for the file commands; each button's action command selects a handler in
 * actionPerformed.
 */
public class KavanaRibnGroupSTANDARD extends KavanaButtonGroup implements ActionListener {

	private static final long serialVersionUID = 1L;
	private JToolBar stdToolBar;
	private JButton newButton;
	private JButton openButton;
	private JButton settingsButton;
	private JButton saveButton, shareButton, printButton;
	protected StyleContext docStyleContext;
	protected DefaultStyledDocument newDoc;
	protected DefaultStyledDocument saveddoc;
	private static KavanaRibnGroupSTANDARD instance;
	
	/**
	 * Lazily creates one shared instance and returns it on later calls. Later arguments are
	 * ignored. There is no locking, so the first call needs to come from a single thread.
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
		
		// Converts the point size to pixels at 96 per 72. A size of 12 becomes 16, and 13 becomes
		// 17 because the cast truncates 17.33.
		Font buttonFont = new Font(defaultFont, Font.PLAIN, (int) (FontSettings.defaultFontSize * 96.0 / 72.0));

		newButton = new JButton("ಆರಂಭ");
		newButton.setFont(buttonFont);
		Image img = null;
		// Each icon has its own try block, so one unreadable image does not stop the buttons after
		// it from being set up.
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


		// Only these four buttons are placed on the toolbar.
		stdToolBar.add(newButton);
		stdToolBar.addSeparator(new Dimension(5,15));
		stdToolBar.add(openButton);
		stdToolBar.addSeparator(new Dimension(5,15));
		stdToolBar.add(saveButton);
		stdToolBar.addSeparator(new Dimension(5,15));
		stdToolBar.add(printButton);
		stdToolBar.addSeparator(new Dimension(5,15));

		newButton.addActionListener(this);
		openButton.addActionListener(this);
		saveButton.addActionListener(this);
		settingsButton.addActionListener(this);
		shareButton.addActionListener(this);
		printButton.addActionListener(this);
		
		// These strings must match the case labels in actionPerformed.
		newButton.setActionCommand("ಆರಂಭ");
		openButton.setActionCommand("ಪುನಃರಾರಂಭ");
		saveButton.setActionCommand("ಸಂಗ್ರಹ");
		printButton.setActionCommand("ಮುದ್ರಣ");
		shareButton.setActionCommand("ಹಂಚಿಕೆ");
		
		LanguageManager.register(newButton, "button.file.new");
		LanguageManager.register(openButton, "button.file.open");
		LanguageManager.register(saveButton, "button.file.save");
		LanguageManager.register(printButton, "button.file.print");

		this.add(stdToolBar, BorderLayout.NORTH);

	}

	/**
	 * Any command that is not listed throws an IllegalArgumentException.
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
	   default:
		      throw new IllegalArgumentException("Unexpected value: " + aCommand);
		   }

	}
	
	private void newFile() {
		// Each handler creates a new InputOutput, so no state from this class is kept between
		// actions.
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
		
	}
	
	private void aboutSoftware() {
		
	}
	
	/**
	 * Tries the Desktop API first. Without it, falls back to the platform's URL opener, chosen by
	 * OS name. Otherwise the user is told where to find the help.
	 */
	private void helpContents() {
		
		String url = "https://www.editor-help.example";
			 // The name is lower-cased so the checks below do not depend on case.
			 String myOS = System.getProperty("os.name").toLowerCase();
			 try {
				if (Desktop.isDesktopSupported()){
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
				// Errors from building the URI or launching the browser are reported in a dialog
				// and are not thrown.
				JOptionPane.showMessageDialog(null, "**Error: " + eek.getMessage());
			} 

		
	}

}
