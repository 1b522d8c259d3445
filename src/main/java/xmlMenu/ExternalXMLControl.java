/*
 * Makes ResourceBundle.getBundle load XML bundles from the classpath folder Resources, trying only
 * the requested locale and then the root bundle. newBundle strips any package prefix from the
 * bundle name and opens Resources/<name>.xml through the supplied class loader. It then passes the
 * stream to XMLResourceBundle, and a null return makes the lookup move to the next candidate.
 */
package xmlMenu;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

public class ExternalXMLControl extends ResourceBundle.Control {

    @Override
    public List<String> getFormats(String baseName) {
        return List.of("xml");
    }
    
    @Override
    public List<Locale> getCandidateLocales(String baseName, Locale locale) {
        return List.of(locale, Locale.ROOT);
    }

    @Override
    public Locale getFallbackLocale(String baseName, Locale locale) {
        // No fallback to the machine's default locale: a missing locale gets the root (Kannada) bundle.
        return null;
    }

    @Override
    public ResourceBundle newBundle(String baseName, Locale locale, String format, ClassLoader loader, boolean reload) throws IOException {
        if (!"xml".equals(format)) return null;

        // Example: base name xmlMenu.Menu with locale en gives xmlMenu.Menu_en, trimmed to
        // Menu_en, so the path is Resources/Menu_en.xml. The root locale gives Resources/Menu.xml.
        String bundleName = toBundleName(baseName, locale);
        if (bundleName.contains(".")) {
        	bundleName = bundleName.substring(bundleName.lastIndexOf(".")+1);
        }

        String resourcePath = "Resources/" + bundleName + ".xml";

        try (InputStream in = loader.getResourceAsStream(resourcePath)) {
            if (in == null) {
                System.out.println("Resource NOT found: " + resourcePath);
                return null;
            }
            // Both streams close as soon as the constructor returns, so the bundle has to take its
            // content during construction.
            try (BufferedInputStream bufferedInputStream = new BufferedInputStream(in)) {
            	return new XMLResourceBundle(bufferedInputStream);
            }
        }
    }
}
