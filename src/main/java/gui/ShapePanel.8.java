package gui;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import javax.swing.JComponent;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Overlay drawing layer of the editor: free-floating autoshapes and text boxes, with their
 * ODT import and export.
 */
public class ShapePanel extends JComponent
        implements KavanaTextPane.CanvasExtension {

    private final KavanaTextPane canvas;

    /** Shapes in <b>z-order</b> (index 0 = bottom … last = top); only ever replaced wholesale. */
    private volatile List<Shape> shapes = Collections.emptyList();

    /** Resolved layout per shape id. */
    private final Map<Long, Resolved> resolved = new HashMap<>();
    private final Map<Long, Integer> hintIndex = new HashMap<>();
    private boolean resolvedValid = false;
    private long nextShapeId = 1;

    /** Monotonic source of fresh {@code groupId}s. */
    private long nextGroupId = 1;

    /** Stats of the most recent ODT shape-import pass. */
    private int lastOdtImportSkipped = 0, lastOdtImportCount = 0;
    /** Text styles of the styles+content parts, collected by the most recent ODT import. */
    private Map<String, Element> textStyleMap = new HashMap<>();

    // ─────────────────────────────── ODT export (drawing autoshapes) ───────────────────────────

    private static void appendOdtShape(StringBuilder out, StringBuilder autoStyles,
            Shape s, int z, boolean inGroup, boolean pushesText, boolean pageRel) {
        String style = "KS" + s.id;
        boolean linear = s.type.isLinear();
        // The top byte of the colour is alpha. A linear shape never gets a fill, and a fill with
        // zero alpha is written as none.
        boolean hasFill = !linear && ((s.fill >>> 24) != 0);
        // A stroke needs both non-zero alpha and a positive width. Without either, draw:stroke is
        // none.
        boolean hasStroke = ((s.stroke >>> 24) != 0) && s.strokeWidth > 0;
        autoStyles.append("<style:style style:name=\"").append(style)
                .append("\" style:family=\"graphic\"><style:graphic-properties");
        if (hasFill) {
            autoStyles.append(" draw:fill=\"solid\" draw:fill-color=\"").append(hex(s.fill))
                    .append('"');
            // Opacity is written only for partly transparent colours, so a fully opaque fill keeps
            // the attribute list short.
            if ((s.fill >>> 24) != 0xFF)
                autoStyles.append(" draw:opacity=\"").append(pct(s.fill)).append('"');
        } else
            autoStyles.append(" draw:fill=\"none\"");
        if (hasStroke) {
            autoStyles.append(" draw:stroke=\"solid\" svg:stroke-color=\"").append(hex(s.stroke))
                    .append("\" svg:stroke-width=\"").append(inches(s.strokeWidth)).append('"')
                    .append(" draw:stroke-linejoin=\"round\" svg:stroke-linecap=\"round\"");
            if ((s.stroke >>> 24) != 0xFF)
                autoStyles.append(" svg:stroke-opacity=\"").append(pct(s.stroke)).append('"');
        } else
            autoStyles.append(" draw:stroke=\"none\"");
        if (s.type == ShapeType.ARROW || s.type == ShapeType.DOUBLE_ARROW) {
            // Arrowhead width is four times the stroke, at least 10, scaled by 0.85. For example,
            // stroke 2 gives max(10, 8) * 0.85 = 8.5, and stroke 5 gives 20 * 0.85 = 17.
            double head = Math.max(10, s.strokeWidth * 4) * 0.85;
            autoStyles.append(" draw:marker-end=\"Arrow\" draw:marker-end-width=\"")
                    .append(inches(head)).append("\" draw:marker-end-center=\"false\"");
            if (s.type == ShapeType.DOUBLE_ARROW)
                autoStyles.append(" draw:marker-start=\"Arrow\" draw:marker-start-width=\"")
                        .append(inches(head)).append("\" draw:marker-start-center=\"false\"");
        }
        if (s.type == ShapeType.TEXTBOX) {
            autoStyles.append(" fo:padding=\"").append(inches(6)).append('"');
            autoStyles.append(hasStroke ? " fo:border=\"" + inches(s.strokeWidth) + " solid "
                    + hex(s.stroke) + "\"" : " fo:border=\"none\"");
            autoStyles.append(
                    hasFill ? " fo:background-color=\"" + hex(s.fill) + "\""
                            : " fo:background-color=\"transparent\"");
        }
        // A shape that pushes text gets wrap none, and any other shape lets text run through. The
        // vertical anchor is the page when pageRel is set, otherwise the paragraph.
        autoStyles.append(
                (pushesText ? " style:wrap=\"none\" style:run-through=\"foreground\""
                        : " style:wrap=\"run-through\" style:run-through=\"foreground\"")
                        + " style:horizontal-pos=\"from-left\" style:horizontal-rel=\"page\""
                        + " style:vertical-pos=\"from-top\" style:vertical-rel=\""
                        + (pageRel ? "page" : "paragraph") + "\"")
                .append("/></style:style>\n");

        // Grouped shapes get no text:anchor-type; only top-level shapes are anchored to a
        // paragraph.
        String common = " draw:style-name=\"" + style + "\" draw:name=\"Shape " + s.id
                + "\" draw:z-index=\"" + z
                + (inGroup ? "\"" : "\" text:anchor-type=\"paragraph\"");
        // Width and height are at least 1, so a zero-sized shape still writes positive svg:width
        // and svg:height.
        double w = Math.max(s.w, 1), h = Math.max(s.h, 1);
        String pos = odtPosition(s, w, h);
        // The cases depend on the declaration order of ShapeType. Reordering or inserting
        // constants silently changes which branch a type takes.
        switch (s.type.ordinal()) { // ShapeType constants in declaration order
            case 0:
            case 1:
            case 2: { // line kinds
                // Lines are written by their end points, already offset by dx and dy, so the pos
                // string is not used here.
                Point2D.Double a = lineStart(s, s.dx, s.dy), b = lineEnd(s, s.dx, s.dy);
                out.append("<draw:line").append(common).append(" svg:x1=\"").append(inches(a.x))
                        .append("\" svg:y1=\"").append(inches(a.y)).append("\" svg:x2=\"")
                        .append(inches(b.x)).append("\" svg:y2=\"").append(inches(b.y))
                        .append("\"/>");
                break;
            }
            case 3:
            case 4: { // rectangles
                out.append("<draw:rect").append(common).append(pos).append(" svg:width=\"")
                        .append(inches(w)).append("\" svg:height=\"").append(inches(h)).append('"');
                if (s.type == ShapeType.ROUNDED_RECTANGLE)
                    out.append(" draw:corner-radius=\"").append(inches(Math.min(w, h) * 0.125))
                            .append('"'); // 12.5 % of the smaller side
                out.append("/>");
                break;
            }
            case 5: { // ellipse
                out.append("<draw:ellipse").append(common).append(pos).append(" svg:width=\"")
                        .append(inches(w)).append("\" svg:height=\"").append(inches(h))
                        .append("\"/>");
                break;
            }
            // outline kinds: the body path is written as draw:polygon (freeform as draw:path);
            // the draw:name carries an A4C marker with the type and geometry.
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 12: {
                Path2D.Double bp = bodyPath(s, 0, 0);
                Rectangle2D bb = bp.getBounds2D();
                // Coordinates are rounded to whole viewBox units, which keeps 1/100 of a length
                // unit. For example, a width of 1.234 becomes 123.
                double k = 100; // viewBox units per length unit
                // Floors of 0.01 keep the viewBox non-zero for a degenerate path, such as all
                // points on one line.
                double bw = Math.max(bb.getWidth(), 0.01), bh = Math.max(bb.getHeight(), 0.01);
                String meta = "A4C:" + s.type.name() + ":" + s.rot + ":" + s.sides + ":" + s.flipH
                        + ":" + s.flipV + ":" + inches(s.w) + ":" + inches(s.h);
                // This replace only works while common contains exactly this draw:name text.
                // Changing its format breaks the marker substitution.
                String named = common.replace("draw:name=\"Shape " + s.id + "\"",
                        "draw:name=\"" + meta + "\"");
                // The box is the body path's bounds shifted by dx and dy. Point coordinates below
                // are measured from the bounds' origin, so they start at 0.
                String box = " svg:x=\"" + inches(s.dx + bb.getX()) + "\" svg:y=\""
                        + inches(s.dy + bb.getY()) + "\" svg:width=\"" + inches(bw)
                        + "\" svg:height=\"" + inches(bh) + "\" svg:viewBox=\"0 0 "
                        + Math.round(bw * k) + " " + Math.round(bh * k) + "\"";
                // Freeform: path commands (M/L/Q/C/Z); other kinds: polygon points.
                StringBuilder d = new StringBuilder();
                double[] c = new double[6];
                java.awt.geom.PathIterator it = bp.getPathIterator(null);
                while (!it.isDone()) {
                    int seg = it.currentSegment(c);
                    if (s.type == ShapeType.FREEFORM) {
                        // The number of coordinate pairs follows the segment kind. A close segment
                        // has none and writes only Z.
                        int pts = (seg == java.awt.geom.PathIterator.SEG_MOVETO
                                || seg == java.awt.geom.PathIterator.SEG_LINETO) ? 1
                                        : (seg == java.awt.geom.PathIterator.SEG_QUADTO) ? 2
                                                : (seg == java.awt.geom.PathIterator.SEG_CUBICTO)
                                                        ? 3
                                                        : 0;
                        d.append(seg == java.awt.geom.PathIterator.SEG_MOVETO ? 'M'
                                : seg == java.awt.geom.PathIterator.SEG_LINETO ? 'L'
                                        : seg == java.awt.geom.PathIterator.SEG_QUADTO ? 'Q'
                                                : seg == java.awt.geom.PathIterator.SEG_CUBICTO
                                                        ? 'C'
                                                        : 'Z');
                        for (int i = 0; i < pts; i++)
                            d.append(' ').append(Math.round((c[2 * i] - bb.getX()) * k)).append(' ')
                                    .append(Math.round((c[2 * i + 1] - bb.getY()) * k));
                        d.append(' ');
                    } else if (seg == java.awt.geom.PathIterator.SEG_MOVETO
                            || seg == java.awt.geom.PathIterator.SEG_LINETO) {
                        // Polygons keep only move and line points, written as space-separated
                        // "x,y" pairs. Curve and close segments are dropped.
                        if (d.length() > 0)
                            d.append(' ');
                        d.append(Math.round((c[0] - bb.getX()) * k)).append(',')
                                .append(Math.round((c[1] - bb.getY()) * k));
                    }
                    it.next();
                }
                if (s.type == ShapeType.FREEFORM)
                    out.append("<draw:path").append(named).append(box).append(" svg:d=\"")
                            .append(d.toString().trim()).append("\"/>");
                else
                    out.append("<draw:polygon").append(named).append(box).append(" draw:points=\"")
                            .append(d).append("\"/>");
                break;
            }
            case 11: { // a text-box: frame box + inner text-box emitting the shape's styled text
                StringBuilder paras = new StringBuilder();
                // A shape without text still writes one empty paragraph inside the text-box.
                if (s.text != null)
                    paras.append(s.text.toOdt("KT" + s.id + "_", autoStyles));
                else
                    paras.append("<text:p/>");
                out.append("<draw:frame").append(common).append(" svg:x=\"").append(inches(s.dx))
                        .append("\" svg:y=\"").append(inches(s.dy)).append("\" svg:width=\"")
                        .append(inches(w)).append("\" svg:height=\"").append(inches(h))
                        .append("\">").append("<draw:text-box>").append(paras)
                        .append("</draw:text-box></draw:frame>");
                break;
            }
            default:
                break;
        }
    }

    // ─────────────────────────────── ODT import helpers ───────────────────────────────────────
    // An ODF length in pixels at KavanaTextPane.DPI; a bare number counts as px.
    private static double len(String v, double fallback) {
        if (v == null)
            return fallback;
        v = v.trim();
        try {
            double dpi = KavanaTextPane.DPI;
            if (v.endsWith("in"))
                return Double.parseDouble(v.substring(0, v.length() - 2)) * dpi;
            if (v.endsWith("cm"))
                return Double.parseDouble(v.substring(0, v.length() - 2)) / 2.54 * dpi;
            if (v.endsWith("mm"))
                return Double.parseDouble(v.substring(0, v.length() - 2)) / 25.4 * dpi;
            if (v.endsWith("pt"))
                return Double.parseDouble(v.substring(0, v.length() - 2)) / 72.0 * dpi;
            if (v.endsWith("pc"))
                return Double.parseDouble(v.substring(0, v.length() - 2)) / 6.0 * dpi;
            if (v.endsWith("px"))
                return Double.parseDouble(v.substring(0, v.length() - 2)) / 96.0 * dpi;
            return Double.parseDouble(v) / 96.0 * dpi;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** {@code #rrggbb} → RGB, or null if the value isn't in that form. */
    private static Integer colorOf(String v) {
        if (v == null)
            return null;
        v = v.trim();
        if (v.startsWith("#") && v.length() == 7) {
            try {
                // The result carries no alpha byte; callers add it.
                return Integer.parseInt(v.substring(1), 16) & 0xFFFFFF;
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /** A percentage (with or without {@code %}), rounded and clamped to 0…100. */
    private static int percentOf(String v, int fallback) {
        if (v == null)
            return fallback;
        try {
            v = v.trim();
            double d = Double.parseDouble(v.endsWith("%") ? v.substring(0, v.length() - 1) : v);
            // For example, "150%" gives 100, "-5" gives 0, and "33.5" rounds to 34.
            return (int) Math.max(0L, Math.min(100L, Math.round(d)));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** Namespace-aware parse with DOCTYPEs and entity expansion disabled; null on failure. */
    private static Document parseXml(byte[] bytes) {
        if (bytes == null)
            return null;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            // Any DOCTYPE makes the parse throw, and this method then returns null. An exception
            // while setting a feature also leads to null.
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            f.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
            f.setXIncludeAware(false);
            f.setExpandEntityReferences(false);
            DocumentBuilder b = f.newDocumentBuilder();
            return b.parse(new ByteArrayInputStream(bytes));
        } catch (Exception e) {
            return null;
        }
    }

    /** Collect the {@code graphic}/{@code presentation} styles of {@code doc}, keyed by
     *  style:name. */
    private static void collectGraphicStyles(Document doc, Map<String, Element> out) {
        if (doc == null)
            return;
        NodeList nl = doc.getElementsByTagNameNS("urn:oasis:names:tc:opendocument:xmlns:style:1.0",
                "style");
        for (int i = 0; i < nl.getLength(); i++) {
            Element e = (Element) nl.item(i);
            String family = e
                    .getAttributeNS("urn:oasis:names:tc:opendocument:xmlns:style:1.0", "family");
            if ("graphic".equals(family) || "presentation".equals(family)) {
                String name = e.getAttributeNS("urn:oasis:names:tc:opendocument:xmlns:style:1.0",
                        "name");
                // Styles without a name cannot be looked up and are skipped.
                if (!name.isEmpty())
                    out.put(name, e);
            }
        }
    }

    /** Look up a graphic property for {@code styleName}, walking the {@code parent-style-name}
     *  inheritance chain. Only a {@code graphic-properties} element that HAS the attribute shadows
     *  its parent's value.
     */
    private static String styleProp(Map<String, Element> styles, String styleName, String ns,
            String local) {
        // The chain is followed for at most 12 steps, so a cyclic parent-style-name ends with null
        // instead of looping.
        int guard = 0;
        while (styleName != null && !styleName.isEmpty() && guard++ < 12) {
            Element st = styles.get(styleName);
            if (st == null)
                break;
            for (Node c = st.getFirstChild(); c != null; c = c.getNextSibling())
                if (c instanceof Element
                        && "urn:oasis:names:tc:opendocument:xmlns:style:1.0"
                                .equals(c.getNamespaceURI())
                        && "graphic-properties".equals(c.getLocalName())) {
                    Element gp = (Element) c;
                    // The attribute's presence decides, not its value. An explicitly empty
                    // attribute still shadows the parent and returns "".
                    if (gp.hasAttributeNS(ns, local))
                        return gp.getAttributeNS(ns, local);
                }
            // When there is no parent attribute, the name becomes "" and the loop stops.
            styleName = st.getAttributeNS("urn:oasis:names:tc:opendocument:xmlns:style:1.0",
                    "parent-style-name");
        }
        return null;
    }

    /** {@link #styleProp}, but falling back to the group style when the shape style doesn't set
     *  the prop. Own style always shadows the group's. */
    private static String styleProp2(Map<String, Element> styles, String styleName, String groupStyle,
            String local) {
        String v = styleProp(styles, styleName, "urn:oasis:names:tc:opendocument:xmlns:style:1.0", local);
        if (v == null && groupStyle != null && !groupStyle.isEmpty())
            v = styleProp(styles, groupStyle, "urn:oasis:names:tc:opendocument:xmlns:style:1.0", local);
        return v;
    }

    /** Does the style dictionary know this name? */
    private static boolean styleKnown(Map<String, Element> styles, String styleName) {
        if (styleName == null)
            return false;
        return styles.containsKey(styleName);
    }

    /** Climb to the outermost enclosing draw:g, or null if the element isn't inside a group. */
    private static Element outermostGroup(Element e) {
        Element found = null;
        // The loop keeps climbing after a match, so the last group seen is the outermost. Shapes
        // in nested groups all map to that one group.
        for (Node p = e.getParentNode(); p instanceof Element; p = p.getParentNode())
            if ("urn:oasis:names:tc:opendocument:xmlns:drawing:1.0".equals(p.getNamespaceURI())
                    && "g".equals(p.getLocalName()))
                found = (Element) p;
        return found;
    }

    /** Document-order DFS collecting the drawing elements listed in
     *  {@code KavanaTextPane.ODT_SHAPE_ELEMENTS}, descending into every element. */
    private static void collectShapes(Node n, List<Element> out) {
        for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c instanceof Element) {
                if ("urn:oasis:names:tc:opendocument:xmlns:drawing:1.0".equals(c.getNamespaceURI())
                        && KavanaTextPane.ODT_SHAPE_ELEMENTS.contains(c.getLocalName()))
                    out.add((Element) c);
                // The walk descends into matched elements as well, so a drawing element nested in
                // another matched one is collected too.
                collectShapes(c, out);
            }
        }
    }

    /**
     * Convert an ODF {@code draw:points} list from viewBox units to a {@code w}×{@code h} box;
     * null if a point isn't an {@code x,y} pair of numbers.
     */
    private static double[] parsePoints(String pts, double vbW, double vbH, double w, double h) {
        if (pts == null)
            return null;
        // An empty or blank list yields one empty part, which has no comma and makes the result
        // null.
        String[] parts = pts.trim().split("[\\s]+");
        double[] r = new double[parts.length * 2];
        int n = 0;
        for (String p : parts) {
            String[] xy = p.split(",");
            if (xy.length != 2)
                return null;
            try {
                // A zero viewBox dimension is treated as 1, so the coordinates are then just
                // scaled by w or h.
                r[n++] = Double.parseDouble(xy[0]) / (vbW == 0 ? 1 : vbW) * w;
                r[n++] = Double.parseDouble(xy[1]) / (vbH == 0 ? 1 : vbH) * h;
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return Arrays.copyOf(r, n);
    }

    /**
     * Import drawing shapes from ODF package parts. {@code owners} holds, in content document
     * order, the owner id of each body shape; shapes of the first master page's header/footer
     * are imported with owner {@code -1}.
     */
    @Override
    public void odtImportShapes(byte[] contentXml, byte[] stylesXml, List<Long> owners) {
        // Stats are reset before parsing, so a failed parse leaves both counts at zero.
        lastOdtImportSkipped = 0;
        lastOdtImportCount = 0;
        Document content = parseXml(contentXml);
        if (content == null)
            return;
        Document stylesDoc = parseXml(stylesXml);
        Map<String, Element> styles = new HashMap<>();
        collectGraphicStyles(stylesDoc, styles);
        // Content styles are added after the styles part, so on a name clash the content
        // document's style wins at this point.
        collectGraphicStyles(content, styles);
        // Text styles are replaced on each import, not merged with those of earlier imports.
        textStyleMap = new HashMap<>();
        ShapeText.collectStyles(stylesDoc, textStyleMap);
        ShapeText.collectStyles(content, textStyleMap);
        List<Element> elements = new ArrayList<>();
        collectShapes(content.getDocumentElement(), elements);
        int marginLeft = canvas.getMarginLeft();
        int marginTop = canvas.getMarginTop();
        List<Object[]> built = new ArrayList<>(); // {z, shape}
        // New ids continue from nextShapeId. The counter advances only for imported shapes and is
        // stored back after the loop.
        long idCounter = nextShapeId;
        Map<Element, Long> groupIds = new IdentityHashMap<>();
        // shapes of the header (kind 1) / footer (kind 2) of the first master page
        List<Element> hfElements = new ArrayList<>();
        List<Integer> hfKinds = new ArrayList<>();
        if (stylesDoc != null) {
            NodeList masters = stylesDoc.getElementsByTagNameNS(
                    "urn:oasis:names:tc:opendocument:xmlns:style:1.0", "master-page");
            // Only the first master page is scanned for header and footer shapes.
            for (int mi = 0; mi < masters.getLength() && mi < 1; mi++)
                for (Node c = masters.item(mi).getFirstChild(); c != null; c = c.getNextSibling()) {
                    if (c instanceof Element
                            && "urn:oasis:names:tc:opendocument:xmlns:style:1.0"
                                    .equals(c.getNamespaceURI())) {
                        int kind = "header".equals(c.getLocalName()) ? 1
                                : "footer".equals(c.getLocalName()) ? 2 : 0;
                        if (kind != 0) {
                            List<Element> found = new ArrayList<>();
                            collectShapes(c, found);
                            for (Element fe : found) {
                                hfElements.add(fe);
                                hfKinds.add(kind);
                            }
                        }
                    }
                }
            collectGraphicStyles(stylesDoc, styles);
        }
        // Body shapes beyond the length of owners are not imported and not counted as skipped.
        // Extra owner ids are ignored.
        int bodyCount = Math.min(elements.size(), owners.size());
        // Body shapes come first, then header/footer shapes, so k also orders header/footer shapes
        // after all body shapes.
        for (int k = 0; k < bodyCount + hfElements.size(); k++) {
            boolean inMaster = k >= bodyCount;
            Element e = inMaster ? hfElements.get(k - bodyCount) : elements.get(k);
            Element groupEl = outermostGroup(e);
            // Header/footer shapes get owner -1 and their kind (1 header, 2 footer). Body shapes
            // pass kind 0.
            Shape s = importOdtShape(e, groupEl, inMaster ? -1L : owners.get(k).longValue(), styles,
                    marginLeft, marginTop, idCounter, inMaster ? hfKinds.get(k - bodyCount) : 0);
            if (s == null) {
                lastOdtImportSkipped++;
                continue;
            }
            idCounter++;
            if (groupEl != null) {
                // Groups are keyed by element identity, so each distinct draw:g gets its own id.
                // An id is used up even if the group is dissolved later.
                Long gid = groupIds.get(groupEl);
                if (gid == null) {
                    gid = nextGroupId++;
                    groupIds.put(groupEl, gid);
                }
                s = s.withGroup(gid);
            }
            // a text-box's z-index sits on its enclosing frame
            Element ze = "text-box".equals(e.getLocalName()) && e.getParentNode() instanceof Element
                    ? (Element) e.getParentNode() : e;
            String zs = ze.getAttributeNS("urn:oasis:names:tc:opendocument:xmlns:drawing:1.0",
                    "z-index");
            // Without a z-index, the document position k is used as z. With one, k * 1e-6 is
            // added; for example, z-index 3 at k = 5 gives 3.000005.
            double z = k;
            if (!zs.isEmpty()) {
                try {
                    z = Double.parseDouble(zs) + k * 1e-6; // document order breaks ties
                } catch (NumberFormatException ignored) {
                }
            }
            built.add(new Object[] { z, s });
        }
        // The list's sort is stable, and the tie-breaking offsets make equal keys rare anyway.
        built.sort((a, b) -> Double.compare((Double) a[0], (Double) b[0]));
        List<Shape> result = new ArrayList<>();
        for (Object[] o : built)
            result.add((Shape) o[1]);
        // a group with fewer than two imported members is dissolved
        Map<Long, Integer> groupSize = new HashMap<>();
        for (Shape sh : result)
            if (sh.groupId != 0)
                groupSize.merge(sh.groupId, 1, Integer::sum);
        for (int q = 0; q < result.size(); q++) {
            Shape sh = result.get(q);
            // Such a shape keeps its place in the z-order but becomes ungrouped.
            if (sh.groupId != 0 && groupSize.get(sh.groupId) < 2)
                result.set(q, sh.withGroup(0L));
        }
        nextShapeId = idCounter;
        lastOdtImportCount = result.size();
        // The list is replaced as a whole and is unmodifiable, following the rule on the shapes
        // field.
        shapes = Collections.unmodifiableList(result);
        // The selection and layout caches are cleared before resolveAll, so no entry for an old
        // shape id survives the import.
        setSel(-1L);
        hintIndex.clear();
        resolved.clear();
        resolvedValid = false;
        resolveAll(false);
        repaint();
        // The text is laid out again only when some shape acts as an obstacle.
        if (!obstacles().isEmpty())
            canvas.relayoutForExtension();
    }

    /** {@code "width style #rrggbb"} → {width in px, RGB}, or null for none/unparseable. */
    private static double[] parseBorder(String v) {
        if (v == null)
            return null;
        String[] p = v.trim().split("\\s+");
        // At least three tokens are needed, and "none" as the width or style means no border. For
        // example, "0.02in solid #000000" gives {0.02 * DPI, 0}.
        if (p.length >= 3 && !p[1].equals("none") && !p[0].equals("none")) {
            Integer c = colorOf(p[2]);
            if (c == null)
                return null;
            // An unparseable width falls back to 1 px.
            return new double[] { len(p[0], 1.0), c.intValue() };
        }
        return null;
    }
}
