package gui;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Interactive drawing overlay for {@link KavanaTextPane}: draws, selects, moves,
 * resizes and rotates shapes, and edits text boxes in place.
 * It is a layered child of the canvas exposing mouse-transparent regions via
 * {@link #contains(int, int)}.
 */
public class ShapePanel extends JComponent
        implements KavanaTextPane.CanvasExtension {

    // --- Types ---------------------------------------------------------------

    /**
     * Resolution of a shape: its page and page-relative offset, plus the page
     * origin it was resolved against (absolute = origin + relative).
     */
    private static final class Resolved {
        final int page;
        final double relX, relY, w, h;
        final double pageOriginX, pageOriginY;

        Resolved(int page, double relX, double relY, double w, double h,
                 double pox, double poy) {
            this.page = page;
            this.relX = relX;
            this.relY = relY;
            this.w = w;
            this.h = h;
            this.pageOriginX = pox;
            this.pageOriginY = poy;
        }

        double absX() {
            return pageOriginX + relX;
        }

        double absY() {
            return pageOriginY + relY;
        }
    }

    private enum Drag {NONE, DRAW, MOVE, RESIZE, ROTATE, TEXT}

    // --- Fields ---------------------------------------------------------------

    private final KavanaTextPane canvas;
    /** Viewport hosting the canvas: target for forwarded wheel events. */
    private JScrollPane scrollPane;

    private volatile List<Shape> shapes = Collections.emptyList();
    /** Per-shape page resolutions, keyed by shape id. */
    private final Map<Long, Resolved> resolved = new HashMap<>();

    /** When non-null, a left-drag on empty canvas creates a shape of this type. */
    private ShapeType drawTool = null;

    /** Primary selected shape id (-1 = none). */
    private long selectedId = -1L;

    /** Multi-selection, in insertion order (oldest first). */
    private final Set<Long> selection = new LinkedHashSet<>();

    // Default styling for new shapes.
    private Color defaultStroke = new Color(0x2F4F7F);
    private float defaultStrokeWidth = 2f;

    private Drag drag = Drag.NONE;
    private Point2D.Double dragStartLogical, dragNowLogical;
    /** Selected shape captured at drag start. */
    private Shape dragOriginal;
    private Rectangle2D.Double dragOriginalAbs;
    /** The selection captured at press time; moves/scales as a group. */
    private List<Shape> dragOriginals = Collections.emptyList();
    private final Map<Long, Rectangle2D.Double> dragAbs = new HashMap<>();
    /** Resize/rotate grip being dragged (8 = rotate). */
    private int dragHandle = -1;
    /** True once this gesture has mutated the document (undo is opened lazily so a
     * pure click-to-deselect or jitter-drag never clutters the undo history). */
    private boolean dragEditStarted = false;

    // --- Polygon draw session ----------------------------------------------------

    /** Logical (page-space) vertices accepted so far. */
    private final List<Point2D.Double> polyPts = new ArrayList<>();
    /** Live cursor position for the preview. */
    private Point2D.Double polyHover;
    /** Panel-space press point of the current click, for drag-vs-click detection. */
    private Point polyPressPx;

    /** Document shape currently open for in-place text editing (-1 = not editing). */
    private long editingId = -1L;

    /** Logical-character caret and selection anchor for the edited shape. */
    private int caret, anchor;

    // --- Interaction --------------------------------------------------------

    /** Mouse-transparent everywhere except over a shape or handle (or while a tool
     * is armed / dragging), so the canvas beneath keeps caret + selection. */
    @Override
    public boolean contains(int x, int y) {
        if (!super.contains(x, y)) return false;
        // While a tool is armed or a drag runs, the whole area takes the mouse, so drag and
        // release events keep arriving even over empty canvas.
        if (drawTool != null || drag != Drag.NONE) return true;
        Point p = new Point(x, y);
        return handleAt(p) >= 0 || shapeAt(p) >= 0;
    }

    /** Cursor hint for the current tool/geometry. */
    private void updateCursor(Point p) {
        if (drawTool != null) {
            setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
            return;
        }
        if (p != null) {
            int h = handleAt(p);
            // A handle wins over the text area, so grips stay usable while editing.
            if (h >= 0) {
                setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
                return;
            }
            // Over the body of a text shape being edited -> the I-beam hints it
            // accepts caret placement and drag-selection.
            Shape es = editingShape();
            // Only a shape with a current resolution can show the I-beam.
            Resolved er = es == null ? null : resolved.get(es.id);
            if (er != null && inTextArea(es, er, toLogical(p))) {
                setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
                return;
            }
            if (shapeAt(p) >= 0) {
                setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
                return;
            }
        }
        setCursor(Cursor.getDefaultCursor());
    }

    /** Forward wheel events to the canvas scroll pane so scrolling still works
     * over the overlay. */
    private void forwardWheel(MouseWheelEvent e) {
        if (scrollPane != null)
            scrollPane.dispatchEvent(
                    SwingUtilities.convertMouseEvent(this, e, scrollPane));
    }

    private void onPressed(MouseEvent e) {
        syncHfMode();
        requestFocusInWindow();
        if (SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger()) {
            // Right-click: mirror the left-click hit-testing so the clicked shape is
            // selected (and shown as such) before its context menu opens.
            int i = shapeAt(e.getPoint());
            if (i >= 0) {
                // Right-clicking an existing selection keeps it (multi-shape menu);
                // anything else becomes a single selection first.
                activateIfFurniture(shapes.get(i), e.getPoint());
                if (!selection.contains(shapes.get(i).id)) selectShape(shapes.get(i).id);
                showShapeMenu(e.getPoint());
            }
            // Non-left presses stop here; a right-click on empty canvas does nothing.
            return;
        }
        if (!SwingUtilities.isLeftMouseButton(e)) return;
        dragStartLogical = toLogical(e.getPoint());
        dragNowLogical = dragStartLogical;
        dragEditStarted = false;

        if (drawTool == ShapeType.POLYGON) {
            polygonPress(e);
            return;
        }
        if (drawTool != null) {
            drag = Drag.DRAW;
            return;
        }

        // While editing text, a press inside the edited text goes to the text editor.
        if (isEditingText() && handleAt(e.getPoint()) < 0) {
            if (pressInEditedText(e)) return;
        }

        // Handles are tested before shape bodies, so a grip lying over another shape still acts on
        // the selection.
        int h = handleAt(e.getPoint());
        if (h >= 0) {
            captureDragSet();
            dragHandle = h;
            drag = (h == 8) ? Drag.ROTATE : Drag.RESIZE;
            return;
        }
        int i = shapeAt(e.getPoint());
        if (i >= 0) activateIfFurniture(shapes.get(i), e.getPoint());
        if (i >= 0 && e.getClickCount() >= 2
                && shapes.get(i).text != null && !e.isShiftDown()) {
            // Double-click a text box: enter editing at the click point.
            Shape tb = shapes.get(i);
            Resolved tr = resolved.get(tb.id);
            // Without a resolution the offset is -1, the same value startEditing(id) passes for
            // the default caret.
            int off = tr == null ? -1 : textOffsetAt(tb, tr, dragStartLogical);
            startEditing(tb.id, off);
        } else if (i >= 0) {
            long id = shapes.get(i).id;
            if (e.isShiftDown() || e.isControlDown() || e.isMetaDown()) {
                toggleInSelection(id);
                // Modifier clicks only toggle membership and start no drag.
                return;
            } else if (selection.contains(id)) {
                // Press on a selected shape -> gesture acts on the whole set, set
                // unchanged.
                selectedId = id;
                repaint();
            } else {
                selectShape(id);
            }
            captureDragSet();
            drag = Drag.MOVE;
        }
    }

    /** A furniture shape activates the page it was clicked on. */
    private void activateIfFurniture(Shape s, Point pt) {
        // With zero pages there is no page to map the click to.
        if (s.isFurniture() && canvas.getTotalPages() != 0)
            activateFurniturePage(s, canvas.getPageIndexForLogicalY(toLogical(pt).y));
    }

    // --- Polygon drawing -------------------------------------------------------

    public List<Point2D.Double> getPolygonInput() {
        // This is a shallow copy: the list is new, but the points are the same mutable objects.
        return new ArrayList<>(polyPts);
    }

    /** Closing/vertex tolerance: ~8px on screen at the current zoom. */
    private double polyTol() {
        // At zoom 2 this is 4 logical units, which makes the close radius 5.
        return 8 / canvas.getZoom();
    }

    /** Logical point for a polygon mouse event (Shift angle-snap off the last vertex). */
    private Point2D.Double polyPoint(MouseEvent e) {
        Point2D.Double p = toLogical(e.getPoint());
        if (e.isShiftDown() && !polyPts.isEmpty())
            p = snapAngle(polyPts.get(polyPts.size() - 1), p);
        return p;
    }

    private void polygonPress(MouseEvent e) {
        polyPressPx = e.getPoint();
        Point2D.Double p = polyPoint(e);
        if (!polyPts.isEmpty()) {
            // Click on the first vertex closes the polygon.
            if (polyPts.size() >= 3
                    && p.distance(polyPts.get(0)) <= polyTol() * 1.25) {
                finishPolygon();
                return;
            }
            // Double-click finishes (the first click of the pair already added the
            // vertex).
            if (e.getClickCount() >= 2) {
                finishPolygon();
                return;
            }
            // Ignore a repeat of the last vertex.
            if (p.distance(polyPts.get(polyPts.size() - 1)) <= polyTol()) {
                polyHover = p;
                return;
            }
        }
        polyPts.add(p);
        polyHover = p;
        repaint();
    }

    private void polygonMove(MouseEvent e) {
        if (polyPts.isEmpty()) return;
        polyHover = polyPoint(e);
        repaint();
    }

    private void polygonRelease(MouseEvent e) {
        if (polyPts.isEmpty()) return;
        Point2D.Double p = polyPoint(e);
        // Press and release within 4 screen pixels count as a click, which the press already
        // handled.
        boolean clicked = polyPressPx != null
                && polyPressPx.distance(e.getPoint()) <= 4;
        polyPressPx = null;
        // After a real drag, the release point is appended as a further vertex, unless it lies
        // within tolerance of the last one or closes on the first.
        if (!clicked && p.distance(polyPts.get(polyPts.size() - 1)) > polyTol()) {
            if (polyPts.size() >= 3
                    && p.distance(polyPts.get(0)) <= polyTol() * 1.25) {
                finishPolygon();      // drag onto the first vertex closes
                return;
            }
            polyPts.add(p);           // drag = place this vertex precisely
        }
        polyHover = p;
        repaint();
    }

    /** Regular-polygon fit: {cx, cy, circumradius, rotationDeg} from the click
     * points, centered on their centroid. */
    static double[] regularFrom(List<Point2D.Double> pts) {
        int n = pts.size();
        double cx = 0, cy = 0;
        for (Point2D.Double p : pts) {
            cx += p.x;
            cy += p.y;
        }
        // Divides by n with no guard. Both callers only get here with at least three points.
        cx /= n;
        cy /= n;
        double per = 0;
        for (int k = 0; k < n; k++)          // average side length -> circumradius
            per += pts.get(k).distance(pts.get((k + 1) % n));
        // Side s and circumradius R of a regular n-gon satisfy s = 2R·sin(π/n), so R = s /
        // (2·sin(π/n)). Four clicks around a square of side 10 give R = 10 / (2·sin 45°) ≈ 7.07.
        double radius = (per / n) / (2 * Math.sin(Math.PI / n));
        double phi0 = Math.atan2(pts.get(0).y - cy, pts.get(0).x - cx);
        // atan2 measures from +x with y growing downward. Adding 90 gives the 0 = up, clockwise
        // convention the rotate drag uses: a first click straight above the centroid gives -90 +
        // 90 = 0.
        return new double[]{cx, cy, radius, normDeg(Math.toDegrees(phi0) + 90)};
    }

    /** Finish the polygon session: three or more points build a regular polygon.
     * Returns true if a shape was added. */
    public boolean finishPolygon() {
        int n = polyPts.size();
        if (drawTool != ShapeType.POLYGON || n < 3) return false;
        double[] g = regularFrom(polyPts);
        // A radius under 2 logical units discards the clicked points but leaves the polygon tool
        // armed.
        if (g[2] < 2) {                      // collapsed: just cancel
            polyPts.clear();
            polyHover = null;
            repaint();
            return false;
        }
        long id = addRegularPolygon(n, g[0], g[1], g[2], g[3]);
        // The tool is cleared even when addShapeInternal returns a negative id.
        setDrawTool(null);                   // one-shot
        return id >= 0;
    }

    /** Create a rotatable regular polygon: bounds = the unit template's bounds scaled
     * by the circumradius, anchored rotated about the center. */
    public long addRegularPolygon(int sides, double cx, double cy,
                                  double radius, double rotationDeg) {
        // Fewer than three sides is raised to three.
        sides = Math.max(3, sides);
        double[] b = unitPolygonBounds(sides);
        double w = (b[1] - b[0]) * radius;
        double h = (b[3] - b[2]) * radius;
        // The bounds array is used as min x, max x, min y, max y of the unit polygon. Its box
        // centre need not sit on the circle centre, so that offset is scaled by the radius and
        // turned about (cx, cy), and the box is placed around the result.
        Point2D.Double bc = rotateAbout(
                new Point2D.Double(cx + radius * (b[0] + b[1]) / 2,
                        cy + radius * (b[2] + b[3]) / 2),
                cx, cy, Math.toRadians(rotationDeg));
        return addShapeInternal(ShapeType.POLYGON,
                bc.x - w / 2, bc.y - h / 2, w, h, false, false,
                normDeg(rotationDeg), sides);
    }

    /** Live preview: clicked vertices and edges, a dashed guide of the regular
     * polygon that would result, and a rubber-band edge to the cursor. */
    private void paintPolygonPreview(Graphics2D lg) {
        double z = canvas.getZoom();
        // Drawing on a copy keeps stroke and colour changes out of lg.
        Graphics2D g = (Graphics2D) lg.create();
        try {
            // Ghost guide: the regular polygon from the vertices so far + the hover.
            List<Point2D.Double> all = new ArrayList<>(polyPts);
            // A hover near a closable start is not counted, so the guide shows the polygon that
            // closing would create.
            boolean nearStart = polyHover != null && polyPts.size() >= 3
                    && polyHover.distance(polyPts.get(0)) <= polyTol() * 1.25;
            // A hover sitting on the last vertex is skipped, so the fit gets no zero-length side.
            if (polyHover != null && !nearStart
                    && polyHover.distance(all.get(all.size() - 1)) > 1e-6)
                all.add(polyHover);
            if (all.size() >= 3) {
                double[] gm = regularFrom(all);
                double[] ub = unitPolygonBounds(all.size());
                double w = gm[2] * (ub[1] - ub[0]);
                double h = gm[2] * (ub[3] - ub[2]);
                Point2D.Double bc = rotateAbout(
                        new Point2D.Double(gm[0] + gm[2] * (ub[0] + ub[1]) / 2,
                                gm[1] + gm[2] * (ub[2] + ub[3]) / 2),
                        gm[0], gm[1], Math.toRadians(gm[3]));
                // This shape has id -1 and is only drawn, never added.
                Shape gs = new Shape(-1L, ShapeType.POLYGON, -1L, 0.0, 0.0, w, h,
                        0, 0, 0f, false, false, true, 0L,
                        null, gm[3], all.size(), null);
                g.setColor(new Color(0x552B7BFF, true));
                // Width and dashes are divided by zoom so the guide stays about 1.5 screen pixels
                // wide at any zoom.
                g.setStroke(new BasicStroke((float) (1.5 / z), BasicStroke.CAP_BUTT,
                        BasicStroke.JOIN_MITER, 10f,
                        new float[]{(float) (5.0 / z), (float) (4.0 / z)}, 0));
                g.draw(bodyPath(gs, bc.x - w / 2, bc.y - h / 2));
            }
            // Clicked path + rubber band back to the first vertex (completion cue).
            g.setColor(color(argb(defaultStroke)));
            g.setStroke(new BasicStroke(Math.max(1f, defaultStrokeWidth),
                    BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            Path2D.Double line = new Path2D.Double();
            // At least one accepted vertex is required, because polyPts.get(0) is read
            // unconditionally.
            line.moveTo(polyPts.get(0).x, polyPts.get(0).y);
            for (int i = 1; i < polyPts.size(); i++)
                line.lineTo(polyPts.get(i).x, polyPts.get(i).y);
            if (polyHover != null)
                line.lineTo(nearStart ? polyPts.get(0).x : polyHover.x,
                        nearStart ? polyPts.get(0).y : polyHover.y);
            g.draw(line);
            // Vertex dots; the first turns green once the polygon can close.
            double r = 4 / z;
            for (int i = 0; i < polyPts.size(); i++) {
                Point2D.Double p = polyPts.get(i);
                g.setColor(i == 0 && nearStart ? new Color(0x2BB34A)
                        : Color.WHITE);
                g.fill(new Ellipse2D.Double(p.x - r, p.y - r, 2 * r, 2 * r));
                g.setColor(new Color(0x2B7BFF));
                g.setStroke(new BasicStroke((float) (1.2 / z)));
                g.draw(new Ellipse2D.Double(p.x - r, p.y - r, 2 * r, 2 * r));
            }
        } finally {
            g.dispose();
        }
    }

    /** Snap p to the nearest 45 degree direction from {@code from} (Shift constraint). */
    static Point2D.Double snapAngle(Point2D.Double from, Point2D.Double p) {
        double dx = p.x - from.x;
        double dy = p.y - from.y;
        double len = Math.hypot(dx, dy);
        // A zero-length offset has no direction, so a new point equal to p is returned.
        if (len < 1e-9) return new Point2D.Double(p.x, p.y);
        double step = Math.PI / 4;
        long k = Math.round(Math.atan2(dy, dx) / step);
        // Rounding an angle in -π..π gives -4..4. Folding it into 0..7 maps both -4 and 4 to W,
        // and maps -45° (up-right on screen) from -1 to 7, NE.
        k = ((k % 8) + 8) % 8;              // normalize into 0..7
        // The snapped point keeps the drag length. A length of 10 on a diagonal gives about 7.07
        // on each axis.
        double d = len / Math.sqrt(2);      // component for the diagonals
        switch ((int) k) {
            case 0:
                return new Point2D.Double(from.x + len, from.y);                     // E
            case 1:
                return new Point2D.Double(from.x + d, from.y + d);                   // SE
            case 2:
                return new Point2D.Double(from.x, from.y + len);                     // S
            case 3:
                return new Point2D.Double(from.x - d, from.y + d);                   // SW
            case 4:
                return new Point2D.Double(from.x - len, from.y);                     // W
            case 5:
                return new Point2D.Double(from.x - d, from.y - d);                   // NW
            case 6:
                return new Point2D.Double(from.x, from.y - len);                     // N
            default:
                return new Point2D.Double(from.x + d, from.y - d);                   // NE
        }
    }

    /** Keep the opposite corner fixed and scale so the ratio w:h matches
     * (w0:h0) — or the diagonal when no ratio exists. */
    static Point2D.Double keepProportions(Point2D.Double fixed,
                                          Point2D.Double p, double w0, double h0) {
        double dx = p.x - fixed.x;
        double dy = p.y - fixed.y;
        // A zero offset counts as positive. The signs keep the side of the fixed corner the cursor
        // is on, so a crossed drag still yields an inverted box.
        double sx = dx < 0 ? -1 : 1;
        double sy = dy < 0 ? -1 : 1;
        double ax = Math.abs(dx), ay = Math.abs(dy);
        // The draw constraint passes 0, 0 here, which squares the box to the larger offset.
        if (w0 <= 0 || h0 <= 0) {            // no incoming ratio: diagonal
            double m = Math.max(ax, ay);
            return new Point2D.Double(fixed.x + sx * m, fixed.y + sy * m);
        }
        // The larger ratio wins, so the result reaches at least as far as the cursor on both axes.
        // With w0=100, h0=50 and an offset of (30, 40): scale = max(0.3, 0.8) = 0.8, which gives
        // (80, 40).
        double scale = Math.max(ax / w0, ay / h0);
        return new Point2D.Double(fixed.x + sx * w0 * scale, fixed.y + sy * h0 * scale);
    }

    /** Shift constraint for the draw drag (angle snap for lines, equal
     * sides for boxes/ellipses). */
    private Point2D.Double constrainDraw(Point2D.Double start,
                                         Point2D.Double now, boolean linear, boolean shift) {
        if (!shift) return now;
        return linear ? snapAngle(start, now) : keepProportions(start, now, 0, 0);
    }

    /** Shift constraint for resize: corner handles keep proportions, and a single
     * linear shape keeps its 45-degree snap on the dragged endpoint. */
    private Point2D.Double constrainResize(Rectangle2D.Double o,
                                           Point2D.Double p) {
        Shape s = dragOriginal;
        // A single line keeps its opposite endpoint fixed. Handle 0 drags the start, so the snap
        // is taken about the end; any other handle snaps about the start.
        if (dragOriginals.size() <= 1 && s != null && s.type.isLinear()) {
            Point2D.Double a = lineStart(s, o.x, o.y);
            Point2D.Double z = lineEnd(s, o.x, o.y);
            return snapAngle(dragHandle == 0 ? z : a, p);
        }
        Point2D.Double fixed;
        // The fixed point is the diagonally opposite corner. Edge handles (odd numbers) fall
        // through unconstrained.
        switch (dragHandle) {
            case 0:
                fixed = new Point2D.Double(o.x + o.width, o.y + o.height);
                break;  // NW
            case 2:
                fixed = new Point2D.Double(o.x, o.y + o.height);
                break;  // NE
            case 4:
                fixed = new Point2D.Double(o.x, o.y);
                break;  // SE
            case 6:
                fixed = new Point2D.Double(o.x + o.width, o.y);
                break;  // SW
            default:
                return p;       // edge handles: no constraint
        }
        return keepProportions(fixed, p, o.width, o.height);
    }

    private void onDragged(MouseEvent e) {
        if (drawTool == ShapeType.POLYGON) {
            polygonMove(e);
            return;
        }
        if (drag == Drag.NONE) return;
        dragNowLogical = toLogical(e.getPoint());
        boolean shift = e.isShiftDown();
        if (drag == Drag.DRAW && drawTool != null) dragNowLogical =
                constrainDraw(dragStartLogical, dragNowLogical, drawTool.isLinear(), shift);
        double ddx = dragNowLogical.x - dragStartLogical.x;
        double ddy = dragNowLogical.y - dragStartLogical.y;
        // A tie keeps the horizontal movement.
        if (drag == Drag.MOVE && shift) {      // dominant axis only
            if (Math.abs(ddx) >= Math.abs(ddy)) ddy = 0;
            else ddx = 0;
        }

        if (drag == Drag.DRAW) {
            repaint(); // live preview
            return;
        }
        if (drag == Drag.TEXT) {
            dragInEditedText(e);
            return;
        }
        // Resize/move mutate the live shapes, so they must be undoable. Open the
        // undo record lazily — only once the pointer has genuinely moved (past a
        // small dead zone so jitter on a simple click never registers).
        if (!dragEditStarted) {
            // The dead zone is one logical unit on each axis. Returning here also skips resolveAll
            // and repaint, so nothing changes until the pointer leaves it.
            if (Math.abs(ddx) < 1 && Math.abs(ddy) < 1) return;
            beginEdit();
            dragEditStarted = true;
        }
        Rectangle2D.Double o = dragOriginalAbs;
        if (drag == Drag.MOVE) {
            replaceShapes(moveShapesBy(dragOriginals, dragAbs, ddx, ddy));
        } else if (drag == Drag.RESIZE) {
            if (dragOriginals.size() > 1)        // selection-wide resize
                applyGroupResize(o, shift ? constrainResize(o, dragNowLogical)
                        : dragNowLogical);
            else {
                // Single shape: grips drag in the shape's rotated frame, so
                // unrotate the cursor into that frame first.
                Point2D.Double pw = dragNowLogical;
                Shape ds = dragOriginal;
                // Lines are excluded because their handles are endpoints that applyResize uses
                // directly.
                if (ds != null && ds.rot != 0 && !ds.type.isLinear())
                    pw = rotateAbout(pw, o.x + o.width / 2, o.y + o.height / 2,
                            -Math.toRadians(ds.rot));
                applyResize(o, shift ? constrainResize(o, pw) : pw);
            }
        } else if (drag == Drag.ROTATE && dragOriginal != null) {
            // Angle from centre to cursor; 0 deg = up, clockwise positive.
            double ang = Math.toDegrees(Math.atan2(dragNowLogical.y - (o.y + o.height / 2),
                    dragNowLogical.x - (o.x + o.width / 2))) + 90;
            // Math.round yields a long, so ang becomes an exact multiple of 15. For example, 52 →
            // round(3.47) = 3 → 45.
            if (shift) ang = Math.round(ang / 15) * 15;     // 15 deg steps
            // Each event rotates the shape captured at press, not the live one, so successive
            // events do not accumulate.
            Shape turned = dragOriginal.withRot(ang);
            replaceShape(reanchored(turned,
                    o.x, o.y, o.width, o.height, turned.flipH, turned.flipV));
        }
        resolveAll(false);
        repaint();
    }

    private void applyResize(Rectangle2D.Double o, Point2D.Double p) {
        Shape s = dragOriginal;
        double l, t, r, b;
        boolean fh = s.flipH, fv = s.flipV;
        if (s.type.isLinear()) {
            // endpoint resize; handle 0 = start, otherwise end; flip when crossed
            Point2D.Double a = lineStart(s, o.x, o.y);
            Point2D.Double z = lineEnd(s, o.x, o.y);
            // Handle 0 moves the start; any other handle moves the end.
            if (dragHandle == 0) a = p; else z = p;
            l = Math.min(a.x, z.x);
            r = Math.max(a.x, z.x);
            t = Math.min(a.y, z.y);
            b = Math.max(a.y, z.y);
            // The flips keep the start-to-end direction once the endpoints are normalised into a
            // box.
            fh = z.x < a.x;
            fv = z.y < a.y;
        } else {
            l = o.x;
            t = o.y;
            r = o.x + o.width;
            b = o.y + o.height;
            // Handles run clockwise from NW: 0 NW, 1 N, 2 NE, 3 E, 4 SE, 5 S, 6 SW, 7 W. Handle 8
            // is rotate, so it changes nothing here.
            switch (dragHandle) {
                case 0:
                    l = p.x;
                    t = p.y;
                    break;  // NW
                case 1:
                    t = p.y;
                    break;                    // N
                case 2:
                    r = p.x;
                    t = p.y;
                    break;  // NE
                case 3:
                    r = p.x;
                    break;                    // E
                case 4:
                    r = p.x;
                    b = p.y;
                    break;  // SE
                case 5:
                    b = p.y;
                    break;                    // S
                case 6:
                    l = p.x;
                    b = p.y;
                    break;  // SW
                case 7:
                    l = p.x;
                    break;                    // W
                default:
                    break;
            }
            // Crossing the opposite edge swaps the sides so width and height stay non-negative.
            // The flip is toggled relative to the shape captured at press, since each event starts
            // from its flips.
            if (r < l) {
                double tmp = l;
                l = r;
                r = tmp;
                fh = !fh;
            }  // flip when inverted
            if (b < t) {
                double tmp = t;
                t = b;
                b = tmp;
                fv = !fv;
            }
            // The resize ran in the shape's unrotated frame: rotate the new centre
            // back about the original centre and keep the new size.
            if (s.rot != 0) {
                Point2D.Double nc = rotateAbout(
                        new Point2D.Double((l + r) / 2, (t + b) / 2),
                        o.x + o.width / 2, o.y + o.height / 2,
                        Math.toRadians(s.rot));
                double nw = r - l, nh = b - t;
                l = nc.x - nw / 2;
                t = nc.y - nh / 2;
                r = l + nw;
                b = t + nh;
            }
        }
        replaceShape(reanchored(dragOriginal, l, t, r - l, b - t, fh, fv));
    }

    private void onReleased(MouseEvent e) {
        if (drawTool == ShapeType.POLYGON) {
            polygonRelease(e);
            return;
        }
        if (drag == Drag.DRAW) {
            Point2D.Double a = dragStartLogical, b = toLogical(e.getPoint());
            // The type is read before setDrawTool(null) clears drawTool, because the text-box
            // check below still needs it.
            ShapeType type = drawTool;
            b = constrainDraw(a, b, type.isLinear(), e.isShiftDown());
            double w = Math.abs(b.x - a.x), h = Math.abs(b.y - a.y);
            drag = Drag.NONE;
            long newId;
            if (w < 4 && h < 4) // simple click -> default-size shape
            {
                w = 160;
                h = (type.isLinear()) ? 0 : 100;
                newId = addShapeInternal(type, a.x, a.y, w, h, false, false);
            } else {
                // The flips record a leftward or upward drag, so a line keeps the direction it was
                // drawn in.
                newId = addShapeInternal(type, Math.min(a.x, b.x), Math.min(a.y, b.y), w, h,
                        b.x < a.x, b.y < a.y);
            }
            setDrawTool(null);
            // Drawing a text box lands straight in its editor.
            if (type == ShapeType.TEXTBOX && newId >= 0) startEditing(newId);
        }
        // This reset runs for every release, including one with no drag in progress.
        drag = Drag.NONE;
        dragOriginal = null;
        dragOriginalAbs = null;
        dragOriginals = Collections.emptyList();
        dragAbs.clear();
        dragHandle = -1;
        updateCursor(e.getPoint());
        repaint();
    }

    // --- Text editing state ----------------------------------------------------

    private Shape editingShape() {
        // Null when the id is gone or the shape has no text, so a deleted box ends edit mode
        // without resetting editingId.
        int i = indexOf(editingId);
        if (i < 0) return null;
        Shape s = shapes.get(i);
        return s.text != null ? s : null;
    }

    /** True while a text box is being edited in place. */
    public boolean isEditingText() {
        return editingShape() != null;
    }

    /** @return The id of the text box in edit mode, or <code>-1</code>. */
    public long getEditingShapeId() {
        // Returns -1 even while editingId still holds a stale id.
        return editingShape() == null ? -1 : editingId;
    }

    /** @return The plain text of a shape, or "" for unknown/non-text shapes. */
    public String getShapeText(long id) {
        int i = indexOf(id);
        return i >= 0 && shapes.get(i).text != null ? shapes.get(i).text.text : "";
    }

    /** Rich text of a shape, or null for unknown/non-text shapes. */
    ShapeText getShapeRichText(long id) {
        int i = indexOf(id);
        // An existing shape without text also yields null here, while getShapeText yields "".
        return i < 0 ? null : shapes.get(i).text;
    }

    /** Caret offset in the edited text (logical chars). */
    public int getTextCaret() {
        return caret;
    }

    /** Selection anchor offset (equals caret when collapsed). */
    public int getTextAnchor() {
        return anchor;
    }

    /** Start editing a text shape with the default caret position. */
    public void startEditing(long id) {
        // -1 stands for the default caret position.
        startEditing(id, -1);
    }

}
