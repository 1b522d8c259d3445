package gui;

import java.awt.Rectangle;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;
import javax.swing.JComponent;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Swing component attached to a KavanaTextPane as a canvas extension. Imported positions are
 * computed against that pane's page size and margins.
 */
public class ShapePanel extends JComponent implements KavanaTextPane.CanvasExtension
{
    private final KavanaTextPane canvas;

    /**
     * ODF text-style name -> the {@code style:style} element, used to resolve
     * the text of an imported text-box.
     */
    private Map<String, Element> textStyleMap = new HashMap<>();

    /**
     * Resolves one ODF drawing element (and its containing {@code draw:g}, if
     * any — the group's {@code style-name}/{@code anchor-type} act as fallbacks)
     * into a {@link Shape} owned by {@code ownerId}. Returns null for anything
     * that is not importable.
     */
    private Shape importOdtShape(Element e, Element groupEl, long ownerId,
                                 Map<String, Element> styles, int marginLeft, int marginTop,
                                 long newId, int furnitureKind)
    {
        // The local name is taken before e may be replaced by its parent frame, so the switch
        // below still sees "text-box" while attributes are read from the frame.
        String local = e.getLocalName();
        // A text-box takes its geometry, style and anchor from its parent frame.
        Element textBoxEl = null;
        if ("text-box".equals(local))
        {
            // A text-box without an element parent has no frame to read geometry from.
            if (!(e.getParentNode() instanceof Element)) return null;
            textBoxEl = e;
            e = (Element)e.getParentNode(); // draw:frame
        }
        String styleName = e.getAttributeNS("urn:oasis:names:tc:opendocument:xmlns:drawing:1.0", "style-name");
        // Looked up once; an unknown style later switches fill and stroke to default colours.
        boolean known = styleKnown(styles, styleName);
        ShapeType type = null;
        switch (local)
        {
            case "rect":
                // rounded when draw:corner-radius or svg:rx is positive
                double r = Math.max(len(
                    e.getAttributeNS("urn:oasis:names:tc:opendocument:xmlns:drawing:1.0", "corner-radius"), 0),
                    len(e.getAttributeNS("urn:oasis:names:tc:opendocument:xmlns:svg-compatible:1.0", "rx"), 0));
                // An absent radius counts as 0 and gives a plain rectangle.
                type = r > 0 ? ShapeType.ROUNDED_RECTANGLE : ShapeType.RECTANGLE;
                break;
            case "ellipse":
            case "circle":
                type = ShapeType.ELLIPSE;
                break;
            case "line":
            case "connector":
                // a connector is imported as a plain line between its end points
                type = ShapeType.LINE;
                break;
            case "polygon":
            {
                // three points make a triangle, more a freeform path
                double w0 = len(e.getAttributeNS("urn:oasis:names:tc:opendocument:xmlns:svg-compatible:1.0", "width"), 0);
                double h0 = len(e.getAttributeNS("urn:oasis:names:tc:opendocument:xmlns:svg-compatible:1.0", "height"), 0);
                double[] vb = viewBox(e);
                double[] pts = parsePoints(
                    e.getAttributeNS("urn:oasis:names:tc:opendocument:xmlns:drawing:1.0", "points"), vb[2], vb[3], w0, h0);
                // Six coordinates are three points. Fewer than three points leave type null, so
                // the polygon is dropped unless its name carries metadata.
                if (pts != null && pts.length == 6) type = ShapeType.TRIANGLE;
                else if (pts != null && pts.length > 6)
                    type = ShapeType.FREEFORM;
                break;
            }
            case "custom-shape":
            {
                // only the enhanced-geometry types listed below are mapped
                String kind = null;
                for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling())
                    if (c instanceof Element
                        && "urn:oasis:names:tc:opendocument:xmlns:drawing:1.0".equals(c.getNamespaceURI())
                        && "enhanced-geometry".equals(c.getLocalName()))
                        kind = ((Element) c).getAttributeNS("urn:oasis:names:tc:opendocument:xmlns:drawing:1.0", "type");
                // When several enhanced-geometry children exist, the last one decides. An unlisted
                // type leaves type null, and the element is dropped.
                if (kind != null) switch (kind)
                {
                    case "right-triangle":
                    case "mso-spt6":
                        type = ShapeType.RIGHT_TRIANGLE; break;
                    case "triangle":
                    case "isosceles-triangle":
                    case "mso-spt5":
                        type = ShapeType.TRIANGLE; break;
                    case "diamond":
                    case "mso-spt4":
                        type = ShapeType.RHOMBUS; break;
                    case "pentagon":
                    case "regular-pentagon":
                    case "mso-spt56":
                        type = ShapeType.PENTAGON; break;
                    case "rectangle":
                    case "mso-spt1":
                        type = ShapeType.RECTANGLE; break;
                    case "round-rectangle":
                    case "mso-spt2":
                        type = ShapeType.ROUNDED_RECTANGLE; break;
                    case "ellipse":
                    case "mso-spt3":
                        type = ShapeType.ELLIPSE; break;
                }
                break;
            }
            case "path":
                // SVG path data is imported as a freeform path
                type = ShapeType.FREEFORM;
                break;
            case "text-box":
                type = ShapeType.TEXTBOX;
                break;
        }

