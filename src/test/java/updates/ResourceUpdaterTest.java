/*
 * Checks that ResourceUpdater.downloadFonts copies three font files from a local StubServer into
 * the Kavana/Fonts config folder, and that it fetches nothing when the font is already there. The
 * served folder and user.home are temp folders, and startStub points kavana.updateBase at the
 * server. The finally block restores both properties and stops the server process.
 */
package updates;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import configuration.ConfigsKavana;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** ResourceUpdater.downloadFonts against the stand-in server stubs/StubServer.java. */
class ResourceUpdaterTest {

    @Test
    void fontsDownloadedOnceIntoConfigFolder(@TempDir Path www, @TempDir Path home) throws Exception {
        // If XDG_CONFIG_HOME is set, the config folder would not be under the temp home, so the
        // test is skipped.
        assumeTrue(System.getenv("XDG_CONFIG_HOME") == null, "config folder must follow user.home");
        Path served = Files.createDirectories(www.resolve("Downloads/Kavana/Fonts"));
        for (String f : new String[] {"KavanaSans-Regular.ttf", "License.txt", "OFL.txt"}) Files.writeString(served.resolve(f), "file " + f);
        List<String> log = new CopyOnWriteArrayList<>();
        Process stub = UpdateCheckerTest.startStub(www, log);
        String oldHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
        try {
            // Resolved after user.home is switched, so it points into the temp home.
            Path fonts = ConfigsKavana.getLocalConfigDirectory().resolve("Kavana/Fonts");
            new ResourceUpdater().downloadFonts();
            for (String f : new String[] {"KavanaSans-Regular.ttf", "License.txt", "OFL.txt"})
                assertArrayEquals(Files.readAllBytes(served.resolve(f)), Files.readAllBytes(fonts.resolve(f)), f);
            new ResourceUpdater().downloadFonts(); // font present: nothing fetched again
            // Log lines arrive through the stub's output reader thread, so this pause lets them
            // land before they are counted.
            Thread.sleep(300);
            // Exactly three successful font GETs means the second call fetched nothing.
            assertEquals(3, log.stream().filter(l -> l.startsWith("GET /Downloads/Kavana/Fonts/") && l.endsWith(" 200")).count(), log.toString());
        } finally {
            System.setProperty("user.home", oldHome);
            System.clearProperty("kavana.updateBase");
            stub.destroy();
        }
    }
}
