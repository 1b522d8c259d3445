package renbenex;

import gui.KavanaTextPane;

import java.awt.Font;
import java.awt.Toolkit;
import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.List;

/**
 * Measures the pixel x position where each code point starts within a line.
 *
 * <p>The line's text is laid out as a whole, with each character's font taken
 * from the editor's style at that position, so that shaping across characters
 * is reflected in the positions.
 */
public final class AksharSthaana {

    private AksharSthaana() {
    }

    /** The x position (pixels) where a code point starts, and its char index in the line. */
    public static final class CodePointPosition {
        public final int charIndex;
        public final double x;

        CodePointPosition(int charIndex, double x) {
            this.charIndex = charIndex;
            this.x = x;
        }
    }

    /**
     * Returns, for each code point in the given paragraph, the pixel x position
     * where that code point starts (plus one trailing entry at the end of the
     * line's text). Entries are in ascending char index order.
     */
    public static List<CodePointPosition> measureLine(KavanaTextPane editor, int lineIndex) {
        KavanaTextPane.ParagraphInfo line = editor.getParagraphInfoByIndex(lineIndex);
        String text = line.text;
        List<CodePointPosition> result = new ArrayList<>();
        // TextLayout rejects empty text, so an empty line returns only the trailing entry at x 0.
        if (text.isEmpty()) {
            result.add(new CodePointPosition(0, 0.0));
            return result;
        }
        int dpi = Toolkit.getDefaultToolkit().getScreenResolution();
        Font[] fontPerChar = new Font[text.length()];
        for (int i = 0; i < text.length(); i++) {
            KavanaTextPane.StyleInfo style = editor.getStyleAt(line.startOffset + i);
            int awtStyle = (style.bold ? Font.BOLD : 0) | (style.italic ? Font.ITALIC : 0);
            // scale the style's size from 96 dpi to the screen resolution
            int pixelSize = Math.max(1, Math.round(style.fontSize * dpi / 96.0F));
            fontPerChar[i] = new Font(style.fontFamily, awtStyle, pixelSize);
        }
        // Runs of characters sharing one font get a single FONT attribute.
        AttributedString as = new AttributedString(text);
        // Example: fonts A, A, B give spans [0,2) and [2,3), so every char gets exactly one FONT
        // attribute.
        for (int span = 0, j; span < text.length(); span = j) {
            j = span + 1;
            while (j < text.length() && fontPerChar[j].equals(fontPerChar[span])) j++;
            as.addAttribute(TextAttribute.FONT, fontPerChar[span], span, j);
        }
        // Identity transform with antialiasing and fractional metrics, so x positions keep
        // sub-pixel precision.
        FontRenderContext frc = new FontRenderContext(null, true, true);
        TextLayout layout = new TextLayout(as.getIterator(), frc);
        for (int charIndex = 0; charIndex < text.length(); ) {
            // The first caret shape is the strong caret; its left edge is taken as where the code
            // point starts.
            double x = layout.getCaretShapes(charIndex)[0].getBounds2D().getX();
            result.add(new CodePointPosition(charIndex, x));
            // Stepping by charCount gives one entry per code point and skips the low half of a
            // surrogate pair.
            charIndex += Character.charCount(text.codePointAt(charIndex));
        }
        // Trailing entry at the end of the line's text.
        double end = layout.getCaretShapes(text.length())[0].getBounds2D().getX();
        result.add(new CodePointPosition(text.length(), end));
        return result;
    }
}
