package gui;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Vector drawing shapes rendered in an overlay above the KavanaTextPane, as a
 * {@link KavanaTextPane.CanvasExtension}. Body shapes are painted on the page
 * they resolve to; header/footer shapes are <em>furniture</em>, repeated onto
 * every visible page and clipped to each page. Shapes can also be emitted as
 * PDF path operators.
 */
public class ShapePanel extends JComponent implements KavanaTextPane.CanvasExtension {

    private final KavanaTextPane canvas;

    /**
     * Volatile so a list assigned on another thread is seen here. shapeAt reads the reference once
     * and iterates that one list.
     */
    private volatile List<Shape> shapes = Collections.emptyList();
    private final Map<Long, Resolved> resolved = new HashMap<>();

    private ShapeType drawTool = null;       // null = select mode
    /**
     * -1 means nothing is selected; editingId uses -1 the same way.
     */
    private long selectedId = -1;
    /**
     * Insertion order is kept.
     */
    private final Set<Long> selection = new LinkedHashSet<>();
    private Color defaultFill = new Color(0x4F81BD);
    private Color defaultStroke = new Color(0x2F4F7F);
    private float defaultStrokeWidth = 2f;
    private Drag drag = Drag.NONE;
    private Point2D.Double dragStartLogical;
    private Point2D.Double dragNowLogical;
    private final List<Point2D.Double> polyPts = new ArrayList<>();
    private long editingId = -1;

    /** Geometry of a shape resolved to a page: position relative to the page
     *  origin, size, and the origin itself for absolute document coordinates. */
    private static final class Resolved {
        final int page;
        final double relX, relY, w, h;
        final double pageOriginX, pageOriginY;
        Resolved(int page, double relX, double relY, double w, double h,
                 double pox, double poy) {
            this.page = page; this.relX = relX; this.relY = relY;
            this.w = w; this.h = h;
            pageOriginX = pox; pageOriginY = poy;
        }
        /**
         * Absolute document coordinates are the page origin plus the page-relative offset.
         */
        double absX() { return pageOriginX + relX; }
        double absY() { return pageOriginY + relY; }
    }

    /** Current mouse interaction. */
    private enum Drag {
        NONE,
        DRAW,
        MOVE,
        RESIZE,
        ROTATE,
        TEXT
    }


    private static Path2D.Double bodyPath(Shape s, double x, double y) {
        Path2D.Double p = new Path2D.Double(Path2D.WIND_NON_ZERO);
        switch (s.type) {
            case LINE, ARROW, DOUBLE_ARROW -> {
                Point2D.Double a = lineStart(s, x, y), b = lineEnd(s, x, y);
                p.moveTo(a.x, a.y);
                p.lineTo(b.x, b.y);
            }
            case RECTANGLE, IMAGE, TEXTBOX -> p.append(new Rectangle2D.Double(x, y, s.w, s.h), false);
            case ROUNDED_RECT -> {
                // The corner arc is a quarter of the shorter side, e.g. 10 for an 80 by 40 box.
                double arc = Math.min(s.w, s.h) * 0.25;
                p.append(new RoundRectangle2D.Double(x, y, s.w, s.h, arc, arc), false);
            }
            case ELLIPSE -> p.append(new Ellipse2D.Double(x, y, s.w, s.h), false);
            case TRIANGLE -> {
                p.moveTo(x + s.w / 2, y); p.lineTo(x + s.w, y + s.h); p.lineTo(x, y + s.h); p.closePath();
            }
            case DIAMOND -> {
                p.moveTo(x + s.w / 2, y); p.lineTo(x + s.w, y + s.h / 2);
                p.lineTo(x + s.w / 2, y + s.h); p.lineTo(x, y + s.h / 2); p.closePath();
            }
            case TRAPEZOID -> {
                p.moveTo(x, y); p.lineTo(x + s.w, y + s.h); p.lineTo(x, y + s.h); p.closePath();
            }
            case PENTAGON, HEXAGON -> fitPolygon(p, sidesOf(s), x, y, s.w, s.h);
            case PATH -> {
                // Encoded against the unit square; scale to the bounding box.
                Path2D.Double unit = decodePath(s.path);
                AffineTransform fit = new AffineTransform();
                // Translate before scale so unit coordinates 0..1 map to x..x+w and y..y+h.
                fit.translate(x, y);
                fit.scale(s.w, s.h);
                p.append(unit.getPathIterator(fit), false);
            }
        }
        // Rotation and flips apply about the box centre, only for rotatable types.
        if (s.type.isRotatable() && (s.rot != 0 || s.flipH || s.flipV)) {
            // Read bottom up, these steps move the centre to the origin, flip, rotate, then move
            // back. A flip therefore mirrors the shape in its own frame before it is rotated.
            AffineTransform at = new AffineTransform();
            double cx = x + s.w / 2, cy = y + s.h / 2;
            at.translate(cx, cy);
            at.rotate(Math.toRadians(s.rot));
            at.scale(s.flipH ? -1 : 1, s.flipV ? -1 : 1);
            at.translate(-cx, -cy);
            p.transform(at);
        }
        return p;
    }

