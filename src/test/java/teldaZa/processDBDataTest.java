/*
 * Parses one tab-separated record and checks that the comma-separated rule field gives both a
 * numeric array and the rule strings, even with empty trailing fields.
 */
package teldaZa;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

class processDBDataTest {

    @Test
    void mishraSumIsSplitOnPlusAndEmptyTrailingFieldsAreRead() {
        processDBData d = new processDBData("ಮಿಶ್ರ\tಮಿಶ್ರ ಛಂದಸ್ಸು\tಭಗಣ+2,ಗುರು\t,\t,\t");
        assertArrayEquals(new int[] { 6, 2 }, d.getMishraGanagalu1D());
        assertArrayEquals(new String[] { "ಭಗಣ+2", "ಗುರು" }, d.getNiyamagalu1D());
    }
}
