/*
 * Runs text actions on the selection of the shared KavanaTextPane instance, with one public method
 * per action. Most actions read the selection through CharanaSelect and show a warning dialog and
 * stop when it is empty. Otherwise they pass the text to a helper object and either replace the
 * selection with the result or insert the result after it. Two flags, read once in the
 * constructor, decide whether words joined by Sandisu and getSamaasa carry a bracketed name.
 * Parivartane wraps its output in marker lines, and cleanVishleshane searches from the caret for a
 * different pair of marker lines and deletes that block.
 */
package textProcessor;

import solvelin.Solvelin;

import renbenex.Akshara;
import renbenex.Renbenex;
import renbenex.Praasa;

import commons.Custom;
import commons.FontSettings;

import configuration.ConfigsKavana;

import gui.KavanaTextPane;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.text.BadLocationException;

import prisavik.SwararohanaAvarohana;

import lorrovik.RenbenexLorrovik;

import dravalor.Samaasa;
import dravalor.Sandhi;
import dravalor.tatsamaTadbhava;
import dravalor.visthara;

public class KavanaAramba {
	/**
	 * Letters whose presence in a word switches the origin passed to the helpers to the second
	 * origin string and, in Sandisu and vibhajisu, turns off ClarifywithUser; matching is plain
	 * substring containment.
	 */
	private String[] SamskritaAkshara = { "ಋ", "ಶ", "ಷ", "ಕ್ಷ", "ಜ್ಞ", "ತ್ರ", "ಃ", "ಸ್ತ್ರೀ", "ಸ್ತ್ರ","ೃ" };
	/**
	 * When true, Sandisu writes the joined word followed by the Sandhi name in square brackets
	 * instead of the bare word.
	 */
	private boolean addSandhi = false;
	/**
	 * Same role as addSandhi, but for getSamaasa and the Samaasa name.
	 */
	private boolean addSamaasa = false;
	/**
	 * Font family for every warning label; the size is computed separately at each call site.
	 */
	private String defaultFont = FontSettings.defaultFontName;

	public KavanaAramba() {
		Properties settingsRenbenex = new Properties();
		ConfigsKavana kavanaConfigurations = new ConfigsKavana();
		settingsRenbenex = kavanaConfigurations.getConfiguration();

		// Boolean.parseBoolean yields false for a missing key or any value other than "true" (case
		// ignored), so both flags default to off.
		this.addSandhi = Boolean.parseBoolean(settingsRenbenex.getProperty("addSandhi"));
		this.addSamaasa = Boolean.parseBoolean(settingsRenbenex.getProperty("addSamaasa"));
	}

	/**
	 * Returns the pane's current selection, or null when nothing is selected, which callers treat
	 * as empty via Custom.IsNullOrEmpty.
	 */
	private String CharanaSelect() {
		KavanaTextPane textPane = KavanaTextPane.getInstance();
		String selectText = "";

		selectText = textPane.getSelectedText();

		if (selectText == null)
			return selectText;

		// A selection ending in a carriage return has every carriage return removed, not just the
		// last one: "ab\rcd\r" becomes "abcd". Callers still measure lengths on the raw selection,
		// so the range they remove matches the document.
		if (selectText.endsWith("\r")) {
			String endText = "\r";
			int place = selectText.lastIndexOf(endText);
			if (place != -1) {
				selectText = selectText.replace("\r", "");
			}
		}

		return selectText;
	}