    private static Path2D.Double arrowHead(Shape s, double x, double y) {
        if (s.type != ShapeType.ARROW && s.type != ShapeType.DOUBLE_ARROW) return null;
        Point2D.Double a = lineStart(s, x, y), b = lineEnd(s, x, y);
        double len = Math.hypot(b.x - a.x, b.y - a.y);
        // A zero-length line gives no direction for atan2, so no head is drawn.
        if (len < 1e-6) return null;
        boolean both = s.type == ShapeType.DOUBLE_ARROW;
        Path2D.Double p = new Path2D.Double();
        addHead(p, s, b, a, len, both);
        if (both) addHead(p, s, a, b, len, true);
        return p;
    }

    private static void addHead(Path2D.Double p, Shape s, Point2D.Double tip,
                                Point2D.Double from, double len, boolean shared) {
        double ang = Math.atan2(tip.y - from.y, tip.x - from.x);
        double head = Math.max(10f, s.strokeWidth * 4);
        // The head is at least 10 units or four stroke widths long, and never longer than the
        // line. With two heads each gets at most half, so they cannot overlap. A stroke width of 5
        // on a 30-unit double arrow gives min(20, 15) = 15.
        head = Math.min(head, shared ? len / 2 : len);
        // Each barb sits 25 degrees either side of the shaft, measured back from the tip.
        double spread = Math.toRadians(25);
        p.moveTo(tip.x, tip.y);
        p.lineTo(tip.x - head * Math.cos(ang - spread), tip.y - head * Math.sin(ang - spread));
        p.lineTo(tip.x - head * Math.cos(ang + spread), tip.y - head * Math.sin(ang + spread));
        p.closePath();
    }

