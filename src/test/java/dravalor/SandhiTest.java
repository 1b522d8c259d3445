/*
 * Tests Sandhi.Sandhisu on pairs of words. Each case passes the first word, the second word, the
 * origin of the pair (Kannada or Sanskrit) and two false flags. It then checks both the joined
 * word and the sandhi name that the same object reports afterwards.
 */
package dravalor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Joining two words as KavanaAramba.Sandisu does (no dialog, meaning-change flag false). */
class SandhiTest {

    /**
     * A fresh Sandhi is made for each join, and getSandhiHesaru is read from it right after
     * Sandhisu, so the name checked belongs to this join.
     */
    private static void assertJoin(String poorva, String uttara, String moola, String joined, String name) {
        Sandhi sandhi = new Sandhi();
        assertEquals(joined, sandhi.Sandhisu(poorva, uttara, moola, false, false));
        assertEquals(name, sandhi.getSandhiHesaru());
    }

    @Test
    void kannadaVowelMeetingVowelDropsTheFirst() {
        assertJoin("ಊರು", "ಅನ್ನು", "ಕನ್ನಡ", "ಊರನ್ನು", "ಲೋಪ ಸಂಧಿ");
    }

    @Test
    void kannadaHardConsonantBecomesSoft() {
        assertJoin("ಮಳೆ", "ಕಾಲ", "ಕನ್ನಡ", "ಮಳೆಗಾಲ", "ಆದೇಶ ಸಂಧಿ");
    }

    @Test
    void sanskritLikeVowelsMergeLong() {
        assertJoin("ದೇವ", "ಆಲಯ", "ಸಂಸ್ಕೃತ", "ದೇವಾಲಯ", "ಸವರ್ಣ ದೀರ್ಘ ಸಂಧಿ");
    }

    @Test
    void sanskritGunaAndYanKeepTheRightVowel() {
        assertJoin("ಮಹಾ", "ಋಷಿ", "ಸಂಸ್ಕೃತ", "ಮಹರ್ಷಿ", "ಗುಣ ಸಂಧಿ");
        assertJoin("ಸು", "ಆಗತ", "ಸಂಸ್ಕೃತ", "ಸ್ವಾಗತ", "ಯಣ್ ಸಂಧಿ");
    }
}
