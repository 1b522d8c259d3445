/*
 * Exercises spell checking on the singleton KavanaTextPane. Marker_Kaagunita.underlineWord
 * highlights unknown words in red, SuggestionsKan ranks corrections, and FindText highlights
 * whole-word matches. For the whole class, user.home points to a fresh temporary folder and is
 * restored afterwards, so the dictionary setup happens there rather than in the real home.
 */
package melnonex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import gui.KavanaTextPane;

import java.awt.Color;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SpellCheckTest {

    private static String oldHome;

    @BeforeAll
    static void userFolder() throws Exception {
        oldHome = System.getProperty("user.home");
        // the shipped dictionary is copied into this fresh user folder
        System.setProperty("user.home", Files.createTempDirectory("kavana-spell").toString());
    }

    @AfterAll
    static void restore() {
        System.setProperty("user.home", oldHome);
    }

    @Test
    void misspeltWordIsMarkedRedAndTheRightOneSuggested() {
        KavanaTextPane pane = KavanaTextPane.getInstance();
        pane.newDocument();
        pane.insertTextAt(0, "ನಾನು ಕನ್ನದ ಪುಸ್ತಕ ಓದುತ್ತೇನೆ.");
        new Marker_Kaagunita().underlineWord();
        // ಕನ್ನದ follows ನಾನು and a space, so only offsets 5 to 10 are expected red; the known word
        // at 0 to 4 has no highlight.
        assertEquals(Color.RED, pane.getSearchHighlightColorAt(5, 10));
        assertNull(pane.getSearchHighlightColorAt(0, 4));
        assertEquals("ಕನ್ನಡ", new SuggestionsKan().getSuggestions("ಕನ್ನದ").get(0));
        assertEquals("ಪುಸ್ತಕ", new SuggestionsKan().getSuggestions("ಪುಸ್ತಾಕ").get(0));
    }

    @Test
    void findMarksOnlyWholeWords() {
        KavanaTextPane pane = KavanaTextPane.getInstance();
        pane.newDocument();
        // Highlights left on the shared pane by the earlier test would skew the colour checks, so
        // they are cleared first.
        pane.clearSearchHighlights();
        pane.insertTextAt(0, "ನಾನು ಕನ್ನಡ ಕನ್ನಡಿ ನೋಡಿದೆ, ಕನ್ನಡ.");
        assertEquals(5, new FindText(pane).search("ಕನ್ನಡ"));
        // The standalone words at 5 to 10 and 25 to 30 are red, while ಕನ್ನಡ inside ಕನ್ನಡಿ at 11 to
        // 16 is left unmarked.
        assertEquals(Color.RED, pane.getSearchHighlightColorAt(5, 10));
        assertNull(pane.getSearchHighlightColorAt(11, 16));
        assertEquals(Color.RED, pane.getSearchHighlightColorAt(25, 30));
    }
}
