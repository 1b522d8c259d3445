package commons;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;

/**
 * Process-wide font state. Every field is static and shared by all instances.
 */
public class FontSettings {
	public static Font defaultFont;
	public static Font KannadaFont;
	public static Font TeluguFont;
	public static Font MarathiFont;
	public static Font DevnagariFont;
	public static Font EnglishFont;
	public static Font BengaliFont;
	public static Font TamilFont;
	public static Font PunjabiFont;
	public static Font GujaratiFont;
	public static Font OdiyaFont;
	public static Font MalayalamFont;
	public static String defaultFontName;
	public static int defaultFontSize;
	public static int defaultTextFontSize=11;
	public static String DefaultFontFile="KavanaSans-Regular.ttf";
	private static String KannadaFontFile="KavanaSans-Regular.ttf";
	private static String TeluguFontFile="KavanaSans-Regular.ttf";
	private static String MarathiFontFile="KavanaSans-Regular.ttf";
	private static String DevnagariFontFile="KavanaSans-Regular.ttf";
	private static String EnglishFontFile="KavanaSans-Regular.ttf";
	private static String BengaliFontFile="KavanaSans-Regular.ttf";
	private static String TamilFontFile="KavanaSans-Regular.ttf";
	private static String PunjabiFontFile="KavanaSans-Regular.ttf";
	private static String OdiyaFontFile="KavanaSans-Regular.ttf";
	private static String GujaratiFontFile="KavanaSans-Regular.ttf";
	private static String MalayalamFontFile="KavanaSans-Regular.ttf";
	
	static {
        // The base size comes from screen width: 1366 px gives 10, 2560 px gives 11.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        
        int screenWidth = screenSize.width;
        
        float fontSize = calculateFontSize(screenWidth);
        defaultFontSize = (int)fontSize;
        
        defaultFont = Custom.get_customFont(fontSize, DefaultFontFile);

	    defaultFontName = Custom.get_customFont(fontSize, DefaultFontFile).getFontName();
	    KannadaFont = Custom.get_customFont(fontSize, KannadaFontFile);
	    // Fills the per-script fonts from the installed fonts. A script with no matching font
	    // keeps a null field.
	    assignDefaultFont();
	}


    /**
     * Unknown language names fall back to Kannada. If no installed font matched the chosen script,
     * defaultFont becomes null.
     */
    public void setSelectedLanguage(String SelectedLanguage) {
    	    defaultFont = switch (SelectedLanguage) {
            	case "ಕನ್ನಡ" -> KannadaFont;
                case "తెలుగు" -> TeluguFont;  
                case "मराठी" -> MarathiFont;
                case "संस्कृत" ->DevnagariFont;
                case "हिंदी" -> DevnagariFont;
                case "English" -> EnglishFont;
                case "বাংলা" -> BengaliFont;
                case "தமிழ்" -> TamilFont;
                case "ਪੰਜਾਬੀ" -> PunjabiFont;
                case "ଓଡ଼ିଆ" -> OdiyaFont;
                case "ગુજરાતી" -> GujaratiFont;
                case "മലയാളം" -> MalayalamFont;
                default -> KannadaFont;
            };
    		// This runs before setDefaultFontFile, so the name comes from the file in use before
    		// this call.
    		defaultFontName = Custom.get_customFont(defaultFontSize, DefaultFontFile).getFontName();
    		setDefaultFontFile(SelectedLanguage);
    	    
	}

    
    private static void setDefaultFontFile(String SelectedLanguage) {
		DefaultFontFile = switch (SelectedLanguage) {
			case "ಕನ್ನಡ" -> KannadaFontFile;
	        case "తెలుగు" -> TeluguFontFile;  
	        case "मराठी" -> MarathiFontFile;
	        case "संस्कृत" ->DevnagariFontFile;
	        case "हिंदी" -> DevnagariFontFile;
	        case "English" -> EnglishFontFile;
	        case "বাংলা" -> BengaliFontFile;
	        case "தமிழ்" -> TamilFontFile;
	        case "ਪੰਜਾਬੀ" -> PunjabiFontFile;
	        case "ଓଡ଼ିଆ" -> OdiyaFontFile;
	        case "ગુજરાતી" -> GujaratiFontFile;
	        case "മലയാളം" -> MalayalamFontFile;
	        default -> KannadaFontFile;
	    };
		
	}

