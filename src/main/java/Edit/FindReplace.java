package Edit;

import gui.KavanaTextPane;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Finds, replaces and replaces all in a KavanaTextPane. The search runs forward from the caret and
 * then wraps to the start of the document. Any exception is printed and swallowed, so callers
 * never get an error back.
 */
public class FindReplace {
    /**
     * This method calls the private method findreplace with replace operation
     * set to false
     *
     * @param patteren is the text pattern to be searched
     * @see #findreplace(KavanaTextPane, String, String, boolean)
     */
    public void find(KavanaTextPane textpane,String patteren) {
        // The empty replacement text is never used here, because boolreplace is false.
        findreplace(textpane,patteren, "", false);

    }

    /**
     * This method calls the private method findreplace with replace operation
     * set to true
     *
     * @param patterenfind is the text pattern to be searched
     * @param patterenreplace is the text pattern that is used to replace the
     * found pattern
     * @see #findreplace(KavanaTextPane, String, String, boolean)
     */
    public void replace(KavanaTextPane textpane,String patterenfind, String patterenreplace) {
        findreplace(textpane,patterenfind, patterenreplace, true);

    }

    /**
     * This method calls the private method findreplaceAll with replace operation
     * set to true
     *
     * @param patterenfind is the text pattern to be searched
     * @param patterenreplace is the text pattern that is used to replace the
     * found pattern
     * @see #findreplaceAll(KavanaTextPane, String, String, boolean)
     */
    public void replaceAll(KavanaTextPane textpane,String patterenfind, String patterenreplace) {
        findreplaceAll(textpane,patterenfind, patterenreplace, true);

    }