	/**
	 * Joins the selected padagalu using Sandhi and replaces the selection with
	 * the combined word
	 **/
	public void Sandisu() {
		// Only the first two words are joined; any later words are added back unchanged after the
		// result.
		KavanaTextPane textPane = KavanaTextPane.getInstance();
		String SelectedText = CharanaSelect();
		String origin = "ಕನ್ನಡ";
		boolean ClarifywithUser = true;

		if (Custom.IsNullOrEmpty(SelectedText)) {
			JLabel label = new JLabel("ದಯವಿಟ್ಟು ಪದಗಳನ್ನು ಆಯ್ಕೆ ಮಾಡಿದ ನಂತರ ಮುಂದುವರೆಸಿ.");
			// Point size is raised by 2 and converted to pixels at 96 per 72 points, then
			// truncated: a default of 12 gives 14*96/72 = 18.67, so the label uses 18.
			label.setFont(new Font(defaultFont, Font.ITALIC, (int)((FontSettings.defaultFontSize + 2) * 96D / 72D)));
			JOptionPane.showMessageDialog(null, label, "ಸೂಚನೆ", JOptionPane.WARNING_MESSAGE);
			return;
		}

		try {
			// Splits on single spaces or '+', then drops empty or blank pieces, so "ಕ + ಖ" and
			// "ಕ+ಖ" both give two words.
			String[] PratyekaPadagalu = Arrays.stream(SelectedText.split(" |\\+")).filter(e -> e.trim().length() > 0)
					.toArray(String[]::new);

			if (PratyekaPadagalu.length < 2) {
				JLabel label = new JLabel("ದಯವಿಟ್ಟು 2 ಪದಗಳನ್ನು ಆಯ್ಕೆ ಮಾಡಿದ ನಂತರ ಮುಂದುವರೆಸಿ.");
				label.setFont(new Font(defaultFont, Font.ITALIC, (int)((FontSettings.defaultFontSize + 2) * 96D / 72D)));
				JOptionPane.showMessageDialog(null, label, "ಸೂಚನೆ", JOptionPane.WARNING_MESSAGE);
				return;
			}

			/* Sandhi can be applied only if both padagalu are written in Kannada */
			if (!Custom.IsKannada(PratyekaPadagalu[0]) || !Custom.IsKannada(PratyekaPadagalu[1])) {
				JLabel label = new JLabel("ಆಯ್ದ ಪದಗಳಲ್ಲಿ ಕನ್ನಡ ಅಕ್ಷರಗಳಿಲ್ಲ.");
				label.setFont(new Font(defaultFont, Font.ITALIC, (int)((FontSettings.defaultFontSize + 2) * 96D / 72D)));
				JOptionPane.showMessageDialog(null, label, "ಸೂಚನೆ", JOptionPane.WARNING_MESSAGE);
				return;
			}

			Sandhi sandhi = new Sandhi();

			// If either word contains any listed letter, the origin changes and the helper is told
			// not to ask the user.
			if (Arrays.stream(SamskritaAkshara).anyMatch(PratyekaPadagalu[0]::contains)
					|| Arrays.stream(SamskritaAkshara).anyMatch(PratyekaPadagalu[1]::contains)) {
				origin = "ಸಂಸ್ಕೃತ";
				ClarifywithUser = false;
			}

			String combinedword = sandhi.Sandhisu(PratyekaPadagalu[0], PratyekaPadagalu[1], origin, ClarifywithUser,false);

			// Example: four words w1 w2 w3 w4 give "joined w3 w4", separated by single spaces.
			if (PratyekaPadagalu.length > 2) {
				for (int i = 2; i < PratyekaPadagalu.length; i++) {
					combinedword = combinedword + " " + PratyekaPadagalu[i];
				}
			}

			if (!Custom.IsNullOrEmpty(combinedword)) {
				if (addSandhi) {
					// The offset and length come from the live selection rather than the stripped
					// text, so the full selected range, carriage returns included, is replaced.
					int l1 = textPane.getSelectionStartOffset();
					int l2 = textPane.getSelectedText().length();
					textPane.removeText(l1, l2);
					// Writes "word [name]", taking the name from the same Sandhi object after
					// Sandhisu has run.
					textPane.insertTextAt(l1, String.format("%s [%s]", combinedword, sandhi.getSandhiHesaru()),textPane.getStyleAtCaret());
				}

				else {
					int l1 = textPane.getSelectionStartOffset();
					int l2 = textPane.getSelectedText().length();
					textPane.removeText(l1, l2);
					textPane.insertTextAt(l1, combinedword, textPane.getStyleAtCaret());
				}
			}
		}

		catch (Exception ex) {
			// Any exception from splitting, the helper or the pane edits is shown as a plain
			// message dialog; no text is changed once the exception is thrown.
			JOptionPane.showMessageDialog(null, ex.getMessage());
		}
	}

