package dravalor;

import java.awt.GraphicsEnvironment;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Properties;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Downloads and refreshes dictionary files for {@link Paryaya}.
 *
 * <p>Every registered source (file name + link) is stored in a per-user
 * directory, by default {@code <data dir>/<app name>/thesaurus}. Before a
 * missing file is downloaded for the first time the user may be asked for
 * confirmation. Files that already exist are refreshed with a conditional
 * request (ETag / Last-Modified, kept in an adjacent {@code .meta} file).
 * A downloaded file is only accepted if it yields at least one dictionary
 * entry; afterwards all present files are loaded again into the thesaurus.</p>
 */
public class ParyayaUpdater {

    /**
     * 64 * 1024 * 1024 = 67,108,864 bytes.
     */
    private static final long MAX_BYTES = 64L * 1024 * 1024;

    /** Lazily created shared instance. */
    private static final class Holder {
        /**
         * Created on the first getInstance call; class initialization makes this thread-safe
         * without locking.
         */
        static final ParyayaUpdater INSTANCE = new ParyayaUpdater(Paryaya.getInstance());
    }
    /** A single process-wide instance bound to the global {@link Paryaya} instance. */
    public static ParyayaUpdater getInstance() { return Holder.INSTANCE; }

    /** Outcome of a single file operation. */
    public enum Status {
        /** File exists and the server reported it as unchanged. */
        UP_TO_DATE,
        /** File was missing and was downloaded. */
        DOWNLOADED,
        /** File existed and a newer version was downloaded. */
        UPDATED,
        /** The user declined downloading and the file is missing. */
        DECLINED,
        /** Operation failed (network error, invalid content...). Details are in the message. */
        FAILED,
        /** The source has no link; its file lives locally. */
        LOCAL
    }

    /** Result of a single source's operation. */
    public static final class Entry {
        public final String fileName;
        public final String url;      // null if no link
        public final Status status;
        public final String message;
        public final File file;

        Entry(String fileName, String url, Status status, String message, File file) {
            this.fileName = fileName;
            this.url = url;
            this.status = status;
            this.message = message;
            this.file = file;
        }

        @Override public String toString() {
            return fileName + ": " + status + (message == null ? "" :
                    message == null || message.isEmpty() ? "" : " (" + message + ")");
        }
    }

    /** Result of one run. */
    public static final class Result {
        public final List<Entry> entries;
        /**
         * Taken after the final reload, so it counts all loaded files.
         */
        public final int words; // size of the thesaurus after the run

        Result(List<Entry> entries, int words) { this.entries = entries; this.words = words; }

        /** Whether any file was downloaded or updated. */
        public boolean anyChange() {
            for (Entry e : entries) {
                if (e.status == Status.DOWNLOADED || e.status == Status.UPDATED) return true;
            }
            return false;
        }

        public boolean anyFailure() {
            for (Entry e : entries) if (e.status == Status.FAILED) return true;
            return false;
        }

        @Override public String toString() { return entries + ", " + words + " words"; }
    }

    private static final class Source {
        final String fileName;
        final String url;   // null if from file
        final File local;   // used for file, null if from link

        Source(String fileName, String url, File local) {
            this.fileName = fileName;
            this.url = url;
            this.local = local;
        }
    }

    private final Paryaya thesaurus;
    private final List<Source> sources = new ArrayList<>();
    private String appName = "Kavana";
    private File directory;
    private boolean allowHttp = false;
    private boolean confirm = true;
    private Predicate<List<String>> confirmHandler;
    private String confirmTitle = "\u0cb6\u0cac\u0ccd\u0ca7\u0c95\u0ccb\u0cb6";
    private String confirmMessage = "\u0caa\u0cb0\u0ccd\u0caf\u0cbe\u0caf \u0caa\u0ca6\u0c97\u0cb3 \u0cb6\u0cac\u0ccd\u0ca7\u0c95\u0ccb\u0cb6 \u0c97\u0ca3\u0c95\u0ca6\u0cb2\u0ccd\u0cb2\u0cbf "
            + "\u0c85\u0ca8\u0cc1\u0cb8\u0ccd\u0ca5\u0cbe\u0caa\u0ca8\u0cc6\u0c97\u0cca\u0c82\u0ca1\u0cbf\u0cb2\u0ccd\u0cb2:\n"
            + "{0}\n\u0c85\u0ca8\u0cc1\u0cb8\u0ccd\u0ca4\u0cbe\u0caa\u0cbf\u0cb8\u0cb2\u0cc7?";
    private int connectTimeoutMs = 8000;
    private int readTimeoutMs = 30000;

