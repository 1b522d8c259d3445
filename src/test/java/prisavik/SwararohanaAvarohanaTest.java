/*
 * Checks SwararohanaAvarohana.Parivartane, which replaces each bare swara with the variant spelt
 * in the raaga's arohana when the melody rises and in its avarohana when it falls.
 */
package prisavik;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Notes split on spaces, as KavanaAramba.Parivartane passes them. */
class SwararohanaAvarohanaTest {

    private static String convert(String notes, String arohana, String avarohana) {
        // The notes are split on single spaces, so each token is one swara or bar.
        return new SwararohanaAvarohana().Parivartane(notes.split(" "), arohana, avarohana);
    }

    @Test
    void bareSwarasTakeTheRaagasVariants() {
        assertEquals("ಸ ರಿ೨ ಗ೩ ಮ೧ ಪ ದ೨ ನಿ೩ ಸಁ", convert("ಸ ರಿ ಗ ಮ ಪ ದ ನಿ ಸಁ",
                "ಸ ರಿ೨ ಗ೩ ಮ೧ ಪ ದ೨ ನಿ೩ ಸಁ", "ಸಁ ನಿ೩ ದ೨ ಪ ಮ೧ ಗ೩ ರಿ೨ ಸ"));
    }

    @Test
    void directionPicksArohanaOrAvarohanaSpelling() {
        // Bhairavi: ದ೨ going up, ದ೧ coming down.
        assertEquals("ಪ ದ೨ ನಿ೨ ಸಁ ನಿ೨ ದ೧ ಪ", convert("ಪ ದ ನಿ ಸಁ ನಿ ದ ಪ",
                "ಸ ರಿ೨ ಗ೨ ಮ೧ ಪ ದ೨ ನಿ೨ ಸಁ", "ಸಁ ನಿ೨ ದ೧ ಪ ಮ೧ ಗ೨ ರಿ೨ ಸ"));
    }

    @Test
    void doubleBarStartsANewAvartha() {
        // The melody descends on both sides of the || token, so both halves take the avarohana
        // spellings and || passes through unchanged.
        assertEquals("ಸಁ ನಿ೩ ದ೨ ಪ || ಮ೧ ಗ೩ ರಿ೨ ಸ", convert("ಸಁ ನಿ ದ ಪ || ಮ ಗ ರಿ ಸ",
                "ಸ ರಿ೨ ಗ೩ ಮ೧ ಪ ದ೨ ನಿ೩ ಸಁ", "ಸಁ ನಿ೩ ದ೨ ಪ ಮ೧ ಗ೩ ರಿ೨ ಸ"));
    }
}