	public void GroupAkshara() throws BadLocationException {
		KavanaTextPane textPane = KavanaTextPane.getInstance();

		String temstr = "";
		String SelectedText = CharanaSelect();

		if (Custom.IsNullOrEmpty(SelectedText)) {
			JLabel label = new JLabel("ದಯವಿಟ್ಟು ಪದಗಳನ್ನು ಆಯ್ಕೆ ಮಾಡಿದ ನಂತರ ಮುಂದುವರೆಸಿ.");
			label.setFont(new Font(defaultFont, Font.ITALIC, (int)((FontSettings.defaultFontSize + 2) * 96D / 72D)));
			JOptionPane.showMessageDialog(null, label, "ಸೂಚನೆ", JOptionPane.WARNING_MESSAGE);
			return;
		}

		int l1 = textPane.getSelectionStartOffset();
		int l2 = textPane.getSelectedText().length();

		// Each line and each danda or double danda starts a new segment; the -1 limit keeps
		// trailing empty segments, so a selection ending in a line break still produces an output
		// line.
		String[] LineSplitText = SelectedText.split("\r|\n|।|॥", -1);
		StringBuilder buildString = new StringBuilder();
		// A leading blank line separates the output from the selected text, because the output is
		// inserted directly after the selection.
		if (l2 > 0)
			buildString.append("\n\n");

		for (String element : LineSplitText) {

			ArrayList<String> SplittedAkshara = new ArrayList<String>();
			// Each segment is split into akshara by Akshara.SplitPada and written space-separated,
			// one output line per segment.
			SplittedAkshara = Akshara.SplitPada(element);

			for (String item : SplittedAkshara) {
				buildString.append(item + " ");
			}
			buildString.append("\n");
		}
		// Inserts after the selection without removing it, so the original lines stay in place
		// above the split form.
		textPane.insertTextAt(l1 + l2, buildString.toString(), textPane.getStyleAtCaret());
	}

	/**
	 * Invokes renbenex routines
	 * 
	 * returns true if any renbenex found. else returns false
	 **/
	@SuppressWarnings("static-access")
	public boolean AddRenbenex() throws BadLocationException {
		KavanaTextPane textPane = KavanaTextPane.getInstance();
		String SelectedText = CharanaSelect();

		if (Custom.IsNullOrEmpty(SelectedText)) {
			JLabel label = new JLabel("ದಯವಿಟ್ಟು ಪದಗಳನ್ನು ಆಯ್ಕೆ ಮಾಡಿದ ನಂತರ ಮುಂದುವರೆಸಿ.");
			label.setFont(new Font(defaultFont, Font.ITALIC, (int)((FontSettings.defaultFontSize + 2) * 96D / 72D)));
			JOptionPane.showMessageDialog(null, label, "ಸೂಚನೆ", JOptionPane.WARNING_MESSAGE);
			return false;
		}

		int l1 = textPane.getSelectionStartOffset();
		int l2 = textPane.getSelectedText().length();

		Renbenex BuildRenbenex = new Renbenex();
		
		ArrayList<String> temstr = null;
		
		// A null result means nothing can be shown: the method returns false and leaves the text
		// unchanged.
		temstr = BuildRenbenex.RenbenexShastra(SelectedText);
		
		if (temstr == null)
			return false;

		StringBuilder buildString = new StringBuilder();
		if (l2 > 0)
			buildString.append("\n\n");

		for (String result : temstr) {
			buildString.append(result);
			buildString.append("\n");
		}
		
		//Debug purpose
		int idx = buildString.indexOf("∪");
		if (idx >= 0)
			System.out.println("Code point: U+" + Integer.toHexString(buildString.codePointAt(idx)).toUpperCase());
		KavanaTextPane.StyleInfo s = textPane.getStyleAt(l1 + l2);
		System.out.println("superscript=" + s.superscript + " subscript=" + s.subscript + " bold=" + s.bold + " fontSize=" + s.fontSize + " fontFamily=" + s.fontFamily);

		// Check if Nirmala UI can actually render ∪ (U+222A) as an isolated glyph
		Font nirmalaUI = new Font("Nirmala UI", Font.PLAIN, 14);
		System.out.println("Nirmala UI can display ∪: " + nirmalaUI.canDisplay('∪'));
		
		// The inserted lines take the style of the last selected character, at l1+l2-1, rather
		// than the caret style, so they match the end of the selection.
		textPane.insertTextAt(l1 + l2, buildString.toString(),textPane.getStyleAt(l1+l2-1));

		// The result must hold at least two entries; when the second entry carries the helper's
		// notice text the lines are still inserted, but false is returned.
		if (temstr.get(1).contains("ಸೂಚನೆ: ಛಂದಃಸ್ವರೂಪವನ್ನು ಗುರುತಿಸಲು ಸಾಧ್ಯವಾಗಿಲ್ಲ. ದಯವಿಟ್ಟು ಕಾವ್ಯವನ್ನು ಪರೀಕ್ಷಿಸಿ ಅಥವಾ ಪ್ರಾಶಸ್ತ್ಯಗಳನ್ನು ಬದಲಿಸಿ"))
			return false;

		return true;
	}

