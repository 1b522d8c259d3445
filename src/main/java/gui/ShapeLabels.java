/*
 * Maps a language code to a table of translated shape-label strings, keyed by fixed label
 * identifiers. The code is normalised and one of three parallel string arrays is chosen, then
 * paired by position with the shared key array to build a new map. LANGUAGES also lists codes that
 * forLanguage answers with an empty map, so callers need their own text for any key the result
 * lacks.
 */
package gui;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Translations for the shape labels. English, Spanish and French keep the built-in
 * defaults (an empty map); other languages supply rows here.
 */
final class ShapeLabels {

    /**
     * The private constructor keeps the class a holder of static data and one static lookup.
     */
    private ShapeLabels() {
    }

    /**
     * Supported shape-label languages, in display order: the language code maps to
     * its native name.
     */
    static final Map<String, String> LANGUAGES;
    static {
        // A LinkedHashMap preserves insertion order, and that order is the display order; a plain
        // HashMap would iterate in hash order.
        Map<String, String> m = new LinkedHashMap<>();
        m.put("en", "English");
        m.put("de", "Deutsch");
        m.put("es", "Español");
        m.put("fr", "Français");
        m.put("hi", "हिन्दी");
        m.put("kn", "ಕನ್ನಡ");
        // With this wrapper, put and remove calls on LANGUAGES throw
        // UnsupportedOperationException, and the backing map is reachable only through it.
        LANGUAGES = Collections.unmodifiableMap(m);
    }

    /**
     * Returns the label rows for a code, or an empty map when the code has no array. For example,
     * forLanguage("DE") picks DE and maps "rectangle", which is KEYS[3], to "Rechteck", which is
     * DE[3].
     */
    static Map<String, String> forLanguage(String code) {
        String[] labels;
        // A null code becomes the empty string and takes the default branch. Lowercasing with
        // Locale.ROOT makes "DE" and "de" equal whatever the default locale is.
        switch (code == null ? "" : code.toLowerCase(Locale.ROOT)) {
            case "de":
                labels = DE;
                break;
            case "kn":
                labels = KN;
                break;
            case "hi":
                labels = HI;
                break;
            // The codes "en", "es" and "fr" end here, as do unknown and empty codes.
            // Collections.emptyMap() is immutable, unlike the map built below.
            default:
                return Collections.emptyMap();
        }
        // Each call builds a new mutable map, so changes a caller makes to it do not reach later
        // calls.
        Map<String, String> m = new HashMap<>();
        // The loop is bounded by both lengths. A row array shorter than KEYS leaves the trailing
        // keys absent, and extra entries in a longer one are ignored, with no exception either
        // way.
        for (int i = 0; i < KEYS.length && i < labels.length; i++) {
            m.put(KEYS[i], labels[i]);
        }
        return m;
    }

    // MUST stay in the same order as the rows below.
    private static final String[] KEYS = {
        "shapes", "drawing", "shapesTooltip",
        "rectangle", "roundedRectangle", "ellipse", "triangle", "line", "arrow", "doubleArrow",
        "textBox", "noFill", "outlineWidth", "none", "widthPx",
        "bringToFront", "sendToBack", "deleteShape", "cut", "copy", "paste", "duplicate", "group", "ungroup", "insertCaption", "editCaption", "captionTooltip", "selectAllShapes",
        "textMovesBelow", "textMovesBelowTooltip", "rightTriangle", "rhombus", "pentagon", "polygon", "polygonTooltip", "rotate", "rotateRight", "rotateLeft", "flipHorizontal", "flipVertical",
        "align", "alignLeft", "alignCenter", "alignRight", "alignTop", "alignMiddle", "alignBottom",
        "combine", "union", "subtract", "intersect"
    };

    /**
     * German rows, aligned with KEYS by index. The "{0}" markers stay in the drawing and widthPx
     * slots, and the trailing comma adds no entry.
     */
    private static final String[] DE = {
        "Formen", "Zeichnen: {0}", "Form einfügen: eine auswählen, dann auf der Seite ziehen",
        "Rechteck", "Abgerundetes Rechteck", "Ellipse", "Dreieck", "Linie", "Pfeil", "Doppelpfeil",
        "Textfeld", "Keine Füllung", "Linienstärke", "Keine", "{0} px",
        "In den Vordergrund", "In den Hintergrund", "Form löschen", "Ausschneiden", "Kopieren", "Einfügen", "Duplizieren", "Gruppieren", "Gruppierung aufheben", "Beschriftung einfügen", "Beschriftung bearbeiten", "Fügt direkt unter der ausgewählten Form oder Gruppe eine automatisch nummerierte Abbildungsbeschriftung ein", "Alle Formen auswählen",
        "Text weicht der Form nach unten aus", "Ein: Der Text wird unter die Form geschoben. Aus: Die Form liegt über dem Text.",
        "Rechtwinkliges Dreieck", "Raute", "Fünfeck", "Vieleck",
        "Ecken anklicken, dann Eingabetaste drücken (oder die erste Ecke anklicken): Das Vieleck wird regelmäßig",
        "Drehen", "90° nach rechts drehen", "90° nach links drehen", "Horizontal spiegeln", "Vertikal spiegeln",
        "Ausrichten", "Links ausrichten", "Zentriert ausrichten", "Rechts ausrichten",
        "Oben ausrichten", "Mittig ausrichten", "Unten ausrichten",
        "Formen kombinieren", "Vereinigung", "Subtrahieren", "Schnittmenge",
    };