    private static void paintShape(Graphics2D g, Shape s, double x, double y) {
        Path2D.Double body = bodyPath(s, x, y);
        // Linear types are never filled, and a fill or stroke with alpha 0 is skipped.
        if (!s.type.isLinear() && (s.fill >>> 24) != 0) {
            g.setColor(color(s.fill));
            g.fill(body);
        }
        // Shape text is painted between the fill and the outline.
        if (s.text != null)
            s.text.paint(g, x, y, s.w, s.h);
        if ((s.stroke >>> 24) != 0 && s.strokeWidth > 0) {
            g.setColor(color(s.stroke));
            g.setStroke(new BasicStroke(s.strokeWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            g.draw(body);
            Path2D.Double head = arrowHead(s, x, y);
            // The head is filled in the current stroke colour, and only when the outline is drawn.
            if (head != null) g.fill(head);
        }
    }

    // ---- vector PDF emission ------------------------------------------------
    // PDF user space has its origin at the bottom left, so y is flipped against pageH.

    private static String n(double v) { return String.format(Locale.ROOT, "%.3f", v); }

    /** ARGB composited over white, as a PDF "r g b" triple. */
    private static String rgb(int argb) {
        double a = (argb >>> 24) / 255.0;
        double r = ((argb >> 16) & 0xFF) / 255.0, g = ((argb >> 8) & 0xFF) / 255.0, b = (argb & 0xFF) / 255.0;
        // Each channel is blended over white as 1 - a*(1 - c), since the PDF output carries no
        // alpha. For example, 0x80FF0000 gives a = 0.502 and "1.0000 0.4980 0.4980".
        r = 1 - a * (1 - r); g = 1 - a * (1 - g); b = 1 - a * (1 - b);
        // Locale.ROOT keeps a dot as the decimal separator, which PDF numbers need whatever the
        // default locale.
        return String.format(Locale.ROOT, "%.4f %.4f %.4f", r, g, b);
    }

    /** Append a java Path2D as PDF path operators, scaled and flipped against pageH. */
    private static void appendPdfPath(StringBuilder sb, Path2D path, double pageH, double scale) {
        double[] c = new double[6]; double cx = 0, cy = 0;
        for (PathIterator it = path.getPathIterator(null); !it.isDone(); it.next()) {
            switch (it.currentSegment(c)) {
                case PathIterator.SEG_MOVETO -> {
                    // Only y is flipped. With pageH 842 and scale 1, a point at y 100 is written
                    // as 742.
                    sb.append(n(c[0] * scale)).append(' ').append(n(pageH - c[1] * scale)).append(" m\n");
                    cx = c[0]; cy = c[1];
                }
                case PathIterator.SEG_LINETO -> {
                    sb.append(n(c[0] * scale)).append(' ').append(n(pageH - c[1] * scale)).append(" l\n");
                    cx = c[0]; cy = c[1];
                }
                case PathIterator.SEG_QUADTO -> {  // raise the quadratic handle into a cubic
                    // A quadratic from P0 through handle Q to P2 becomes a cubic with handles P0 +
                    // 2/3(Q - P0) and P2 + 2/3(Q - P2). cx/cy hold the current point in unscaled
                    // units, so scaling is applied only when writing.
                    double c1x = cx + 2.0 / 3 * (c[0] - cx), c1y = cy + 2.0 / 3 * (c[1] - cy);
                    double c2x = c[2] + 2.0 / 3 * (c[0] - c[2]), c2y = c[3] + 2.0 / 3 * (c[1] - c[3]);
                    sb.append(n(c1x * scale)).append(' ').append(n(pageH - c1y * scale)).append(' ')
                      .append(n(c2x * scale)).append(' ').append(n(pageH - c2y * scale)).append(' ')
                      .append(n(c[2] * scale)).append(' ').append(n(pageH - c[3] * scale)).append(" c\n");
                    cx = c[2]; cy = c[3];
                }
                case PathIterator.SEG_CUBICTO -> {
                    sb.append(n(c[0] * scale)).append(' ').append(n(pageH - c[1] * scale)).append(' ')
                      .append(n(c[2] * scale)).append(' ').append(n(pageH - c[3] * scale)).append(' ')
                      .append(n(c[4] * scale)).append(' ').append(n(pageH - c[5] * scale)).append(" c\n");
                    cx = c[4]; cy = c[5];
                }
                case PathIterator.SEG_CLOSE -> sb.append("h\n");
            }
        }
    }

    /** One shape: fill and/or stroke with round caps and joins. */
    private static void appendPdfShape(StringBuilder sb, Shape s, double x, double y,
                                       double pageH, double scale) {
        boolean doFill = !s.type.isLinear() && (s.fill >>> 24) != 0;
        boolean doStroke = (s.stroke >>> 24) != 0 && s.strokeWidth > 0;
        if (!doFill && !doStroke) return;
        Path2D.Double body = bodyPath(s, x, y);
        // q/Q bracket the shape so its colours, width, cap and join do not carry over to later
        // content.
        sb.append("q\n");
        if (doFill) sb.append(rgb(s.fill)).append(" rg\n");
        if (doStroke) {
            sb.append(rgb(s.stroke)).append(" RG\n");
            // The width scales with the coordinates. "1 J 1 j" sets round caps and joins to match
            // the screen stroke.
            sb.append(n(s.strokeWidth * scale)).append(" w\n1 J 1 j\n");
        }
        appendPdfPath(sb, body, pageH, scale);
        // B fills then strokes, f only fills, S only strokes.
        sb.append(doFill && doStroke ? "B\n" : doFill ? "f\n" : "S\n");
        Path2D.Double head = arrowHead(s, x, y);   // arrowheads are filled in the stroke colour
        if (head != null && doStroke) {
            // The head fill reuses the stroke colour as the nonstroking colour.
            sb.append(rgb(s.stroke)).append(" rg\n");
            appendPdfPath(sb, head, pageH, scale);
            sb.append("f\n");
        }
        sb.append("Q\n");
    }

    /** A shape's text as filled glyph outlines in their colours. */
    private static void appendPdfText(StringBuilder sb, Shape s, double x, double y,
                                      double pageH, double scale) {
        if (s.text.isEmpty()) return;
        sb.append("q\n");
        s.text.collectGlyphs(x, y, s.w, s.h, (shape, color) -> {
            // The colour is set per glyph, since glyphs may differ in colour.
            sb.append(rgb(color.getRGB())).append(" rg\n");
            appendPdfPath(sb, new Path2D.Double(shape), pageH, scale);
            sb.append("f\n");
        });
        sb.append("Q\n");
    }

    private Point2D.Double toPanel(double lx, double ly) {
        Point2D.Double c = canvas.logicalToComponent(lx, ly);
        // convertPoint works on integer points, so panel positions are rounded to whole pixels.
        Point p = SwingUtilities.convertPoint(canvas, (int) Math.round(c.x), (int) Math.round(c.y), this);
        return new Point2D.Double(p.x, p.y);
    }

    private Point2D.Double toLogical(Point panelPt) {
        Point c = SwingUtilities.convertPoint(this, panelPt, canvas);
        return canvas.componentToLogical(c.x, c.y);
    }

    @Override
    protected void paintComponent(Graphics g0) {
     syncHfMode();
     syncToolbarColors();
     // Page resolution must be current before page positions are read below.
     ensureResolved();
     // Work on a copy so the transforms, clips and composite set here never reach the caller's
     // Graphics. The copy is disposed in finally.
     Graphics2D g = (Graphics2D) g0.create();
     try {
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Point2D.Double origin = toPanel(0, 0);
        double zoom = canvas.getZoom();
        Graphics2D lg = (Graphics2D) g.create();
        lg.translate(origin.x, origin.y);
        // lg maps logical units to panel pixels: it translates to the logical origin first, then
        // scales by zoom.
        lg.scale(zoom, zoom);
        // Furniture repeats on every page; paint only the pages under the
        // clip and clip each shape to its own page.
        int firstPg = 0, lastPg = Math.max(0, canvas.getTotalPages() - 1);
        // Read from lg, these bounds are in logical units. With no clip, every page is painted.
        Rectangle vis = lg.getClipBounds();
        if (vis != null) {
            firstPg = canvas.getPageIndexForLogicalY(vis.y);
            // lastPg never falls below firstPg, so at least one page is visited.
            lastPg = Math.max(firstPg, canvas.getPageIndexForLogicalY(vis.y + vis.height));
        }
        for (Shape s : shapes) {
            if (s.isFurniture()) {
                if (canvas.getTotalPages() == 0) continue;   // hidden until a page exists
                for (int pg = firstPg; pg <= lastPg; pg++) {
                    Resolved fr = furnitureResolved(s, pg);
                    // A fresh child per page keeps one page's clip from narrowing the next.
                    Graphics2D sg = (Graphics2D) lg.create();
                    sg.clip(canvas.getPageBounds(pg));
                    paintShape(sg, s, fr.absX(), fr.absY());
                    sg.dispose();
                }
                continue;
            }
            Resolved r = resolved.get(s.id);
            if (r == null) continue;   // not resolved to a page
            Graphics2D sg = (Graphics2D) lg.create();
            sg.clip(canvas.getPageBounds(r.page));
            paintShape(sg, s, r.absX(), r.absY());
            sg.dispose();
        }
        if (editingId >= 0)
            paintTextEditing(lg);
        if (drawTool == ShapeType.POLYGON && !polyPts.isEmpty())
            paintPolygonPreview(lg);
        if (drag == Drag.DRAW && dragStartLogical != null && dragNowLogical != null && drawTool != null) {
            // Translucent live preview of the shape being drawn.
            Shape preview = previewShape();
            // The composite is set only after all stored shapes are painted, so only the preview
            // is translucent.
            lg.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.6f));
            paintShape(lg, preview, Math.min(dragStartLogical.x, dragNowLogical.x),
                                    Math.min(dragStartLogical.y, dragNowLogical.y));
        }
        lg.dispose();
        // paintSelection gets g, not lg, so handles keep a fixed pixel size at every zoom.
        paintSelection(g);   // handles are painted in panel space, unscaled
     } finally {
        g.dispose();
     }
    }

