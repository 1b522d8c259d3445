/*
 * Same whole-word, case-insensitive highlighting search as FindSentence, except that a SearchType
 * picks the colour: SENTENCE gives blue, and WORD, the default, gives red. Each accepted match
 * becomes an editor search highlight, and search returns the offset of the first raw match, or -1.
 * Marker_Kaagunita uses the WORD form to mark words that are not in the dictionary, and
 * SpellCheckPopup later reads those highlights back.
 */
package melnonex;

import gui.KavanaTextPane;

import java.awt.Color;

public class FindText {

    private final KavanaTextPane editor;
    private final Color color;


    public enum SearchType {
        SENTENCE,
        WORD
    };

    public FindText(KavanaTextPane editor) {
        this(editor, SearchType.WORD);
    }

    public FindText(KavanaTextPane editor, SearchType findType) {
        this.editor = editor;
        // Any type other than SENTENCE, null included, ends up red.
        if (findType == SearchType.SENTENCE) {
            this.color = Color.BLUE;
        } else {
            this.color = Color.RED;
        }
    }

    public int search(String sentence) {
        return search(sentence, editor.getPlainText());
    }

    /**
     * Matching runs on the content argument, but neighbours are read through editor.getCharAt, so
     * content must index the same way as the editor's text.
     */
    public int search(String sentence, String content) {
        if (sentence == null || sentence.isEmpty()) {
            return -1;
        }

        boolean found;
        int lastIndex = 0;
        String needle = sentence.toLowerCase();
        String haystack = content.toLowerCase();
        int firstOffset = -1;

        int wordSize = needle.length();

        // Scan through the text and highlight all occurrences
        while ((lastIndex = haystack.indexOf(needle, lastIndex)) != -1) {

        	found = true;
            int endIndex = lastIndex + wordSize;

            // A match is a whole word only when neither neighbour continues it; space and
            // punctuation end a word.
            if (endIndex < content.length()) {

            	// The check against content.length() keeps getCharAt inside the text. A match that
            	// ends at the very end has no following neighbour and is accepted on that side.
            	char nextChar = editor.getCharAt(endIndex);

                if ((nextChar >= '\u0CBE' && nextChar <= '\u0CCC') || (nextChar == '\u0C82') ||
                        (nextChar == '\u0C83') || (nextChar == '\u0CCD')) {
                    endIndex = endIndex + 1;
                    found = false;
                } else if (Character.isLetterOrDigit(nextChar)) {
                	found = false;
                }
            }
            // A match at offset 0 has no preceding character, so only the following one is tested.
            if (found && lastIndex != 0) {

                	char prevChar = editor.getCharAt(lastIndex-1);

                    if ((prevChar >= '\u0CBE' && prevChar <= '\u0CCC') || (prevChar == '\u0C82') ||
                            (prevChar == '\u0C83') || (prevChar == '\u0CCD')) {
                    	found = false;
                    } else if (Character.isLetterOrDigit(prevChar)) {
                    	found = false;
                    }
            }

            if (found) {
                editor.addSearchHighlight(lastIndex, endIndex, color);
            }

            if (firstOffset == -1) {
                firstOffset = lastIndex;
            }

            lastIndex = endIndex;
        }

        return firstOffset;
    }

    public void clear() {
        editor.clearSearchHighlights();
    }
}
