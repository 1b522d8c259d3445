package dravalor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The case ending that visthara reads before it splits a word. */
class VibhaktiTest {

    private static String vibhakti(String pada) {
        Vibhakti v = new Vibhakti();
        v.VibhakthiPratyaya(pada);
        return v.getVibhakti() + " " + v.getPratyaya();
    }

    @Test
    void genitiveEndsInAWithoutHidingAnEarlierEnding() {
        assertEquals("ಷಷ್ಠಿ ಅ", vibhakti("ರಾಮನ"));
        assertEquals("ತೃತೀಯಾ ಇಂದ", vibhakti("ಮರದಿಂದ")); // ends in ದ too
        assertEquals("null null", vibhakti("ಮಗ")); // ಗ is no genitive ending
    }
}