    /**
     * Kannada rows, aligned with KEYS by index.
     */
    private static final String[] KN = {
        "ಆಕೃತಿಗಳು", "ಚಿತ್ರಿಸುತ್ತಿದೆ: {0}", "ಆಕೃತಿಯನ್ನು ಸೇರಿಸಿ: ಒಂದನ್ನು ಆರಿಸಿ, ನಂತರ ಪುಟದ ಮೇಲೆ ಎಳೆಯಬೇಕು",
        "ಆಯತ", "ದುಂಡಾಯತ", "ದೀರ್ಘವೃತ್ತ",
        "ತ್ರಿಕೋನ", "ರೇಖೆ", "ಬಾಣ", "ದ್ವಿಬಾಣ", "ಪಠ್ಯ ಭರಣಿ",
        "ಬರಿದು", "ದಪ್ಪ ಎಲ್ಲೆ", "ಶೂನ್ಯ", "{0} px", "ಇತ್ತ", "ಅತ್ತ",
        "ಆಕೃತಿ ತೆರವು", "ಕತ್ತರಿಸಿ", "ನಕಲು", "ಪವಣೆ", "ಪ್ರತಿ", "ಏಕೀಕರಣ", "ವಿಭಜನೆ", "ಶೀರ್ಷಿಕೆ ಸೇರ್ಪಡೆ", "ಶೀರ್ಷಿಕೆ ಸಂಪಾದಿನೆ", "ಆಯ್ದ ಆಕೃತಿಯ ಅಥವಾ ಗುಂಪಿನ ಕೆಳಗೆ ಚಿತ್ರ ಶೀರ್ಷಿಕೆಯ ಸೇರ್ಪಡೆ", "ಸರ್ವ ಆಕೃತಿಗಳ ಆಯ್ಕೆ",
        "ಆಕೃತಿಯ ಕೆಳಗೆ ಪಠ್ಯ", "ಅನುಗ್ರಹ: ಪಠ್ಯವು ಆಕಾರದ ಕೆಳಗೆ ಸರಿಯುವುದು. ನಿಗ್ರಹ: ಆಕಾರವು ಪಠ್ಯದ ಮೇಲೆ ತೇಲುವುದು.",
        "ಲಂಬಕೋನ ತ್ರಿಭುಜ", "ಸಮಚತುರ್ಭುಜ", "ಪಂಚಭುಜ", "ಬಹುಭುಜ",
        "ಬಿಂದುಗಳ ಸ್ಥಾನವನ್ನು ಆಯ್ಕೆ ಮಾಡಬೇಕು, ಮುಗಿಸಲು Enter ಅಥವಾ ಮೊದಲ ಬಿಂದುವಿನ ಮೇಲೆ ಒತ್ತಬೇಕು: ಬಹುಭುಜವು ಸಮಬಹುಭುಜವಾಗುತ್ತದೆ",
        "ಭ್ರಮಣ", "90° ಬಲ ಭ್ರಮಣ", "90° ಎಡ ಭ್ರಮಣ", "ಅಡ್ಡ ಪ್ರತಿಫಲನ", "ಲಂಬ ಪ್ರತಿಫಲನ",
        "ಹೊಂದಾಣಿಕೆ", "ಎಡ ಹೊಂದಾಣಿಕೆ", "ಮಧ್ಯ ಹೊಂದಾಣಿಕೆ", "ಬಲ ಹೊಂದಾಣಿಕೆ",
        "ಮುಡಿ ಹೊಂದಾಣಿಕೆ", "ನಡು ಹೊಂದಾಣಿಕೆ", "ಅಡಿ ಹೊಂದಾಣಿಕೆ",
        "ಆಕೃತಿಗಳ ಮಾರ್ಪಾಡು", "ಸಂಯೋಜನೆ", "ವ್ಯತ್ಯಾಸ", "ಛೇದನ",
    };

    /**
     * Hindi rows, aligned with KEYS by index, with "{0}" in the same slots as DE.
     */
    private static final String[] HI = {
        "आकृतियाँ", "चित्रण: {0}", "आकृति डालें: एक चुनें, फिर पृष्ठ पर खींचें",
        "आयत", "गोल कोनों वाला आयत", "दीर्घवृत्त", "त्रिभुज", "रेखा", "तीर", "दोहरा तीर",
        "टेक्स्ट बॉक्स", "कोई भरण नहीं", "रूपरेखा की मोटाई", "कोई नहीं", "{0} px",
        "सबसे आगे लाएँ", "सबसे पीछे भेजें", "आकृति हटाएँ", "काटें", "कॉपी करें", "चिपकाएँ", "डुप्लिकेट करें", "समूहित करें", "समूह हटाएँ", "कैप्शन जोड़ें", "कैप्शन संपादित करें", "चुनी गई आकृति या समूह के ठीक नीचे स्वतः क्रमांकित चित्र कैप्शन जोड़ता है", "सभी आकृतियाँ चुनें",
        "पाठ आकृति के नीचे जाए", "चालू: पाठ आकृति के नीचे धकेल दिया जाता है। बंद: आकृति पाठ के ऊपर तैरती है।",
        "समकोण त्रिभुज", "समचतुर्भुज", "पंचभुज", "बहुभुज",
        "कोनों पर क्लिक करें, फिर पूरा करने के लिए Enter दबाएँ (या पहले कोने पर क्लिक करें): बहुभुज सम बहुभुज बन जाता है",
        "घुमाएँ", "90° दाएँ घुमाएँ", "90° बाएँ घुमाएँ", "क्षैतिज पलटें", "ऊर्ध्वाधर पलटें",
        "संरेखित करें", "बाएँ संरेखित करें", "केंद्र में संरेखित करें", "दाएँ संरेखित करें",
        "ऊपर संरेखित करें", "मध्य में संरेखित करें", "नीचे संरेखित करें",
        "आकृतियाँ मिलाएँ", "संघ", "घटाएँ", "प्रतिच्छेदन",
    };
}
