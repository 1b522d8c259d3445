/*
 * Runs UpdateChecker.checkForUpdates against a local StubServer process whose folder holds the
 * version file, then reads the status bar and any dialog the check opens. start() launches the
 * stub, redirects user.home and makes sure a manifest with an Implementation-Version exists where
 * UpdateChecker reads it, keeping that version as current; stop() undoes all of it. Each test
 * writes a version file through check(), which runs the checker on its own thread. A newer version
 * must open a dialog that the test then answers, while an equal or unreadable version must finish
 * without one.
 */
package updates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gui.KavanaStatusBar;

import java.awt.Container;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.jar.Manifest;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** UpdateChecker against the stand-in server stubs/StubServer.java (needs a display: xvfb-run). */
class UpdateCheckerTest {
    @TempDir static Path www, home;
    /**
     * Read at class load, before start() replaces user.home.
     */
    static String oldHome = System.getProperty("user.home");
    static Process stub;
    /**
     * Thread-safe because a reader thread appends the stub's "GET path status" lines while the
     * tests read them.
     */
    static final List<String> stubLog = new CopyOnWriteArrayList<>();
    /**
     * Set only when start() wrote the manifest itself, so stop() never deletes one that was
     * already there.
     */
    static Path createdManifest;
    /**
     * The manifest's version, used to write a version file that matches it exactly.
     */
    static String current;