    private void paintSelection(Graphics2D g) {
        Color blue = new Color(0x2B7BFF);
        List<Shape> sel = selectedShapes();
        if (sel.size() > 1) {   // each selected shape gets its own dotted outline
            g.setColor(new Color(0x992B7BFF, true));
            g.setStroke(new BasicStroke(1f, 0, 0, 10f, new float[] {2, 3}, 0));
            for (Shape s : sel) {
                Resolved r = resolved.get(s.id);
                if (r == null) continue;
                Point2D.Double a = toPanel(r.absX(), r.absY()),
                               b = toPanel(r.absX() + r.w, r.absY() + r.h);
                g.draw(new Rectangle2D.Double(a.x, a.y, b.x - a.x, b.y - a.y));
            }
            // With several shapes selected, the handles belong to the union box, in
            // boxHandlePoints order, as handleAt expects.
            Rectangle2D.Double u = unionAbs(sel);
            if (u == null) return;
            g.setColor(blue);
            g.setStroke(new BasicStroke(1f, 0, 0, 10f, new float[] {4, 3}, 0));
            Point2D.Double a = toPanel(u.x, u.y), b = toPanel(u.x + u.width, u.y + u.height);
            g.draw(new Rectangle2D.Double(a.x, a.y, b.x - a.x, b.y - a.y));
            g.setStroke(new BasicStroke(1f));
            for (Point2D.Double hp : boxHandlePoints(u))
                paintHandle(g, hp);
            return;
        }
        int i = indexOf(selectedId);
        if (i < 0 || !resolved.containsKey(selectedId)) return;
        g.setColor(blue);
        g.setStroke(new BasicStroke(1f, 0, 0, 10f, new float[] {4, 3}, 0));
        Shape s = shapes.get(i);
        Resolved r = resolved.get(selectedId);
        List<Point2D.Double> hps = handlePoints(s, r);
        if (!s.type.isLinear()) {
            Path2D.Double box = new Path2D.Double();   // the four box corners, screen-space
            // Indices 0, 2, 4 and 6 are the rotated corners, so the outline follows the rotation.
            box.moveTo(hps.get(0).x, hps.get(0).y);
            box.lineTo(hps.get(2).x, hps.get(2).y);
            box.lineTo(hps.get(4).x, hps.get(4).y);
            box.lineTo(hps.get(6).x, hps.get(6).y);
            box.closePath();
            g.draw(box);
        }
        g.setStroke(new BasicStroke(1f));
        // Only rotatable types have a ninth point, the rotate handle at index 8.
        if (hps.size() > 8) // connector line to the rotate handle
            g.draw(new Line2D.Double(hps.get(1).x, hps.get(1).y, hps.get(8).x, hps.get(8).y));
        for (int hi = 0; hi < hps.size(); hi++) {
            if (hi == 8) paintRotateHandle(g, hps.get(hi));
            else paintHandle(g, hps.get(hi));
        }
    }

