/*
 * Draws a highlight as a two-pixel line under the text instead of filling its background. All
 * drawing happens in paintLayer, and paint is left empty. paintLayer picks the color, works out
 * the rectangle of the highlighted span within the given view, and draws two stacked one-pixel
 * lines along the bottom of that rectangle.
 */
package melnonex;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.LayeredHighlighter;
import javax.swing.text.Position;
import javax.swing.text.View;

/**
 * A highlighter whose painter underlines the text (e.g. a sentence marked by the grammar check)
 * instead of filling its background.
 */
public class UnderlineHighlighter extends DefaultHighlighter {

    public static class UnderlineHighlightPainter extends LayeredHighlighter.LayerPainter {
        private final Color color;

        public UnderlineHighlightPainter(Color color) {
            this.color = color;
        }

        @Override
        public void paint(Graphics g, int offs0, int offs1, Shape bounds, JTextComponent c) {
            // Only layered painting is used.
        }

        @Override
        public Shape paintLayer(Graphics g, int offs0, int offs1, Shape bounds, JTextComponent c, View view) {
            // A null color falls back to the component's selection color.
            g.setColor(color == null ? c.getSelectionColor() : color);
            Rectangle r;
            // When the span covers the whole view, the given bounds already are its area.
            // Otherwise modelToView narrows it to the span alone, from offs0 to offs1.
            if (offs0 == view.getStartOffset() && offs1 == view.getEndOffset()) {
                r = bounds instanceof Rectangle rect ? rect : bounds.getBounds();
            } else {
                try {
                    Shape shape = view.modelToView(offs0, Position.Bias.Forward, offs1, Position.Bias.Backward, bounds);
                    r = shape instanceof Rectangle rect ? rect : shape.getBounds();
                } catch (BadLocationException e) {
                    // If the offsets cannot be mapped, nothing is drawn and no painted area is
                    // returned.
                    return null;
                }
            }
            // The lines at y and y+1 are the rectangle's two bottom pixel rows. For example, r.y
            // 10 and height 16 give lines at 24 and 25.
            int y = r.y + r.height - 2;
            g.drawLine(r.x, y, r.x + r.width, y);
            g.drawLine(r.x, y + 1, r.x + r.width, y + 1);
            return r;
        }
    }
}
