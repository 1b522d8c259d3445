/*
 * Checks the chitrakavya report of Solvelin.SolvelinShastra on two inputs: a verse built from a
 * single letter, and a verse without labial letters. For the class, user.home is a JUnit temporary
 * folder, restored afterwards.
 */
package solvelin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Solvelin loads FontSettings, which may fetch the font into the user's config folder: keep that in a temp home. */
class SolvelinTest {

    @TempDir
    static Path home;
    private static String oldHome;

    @BeforeAll
    static void tempHome() {
        oldHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
    }

    @AfterAll
    static void restoreHome() {
        System.setProperty("user.home", oldHome);
    }

    @Test
    void oneLetterPalindromeVerse() {
        // Every akshara is ನ and each line reads the same reversed, giving ಏಕಾಕ್ಷರಿ and
        // ಗತಪ್ರತ್ಯಾಗತ; the six three-akshara ನನನ groups form the yamaka line.
        List<String> result = new Solvelin().SolvelinShastra("ನನನ ನನ ನನನ\nನನ ನನನ ನನ");
        assertTrue(result.contains("ಚಿತ್ರಕವಿತ್ವ: ಏಕಾಕ್ಷರಿ --> [ನ]"), result.toString());
        assertTrue(result.contains("ಪ್ರಬೇಧ: ಗತಪ್ರತ್ಯಾಗತ"), result.toString());
        assertTrue(result.stream().anyMatch(l -> l.startsWith("ಯಮಕ") && l.endsWith("-->  ನನನ, ನನನ, ನನನ, ನನನ, ನನನ, ನನನ")), result.toString());
    }

    @Test
    void spaceAfterTwoAksharaWordIsNoYamaka() {
        // No ಪ, ಫ, ಬ, ಭ or ಮ occurs, so the verse is ನಿರೋಷ್ಠ್ಯ.
        List<String> result = new Solvelin().SolvelinShastra("ಹರಿ ಹರ \nಶಿವ ಶಂಕರ");
        assertTrue(result.contains("ಚಿತ್ರಕವಿತ್ವ: ನಿರೋಷ್ಠ್ಯ --> [ಪ, ಫ, ಬ, ಭ, ಮ] ಅಕ್ಷರಗಳು ಇಲ್ಲದ ಕಾವ್ಯ (ತುಟಿ ಮುಟ್ಟದೆ ಹಾಡುವ ಕಾವ್ಯ)"), result.toString());
        // ಹರಿ and ಹರ share their first two aksharas, but since a space follows the two-akshara
        // word, no yamaka line may appear.
        assertTrue(result.stream().noneMatch(l -> l.startsWith("ಯಮಕ")), result.toString());
    }
}
