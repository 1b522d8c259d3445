/*
 * Presses the grammar group's buttons by their labels on text and selections put into the shared
 * pane through RibbonUi. It then checks the rewritten text, the search highlights, or the text
 * shown in the right-hand panel the button opens. The group is built once on the event thread and
 * reused by every test.
 */
package gui.toolBars;

import static gui.toolBars.RibbonUi.pane;
import static gui.toolBars.RibbonUi.press;
import static gui.toolBars.RibbonUi.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import commons.FontSettings;

import javax.swing.JTextArea;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import panels.PanelKriyaPrakarana;
import panels.Panel_ISCII2UNICODE;

/** The grammar tab's buttons on a real selection in the shared pane. */
class KavanaRibnGroupDRAVALORTest {

    static KavanaRibnGroupDRAVALOR group;

    @BeforeAll
    static void build() throws Exception {
        RibbonUi.onEdt(() -> group = new KavanaRibnGroupDRAVALOR(FontSettings.defaultFontName));
    }

    @Test
    void sandhiJoinsAndSplitsBack() throws Exception {
        // The selection 0 to 9 spans both words, which the sandhi button joins into one.
        text("ಊರು ಅನ್ನು", 0, 9);
        press(group, "ಸಂಧಿ"); // origin ಕನ್ನಡ, then "ಹೌದು" to the lopa form
        assertEquals("ಊರನ್ನು", pane().getPlainText());
        // The joined word is 6 chars, so 0 to 6 selects all of it for the split.
        pane().setSelection(0, 6);
        press(group, "ವಿಭಜನೆ");
        assertEquals("ಊರು ಅನ್ನು", pane().getPlainText());
    }

    @Test
    void samaasaOfTwoWords() throws Exception {
        text("ಮರದ ಗೊಂಬೆ", 0, 9);
        press(group, "ಸಮಾಸ");
        assertEquals("ಮರದಗೊಂಬೆ", pane().getPlainText());
    }

    @Test
    void tatsamaToTadbhavaAndBack() throws Exception {
        // Offset 3 is a caret inside ಪುಸ್ತಕ with no selection, so the word at the caret is
        // converted.
        text("ಆ ಪುಸ್ತಕ", 3, 3);
        press(group, "ತದ್ಭವ");
        assertEquals("ಆ ಹೊತ್ತಗೆ", pane().getPlainText());
        press(group, "ತತ್ಸಮ");
        assertEquals("ಆ ಪುಸ್ತಕ", pane().getPlainText());
    }

    @Test
    void spellAndGrammarChecksMarkText() throws Exception {
        text("ಕನ್ನಡ ಕಖಗಘ", 0, 0);
        press(group, "ಕಾಗುಣಿತ");
        // Offsets 6 to 10 are the second word, which is marked, while the first word at 0 to 5 is
        // not.
        assertNotNull(pane().getSearchHighlightColorAt(6, 10));
        assertNull(pane().getSearchHighlightColorAt(0, 5));
        // The unknown word xyz makes the second sentence ungrammatical.
        text("ಅವನು ಹೋದನು. ಅವನು xyz ಹೋದನು.", 0, 0);
        press(group, "ವಾಕ್ಯ");
        assertNull(pane().getSearchHighlightColorAt(0, 11));
        assertNotNull(pane().getSearchHighlightColorAt(12, 27));
    }

    @Test
    void wordAnalysisPanelShowsVerbNounOrAvyaya() throws Exception {
        String[][] cases = { { "ಮಾಡಿದನು", "ಕ್ರಿಯಾಪದ", "ಮಾಡು" }, { "ರಾಮನು", "ನಾಮಪದ", "ರಾಮ" }, { "ಮತ್ತು", "ಅವ್ಯಯ", "ಅವ್ಯಯ" } };
        for (String[] c : cases) {
            // The word is selected from offset 5, just after ಅವನು and the space, to its end.
            text("ಅವನು " + c[0], 5, 5 + c[0].length());
            press(group, "ಪದ ವಿಶ್ಲೇಷಣೆ");
            PanelKriyaPrakarana panel = (PanelKriyaPrakarana) RibbonUi.rightPanel();
            String shown = RibbonUi.find(panel, JTextArea.class, x -> true).getText();
            // The panel must name both the word class and the root, or ಅವ್ಯಯ for the third word.
            assertTrue(shown.contains(c[1]) && shown.contains(c[2]), shown);
        }
    }

    @Test
    void nudiAndIsciiBecomeUnicode() throws Exception {
        text("PÀ£ÀßqÀ", 0, 7);
        press(group, "ನುಡಿ");
        // The 7 selected chars are replaced in the pane by their Unicode text.
        assertEquals("ಕನ್ನಡ", pane().getPlainText());

        press(group, "ISCII");
        Panel_ISCII2UNICODE panel = (Panel_ISCII2UNICODE) RibbonUi.rightPanel();
        JTextArea in = RibbonUi.find(panel, JTextArea.class, x -> true);
        // ISCII bytes B3 DA CF DA as Latin-1 text; needs iscii2unicode's Kannada table.
        in.setText("\u00b3\u00da\u00cf\u00da");
        press(panel, "ಬದಲಾವಣೆ");
        // The output area is the text area other than the input.
        assertEquals("ಕಾರಾ", RibbonUi.find(panel, JTextArea.class, x -> x != in).getText());
        in.setText("\u00b3\u00da \u00ea"); // a space and the full stop
        press(panel, "ಬದಲಾವಣೆ");
        assertEquals("ಕಾ \u0964", RibbonUi.find(panel, JTextArea.class, x -> x != in).getText());
    }
}
