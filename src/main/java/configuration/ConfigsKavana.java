/*
 * Manages properties.xml under <config dir>/Kavana and merges the bundled defaults into it on
 * every path lookup, so new default keys appear without overwriting values the user already has.
 * getConfiguration and saveConfiguration both go through that lookup, so each call rereads the
 * bundled defaults and may rewrite the file before the real load or save. A missing bundled
 * resource or an I/O failure during that setup surfaces as a RuntimeException. Errors in the load
 * itself are ignored, and errors while saving are printed.
 */
package configuration;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

public class ConfigsKavana {

	public static final String APP_NAME = "Kavana";
	public static final int TIMEOUT = 5000;

	public Properties getConfiguration() {
		String localSettingsPath = getLocalConfigPath();

		Properties configuration = new Properties();

		try {
			// The try-with-resources closes the stream even when parsing fails.
			try (InputStream settingsSource = new FileInputStream(localSettingsPath)) {
				configuration.loadFromXML(settingsSource);
			}

		} catch (Exception e) {

		}
		// Properties that failed to load come back empty or partly filled; a setup failure in
		// getLocalConfigPath has already thrown before this point.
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
		Path localSettings = localSettingsDir.resolve(Path.of(applicationName, "properties.xml"));
		try {
			Files.createDirectories(localSettings.getParent());

			Properties defaults = new Properties();
			try (InputStream in = getClass().getResourceAsStream("/Resources/properties.xml")) {
				// getResourceAsStream returns null when the resource is absent, and turning that
				// into an IOException sends it to the wrapping catch below.
				if (in == null) {
					throw new IOException("Default properties.xml not found");
				}
				defaults.loadFromXML(in);
			}

			Properties local = new Properties();
			// On the first run no local file exists, so local stays empty and every default key is
			// copied into it.
			if (Files.exists(localSettings)) {
				try (InputStream in = Files.newInputStream(localSettings)) {
					local.loadFromXML(in);
				}
			}

			// add keys present in the bundled defaults but missing locally
			boolean changed = false;
			// Only keys missing locally are added, so defaults {a=1,b=2} merged into a local {a=9}
			// give {a=9,b=2} and set changed to true.
			for (String key : defaults.stringPropertyNames()) {
				if (!local.containsKey(key)) {
					local.setProperty(key, defaults.getProperty(key));
					changed = true;
				}
			}

			// The file is written only when it is new or has gained keys, so an unchanged file is
			// left untouched.
			if (!Files.exists(localSettings) || changed) {
				try (OutputStream out = Files.newOutputStream(localSettings)) {
					local.storeToXML(out, "Application properties");
				}
			}

		} catch (IOException e) {
			// The unchecked exception escapes to callers of both getConfiguration and
			// saveConfiguration.
			throw new RuntimeException("Unable to initialize local configuration", e);
		}
		return localSettings.toString();
	}

	public static Path getLocalConfigDirectory() {
		Path localSettingsDir;
		String os = System.getProperty("os.name");
		String home = System.getProperty("user.home");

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
				// A relative XDG_CONFIG_HOME is ignored in favour of ~/.config.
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
