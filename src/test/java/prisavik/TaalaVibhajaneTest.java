/*
 * Checks addTaala laying lyrics out in chaturashra-jaati triputa taala, called with empty raaga
 * and scale arguments. The result is a list of CRLF-terminated lines: a header, a blank line, one
 * line per lyric line, and a footer.
 */
package prisavik;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Called as PanelTaala does: no raaga, no scales. */
class TaalaVibhajaneTest {

    @Test
    void lyricsLaidOutInChaturashraTriputa() {
        List<String> lines = new TaalaVibhajane().addTaala("ಶ್ರೀ ಗಣನಾಥ ಸಿಂಧೂರ ವರ್ಣ\nಕರುಣಾ ಸಾಗರ ಕರಿವದನ",
                "", "ತ್ರಿಪುಟತಾಳ", "ಚತುರಶ್ರಜಾತಿ(೪)", 1, "", "");
        // Dots pad an akshara to fill its place, and । closes each division.
        assertEquals(List.of(
                "===============ತಾಳ========================\r\n",
                "\r\n",
                "ಶ್ರೀ.. ಗ।ಣನಾ।ಥ. ।ಸಿಂಧೂರ ।ವ।ರ್ಣ.।\r\n",
                "ಕರುಣಾ ।ಸಾ।ಗರ ।ಕರಿವದ।ನ.।\r\n",
                "==============ತಾಳ ಮುಕ್ತಾಯ===================\r\n"), lines);
    }

    @Test
    void lineOfOneWordEndingInHalfConsonant() {
        List<String> lines = new TaalaVibhajane().addTaala("ಅವನ್\nಕರುಣಾ ಸಾಗರ ಕರಿವದನ",
                "", "ತ್ರಿಪುಟತಾಳ", "ಚತುರಶ್ರಜಾತಿ(೪)", 1, "", "");
        assertEquals(List.of(
                "===============ತಾಳ========================\r\n",
                "\r\n",
                "ಅವ.ನ್.।\r\n",
                "ಕರುಣಾ ।ಸಾ।ಗರ ।ಕರಿವದ।ನ.।\r\n",
                "==============ತಾಳ ಮುಕ್ತಾಯ===================\r\n"), lines);
    }
}
