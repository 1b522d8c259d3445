package gui;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import javax.swing.JComponent;

public class ShapePanel extends JComponent implements KavanaTextPane.CanvasExtension {

    // ------------------------------------------------------------------ State

    private final KavanaTextPane canvas;

    /** Immutable list. Swap the reference, never mutate. */
    private volatile List<Shape> shapes = Collections.emptyList();

    /** Resolved page rectangles for every shape — the paint path's lookup. */
    private static final class Resolved {
        final int page;
        final double relX, relY, w, h;    // page-relative, for export and PDF
        final double pageOriginX, pageOriginY;
        Resolved(int page, double relX, double relY, double w, double h, double pox, double poy) {
            this.page = page; this.relX = relX; this.relY = relY; this.w = w; this.h = h;
            this.pageOriginX = pox; this.pageOriginY = poy;
        }
        double absX() { return pageOriginX + relX; }
        double absY() { return pageOriginY + relY; }
    }
    private final Map<Long, Resolved> resolved = new HashMap<Long, Resolved>();
    /** Last paragraph index a shape resolved to — the hint for canvas.findParagraphIndexById. */
    private final Map<Long, Integer> hintIndex = new HashMap<Long, Integer>();
    private final Map<Long, Integer> furniturePage = new HashMap<Long, Integer>(); // keyed by shape id (furniture has no anchor)
    private boolean resolvedValid = false;

    private long nextShapeId = 1;
    private long nextGroupId = 1;

    private Color defaultFill = new Color(0x4F81BD);
    private Color defaultStroke = new Color(0x2F4F7F);
    private float defaultStrokeWidth = 2f;
    private boolean defaultWrapText = true;

    private int caret;
    private int anchor;
    private boolean burstOpen = false;

    /** Adds a new shape at absolute {@code (x,y)} and selects it. In body mode (hfMode 0)
     *  it anchors to the nearest paragraph and returns -1 when there is none; otherwise
     *  it becomes header/footer furniture. */
    private long addShapeInternal(ShapeType type, double x, double y, double w, double h, boolean fh, boolean fv,
            double rot, int sides) {
        int mode = hfMode();
        KavanaTextPane.ParagraphAnchor a = mode == 0 ? canvas.findAnchorNear(x, y) : null;
        if (a == null && mode == 0) return -1L;
        beginEdit();
        long id = nextShapeId++;
        boolean linear = type.isLinear();
        int fill = linear ? 0 : argb(defaultFill);   // lines have no fill
        Shape s0;
        if (type == ShapeType.TEXTBOX) {
            s0 = new Shape(id, type, 0L, 0.0, 0.0, w, h, 0, 0xFF808080, 1f, fh, fv, defaultWrapText, 0L,
                    ShapeText.empty(KavanaTextPane.TextStyle.defaultStyle()));
        } else {
            s0 = new Shape(id, type, 0L, 0.0, 0.0, w, h, fill, argb(defaultStroke), defaultStrokeWidth, fh, fv,
                    defaultWrapText, 0L, null, rot,
                    type == ShapeType.POLYGON ? Math.max(3, sides == 0 ? 6 : sides) : 0, null);
        }
        Shape s;
        if (mode != 0) {
            double[] c = clampShape(s0, mode == 2, x, y, w, h);
            s = furnitureShape(s0, mode == 2, (int) c[0], c[1], c[2], w, h, fh, fv);
        } else {
            s = s0.relocated(a.paragraphId, x - a.pageOriginX, y - a.lineTopY, w, h, fh, fv);
        }
        List<Shape> next = new ArrayList<Shape>(shapes);
        next.add(s);
        shapes = Collections.unmodifiableList(next);
        setSel(id);
        resolvedValid = false;
        repaint();
        if (s.pushesText()) canvas.relayoutForExtension();
        return id;
    }

    /** ARGB int of a color; null maps to 0 (none). */
    private static int argb(Color c) {
        return c == null ? 0 : c.getAlpha() << 24 | c.getRGB() & 0xffffff;
    }

    private static Color color(int argb) {
        return new Color(argb, true);
    }

