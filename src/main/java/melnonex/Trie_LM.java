/*
 * Builds a prefix tree of dictionary words keyed by akshara units and answers autocomplete queries
 * from it. The constructor reads the dictionary file line by line, keeps every trimmed line in a
 * list and inserts each non-blank one into the trie with frequency 1. getSuggestions walks the
 * prefix's units down from the root. It then gathers every word beneath that node through the
 * recursive collectWords, sorts them by descending frequency and cuts the list to the requested
 * size.
 */
package melnonex;

import renbenex.Akshara;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Trie_LM {
    private TrieNode root = new TrieNode();
    private String localUrl = DictPath.getDicturl();
    /**
     * Holds every trimmed line in file order, blank lines included, so it can hold entries the
     * trie does not.
     */
    List<String> dictionary = new ArrayList<>();

    public Trie_LM() {
    	      try (BufferedReader reader = new BufferedReader(new FileReader(localUrl))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    dictionary.add(line.trim()); // Add each word to the dictionary
                    if (!line.isBlank()) insert(line.trim(), 1); // and to the trie, for completions
                }
            } catch (IOException e) {
                // A read failure only prints the trace, leaving the list and trie with whatever
                // lines were read before it.
                e.printStackTrace();
            }
    }

    public void insert(String word, int frequency) {
        List<String> aksharagaluWd1 = Akshara.SplitPada(word);
        TrieNode node = root;
        for (String akshara : aksharagaluWd1) {
            // An existing child is reused for a shared leading unit, so words with a common prefix
            // share nodes. Inserting the same word again just overwrites its frequency at the end
            // node.
            node = node.children.computeIfAbsent(akshara, aksharaunit -> new TrieNode());
        }
        node.isEndOfWord = true;
        node.word = word;
        node.frequency = frequency;
    }

    public List<String> getSuggestions(String prefix, int maxSuggestions) {
        TrieNode node = root;
        List<String> aksharagaluWd1 = Akshara.SplitPada(prefix);
        for (String akshara : aksharagaluWd1) {
            node = node.children.get(akshara);
            if (node == null) {
                return Collections.emptyList();
            }
        }

        List<WordFreq> results = new ArrayList<>();
        // Words are rebuilt by appending child keys to the prefix string, so the prefix itself is
        // returned when it is a stored word.
        collectWords(node, prefix, results);

        results.sort((a, b) -> Integer.compare(b.freq, a.freq));
        List<String> suggestions = new ArrayList<>();
        // Example: maxSuggestions 5 with 3 matches returns 3 words; a zero or negative limit
        // returns an empty list.
        for (int i = 0; i < Math.min(maxSuggestions, results.size()); i++) {
            suggestions.add(results.get(i).word);
        }
        return suggestions;
    }

    private static class WordFreq {
        String word;
        int freq;
        WordFreq(String word, int freq) {
            this.word = word;
            this.freq = freq;
        }
    }

    private void collectWords(TrieNode node, String prefix, List<WordFreq> results) {
        if (node.isEndOfWord) {
            results.add(new WordFreq(prefix, node.frequency));
        }
        for (Map.Entry<String, TrieNode> entry : node.children.entrySet()) {
            collectWords(entry.getValue(), prefix + entry.getKey(), results);
        }
    }

  
}