	public void AddPrasa() throws BadLocationException {
		KavanaTextPane textPane = KavanaTextPane.getInstance();
		String SelectedText = CharanaSelect();

		if (Custom.IsNullOrEmpty(SelectedText)) {
			JLabel label = new JLabel("ದಯವಿಟ್ಟು ಪದಗಳನ್ನು ಆಯ್ಕೆ ಮಾಡಿದ ನಂತರ ಮುಂದುವರೆಸಿ.");
			label.setFont(new Font(defaultFont, Font.ITALIC, (int)((FontSettings.defaultFontSize + 2) * 96D / 72D)));
			JOptionPane.showMessageDialog(null, label, "ಸೂಚನೆ", JOptionPane.WARNING_MESSAGE);
			return;
		}
		
		int l1 = textPane.getSelectionStartOffset();
		int l2 = textPane.getSelectedText().length();
		
		Praasa CheckPrasa = new Praasa();
		
		ArrayList<String> temstr = null;
		
		// Same insert-after-selection pattern as AddRenbenex, except that a null result returns
		// silently and there is no success flag.
		temstr = CheckPrasa.PrasaParikshe(SelectedText);
		
		if (temstr == null)
			return;

		StringBuilder buildString = new StringBuilder();
		if (l2 > 0)
			buildString.append("\n\n");

		for (String result : temstr) {
			buildString.append(result);
			buildString.append("\n");
		}
		textPane.insertTextAt(l1 + l2, buildString.toString(), textPane.getStyleAtCaret());
	}
	
	public void vibhajisu() throws BadLocationException {
		KavanaTextPane textPane = KavanaTextPane.getInstance();
		String SelectedText = CharanaSelect();
		String origin = "ಕನ್ನಡ";
		boolean ClarifywithUser = true;

		if (Custom.IsNullOrEmpty(SelectedText)) {
			JLabel label = new JLabel("ದಯವಿಟ್ಟು ಪದಗಳನ್ನು ಆಯ್ಕೆ ಮಾಡಿದ ನಂತರ ಮುಂದುವರೆಸಿ.");
			label.setFont(new Font(defaultFont, Font.ITALIC, (int)((FontSettings.defaultFontSize + 2) * 96D / 72D)));
			JOptionPane.showMessageDialog(null, label, "ಸೂಚನೆ", JOptionPane.WARNING_MESSAGE);
			return;
		}

		// The origin check covers the whole selection here, not separate words, because the text
		// is passed to the helper as one string.
		if (Arrays.stream(SamskritaAkshara).anyMatch(SelectedText::contains)) {
			origin = "ಸಂಸ್ಕೃತ";
			ClarifywithUser = false;
		}
		
		visthara vibhajane = new visthara();
		String temstr = vibhajane.VibhajisidaPadagalu(SelectedText,origin,ClarifywithUser);
		
		// A null result leaves the selection untouched; otherwise the selection is replaced by the
		// helper's text, and only when it has length.
		if (temstr == null)
			return;
		
		int l1 = textPane.getSelectionStartOffset();
		int l2 = textPane.getSelectedText().length();
		if (l2 > 0) {
			textPane.removeText(l1, l2);
			textPane.insertTextAt(l1, temstr,textPane.getStyleAtCaret());
		}
	}
	