	/**
	 * Upper bounds are inclusive: exactly 800, 1200 or 1920 px fall into the smaller size.
	 */
	private static float calculateFontSize(int screenWidth) {
        if (screenWidth <= 800) { 
            return 8.0f;
        } else if (screenWidth <= 1200) {
            return 9.0f;
        } else if (screenWidth <= 1920) {
            return 10.0f;
        } else {
            return 11.0f;
        }
    }
	
	/**
	 * Because of the else-if chain, each font fills at most one slot, the first test it passes,
	 * except that a font passing the Sanskrit test that also renders Marathi fills MarathiFont too. A
	 * later font in getAllFonts order overwrites an earlier one for the same slot. A font covering
	 * Devanagari therefore never becomes TeluguFont or EnglishFont.
	 */
	public static void assignDefaultFont() {
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		Font fonts[] = ge.getAllFonts();
		for (Font f : fonts) {
		    // can this font render the sample word of each script?
		    int supportsDeva = f.canDisplayUpTo("संस्कृत");  // Sanskrit word
		    int supportsTelugu = f.canDisplayUpTo("తెలుగు");  // Telugu word
		    int supportsHindi   = f.canDisplayUpTo("हिंदी"); // Hindi word
		    int supportsMalayalam   = f.canDisplayUpTo("മലയാളം"); // Malayalam word
		    int supportsMarathi   = f.canDisplayUpTo("मराठी"); // Marathi word
		    int supportsBengali   = f.canDisplayUpTo("বাংলা"); // Bengali word
		    int supportsGujrati   = f.canDisplayUpTo("ગુજરાતી"); // Gujarati word
		    int supportsOdiya   = f.canDisplayUpTo("ଓଡ଼ିଆ"); // Odiya word
		    int supportsPunjabi   = f.canDisplayUpTo("ਪੰਜਾਬੀ"); // Punjabi word
		    int supportsTamil   = f.canDisplayUpTo("தமிழ்"); // Tamil word
		    int supportsEng   = f.canDisplayUpTo("English"); // English word
		    if (supportsDeva == -1) {   // -1 means “all glyphs rendered”
		    	DevnagariFont = f;
		    	if (supportsMarathi == -1) {
		    		MarathiFont = f;
		    	}
		    }
		    else if(supportsTelugu == -1) {
		    	TeluguFont = f;
		    }
		    else if (supportsHindi == -1) {   // -1 means “all glyphs rendered”
		    	DevnagariFont = f;
		    }
		    else if (supportsMalayalam == -1) {   // -1 means “all glyphs rendered”
		    	MalayalamFont = f;
		    }
		    else if (supportsMarathi == -1) {   // -1 means “all glyphs rendered”
		    	MarathiFont = f;
		    }
		    else if (supportsBengali == -1) {   // -1 means “all glyphs rendered”
		    	BengaliFont = f;
		    }
		    else if (supportsGujrati == -1) {   // -1 means “all glyphs rendered”
		    	GujaratiFont = f;
		    }
		    else if (supportsOdiya == -1) {   // -1 means “all glyphs rendered”
		    	OdiyaFont = f;
		    }
		    else if (supportsPunjabi == -1) {   // -1 means “all glyphs rendered”
		    	PunjabiFont = f;
		    }
		    else if (supportsTamil == -1) {   // -1 means “all glyphs rendered”
		    	TamilFont = f;
		    }
		    else if (supportsEng == -1) {   // -1 means “all glyphs rendered”
		    	EnglishFont = f;
		    }
		}
		
	}
}
