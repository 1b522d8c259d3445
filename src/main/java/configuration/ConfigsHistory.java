/*
 * Loads and saves a Properties set as XML in a per-user RecentFiles.xml under the platform
 * configuration directory. Each load or save first resolves the path, which creates the Kavana
 * directory and, if the file is absent, copies a bundled default into it. Loading ignores
 * failures, so callers may get an empty or partly filled Properties, while saving prints them.
 */
package configuration;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

public class ConfigsHistory {

	public static final String APP_NAME = "Kavana";
	public static final int TIMEOUT = 5000;

	public Properties getConfiguration() {
		String localSettingsPath = getLocalConfigPath();

		Properties configuration = new Properties();

		try {
			InputStream settingsSource = new FileInputStream(localSettingsPath);

			configuration.loadFromXML(settingsSource);

		} catch (Exception e) {

		}
		// Whatever was loaded is returned; a missing or malformed file yields empty properties
		// because the exception is ignored.
		return configuration;
	}

	public void saveConfiguration(Properties configuration) {
		String localSettingsPath = getLocalConfigPath();
		try {
			try (OutputStream settingsDest = new FileOutputStream(localSettingsPath)) {
				configuration.storeToXML(settingsDest, "UTF-8");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getErrorLogDirectory() {
			String applicationName = APP_NAME;
			Path localSettingsDir = getLocalConfigDirectory();
			// The log path is built only to find its parent directory, which is created and
			// returned; the log file itself is not created here.
			Path localSettings = localSettingsDir.resolve(Path.of(applicationName, "kavanaerror.log"));
			if (!Files.exists(localSettings)) {
				try {
					Files.createDirectories(localSettings.getParent());
				} catch (Exception e) {

				}
			}
			return localSettings.getParent().toString();
	}

	private String getLocalConfigPath() {
			String applicationName = APP_NAME;
			Path localSettingsDir = getLocalConfigDirectory();
			Path localSettings = localSettingsDir.resolve(Path.of(applicationName, "RecentFiles.xml"));
			// The bundled default is copied only when the file is missing, so an existing user
			// file is never overwritten.
			if (!Files.exists(localSettings)) {
				try {
					Files.createDirectories(localSettings.getParent());

					try (InputStream defaultSettings = getClass().getResourceAsStream("/Resources/RecentFiles.xml")) {
						Files.copy(defaultSettings, localSettings);
					}

				} catch (Exception e) {

				}

			}
			// The path is returned even when creating the directory or copying the default failed,
			// and the following load then ends in its ignored exception.
			return localSettings.toString();
	}

	public static Path getLocalConfigDirectory() {
		Path localSettingsDir;
		String os = System.getProperty("os.name");
		String home = System.getProperty("user.home");

		// The base directory depends on the platform: ~/Library/Application Support on macOS,
		// %APPDATA% or else ~/AppData/Roaming on Windows, and otherwise an absolute
		// XDG_CONFIG_HOME or else ~/.config.
		if (os.contains("Mac")) {
			localSettingsDir = Path.of(home, "Library", "Application Support");
		} else if (os.contains("Windows")) {
			String appData = System.getenv("APPDATA");
			if (appData != null) {
				localSettingsDir = Path.of(appData);
			} else {
				localSettingsDir = Path.of(home, "AppData", "Roaming");
			}
		} else { // proper XDG_CONFIG_HOME (use ~/.config)
			String configHome = System.getenv("XDG_CONFIG_HOME");
			if (configHome != null) {
				localSettingsDir = Path.of(configHome);
				if (!localSettingsDir.isAbsolute()) {
					localSettingsDir = Path.of(home, ".config");
				}
			} else {
				localSettingsDir = Path.of(home, ".config");
			}
		}
		return localSettingsDir;
	}
}
