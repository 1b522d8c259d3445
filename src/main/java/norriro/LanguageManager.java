/*
 * Static hub that holds the current interface locale and its resource bundle, and pushes
 * translated texts into registered Swing buttons, labels, tab titles, string arrays, the editor
 * and the shape panel. Each register call stores the target and applies its text at once.
 * setLocale, or setLanguage, which maps a display name to a locale, reloads the bundle and
 * re-applies every stored entry before notifying listeners. Bundle values can carry literal
 * backslash-u escapes, which are decoded wherever text is applied, except in get.
 */
package norriro;

import commons.FontSettings;

import gui.KavanaTextPane;
import gui.ShapePanel;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;

import policy.DefaultLinkPolicy;

import xmlMenu.ExternalXMLControl;

public final class LanguageManager {

    private LanguageManager() {}

    private static ResourceBundle bundle;

    /**
     * Starting locale is kn-IN, and it is used by the static initialiser before any setLocale
     * call.
     */
    private static Locale currentLocale = new Locale.Builder().setLanguage("kn").setRegion("IN").build();

    /**
     * Components are held as strong keys until unregistered. Buttons have no unregister method, so
     * they stay in this map for the life of the class.
     */
    private static final Map<AbstractButton, String> buttonMap = new HashMap<>();
    private static final List<LanguageListener> listeners = new ArrayList<>();

    /**
     * Application-wide rich text editor instance.
     * Stored as a static reference to allow bundle-based reconfiguration (labels, link texts).
     */
    private static KavanaTextPane editor;

    private static final Map<JLabel, String> labelMap = new HashMap<>();

    /**
     * Global reference to the ShapePanel instance, so that the current locale
     * is applied whenever the user changes the interface language.
     */
    private static ShapePanel shapePanel;

    static {
        // Runs at class load, so the bundle exists before any register or get call can reach it.
        loadBundle();
    }