    private volatile boolean running;
    private Result lastResult;
    private boolean startedOnce;

    /**
     * @param thesaurus what to fill; must not be null
     */
    public ParyayaUpdater(Paryaya thesaurus) {
        this.thesaurus = Objects.requireNonNull(thesaurus);
    }

    /**
     * The application's name, used for the default directory; blank names are ignored.
     */
    public synchronized ParyayaUpdater setAppName(String name) {
        if (name != null && !name.trim().isEmpty()) appName = name.trim();
        return this;
    }

    /** The download directory; overrides the OS-dependent default. */
    public synchronized ParyayaUpdater setDirectory(File dir) {
        this.directory = dir;
        return this;
    }

    public synchronized File getDirectory() {
        // An explicit directory is used as given, without the "thesaurus" subdirectory.
        if (directory != null) return directory;
        String os = System.getProperty("os.name", "");
        return dataDir(appName, os, System.getProperty("user.home", "."),
                System.getenv("APPDATA"), System.getenv("XDG_CONFIG_HOME"));
    }

    /**
     * Registers a source by plain file name and link.
     *
     * <p>Registering the same name again with the same link is ignored; with a
     * different link it is rejected.</p>
     */
    public synchronized ParyayaUpdater add(String fileName, String url) {
        // Allows only letters, digits, dot, underscore and hyphen, 1 to 100 characters, with no
        // leading dot, so a name cannot hold a path separator or be "." or "..", and the ".part"
        // and ".meta" siblings stay inside the download directory.
        if (fileName == null || !fileName.matches("[A-Za-z0-9._-]{1,100}")
                || fileName.startsWith(".")) {
            throw new IllegalArgumentException("not a plain file name: " + fileName);
        }
        if (url == null || url.trim().isEmpty()) {
            throw new IllegalArgumentException("no link for " + fileName);
        }
        for (Source s : sources) {
            if (s.fileName.equals(fileName)) {
                // Both links are compared after trimming, so whitespace alone does not count as a
                // different link.
                if (url.trim().equals(s.url)) return this;
                throw new IllegalArgumentException("registered twice with different links: " + fileName);
            }
        }
        sources.add(new Source(fileName, url.trim(), null));
        return this;
    }

    /**
     * Registers a local file; it is loaded with the others but never downloaded.
     */
    public synchronized ParyayaUpdater addLocal(File file) {
        // Local files are not checked for duplicate names.
        sources.add(new Source(file.getName(), null, file));
        return this;
    }

    /** If set, http: links are accepted besides https: links. */
    public synchronized ParyayaUpdater setAllowInsecureHttp(boolean allow) {
        this.allowHttp = allow;
        return this;
    }

    /**
     * If set (the default), the user is asked before missing files are downloaded.
     */
    public synchronized ParyayaUpdater setConfirmFirstDownload(boolean confirm) {
        this.confirm = confirm;
        return this;
    }

    /**
     * Title and text of the confirmation dialog; {@code {0}} in the text is
     * replaced by the list of missing files. Null values keep the current text.
     */
    public synchronized ParyayaUpdater setConfirmTexts(String title, String message) {
        if (title != null) this.confirmTitle = title;
        if (message != null) this.confirmMessage = message;
        return this;
    }

    /**
     * Replaces the confirmation dialog; the handler gets the list of missing
     * files and returns whether they may be downloaded.
     */
    public synchronized ParyayaUpdater setConfirmHandler(Predicate<List<String>> handler) {
        this.confirmHandler = handler;
        return this;
    }

    /** Connection and read timeouts in milliseconds, at least one second each. */
    public synchronized ParyayaUpdater setTimeouts(int connectMs, int readMs) {
        // Values below one second are raised, e.g. setTimeouts(0, 500) gives 1000 and 1000.
        this.connectTimeoutMs = Math.max(1000, connectMs);
        this.readTimeoutMs = Math.max(1000, readMs);
        return this;
    }

