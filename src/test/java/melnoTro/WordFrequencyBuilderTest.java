/*
 * Checks that buildWordFrequencies lowercases words and strips punctuation. "The" and "the"
 * together count 5, and both "mat." and "mat" count toward "mat", giving 3.
 */
package melnoTro;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

class WordFrequencyBuilderTest {

    @Test
    void countsEachWordIgnoringCase() {
        Map<String, Integer> f = WordFrequencyBuilder.buildWordFrequencies("The cat sat on the mat. The mat was soft. The cat liked the mat.");
        assertEquals(5, f.get("the"));
        assertEquals(3, f.get("mat"));
        assertEquals(2, f.get("cat"));
    }
}
