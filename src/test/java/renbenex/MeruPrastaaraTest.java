/*
 * Checks MeruPrastaara.getMeruPrastara for a four-syllable metre: the header, the rows of the
 * triangle down to 1 4 6 4 1, and the pattern counts by number of laghus. The counts 1, 4, 6, 4
 * and 1 sum to 16, which is 2 to the 4th.
 */
package renbenex;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class MeruPrastaaraTest {

    @Test
    void fourSyllableMetreHasSixteenPatterns() {
        String meru = new MeruPrastaara().getMeruPrastara(4, "ಪ್ರತಿಷ್ಠೆ");
        assertTrue(meru.contains("ಛಂದಸ್ಸು : ಪ್ರತಿಷ್ಠೆ\nಅಕ್ಷರಗಳು : 4\n"), meru);
        assertTrue(meru.contains("\n       1   2   1\n     1   3   3   1\n   1   4   6   4   1\n"), meru);
        assertTrue(meru.contains("ಛಂದಸ್ಸಿನಲ್ಲಿರುವ ವೃತ್ತಗಳು : 16\nಸರ್ವಗುರು ವೃತ್ತ : 1\nಏಕಲಘು ವೃತ್ತಗಳು : 4\n"), meru);
        assertTrue(meru.contains("ಏಕಲಘು ವೃತ್ತಗಳು : 4\nದ್ವಿಲಘು ವೃತ್ತಗಳು : 6\nತ್ರಿಲಘು ವೃತ್ತಗಳು : 4\nಸರ್ವಲಘು ವೃತ್ತ : 1\n"), meru);
    }
}
