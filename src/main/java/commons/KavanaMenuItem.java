package commons;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.UIResource;

/**
 * A JMenuItem that adds a fallback font to any scripts that aren't covered by
 * the font specified.
 */
public class KavanaMenuItem extends JMenuItem {
    private static final long serialVersionUID = 1L;

    
    /** fonts covering all of the scripts supported by kavana */
    private static final String[] PREFERRED = {
		    // Windows: Sinhala + Tamil + every Indic script
		    "Nirmala UI", "Iskoola Pota", "Segoe UI", "Tunga",
		    "Microsoft YaHei", "Yu Gothic UI", "Malgun Gothic",

		    // macOS: per-script Indic fonts (only those installed will match)
		    "Kohinoor Devanagari", "Devanagari Sangam MN",
		    "Kohinoor Bangla", "Bangla Sangam MN",
		    "Kohinoor Telugu", "Telugu Sangam MN",
		    "Tamil Sangam MN", "Malayalam Sangam MN",
		    "Gujarati Sangam MN", "Gurmukhi Sangam MN",
		    "Kannada Sangam MN", "Sinhala Sangam MN",
		    "PingFang SC",

		    // Linux (Debian/Fedora)
		    "Noto Sans", "Noto Sans Devanagari", "Lohit Devanagari", 
		    "Noto Sans Bengali", "Noto Sans Telugu", "Noto Sans Tamil", 
		    "Noto Sans Malayalam", "Noto Sans Gujarati", "Noto Sans Gurmukhi",
		    "Noto Sans Kannada", "Noto Sans Sinhala",

		    // cross-platform wide-coverage fallback
		    "Arial Unicode MS",
		};

    /** fallback family found per script, empty when none was found */
    private static final Map<Character.UnicodeScript, String> CACHE = new ConcurrentHashMap<>();
    
    /**
     * Marks a script with no covering family. computeIfAbsent stores nothing when the mapping
     * returns null, so this marker keeps the search from being repeated.
     */
    private static final String NONE = "";

    /** base font as the caller last set it */
    private Font baseFont;
    /** reentrancy to prevent deep recursion with setFont*/
    private boolean internal;

    public KavanaMenuItem() {
        super();
    }


    public KavanaMenuItem(String text) {
        super(text);
    }


    public KavanaMenuItem(String text, Icon icon) {
        super(text, icon);
    }


    public KavanaMenuItem(String text, int mnemonic) {
        super(text, mnemonic);
    }


    public KavanaMenuItem(Action action) {
        super(action);
    }

    @Override
    public void setText(String text) {
        super.setText(text);
        updateFont();
    }

    @Override
    public void setFont(Font font) {
        // Only a caller's font becomes the base. The fallback font pushed from updateFont must not
        // replace it, or the next text change would test coverage against the fallback instead of
        // the caller's font.
        if (!internal) {
            baseFont = font;
        }
        super.setFont(font);
        updateFont();
    }

    /**
     * Recomputes the shown font from baseFont and the current text. It does nothing until a base
     * font has been set, and nothing while its own super.setFont call is running.
     */
    private void updateFont() {
        if (internal || baseFont == null) {
            return;
        }
        Font font = fontFor(getText(), baseFont);
        // preserve UIResource so the L&F can still refresh this font on its own
        if (font != baseFont && baseFont instanceof UIResource) {
            font = new FontUIResource(font);
        }
        // The flag is cleared in finally, so a failing setFont cannot leave later updates
        // suppressed.
        internal = true;
        try {
            super.setFont(font);
        } finally {
            internal = false;
        }
    }


    /** keep base as long as it covers every non-whitespace char */
    private static Font fontFor(String text, Font base) {
        int missing = firstMissing(base, text);
        if (missing < 0) {
            return base;
        }

        // some glyphs still not covered by our basefont
        // pick fallback font based on missing char's script
        Character.UnicodeScript script = Character.UnicodeScript.of(missing);
        // The key is the script of the first missing code point, so the first text seen for a
        // script decides the family used for every later text in that script.
        String family = CACHE.computeIfAbsent(script, s -> search(text, base));
        if (family.isEmpty()) {
            return base;
        }

        Font font = new Font(family, base.getStyle(), base.getSize());
        // The cached family was chosen for an earlier text and may still miss code points in this
        // one.
        if (firstMissing(font, text) < 0) {
            return font; // good fallback find
        }
        
        // unlikely rare case chosen fallback doesn't cover this text
        // (e.g., this particular font doesnt display some conjuncts) fall back search
        family = search(text, base);
        // This result is not cached. If the search finds nothing, the cached-family font is kept
        // rather than going back to base.
        return family.isEmpty() ? font : new Font(family, base.getStyle(), base.getSize());
    }

    /** first installed family , from preferred list else any installed font */
    private static String search(String text, Font base) {
        // The installed family list is queried on each call, which happens only on a cache miss or
        // on the recheck above.
        List<String> installed = Arrays.asList(
                GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
        // Preferred names are tried in list order, so an earlier entry wins when several cover the
        // text.
        for (String name : PREFERRED) {
            if (installed.contains(name) && covers(name, text, base)) {
                return name;
            }
        }
        for (String name : installed) { // last resort check all other fonts
            if (covers(name, text, base)) {
                return name;
            }
        }
        return NONE;
    }

    private static boolean covers(String family, String text, Font base) {
        Font font = new Font(family, base.getStyle(), base.getSize());
        if (firstMissing(font, text) < 0) {
        	return true;
        }
        return false;
    }

    /** first code point the font can't display, ignoring whitespace, control and format chars; -1 if none */
    private static int firstMissing(Font font, String text) {
        if (text == null) {
            return -1;
        }
        int i = 0;
        while (i < text.length()) {
            int cp = text.codePointAt(i);
            i += Character.charCount(cp);

            int type = Character.getType(cp);
            
            // Whitespace, control and format characters such as the zero-width joiner are skipped,
            // so fonts are judged only on drawn glyphs.
            if (Character.isWhitespace(cp)) {
                continue;
            }

        	if (type == Character.FORMAT || type == Character.CONTROL) {
        	    continue;
        	}

            if (!font.canDisplay(cp)) {
                return cp; // first thing missing 
            }
        }
        return -1;
    }
}
