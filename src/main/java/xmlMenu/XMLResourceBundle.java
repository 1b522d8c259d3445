package xmlMenu;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * A resource bundle read from a java.util.Properties XML file. Everything is read in the
 * constructor, since ExternalXMLControl closes the stream right after.
 */
public class XMLResourceBundle extends ResourceBundle {

    private final Properties props = new Properties();

    public XMLResourceBundle(InputStream stream) throws IOException {
        props.loadFromXML(stream);
    }

    @Override
    protected Object handleGetObject(String key) {
        return props.getProperty(key);
    }

    @Override
    public Enumeration<String> getKeys() {
        return Collections.enumeration(props.stringPropertyNames());
    }

}