        // Polygons and paths named "A4C:type:rotation:sides:flipH:flipV:width:height"
        // carry their shape metadata, which overrides the geometric interpretation.
        String[] meta = null;
        String shapeName = e.getAttributeNS("urn:oasis:names:tc:opendocument:xmlns:drawing:1.0", "name");
        if (shapeName != null && shapeName.startsWith("A4C:")
            && ("polygon".equals(local) || "path".equals(local)))
        {
            String[] parts = shapeName.split(":");
            // The name needs at least eight colon-separated fields: type, rotation, sides, flipH,
            // flipV, width and height after the prefix. valueOf needs the exact enum constant
            // name. Metadata can also give a type to a polygon with too few points.
            if (parts.length >= 8)
                try { type = ShapeType.valueOf(parts[1]); meta = parts; }
                catch (IllegalArgumentException ignored) { /* unknown type name: keep the geometric type */ }
        }
        // Nothing mapped, so the element is not importable.
        if (type == null) return null;

        String groupStyle = (groupEl == null) ? null
            : groupEl.getAttributeNS("urn:oasis:names:tc:opendocument:xmlns:drawing:1.0", "style-name");

        // the element's anchor-type wins over the group's
        String anchor = e.getAttributeNS("urn:oasis:names:tc:opendocument:xmlns:text:1.0", "anchor-type");
        // getAttributeNS returns an empty string, not null, for a missing attribute, so emptiness
        // is the test for "absent".
        if (anchor.isEmpty() && groupEl != null)
            anchor = groupEl.getAttributeNS("urn:oasis:names:tc:opendocument:xmlns:text:1.0", "anchor-type");

        // relative position keys from the graphic style
        String hRel = styleProp2(styles, styleName, groupStyle, "horizontal-rel");
        String vRel = styleProp2(styles, styleName, groupStyle, "vertical-rel");
        String hPos = styleProp2(styles, styleName, groupStyle, "horizontal-pos");
        styleProp2(styles, styleName, groupStyle, "vertical-pos");

