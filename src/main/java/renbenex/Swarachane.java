package renbenex;

import commons.Custom;
import commons.FontSettings;

import configuration.ConfigsKavana;

import gui.KavanaStatusBar;

import java.awt.Component;
import java.awt.Font;
import java.awt.HeadlessException;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Optional;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.filechooser.FileNameExtensionFilter;

import teldaZa.kavanaDataBase;
import teldaZa.processDBData;

/**
 * Utility functions for loading and saving "Swarachane" (renbenex definition) text files.
 */

public class Swarachane {
	/**
	 * This converts points to pixels at 96 dpi, e.g. 12 pt becomes (int)(12 * 96 / 72) = 16.
	 */
	private Font defaultFont = new Font(FontSettings.defaultFontName, Font.PLAIN, (int) (FontSettings.defaultFontSize * 96.0 / 72));
	private Properties settingKavana;
	private String LAST_USED_DIRECTORY = ".";
	private ConfigsKavana kavanaConfigurations = new ConfigsKavana();
	private static int returnValue = 0;

	public Swarachane() {
		this.settingKavana = kavanaConfigurations.getConfiguration();
		this.LAST_USED_DIRECTORY = settingKavana.getProperty("LAST_USED_DIRECTORY", this.LAST_USED_DIRECTORY);
	}

	/**
	 * Saves the renbenex shown in the GUI fields to a text file in the last used directory.
	 **/
	public void dump2File(JComboBox<String> varga, JTextField textFieldHesaru, JTextArea textAreaGana, JTextArea textAreaNiyama, JTextArea textAreaYati) {
		// The name field is used as the file name, saved in the last used directory.
		String name = textFieldHesaru.getText().strip();
		// The name field becomes the file name, so an empty name saves to ".txt" in that
		// directory.
		String fileName = this.LAST_USED_DIRECTORY + File.separator + name + ".txt";

		// Assign content of the fields to different text variables

		String Varga = varga.getSelectedItem().toString();
		String Hesaru = textFieldHesaru.getText().strip();
		// The pattern splits on ';', a newline, '/' or the two-character sequence "||", so
		// "a;b/c||d" gives four entries. Empty text still gives one empty entry.
		String[] Ganagalu = textAreaGana.getText().split(";|\n|/|\\|\\|");// array of gana strings.
		String[] GanaNiyama = textAreaNiyama.getText().split(";|\n|/|\\|\\|");// Array of lines of text describing "gananiyamas".
		String[] YatiNiyama = textAreaYati.getText().split(";|\n|/|\\|\\|");// Array of lines of text describing "Yatiniyamas".

		// Now we come to the function for saving the renbenex, to a file. We need to assemble the entire text file:

		exportRenbenex(fileName, Varga, Hesaru, Ganagalu, GanaNiyama, YatiNiyama);

		return;

	}