    /**
     * This method implements the text pattern find/replace functionality for
     * "find" and "Find/Replace" options under "Edit" menu of the
     * editor.Find/Replace operation is done based on the value of the "boolean
     * boolreplace" variable
     *
     * @param patteren is the text pattern to be searched
     * @param replacepattern is the text pattern to be replaced with the found
     * pattern
     * @param boolreplace indicates either find or find/replace operation
     */
    private void findreplace(KavanaTextPane textPane,String patteren, String replacepattern, boolean boolreplace) {
        try {
            //doclength indicates the document length in terms of number characters
            //of textarea document
            int doclength = textPane.getPlainText().length();
            textPane.getText(0, textPane.getPlainText().length());
            //pos refers to the position of the caret.initialposition variable 
            //holds the initial value of pos, this is useful to check whether pos is 
            //right shifted after finding the first instance of the pattern	
            int pos = textPane.getCaretOffset();

            int initialposition = pos;
            //found is a boolean to check whether the searched pattern is found or not
            boolean found = false;
            /*  if the caret position is already at the end of the document,pos is set to 0.
             Ideally,search should start from the beginning of the document*/
            int findLength = patteren.length();
            // For example, with 10 characters, a 3-character pattern and the caret at 8, 8 + 3
            // exceeds 10, so the scan starts at 0.
            if ((pos + findLength) > doclength) {
                pos = 0;
            }

            // The window moves one character at a time, so overlapping occurrences are each
            // tested.
            while ((pos + findLength) <= doclength) {
                String match = textPane.getText(pos, findLength);

                // One character past the window is read so that a trailing combining sign can join
                // the candidate. Because of this, a pattern that stops before such a sign never
                // matches at that spot, so a search does not split a syllable.
                char nextChar[] = textPane.getText(pos + findLength, 1).toCharArray();
                // a following Kannada vowel sign, anusvara, visarga or virama belongs to the match
                if (((nextChar[0] >= 3262) && (nextChar[0] <= 3276)) || nextChar[0] == 3202 || nextChar[0] == 3203 || nextChar[0] == 3277) {
                    match += String.valueOf(nextChar[0]);
                }
                if (match.equals(patteren)) {
                    found = true;
                    break;
                }
                pos++;
            }

            //incase search does not yield any result from the current caret position
            //the search is again started from the beginning of the text area
            if (initialposition != 0 && found == false) {
                // The second pass tests each window that starts before the caret position the search
                // started from.
                pos = 0;
                while (pos < initialposition && (pos + findLength) <= doclength) {
                    String match = textPane.getText(pos, findLength);
                    char nextChar[] = textPane.getText(pos + findLength, 1).toCharArray();
                    if (((nextChar[0] >= 3262) && (nextChar[0] <= 3276)) || nextChar[0] == 3202 || nextChar[0] == 3203 || nextChar[0] == 3277) {
                        match += String.valueOf(nextChar[0]);
                    }

                    if (match.equals(patteren)) {
                        found = true;
                        break;
                    }

                    pos++;
                }
            }
            // The selection length uses the pattern length. This equals the match length, since a
            // match only counts when it equals the pattern.
            if (found == true) {
                //the selection covers the found pattern starting at pos
                textPane.setSelection(pos, pos + patteren.length());

            }
            // Replacement acts on the selection just made. When nothing was found, nothing is replaced.
            if (found && boolreplace) {
                //selepos holds the start position for replacement
                int selepos = textPane.getSelectionStartOffset();
                //getSelectedText.length() gives the number of characters to be replaced
                int getSelectedTextlength = (textPane.getSelectedText()).length();
                //replacing the old text from selpos-->selpos+getSelectedText.length()
                // with new Text
                textPane.removeText(selepos, getSelectedTextlength);
                // Removal comes first so that the insertion at the same offset lands where the old
                // text began. The new text takes the style at the caret.
                textPane.insertTextAt(selepos, replacepattern,textPane.getStyleAtCaret());

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method implements the text pattern findAll/replaceAll functionality
     * for "Replace All" options under "Edit" menu of the editor
     *
     * @param patteren is the text pattern to be searched
     * @param replacepattern is the text pattern to be replaced with the found
     * pattern
     * @param boolreplace indicates either find or find/replace operation
     */
    private void findreplaceAll(KavanaTextPane textPane,String patteren, String replacepattern, boolean boolreplace) {
        // count is declared outside the try so that replacements made before an exception are
        // still reported.
        int count = 0;

        try {
            //pos refers to the position of the caret.initialposition variable 
            //holds the initial value of pos, this is useful to check whether pos 
            //has been right shifted after finding the first instance of the pattern

            int pos = textPane.getCaretOffset();
            int initialposition = pos;
            //found is a boolean to check whether the seached pattern is found or not
            boolean found = false;
            //doclength indicates the document length in terms of number characters
            //of textarea document

            int doclength = textPane.getPlainText().length();
            /*  if the caret position is already at the end of the document,pos is set to 0.
             Ideally,search should start from the beginning of the document*/
            int findLength = patteren.length();
            // This is the same reset as in findreplace: if no whole pattern fits after the caret,
            // the scan starts at 0 and covers the whole document, so no wrap pass follows.
            if ((pos + findLength) > doclength) {
                pos = initialposition = 0;
            }

            while ((pos + findLength) <= doclength){
                String match = textPane.getText(pos, findLength);

                char nextChar[] = textPane.getText(pos + findLength, 1).toCharArray();
                // a following Kannada vowel sign, anusvara, visarga or virama belongs to the match
                if (((nextChar[0] >= 3262) && (nextChar[0] <= 3276)) || nextChar[0] == 3202 || nextChar[0] == 3203 || nextChar[0] == 3277) {
                    match += String.valueOf(nextChar[0]);
                }
                if (match.equals(patteren)) {
                    found = true;
                }
                // Each hit is replaced in place and the scan moves on past the inserted text, whose
                // length change also moves the end of the scan; after an empty match it also moves
                // past one character of the text as it was. found is reset so that the next
                // window is judged on its own.
                if (found == true) {
                    //selepos holds the start position for replacement
                    int selepos = pos;
                    //getSelectedText.length() gives the number of characters to be replaced
                    int getSelectedTextlength = findLength;
                    //replacing the old text from selpos-->selpos+getSelectedText.length()
                    // with new Text
                    textPane.removeText(selepos, getSelectedTextlength);

                    textPane.insertTextAt(selepos, replacepattern, textPane.getStyleAtCaret());
                    found = false;
                    count++;
                    pos += replacepattern.length() - Math.min(findLength, 1);
                    doclength += replacepattern.length() - findLength;
                }
                pos++;
            }

            //incase search does not yield any result from the current caret position
            //the search is again started from the beginning of the text area
            if (initialposition != 0 && found == false) {
                // found is always false once the first pass ends, so this second pass runs
                // whenever the scan did not start at 0. It tests each window that starts before where
                // the first pass began, which moves with the length change of each replacement; an
                // empty match there is the first pass's.
                pos = 0;
                while (pos < initialposition && (pos + findLength) <= doclength) {
                    String match = textPane.getText(pos, findLength);
                    char nextChar[] = textPane.getText(pos + findLength, 1).toCharArray();
                    if (((nextChar[0] >= 3262) && (nextChar[0] <= 3276)) || nextChar[0] == 3202 || nextChar[0] == 3203 || nextChar[0] == 3277) {
                        match += String.valueOf(nextChar[0]);
                    }
                    if (match.equals(patteren)) {
                        found = true;
                    }
                    if (found == true) {
                        //selepos holds the start position for replacement
                        int selepos = pos;
                        //getSelectedText.length() gives the number of characters to be replaced
                        int getSelectedTextlength = findLength;
                        //replacing the old text from selpos-->selpos+getSelectedText.length()
                        // with new Text
                        textPane.removeText(selepos, getSelectedTextlength);
                        textPane.insertTextAt(selepos, replacepattern, textPane.getStyleAtCaret());

                        found = false;
                        count++;
                        pos += replacepattern.length() - Math.min(findLength, 1);
                        initialposition += replacepattern.length() - findLength;
                        doclength += replacepattern.length() - findLength;
                    }
                    pos++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This runs after the catch. No dialog appears when nothing was replaced, and the count
        // covers both passes.
        if (count > 0) {
            JOptionPane.showMessageDialog(textPane, new JLabel("ಒಟ್ಟು ಬದಲಾವಣೆಗಳು: " + Integer.toString(count)), "ಮಾಹಿತಿ", JOptionPane.INFORMATION_MESSAGE);
        }
    }

 
}
