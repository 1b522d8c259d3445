package melnoTro;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WordFrequencyBuilder {

    public static Map<String, Integer> buildWordFrequencies(String text) {
        Map<String, Integer> freqMap = new HashMap<>();
        
        // Pattern to match words made of ASCII letters a-z
        Pattern wordPattern = Pattern.compile("\\b[a-z]+\\b");
        // Lower-casing first makes "The" and "the" one key; only runs of ASCII a-z count as words,
        // and a null text throws here.
        Matcher matcher = wordPattern.matcher(text.toLowerCase()); // Convert to lower case to avoid case sensitivity

        while (matcher.find()) {
            String word = matcher.group();
            // A word seen for the first time starts at 1; the sample corpus gives the: 5, mat: 3,
            // cat: 2.
            freqMap.put(word, freqMap.getOrDefault(word, 0) + 1);
        }
        
        return freqMap;
    }

    // Example usage
    public static void main(String[] args) {
        String corpus = "The cat sat on the mat. The mat was soft. The cat liked the mat.";
        Map<String, Integer> frequencies = buildWordFrequencies(corpus);

        // Print words and their frequencies
        for (String word : frequencies.keySet()) {
            // HashMap iteration order is unspecified, so the printed order can vary.
            System.out.println(word + ": " + frequencies.get(word));
        }
    }
}