        // A page-anchored shape without relative keys is positioned relative to the page.
        if ("page".equals(anchor))
        {
            if (hRel == null) hRel = "page";
            if (vRel == null) vRel = "page";
        }
        // A non-page horizontal relation is measured from the left margin. Vertically, only
        // page-content adds the top margin; "page" and every other relation add nothing.
        boolean hPage = hRel != null && hRel.equals("page");
        boolean vPage = vRel != null && (vRel.equals("page") || vRel.equals("page-content"));
        double hBase = hPage ? 0 : marginLeft;
        double vBase = vPage && vRel.equals("page-content") ? marginTop : 0;
        boolean flipH = false;
        boolean flipV = false;
        // rotation (degrees) and polygon side count, 0/0 for an ordinary primitive
        double rot = 0d;
        int sides = 0;
        // unit-space path data of a freeform shape, null otherwise
        String path = null;
        // draw:transform="translate(x y) rotate(a)": a translate overrides svg:x/svg:y
        String transform = e.getAttributeNS("urn:oasis:names:tc:opendocument:xmlns:drawing:1.0", "transform");
        // NaN marks "no translate". The horizontal-pos center/right placement below applies only
        // then.
        double tx = Double.NaN, ty = Double.NaN;
        if (transform != null && transform.contains("translate"))
        {
            int i0 = transform.indexOf("translate");
            // When there is no '(' o is -1, and the o > 0 test rejects the match.
            int o = transform.indexOf('(', i0), c = transform.indexOf(')', o);
            if (o > 0 && c > o)
            {
                // Accepts both "translate(10 20)" and "translate(10,20)". Each token goes through
                // len with NaN as the fallback.
                String[] tp = transform.substring(o + 1, c).trim().split("[\\s,]+");
                if (tp.length >= 2)
                {
                    tx = len(tp[0], Double.NaN);
                    ty = len(tp[1], Double.NaN);
                }
            }
        }
        double x, y, w, h;
        if (type == ShapeType.LINE)
        {
            double x1 = len(e.getAttributeNS("urn:oasis:names:tc:opendocument:xmlns:svg-compatible:1.0", "x1"), Double.NaN);
            double y1 = len(e.getAttributeNS("urn:oasis:names:tc:opendocument:xmlns:svg-compatible:1.0", "y1"), Double.NaN);
            double x2 = len(e.getAttributeNS("urn:oasis:names:tc:opendocument:xmlns:svg-compatible:1.0", "x2"), Double.NaN);
            double y2 = len(e.getAttributeNS("urn:oasis:names:tc:opendocument:xmlns:svg-compatible:1.0", "y2"), Double.NaN);
            // A line missing any end coordinate is dropped.
            if (Double.isNaN(x1) || Double.isNaN(y1) || Double.isNaN(x2) || Double.isNaN(y2)) return null;
            // The style's markers decide between line, arrow and double arrow;
            // the direction is kept as a bounding box plus flip flags.
            String mEnd = styleProp(styles, styleName, "urn:oasis:names:tc:opendocument:xmlns:drawing:1.0", "marker-end");
            String mStart = styleProp(styles, styleName, "urn:oasis:names:tc:opendocument:xmlns:drawing:1.0", "marker-start");
            boolean endArrow = mEnd != null && !mEnd.isEmpty() && !"none".equalsIgnoreCase(mEnd);
            boolean startArrow = mStart != null && !mStart.isEmpty() && !"none".equalsIgnoreCase(mStart);
            // After the swap the arrowhead is always at (x2, y2), and the flip flags keep that
            // direction. Example: x1=100, x2=20 gives x=20, w=80, flipH=true.
            if (startArrow && !endArrow) // arrowhead at the start: swap ends
            { double t = x1; x1 = x2; x2 = t; t = y1; y1 = y2; y2 = t; }
            if (startArrow || endArrow)
                type = (startArrow && endArrow) ? ShapeType.DOUBLE_ARROW : ShapeType.ARROW;
            x = Math.min(x1, x2);
            y = Math.min(y1, y2);
            w = Math.abs(x2 - x1);
            h = Math.abs(y2 - y1);
            flipH = x2 < x1;
            flipV = y2 < y1;
        }
        else
        {
            // Position defaults to 0, but a missing width or height leaves NaN and the shape is
            // rejected below.
            x = len(e.getAttributeNS("urn:oasis:names:tc:opendocument:xmlns:svg-compatible:1.0", "x"), 0);
            y = len(e.getAttributeNS("urn:oasis:names:tc:opendocument:xmlns:svg-compatible:1.0", "y"), 0);
            w = len(e.getAttributeNS("urn:oasis:names:tc:opendocument:xmlns:svg-compatible:1.0", "width"), Double.NaN);
            h = len(e.getAttributeNS("urn:oasis:names:tc:opendocument:xmlns:svg-compatible:1.0", "height"), Double.NaN);
            // a text-box frame may omit svg:height: fall back to the frame's
            // fo:min-height, then the text-box's, then a small default
            if (Double.isNaN(h) && textBoxEl != null)
                h = len(e.getAttributeNS("urn:oasis:names:tc:opendocument:xmlns:xsl-fo-compatible:1.0", "min-height"),
                    len(textBoxEl.getAttributeNS("urn:oasis:names:tc:opendocument:xmlns:xsl-fo-compatible:1.0",
                        "min-height"), 40d));
            // A translate replaces svg:x/svg:y only when both of its values parsed.
            if (!Double.isNaN(tx) && !Double.isNaN(ty)) { x = tx; y = ty; }
            if (Double.isNaN(w) || Double.isNaN(h)) return null;

            // Rotated shape without metadata: the translate is the rotated
            // origin, so move (x, y) to keep the box's center in place.
            if (transform != null && transform.contains("rotate")
                && type.isRotatable() && meta == null)
            {
                int r0 = transform.indexOf("rotate");
                int o = transform.indexOf('(', r0), c = transform.indexOf(')', o);
                if (o > 0 && c > o)
                {
                    try
                    {
                        double ang = Double.parseDouble(
                            transform.substring(o + 1, c).trim().split("[\\s,]+")[0]);
                        // The transform angle is read as radians and negated before normDeg, so
                        // rotate(-1.5708) gives about 90 degrees.
                        rot = normDeg(-Math.toDegrees(ang));
                    }
                    catch (NumberFormatException ignored) { /* no rotation */ }
                }

                if (rot != 0 && !Double.isNaN(tx) && !Double.isNaN(ty))
                {
                    double a = Math.toRadians(rot);
                    // Rotate the half-size vector by the angle and add it to the translate to find
                    // the center. Example: w=100, h=50, rot=90 puts the center at (tx-25, ty+50),
                    // so x=tx-75 and y=ty+25.
                    double cxm = tx + (w / 2 * Math.cos(a) - h / 2 * Math.sin(a));
                    double cym = ty + (w / 2 * Math.sin(a) + h / 2 * Math.cos(a));
                    x = cxm - w / 2;
                    y = cym - h / 2;
                }
            }

            // Metadata shapes other than FREEFORM take the first branch. A metadata FREEFORM is
            // rebuilt from its geometry like any other freeform, so its metadata rotation and
            // flips are not applied.
            if (type == ShapeType.FREEFORM
                || (meta != null && type != ShapeType.FREEFORM))
            {
                double[] vb = viewBox(e);
                if (type != ShapeType.FREEFORM)
                {
                    try
                    {
                        // This rotation replaces any transform rotate, which was skipped above
                        // because meta is set.
                        rot = Double.parseDouble(meta[2]);
                        sides = Integer.parseInt(meta[3]);
                        flipH = Boolean.parseBoolean(meta[4]);
                        flipV = Boolean.parseBoolean(meta[5]);
                        double w0 = len(meta[6], Double.NaN);
                        double h0 = len(meta[7], Double.NaN);
                        // Unreadable metadata width or height drops the shape, as does any
                        // unparsable number in the catch below.
                        if (Double.isNaN(w0) || Double.isNaN(h0)) return null;
                        // svg:x/svg:y mark the body's bounding box; shift them
                        // back to the shape box's top-left corner.
                        Shape tmp = new Shape(0L, type, 0L, 0.0, 0.0, w0, h0, 0, 0, 0f,
                            flipH, flipV, true, 0L, null, rot, sides, null);
                        Rectangle2D pb = bodyPath(tmp, 0, 0).getBounds2D();
                        x -= pb.getX();
                        y -= pb.getY();
                        w = w0;
                        h = h0;
                    }
                    catch (NumberFormatException ex) { return null; }
                }
                else
                {
                    if ("path".equals(local))
                        path = svgPathToUnit(
                            e.getAttributeNS("urn:oasis:names:tc:opendocument:xmlns:svg-compatible:1.0", "d"), vb);
                    else
                    {
                        // a polygon freeform: its points become a closed unit path
                        double[] pts = parsePoints(
                            e.getAttributeNS("urn:oasis:names:tc:opendocument:xmlns:drawing:1.0", "points"),
                            vb[2], vb[3], 1.0, 1.0);
                        if (pts != null && pts.length >= 6)
                        {
                            Path2D.Double pp = new Path2D.Double();
                            // The q + 1 bound skips a trailing unpaired coordinate.
                            for (int q = 0; q + 1 < pts.length; q += 2)
                            {
                                if (q == 0) pp.moveTo(pts[q], pts[q + 1]);
                                else pp.lineTo(pts[q], pts[q + 1]);
                            }
                            pp.closePath();
                            path = encodePath(pp.getPathIterator(null),
                                0, 0, 1.0, 1.0);
                        }
                    }
                    // A freeform whose path cannot be built is dropped.
                    if (path == null) return null;
                }
            }
            else if (type == ShapeType.TRIANGLE)
            {
                // a single vertex at the top is an upright triangle; otherwise flip vertically
                double[] vb = viewBox(e);
                // Only polygons are examined; a custom-shape triangle stays unflipped.
                double[] pts = "polygon".equals(local)
                    ? parsePoints(e.getAttributeNS("urn:oasis:names:tc:opendocument:xmlns:drawing:1.0", "points"),
                        vb[2], vb[3], w, h) : null;
                if (pts != null && pts.length == 6)
                {
                    double minY = Math.min(pts[1], Math.min(pts[3], pts[5]));
                    int atTop = 0;
                    for (int q = 1; q < 6; q += 2)
                        if (Math.abs(pts[q] - minY) < 1e-6 * Math.max(1.0, h)) atTop++;
                    flipV = atTop != 1;
                }
            }
        }

