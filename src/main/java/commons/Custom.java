/*
 * Static helpers for the editor: array and string checks, number parsing, a Kannada test, two
 * lookup tables between Kannada vowel signs and independent vowels, and routines that read or
 * rebuild text attributes at the caret. Font loading is the main path. get_customFont reads a
 * TrueType file from a relative Fonts folder. On an IOException it calls
 * ResourceUpdater.downloadFonts and retries from Kavana/Fonts under the local configuration
 * directory, registering whatever loads with the local GraphicsEnvironment. The caret-styling
 * methods take family, bold and italic from that font but keep the size already in the document. A
 * failed load returns a plain Dialog fallback font instead of throwing.
 */
package commons;

import configuration.ConfigsKavana;

import gui.KavanaTextPane;

import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import updates.ResourceUpdater;

public class Custom {
	 
	/**
	 * Linear scan that stops at the first match; an empty array gives false.
	 */
	public static boolean MatchCharacter(char[] CharArray, char c)
	{
		for(char x:CharArray)
		{
			if(x==c)
			{
				return true;
			}
		}
		 return false;
	}
	
	/**
	 * Each element is the receiver of equals, so elements must be non-null; a null str matches
	 * nothing and returns false.
	 */
	public static boolean MatchString(String[] StringArray, String str)
	{
		for(String x:StringArray)
		{
			if(x.equals(str))
			{
				return true;
			}
		}
		 return false;
	}

	 /**
	  * Removes only one trailing occurrence, so trimEnd("a//", '/') gives "a/"; a string without
	  * that suffix comes back unchanged.
	  */
	 public static String trimEnd(String s, char suffix) {
		 String strsuffix = Character.toString(suffix);
		 if (s.endsWith(strsuffix)) {
			 return s.substring(0, s.length() - strsuffix.length());
		 }
		 return s;
	 }