	/**
	 * Lets the user choose a renbenex text file and loads it into the GUI fields.
	 */
	public void loadFile(JComboBox<String> renbenexVarga, JTextField textFieldHesaru, JTextArea textAreaGana, JTextArea textAreaNiyama, JTextArea textAreaYati) {
		kavanaConfigurations = new ConfigsKavana();
		String fileContentString = "";

		// localise the labels of the file chooser
		UIManager.put("Label.font", this.defaultFont);
		// These keys go into the global UIManager defaults, so they also apply to every file
		// chooser created later in the application.
		UIManager.put("FileChooser.openButtonText", "\u0c86\u0caf\u0cbe\u0ca4");
		UIManager.put("FileChooser.cancelButtonText", "\u0cae\u0cb0\u0cc6");
		UIManager.put("FileChooser.helpButtonText", "\u0c95\u0cc8\u0caa\u0cbf\u0ca1\u0cbf");
		UIManager.put("FileChooser.openButtonToolTipText", "\u0c86\u0caf\u0cbe\u0ca4");
		UIManager.put("FileChooser.cancelButtonToolTipText", "\u0cae\u0cb0\u0cc6");
		UIManager.put("FileChooser.updateButtonToolTipText", "\u0cb5\u0cbe\u0cb8\u0ccd\u0ca4\u0cb5");
		UIManager.put("FileChooser.helpButtonToolTipText", "\u0c95\u0cc8\u0caa\u0cbf\u0ca1\u0cbf");
		UIManager.put("FileChooser.lookInLabelText", "\u0caa\u0ca5:");
		UIManager.put("FileChooser.fileNameLabelText", "\u0caa\u0ccd\u0cb0\u0ca4\u0cbf\u0caf \u0cb9\u0cc6\u0cb8\u0cb0\u0cc1:");
		UIManager.put("FileChooser.filesOfTypeLabelText", "\u0caa\u0ccd\u0cb0\u0ca4\u0cbf\u0caf \u0cb5\u0cbf\u0ca7:");
		// The anonymous subclass only adds the window icon. If the image cannot be read, the stack
		// trace is printed and the dialog is still shown.
		JFileChooser jfc = new JFileChooser(this.LAST_USED_DIRECTORY) {
			private static final long serialVersionUID = 1L;

			@Override
			protected JDialog createDialog(Component parent) throws HeadlessException {
				JDialog dialog = super.createDialog(parent);

				// Starts Block to add the image to the JFileChooser
				try {
					BufferedImage img = ImageIO.read(getClass().getResource("/Resources/logo.png"));
					dialog.setIconImage(img);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Ends Block to add the image to the JFileChooser

				return dialog;
			}
		};
		jfc.setDialogTitle("\u0c9b\u0c82\u0ca6\u0cb8\u0ccd\u0cb8\u0cbf\u0ca8 \u0c86\u0caf\u0cbe\u0ca4 (\u0c86\u0cae\u0ca6\u0cc1)");
		jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		jfc.setAcceptAllFileFilterUsed(false);
		jfc.addChoosableFileFilter(new FileNameExtensionFilter("Text Documents", "txt"));
		jfc.addChoosableFileFilter(jfc.getAcceptAllFileFilter());

		// This is a static field, so the last dialog result is shared by all instances.
		Swarachane.returnValue = jfc.showOpenDialog(null);
		String fname = "";
		String dirNameString = "";
		if (Swarachane.returnValue == JFileChooser.APPROVE_OPTION) {
			fname = jfc.getSelectedFile().getAbsolutePath();
			File iDFile = new File(fname);
			dirNameString = iDFile.getParent();
			jfc.setCurrentDirectory(iDFile);
			String fileExtentionString = this.getExtensionByStringHandling(fname).orElse("");
			if (fileExtentionString.equals("txt")) {
				this.importRenbenex(fname, renbenexVarga, textFieldHesaru,textAreaGana,  textAreaNiyama, textAreaYati);
			}
			// The directory is remembered for any approved file, even one that was not imported
			// because its extension is not "txt".
			this.settingKavana.setProperty("LAST_USED_DIRECTORY", dirNameString);
			this.kavanaConfigurations.saveConfiguration(this.settingKavana);
		}

		return;
	}

	/**
	 * Function to get the file extension
	 */
	private Optional<String> getExtensionByStringHandling(String filename) {
		// This takes the text after the last dot, so "a.b.txt" gives "txt". It is empty when the
		// name has no dot.
		return Optional.ofNullable(filename).filter(f -> f.contains(".")).map(f -> f.substring(filename.lastIndexOf(".") + 1));
	}

	/**
	 * Function to import a saved renbenex text file into the GUI fields.
	 * 
	 * @param FileName name of ".txt" file to be imported.
	 * @see #loadFile
	 */
	public void importRenbenex(String FileName, JComboBox<String> renbenexVarga, JTextField textFieldHesaru, JTextArea textAreaGana, JTextArea textAreaNiyama, JTextArea textAreaYati) {
		// Everything starts empty, so a section missing from the file clears its field instead of
		// keeping the old text.
		String Varga = "";
		String Name = "";
		String Gana = "";
		String GanaNiyama = "";
		String YatiNiyama = "";

		// flags telling which section of the file is being read
		boolean boolGanaReader = false;
		boolean boolNiyamaReader = false;
		boolean boolYatiReader = false;

		String tmpString;
		String line;

		// The file is read as key=value header lines followed by three sections. Each section
		// starts at its marker line and collects every following line until the next marker.
		try (BufferedReader br = new BufferedReader(new FileReader(FileName));) {
			while ((line = br.readLine()) != null) {
				// process the line.
				if (line.startsWith("\u0cb5\u0cb0\u0ccd\u0c97")) {
					Varga = line.split("=")[1].strip();
					continue;
				}
				if (line.startsWith("\u0cb9\u0cc6\u0cb8\u0cb0\u0cc1")) {
					Name = line.split("=", 2)[1].strip();
					continue;
				}
				if (line.startsWith("\u0caa\u0cbe\u0ca6\u0c97\u0cb3\u0cc1")) { // number of Gana records.
					continue;
				}
				if (line.startsWith("\u0c97\u0ca3")) {
					boolGanaReader = true;
					boolNiyamaReader = false;
					boolYatiReader = false;
					tmpString = line.split("=")[1].strip();
					if (!(Custom.IsNullOrEmpty(tmpString))) {
						Gana = Gana + tmpString + System.lineSeparator();
					}
				}
				if (line.startsWith("\u0ca8\u0cbf\u0caf\u0cae")) {
					boolNiyamaReader = true;
					boolGanaReader = false;
					boolYatiReader = false;
					tmpString = line.split("=")[1].strip();
					if (!(Custom.IsNullOrEmpty(tmpString))) {
						GanaNiyama = GanaNiyama + tmpString + System.lineSeparator();
					}
				}
				if (line.startsWith("\u0caf\u0ca4\u0cbf\u0cb8\u0ccd\u0ca5\u0cbe\u0ca8")) {
					boolYatiReader = true;
					boolGanaReader = false;
					boolNiyamaReader = false;
					tmpString = line.split("=")[1].strip();
					if (!(Custom.IsNullOrEmpty(tmpString))) {
						YatiNiyama = YatiNiyama + tmpString + System.lineSeparator();
					}
				}
				// The marker line is excluded here because its value after '=' was already added
				// above. Without this check it would be added a second time.
				if (boolGanaReader && !line.startsWith("\u0c97\u0ca3")) {
					Gana = Gana + line + "\n";
					continue;
				} else if (boolNiyamaReader && !line.startsWith("\u0ca8\u0cbf\u0caf\u0cae")) {
					GanaNiyama = GanaNiyama + line + "\n";
					continue;
				} else if (boolYatiReader && !line.startsWith("\u0caf\u0ca4\u0cbf\u0cb8\u0ccd\u0ca5\u0cbe\u0ca8")) {
					YatiNiyama = YatiNiyama + line + "\n";
					continue;
				}

			}

			// All the string constructed from the file to populate the fields:
			renbenexVarga.setSelectedItem(Varga);

			textFieldHesaru.setText(Name);

			textFieldHesaru.setText(Name);

			textAreaGana.setText(Gana);

			textAreaNiyama.setText(GanaNiyama);

			textAreaYati.setText(YatiNiyama);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, e.getMessage(), "\u0cb8\u0cc2\u0c9a\u0ca8\u0cc6", JOptionPane.ERROR_MESSAGE);
		} catch (IOException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, e.getMessage(), "\u0cb8\u0cc2\u0c9a\u0ca8\u0cc6", JOptionPane.ERROR_MESSAGE);
		}

	}

	/**
	 * This function will be used to export the renbenex from GUI text fields.
	 * 
	 * @param FileName   file name to be used.
	 * @param Varga      varga of the renbenex.
	 * @param Name       name of the renbenex.
	 * @param Gana       gana lines.
	 * @param GanaNiyama gana niyama lines.
	 * @param YatiNiyama yati niyama lines.
	 */

	public void exportRenbenex(String FileName, String Varga, String Name, String[] Gana, String[] GanaNiyama, String[] YatiNiyama) {

		StringBuilder buildstring = new StringBuilder();
		String temstr = "";

		if (Arrays.stream(Gana).anyMatch(g -> !g.isBlank())) {
			temstr = "\u0cb5\u0cb0\u0ccd\u0c97" + "=" + Varga + System.lineSeparator();
			temstr = temstr + "\u0cb9\u0cc6\u0cb8\u0cb0\u0cc1" + "=" + Name + System.lineSeparator();
			// This count is written into the file, but import skips the line and never uses it.
			temstr = temstr + "\u0caa\u0cbe\u0ca6\u0c97\u0cb3\u0cc1" + "=" + Integer.toString(Gana.length) + System.lineSeparator();
			// The section markers are written with an empty value and one entry per line after
			// them. Import reads them back by collecting the lines that follow each marker.
			temstr = temstr + "\u0c97\u0ca3" + "= " + System.lineSeparator();
			for (int i = 0; i < Gana.length; i++) {
				temstr = temstr + Gana[i] + System.lineSeparator();
			}

			temstr = temstr + "\u0ca8\u0cbf\u0caf\u0cae" + "= " + System.lineSeparator();

			// Gana niyama lines.
			if (GanaNiyama.length > 1 || (GanaNiyama.length == 1 && !GanaNiyama[0].isEmpty())) {
				for (int i = 0; i < GanaNiyama.length; i++) {
					temstr = temstr + GanaNiyama[i] + System.lineSeparator();
				}
			}

			temstr = temstr + "\u0caf\u0ca4\u0cbf\u0cb8\u0ccd\u0ca5\u0cbe\u0ca8" + "= " + System.lineSeparator();

			if (YatiNiyama.length > 1 || (YatiNiyama.length == 1 && !YatiNiyama[0].isEmpty())) {
				for (int i = 0; i < YatiNiyama.length; i++) {
					temstr = temstr + YatiNiyama[i] + System.lineSeparator();
				}
			}

			buildstring.append(temstr);

			WriteTextFile(FileName, buildstring);
		} else {

			JLabel lbl = new JLabel("\u0cb0\u0c9a\u0ca8\u0cc6\u0caf\u0cb2\u0ccd\u0cb2\u0cbf \u0ca6\u0ccb\u0cb7\u0c97\u0cb3\u0cbf\u0cb5\u0cc6.");

			lbl.setFont(this.defaultFont);

			JOptionPane.showMessageDialog(null, lbl, "\u0cb8\u0cc2\u0c9a\u0ca8\u0cc6", JOptionPane.WARNING_MESSAGE);

		}

	}
	
	/**
	 * Function to write strings to log files:
	 */
	
	public void writelog(String FileName, String msgString) {

		StringBuilder buildstring = new StringBuilder();
		buildstring.append(msgString);
		// Each call rewrites the whole file, so only the latest message is kept.
		WriteTextFile(FileName, buildstring);
	}

	/**
	 * Writes the given text to a file and reports it on the status bar:
	 */

	public void WriteTextFile(String FileName, StringBuilder buildstring) {
		// FileWriter replaces any existing file with the same name. The status bar is updated only
		// after a successful write; an IOException is only printed.
		try (BufferedWriter outFile = new BufferedWriter(new FileWriter(FileName))) {
			outFile.write(buildstring.toString());
			outFile.flush();
			outFile.close();
			KavanaStatusBar.getInstance().setStatusPane("\u0ca8\u0cbf\u0cb0\u0ccd\u0caf\u0cbe\u0ca4 \u0caf\u0cb6\u0cb8\u0ccd\u0cb5\u0cbf, \u0caa\u0ca5:" + FileName);

		} catch (IOException e1) {
			e1.printStackTrace();
			JOptionPane.showMessageDialog(null, e1.getMessage(), "\u0cb8\u0cc2\u0c9a\u0ca8\u0cc6", JOptionPane.ERROR_MESSAGE);
		}
	}

	public void validateRenbenex(String FileName) {

	}

	public void addToDatabase(String FileName) throws ClassNotFoundException {
		// The database is created only when absent; nothing is added to it here.
		if (!kavanaDataBase.databaseExists()) {
			kavanaDataBase.createNewDatabase();
		}

	}

	/**
	 * Adds a definition to the KnRENBENEX table in the layout processDBData reads: a line per paada
	 * (one line: the same for every paada) becomes a ';'-separated row, its ganas separated by ','.
	 * Rows are padded to one width. Returns false, adding nothing, when processDBData cannot read
	 * the record (e.g. a matra gana that is not a number).
	 */
	public boolean addToDatabase(String Varga, String Hesaru, String Gana, String Niyama, String Yati) {
		String[] ganaRows = Arrays.stream(rows(Gana)).filter(r -> !r.isEmpty()).toArray(String[]::new);
		if (Custom.IsNullOrEmpty(Hesaru) || Hesaru.isBlank() || ganaRows.length == 0) {
			return false;
		}
		int columns = 0;
		for (String row : ganaRows) {
			columns = Math.max(columns, row.split(",", -1).length);
		}
		String ganaCounts = "";
		for (String row : ganaRows) {
			ganaCounts = ganaCounts + (ganaCounts.isEmpty() ? "" : ";") + Arrays.stream(row.split(",")).filter(c -> !c.isBlank()).count();
		}
		String gana = toDBLayout(ganaRows, ganaRows.length, columns);
		String niyama = toDBLayout(rows(Niyama), ganaRows.length, columns);
		String yati = toDBLayout(rows(Yati), ganaRows.length, columns);
		String record = Hesaru.strip() + "\t" + Varga + "\t" + gana + "\t" + niyama + "\t" + yati + "\t" + ganaCounts;
		try {
			new processDBData(record);
		} catch (RuntimeException e) {
			return false;
		}
		new kavanaDataBase().insertToDB(Hesaru.strip(), Varga, gana, niyama, yati, ganaCounts);
		return true;
	}

	// The lines of a field, split as dump2File does; a blank line keeps its paada's place.
	private static String[] rows(String text) {
		return Arrays.stream((text == null ? "" : text).split(";|\n|/|\\|\\|")).map(String::strip).toArray(String[]::new);
	}

	private static String toDBLayout(String[] lines, int rowCount, int columns) {
		StringBuilder sb = new StringBuilder();
		for (int r = 0; r < rowCount; r++) {
			String[] cells = r < lines.length ? lines[r].split(",", -1) : new String[0];
			for (int c = 0; c < columns; c++) {
				sb.append(c > 0 ? "," : "").append(c < cells.length ? cells[c].strip() : "");
			}
			sb.append(r < rowCount - 1 ? ";" : "");
		}
		return sb.toString();
	}

	public void RetrieveFromDatabase(String FileName) {

	}

}
