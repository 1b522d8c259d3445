/*
 * Exercises the music ribbon groups against the shared pane. Swara buttons of KavanaRibnGroupSWARA
 * insert tokens, buttons of KavanaRibnGroupPRISAVIK open PanelRaaga or PanelParivartane in the
 * right pane, and KavanaRibnGroupLORROVIK inserts Vedic marks. All three groups are built together
 * once on the EDT, and each test resets the document with RibbonUi.text before pressing. Panel
 * controls are set on the EDT before the panel's own button is pressed, because press searches
 * only under the container it is given.
 */
package gui.toolBars;

import static gui.toolBars.RibbonUi.pane;
import static gui.toolBars.RibbonUi.press;
import static gui.toolBars.RibbonUi.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import commons.FontSettings;

import javax.swing.JComboBox;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import panels.PanelParivartane;
import panels.PanelRaaga;

/** The music tab: swara buttons, the raaga and parivartane panels, and the Vedic marks of LORROVIK. */
class KavanaRibnGroupSWARATest {

    /**
     * The three groups are assigned inside the EDT task in build.
     */
    static KavanaRibnGroupSWARA swara;
    static KavanaRibnGroupPRISAVIK prisavik;
    static KavanaRibnGroupLORROVIK lorrovik;

    @BeforeAll
    static void build() throws Exception {
        RibbonUi.onEdt(() -> {
            swara = new KavanaRibnGroupSWARA(FontSettings.defaultFontName);
            prisavik = new KavanaRibnGroupPRISAVIK(FontSettings.defaultFontName);
            lorrovik = new KavanaRibnGroupLORROVIK(FontSettings.defaultFontName);
        });
    }

    @Test
    void swarasBecomeTokensAndMarksJoinThem() throws Exception {
        text("", 0, 0);
        for (String b : new String[] { "ಸ", "ರಿ", "\u0CBC", "೨", "|", "ಸ", "\u0C81", "॥" })
            press(swara, b);
        assertEquals("ಸ ರಿ಼೨ | ಸಁ ॥", pane().getPlainText());
    }

    @Test
    void swaraButtonsKeepTheFontSizeWithoutTheFontFile() throws Exception {
        text("", 0, 0);
        // The first press fixes the reference font size at the caret.
        press(swara, "ಸ");
        int size = pane().getStyleAtCaret().fontSize;
        // Fourteen more presses then check that the size does not drift as inserts accumulate.
        for (int i = 0; i < 14; i++)
            press(swara, "ಸ");
        assertEquals(size, pane().getStyleAtCaret().fontSize);
    }

    @Test
    void raagaPanelComposesLyricsToTaala() throws Exception {
        String lyrics = "ಶ್ರೀ ಗಣನಾಥ ಸಿಂಧೂರ ವರ್ಣ\nಕರುಣಾ ಸಾಗರ ಕರಿವದನ";
        text(lyrics, 0, lyrics.length());
        press(prisavik, "ರಾಗ");
        PanelRaaga panel = (PanelRaaga) RibbonUi.rightPanel();
        // The combo boxes are told apart by a known item at a fixed index: item 4 identifies the
        // taala list, and item 1 the jaati list.
        RibbonUi.onEdt(() -> RibbonUi.find(panel, JComboBox.class, x -> "ತ್ರಿಪುಟತಾಳ".equals(x.getItemAt(4)))
                .setSelectedItem("ತ್ರಿಪುಟತಾಳ"));
        // Index 1 selects ಚತುರಶ್ರಜಾತಿ(೪), the same value TaalaVibhajaneTest passes directly.
        RibbonUi.onEdt(() -> RibbonUi.find(panel, JComboBox.class, x -> "ಚತುರಶ್ರಜಾತಿ(೪)".equals(x.getItemAt(1)))
                .setSelectedIndex(1));
        press(panel, "ರಚನೆ");
        // This is the same first lyric line TaalaVibhajaneTest expects for these lyrics, taala and
        // jaati, with . as filler and । between divisions.
        assertTrue(pane().getPlainText().contains("ಶ್ರೀ.. ಗ।ಣನಾ।ಥ. ।ಸಿಂಧೂರ ।ವ।ರ್ಣ.।"), pane().getPlainText());
    }

    @Test
    void parivartaneRespellsByRaaga() throws Exception {
        String swaras = "ಸ ರಿ ಗ ಮ ಪ ದ ನಿ ಸಁ";
        text(swaras, 0, swaras.length());
        press(prisavik, "ಪರಿವರ್ತನೆ");
        PanelParivartane panel = (PanelParivartane) RibbonUi.rightPanel();
        RibbonUi.onEdt(() -> RibbonUi.find(panel, JComboBox.class, x -> true).setSelectedItem("ಧೀರಶಂಕರಾಭರಣ"));
        press(panel, "ಪರಿವರ್ತನೆ");
        // Each bare swara is respelt with the variant in the chosen raaga's scale, and the
        // surrounding newlines show the result stands on its own line.
        assertTrue(pane().getPlainText().contains("\nಸ ರಿ೨ ಗ೩ ಮ೧ ಪ ದ೨ ನಿ೩ ಸಁ\n"), pane().getPlainText());
    }

    @Test
    void vedicMarksJoinWithoutSpace() throws Exception {
        // The caret is collapsed at offset 5, the end of ಅಗ್ನಿ, so the marks are appended.
        text("ಅಗ್ನಿ", 5, 5);
        press(lorrovik, "1");
        press(lorrovik, "2");
        // Each mark is a single private-use character, and unlike swaras they are joined with no
        // space.
        assertEquals("ಅಗ್ನಿ\uE005\uE006", pane().getPlainText());
    }
}
