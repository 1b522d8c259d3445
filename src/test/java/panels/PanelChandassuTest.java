/*
 * Defines chandas through PanelChandassu and checks that Renbenex then names verses by them. It
 * also checks that the panel's boxes keep their height at the right pane's width, and that an
 * export reads back through Swarachane.importRenbenex. Fields are set and buttons clicked
 * directly, off the EDT. For the class, user.home points to a temporary folder, so saved chandas
 * stay out of the real home.
 */
package panels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTextArea;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import gui.toolBars.RibbonUi;

import renbenex.Renbenex;
import renbenex.Swarachane;

class PanelChandassuTest {

    private static String oldHome;

    @BeforeAll
    static void userFolder() throws Exception {
        oldHome = System.getProperty("user.home");
        System.setProperty("user.home", Files.createTempDirectory("kavana-chandas").toString());
    }

    @AfterAll
    static void restore() {
        System.setProperty("user.home", oldHome);
    }

    static final String VERSE = "ಹಸಿರು ತುಂಬಿದ ಹೊಲದ ನಡುವೆ ನಡೆದು\nಬಂದ ರೈತನು ನಗುತಲಿ ಹಾಡಿದನು";

    /**
     * Fills a new panel and clicks the ಕಣಜ button, then requires the status label to confirm the
     * name, so a rejected entry fails here and not later in a report check.
     */
    private static void add(String varga, String hesaru, String gana, String yati) {
        PanelChandassu panel = new PanelChandassu();
        panel.comboVarga.setSelectedItem(varga);
        panel.textFieldHesaru.setText(hesaru);
        panel.textAreaGana.setText(gana);
        panel.textAreaYati.setText(yati);
        panel.btnKanaja.doClick();
        assertEquals("ಕಣಜಕ್ಕೆ ಸೇರಿಸಲಾಗಿದೆ: " + hesaru, panel.lblSthiti.getText());
    }

    /**
     * Shorthand for a two-line matra chandas with ganas of 3,5,3,5 matras per line, where only the
     * yati varies.
     */
    private static void add(String yati) {
        add("ಮಾತ್ರಾ ಛಂದಸ್ಸು", "ಹೊಸ ದ್ವಿಪದಿ", "3,5,3,5\n3,5,3,5", yati);
    }

    @Test
    void userChandasAddedInThePanelIsRecognised() {
        // a yati after the 2nd gana: ತುಂಬಿದ ಹೊ|ಲದ breaks a word, so the verse does not fit
        add(",ಯತಿ");
        assertFalse(new Renbenex().RenbenexShastra(VERSE).contains("[ಹೊಸ ದ್ವಿಪದಿ]"));
        // Added again under the same name without a yati, and the verse is then expected to be
        // named by it.
        add("");
        List<String> report = new Renbenex().RenbenexShastra(VERSE);
        assertEquals(List.of("ಮಾತ್ರಾ ಛಂದಸ್ಸು", "[ಹೊಸ ದ್ವಿಪದಿ]"), report.subList(1, 3));
        // Bars fall after gana sums of 3,5,3,5, even inside a word: ಹಸಿರು is 3, ತುಂಬಿದ ಹೊ is
        // 2+1+1+1=5, ಲದ ನ is 3, and ಡುವೆ ನಡೆದು is 5.
        assertEquals("ಹಸಿರು | ತುಂಬಿದ ಹೊ| ಲದ ನ| ಡುವೆ ನಡೆದು", report.get(5));
    }

    @Test
    void userArdhasamaVrittaIsNamedByItsOwnRows() {
        // The two rows differ, so odd paadas follow the first row and even paadas the second,
        // which makes it an ardhasama metre.
        add("ವರ್ಣ ಛಂದಸ್ಸು", "ಹೊಸ ಅರ್ಧಸಮ", "ತಗಣ,ಗುರು\nಜಗಣ,ಗುರು", "");
        String a = "ಕಾಕಾಕಕಾ", b = "ಕಕಾಕಕಾ"; // _ _ ∪ _ and ∪ _ ∪ _, in no built-in table
        List<String> report = new Renbenex().RenbenexShastra(String.join("\n", a, b, a, b));
        // The report names it with the user's name followed by the ardhasama suffix.
        assertTrue(report.contains("[ಹೊಸ ಅರ್ಧಸಮ ಅರ್ಧಸಮವೃತ್ತ]"), report.toString());
    }

    @Test
    void boxesKeepTheirLinesInTheRightPane() {
        PanelChandassu panel = new PanelChandassu();
        panel.setSize(340, 700); // the right pane's 350 px less its 10 px inset
        panel.doLayout();
        for (JTextArea area : List.of(panel.textAreaGana, panel.textAreaNiyama, panel.textAreaYati)) {
            Component scroll = area.getParent().getParent();
            // Each text area sits two parents below its scroll pane, with the viewport between
            // them; layout must give each scroll pane its full preferred height rather than
            // squeezing it.
            assertEquals(scroll.getPreferredSize().height, scroll.getHeight());
        }
    }

    @Test
    void exportOnAFreshSetupImportsBack() {
        PanelChandassu panel = new PanelChandassu();
        panel.textFieldHesaru.setText("ನಿರ್ಯಾತ ಪರೀಕ್ಷೆ");
        panel.textAreaGana.setText("3,4,3,4\n3,4,3,4");
        panel.textAreaNiyama.setText(",ಜಗಣ\n,!ಜಗಣ");
        panel.textAreaYati.setText(",ಯತಿ"); // a single line
        // The file is named after the chandas name plus .txt.
        File file = new File("ನಿರ್ಯಾತ ಪರೀಕ್ಷೆ.txt"); // in "." while no folder was chosen yet
        try {
            // The export button is found by its visible text.
            RibbonUi.find(panel, JButton.class, b -> "ನಿರ್ಯಾತ".equals(b.getText())).doClick();
            assertTrue(file.isFile());
            PanelChandassu back = new PanelChandassu();
            // The file is imported into a fresh panel, so the checks read only what came from the
            // file.
            new Swarachane().importRenbenex(file.getPath(), back.comboVarga, back.textFieldHesaru, back.textAreaGana,
                    back.textAreaNiyama, back.textAreaYati);
            assertEquals("ನಿರ್ಯಾತ ಪರೀಕ್ಷೆ", back.textFieldHesaru.getText());
            assertEquals("3,4,3,4\n3,4,3,4", back.textAreaGana.getText().strip());
            assertEquals(",ಜಗಣ\n,!ಜಗಣ", back.textAreaNiyama.getText().strip());
            assertEquals(",ಯತಿ", back.textAreaYati.getText().strip());
        } finally {
            // Deleted in finally, so a failed assertion does not leave the file in the working
            // folder.
            file.delete();
        }
    }
}
