package updates;

import configuration.ConfigsKavana;

import gui.KavanaStatusBar;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * The {@code ResourceUpdater} class manages the downloading of resources such as fonts and
 * license files from the internet if they are not already available locally. It provides
 * functionality to download files, store them in a specified location on the local file system,
 * and update the user interface with status messages during the process.
 */
public class ResourceUpdater {

    /** URL for downloading the KavanaSans-Regular.ttf font file. */
    private static final String URL_KAVANA_SANS_FONT = "https://www.downloads.example/Downloads/Kavana/Fonts/KavanaSans-Regular.ttf";

    /** URL for downloading the License.txt file. */
    private static final String URL_KAVANA_SANS_LICENSE = "https://www.downloads.example/Downloads/Kavana/Fonts/License.txt";

    /** URL for downloading the OFL.txt file. */
    private static final String URL_KAVANA_SANS_OFL = "https://www.downloads.example/Downloads/Kavana/Fonts/OFL.txt";

    /**
     * Downloads a file from the given URL and saves it to the specified target path on the local file system.
     * If the directory structure for the target file does not exist, it will be created.
     *
     * @param fileURL    The URL of the file to download.
     * @param targetPath The local path where the downloaded file will be saved.
     * @throws IOException If an error occurs during the file download.
     */
    public void download(String fileURL, Path targetPath) throws IOException {

        // URI.create rejects a malformed string with an unchecked IllegalArgumentException, and
        // toURL throws MalformedURLException, which is an IOException, for a relative URI or an
        // unknown scheme.
        // The system property kavana.updateBase (e.g. http://127.0.0.1:8000) points the font download at another server.
        URI uri = URI.create(fileURL.replace("https://www.downloads.example", System.getProperty("kavana.updateBase", "https://www.downloads.example")));
        URL url = uri.toURL();

        // Use URL connection to download the file
        URLConnection urlConnection = url.openConnection();

        // Create directories if they don't exist
        Files.createDirectories(targetPath.getParent());

        // The parent directories already exist at this point, so a failed download can still leave
        // an empty Fonts folder behind. The try-with-resources block closes the stream even when
        // the copy fails.
        try (InputStream in = urlConnection.getInputStream()) {

            // Copy the content from the input stream to the target file path
            try {
                Files.copy(in, targetPath, StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                Files.deleteIfExists(targetPath);
                throw e;
            }
            // This line runs only after the copy finishes, so the status pane never reports a
            // partial file.
            KavanaStatusBar.getInstance().setStatusPane("Downloaded file to: " + targetPath);
        }
    }

    /**
     * Downloads the necessary font and license files if they are not already present locally.
     * - Downloads `KavanaSans-Regular.ttf`
     * - Downloads `License.txt`
     * - Downloads `OFL.txt`
     * <p>
     * If the font file is already present in the local configuration directory, the method
     * will skip downloading the files. The user interface will be updated with the download
     * status during the process.
     */
    public void downloadFonts() {

        String applicationName = "Kavana";

        // Get the local configuration directory
        Path localSettingsDir = ConfigsKavana.getLocalConfigDirectory();
        // For example, this resolves to <config dir>/Kavana/Fonts.
        Path resourceDir = localSettingsDir.resolve(Path.of(applicationName, "Fonts"));

        Path targetPath = resourceDir.resolve("KavanaSans-Regular.ttf");
        Path licensePath = resourceDir.resolve("License.txt");
        Path OFLPath = resourceDir.resolve("OFL.txt");

        // Only the font file decides whether anything is fetched. If the font is present, missing
        // license files are not downloaded again.
        if (!Files.exists(targetPath)) {

            // The three downloads run in order, and the first IOException skips the rest. If the
            // font succeeds and a license file then fails, the next call finds the font and
            // downloads nothing.
            try {
                // Download KavanaSans font file
                download(URL_KAVANA_SANS_FONT, targetPath);

                // Download the license files
                download(URL_KAVANA_SANS_LICENSE, licensePath);
                download(URL_KAVANA_SANS_OFL, OFLPath);

            } catch (IOException e) {

                e.printStackTrace();
            }
        }
    }
}
