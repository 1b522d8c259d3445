/*
 * Checks the Vedic metre analysis of RenbenexLorrovik on made-up paadas of ಕಾ (guru) and ಕ
 * (laghu). The checks cover the category and name at indexes 1 and 2 and, for Gayatri, the marked
 * cadence line and the paada split at the bar.
 */
package lorrovik;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class RenbenexLorrovikTest {

    @Test
    void threeEightSyllableLinesWithIambicCadenceAreGayatri() {
        // Eight syllables: four ಕಾ, then ಕ ಕಾ ಕ ಕಾ, the laghu-guru cadence of the last four.
        String paada = "ಕಾಕಾಕಾಕಾಕಕಾಕಕಾ";
        List<String> result = new RenbenexLorrovik().lorrovikRenbenexShastra(paada + "\n" + paada + "\n" + paada);
        assertEquals(List.of("ವೈದಿಕ ಛಂದಸ್ಸು", "[ಗಾಯತ್ರಿ]"), result.subList(1, 3));
        // The first four syllables are free; only the cadence after the bar is marked.
        assertEquals("            | ∪ _ ∪ _  \t(8 ಅಕ್ಷರಗಳು)", result.get(4));
        assertEquals("ಕಾಕಾಕಾಕಾ| ಕಕಾಕಕಾ", result.get(5));
        // Three paadas yield a report of eleven lines.
        assertEquals(11, result.size());
    }

    @Test
    void fivePaadasOfALongMetreAreAtijagati() {
        // Two eight-syllable paadas and three twelve-syllable paadas (eight ಕಾ and then ಕ ಕಾ ಕ
        // ಕಾ), 52 syllables in all.
        String shortPaada = "ಕಾಕಾಕಾಕಾಕಕಾಕಕಾ", longPaada = "ಕಾಕಾಕಾಕಾಕಾಕಾಕಾಕಾಕಕಾಕಕಾ";
        List<String> result = new RenbenexLorrovik().lorrovikRenbenexShastra(
                String.join("\n", shortPaada, shortPaada, longPaada, longPaada, longPaada));
        assertEquals(List.of("ವೈದಿಕ ಛಂದಸ್ಸು", "[ಅತಿಜಗತಿ]"), result.subList(1, 3));
    }
}
