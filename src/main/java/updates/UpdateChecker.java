/*
 * Checks a per-platform version file over HTTP and compares its version with the
 * Implementation-Version in the running code's manifest. When the two differ and the user agrees
 * in a Kannada yes/no dialog, it installs the new release. checkForUpdates drives everything:
 * checkUpdates returns a download URL, or an empty string when no update should be offered, and
 * the operating-system name then picks the route. On Windows the file is fetched to a local-config
 * update path and PackageUpdater runs a silent installer; on macOS the package goes to the user's
 * Downloads folder and is opened with the system handler; elsewhere a browser is pointed at the
 * download page. Both install routes wait for the external process, relaunch the application with
 * the runtime in a jre folder beside the application jar, and end this JVM with System.exit.
 */
package updates;

import commons.FontSettings;

import configuration.ConfigsKavana;

import gui.KavanaStatusBar;

import java.awt.Desktop;
import java.awt.Font;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class UpdateChecker{
    /**
     * Each version file is read as lines of key=value pairs, and checkUpdates uses only the
     * version= and download_url= keys. get_Version_URL picks one of these three URLs by the OS
     * name.
     */
    private static final String VERSION_URL_WIN = "https://www.updates.example/Downloads/Kavana/Version/version_win.txt";
    private static final String VERSION_URL_MAC = "https://www.updates.example/Downloads/Kavana/Version/version_mac.txt";
    private static final String VERSION_URL_LINUX = "https://www.updates.example/Downloads/Kavana/Version/version_linux.txt";
    private static final String UPDATE_FILE_NAME = "KavanaUpdate.dat"; // File that stores the update info for the updater
    /**
     * Entry point; with checkstatus false it returns at once without any network access. The OS is
     * matched by substring of the lowercased os.name, so "Windows 11" takes the first branch, "Mac
     * OS X" the second, and every other name, Linux included, the browser branch.
     * MalformedURLException can come from uri.toURL() in the macOS branch, and runtime errors from
     * locating the jar are not caught here.
     */
    public static void checkForUpdates(boolean checkstatus) throws MalformedURLException {
        String os = System.getProperty("os.name").toLowerCase();
        
        if (!checkstatus) return;
        String downloadUrl = checkUpdates();
        // checkUpdates signals "nothing to offer" with an empty string rather than null, so
        // equals("") is enough to skip every dialog.
        if (!downloadUrl.equals("")) {
            if (os.contains("win")) 
            {               
                // Custom button text in Kannada
                Object[] options = {"ಹೌದು", "ಇಲ್ಲ"};
                JLabel label;
                label = new JLabel("ಕವನ ತಂತ್ರಾಂಶದ ಹೊಸ ಅವೃತ್ತಿ ಲಭ್ಯವಿದೆ. ಅನುಸ್ತಾಪಿಸಲೇ?");
                // Adds two to the configured point size and converts points to pixels at 96 per
                // 72, truncating; a default size of 12 gives 14 * 96 / 72 = 18.67, so an 18-pixel
                // italic label.
                label.setFont(new Font(FontSettings.defaultFontName, Font.ITALIC, (int) ((FontSettings.defaultFontSize + 2) * 96.0 / 72.0)));
                // showOptionDialog returns the index of the chosen button, so 0 means the first
                // option. The second option gives 1 and closing the window gives -1, and both
                // leave the method without doing anything.
                int n = JOptionPane.showOptionDialog(null,
                        label,
                        "ಹೊಸ ಅವೃತ್ತಿ", // Title
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE,
                        null, // Do not use a custom Icon
                        options, // The titles of buttons
                        options[0]); // Default button title                
                if (n == 0) {
                    String jarPathString = getJarFileName();
                    // Resolving this path also creates its Updates parent directory.
                    // downloadUpdate writes to the same path, so the File handed to the updater
                    // names the freshly downloaded jar.
                    File tempUpdateJar = new File(getUpdateurl(os));
                    // The installer only starts when the whole download succeeded; on failure the
                    // status bar already carries the error and the method simply returns.
                    boolean status = downloadUpdate(downloadUrl, os);  
                    if(status){                        
                        PackageUpdater.updateKavana(tempUpdateJar.toString(), jarPathString);
                    }
                }                
            } 
             else if (os.contains("mac") ) {
                 
                 Object[] options = {"ಹೌದು", "ಇಲ್ಲ"};
                 JLabel label;
                 label = new JLabel("ಕವನ ತಂತ್ರಾಂಶದ ಹೊಸ ಅವೃತ್ತಿ ಲಭ್ಯವಿದೆ. ಅನುಸ್ತಾಪಿಸಲೇ?");
                 label.setFont(new Font(FontSettings.defaultFontName, Font.ITALIC, (int) ((FontSettings.defaultFontSize + 2) * 96.0 / 72.0)));
                 int n = JOptionPane.showOptionDialog(null,
                         label,
                         "ಹೊಸ ಅವೃತ್ತಿ", // Title
                         JOptionPane.YES_NO_OPTION,
                         JOptionPane.QUESTION_MESSAGE,
                         null, // Do not use a custom Icon
                         options, // The titles of buttons
                         options[0]); // Default button title
                 if (n == 0) {
                     String jarPathString = getJarFileName();                    
                     URI uri = URI.create(downloadUrl);
                     URL url = uri.toURL();
                     String packageFileName = url.getFile(); // Get the file name from the URL path
                     File packageFile = new File(packageFileName);
                     Path targetPath = Path.of(System.getProperty("user.home"), "Downloads", packageFile.getName());
                     try {                                         
                         // A non-https URL, or a failure creating the Downloads folder, throws
                         // IOException out of download4mac and lands in the catch below, while a
                         // failed copy returns false; either way nothing is opened.
                         boolean status = download4mac(downloadUrl, targetPath); 
                         if(status){                        
                             PackageUpdater.updateKavanaMac(targetPath.toString(), jarPathString);
                         }
                     } 
                     catch (IOException e) {
                         e.printStackTrace();
                     }                    
                 }
            } 
             else {
                
                Object[] options = {"ಹೌದು", "ಇಲ್ಲ"};
                JLabel label;
                label = new JLabel("ಕವನ ತಂತ್ರಾಂಶದ ಹೊಸ ಅವೃತ್ತಿ ಲಭ್ಯವಿದೆ. ಅನುಸ್ತಾಪಿಸಲೇ?");
                label.setFont(new Font(FontSettings.defaultFontName, Font.ITALIC, (int) ((FontSettings.defaultFontSize + 2) * 96.0 / 72.0)));
                int n = JOptionPane.showOptionDialog(null,
                        label,
                        "ಹೊಸ ಅವೃತ್ತಿ", // Title
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE,
                        null, // Do not use a custom Icon
                        options, // The titles of buttons
                        options[0]); // Default button title
                if (n == 0) {
                    // Outside Windows and macOS no file is downloaded; the user is only sent to
                    // the download web page.
                    gotoDownloadPage();
                }
            }            
        }
    }
    
    /**
     * Rejects any URL whose scheme is not https before opening a connection, creates the target's
     * parent directories, and streams the body into the target path, replacing an existing file of
     * the same name. Exceptions during the copy are printed and reported as false, whereas the
     * scheme check and the directory creation throw to the caller.
     */
    private static boolean download4mac(final String downloadUrl, final Path targetPath) throws IOException   {
        boolean status =true;
        URI uri = URI.create(downloadUrl);
        if (!"https".equals(uri.getScheme())) throw new IOException("Update not over https: " + downloadUrl);
        URL url = uri.toURL();
        URLConnection connection = url.openConnection();
        Files.createDirectories(targetPath.getParent());
        try (InputStream in = connection.getInputStream()) {
            Files.copy(in, targetPath, StandardCopyOption.REPLACE_EXISTING);
            KavanaStatusBar.getInstance().setStatusPane("Downloaded file to: " + targetPath);
        }
        catch (Exception e) {
            e.printStackTrace(); // Print the exception stack trace for debugging
            status = false;
        }
        return status;
    }
    
    /**
     * Prefers the Java Desktop browse action. Without it, the command is open on macOS and
     * xdg-open when the OS name contains nix or nux; otherwise a message asks the user to visit
     * the page by hand. The external commands are started and not waited for.
     */
    private static void gotoDownloadPage(){
        String url = "https://updates.example/ತಂತ್ರಾಂಶ/";
        String myOS = System.getProperty("os.name").toLowerCase();
        try{
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop desktop = Desktop.getDesktop();
                desktop.browse(new URI(url));
            } else {
                // Fallback when Desktop is not supported
                Runtime runtime = Runtime.getRuntime();
                if (myOS.contains("mac")) {
                    runtime.exec( new String[] {"open", url});
                } else if (myOS.contains("nix")|| myOS.contains("nux")) {
                    runtime.exec( new String[] {"xdg-open", url});
                } else {
                    JOptionPane.showMessageDialog(null, "Unable to launch a browser, please "
                            + "visit https://updates.example/ತಂತ್ರಾಂಶ/");
                }
                    
            }
        } catch (IOException | URISyntaxException eek) {
            // A launch failure and a malformed URI both end in one error dialog showing the
            // exception message.
            JOptionPane.showMessageDialog(null, "**Error: " + eek.getMessage());
        }            
    }
   
    /**
     * Uses the same substring rules as checkForUpdates, so the version file fetched always matches
     * the branch that will act on its download URL.
     */
    private static String get_Version_URL(){
        String os = System.getProperty("os.name").toLowerCase();        
        if (os.contains("win")) 
            return VERSION_URL_WIN;
        else if (os.contains("mac") ) 
            return VERSION_URL_MAC;
        else 
            return VERSION_URL_LINUX;
    }
    
    /**
     * Returns the download URL only when the server names a version and it differs from the
     * manifest version. Every other outcome (no version line, unreadable manifest, equal versions,
     * network or I/O error, interrupt) returns an empty string and leaves a status message.
     */
    private static String checkUpdates() {
        String latestVersion = "";
        String downloadUrl = "";
                
        try {            
            // The system property kavana.updateBase (e.g. http://127.0.0.1:8000) points the check at another server.
            String cacheBusterUrl = get_Version_URL().replace("https://www.updates.example", System.getProperty("kavana.updateBase", "https://www.updates.example")) + "?t=" + System.currentTimeMillis();
            // Redirects are followed except from https to http (the NORMAL policy); connecting is
            // limited to 10 seconds and the whole request to 20.
            HttpClient client = HttpClient.newBuilder()
                .followRedirects(HttpClient.Redirect.NORMAL)
                .connectTimeout(Duration.ofSeconds(10))
                .build();
            HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(cacheBusterUrl))
                .timeout(Duration.ofSeconds(20))
                .GET()
                .build();           
            HttpResponse<String> response;
            try {
                response = client.send(request, HttpResponse.BodyHandlers.ofString());
                String versionText = response.body();
                System.out.println("ನೂತನ ಅವೃತ್ತಿ: " + versionText);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt(); // Restore interrupted status
                KavanaStatusBar.getInstance().setStatusPane("ನವೀಕರಿಸುವಲ್ಲಿ ವೈಪಲ್ಯ.");
                e.printStackTrace();
                return downloadUrl;
            }
                
                // Parse the version and download URL
                for (String line : response.body().split("\\r\\n|\\r|\\n")) {
                    if (line.trim().startsWith("version=")) {                    
                        latestVersion = line.substring("version=".length()).strip();                    
                    } else if (line.trim().startsWith("download_url=")) {
                        downloadUrl = line.substring("download_url=".length()).strip();
                    }
                }

                // Get the current application version
                String currentVersion = GetVersion();
                // Compare versions
                if (latestVersion.equals("") || currentVersion == null) {
                    KavanaStatusBar.getInstance().setStatusPane("ನೂತನ ತಂತ್ರಾಂಶವನ್ನು ಗುರುತಿಸುವಲ್ಲಿ ವೈಪಲ್ಯ.");
                    downloadUrl = "";
                } else if (!latestVersion.equals(currentVersion) && currentVersion != null) {
                    KavanaStatusBar.getInstance().setStatusPane("ಕವನ ತಂತ್ರಾಂಶದ ಹೊಸ ಅವೃತಿ ಲಭ್ಯವಿದೆ: " + latestVersion);
                } else if (currentVersion != null) {
                    
                    KavanaStatusBar.getInstance().setStatusPane("ಬಳಕೆಯಲ್ಲಿರುವುದು ನೂತನ ಅವೃತ್ತಿ.");
                    downloadUrl = "";
                } else {
                    
                    KavanaStatusBar.getInstance().setStatusPane("ನೂತನ ತಂತ್ರಾಂಶವನ್ನು ಗುರುತಿಸುವಲ್ಲಿ ವೈಪಲ್ಯ.");
                    downloadUrl = "";
                
            }
        } 
        catch (IOException e) {
            KavanaStatusBar.getInstance().setStatusPane("ನೂತನ ತಂತ್ರಾಂಶವನ್ನು ಗುರುತಿಸುವಲ್ಲಿ ವೈಪಲ್ಯ: " + e.getMessage());
            downloadUrl = "";
        }
        return downloadUrl;
    }

    /**
     * Downloads the Windows update with HttpClient and writes it to the path from getUpdateurl,
     * overwriting an earlier copy. Only 2xx statuses are accepted: 404 / 100 gives 4 and is
     * rejected, while 204 / 100 gives 2 and is kept. The body stream is closed before throwing so
     * the connection is released. Every failure, a non-https URL and an interrupt included,
     * becomes false with its message in the status bar.
     */
    private static boolean downloadUpdate(String downloadUrl, String os){  
        boolean isSuccess = true;
        try {
            if (!"https".equals(URI.create(downloadUrl).getScheme())) throw new IOException("Update not over https: " + downloadUrl);
            HttpClient client = HttpClient.newHttpClient();
            HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(downloadUrl))
                .build();

            HttpResponse<InputStream> response = client.send(request, HttpResponse.BodyHandlers.ofInputStream());
            if (response.statusCode() / 100 != 2) {
                response.body().close();
                throw new IOException("HTTP " + response.statusCode());
            }

            // Update the status bar to reflect the download process
            SwingUtilities.invokeLater(() -> {                
                KavanaStatusBar.getInstance().setStatusPane("ನೂತನ ಅವೃತ್ತಿಯನ್ನು ಅಂತರ್ಜಾಲದಿಂದ ಯಶಸ್ವಿಯಾಗಿ ಇಳಿಸಲಾಗಿದೆ.");
            });
            File tempUpdateJar = new File(getUpdateurl(os));
            try (InputStream in = response.body(); FileOutputStream out = new FileOutputStream(tempUpdateJar)) {             
                // Copies in 1024-byte chunks until read returns -1 at end of stream;
                // try-with-resources closes both streams even when a write fails.
                byte[] buffer = new byte[1024];
                int bytesRead;                
                while ((bytesRead = in.read(buffer)) != -1) {
                    out.write(buffer, 0, bytesRead);
                }            
                KavanaStatusBar.getInstance().setStatusPane("ನೂತನ ಅವೃತ್ತಿಯನ್ನು ಅಂತರ್ಜಾಲದಿಂದ ಯಶಸ್ವಿಯಾಗಿ ಇಳಿಸಲಾಗಿದೆ.");
            }
        } catch (IOException | InterruptedException e)
        {
            KavanaStatusBar.getInstance().setStatusPane("ನೂತನ ಅವೃತ್ತಿಯನ್ನು ಅಂತರ್ಜಾಲದಿಂದ ಇಳಿಸುವಲ್ಲಿ ವೈಪಲ್ಯ: " + e.getMessage());
            isSuccess =false;
        }
        return isSuccess;
    }
    
    /**
     * Joins the folder holding the running code with the fixed main jar name; this path is the
     * target the updater replaces and later relaunches.
     */
    private static String getJarFileName() {
        return Path.of(JarLocation.getJarLocation(),"Kavana.jar").toString();                
    }
    
    /**
     * On Windows, returns the Updates jar path under the application's folder in the local config
     * directory, creating missing parent directories and ignoring any failure to do so. The other
     * value is not used by the download routes in this class, which reach this method only from
     * the Windows branch.
     */
    private static String getUpdateurl(final String os){
        if (os.contains("win")) 
        {
            String applicationName = "Kavana";
            Path localSettingsDir = ConfigsKavana.getLocalConfigDirectory();
            Path updateJarPath = localSettingsDir.resolve(Path.of(applicationName,"Updates/Kavana.jar"));
            if (!Files.exists(updateJarPath)) {
                try {
                    // Create directories if they don't exist
                    Files.createDirectories(updateJarPath.getParent());
                } catch (Exception e) {
                    // Ignored; the path is returned regardless
                }
            }
            return updateJarPath.toString();
        }
        else 
            return "~/Downloads/";
        
    }

    /**
     * Reads Implementation-Version from the manifest at the location this class was loaded from.
     * That is the jar's own manifest when the location is a .jar file, otherwise
     * META-INF/MANIFEST.MF in the parent of the classes folder, as in a development build. The
     * value is stripped of surrounding whitespace, and any exception is printed and yields null,
     * which checkUpdates treats as an unknown version.
     */
    private static String GetVersion(){  
        try {
            // toURI().getPath() decodes percent escapes, so a folder name containing spaces
            // becomes a usable file path.
            String jarPath = UpdateChecker.class.getProtectionDomain().getCodeSource().getLocation().toURI().getPath();
            Manifest manifest;
            File path = new File(jarPath);            
            if (path.isFile() && path.getName().endsWith(".jar")) {                
                try (JarFile jarFile = new JarFile(path)) {
                    manifest = jarFile.getManifest();
                }
            } else {
                // When running in the development, we must get the version from the project files
                path = new File(path.getParentFile(), "META-INF/MANIFEST.MF");
                if (path.exists()) {
                    try (InputStream is = new FileInputStream(path)) {
                        manifest = new Manifest(is);
                    }
                } 
                else {
                    System.err.println("MANIFEST.MF not found at: " + path.getAbsolutePath());
                    manifest = null;
                }
            }                
            String version = manifest.getMainAttributes().getValue("Implementation-Version");
            if (version == null) {
                KavanaStatusBar.getInstance().setStatusPane("Version not found in the manifest file.");
            } else {
                version = version.strip();
                KavanaStatusBar.getInstance().setStatusPane("Current version: " + version);
            }
            return version;
        } 
        catch (Exception e) {
            System.err.println("Error reading version from manifest: " + e.getMessage());
            return null;
        }
    }
            
    public class JarLocation {   
        /**
         * Returns the directory containing this class's code source, which for a jar is the jar's
         * folder. Any failure, such as a location that is not a file URI, is rethrown unchecked
         * and is not caught by checkForUpdates.
         */
        public static String getJarLocation() {
            try {
                URI uri = JarLocation.class.getProtectionDomain().getCodeSource().getLocation().toURI();
                return Paths.get(uri).getParent().toString(); // Get JAR parent directory
            } catch (Exception e) {
                throw new RuntimeException("Failed to determine JAR location", e);
            }
        }
    }
    
    /**
     * Static helpers that turn a downloaded update into an installed one and restart the
     * application; their normal path ends with a relaunch and System.exit.
     */
    public class PackageUpdater {              
        /**
         * Derives the bundled runtime as a jre folder next to the target jar, so /opt/app/main.jar
         * gives /opt/app/jre, and hands both jar paths to runUpdater. Interrupts and I/O errors
         * are only printed, so control then returns to checkForUpdates.
         */
        public static void updateKavana(final String sourceJar, final String targetJar) {           
            try {
               String directory = Paths.get(targetJar).getParent().toString();
               String javaHome = Paths.get(directory).resolve("jre").toString();
               runUpdater(javaHome,sourceJar, targetJar);
           } 
           catch (IOException | InterruptedException e) {
               e.printStackTrace();
           }           
        }
        /**
         * Uses the same runtime derivation as updateKavana, passing the downloaded macOS package
         * instead of a jar.
         */
        public static void updateKavanaMac(final String PackageFile, final String tarJar) {           
            try {
               String directory = Paths.get(tarJar).getParent().toString();
               String javaHome = Paths.get(directory).resolve("jre").toString();               
               runUpdaterMac(javaHome,PackageFile, tarJar);
           }  catch (IOException | InterruptedException e) {
               e.printStackTrace();
           }        
        }
        /**
         * Records the update paths, then starts an external updater and waits for it to exit. On
         * Windows this is the installer executable beside the target jar, given the downloaded jar
         * and target directory as /JAR= and /TARGETDIR= switches plus /VERYSILENT. Elsewhere, the
         * updater jar in the same folder runs under pkexec when /usr/bin/pkexec exists and under
         * sudo otherwise, with source, target and java path as arguments. The exit code is only
         * printed before the relaunch.
         */
        public static void runUpdater(final String javaHome, final String sourceJar, final String targetJar) throws IOException, InterruptedException {
             String jarDirectory = Paths.get(targetJar).getParent().toString();    
             
             String os = System.getProperty("os.name").toLowerCase();           
             Path javaExecPath = os.contains("win") 
                     ? Path.of(javaHome, "bin", "javaw.exe")  // Windows version
                     : Path.of(javaHome, "bin", "java");     // Default for non-Windows
             
             String executionJar  = Path.of(jarDirectory,"KavanaUpdate.jar").toString();
             String source = sourceJar;
             String target = Path.of(targetJar).toString();
             
             // The info file is written before any process starts; a write failure is only printed
             // and the update still proceeds.
             storeupdateinfo(javaHome, sourceJar, targetJar);
             ProcessBuilder pb;
             // Windows runs the installer; other platforms run the updater JAR with elevated rights
             if (os.contains("win")) {               
                 String installerExe = Paths.get(targetJar).getParent().toString()+"\\KavanaUpdate.exe";
                 // The double quotes are part of the argument strings and enclose both the switch
                 // and its path.
                 String sourceFile = "\"/JAR="+sourceJar+"\"";
                 String targetDirectory = Paths.get(targetJar).getParent().toString();
                 String installationPath = "\"/TARGETDIR="+targetDirectory+"\"";  
                 pb = new ProcessBuilder(installerExe, sourceFile,installationPath, "/VERYSILENT");
                 System.out.println("New Process Builder");
             }
            else {
                 if(Files.exists (Path.of("/usr/bin/pkexec"))){
                    pb = new ProcessBuilder("pkexec", javaExecPath.toString(), "-jar", executionJar, source, target,javaExecPath.toString() );                     
                 }
                 else{
                    pb = new ProcessBuilder("sudo",javaExecPath.toString(), "-jar", executionJar, source, target,javaExecPath.toString());
                 }                 
            }
            // inheritIO sends the child's output and error streams to this process's console, so
            // the updater's messages show without this code reading its streams.
            pb.inheritIO(); // Redirect output to the current console
            try {
               Process process = pb.start(); 
               System.out.println("New Process Started");
               // Blocks the thread that called checkForUpdates until the updater exits; the
               // application is relaunched only after that.
               int exitCode = process.waitFor();// Wait for the updater to finish
               System.out.println("JAR exited with code: " + exitCode);
               System.out.println("Kavana update launched. Exiting Kavana.");
               System.out.println("Waiting.");
               // The relaunch runs from the target jar's folder and is started without waiting.
               // System.exit then ends the current JVM, so the new instance runs alone; a failure
               // to start either process exits with 1 instead.
               new ProcessBuilder(javaExecPath.toString(), "-jar", target).directory(new File(jarDirectory)).start();
               System.out.println("Application Restarting");
               System.exit(0);    
           }
           catch (IOException e) {
                   e.printStackTrace();
                   System.exit(1); // Exit with error code
           }
        }
        /**
         * Acts only when the OS name contains mac; on other systems it returns without starting
         * anything. It opens the downloaded package with the open command, waits for that command
         * to exit, relaunches the target jar with the bundled runtime from its folder, and exits
         * this JVM, with code 1 if a process fails to start.
         */
        public static void runUpdaterMac(final String javaHome, final String PackageFile, final String targetJar) throws IOException, InterruptedException {
             String jarDirectory = Paths.get(targetJar).getParent().toString();    
             
             String os = System.getProperty("os.name").toLowerCase();           
             Path javaExecPath = os.contains("win") 
                     ? Path.of(javaHome, "bin", "javaw.exe")  // Windows version
                     : Path.of(javaHome, "bin", "java");     // Default for non-Windows
             
             String target = Path.of(targetJar).toString();
             // Open the downloaded package with the system handler
             if (os.contains("mac") ) {  
                 ProcessBuilder pb = new ProcessBuilder("open", PackageFile);
                 pb.inheritIO(); // Redirect output to the current console
                 try {
                    Process process = pb.start(); 
                    System.out.println("New Process Started");
                    int exitCode = process.waitFor();// Wait for open to finish
                    System.out.println("JAR exited with code: " + exitCode);
                    System.out.println("Kavana update launched. Exiting Kavana.");
                    System.out.println("Waiting.");

                    new ProcessBuilder(javaExecPath.toString(), "-jar", target).directory(new File(jarDirectory)).start();
                    System.out.println("Application Restarting");
                    System.exit(0);
                }
                catch (IOException e) {
                        e.printStackTrace();
                        System.exit(1); // Exit with error code
                }
            }
        }

        /**
         * Writes javaHome, sourceJar and targetJar joined by commas as UTF-8, replacing earlier
         * content, for example "/opt/app/jre,/tmp/new.jar,/opt/app/main.jar".
         */
        private static void storeupdateinfo(final String javaHome, final String sourceJar, final String targetJar) {
            Path path = getAppDataFilePath(UPDATE_FILE_NAME);            
            String content = javaHome+","+sourceJar+","+targetJar;
            
            try {
                Files.writeString(path, content, StandardCharsets.UTF_8);                
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Builds base/app-folder/fileName, where the base is the APPDATA environment variable on
         * Windows, ~/Library/Application Support on macOS and ~/.local/share elsewhere.
         */
        private static Path getAppDataFilePath(String fileName) {
            String os = System.getProperty("os.name").toLowerCase();
            String baseDir;

            // Determine the platform-specific base directory
            if (os.contains("win")) {
                baseDir = System.getenv("APPDATA");         // Windows
            } else if (os.contains("mac")) {
                baseDir = System.getProperty("user.home") + "/Library/Application Support"; // macOS
            } else {
                baseDir = System.getProperty("user.home") + "/.local/share"; // Linux/Unix
            }

            return Paths.get(baseDir, "Kavana", fileName);                
        }
    }
}
