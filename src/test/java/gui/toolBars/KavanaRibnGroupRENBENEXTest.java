/*
 * Drives the prosody ribbon group through RibbonUi against the one shared KavanaTextPane. Each
 * test sets the document and selection with text, presses a button by its action command, and
 * checks the pane's plain text. The group is built once on the EDT and reused by every test, so
 * each test first replaces the document. The ಮೇರು ಪ್ರಸ್ತಾರ and ಹೊಸ ವೃತ್ತಗಳು buttons open a panel
 * in the right pane; its controls are set on the EDT, and then its ರಚನೆ button is pressed.
 */
package gui.toolBars;

import static gui.toolBars.RibbonUi.pane;
import static gui.toolBars.RibbonUi.press;
import static gui.toolBars.RibbonUi.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import commons.FontSettings;

import java.awt.Container;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The prosody tab's buttons on a real selection in the shared pane. */
class KavanaRibnGroupRENBENEXTest {

    /**
     * Assigned inside the EDT task in build, so it has to be a static field rather than a local.
     */
    static KavanaRibnGroupRENBENEX group;

    @BeforeAll
    static void build() throws Exception {
        RibbonUi.onEdt(() -> group = new KavanaRibnGroupRENBENEX(FontSettings.defaultFontName));
    }

    @Test
    void prastaraThenClean() throws Exception {
        String verse = "ಮರೆಯದೆ ಕಾಯುವ\nಕರೆದರೆ ಬರುವನು\nಸಿರಿಯನು ಕೊಡುವನು\nಹರಿಯನು ನೆನೆಯುವ";
        text(verse, 0, verse.length());
        press(group, "ಪ್ರಸ್ತಾರ");
        // The analysis is appended after a blank line, so the selected verse must remain as the
        // prefix; the message argument prints the whole text on failure.
        assertTrue(pane().getPlainText().startsWith(verse + "\n\n===============ವಿಶ್ಲೇಷಣೆ"), pane().getPlainText());
        // The caret is moved to the start before ಸ್ವಚ್ಛ, and afterwards only the bare verse is
        // expected, so the appended analysis must be gone.
        pane().setCaretOffset(0);
        press(group, "ಸ್ವಚ್ಛ");
        assertEquals(verse, pane().getPlainText());
    }

    @Test
    void aksharaSplit() throws Exception {
        text("ಕನ್ನಡ ನಾಡು", 0, 11);
        press(group, "ಅಕ್ಷರ");
        // The aksharas are written out separated by spaces, with the conjunct ನ್ನ kept as one
        // unit, and the word break shows as a wider gap.
        assertEquals("ಕನ್ನಡ ನಾಡು\n\n ಕ ನ್ನ ಡ   ನಾ ಡು \n", pane().getPlainText());
    }

    @Test
    void meruPrastara() throws Exception {
        text("", 0, 0);
        press(group, "ಮೇರು ಪ್ರಸ್ತಾರ");
        Container panel = (Container) RibbonUi.rightPanel();
        // The first combo box found in the panel is taken.
        RibbonUi.onEdt(() -> RibbonUi.find(panel, JComboBox.class, x -> true).setSelectedItem("ಪ್ರತಿಷ್ಠೆ"));
        press(panel, "ರಚನೆ");
        // 1 4 6 4 1 is the row for four syllables, the same row MeruPrastaaraTest checks for
        // ಪ್ರತಿಷ್ಠೆ.
        assertTrue(pane().getPlainText().contains("\n   1   4   6   4   1\n"), pane().getPlainText());
    }

    @Test
    void newVrittaFromSerialNumber() throws Exception {
        text("", 0, 0);
        press(group, "ಹೊಸ ವೃತ್ತಗಳು");
        Container panel = (Container) RibbonUi.rightPanel();
        RibbonUi.onEdt(() -> {
            RibbonUi.find(panel, JComboBox.class, x -> true).setSelectedItem("ತ್ರಿಷ್ಟುಪ್");
            // Only an editable text field matches, so any read-only field in the panel is passed
            // over.
            RibbonUi.find(panel, JTextField.class, JTextField::isEditable).setText("357");
        });
        press(panel, "ರಚನೆ");
        // Serial number 357 of ತ್ರಿಷ್ಟುಪ್ must end the text with its name, gana breakdown and
        // guru/laghu marks.
        assertTrue(pane().getPlainText().endsWith("ಕ್ರಮಸಂಖ್ಯೆ : 357\nವೃತ್ತದ ಹೆಸರು : ಇಂದ್ರವಜ್ರಂ\nತಗಣ|ತಗಣ|ಜಗಣ|ಗುರು|ಗುರು\n_ _ ∪ _ _ ∪ ∪ _ ∪ _ _ "),
                pane().getPlainText());
    }
}
