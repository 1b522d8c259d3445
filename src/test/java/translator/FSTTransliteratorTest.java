/*
 * Checks Kannada-to-Devanagari transliteration of whole words, covering vowel signs, anusvara,
 * virama, visarga and the vocalic-r sign.
 */
package translator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class FSTTransliteratorTest {

    @Test
    void vowelSignsAndMarksAreTransliterated() {
        FSTTransliterator t = new FSTTransliterator();
        assertEquals("राम", t.transliterateKannadaToHindi("ರಾಮ"));
        assertEquals("संस्कृत दुःख कौशल", t.transliterateKannadaToHindi("ಸಂಸ್ಕೃತ ದುಃಖ ಕೌಶಲ"));
    }
}
