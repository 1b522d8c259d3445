/*
 * Underlines in blue each whole-word, case-insensitive occurrence of a search string in a Swing
 * text component. The constructor keeps the component and builds the painter. search then scans
 * the lowercased document text and checks the character on each side of every hit. It adds a
 * highlight only where both neighbours are whitespace or the edge of the text.
 */
package dravalor;

import java.awt.Color;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

import melnonex.UnderlineHighlighter;

class findSentence {
	protected JTextComponent comp;
	protected Highlighter.HighlightPainter painter;
	
	public findSentence(JTextComponent comp) {
		this.comp = comp;
		painter = new UnderlineHighlighter.UnderlineHighlightPainter(Color.blue);
	}
	
	/**
	 * Returns the start of the first raw match, whether or not that match passed the boundary
	 * checks. It returns -1 for a null or empty word, an unreadable document or no match. Earlier
	 * highlights are never removed here.
	 */
	public int search(String word) {
		int firstOffset = -1;
		boolean found = false;
		Highlighter highlighter = comp.getHighlighter();
		if (word == null || word.equals("")) {
			return (-1);
		}

		String content = null;
		Document doc;
		try {
			// Obtain the document
			doc = comp.getDocument();
			// Retrieve the whole text
			content = doc.getText(0, doc.getLength()).toLowerCase();
		} catch (BadLocationException e) {
			return (-1);
		}
		word = word.toLowerCase();
		
		// Find all occurrences 
		int lastIndex = 0;
		char[] nextChar = null;
		char[] prevChar = null;

		int wordSize = word.length();

		// Example: word "ab" in "ab abc". The hit at 0 is followed by a space, so [0,2) is
		// highlighted. The hit at 3 is followed by 'c', so it is skipped, scanning resumes at 5
		// and the method returns 0.
		while ((lastIndex = content.indexOf(word, lastIndex)) != -1) {
			// found is reset for every hit, so one rejected hit does not affect later ones.
			found = true;
			int endIndex = lastIndex + wordSize;
			
			// next or prev character can be a matra
			try {
				if (endIndex < doc.getLength()) {
					nextChar = doc.getText(endIndex, 1).toCharArray();
					//0xCBE - 0xCCC
					//0xC82 - oTTu
					//0xC83 - visarga
					//0xCCD - halanta
					
					if (((nextChar[0] >= 0xCBE) && (nextChar[0] <= 0xCCC)) || nextChar[0] == 0xC82 || nextChar[0] == 0xC83
							|| nextChar[0] == 0xCCD) {
						// Widening endIndex makes the next search resume after the sign too.
						endIndex++;
						found = false;
					} else if (!Character.isWhitespace(nextChar[0])) {
						// handle 'prasaMganudAre'
						found = false;
					}
				}
				if (found && lastIndex != 0) {
						prevChar = doc.getText(lastIndex - 1, 1).toCharArray();
						if (((prevChar[0] >= 0xCBE) && (prevChar[0] <= 0xCCC)) || prevChar[0] == 0xC82 || prevChar[0] == 0xC83
								|| prevChar[0] == 0xCCD) {
								found = false;
						//to handle x prasaMganudAre
						} else if (!Character.isWhitespace(prevChar[0])) {
							found = false;
						}
				}
			} catch (BadLocationException e) {
				e.printStackTrace();
			}
			
			try {
				if (found) {
					highlighter.addHighlight(lastIndex, endIndex, painter);
				}
			} catch (BadLocationException e) {
			}
			if (firstOffset == -1) {
				firstOffset = lastIndex;
			}
			// Resuming at endIndex rather than lastIndex+1 means overlapping occurrences are not
			// found.
			lastIndex = endIndex;
		}
			
			return (firstOffset);

	}

}