        // Without a translate, horizontal-pos center/right places the shape
        // within the page or the text area.
        if ("center".equals(hPos) && Double.isNaN(tx))
            x = ((hPage ? canvas.getPageWidth() : canvas.getPageWidth() - marginLeft - canvas.getMarginRight()) / 2.0) - w / 2.0;
        else if ("right".equals(hPos) && Double.isNaN(tx))
            x = (hPage ? canvas.getPageWidth() : canvas.getPageWidth() - marginLeft - canvas.getMarginRight()) - w;
        x += hBase;
        y += vBase;

        // Furniture shapes (1 = header, otherwise footer) anchor to the top or
        // bottom text area through the ids -2/-3; page-anchored shapes anchor
        // to the paragraph nearest the top of their page, all others to the
        // owning paragraph.
        final int totalPages = Math.max(1, canvas.getTotalPages());
        long anchorIdValue = 0L;
        double dy = 0;
        KavanaTextPane.ParagraphAnchor a;
        if (furnitureKind != 0)
        {
            double pageH = (canvas.getTotalPages() > 0) ? canvas.getPageBounds(0).height : 0;
            // A footer's dy is negative and measured from the page bottom. Example: pageH=842,
            // margin-bottom 56 and y=10 give yPage=796 and dy=-46. With no pages pageH is 0.
            double yPage = vPage ? y // vertical-rel=page: raw page y
                : (furnitureKind == 1 ? canvas.getMarginTop() + y
                                      : pageH - canvas.getMarginBottom() + y);
            // header: offset from the page top; footer: offset from the page bottom
            anchorIdValue = furnitureKind == 1 ? -2L : -3L;
            dy = furnitureKind == 1 ? yPage : yPage - pageH;
            a = null;
        }
        else if ("page".equals(anchor))
        {
            int pg = 0;
            try
            {
                // anchor-page-number is 1-based. An absent attribute is an empty string and also
                // lands in the catch, keeping page index 0.
                pg = Integer.parseInt(e.getAttributeNS("urn:oasis:names:tc:opendocument:xmlns:text:1.0",
                    "anchor-page-number")) - 1;
            }
            catch (NumberFormatException ignoredForCompatibility) { /* malformed ODF integer: use page 1 */ }
            // Clamped into the document's pages.
            pg = Math.max(0, Math.min(totalPages - 1, pg));
            Rectangle pb = canvas.getPageBounds(pg);
            // One pixel inside the page corner, so the lookup point lies on that page rather than
            // on its edge.
            a = canvas.findAnchorNear(pb.x + 1, pb.y + 1);
        }
        else
        {
            int idx = canvas.findParagraphIndexById(ownerId, 0);
            // A paragraph id that is not found gives no anchor, and the shape is dropped below.
            a = (idx < 0) ? null : canvas.getParagraphAnchor(idx);
        }
        if (furnitureKind == 0)
        {
            if (a == null) return null;
            anchorIdValue = a.paragraphId;
            // page-relative y becomes relative to the anchor line
            dy = vPage ? y - (a.lineTopY - a.pageOriginY) : y;
        }

