package renbenex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MatraRenbenexTest {

    private static String oldHome;

    @BeforeAll
    static void userFolder() throws Exception {
        oldHome = System.getProperty("user.home");
        System.setProperty("user.home", Files.createTempDirectory("kavana-matra").toString());
    }

    @AfterAll
    static void restore() {
        System.setProperty("user.home", oldHome);
    }

    // ಕುಮಾರವ್ಯಾಸ ಭಾರತ, ಪೀಠಿಕೆ
    static final String BHAMINI = "ಶ್ರೀ ವನಿತೆಯರಸನೆ ವಿಮಲ ರಾ\nಜೀವ ಪೀಠನ ಪಿತನೆ ಜಗಕತಿ\nಪಾವನನೆ ಸನಕಾದಿ ಸಜ್ಜನ ನಿಕರ ದಾತಾರ\n"
            + "ರಾವಣಾಸುರ ಮಥನ ಶ್ರವಣ ಸು\nಧಾ ವಿನೂತನ ಕಥನ ಕಾರಣ\nಕಾವುದಾನತ ಜನವ ಗದುಗಿನ ವೀರನಾರಯಣ";

    @Test
    void bhaminiShatpadiIsNamedWithGanaBars() {
        List<String> report = new Renbenex().RenbenexShastra(BHAMINI);
        assertEquals(List.of("ಮಾತ್ರಾ ಛಂದಸ್ಸು", "[ಭಾಮಿನಿ ಷಟ್ಪದಿ]"), report.subList(1, 3));
        assertEquals("ಶ್ರೀ ವ| ನಿತೆಯರ| ಸನೆ ವಿ| ಮಲ ರಾ", report.get(5));
        // 3+4+3+4+3+4 and the closing guru; ರ at the paada end counts as a guru
        assertEquals("ಪಾವ| ನನೆ ಸನ| ಕಾದಿ | ಸಜ್ಜನ | ನಿಕರ | ದಾತಾ| ರ", report.get(9));
        assertEquals(true, report.get(8).endsWith("(23 ಮಾತ್ರೆಗಳು)"));
        // ಮಥನ ಶ್ರವಣ: the ನ before the conjunct is the laghu vikalpa
        assertEquals("ರಾವ| ಣಾಸುರ | ಮಥನ | ಶ್ರವಣ ಸು", report.get(11));
    }

    @Test
    void kandaIsNamedWithGanaBars() {
        String kanda = "ಕನ್ನಡ ನಾಡಿನ ಸಿರಿಯಂ\nಮನ್ನಿಸಿ ಬೆಳೆಸುವ ಜನರಿಗೆ ಹರಸುತ ನಮಿಪೆಂ\nಚೆನ್ನಿನ ಕವಿಗಳ ನುಡಿಯಂ\nಮನ್ನಣೆಯಿಂ ಕೇಳುವ ಜನ ಸುಖದಲಿ ಬಾಳ್ವರ್";
        List<String> report = new Renbenex().RenbenexShastra(kanda);
        assertEquals("[ಕಂದ ಪದ್ಯ]", report.get(2));
        assertEquals("ಮನ್ನಿಸಿ | ಬೆಳೆಸುವ | ಜನರಿಗೆ | ಹರಸುತ | ನಮಿಪೆಂ", report.get(7));
        // the half-consonant ರ್ closes the last gana with ಳ್ವ, and takes no bar
        assertEquals("ಮನ್ನಣೆ| ಯಿಂ ಕೇ| ಳುವ ಜನ | ಸುಖದಲಿ | ಬಾಳ್ವರ್", report.get(11));
    }

    @Test
    void sixLinesOneGanaShortAreNotBhamini() {
        String verse = BHAMINI.replace("ಸಜ್ಜನ ನಿಕರ ದಾತಾರ", "ಸಜ್ಜನ ದಾತಾರ");
        assertFalse(new Renbenex().RenbenexShastra(verse).contains("[ಭಾಮಿನಿ ಷಟ್ಪದಿ]"));
    }

    private static ArrayList<ArrayList<Akshara>> padya(String... lines) {
        ArrayList<ArrayList<Akshara>> padya = new ArrayList<>();
        for (String line : lines) padya.add(Akshara.get_ಪಾದಾಕ್ಷರ(line));
        return padya;
    }

    @Test
    void aksharaGanaVrittaComparesItsClosingGanas() {
        // ತ ತ ಜ and two laghu, not the two guru of ಇಂದ್ರವಜ್ರಂ
        String p = "ಕಾಕಾಕಕಾಕಾಕಕಕಾಕಕಕ";
        assertEquals("ಛಂದಸ್ಸು : ತ್ರಿಷ್ಟುಪ್]\n[ವೃತ್ತ ಸಂಖ್ಯೆ :1893", new AksharaRenbenex().AksharaGanaLakshana(padya(p, p, p, p)));
        // paadas one akshara longer than ವಿಯೋಗಿನೀ, which is tried first
        String a = "ಕಕಕಾಕಕಕಾಕಕಾಕಕಾಕಾ", b = "ಕಕಕಾಕಾಕಕಕಾಕಕಾಕಕಾಕಾ";
        assertEquals("ಮಾಲಭಾರಿಣೀ ಅರ್ಧಸಮವೃತ್ತ", new AksharaRenbenex().AksharaGanaLakshana(padya(a, b, a, b)));
    }

    @Test
    void kandaNeedsJaganaOrNalaAsSixthGana() {
        // ganas: ಭ ಭ ಸ / ಭ ನಲ ? ನಲ ಸ ; the 6th gana (3rd of the long line) decides
        String a = "ಕಾಕಕ ಕಾಕಕ ಕಕಕಾ";
        assertEquals("ಕಂದ ಪದ್ಯ", new MatraRenbenex().MatraGanaLakshana(padya(a, "ಕಾಕಕ ಕಕಕಕ ಕಕಾಕ ಕಕಕಕ ಕಕಕಾ", a, "ಕಾಕಕ ಕಕಕಕ ಕಕಕಕ ಕಕಕಕ ಕಕಕಾ")));
        assertNull(new MatraRenbenex().MatraGanaLakshana(padya(a, "ಕಾಕಕ ಕಕಕಕ ಕಾಕಕ ಕಕಕಕ ಕಕಕಾ", a, "ಕಾಕಕ ಕಕಕಕ ಕಕಾಕ ಕಕಕಕ ಕಕಕಾ")));
    }
}