	/**
	 * Only null or zero length count as empty; a string of spaces returns false.
	 */
	public static boolean IsNullOrEmpty(String SelectedText) {
		if(SelectedText == null || SelectedText.length() == 0) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Takes a length rather than an end index: substring("kavana", 1, 3) calls substring(1, 4) and
	 * gives "ava". Start plus length past the end still throws from String.substring.
	 */
	public static String substring(String string, int start, int length) {
	    if (length < 0) throw new IndexOutOfBoundsException("Parameter length cannot be negative.");
	    return string.substring(start, start + length);
	}
	
	/**
	 * Double.parseDouble also accepts forms such as "1e3", "NaN" and "Infinity", and ignores
	 * surrounding whitespace, so these count as numeric.
	 */
	public static boolean isNumeric(String text) {
	    if (text == null) {
	        return false;
	    }
	    try {
	        Double.parseDouble(text);
	        return true;
	    } catch (NumberFormatException e) {
	        return false;
	    }
	}

	/**
	 * Decimals and values outside int range, such as "3000000000", return false; a leading sign is
	 * accepted.
	 */
	public static boolean isInteger(String text) {
	    if (text == null) {
	        return false;
	    }
	    try {
	    	Integer.parseInt(text);
	        return true;
	    } catch (NumberFormatException e) {
	        return false;
	    }
	}
	
	/**
	 * One character in 0x0C80..0x0CFF, the Unicode Kannada block, is enough for mixed text to
	 * return true; a null text throws.
	 */
	public static boolean IsKannada(String text) {
		boolean result = false;
		if (text.chars().anyMatch(c -> c >= 0x0C80 && c <= 0x0CFF)) {
			result= true;
		}
		return result;
	}
	
	/**
	 * Maps each dependent vowel sign to its independent vowel; 'ಅ' and the '\0' sentinel map to
	 * themselves. Each call builds a new mutable HashMap, so callers may change it. Map.ofEntries
	 * throws IllegalArgumentException on a duplicate key, so an added entry must use a new key.
	 */
	public static HashMap<Character, Character> getSwaraMap(){
		HashMap<Character, Character> ExtendedSwaraMap;
		ExtendedSwaraMap = new HashMap<>(Map.ofEntries(

			    Map.entry('ಅ', 'ಅ'),         // a (independent)
			    Map.entry('ಾ', 'ಆ'),         // aa
			    Map.entry('ಿ', 'ಇ'),         // i
			    Map.entry('ೀ', 'ಈ'),         // ii
			    Map.entry('ು', 'ಉ'),         // u
			    Map.entry('ೂ', 'ಊ'),         // uu
			    Map.entry('ೃ', 'ಋ'),         // r̥
			    Map.entry('ೄ', 'ೠ'),         // r̥̄

			    Map.entry('ೆ', 'ಎ'),         // e
			    Map.entry('ೇ', 'ಏ'),         // ee
			    Map.entry('ೈ', 'ಐ'),         // ai
			    Map.entry('ೊ', 'ಒ'),         // o
			    Map.entry('ೋ', 'ಓ'),         // oo
			    Map.entry('ೌ', 'ಔ'),         // ou

			    Map.entry('\0', '\0')             // sentinel
			));
		
		return ExtendedSwaraMap;
	}
	
	/**
	 * Inverse of getSwaraMap, from independent vowel to sign; the two tables must be changed
	 * together.
	 */
	public static HashMap<Character, Character> getSwaraSymbol(){
		HashMap<Character, Character> ExtendedSwaraMap;
		ExtendedSwaraMap = new HashMap<>(Map.ofEntries(

			   Map.entry('ಅ', 'ಅ'),         // a (independent)
			   Map.entry('ಆ', 'ಾ'),         // aa
			   Map.entry('ಇ', 'ಿ'),         // i
			   Map.entry('ಈ', 'ೀ'),         // ii
			   Map.entry('ಉ', 'ು'),         // u
			   Map.entry('ಊ', 'ೂ'),         // uu
			   Map.entry('ಋ', 'ೃ'),         // r̥
			   Map.entry('ೠ', 'ೄ'),         // r̥̄

			   Map.entry('ಎ', 'ೆ'),         // e
			   Map.entry('ಏ', 'ೇ'),         // ee
			   Map.entry('ಐ', 'ೈ'),         // ai
			   Map.entry('ಒ', 'ೊ'),         // o
			   Map.entry('ಓ', 'ೋ'),         // oo
			   Map.entry('ಔ', 'ೌ'),         // ou

			   Map.entry('\0', '\0')             // sentinel
			));
		
		return ExtendedSwaraMap;
	}


	/**
	 * At the end of the document the element read is the one after the last typed character;
	 * get_AttributeSetPrisavik steps back one position to avoid this.
	 */
	public static AttributeSet get_AttributeSet(JTextPane textPane) {
	    StyledDocument doc = textPane.getStyledDocument();
	    int pos = textPane.getCaretPosition();        // caret offset in plain-text terms
	    AttributeSet attrs =
	              doc.getCharacterElement(pos)          // element that contains or starts at dot
	                 .getAttributes();
	    return attrs;
	}

	public static void applyCustomFontAtCaret() {
	    // Works on the shared KavanaTextPane instance, not on a pane passed in.
	    KavanaTextPane editor = KavanaTextPane.getInstance();

	    // 1️⃣ Get attributes at caret / selection
	    KavanaTextPane.StyleInfo attrs = editor.getStyleAtCaret();

	    // 2️⃣ Build the custom font
	    Font customFont = get_customFont(attrs.fontSize);
	    System.out.print(customFont.getFontName());
	    // 4️⃣ Create a new StyleInfo that keeps the other settings
	    //    but takes bold, italic and family from the custom font
	    KavanaTextPane.StyleInfo updated = new KavanaTextPane.StyleInfo(
	            customFont.isBold(),
	            customFont.isItalic(),
	            attrs.underline,                      // keep
	            attrs.strikethrough,                  // keep
	            attrs.superscript,                    // keep
	            attrs.subscript,                      // keep
	            attrs.color,                          // keep
	            attrs.highlight,                      // keep
	            customFont.getFamily(),               // custom family
	            attrs.fontSize                        // keep
	    );

	    // 5️⃣ Apply to selection (or future typing if caret)
	    editor.setStyleOnSelectionOrCaret(updated);
	}
	
	/**
	 * Returns a new attribute set: the caret character's attributes with family, bold and italic
	 * taken from the custom font.
	 */
	public static AttributeSet get_AttributeSetPrisavik(JTextPane textPane) {
	    StyledDocument doc = textPane.getStyledDocument();
	    int pos = textPane.getCaretPosition();        // caret offset in plain-text terms
	    
	    // With the caret after the last character, step back so new text takes that character's
	    // style; an empty document keeps position 0.
	    if (pos == doc.getLength() && pos > 0) {
	        pos--; // step back to last character
	    }
	    
	    AttributeSet attrs =
	              doc.getCharacterElement(pos)          // element that contains or starts at dot
	                 .getAttributes();
	    
	    // The size is read here and written back unchanged at the step below, so the font's own
	    // point size never affects the result.
	    final int customFontSize = StyleConstants.getFontSize(attrs);
	    // Edits a copy, leaving the document's attribute set untouched.
	    SimpleAttributeSet newAttrs = new SimpleAttributeSet(attrs);
	    Font customFont = get_customFont(customFontSize);
	    System.out.print(customFont.getFontName());
	    StyleConstants.setFontFamily(newAttrs, customFont.getFamily());
	    StyleConstants.setFontSize(newAttrs, customFontSize);
	    StyleConstants.setBold(newAttrs, customFont.isBold());
	    StyleConstants.setItalic(newAttrs, customFont.isItalic());
	    
	    return newAttrs;
	}
	
	/**
	 * Same lookup for an explicit offset when no text pane is at hand.
	 */
	public static AttributeSet get_AttributeSet(StyledDocument doc, int pos) {
	    AttributeSet attrs =
	              doc.getCharacterElement(pos)          // element that contains or starts at dot
	                 .getAttributes();
	    return attrs;
	}

	/**
	 * FontSettings.DefaultFontFile is read on each call, so a changed file name takes effect on
	 * the next load.
	 */
	public static Font get_customFont(float customFontSize) {
		return get_customFont(customFontSize, FontSettings.DefaultFontFile);
	}

	public static Font get_customFont(float customFontSize, final String FontFileName) {
		// Fallback size uses integer arithmetic: a defaultFontSize of 10 gives 960 / 72 = 13.
		Font customFont = new Font(Font.DIALOG, Font.PLAIN, FontSettings.defaultFontSize * 96 / 72);
		try {
		    // create the font from File/InputStream
	        customFont = Font.createFont(Font.TRUETYPE_FONT, new File("Fonts" + File.separator + FontFileName)).deriveFont(12f);

	        // Registering lets the family name be resolved by name, as
	        // StyleConstants.setFontFamily relies on.
	        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
	        ge.registerFont(customFont);
		} catch (IOException e1) {
			//If font is not found then update fonts and try again.
			ResourceUpdater fontupdate = new ResourceUpdater();
			// Only a missing or unreadable file (IOException) starts a download; a malformed file
			// goes to the FontFormatException branch with no retry.
			fontupdate.downloadFonts();
			//Second Try
			try {
			    // create the font from File/InputStream again
				   String applicationName = "Kavana";
				   Path localSettingsDir = ConfigsKavana.getLocalConfigDirectory();
				   Path resourceDir = localSettingsDir.resolve(Path.of(applicationName, "Fonts"));
				   Path targetPath = resourceDir.resolve(FontFileName);
		        customFont = Font.createFont(Font.TRUETYPE_FONT, new File(targetPath.toString())).deriveFont(12f);

		        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		        ge.registerFont(customFont);
		        
			} catch (FontFormatException | IOException e) {
				// A second failure is only printed, and the Dialog fallback is returned.
				e.printStackTrace();
			}
		} catch (FontFormatException e1) {
			e1.printStackTrace();
		}
		return customFont;
	}
	
	/**
	 * Unlike the sized overload, this downloads fonts before the first attempt and always loads
	 * KavanaSans-Regular.ttf, not DefaultFontFile.
	 */
	public static Font get_customFont() {
		Font customFont = new Font(Font.DIALOG, Font.PLAIN, FontSettings.defaultFontSize * 96 / 72);
		try {
				ResourceUpdater fontupdate = new ResourceUpdater();
				fontupdate.downloadFonts();
		        customFont = Font.createFont(Font.TRUETYPE_FONT, new File("Fonts" + File.separator + "KavanaSans-Regular.ttf")).deriveFont(12f);

		        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		        ge.registerFont(customFont);
		} catch (IOException e1) {
				//If font is not found then update fonts and try again.
				ResourceUpdater fontupdate = new ResourceUpdater();
				// An IOException triggers a second download before the retry from the
				// configuration directory.
				fontupdate.downloadFonts();
				//Second Try
				try {
				    // create the font from File/InputStream again
					   String applicationName = "Kavana";
					   Path localSettingsDir = ConfigsKavana.getLocalConfigDirectory();
					   Path resourceDir = localSettingsDir.resolve(Path.of(applicationName, "Fonts"));
					   Path targetPath = resourceDir.resolve("KavanaSans-Regular.ttf");
			        customFont = Font.createFont(Font.TRUETYPE_FONT, new File(targetPath.toString())).deriveFont(12f);

			        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
			        ge.registerFont(customFont);
		        
				} catch (FontFormatException | IOException e) {
					e.printStackTrace();
				}
		} catch (FontFormatException e1) {
		e1.printStackTrace();
		}
		return customFont;
	}
	
}