    /** The OS-dependent data directory. */
    static File dataDir(String appName, String os, String home, String appData, String xdg) {
        String os2 = os == null ? "" : os.toLowerCase(Locale.ROOT);
        File base;
        if (os2.contains("win")) {
            String ad = appData;
            if (ad == null || ad.trim().isEmpty()) {
                // Example: APPDATA unset gives <home>/AppData/Roaming/<app name>/thesaurus.
                ad = new File(new File(home, "AppData"), "Roaming").getPath();
            }
            base = new File(ad, appName);
        } else if (os2.contains("mac") || os2.contains("darwin")) {
            base = new File(new File(new File(home, "Library"), "Application Support"), appName);
        } else {
            // Example: no XDG_CONFIG_HOME, home /home/u, name "Kavana" gives
            // /home/u/.config/kavana/thesaurus; only this branch lowercases the name.
            File cfg = (xdg != null && !xdg.trim().isEmpty()) ? new File(xdg) : new File(home, ".config");
            base = new File(cfg, appName.toLowerCase(Locale.ROOT));
        }
        return new File(base, "thesaurus");
    }

    /**
     * Starts a run only the first time; later calls get the stored result, or
     * nothing while the first run is still going. Completion runs on the Swing thread.
     */
    public void startOnce(Consumer<Result> onDone) {
        Result known;
        synchronized (this) {
            known = lastResult;
            if (!startedOnce) {
                startedOnce = true;
                // The first call always starts a run, even if start() produced a result earlier.
                known = null;
            } else if (known == null) {
                // A call while the first run is still going gets no callback.
                return;
            }
        }
        if (known == null) {
            start(onDone);
            return;
        }
        Result r = known;
        if (onDone != null) {
            SwingUtilities.invokeLater(() -> onDone.accept(r));
        }
    }

    /**
     * Runs {@link #runNow()} on a daemon thread unless a run is already going.
     * Completion runs on the Swing thread.
     */
    public void start(Consumer<Result> onDone) {
        synchronized (this) {
            // A call during a running run returns without ever calling onDone.
            if (running) return;
            running = true;
        }
        Thread t = new Thread(() -> {
            Result result;
            try {
                result = runNow();
            } catch (Throwable th) {
                // Catching Throwable guarantees that running is reset and onDone is still called;
                // such a failure has an empty file name.
                result = new Result(Collections.singletonList(
                        new Entry("", null, Status.FAILED, String.valueOf(th), null)), thesaurus.size());
            } finally {
                // Cleared before lastResult is stored, so a new run may start before this result
                // becomes visible.
                running = false;
            }
            synchronized (ParyayaUpdater.this) {
                lastResult = result;
            }
            if (onDone != null) {
                Result r = result;
                SwingUtilities.invokeLater(() -> onDone.accept(r));
            }
        }, "ThesaurusUpdater");
        t.setDaemon(true);
        t.start();
    }

    /**
     * Loads present files, asks about missing ones if configured, then
     * downloads or refreshes every linked source on the calling thread.
     */
    public Result runNow() {
        List<Source> snapshot;
        File dir;
        boolean ask;
        synchronized (this) {
            // The list and settings are copied under the lock, so registrations during a run do
            // not affect it and the network work runs without holding the lock.
            snapshot = new ArrayList<>(sources);
            dir = getDirectory();
            ask = confirm;
        }

        // make the files already present usable before any network access
        List<File> present = existingFiles(snapshot, dir);
        // Files already on disk are usable before any network access, even if every download later
        // fails.
        if (!present.isEmpty()) reload(present);

        List<String> missing = new ArrayList<>();
        for (Source s : snapshot) {
            // Disallowed links are left out here, so they never trigger the confirmation dialog.
            if (s.url != null && linkAllowed(s.url) && !new File(dir, s.fileName).isFile()) {
                missing.add(s.fileName);
            }
        }
        boolean allowDownload = true;
        if (!missing.isEmpty() && ask) {
            allowDownload = askUser(missing);
        }

        List<Entry> entries = new ArrayList<>();
        boolean changed = false;
        for (Source s : snapshot) {
            if (s.url == null) {
                entries.add(new Entry(s.fileName, null, Status.LOCAL, "", s.local));
                continue;
            }
            File target = new File(dir, s.fileName);
            boolean exists = target.isFile();
            // Only sources with an allowed link count as declined; a disallowed link still goes to
            // fetch, which reports it as FAILED.
            if (!exists && !allowDownload && linkAllowed(s.url)) {
                entries.add(new Entry(s.fileName, s.url, Status.DECLINED, "", target));
                continue;
            }
            Entry e = fetch(s, dir, target, exists);
            if (e.status == Status.DOWNLOADED || e.status == Status.UPDATED) changed = true;
            entries.add(e);
        }

        // Reloads only when something was downloaded or updated; otherwise the content loaded
        // above stays as it is.
        if (changed) {
            reload(existingFiles(snapshot, dir));
        }
        return new Result(entries, thesaurus.size());
    }

