/*
 * Lets the user drag the left and right page margins on the horizontal ruler. Every event converts
 * the mouse x to logical units through the ruler and compares it with the margin lines of the
 * topmost visible page. A press within 8 units of a line sets the ruler's draggingMargin (-1 left,
 * 1 right, 0 none), drags turn the pointer position into a new margin, and release clears the
 * field.
 */
package gui;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Mouse handler for the horizontal ruler. Allows dragging the left and right
 * margin indicators to adjust the page margins.
 */
class RulerMouseHandler extends MouseAdapter {
    final KavanaTextPane.Ruler ruler;
    private final KavanaTextPane canvas;

    RulerMouseHandler(KavanaTextPane.Ruler ruler, KavanaTextPane canvas) {
        this.ruler = ruler;
        this.canvas = canvas;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        double lx = ruler.toLogicalX(e.getX());
        int page = canvas.getTopVisiblePageIndex();
        int px = canvas.getPageX(page);
        int leftX = px + canvas.getMarginLeft();
        int rightX = px + canvas.getPageWidth(page) - canvas.getMarginRight();
        // The left line is tested first, so when both lines are within 8 units the left margin is
        // the one dragged.
        if (Math.abs(lx - leftX) <= 8) {
            ruler.draggingMargin = -1;
        } else if (Math.abs(lx - rightX) <= 8) {
            ruler.draggingMargin = 1;
        } else {
            ruler.draggingMargin = 0;
        }
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        if (ruler.draggingMargin == 0) return;
        double lx = ruler.toLogicalX(e.getX());
        int page = canvas.getTopVisiblePageIndex();
        int px = canvas.getPageX(page);
        if (ruler.draggingMargin < 0) {
            // The margin is the distance from the page's left edge: with page x 100 and the
            // pointer at 172.4, the left margin becomes 72.
            canvas.setMarginLeft((int) Math.round(lx - px));
        } else {
            // Measured back from the page's right edge: page x 100, width 600 and pointer 640 give
            // a right margin of 60.
            canvas.setMarginRight(
                (int) Math.round(px + canvas.getPageWidth(page) - lx));
        }
        ruler.repaint();
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        ruler.draggingMargin = 0;
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        double lx = ruler.toLogicalX(e.getX());
        int page = canvas.getTopVisiblePageIndex();
        int px = canvas.getPageX(page);
        int leftX = px + canvas.getMarginLeft();
        int rightX = px + canvas.getPageWidth(page) - canvas.getMarginRight();
        boolean nearMarker = Math.abs(lx - leftX) <= 8
            || Math.abs(lx - rightX) <= 8;
        ruler.setCursor(Cursor.getPredefinedCursor(
            nearMarker ? Cursor.E_RESIZE_CURSOR : Cursor.DEFAULT_CURSOR));
    }
}