    /** Starts `java stubs/StubServer.java PORT folder` on a free port, points kavana.updateBase at it. */
    static Process startStub(Path folder, List<String> log) throws Exception {
        int port;
        // Binding port 0 lets the OS pick a free loopback port; the socket is closed at once so
        // the stub can bind it.
        try (ServerSocket s = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) { port = s.getLocalPort(); }
        // Runs the stub with this JDK's java in source-file mode; the relative path needs the
        // project root as the working directory.
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "stubs/StubServer.java", "" + port, folder.toString()).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
        // The stub prints this banner only after server.start(), so reading it blocks until the
        // server accepts requests.
        String first = out.readLine();
        assertTrue(first != null && first.startsWith("StubServer serving"), "stub did not start: " + first);
        // All later output goes into the log from a virtual thread, which also keeps the stub's
        // output pipe from filling up.
        Thread.ofVirtual().start(() -> out.lines().forEach(log::add));
        System.setProperty("kavana.updateBase", "http://127.0.0.1:" + port);
        return p;
    }

    @BeforeAll
    static void start() throws Exception {
        stub = startStub(www, stubLog);
        System.setProperty("user.home", home.toString()); // the status bar's font download writes there
        // Run from a class folder, UpdateChecker reads <folder's parent>/META-INF/MANIFEST.MF.
        File classes = new File(UpdateChecker.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        Path mf = classes.toPath().getParent().resolve("META-INF/MANIFEST.MF");
        // An existing manifest is left alone; otherwise one declaring 1.0.0 is written.
        if (!Files.exists(mf)) {
            Files.createDirectories(mf.getParent());
            Files.writeString(mf, "Manifest-Version: 1.0\nImplementation-Version: 1.0.0\n");
            createdManifest = mf;
        }
        try (var in = Files.newInputStream(mf)) {
            // strip removes stray whitespace so the value matches the version line written in
            // sameVersionIsCurrent.
            current = new Manifest(in).getMainAttributes().getValue("Implementation-Version").strip();
        }
    }

    @AfterAll
    static void stop() throws Exception {
        stub.destroy();
        System.setProperty("user.home", oldHome);
        System.clearProperty("kavana.updateBase");
        if (createdManifest != null) Files.delete(createdManifest);
    }

    /** Puts the version file on the server, runs the check off the event thread as the start class does. */
    static Thread check(String versionFile) throws Exception {
        Path dir = Files.createDirectories(www.resolve("Downloads/Kavana/Version"));
        // The same file is written under all three OS names, so the check finds it whichever
        // platform runs the test.
        for (String os : new String[] {"linux", "win", "mac"}) Files.writeString(dir.resolve("version_" + os + ".txt"), versionFile);
        // checkForUpdates can block on a dialog, so it runs off the test thread, and the test
        // polls for that dialog or joins.
        Thread t = new Thread(() -> {
            try { UpdateChecker.checkForUpdates(true); } catch (Exception e) { throw new RuntimeException(e); }
        });
        t.start();
        return t;
    }

    static boolean statusShows(String text) {
        return labels(KavanaStatusBar.getInstance()).contains(text);
    }

    /**
     * Gathers texts of every label and button under c, depth-first; a label is itself a Container,
     * so it is walked into too.
     */
    static List<String> labels(Container c) {
        List<String> texts = new java.util.ArrayList<>();
        for (var child : c.getComponents()) {
            if (child instanceof JLabel l) texts.add(l.getText());
            if (child instanceof AbstractButton b) texts.add(b.getText());
            if (child instanceof Container k) texts.addAll(labels(k));
        }
        return texts;
    }

    @Test
    void newerVersionShowsStatusAndDialog() throws Exception {
        // 99.0.0 is above any manifest version used here, so an update must be offered.
        Thread t = check("version=99.0.0\ndownload_url=http://127.0.0.1/Kavana.jar\n");
        JDialog dialog = null;
        // Polls every 100 ms for at most 200 rounds (20 s), stopping once the dialog shows or the
        // checker thread has ended without one.
        for (int i = 0; i < 200 && dialog == null && t.isAlive(); i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows())
                if (w instanceof JDialog d && d.isShowing() && "ಹೊಸ ಅವೃತ್ತಿ".equals(d.getTitle())) dialog = d;
        }
        assertNotNull(dialog, "no update dialog");
        assertTrue(statusShows("ಕವನ ತಂತ್ರಾಂಶದ ಹೊಸ ಅವೃತಿ ಲಭ್ಯವಿದೆ: 99.0.0"));
        assertTrue(labels(dialog.getContentPane()).contains("ಕವನ ತಂತ್ರಾಂಶದ ಹೊಸ ಅವೃತ್ತಿ ಲಭ್ಯವಿದೆ. ಅನುಸ್ತಾಪಿಸಲೇ?"));
        JDialog shown = dialog;
        SwingUtilities.invokeAndWait(() -> clickButton(shown.getContentPane(), "ಇಲ್ಲ")); // "No": no browser
        // Answering the dialog lets checkForUpdates return, so the thread should end within the 5
        // s wait.
        t.join(5000);
        assertTrue(!t.isAlive());
        // At least one OS's version file must have been served with status 200.
        assertTrue(stubLog.stream().anyMatch(l -> l.matches("GET /Downloads/Kavana/Version/version_\\w+\\.txt 200")));
    }

    /**
     * Clicks every button with that text, and walks into each container that is not such a button.
     */
    static void clickButton(Container c, String text) {
        for (var child : c.getComponents()) {
            if (child instanceof AbstractButton b && text.equals(b.getText())) b.doClick();
            else if (child instanceof Container k) clickButton(k, text);
        }
    }

    @Test
    void sameVersionIsCurrent() throws Exception {
        Thread t = check("version=" + current + "\ndownload_url=http://127.0.0.1/Kavana.jar\n");
        // With no dialog expected, the thread should end on its own; an open dialog would keep it
        // alive past the timeout.
        t.join(30000);
        assertEquals(false, t.isAlive(), "a dialog opened for the same version");
        assertTrue(statusShows("ಬಳಕೆಯಲ್ಲಿರುವುದು ನೂತನ ಅವೃತ್ತಿ."));
    }

    @Test
    void malformedVersionFileCannotTell() throws Exception {
        // The file has no version line at all, so the checker cannot compare and must say so on
        // the status bar.
        Thread t = check("<html>no version here</html>\n");
        t.join(30000);
        assertEquals(false, t.isAlive(), "a dialog opened for a malformed file");
        assertTrue(statusShows("ನೂತನ ತಂತ್ರಾಂಶವನ್ನು ಗುರುತಿಸುವಲ್ಲಿ ವೈಪಲ್ಯ."));
    }
}
