/*
 * Marks words in the shared editor that are not in the user dictionary. underlineWord loads the
 * dictionary from the per-user path, splits the editor text into distinct tokens missing from that
 * list, clears the old highlights, and runs a WORD-type FindText for each token so every
 * standalone occurrence is highlighted in red. underlineSentence does one highlighting search with
 * the colour of the given SearchType.
 */
package melnonex;

import commons.importData;

import gui.KavanaTextPane;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.text.DefaultHighlighter;

public class Marker_Kaagunita extends DefaultHighlighter {

    /**
     * Resolved when the object is built, and that call may copy the master dictionary into place
     * the first time.
     */
    private String localUrl = DictPath.getDicturl();

    public void underlineSentence(String sentence, FindText.SearchType seachtype) {
        KavanaTextPane textPane = KavanaTextPane.getInstance();
        FindText find = new FindText(textPane, seachtype);
    	int offset = find.search(sentence);

    	if (offset != -1) 
    		 offset = offset+1;
    }

    public void underlineWord() {
       	 KavanaTextPane textPane = KavanaTextPane.getInstance();

        List<String> dictionary = importData.loadDictionaryWords(localUrl);
        List<String> wordList = getUniqueTexts(dictionary);
        // Old highlights are cleared before searching, because FindText only adds highlights and
        // never removes them.
        removeUnderLines();
        FindText find = new FindText(textPane);

        for (String word : wordList) {
        	int offset = find.search(word);
        	if (offset != -1) 
       		 	offset = offset+1;
        }
    }

    public void removeUnderLines() {
    	KavanaTextPane textPane = KavanaTextPane.getInstance();
    	textPane.clearSearchHighlights();
    }

    private List<String> getUniqueTexts(List<String> dictionary) {
        String sentences = null;
        KavanaTextPane textPane = KavanaTextPane.getInstance();

        sentences = textPane.getPlainText();

        // Splits on runs of whitespace and . , ! ; : -, so "one, two-three" gives one, two, three.
        // The dictionary test is exact and case-sensitive, while the later highlighting is not,
        // and distinct keeps the order of first appearance.
        List<String> wordList = Arrays.stream(sentences.split("[\\s.,!;:\\-]+"))
                .filter(s -> !s.isEmpty())
                .filter(word -> !dictionary.contains(word))
                .distinct()
                .collect(Collectors.toList());

        return wordList;
    }

    /**
     * Changes the given list in place and returns that same list, keeping the first occurrence of
     * each element in its original order.
     */
    public static <T> ArrayList<T> removeDuplicates(ArrayList<T> list) {
        // Create a new LinkedHashSet
        Set<T> set = new LinkedHashSet<>();
        // Add the elements to set
        set.addAll(list);

        // Clear the list
        list.clear();

        // add the elements of set
        // with no duplicates to the list
        list.addAll(set);

        // return the list
        return list;
    }
}