	public boolean AddRenbenexLorrovik() throws BadLocationException {
		KavanaTextPane textPane = KavanaTextPane.getInstance();
		String SelectedText = CharanaSelect();
	      
		if (Custom.IsNullOrEmpty(SelectedText)) {
			JLabel label = new JLabel("ದಯವಿಟ್ಟು ಪದಗಳನ್ನು ಆಯ್ಕೆ ಮಾಡಿದ ನಂತರ ಮುಂದುವರೆಸಿ.");
			label.setFont(new Font(defaultFont, Font.ITALIC, (int)((FontSettings.defaultFontSize + 2) * 96D / 72D)));
			JOptionPane.showMessageDialog(null, label, "ಸೂಚನೆ", JOptionPane.WARNING_MESSAGE);
			return false;
		}
		
	        int l1 = textPane.getSelectionStartOffset();
	        int l2 = textPane.getSelectedText().length();
	        
	        RenbenexLorrovik lorrovikRenbenex = new RenbenexLorrovik();
	        ArrayList<String> temstr = null;
	        // Mirrors AddRenbenex, but the output uses the caret style, and the notice text
	        // checked in the second entry is a shorter string matched with contains.
	        temstr = lorrovikRenbenex.lorrovikRenbenexShastra(SelectedText);
	        
	        if(temstr == null)
	        	return false;
	        
	        StringBuilder buildString = new StringBuilder();
	        
	        if (l2 > 0)
	                buildString.append("\n\n");

	        for (String result : temstr) {
	                buildString.append(result);
	                buildString.append("\n");
	        }
	        
	        textPane.insertTextAt(l1 + l2, buildString.toString(),textPane.getStyleAtCaret());
	        
	        if (temstr.get(1).contains("ಸೂಚನೆ: ಛಂದಃಸ್ವರೂಪವನ್ನು ಗುರುತಿಸಲು ಸಾಧ್ಯವಾಗಿಲ್ಲ. ದಯವಿಟ್ಟು ಕಾವ್ಯವನ್ನು ಪರೀಕ್ಷಿಸಿ"))
	    		return false;
		
	    return true;
	}
	