        if (type == ShapeType.TEXTBOX)
        {
            String fk = styleProp(styles, styleName, "urn:oasis:names:tc:opendocument:xmlns:drawing:1.0", "fill");
            Integer fcol = colorOf(styleProp(styles, styleName, "urn:oasis:names:tc:opendocument:xmlns:drawing:1.0",
                "fill-color"));
            if (fk == null || !fk.equals("solid"))
            {
                // without a solid fill, fall back to fo:background-color
                fk = null;
                fcol = colorOf(styleProp(styles, styleName,
                    "urn:oasis:names:tc:opendocument:xmlns:xsl-fo-compatible:1.0", "background-color"));
            }
            int tfill = 0;
            if (fk != null || fcol != null)
            {
                int alpha = percentOf(styleProp(styles, styleName,
                    "urn:oasis:names:tc:opendocument:xmlns:drawing:1.0", "opacity"), 100);
                // Opacity 50 gives round(127.5)=128, an alpha of 0x80. A solid fill with no colour
                // becomes white; with no fill at all, tfill stays 0 and is fully transparent.
                tfill = ((int) Math.round(alpha * 255 / 100.0)) << 24
                    | (fcol != null ? fcol : 0xFFFFFF);
            }
            // The outline comes from fo:border, else from the svg stroke.
            int tstroke = 0;
            float tsw = 1f;
            double[] border = parseBorder(styleProp(styles, styleName,
                "urn:oasis:names:tc:opendocument:xmlns:xsl-fo-compatible:1.0", "border"));
            String sk = styleProp(styles, styleName, "urn:oasis:names:tc:opendocument:xmlns:drawing:1.0", "stroke");
            if (border != null)
            {
                // parseBorder's result is read as [0] = width and [1] = RGB colour. The outline is
                // always opaque and at least 1 wide.
                tstroke = 0xFF000000 | (int) border[1];
                tsw = (float) Math.max(1.0, border[0]);
            }
            else if (sk != null && !sk.equals("none"))
            {
                Integer scol = colorOf(styleProp(styles, styleName,
                    "urn:oasis:names:tc:opendocument:xmlns:svg-compatible:1.0", "stroke-color"));
                tstroke = 0xFF000000 | (scol != null ? scol : 0x000000);
                tsw = (float) Math.max(1.0, len(styleProp(styles, styleName,
                    "urn:oasis:names:tc:opendocument:xmlns:svg-compatible:1.0", "stroke-width"), 1.0));
            }
            String twrap = styleProp2(styles, styleName, groupStyle, "wrap");
            // text content of the text-box, or empty text when there is none
            ShapeText tt = (textBoxEl == null) ? ShapeText.empty(KavanaTextPane.TextStyle.defaultStyle())
                : ShapeText.fromOdt(textBoxEl, textStyleMap);
            // Text boxes are never flipped and carry no rotation or path.
            return new Shape(newId, type, anchorIdValue, x, dy, Math.max(0, w), Math.max(0, h), tfill, tstroke, tsw,
                             false, false, !"run-through".equals(twrap), 0L, tt);
        }