    // --------------------------------------------------------- Canvas integration

    /** Cached obstacle source — rebuilt only when the list changes. */
    private List<Shape> obstacleSource = null;
    private Map<Long, List<double[]>> obstacleMap = Collections.emptyMap();

    private synchronized void ensureResolved() {
        if (!resolvedValid) resolveAll(false);
    }

    /** Resolve every shape against the current layout. Furniture lands on its page;
     *  everything else rebases to page coordinates via its anchor's line box. Orphan
     *  anchors (deleted paragraph) are re-anchored, not dropped, when
     *  {@code reanchorOrphans} is true.
     *
     *  <p>On an orphan re-anchor the shape moves to the paragraph at its last hint index,
     *  keeping its previous page-relative x and absolute y where it had been resolved
     *  before. */
    private synchronized void resolveAll(boolean reanchorOrphans) {
        List<Shape> list = shapes;
        Map<Long, Resolved> old = new HashMap<Long, Resolved>(resolved);
        resolved.clear();
        List<Shape> rewritten = null;   // copy-on-write once re-anchoring begins
        for (int i = 0; i < list.size(); i++) {
            Shape s = list.get(i);
            if (s.isFurniture()) {
                if (canvas.getTotalPages() <= 0) continue;
                int pg = Math.max(0, Math.min(
                        furniturePage.getOrDefault(s.id, 0), canvas.getTotalPages() - 1));
                resolved.put(s.id, furnitureResolved(s, pg));
                continue;
            }
            int hint = hintIndex.getOrDefault(s.id, 0);
            int idx = canvas.findParagraphIndexById(s.anchorId, hint);
            Shape effective = s;
            if (idx < 0 && reanchorOrphans) {
                KavanaTextPane.ParagraphAnchor a = canvas.getParagraphAnchor(hint);
                if (a != null) {
                    // Keep the visual position: rebuild page-x/abs-y from the old resolve
                    Resolved prev = old.get(s.id);
                    double ndx = prev != null ? prev.relX : s.dx;
                    double ndy = prev != null
                            ? a.pageOriginY + prev.relY - a.lineTopY : s.dy;
                    effective = s.withAnchor(a.paragraphId, ndx, ndy);
                    if (rewritten == null) rewritten = new ArrayList<Shape>(list);
                    rewritten.set(i, effective);
                    idx = a.paragraphIndex;
                }
            }
            if (idx < 0) {
                Resolved prev = old.get(s.id);
                if (prev != null) resolved.put(s.id, prev);   // keep painting stale-but-anchored
                continue;
            }
            KavanaTextPane.ParagraphAnchor a = canvas.getParagraphAnchor(idx);
            if (a == null) continue;
            hintIndex.put(s.id, idx);
            double absY = a.lineTopY + effective.dy;
            resolved.put(s.id, new Resolved(a.pageIndex, effective.dx, absY - a.pageOriginY,
                    effective.w, effective.h, a.pageOriginX, a.pageOriginY));
        }
        if (rewritten != null) shapes = Collections.unmodifiableList(rewritten);
        resolvedValid = true;
    }

    // ---------------------------------------------- KavanaTextPane.CanvasExtension

    @Override public String getExtensionName() { return "shapes"; }

    @Override public void layoutChanged() {
        resolveAll(true);   // re-anchor orphans even from a non-shape layout
        repaint();
    }