	public void cleanVishleshane() throws BadLocationException {
		String patterenStart = "===============ವಿಶ್ಲೇಷಣೆ========================";
		String patterenEnd = "==============ವಿಶ್ಲೇಷಣೆ ಮುಕ್ತಾಯ===================";

		KavanaTextPane textPane = KavanaTextPane.getInstance();
		try {
			// The marker search reads the document one window at a time with getText, so it costs
			// one read per offset scanned.
			int docLength = textPane.getPlainText().length();
			/* search starts at the current cursor position */
			int posStart = textPane.getCaretOffset();

			boolean foundStart = false;
			int findLengthStart = patterenStart.length();

			/*
			 * resets current cursor to beginning of the text area, but does not change
			 * current cursor position
			 */
			if (posStart + findLengthStart > docLength)
				posStart = 0;

			for (; posStart + findLengthStart <= docLength; posStart++) {
				String match = textPane.getText(posStart, findLengthStart);
				if (match.equals(patterenStart)) {
					foundStart = true;
					break;
				}
			}

			// The end-marker search starts right after the start marker, so an end marker before
			// it is never paired with it.
			int posEnd = posStart + findLengthStart;

			if (foundStart) {
				boolean foundEnd = false;
				int findLengthEnd = patterenEnd.length();
				for (; posEnd + findLengthEnd <= docLength; posEnd++) {
					String match = textPane.getText(posEnd, findLengthEnd);
					if (match.equals(patterenEnd)) {
						foundEnd = true;
						break;
					}
				}

				if (foundEnd) {
					textPane.setSelection(posStart, posEnd + findLengthEnd);
					// Deletes two characters before the start marker and one after the end marker.
					// Example: start marker at 10, end marker at 60 with length L gives
					// removeText(8, 53+L), which ends at 61+L, one past the end marker. A start
					// marker at offset 0 or 1 gives a negative offset, and the resulting exception
					// is only printed.
					textPane.removeText(posStart - 2, posEnd - posStart + findLengthEnd + 3);
				}

				// When only the start marker is found, or neither, nothing is removed.
				return;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
		
	public void Parivartane(String strArohana, String strAvarohana) {
		KavanaTextPane textPane = KavanaTextPane.getInstance();
		String SelectedText = CharanaSelect();

		String patterenStart = "===============ಸ್ವರ========================";
		String patterenEnd = "==============ಸ್ವರ ಮುಕ್ತಾಯ===================";

		// A selection made only of whitespace is rejected as well, unlike the other actions.
		if (SelectedText == null || Custom.IsNullOrEmpty(SelectedText.trim())) {
			JLabel label = new JLabel("ದಯವಿಟ್ಟು ಪದಗಳನ್ನು ಆಯ್ಕೆ ಮಾಡಿದ ನಂತರ ಮುಂದುವರೆಸಿ.");
			label.setFont(new Font(defaultFont, Font.ITALIC, (int)((FontSettings.defaultFontSize + 2) * 96D / 72D)));
			JOptionPane.showMessageDialog(null, label, "ಸೂಚನೆ", JOptionPane.WARNING_MESSAGE);
			return;
		}

		try {

			/* Replace extra lines, spaces etc with one space and split them */
			SelectedText = SelectedText.replaceAll("(\\s{2,}|\\r|\\n)", " ").strip();
			String[] notes = SelectedText.split(" ");

			SwararohanaAvarohana swararohanaAvarohana = new SwararohanaAvarohana();
			// The two strings the caller passes in go unchanged to
			// SwararohanaAvarohana.Parivartane along with the notes.
			String combinedword = swararohanaAvarohana.Parivartane(notes, strArohana, strAvarohana);

			// start a new line after each ||
			 combinedword = combinedword.replaceAll("\\|\\|", "\\|\\|\n");
			 // The output is framed by marker lines and preceded by a blank line, then inserted
			 // after the selection without replacing it; a null result from the helper throws here
			 // and is shown in the dialog.
			 combinedword = "\n\n" + patterenStart + "\n" + combinedword + "\n" + patterenEnd;

			if (!Custom.IsNullOrEmpty(combinedword)) {
				int l1 = textPane.getSelectionStartOffset();
				int l2 = textPane.getSelectedText().length();

				textPane.insertTextAt(l1 + l2, combinedword, textPane.getStyleAtCaret());
			}
		}

		catch (Exception ex) {
			JOptionPane.showMessageDialog(null, ex.getMessage());
		}
	}
	
	/**
	 * Invokes solvelin routines
	 * 
	 * returns true if any solvelin found. else returns false
	 **/
	public boolean AddSolvelin() throws BadLocationException {
		KavanaTextPane textPane = KavanaTextPane.getInstance();
		String SelectedText = CharanaSelect();

		if (Custom.IsNullOrEmpty(SelectedText)) {
			JLabel label = new JLabel("ದಯವಿಟ್ಟು ಪದಗಳನ್ನು ಆಯ್ಕೆ ಮಾಡಿದ ನಂತರ ಮುಂದುವರೆಸಿ.");
			label.setFont(new Font(defaultFont, Font.ITALIC, (int)((FontSettings.defaultFontSize + 2) * 96D / 72D)));
			JOptionPane.showMessageDialog(null, label, "ಸೂಚನೆ", JOptionPane.WARNING_MESSAGE);
			return false;
		}

		int l1 = textPane.getSelectionStartOffset();
		int l2 = textPane.getSelectedText().length();

		Solvelin CheckSolvelin = new Solvelin();
		
		ArrayList<String> temstr = null;
		
		// Same insert-after-selection pattern as AddRenbenex, using the caret style; false when
		// the result is null or its second entry holds this helper's notice text.
		temstr = CheckSolvelin.SolvelinShastra(SelectedText);
		
		if (temstr == null)
			return false;

		StringBuilder buildString = new StringBuilder();
		if (l2 > 0)
			buildString.append("\n\n");

		for (String result : temstr) {
			buildString.append(result);
			buildString.append("\n");
		}
		textPane.insertTextAt(l1 + l2, buildString.toString(), textPane.getStyleAtCaret());
		
		if (temstr.get(1).contains("ಸೂಚನೆ: ಅಲಂಕಾರಗಳನ್ನು ಗುರುತಿಸಲು ಸಾಧ್ಯವಾಗಿಲ್ಲ. ದಯವಿಟ್ಟು ಕಾವ್ಯವನ್ನು ಪರೀಕ್ಷಿಸಿ"))
			return false;
		
		return true;
	}
	
	public void tatsamaTadbhava() throws BadLocationException {
		KavanaTextPane textPane = KavanaTextPane.getInstance();
		int l1 = textPane.getSelectionStartOffset();
		
		// Instead of selecting entire word or asking user to select entire word, 
        //Here we select entire word and find out equivalent
        int start = textPane.getWordStart(l1);
        int end = textPane.getWordEnd(l1);
        textPane.setSelection(start, end);
  
        String SelectedText = textPane.getSelectedText();
        
        if(Custom.IsNullOrEmpty(SelectedText)) {
        	JLabel label = new JLabel("ದಯವಿಟ್ಟು ಪದಗಳನ್ನು ಆಯ್ಕೆ ಮಾಡಿದ ನಂತರ ಮುಂದುವರೆಸಿ.");
			label.setFont(new Font(defaultFont, Font.ITALIC, (int)((FontSettings.defaultFontSize + 2) * 96D / 72D)));
			JOptionPane.showMessageDialog(null, label, "ಸೂಚನೆ", JOptionPane.WARNING_MESSAGE);
			return;	
        }
  
        // run tadbhava
        tatsamaTadbhava tatsamaTadbhava = new tatsamaTadbhava();
        String temstr = tatsamaTadbhava.getTadbhava(SelectedText);
        
        // An empty result means no equivalent, so the word is left in place; equals is called on
        // the result, so it must not be null.
        if(temstr.equals(""))
        	return;
        
        // Replaces exactly the word range [start, end) found above.
        textPane.removeText(start, end-start);
        textPane.insertTextAt(start, temstr,textPane.getStyleAtCaret());

	}
	
	
	public void tadbhavaTatsama() throws BadLocationException {
		
		KavanaTextPane textPane = KavanaTextPane.getInstance();
		int l1 = textPane.getSelectionStartOffset();
		
		// Instead of selecting entire word or asking user to select entire word, 
        //Here we select entire word and find out equivalent
        int start = textPane.getWordStart(l1);
        int end = textPane.getWordEnd(l1);
        textPane.setSelection(start, end);
  
        String SelectedText = textPane.getSelectedText();
        
        if(Custom.IsNullOrEmpty(SelectedText)) {
        	JLabel label = new JLabel("ದಯವಿಟ್ಟು ಪದಗಳನ್ನು ಆಯ್ಕೆ ಮಾಡಿದ ನಂತರ ಮುಂದುವರೆಸಿ.");
			label.setFont(new Font(defaultFont, Font.ITALIC, (int)((FontSettings.defaultFontSize + 2) * 96D / 72D)));
			JOptionPane.showMessageDialog(null, label, "ಸೂಚನೆ", JOptionPane.WARNING_MESSAGE);
			return;	
        }
  
        // run tatsama
        tatsamaTadbhava tatsamaTadbhava = new tatsamaTadbhava();
        String temstr = tatsamaTadbhava.getTatsamaTadbhava(SelectedText);
        
        if(temstr.equals(""))
        	return;
        
        textPane.removeText(start, end-start);
        textPane.insertTextAt(start, temstr,textPane.getStyleAtCaret());
	}
	
	
	public void getSamaasa() {
		KavanaTextPane textPane = KavanaTextPane.getInstance();
		String SelectedText = CharanaSelect();
		String origin = "ಕನ್ನಡ";

		if (Custom.IsNullOrEmpty(SelectedText)) {
			JLabel label = new JLabel("ದಯವಿಟ್ಟು ಪದಗಳನ್ನು ಆಯ್ಕೆ ಮಾಡಿದ ನಂತರ ಮುಂದುವರೆಸಿ.");
			label.setFont(new Font(defaultFont, Font.ITALIC, (int)((FontSettings.defaultFontSize + 2) * 96D / 72D)));
			JOptionPane.showMessageDialog(null, label, "ಸೂಚನೆ", JOptionPane.WARNING_MESSAGE);
			return;
		}

		try {
			// Splits and filters words exactly as in Sandisu.
			String[] PratyekaPadagalu = Arrays.stream(SelectedText.split(" |\\+")).filter(e -> e.trim().length() > 0)
					.toArray(String[]::new);

			if (PratyekaPadagalu.length < 2) {
				JLabel label = new JLabel("ದಯವಿಟ್ಟು 2 ಅಥವಾ 3 ಪದಗಳನ್ನು ಆಯ್ಕೆ ಮಾಡಿದ ನಂತರ ಮುಂದುವರೆಸಿ.");
				label.setFont(new Font(defaultFont, Font.ITALIC, (int)((FontSettings.defaultFontSize + 2) * 96D / 72D)));
				JOptionPane.showMessageDialog(null, label, "ಸೂಚನೆ", JOptionPane.WARNING_MESSAGE);
				return;
			}

			/* Samaasa can be applied only if both padagalu are written in Kannada */
			if (!Custom.IsKannada(PratyekaPadagalu[0]) || !Custom.IsKannada(PratyekaPadagalu[1])) {
				JLabel label = new JLabel("ಆಯ್ದ ಪದಗಳಲ್ಲಿ ಕನ್ನಡ ಅಕ್ಷರಗಳಿಲ್ಲ.");
				label.setFont(new Font(defaultFont, Font.ITALIC, (int)((FontSettings.defaultFontSize + 2) * 96D / 72D)));
				JOptionPane.showMessageDialog(null, label, "ಸೂಚನೆ", JOptionPane.WARNING_MESSAGE);
				return;
			}

			Samaasa samaasa = new Samaasa();

			if (Arrays.stream(SamskritaAkshara).anyMatch(PratyekaPadagalu[0]::contains)
					|| Arrays.stream(SamskritaAkshara).anyMatch(PratyekaPadagalu[1]::contains)) {
				origin = "ಸಂಸ್ಕೃತ";
			}

			// The helper gets every split word plus the raw selection. Its result is still
			// followed by the third and later words, just as in Sandisu.
			String samaasaPada = samaasa.analyseSamaasa(PratyekaPadagalu,SelectedText);

			if (PratyekaPadagalu.length > 2) {
				for (int i = 2; i < PratyekaPadagalu.length; i++) {
					samaasaPada = samaasaPada + " " + PratyekaPadagalu[i];
				}
			}

			if (!Custom.IsNullOrEmpty(samaasaPada)) {
				if (addSamaasa) {
					int l1 = textPane.getSelectionStartOffset();
					int l2 = textPane.getSelectedText().length();
					textPane.removeText(l1, l2);
					// Writes "word [name]", reading the name from the same Samaasa object after
					// analyseSamaasa has run.
					textPane.insertTextAt(l1, String.format("%s [%s]", samaasaPada, samaasa.getSamaasaHesaru()),textPane.getStyleAtCaret());
				}

				else {
					int l1 = textPane.getSelectionStartOffset();
					int l2 = textPane.getSelectedText().length();
					textPane.removeText(l1, l2);
					textPane.insertTextAt(l1, samaasaPada, textPane.getStyleAtCaret());
				}
			}

		}

		catch (Exception ex) {
			JOptionPane.showMessageDialog(null, ex.getMessage());
		}
	}

	/**
	 * Selects the range [start, end) on the given pane and returns the text now selected.
	 */
	private String PadaSelect(KavanaTextPane textpane, int start, int end) {
		textpane.setSelection(start, end);
		return textpane.getSelectedText();
	}
}
