/*
 * Checks the compound-word feature end to end. The setup points user.home at a new temporary
 * folder and saves a configuration with addSamaasa set to true. The test then selects two Kannada
 * words in the pane and expects KavanaAramba.getSamaasa to replace them with the joined compound
 * followed by its kind in brackets.
 */
package dravalor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import configuration.ConfigsKavana;

import gui.KavanaTextPane;

import java.nio.file.Files;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import textProcessor.KavanaAramba;

class SamaasaTest {

    private static String oldHome;

    @BeforeAll
    static void userFolder() throws Exception {
        oldHome = System.getProperty("user.home");
        // The temporary home is set before ConfigsKavana is created, and restore sets the earlier
        // value back once all tests have run.
        System.setProperty("user.home", Files.createTempDirectory("kavana-samaasa").toString());
        ConfigsKavana configs = new ConfigsKavana();
        Properties p = configs.getConfiguration();
        p.setProperty("addSamaasa", "true");
        configs.saveConfiguration(p);
    }

    @AfterAll
    static void restore() {
        System.setProperty("user.home", oldHome);
    }

    @Test
    void compoundIsWrittenWithItsKind() {
        KavanaTextPane pane = KavanaTextPane.getInstance();
        pane.newDocument();
        pane.insertTextAt(0, "ಕಾಡಿನ ಹೂವು");
        // The selection covers both words and the space between them, so the whole phrase is the
        // input to the compound.
        pane.setSelection(0, 11);
        new KavanaAramba().getSamaasa();
        assertEquals("ಕಾಡುಹೂವು [ಷಷ್ಠಿ ತತ್ಪುರುಷ]", pane.getPlainText());
    }
}
