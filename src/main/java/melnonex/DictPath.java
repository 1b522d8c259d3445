/*
 * Works out the per-user dictionary file under the local configuration directory and, if it is not
 * there yet, creates its folders and copies the bundled master file into it. Any failure is
 * ignored, and the path is returned either way.
 */
package melnonex;

import configuration.ConfigsKavana;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class DictPath {

    /**
     * Relative path, resolved against the process working directory when the first copy is made.
     */
    private static String masterUrl = "dictionary/kannadaDict.dic";

    public static String getDicturl() {
        String applicationName = "Kavana";
        Path localSettingsDir = ConfigsKavana.getLocalConfigDirectory();
        Path dictPath = localSettingsDir.resolve(Path.of(applicationName,"Dictionary/kannadaDict.dic"));

        if (!Files.exists(dictPath)) {
            try {
                Files.createDirectories(dictPath.getParent());
                Path sourcePath = Paths.get(masterUrl);
                Files.copy(sourcePath, dictPath);
            } catch (Exception ignored) {
            }
        }
        return dictPath.toString();
    }

}