    /** Text-displacing footprints per anchor paragraph, as {x, y, w, h} boxes. A grouped
     *  shape contributes its collective bounding box exactly once, under the first
     *  member's anchor, so the group wraps the text as a single object. */
    private synchronized Map<Long, List<double[]>> obstacles() {
        List<Shape> list = shapes;
        if (list != obstacleSource) {
            Map<Long, List<double[]>> m = new HashMap<Long, List<double[]>>();
            // Group bounding boxes (minX, minY, maxX, maxY) anchored at the first member
            Map<Long, double[]> groupBox = new HashMap<Long, double[]>();
            Map<Long, Long> groupAnchor = new HashMap<Long, Long>();
            for (Shape s : list) {
                if (s.groupId == 0) continue;
                double[] b = groupBox.get(s.groupId);
                Rectangle2D.Double v = s.visualBounds(s.dx, s.dy);
                if (b == null) {
                    groupBox.put(s.groupId, new double[]{
                        v.x, v.y, v.x + v.width, v.y + v.height});
                    groupAnchor.put(s.groupId, s.anchorId);
                } else {
                    b[0] = Math.min(b[0], v.x); b[1] = Math.min(b[1], v.y);
                    b[2] = Math.max(b[2], v.x + v.width); b[3] = Math.max(b[3], v.y + v.height);
                }
            }
            Set<Long> groupDone = new HashSet<Long>();
            for (Shape s : list) {
                if (!s.pushesText()) continue;
                if (s.groupId != 0) {
                    if (groupDone.add(s.groupId)) {
                        double[] b = groupBox.get(s.groupId);
                        m.computeIfAbsent(groupAnchor.get(s.groupId), k -> new ArrayList<double[]>())
                         .add(new double[]{b[0], b[1], b[2] - b[0], b[3] - b[1]});
                    }
                    continue;
                }
                Rectangle2D.Double sv = s.visualBounds(s.dx, s.dy);
                m.computeIfAbsent(s.anchorId, k -> new ArrayList<double[]>())
                 .add(new double[]{sv.x, sv.y, sv.width, sv.height});
            }
            obstacleMap = m; obstacleSource = list;
        }
        return obstacleMap;
    }

    @Override public boolean hasTextObstacles() { return !obstacles().isEmpty(); }

    @Override public List<double[]> textObstacles(long paragraphId) {
        return obstacles().get(paragraphId);
    }

    // --------------------------------------------------------------------- Undo

    /** The immutable shape list itself is the snapshot. */
    @Override public Object captureUndoState() {
        return shapes;
    }

    @SuppressWarnings("unchecked")
    @Override public void restoreUndoState(Object state) {
        shapes = state instanceof List ? (List<Shape>) state : Collections.<Shape>emptyList();
        pruneSelection();
        burstOpen = false;
        Shape es = editingShape();
        if (es != null) {   // keep the text caret inside the restored text
            caret = Math.min(caret, es.text.length());
            anchor = Math.min(anchor, es.text.length());
        }
        resolvedValid = false;
        repaint();
    }

    // --------------------------------------------- Serialization (unified file)

    @Override public byte[] saveState() {
        List<Shape> list = shapes;
        if (list.isEmpty()) return null;
        return serializeShapes(list).getBytes(StandardCharsets.UTF_8);
    }

    private static String serializeShapes(List<Shape> list) {
        double k = 96.0 / KavanaTextPane.DPI;   // canonical units: px at 96 dpi
        // Smallest header that round-trips without data loss — keeps the file
        // backward-compatible when nothing needs a newer format.
        boolean grouped = false, texted = false, extended = false;
        for (Shape s : list) { grouped |= s.groupId != 0; texted |= s.text != null;
            extended |= s.rot != 0 || s.sides != 0 || s.path != null || s.type.isNewerType(); }
        StringBuilder sb = new StringBuilder(
                extended ? "SHAPES6\n" : texted ? "SHAPES5\n" : grouped ? "SHAPES4\n" : "SHAPES3\n");
        for (Shape s : list) {
            sb.append(s.id).append(';').append(s.type.name()).append(';')
              .append(s.anchorId).append(';')
              .append(s.dx * k).append(';').append(s.dy * k).append(';')
              .append(s.w * k).append(';').append(s.h * k).append(';')
              .append(s.fill).append(';').append(s.stroke).append(';')
              .append((float) (s.strokeWidth * k)).append(';').append(s.flipH).append(';')
              .append(s.flipV).append(';').append(s.wrap);
            // groupId column from v4 on; plain v3 ends with wrap
            if (grouped || texted || extended) sb.append(';').append(s.groupId);
            // Rotation/sides/path columns only in v6 files; shapes without them get
            // zero rotation / zero sides / empty path.
            if (extended) sb.append(';').append(s.rot).append(';')
                            .append(s.sides).append(';').append(s.path == null ? "" : s.path);
            sb.append('\n');
        }
        for (Shape s : list)   // text lines only where content exists
            if (s.text != null)
                sb.append("T;").append(s.id).append(';').append(s.text.serialize()).append('\n');
        return sb.toString();
    }