    private void paintHandle(Graphics2D g, Point2D.Double hp) {
        // An 8 by 8 square centred on the point.
        Rectangle2D.Double hr = new Rectangle2D.Double(hp.x - 4, hp.y - 4, 8, 8);
        g.setColor(Color.WHITE);
        g.fill(hr);
        g.setColor(new Color(0x2B7BFF));
        g.draw(hr);
    }

    private void paintRotateHandle(Graphics2D g, Point2D.Double hp) {
        // A 10 by 10 circle centred on the point.
        Ellipse2D.Double c = new Ellipse2D.Double(hp.x - 4 - 1, hp.y - 4 - 1, 10, 10);
        g.setColor(new Color(0x2B7BFF));
        g.fill(c);
        g.setColor(Color.WHITE);
        g.draw(c);
    }

    /** The four corners and four edge midpoints, clockwise from top-left:
     *  0 TL, 1 T, 2 TR, 3 R, 4 BR, 5 B, 6 BL, 7 L. */
    private List<Point2D.Double> boxHandlePoints(Rectangle2D.Double u) {
        double x = u.x, y = u.y, mx = x + u.width / 2, my = y + u.height / 2,
                rx = x + u.width, by = y + u.height;
        // This order defines the handle indices returned by handleAt. Keep it in step with
        // handlePoints.
        double[][] p = {{x, y}, {mx, y}, {rx, y}, {rx, my},
                        {rx, by}, {mx, by}, {x, by}, {x, my}};
        List<Point2D.Double> pts = new ArrayList<>();
        for (double[] q : p) pts.add(toPanel(q[0], q[1]));
        return pts;
    }

