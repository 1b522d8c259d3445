/*
 * Lets the user drag the top and bottom page margins on the vertical ruler. The page is the one
 * under the pointer's logical y. On a press within 8 units of a margin line, its index is stored
 * in draggingPageIndex alongside draggingMargin (-1 top, 1 bottom, 0 none). A drag then keeps
 * measuring against that page even after the pointer leaves it. Release resets both fields, and
 * mouse moves only change the cursor.
 */
package gui;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Mouse handler for the vertical ruler. Allows dragging the top and bottom
 * margin indicators to adjust the page margins.
 */
class VerticalRulerMouseHandler extends MouseAdapter {
    final KavanaTextPane.VerticalRuler ruler;
    private final KavanaTextPane canvas;

    VerticalRulerMouseHandler(KavanaTextPane.VerticalRuler ruler, KavanaTextPane canvas) {
        this.ruler = ruler;
        this.canvas = canvas;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        double ly = ruler.toLogicalY(e.getY());
        int pageIdx = canvas.getPageIndexAtY((int) Math.round(ly));
        int py = canvas.getPageY(pageIdx);
        int topY = py + canvas.getMarginTop();
        int bottomY = py + canvas.getPageHeight(pageIdx) - canvas.getMarginBottom();
        // The top line is tested first, so it is chosen when both lines are within 8 units.
        if (Math.abs(ly - topY) <= 8) {
            ruler.draggingMargin = -1;
            ruler.draggingPageIndex = pageIdx;
        } else if (Math.abs(ly - bottomY) <= 8) {
            ruler.draggingMargin = 1;
            ruler.draggingPageIndex = pageIdx;
        } else {
            ruler.draggingMargin = 0;
            ruler.draggingPageIndex = -1;
        }
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        if (ruler.draggingMargin == 0) return;
        double ly = ruler.toLogicalY(e.getY());
        // Uses the page recorded on press rather than the one now under the pointer. Example: page
        // y 1000 and pointer 1085 give a top margin of 85.
        int py = canvas.getPageY(ruler.draggingPageIndex);
        if (ruler.draggingMargin < 0) {
            canvas.setMarginTop((int) Math.round(ly - py));
        } else {
            // Counts back from the page's bottom edge: page y 1000, height 800 and pointer 1740
            // give a bottom margin of 60.
            canvas.setMarginBottom((int) Math.round(py
                + canvas.getPageHeight(ruler.draggingPageIndex) - ly));
        }
        ruler.repaint();
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        ruler.draggingMargin = 0;
        ruler.draggingPageIndex = -1;
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        double ly = ruler.toLogicalY(e.getY());
        // Hover uses the same page lookup and 8-unit tolerance as mousePressed, so the resize
        // cursor appears exactly where a press would start a drag.
        int pageIdx = canvas.getPageIndexAtY((int) Math.round(ly));
        int py = canvas.getPageY(pageIdx);
        int topY = py + canvas.getMarginTop();
        int bottomY = py + canvas.getPageHeight(pageIdx) - canvas.getMarginBottom();
        boolean nearMarker = Math.abs(ly - topY) <= 8
            || Math.abs(ly - bottomY) <= 8;
        ruler.setCursor(Cursor.getPredefinedCursor(
            nearMarker ? Cursor.N_RESIZE_CURSOR : Cursor.DEFAULT_CURSOR));
    }
}