    /** Malformed lines are skipped, never fatal; text lines for skipped ids are ignored. */
    private static List<Shape> parseShapes(String text) {
        List<Shape> loaded = new ArrayList<Shape>();
        String[] lines = text.split("\n");
        double k = (lines.length > 0 && (lines[0].startsWith("SHAPES2")
                || lines[0].startsWith("SHAPES3") || lines[0].startsWith("SHAPES4")
                || lines[0].startsWith("SHAPES5") || lines[0].startsWith("SHAPES6")))
                ? KavanaTextPane.DPI / 96.0 : 1.0;
        Map<Long, ShapeText> texts = new HashMap<Long, ShapeText>();
        for (int i = 1; i < lines.length; i++) {
            if (lines[i].startsWith("T;")) {
                int semi = lines[i].indexOf(';', 2);
                if (semi > 2) try {
                    texts.put(Long.parseLong(lines[i].substring(2, semi)),
                            ShapeText.parse(lines[i].substring(semi + 1)));
                } catch (RuntimeException e) { /* malformed text line — skipped */ }
                continue;
            }
            String[] f = lines[i].split(";");
            // 12 = no wrap column, 13 = +wrap, 14 = +groupId, up to 17 = +rot/sides/path;
            // the later columns are optional so older shapes parse with neutral defaults.
            if (f.length < 12) continue;   // skip malformed line
            try {
                long id = Long.parseLong(f[0]);
                ShapeType t = ShapeType.valueOf(f[1]);
                loaded.add(new Shape(id, t, Long.parseLong(f[2]),
                    Double.parseDouble(f[3]) * k, Double.parseDouble(f[4]) * k,
                    Double.parseDouble(f[5]) * k, Double.parseDouble(f[6]) * k,
                    Integer.parseInt(f[7]), Integer.parseInt(f[8]),
                    (float) (Float.parseFloat(f[9]) * k),
                    Boolean.parseBoolean(f[10]), Boolean.parseBoolean(f[11]),
                    f.length < 13 || Boolean.parseBoolean(f[12]),
                    f.length >= 14 ? Long.parseLong(f[13]) : 0L, null,
                    f.length >= 15 ? Double.parseDouble(f[14]) : 0.0,        // rot
                    f.length >= 16 ? Integer.parseInt(f[15]) : 0,            // sides
                    (f.length >= 17 && !f[16].isEmpty()) ? f[16] : null));   // path
            } catch (RuntimeException e) { /* malformed: skip */ }
        }
        for (int i = 0; i < loaded.size(); i++) {      // textless textboxes are empty, not invalid
            Shape s = loaded.get(i);
            if (s.type == ShapeType.TEXTBOX) {
                ShapeText t = texts.get(s.id);
                loaded.set(i, s.withText(t != null ? t : ShapeText.empty(KavanaTextPane.TextStyle.defaultStyle())));
            }
        }
        return loaded;
    }

    @Override public void loadState(byte[] state) {
        boolean hadObstacles = !obstacles().isEmpty();
        List<Shape> loaded = (state == null) ? new ArrayList<Shape>()
                : parseShapes(new String(state, StandardCharsets.UTF_8));
        long maxId = 0;
        for (Shape s : loaded) maxId = Math.max(maxId, s.id);
        shapes = Collections.unmodifiableList(loaded);
        nextShapeId = Math.max(nextShapeId, maxId + 1);
        for (Shape s : loaded) nextGroupId = Math.max(nextGroupId, s.groupId + 1);
        stopEditing(); setSel(-1L);
        hintIndex.clear(); resolved.clear();
        resolvedValid = false;
        if (!loaded.isEmpty()) resolveAll(false);
        repaint();
        // A loaded file can bring obstacles (or clear stale ones) for plain text too
        if (!loaded.isEmpty() || hadObstacles) canvas.relayoutForExtension();
    }

