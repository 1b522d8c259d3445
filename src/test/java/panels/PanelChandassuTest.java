package panels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import renbenex.Renbenex;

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

    private static void add(String yati) {
        PanelChandassu panel = new PanelChandassu();
        panel.comboVarga.setSelectedItem("ಮಾತ್ರಾ ಛಂದಸ್ಸು");
        panel.textFieldHesaru.setText("ಹೊಸ ದ್ವಿಪದಿ");
        panel.textAreaGana.setText("3,5,3,5\n3,5,3,5");
        panel.textAreaYati.setText(yati);
        panel.btnKanaja.doClick();
        assertEquals("ಕಣಜಕ್ಕೆ ಸೇರಿಸಲಾಗಿದೆ: ಹೊಸ ದ್ವಿಪದಿ", panel.lblSthiti.getText());
    }

    @Test
    void userChandasAddedInThePanelIsRecognised() {
        // a yati after the 2nd gana: ತುಂಬಿದ ಹೊ|ಲದ breaks a word, so the verse does not fit
        add(",ಯತಿ");
        assertFalse(new Renbenex().RenbenexShastra(VERSE).contains("[ಹೊಸ ದ್ವಿಪದಿ]"));
        add("");
        List<String> report = new Renbenex().RenbenexShastra(VERSE);
        assertEquals(List.of("ಮಾತ್ರಾ ಛಂದಸ್ಸು", "[ಹೊಸ ದ್ವಿಪದಿ]"), report.subList(1, 3));
        assertEquals("ಹಸಿರು | ತುಂಬಿದ ಹೊ| ಲದ ನ| ಡುವೆ ನಡೆದು", report.get(5));
    }
}