    private List<File> existingFiles(List<Source> snapshot, File dir) {
        List<File> out = new ArrayList<>();
        for (Source s : snapshot) {
            File f = (s.url == null) ? s.local : new File(dir, s.fileName);
            if (f != null && f.isFile()) out.add(f);
        }
        return out;
    }

    /**
     * Loads all files into a spare dictionary and then replaces the
     * thesaurus content with it; unreadable files are skipped.
     */
    private void reload(List<File> files) {
        // All files are read into a separate instance with the same symmetric setting; the
        // thesaurus itself is touched only once, by replaceContent, after every file was read.
        Paryaya spare = new Paryaya().setSymmetric(thesaurus.isSymmetric());
        for (File f : files) {
            try {
                spare.load(f);
            } catch (IOException ignored) {
            }
        }
        thesaurus.replaceContent(spare);
    }

    private boolean askUser(List<String> names) {
        Predicate<List<String>> handler;
        String title, message;
        synchronized (this) {
            handler = confirmHandler;
            title = confirmTitle;
            message = confirmMessage;
        }
        if (handler != null) return handler.test(names);
        // Without a display the download proceeds unasked.
        if (GraphicsEnvironment.isHeadless()) return true; // nobody to ask
        // Every occurrence of {0} is replaced by the comma-separated names.
        String text = message.replace("{0}", String.join(", ", names));
        boolean[] yes = new boolean[1];
        try {
            String ttl = title;
            // The calling thread blocks until the user answers the dialog on the Swing thread.
            SwingUtilities.invokeAndWait(() -> yes[0] = JOptionPane.showConfirmDialog(null, text,
                    ttl, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION);
        } catch (Exception e) {
            // An interrupted or failed dialog counts as a refusal.
            return false;
        }
        return yes[0];
    }

    /**
     * The scheme check ignores case; http: passes only when allowed.
     */
    private synchronized boolean linkAllowed(String url) {
        String u = url.toLowerCase(Locale.ROOT);
        return u.startsWith("https://") || (allowHttp && u.startsWith("http://"));
    }

    private Entry fetch(Source s, File dir, File target, boolean exists) {
        boolean http;
        // The http setting is read once under the lock, so every redirect hop in this call is
        // checked against the same value.
        synchronized (this) { http = allowHttp; }
        if (!linkAllowed(s.url)) {
            return new Entry(s.fileName, s.url, Status.FAILED,
                    "the link must start with https://", target);
        }
        // The download goes to a side file first, so an interrupted or rejected transfer never
        // overwrites the target; it is moved over the target only after the content check.
        File part = new File(dir, s.fileName + ".part");
        File meta = new File(dir, s.fileName + ".meta"); // ETag/Last-Modified of the last download
        try {
            Files.createDirectories(dir.toPath());
            Properties old = new Properties();
            // Stored validators are used only when the target exists; a ".meta" left without its
            // file is ignored, so a missing file is always requested unconditionally.
            if (exists && meta.isFile()) {
                try (InputStream in = new FileInputStream(meta)) { old.load(in); } catch (IOException ignored) { }
            }
            URL url = new URI(s.url).toURL();
            HttpURLConnection c = null;
            // follow redirects by hand so that each target is checked
            for (int hop = 0; hop < 5; hop++) {
                c = (HttpURLConnection) url.openConnection();
                c.setInstanceFollowRedirects(false);
                c.setConnectTimeout(connectTimeoutMs);
                c.setReadTimeout(readTimeoutMs);
                c.setRequestProperty("User-Agent", appName + "-thesaurus");
                // Asks for the plain body, so the bytes counted against the limit and written to
                // disk are the file itself.
                c.setRequestProperty("Accept-Encoding", "identity");
                if (exists) {
                    // conditional request: prefer the ETag, else the modification date
                    String etag = old.getProperty("etag");
                    String lm = old.getProperty("lastModified");
                    if (etag != null && !etag.isEmpty()) {
                        c.setRequestProperty("If-None-Match", etag);
                    } else if (lm != null && !lm.isEmpty()) {
                        c.setRequestProperty("If-Modified-Since", lm);
                    }
                }
                int code = c.getResponseCode();
                if (code == HttpURLConnection.HTTP_MOVED_PERM || code == HttpURLConnection.HTTP_MOVED_TEMP
                        || code == 303 || code == 307 || code == 308) {
                    String loc = c.getHeaderField("Location");
                    c.disconnect();
                    c = null;
                    if (loc == null) {
                        return new Entry(s.fileName, s.url, Status.FAILED, "redirect without a target", target);
                    }
                    // Resolving against the current link makes relative Location values work; the
                    // result gets the same https (or permitted http) check as the first link.
                    URL next = url.toURI().resolve(loc).toURL();
                    String nl = next.toString().toLowerCase(Locale.ROOT);
                    if (!nl.startsWith("https://") && !(http && nl.startsWith("http://"))) {
                        return new Entry(s.fileName, s.url, Status.FAILED,
                                "redirect to a link that is not https://", target);
                    }
                    url = next;
                    continue;
                }
                break;
            }
            if (c == null) {
                return new Entry(s.fileName, s.url, Status.FAILED, "too many redirects", target);
            }
            int code = c.getResponseCode();
            // A 304 is accepted only for an existing file; for a missing one it falls through to
            // the non-200 failure below.
            if (code == HttpURLConnection.HTTP_NOT_MODIFIED && exists) {
                c.disconnect();
                return new Entry(s.fileName, s.url, Status.UP_TO_DATE, "", target);
            }
            if (code != HttpURLConnection.HTTP_OK) {
                c.disconnect();
                return new Entry(s.fileName, s.url, Status.FAILED, "server answered " + code, target);
            }
            long total = 0;
            try (InputStream in = c.getInputStream();
                 OutputStream out = new BufferedOutputStream(new FileOutputStream(part))) {
                byte[] buf = new byte[16384];
                int n;
                while ((n = in.read(buf)) > 0) {
                    total += n;
                    // The limit is checked before writing, so the ".part" file never grows past
                    // MAX_BYTES.
                    if (total > MAX_BYTES) throw new IOException("file is larger than 64 MB");
                    out.write(buf, 0, n);
                }
            }
            // Headers are read before disconnect; they are saved only after the file has been
            // accepted.
            String etag = c.getHeaderField("ETag");
            String lm = c.getHeaderField("Last-Modified");
            c.disconnect();

            // accept the download only if it parses into at least one entry
            Paryaya probe = new Paryaya();
            try (InputStream in = new FileInputStream(part)) {
                probe.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
            // An empty or unparsable body is rejected here, and the previous target file, if any,
            // stays in place.
            if (probe.size() == 0) {
                Files.deleteIfExists(part.toPath());
                return new Entry(s.fileName, s.url, Status.FAILED,
                        "the downloaded file has no dictionary entries", target);
            }
            // Atomic replace where the file system supports it, otherwise a plain replacing move.
            try {
                Files.move(part.toPath(), target.toPath(),
                        StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException ex) {
                Files.move(part.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            Properties np = new Properties();
            // A missing header leaves its key out, so the next request for this file is sent
            // without that condition.
            if (etag != null) np.setProperty("etag", etag);
            if (lm != null) np.setProperty("lastModified", lm);
            try (OutputStream out = new FileOutputStream(meta)) {
                np.store(out, "thesaurus download info");
            }
            return new Entry(s.fileName, s.url, exists ? Status.UPDATED : Status.DOWNLOADED,
                    probe.size() + " words", target);
        } catch (Exception e) {
            try {
                Files.deleteIfExists(part.toPath());
            } catch (IOException ignored) { }
            String m = e.getMessage();
            return new Entry(s.fileName, s.url, Status.FAILED,
                    e.getClass().getSimpleName() + (m == null ? "" : ": " + m), target);
        }
    }
}