    // ---------------------------------- Paint / PDF

    @Override public void paintPage(Graphics2D g, int pageIndex) {
        ensureResolved();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        for (Shape s : shapes) {
            Resolved r = s.isFurniture() ? furnitureResolved(s, pageIndex) : resolved.get(s.id);
            if (r == null || r.page != pageIndex) continue;
            paintShape(g, s, r.relX, r.relY);
        }
    }

    @Override public String pdfPageOperators(int pageIndex, double pageHeightPt, double ptPerPx) {
        ensureResolved();
        StringBuilder sb = null;
        for (Shape s : shapes) {
            Resolved r = s.isFurniture() ? furnitureResolved(s, pageIndex) : resolved.get(s.id);
            if (r == null || r.page != pageIndex) continue;
            if (sb == null) sb = new StringBuilder();
            appendPdfShape(sb, s, r.relX, r.relY, pageHeightPt, ptPerPx);
            if (s.text != null) appendPdfText(sb, s, r.relX, r.relY, pageHeightPt, ptPerPx);
        }
        return sb == null ? null : sb.toString();
    }

    // ----------------------- Shared geometry

    /** Start/end corners of a line box {@code (x,y,w,h)}, flips applied. */
    private static Point2D.Double lineStart(Shape s, double x, double y) {
        return new Point2D.Double(s.flipH ? x + s.w : x, s.flipV ? y + s.h : y);
    }
    private static Point2D.Double lineEnd(Shape s, double x, double y) {
        return new Point2D.Double(s.flipH ? x : x + s.w, s.flipV ? y : y + s.h);
    }

    // ----------------------- Polygon / path helpers

    /** Unit regular n-gon as {x,y} pairs in [-1,1], vertex 0 at the top, clockwise.
     *  fitPolygon maps it into the bounding box. */
    static double[][] unitPolygon(int n) {
        double[][] u = new double[n][2];
        for (int k = 0; k < n; k++) {
            double a = 2 * Math.PI * k / n;   // clockwise (y is down)
            u[k][0] = Math.sin(a);
            u[k][1] = -Math.cos(a);
        }
        return u;
    }

    /** Bounding box of the unit n-gon in return order {@code minuX, maxuX, minuY, maxuY}
     *  — matching how {@code fitPolygon} consumes it. */
    static double[] unitPolygonBounds(int n) {
        double[][] u = unitPolygon(n);
        double[] b = {Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE};
        for (double[] v : u) { b[0] = Math.min(b[0], v[0]); b[1] = Math.max(b[1], v[0]);
            b[2] = Math.min(b[2], v[1]); b[3] = Math.max(b[3], v[1]); }
        return b;
    }

    /** Vertex count for a polygon-like shape: PENTAGON is always 5, otherwise the
     *  {@code sides} value when it is at least 3, else 6. */
    static int sidesOf(Shape s) {
        if (s.type == ShapeType.PENTAGON) return 5;
        return s.sides >= 3 ? s.sides : 6;
    }

    /** Encode a path into the compact single-line grammar:
     *  {@code M x,y L x,y Q cx,cy,x,y C c1x,c1y,c2x,c2y,x,y Z}. Coordinates are mapped
     *  against the given bounds into [0,1]; numbers print with {@code %.6f} trimmed. */
    static String encodePath(PathIterator it, double bx, double by, double bw, double bh) {
        StringBuilder sb = new StringBuilder();
        double[] c = new double[6];
        while (!it.isDone()) {
            int seg = it.currentSegment(c);
            int pts = (seg == PathIterator.SEG_MOVETO
                    || seg == PathIterator.SEG_LINETO) ? 1
                    : seg == PathIterator.SEG_QUADTO ? 2
                    : seg == PathIterator.SEG_CUBICTO ? 3 : 0;
            sb.append(seg == PathIterator.SEG_MOVETO ? 'M'
                    : seg == PathIterator.SEG_LINETO ? 'L'
                    : seg == PathIterator.SEG_QUADTO ? 'Q'
                    : seg == PathIterator.SEG_CUBICTO ? 'C' : 'Z');
            for (int i = 0; i < pts; i++) {
                if (i > 0) sb.append(',');
                sb.append(num((c[2 * i] - bx) / bw)).append(',')
                  .append(num((c[2 * i + 1] - by) / bh));
            }
            it.next();
        }
        return sb.toString();
    }

