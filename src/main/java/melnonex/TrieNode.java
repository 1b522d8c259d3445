package melnonex;

import java.util.HashMap;
import java.util.Map;

/**
 * Trie node: string-keyed children, an end-of-word flag, a frequency and the stored word.
 */
class TrieNode {

    Map<String, TrieNode> children = new HashMap<>();
    boolean isEndOfWord = false;
    int frequency = 0;
    String word = "";
}
