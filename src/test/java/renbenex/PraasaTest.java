/*
 * Checks Praasa.PrasaParikshe, which reports the initial rhyme on each line's second akshara and
 * the end rhyme, each with its type, between a header and a footer.
 */
package renbenex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class PraasaTest {

    @Test
    void secondAksharaRepeatedAfterShortFirstIsGajaPrasa() {
        List<String> result = new Praasa().PrasaParikshe(
                "ಮರೆಯದೆ ಕಾಯುವ\nಕರೆದರೆ ಬರುವನು\nಸಿರಿಯನು ಕೊಡುವನು\nಹರಿಯನು ನೆನೆಯುವ");
        assertEquals(List.of(
                "===============ವಿಶ್ಲೇಷಣೆ========================",
                "ಆದಿಪ್ರಾಸ    : ರ          --> ಗಜಪ್ರಾಸ",
                "ಅಂತ್ಯಪ್ರಾಸ  : -",
                "==============ವಿಶ್ಲೇಷಣೆ ಮುಕ್ತಾಯ==================="), result);
    }

    @Test
    void lastAksharaWithOttaksharaIsAntyaPrasa() {
        List<String> result = new Praasa().PrasaParikshe("ಕರೆದು ಮತ್ತು\nಬರೆದು ಸುತ್ತು");
        // Both lines end in ತ್ತು, so ತ is reported as the end rhyme, and its conjunct makes it
        // ಸಿಂಹಪ್ರಾಸ.
        assertEquals("ಅಂತ್ಯಪ್ರಾಸ  :  ತ           -->  ಸಿಂಹಪ್ರಾಸ", result.get(2));
    }
}