    /** Ghost shape for the drag-draw preview, in the drawn proportions. */
    private Shape previewShape() {
        double x = Math.min(dragStartLogical.x, dragNowLogical.x);
        double y = Math.min(dragStartLogical.y, dragNowLogical.y);
        double w = Math.abs(dragNowLogical.x - dragStartLogical.x);
        double h = Math.abs(dragNowLogical.y - dragStartLogical.y);
        // Dragging left or up sets the flip flags, while the box itself is normalised to positive
        // width and height.
        boolean fh = dragNowLogical.x < dragStartLogical.x, fv = dragNowLogical.y < dragStartLogical.y;
        boolean linear = drawTool.isLinear();
        if (drawTool == ShapeType.TEXTBOX)
            // A textbox previews as an unfilled box with a thin grey outline.
            return new Shape(-1, drawTool, -1, 0, 0, w, h, 0, 0xFF808080, 1f, fh, fv);
        // Id -1 marks a shape not yet stored. The position is 0,0 since paintShape receives the
        // corner directly. Linear tools get no fill.
        return new Shape(-1, drawTool, -1, 0, 0, w, h, linear ? 0 : argb(defaultFill),
                argb(defaultStroke), defaultStrokeWidth, fh, fv);
    }

    /** Panel points of the 8 handles plus (for rotatable types) the rotate
     *  handle above the top edge, along the shape's rotated up-direction. */
    private List<Point2D.Double> handlePoints(Shape s, Resolved r) {
        List<Point2D.Double> pts = new ArrayList<>();
        double x = r.absX(), y = r.absY();
        if (!s.type.isLinear()) {
            double mx = x + r.w / 2, my = y + r.h / 2, rx = x + r.w, by = y + r.h;
            double th = Math.toRadians(s.rot);
            double[][] p = {{x, y}, {mx, y}, {rx, y}, {rx, my}, {rx, by}, {mx, by}, {x, by}, {x, my}};
            for (double[] q : p) {
                Point2D.Double rp = rotateAbout(new Point2D.Double(q[0], q[1]), mx, my, th);
                pts.add(toPanel(rp.x, rp.y));
            }
            if (s.type.isRotatable()) {
                Point2D.Double top = pts.get(1);
                // The rotate handle sits 24 panel pixels from the top midpoint along the rotated
                // up-direction. It points straight up at 0 degrees and to the right at 90.
                pts.add(new Point2D.Double(top.x + Math.sin(th) * 24, top.y - Math.cos(th) * 24));
            }
            return pts;
        }
        // Linear shapes have just two handles: index 0 at the start and 1 at the end.
        Point2D.Double a = lineStart(s, x, y), b = lineEnd(s, x, y);
        pts.add(toPanel(a.x, a.y));
        pts.add(toPanel(b.x, b.y));
        return pts;
    }

