package commons;

import java.awt.Color;

public class ThemeColor {

    /**
     * Background of the right-hand panels: the light grey of the ribbon's tab strip, so the
     * panels sit with the ribbon.
     */
    public static Color getThemeColor() {
        return new Color(0xF3, 0xF3, 0xF3);
    }

}
