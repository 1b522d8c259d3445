package textProcessor;

import java.awt.GraphicsEnvironment;

/**
 * Supplies the font family names installed on this machine.
 */
public class Formatting {
    public String[] getAllFonts(){
        // Providing an Array of all the supported fonts
         GraphicsEnvironment env =
                GraphicsEnvironment.getLocalGraphicsEnvironment();
        // Family names only, so bold and italic faces of one family are not listed separately.
        String fonts[] =
                env.getAvailableFontFamilyNames();
        return fonts;
    }

}