    private int handleAt(Point pt) {
        if (selection.size() > 1) {   // the united bounding box carries the handles
            Rectangle2D.Double u = unionAbs(selectedShapes());
            if (u == null) return -1;
            List<Point2D.Double> pts = boxHandlePoints(u);
            for (int h = 0; h < pts.size(); h++)
                if (Math.abs(pts.get(h).x - pt.x) <= 8 && Math.abs(pts.get(h).y - pt.y) <= 8) return h;
            return -1;
        }
        int i = indexOf(selectedId);
        if (i < 0) return -1;
        Resolved r = resolved.get(selectedId);
        if (r == null) return -1;
        List<Point2D.Double> pts = handlePoints(shapes.get(i), r);
        for (int h = 0; h < pts.size(); h++)
            if (Math.abs(pts.get(h).x - pt.x) <= 8 && Math.abs(pts.get(h).y - pt.y) <= 8) return h;
        return -1;
    }

    /** Topmost selectable shape under the panel point, by filled body or by
     *  outline within tolerance; furniture resolves on the page under the point. */
    private int shapeAt(Point pt) {
        // Hit testing can run outside painting, so mode and resolution are refreshed here too.
        syncHfMode();
        ensureResolved();
        Point2D.Double lp = toLogical(pt);
        double zoom = canvas.getZoom();
        List<Shape> list = shapes;
        // Walk from the end, since later shapes are painted on top.
        for (int i = list.size() - 1; i >= 0; i--) {
            Shape s = list.get(i);
            if (!selectable(s)) continue;
            Resolved r = s.isFurniture()
                    ? (canvas.getTotalPages() == 0 ? null
                       : furnitureResolved(s, canvas.getPageIndexForLogicalY(lp.y)))
                    : resolved.get(s.id);
            // A point outside the shape's page misses, matching the page clip used when painting.
            if (r == null || !canvas.getPageBounds(r.page).contains(lp.x, lp.y)) continue;
            Path2D.Double body = bodyPath(s, r.absX(), r.absY());
            // A textbox counts as filled even with a transparent fill, so a click inside it
            // selects it.
            boolean filled = s.type == ShapeType.TEXTBOX
                    || (!s.type.isLinear() && (s.fill >>> 24) != 0);
            if (filled && body.contains(lp.x, lp.y)) return i;
            // The tolerance is a full stroke width, reaching tol/2 either side of the outline. 8 /
            // zoom keeps it at least 8 pixels wide on screen, e.g. 4 logical units at zoom 2.
            double tol = Math.max(s.strokeWidth, 8 / zoom);
            if (new BasicStroke((float) tol).createStrokedShape(body).contains(lp.x, lp.y)) return i;
        }
        return -1;
    }

}