    private static void loadBundle() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        // Base name "language" is looked up through the thread's context class loader, and the
        // custom control decides how the resource is found and read.
        bundle = ResourceBundle.getBundle("language", currentLocale, loader,
                new ExternalXMLControl());
    }

    private static String decodeUnicodeEscapes(String text) {
        if (text == null) {
            return null;
        }

        StringBuilder result = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            // i + 5 < length makes sure that indices i through i+5, the full six-character escape,
            // all exist before the substring is taken.
            if (i + 5 < text.length()
                    && text.charAt(i) == '\\'
                    && text.charAt(i + 1) == 'u') {
                String hex = text.substring(i + 2, i + 6);
                // parseInt also accepts a leading sign, so four characters such as "+041" are
                // decoded as well.
                try {
                    char c = (char) Integer.parseInt(hex, 16);
                    result.append(c);
                    i += 6;
                    continue;
                } catch (NumberFormatException ignored) {
                }
            }
            result.append(text.charAt(i));
            i++;
        }

        return result.toString();
    }

    // ────────────────────────────────────────────────────────────────────────────
    // Editor registration – wires KavanaTextPane popup labels & link balloon text
    // ────────────────────────────────────────────────────────────────────────────

    /**
     * Registers the editor so that bundle-driven popup labels (label.popup.*)
     * and link hint texts (link.*) can be applied and later re-applied on language change.
     */
    public static void registerEditor(KavanaTextPane ed) {
        // Replaces any editor registered before, and only the latest one is updated on later
        // locale changes.
        editor = ed;
        applyLabelsToEditor();
    }

    /**
     * Applies (or re-applies) all editor-specific UI texts from the resource bundle.
     * Safe to call multiple times. Safe no-op if editor is not yet registered.
     */
    private static void applyLabelsToEditor() {
        if (editor == null) {
            return;
        }
        // Popup menu labels
        editor.setLabels(KavanaTextPane.Labels.fromResourceBundle(bundle, "label.popup."));
        // Comment balloon font
        editor.setCommentBalloonFont(FontSettings.defaultFont);
        // Link hint / dialog texts (link.* keys)
        editor.setLinkTextResolver(LanguageManager::linkText, "link.");
        // If current policy is the default one, refresh its message resolver too
        KavanaTextPane.LinkPolicy lp = editor.getLinkPolicy();
        // Only the default policy gets its message resolver refreshed, and other policy types keep
        // whatever resolver they already have.
        if (lp instanceof DefaultLinkPolicy dlp) {
            dlp.getMessages().setResolver(LanguageManager::linkText, "link.");
        }
    }

    /**
     * Resolves a text from the bundle, or null if the key is missing.
     */
    private static String linkText(String key) {
        try {
            // Unlike register and get, which let a missing key throw MissingResourceException,
            // this lookup returns null so the editor can fall back to its own text.
            if (bundle == null || !bundle.containsKey(key)) {
                return null;
            }
            return decodeUnicodeEscapes(bundle.getString(key));
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    /**
     * Applies the current locale to the registered ShapePanel, if any.
     */
    private static void applyLabelsToShapePanel() {
        if (shapePanel != null) {
            shapePanel.setLanguage(currentLocale);
        }
    }

    public static void setShapePanel(ShapePanel p) {
        shapePanel = p;
        applyLabelsToShapePanel();
    }

    public static void setLocale(Locale locale) {
        // Every later lookup in this method reads the newly loaded bundle. A key missing from it
        // throws and stops the refresh partway through. Labels are refreshed through register,
        // which puts the same key back into the map; an existing key does not change the map's
        // structure, so the iteration goes on. Listeners are notified after the components have
        // been updated, so they see the new texts.
        currentLocale = locale;
        loadBundle();

        // Update registered buttons
        buttonMap.forEach((button, key) ->
                button.setText(decodeUnicodeEscapes(bundle.getString(key))));

        // Update registered labels
        labelMap.forEach(LanguageManager::register);

        // Update registered tabs
        tabEntries.forEach(LanguageManager::applyTabTitle);

        // Update registered arrays
        arrayEntries.forEach(LanguageManager::applyArray);

        // Notify listeners
        listeners.forEach(LanguageListener::languageChanged);

        // Update editor labels bound to the bundle
        applyLabelsToEditor();
        // Update ShapePanel labels
        applyLabelsToShapePanel();
    }

    /**
     * Stores the key so setLocale can translate this button again later. Registering the same
     * button twice keeps only the last key.
     */
    public static void register(AbstractButton button, String key) {
        buttonMap.put(button, key);
        button.setText(decodeUnicodeEscapes(bundle.getString(key)));
    }

    // --- Tabs started

    private static final List<TabEntry> tabEntries = new ArrayList<>();

    /**
     * The tab is found again by component identity at each refresh, so moving the tab to another
     * index does not break its title update.
     */
    private record TabEntry(JTabbedPane pane,  Component component, String key) {}

    public static void register(JTabbedPane pane, Component tabComponent, String key) {
        TabEntry entry = new TabEntry(pane, tabComponent, key);
        tabEntries.add(entry);
        applyTabTitle(entry);
    }

    /**
     * Drops all title entries for this pane, compared by identity.
     */
    public static void unregister(JTabbedPane pane) {
        tabEntries.removeIf(e -> e.pane() == pane);
    }
    private static void applyTabTitle(TabEntry e) {
        // indexOfComponent gives -1 once the component has left the pane, and the title update is
        // then skipped.
        int index = e.pane().indexOfComponent(e.component());
        if (index >= 0) {
            e.pane().setTitleAt(index, decodeUnicodeEscapes(bundle.getString(e.key())));
        }
    }

    // --- Tabs ended

    public static String get(String key) {
        // Returns the raw bundle value, without decoding backslash-u escapes, and throws for a
        // missing key.
        return bundle.getString(key);
    }

    public static void addListener(LanguageListener listener) {
        // Listeners are called in the order they were added. Removing one from inside
        // languageChanged changes the list while setLocale is looping over it.
        listeners.add(listener);
    }

    public static void removeListener(LanguageListener listener) {
        listeners.remove(listener);
    }

    public static void setLanguage(String selected_language) {
        Locale newLocale;
        // Only "English" is matched in plain text; the other cases are labels written in their own
        // scripts. Any unmatched name falls back to kn-IN, and auto vowel signs are turned on only
        // in the branches that choose kn-IN. A null argument makes the switch throw.
        switch (selected_language) {
            case "English" -> {
                newLocale = new Locale.Builder().setLanguage("en").setRegion("GB").build();
                KavanaTextPane.getInstance().setAutoVowelSigns(false);
            }
            case "\u0c95\u0ca8\u0ccd\u0ca8\u0ca1" -> {
                newLocale = new Locale.Builder().setLanguage("kn").setRegion("IN").build();
                KavanaTextPane.getInstance().setAutoVowelSigns(true);
            }
            case "\u0939\u093f\u0902\u0926\u0940" -> {
                newLocale = new Locale.Builder().setLanguage("hi").setRegion("IN").build();
                KavanaTextPane.getInstance().setAutoVowelSigns(false);
            }
            case "\u092e\u0930\u093e\u0920\u0940" -> {
                newLocale = new Locale.Builder().setLanguage("mr").setRegion("IN").build();
                KavanaTextPane.getInstance().setAutoVowelSigns(false);
            }
            case "\u09ac\u09be\u0982\u09b2\u09be" -> {
                newLocale = new Locale.Builder().setLanguage("bn").setRegion("IN").build();
                KavanaTextPane.getInstance().setAutoVowelSigns(false);
            }
            case "\u0c24\u0c46\u0c32\u0c41\u0c17\u0c41" -> {
                newLocale = new Locale.Builder().setLanguage("te").setRegion("IN").build();
                KavanaTextPane.getInstance().setAutoVowelSigns(false);
            }
            case "\u0a97\u0ac1\u0a9c\u0ab0\u0abe\u0aa4\u0ac0" -> {
                newLocale = new Locale.Builder().setLanguage("gu").setRegion("IN").build();
                KavanaTextPane.getInstance().setAutoVowelSigns(false);
            }
            case "\u0d2e\u0d32\u0d2f\u0d3e\u0d33\u0d02" -> {
                newLocale = new Locale.Builder().setLanguage("ml").setRegion("IN").build();
                KavanaTextPane.getInstance().setAutoVowelSigns(false);
            }
            case "\u0938\u0902\u0938\u094d\u0915\u0943\u0924" -> {
                newLocale = new Locale.Builder().setLanguage("sa").setRegion("IN").build();
                KavanaTextPane.getInstance().setAutoVowelSigns(false);
            }
            default -> {
                newLocale = new Locale.Builder().setLanguage("kn").setRegion("IN").build();
                KavanaTextPane.getInstance().setAutoVowelSigns(true);
            }
        }

        // The vowel-sign flag has already been set on the editor before the bundle is reloaded
        // here.
        setLocale(newLocale);

    }

    // --- Arrays started

    private static final List<ArrayEntry> arrayEntries = new ArrayList<>();

    /**
     * Holds the caller's own array, which is refilled in place on each locale change.
     */
    private record ArrayEntry(String[] array, String prefix) {
    }

    public static void register(String[] array, String keyPrefix) {
        ArrayEntry entry = new ArrayEntry(array, keyPrefix);
        arrayEntries.add(entry);
        applyArray(entry);
    }

    private static void applyArray(ArrayEntry e) {
        // Fills index i from key prefix + i; for example, prefix "menu." and length 3 read menu.0,
        // menu.1 and menu.2. Every code holding this array sees the new strings.
        for (int i = 0; i < e.array().length; i++) {
            e.array()[i] = decodeUnicodeEscapes(bundle.getString(e.prefix() + i));
        }
    }

    // --- Arrays ended

    // --- JLabel started

    public static void register(JLabel label, String key) {
        // The font is set at registration only, and later locale changes update the text alone.
        labelMap.put(label, key);
        label.setText(decodeUnicodeEscapes(bundle.getString(key)));
        // Apply a consistent font for translated labels
        label.setFont(FontSettings.defaultFont);
    }

    public static void unregister(JLabel label) {
        labelMap.remove(label);
    }

// --- JLabel ended
}