    /** Locale-independent, trailing-zero-trimmed decimal for the path grammar. */
    private static String num(double v) {
        String t = String.format(Locale.ROOT, "%.6f", v);
        int e = t.length();
        while (e > 1 && t.charAt(e - 1) == '0') e--;
        if (t.charAt(e - 1) == '.') e--;
        t = t.substring(0, e);
        return t.equals("-0") ? "0" : t;
    }

    // Memoized path decode: cache the Path2D per encoded string, cloned out so callers may
    // transform freely. Bounded, evicting the least recently used entries.
    private static final Map<String, Path2D.Double> PATH_CACHE =
            new LinkedHashMap<String, Path2D.Double>(32, 0.75f, true) {
                private static final long serialVersionUID = 1L;
                @Override protected boolean removeEldestEntry(Map.Entry<String, Path2D.Double> e) {
                    return size() > 64;
                }
            };

    /** Decode the compact grammar back to a Path2D (memoized; returns a fresh clone). */
    static Path2D.Double decodePath(String enc) {
        if (enc == null) return new Path2D.Double();
        synchronized (PATH_CACHE) {
            Path2D.Double hit = PATH_CACHE.get(enc);
            if (hit != null) return (Path2D.Double) hit.clone();
        }
        Path2D.Double p = new Path2D.Double(Path2D.WIND_NON_ZERO);
        try {
            int i = 0, n = enc.length();
            boolean open = false;   // set once a contour has been started
            while (i < n) {
                char cmd = enc.charAt(i++);
                int j = i; while (j < n && !Character.isLetter(enc.charAt(j))) j++;
                String body = enc.substring(i, j);
                i = j;
                double[] v = new double[6];
                int cnt = 0;
                if (!body.isEmpty()) for (String t : body.split(",")) v[cnt++] = Double.parseDouble(t);
                switch (cmd) {
                    case 'M': p.moveTo(v[0], v[1]); open = true; break;
                    case 'L': p.lineTo(v[0], v[1]); break;
                    case 'Q': p.quadTo(v[0], v[1], v[2], v[3]); break;
                    case 'C': p.curveTo(v[0], v[1], v[2], v[3], v[4], v[5]); break;
                    // A Z before any MOVETO is skipped
                    case 'Z': if (open) p.closePath(); break;
                    default: throw new IllegalArgumentException("bad path command");
                }
            }
        } catch (RuntimeException e) {
            p = new Path2D.Double();   // malformed — render/hit nothing rather than a half path
        }
        synchronized (PATH_CACHE) {
            // The malformed empty is cached too, so corrupt data is not re-parsed each time.
            PATH_CACHE.put(enc, p);
        }
        return (Path2D.Double) p.clone();
    }

    /** Rotate {@code p} about {@code (cx,cy)} by {@code radians}. */
    static Point2D.Double rotateAbout(Point2D.Double p, double cx, double cy, double radians) {
        double c = Math.cos(radians), s = Math.sin(radians);
        double dx = p.x - cx, dy = p.y - cy;
        return new Point2D.Double(cx + dx * c - dy * s, cy + dx * s + dy * c);
    }

    /** Fit the unit n-gon to the box {@code (x,y,w,h)} as one closed subpath. */
    private static void fitPolygon(Path2D.Double p, int n, double x, double y, double w, double h) {
        double[][] u = unitPolygon(n);
        double[] b = unitPolygonBounds(n);
        double bw = b[1] - b[0], bh = b[3] - b[2];
        for (int k = 0; k < n; k++) {
            double px = x + (u[k][0] - b[0]) / bw * w;
            double py = y + (u[k][1] - b[2]) / bh * h;
            if (k == 0) p.moveTo(px, py); else p.lineTo(px, py);
        }
        p.closePath();
    }

}