        int fillArgb = 0, strokeArgb = 0;
        float strokeW = 1f;
        boolean linear = type.isLinear();

        // Fill and stroke come from the graphic style; without a known style
        // the shape gets default colours so it stays visible.
        String fillKind = styleProp(styles, styleName, "urn:oasis:names:tc:opendocument:xmlns:drawing:1.0", "fill");
        String strokeKind = styleProp(styles, styleName, "urn:oasis:names:tc:opendocument:xmlns:drawing:1.0", "stroke");
        Integer fc = colorOf(styleProp(styles, styleName, "urn:oasis:names:tc:opendocument:xmlns:drawing:1.0",
            "fill-color"));
        Integer sc = colorOf(styleProp(styles, styleName, "urn:oasis:names:tc:opendocument:xmlns:svg-compatible:1.0",
            "stroke-color"));
        // Forces the default colours and, where no fill or stroke kind was given, makes it solid.
        if (!known)
        {
            fc = 0x729FCF; sc = 0x3465A4;
            if (fillKind == null) fillKind = "solid";
            if (strokeKind == null) strokeKind = "solid";
        }

        // fill opacity (0–100) becomes the fill's alpha; draw:transparency,
        // inverted, overrides draw:opacity
        int fillAlpha = percentOf(styleProp(styles, styleName, "urn:oasis:names:tc:opendocument:xmlns:drawing:1.0",
            "opacity"), 100);
        String transp = styleProp(styles, styleName, "urn:oasis:names:tc:opendocument:xmlns:drawing:1.0",
            "transparency");
        // draw:transparency 30% gives a fill alpha of 70, whatever draw:opacity said.
        if (transp != null) fillAlpha = 100 - percentOf(transp, 0);
        // stroke opacity (0–100) becomes the stroke's alpha
        int strokeAlpha = percentOf(styleProp(styles, styleName,
            "urn:oasis:names:tc:opendocument:xmlns:svg-compatible:1.0", "stroke-opacity"), 100);
        // Linear shapes never get a fill.
        if (!linear && fillKind != null && !fillKind.equals("none"))
        {
            int rgb = (fc != null) ? fc : 0x729FCF;
            fillArgb = ((int) Math.round(fillAlpha * 255 / 100.0)) << 24 | rgb;
        }
        if (strokeKind != null && !strokeKind.equals("none"))
        {
            int rgb = (sc != null) ? sc : 0x000000;
            strokeArgb = ((int) Math.round(strokeAlpha * 255 / 100.0)) << 24 | rgb;
            double sw = len(styleProp(styles, styleName, "urn:oasis:names:tc:opendocument:xmlns:svg-compatible:1.0",
                "stroke-width"), 0);
            // Stroke width is at least 1, also when it is absent or 0.
            strokeW = (float) Math.max(1.0, sw);
        }
        else if (strokeKind == null && linear)
        {
            // lines without a stroke property default to opaque black
            strokeArgb = 0xFF000000;
        }

        // text wraps around the shape unless wrap is run-through
        String wrapAttr = styleProp2(styles, styleName, groupStyle, "wrap");
        boolean wrapText = !"run-through".equals(wrapAttr);

        // Negative sizes are clamped to 0.
        return new Shape(newId, type, anchorIdValue, x, dy, Math.max(0, w), Math.max(0, h),
                         fillArgb, strokeArgb, strokeW, flipH, flipV, wrapText, 0L, null,
                         rot, sides, path);
    }
}
