/*
 * Highlights whole-word, case-insensitive matches of a string in the editor's text, using a fixed
 * colour that defaults to blue. search lowercases both the needle and the text and walks each raw
 * match with indexOf. A match is rejected when the character just after or just before it, read
 * through the editor, is a letter, a digit or one of the listed code points. Accepted spans go to
 * addSearchHighlight, and clear asks the editor to drop its search highlights.
 */
package melnonex;

import gui.KavanaTextPane;

import java.awt.Color;

class FindSentence {

    private final KavanaTextPane editor;
    private final Color color;

    public FindSentence(KavanaTextPane editor) {
        this(editor, Color.BLUE);
    }

    public FindSentence(KavanaTextPane editor, Color color) {
        this.editor = editor;
        this.color = color;
    }

    public int search(String sentence) {
        return search(sentence, editor.getPlainText());
    }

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

            	char nextChar = editor.getCharAt(endIndex);

                if ((nextChar >= '\u0CBE' && nextChar <= '\u0CCC') || (nextChar == '\u0C82') ||
                        (nextChar == '\u0C83') || (nextChar == '\u0CCD')) {
                    // A following character from the listed set is stepped over: endIndex grows by
                    // one, so the next indexOf starts past it, and the match is rejected.
                    endIndex = endIndex + 1;
                    found = false;
                } else if (Character.isLetterOrDigit(nextChar)) {
                	found = false;
                }
            }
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

            // firstOffset takes the first raw match even when it was rejected, so -1 comes back
            // only when the text has no match at all. For example, "ab" in "cab ab": offset 1 is
            // rejected because of the 'c' but is still returned, while 4..6 is highlighted.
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
