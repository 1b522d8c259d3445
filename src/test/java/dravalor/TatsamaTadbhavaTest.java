/*
 * Checks the shipped word list in both directions: a tatsama gives its tadbhava, the tadbhava
 * gives the tatsama back, and a word with no pair gives an empty string.
 */
package dravalor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TatsamaTadbhavaTest {

    @Test
    void shippedDataTurnsTatsamaToTadbhavaAndBack() {
        tatsamaTadbhava t = new tatsamaTadbhava();
        assertEquals("ಮೊಗ", t.getTatsamaTadbhava("ಮುಖ"));
        assertEquals("ಮುಖ", t.getTatsamaTadbhava("ಮೊಗ"));
        assertEquals("ಹಾಲು", t.getTatsamaTadbhava("ಪಾಲ್"));
        assertEquals("ಪಾಲ್", t.getTatsamaTadbhava("ಹಾಲು"));
        assertEquals("", t.getTatsamaTadbhava("ಕನ್ನಡ"));
    }
}
