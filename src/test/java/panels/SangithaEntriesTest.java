/*
 * Checks SangithaEntries. It lists chakras, the raagas of a chakra and the janyas of a raaga by
 * level, and gives a janya's ascending and descending scales from an XPath over nested Chakra,
 * Raaga and Janya elements. The second test walks every level. It checks each note of each scale
 * through Swara.
 */
package panels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import prisavik.Swara;

/** Over the shipped /Resources/Raaga.xml, walked as PanelParivartane does. */
class SangithaEntriesTest {

    /**
     * Builds the XPath selecting the named janya under the named raaga within the named chakra;
     * each name is placed inside single quotes.
     */
    private static String path(String chakra, String raaga, String janya) {
        return "//Chakra[@Name='" + chakra + "']//Raaga[@Name='" + raaga + "']//Janya[@Name='" + janya + "']";
    }

    @Test
    void chakraRaagaJanyaAndScales() throws Exception {
        SangithaEntries entries = new SangithaEntries();
        // Level 1 ignores both names, level 2 needs the chakra, and level 3 needs the chakra and
        // the raaga.
        assertEquals(List.of("ಇಂದು", "ಅಗ್ನಿ", "ವೇದ", "ಬಾಣ", "ರುದ್ರ"), entries.getComboboxList(1, null, null));
        assertEquals(List.of("ಹರಿಕಾಂಭೋಜಿ", "ಧೀರಶಂಕರಾಭರಣ"), entries.getComboboxList(2, "ಬಾಣ", null));
        assertEquals(List.of("ಧೀರಶಂಕರಾಭರಣ", "ಹಂಸಧ್ವನಿ", "ಬಿಲಹರಿ"), entries.getComboboxList(3, "ಬಾಣ", "ಧೀರಶಂಕರಾಭರಣ"));
        // The first scale ascends from ಸ to ಸಁ, and the second is the same notes in reverse.
        assertEquals(List.of("ಸ ರಿ೨ ಗ೩ ಪ ನಿ೩ ಸಁ", "ಸಁ ನಿ೩ ಪ ಗ೩ ರಿ೨ ಸ"),
                entries.getArohaAvarohana(path("ಬಾಣ", "ಧೀರಶಂಕರಾಭರಣ", "ಹಂಸಧ್ವನಿ")));
    }

    @Test
    void everyEntryHasTwoPlayableScales() throws Exception {
        SangithaEntries entries = new SangithaEntries();
        for (String chakra : entries.getComboboxList(1, null, null)) {
            List<String> raagas = entries.getComboboxList(2, chakra, null);
            assertFalse(raagas.isEmpty(), chakra);
            for (String raaga : raagas) {
                List<String> janyas = entries.getComboboxList(3, chakra, raaga);
                // Each raaga's janya list starts with the raaga itself.
                assertEquals(raaga, janyas.get(0), "the melakarta's own scale comes first");
                for (String janya : janyas) {
                    List<String> scales = entries.getArohaAvarohana(path(chakra, raaga, janya));
                    assertEquals(2, scales.size(), janya);
                    // The spaces after ಸ and before ಸಁ make the scale start and end on those exact
                    // tokens, not on a longer token that begins with them.
                    assertTrue(scales.get(0).startsWith("ಸ ") && scales.get(0).endsWith(" ಸಁ"), janya);
                    assertTrue(scales.get(1).startsWith("ಸಁ ") && scales.get(1).endsWith(" ಸ"), janya);
                    for (String scale : scales)
                        for (String swara : scale.split(" "))
                            assertTrue(new Swara(swara).getFrequency() > 0, janya + ": " + swara);
                }
            }
        }
    }
}
