package gui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextHitInfo;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.lang.ref.WeakReference;
import java.text.AttributedString;
import java.text.MessageFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.function.UnaryOperator;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * The editor: a self-painted, paginated rich-text component, shown as the view of a JScrollPane.
 *
 * <p>The document is a list of {@link Paragraph}s, each holding its text with one attribute
 * record ({@code Attr}: style, link, cross-reference target, comment) per char. Offsets index
 * {@link #getPlainText()}, paragraphs joined by one '\n'. Coordinates are "logical" (1/DPI inch,
 * pages stacked vertically) or component pixels (logical times zoom, centred horizontally).
 */
public class KavanaTextPane extends JComponent {
    private static final long serialVersionUID = 1L;

    /**
     * Logical units per inch; a 12 pt font becomes 12 * 96 / 72 = 16 logical px, and one
     * centimetre is about 37.8 px.
     */
    public static final double DPI = 96.0;
    public static final Set<String> ODT_SHAPE_ELEMENTS = Set.of(
            "rect", "ellipse", "circle", "line", "connector", "polygon", "custom-shape", "path", "text-box");

    /** Gap (logical) around and between pages. */
    static final int GAP = 24;
    /**
     * Zoom steps in ascending order; zoomIn and zoomOut rely on that order to find the next step
     * above or below the current zoom.
     */
    private static final double[] ZOOMS = {0.5, 0.67, 0.75, 0.9, 1.0, 1.1, 1.25, 1.5, 1.75, 2.0, 2.5, 3.0};
    /**
     * Indent per list level in logical px, applied as (level + 1) * 24 in relayout: level 0
     * indents 24 px, level 2 indents 72 px.
     */
    private static final int LIST_INDENT = 24;
    /**
     * Extra logical px added below the last line of every paragraph.
     */
    private static final double PARA_SPACING = 4;
    /**
     * Smallest body width and height in logical px (one inch at DPI) that the margin setters and
     * setPageSize leave.
     */
    private static final int MIN_BODY = 96;
    /**
     * One shared antialiased, fractional-metrics render context for all measuring, so line breaks
     * do not depend on the screen; the paint code turns fractional metrics on to match.
     */
    private static final FontRenderContext FRC = new FontRenderContext(null, true, true);
    private static final Color PAGE_BG = new Color(0xC8, 0xC8, 0xC8);
    /**
     * Alpha 90 keeps the selected text readable under the tint.
     */
    private static final Color SELECTION = new Color(51, 120, 220, 90);
    private static final Color LINK = new Color(0, 0, 200);
    private static final Color COMMENT_BG = new Color(255, 240, 150);
    /**
     * Clipboard flavour carrying a paragraph id as a Long; copyCrossReferenceLinkToClipboard
     * offers it and paste() checks for it before plain text.
     */
    static final DataFlavor XREF_FLAVOR = new DataFlavor(Long.class, "Kavana cross-reference");

    /**
     * Java's logical font names; a family that resolves to one of these is a composite font, which
     * defaultFamily rejects and attributed() never uses for Kannada.
     */
    private static final Set<String> LOGICAL_FAMILIES = Set.of(Font.DIALOG, Font.DIALOG_INPUT, Font.SANS_SERIF, Font.SERIF,
            Font.MONOSPACED);
    /**
     * Created lazily by getInstance(); the constructor is private, so every caller shares this
     * pane.
     */
    private static KavanaTextPane instance;
    /**
     * Result of the one-time search in fallbackFamily(); stays null when no installed family can
     * show Kannada.
     */
    private static String fallbackFamily;
    private static boolean fallbackSearched;

    /**
     * Synchronized so two threads cannot both see null and build two panes.
     */
    public static synchronized KavanaTextPane getInstance() {
        if (instance == null) instance = new KavanaTextPane();
        return instance;
    }

    /** Inches to logical pixels, rounded: 1 inch is DPI pixels. */
    public static int inchesToPixels(double inches) { return (int) Math.round(inches * DPI); }

    // =============================================================================== nested types

    public static final class StyleInfo {
        /**
         * Flat public mirror of TextStyle with superscript and subscript as two flags; toTextStyle
         * lets superscript win when both are set, and toStyleInfo never sets both.
         */
        public final boolean bold, italic, underline, strikethrough, superscript, subscript;
        public final Color color, highlight;
        public final String fontFamily;
        public final int fontSize;

        public StyleInfo(boolean bold, boolean italic, boolean underline, boolean strikethrough, boolean superscript,
                         boolean subscript, Color color, Color highlight, String fontFamily, int fontSize) {
            this.bold = bold; this.italic = italic; this.underline = underline; this.strikethrough = strikethrough;
            this.superscript = superscript; this.subscript = subscript; this.color = color; this.highlight = highlight;
            this.fontFamily = fontFamily; this.fontSize = fontSize;
        }
    }

    /** Immutable character style. Sizes are points; toFont() gives the logical-unit font. */
    public static final class TextStyle {
        /** The ordinal is persisted by ShapeText: keep the order. */
        public enum BaselineShift { NORMAL, SUPERSCRIPT, SUBSCRIPT }
        public final boolean bold, italic, underline, strikethrough;
        public final BaselineShift baselineShift;
        public final Color color, highlight;
        public final String fontFamily;
        public final int fontSize;

        /**
         * Nulls and non-positive sizes get defaults here, so every TextStyle has a baseline shift,
         * a colour, a family and a size above zero; only highlight may stay null, meaning no
         * background.
         */
        private TextStyle(boolean b, boolean i, boolean u, boolean s, BaselineShift bs, Color c, Color h, String family, int size) {
            bold = b; italic = i; underline = u; strikethrough = s; baselineShift = bs == null ? BaselineShift.NORMAL : bs;
            color = c == null ? Color.BLACK : c; highlight = h;
            fontFamily = family == null ? defaultFamily() : family; fontSize = size > 0 ? size : 12;
        }
        /**
         * The only way to build a style; every with* copy passes through it and so through the
         * constructor's defaults.
         */
        public static TextStyle of(boolean b, boolean i, boolean u, boolean s, BaselineShift bs, Color c, Color h, String family, int size) {
            return new TextStyle(b, i, u, s, bs, c, h, family, size);
        }
        /**
         * 12 pt black with no decorations; defaultFamily() is looked up again on every call, so
         * the family follows the current font settings.
         */
        public static TextStyle defaultStyle() {
            return of(false, false, false, false, BaselineShift.NORMAL, Color.BLACK, null, defaultFamily(), 12);
        }
        /**
         * Each with* returns a new style that differs in one field; withFontSize(0) falls back to
         * 12 through the constructor.
         */
        public TextStyle withBold(boolean v) { return of(v, italic, underline, strikethrough, baselineShift, color, highlight, fontFamily, fontSize); }
        public TextStyle withItalic(boolean v) { return of(bold, v, underline, strikethrough, baselineShift, color, highlight, fontFamily, fontSize); }
        public TextStyle withUnderline(boolean v) { return of(bold, italic, v, strikethrough, baselineShift, color, highlight, fontFamily, fontSize); }
        public TextStyle withStrikethrough(boolean v) { return of(bold, italic, underline, v, baselineShift, color, highlight, fontFamily, fontSize); }
        public TextStyle withBaselineShift(BaselineShift v) { return of(bold, italic, underline, strikethrough, v, color, highlight, fontFamily, fontSize); }
        public TextStyle withColor(Color v) { return of(bold, italic, underline, strikethrough, baselineShift, v, highlight, fontFamily, fontSize); }
        public TextStyle withHighlight(Color v) { return of(bold, italic, underline, strikethrough, baselineShift, color, v, fontFamily, fontSize); }
        public TextStyle withFontFamily(String v) { return of(bold, italic, underline, strikethrough, baselineShift, color, highlight, v, fontSize); }
        public TextStyle withFontSize(int v) { return of(bold, italic, underline, strikethrough, baselineShift, color, highlight, fontFamily, v); }

        /** Font in logical units (points scaled to DPI), with the baseline shift as a font attribute. */
        public Font toFont() { return scaledFont(1.0, false); }

        /**
         * Points to logical px times a factor: 12 pt at factor 1.0 gives 16, a level-1 heading
         * (factor 1.6) gives 25.6. forceBold makes headings bold whatever the style says.
         */
        Font scaledFont(double factor, boolean forceBold) {
            Map<TextAttribute, Object> m = new HashMap<>();
            m.put(TextAttribute.FAMILY, fontFamily);
            m.put(TextAttribute.SIZE, (float) (fontSize * DPI / 72.0 * factor));
            if (bold || forceBold) m.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
            if (italic) m.put(TextAttribute.POSTURE, TextAttribute.POSTURE_OBLIQUE);
            // Super- and subscript are font attributes, so TextLayout shrinks and shifts the
            // glyphs itself.
            if (baselineShift != BaselineShift.NORMAL)
                m.put(TextAttribute.SUPERSCRIPT, baselineShift == BaselineShift.SUPERSCRIPT
                        ? TextAttribute.SUPERSCRIPT_SUPER : TextAttribute.SUPERSCRIPT_SUB);
            return Font.getFont(m);
        }

        public boolean sameStyle(TextStyle o) { return equals(o); }

        /**
         * Value equality over every field; color and fontFamily are compared directly because the
         * constructor never leaves them null. runs(), Attr equality and the fontCache keys all
         * depend on it.
         */
        @Override public boolean equals(Object o) {
            return o instanceof TextStyle t && bold == t.bold && italic == t.italic && underline == t.underline
                    && strikethrough == t.strikethrough && baselineShift == t.baselineShift && color.equals(t.color)
                    && Objects.equals(highlight, t.highlight) && fontFamily.equals(t.fontFamily) && fontSize == t.fontSize;
        }
        /**
         * Matches equals, which fontCache relies on when a style is part of a List key.
         */
        @Override public int hashCode() {
            return Objects.hash(bold, italic, underline, strikethrough, baselineShift, color, highlight, fontFamily, fontSize);
        }
    }

    /** One body paragraph: its text, one Attr per char, and the paragraph properties. */
    public static final class Paragraph {
        /** The ordinal is persisted by ShapeText: keep the order. */
        public enum Alignment { LEFT, CENTER, RIGHT, JUSTIFY }
        public enum ListType { NONE, BULLET, NUMBERED }
        public enum CaptionKind { NONE, FIGURE, TABLE }

        /**
         * Stable identity used by cross-references, extension anchors and undo; insertRaw keeps it
         * when text is inserted before the paragraph, and removeRaw keeps it on the surviving
         * paragraph of a merge.
         */
        long id;
        /**
         * text and attrs always have equal length: insert and delete change both together, and
         * removeRaw appends to both in step.
         */
        final StringBuilder text = new StringBuilder();
        final ArrayList<Attr> attrs = new ArrayList<>();
        /** Style of the paragraph mark: the typing style while the paragraph is empty. */
        TextStyle markStyle;
        Alignment alignment = Alignment.LEFT;
        ListType listType = ListType.NONE;
        int listLevel, headingLevel;
        CaptionKind captionKind = CaptionKind.NONE;
        boolean pageBreakBefore;
        // ---- layout (not part of the model)
        List<Line> cache;
        /**
         * Width the cache was broken at; -1 never equals a real width, so a new paragraph always
         * gets its lines broken.
         */
        double cacheWidth = -1;
        /**
         * Label drawn before the text (list bullet or number, heading number, caption label),
         * rewritten for every paragraph by computeMarkers.
         */
        String marker;
        /**
         * Top and page of the first line and its height as of the last relayout; extensions read
         * them through getParagraphAnchor.
         */
        double anchorTop, firstLineHeight;
        int anchorPage;

        Paragraph(long id, TextStyle markStyle) { this.id = id; this.markStyle = markStyle; }

        int length() { return text.length(); }

        /**
         * Snapshot for undo: text and attr list are copied into new containers, while the
         * immutable Attr records and the laid-out line cache are shared, so a restored paragraph
         * need not break its lines again at the same width. Marker and anchors are not copied;
         * relayout recomputes them.
         */
        Paragraph copy() {
            Paragraph p = new Paragraph(id, markStyle);
            p.text.append(text); p.attrs.addAll(attrs);
            p.alignment = alignment; p.listType = listType; p.listLevel = listLevel; p.headingLevel = headingLevel;
            p.captionKind = captionKind; p.pageBreakBefore = pageBreakBefore; p.cache = cache; p.cacheWidth = cacheWidth;
            return p;
        }

        /** Same properties (not text, not id) as this paragraph, for a paragraph split off it. */
        void copyPropsTo(Paragraph q) {
            // A caption's centring is not passed on: text split off a caption starts left aligned.
            // Heading level, caption kind and page break stay with the original paragraph only.
            q.alignment = captionKind == CaptionKind.NONE ? alignment : Alignment.LEFT;
            q.listType = listType; q.listLevel = listLevel;
        }

        /**
         * Drops the line cache; every change to text or attrs must call it, or breakLines hands
         * back stale lines.
         */
        void touch() { cache = null; }

        /**
         * All inserted chars share the one Attr instance.
         */
        void insert(int col, String s, Attr a) {
            text.insert(col, s);
            attrs.addAll(col, java.util.Collections.nCopies(s.length(), a));
            touch();
        }

        /**
         * Empty or reversed ranges change nothing and keep the cache.
         */
        void delete(int from, int to) {
            if (to <= from) return;
            text.delete(from, to);
            attrs.subList(from, to).clear();
            touch();
        }

        /** The styled runs: maximal stretches of chars with equal Attr. */
        List<Run> runs() {
            // Example: "ab" bold followed by "c" plain gives ("ab", bold) and ("c", plain); an
            // empty paragraph gives no runs because the loop never starts.
            List<Run> out = new ArrayList<>();
            int s = 0;
            for (int i = 1; i <= text.length(); i++) {
                if (i == text.length() || !attrs.get(i).equals(attrs.get(s))) {
                    out.add(new Run(text.substring(s, i), attrs.get(s)));
                    s = i;
                }
            }
            return out;
        }
    }

    /** Per-char attributes: style, hyperlink (null = none), cross-reference target id (0 = none), comment. */
    record Attr(TextStyle style, String link, long xref, Comment comment) {
        /**
         * Each with* replaces one component. Record equality compares style by value and link by
         * string, but comment by identity since Comment has no equals, so runs split where one
         * comment ends and another begins even on equal text.
         */
        Attr withStyle(TextStyle s) { return new Attr(s, link, xref, comment); }
        Attr withLink(String l) { return new Attr(style, l, xref, comment); }
        Attr withXref(long x) { return new Attr(style, link, x, comment); }
        Attr withComment(Comment c) { return new Attr(style, link, xref, c); }
    }

    /** A comment; chars carrying the same instance belong to it (identity equality). */
    static final class Comment {
        final String text;
        Comment(String text) { this.text = text; }
    }

    /**
     * A maximal stretch of chars sharing one Attr, as produced by Paragraph.runs().
     */
    record Run(String text, Attr attr) {}

    /** One laid-out line of a paragraph; start/end are columns in the paragraph. */
    static final class Line {
        final TextLayout layout;
        final int start, end;
        final double ascent, height;
        /**
         * Set by relayout: x is the logical left edge of the text, y the top of the line, page and
         * para the page and paragraph index.
         */
        double x, y;
        int page, para;

        Line(TextLayout layout, int start, int end) {
            this.layout = layout; this.start = start; this.end = end;
            ascent = layout.getAscent();
            // Height includes leading so consecutive lines keep the font's spacing; ascent is kept
            // separately to place the baseline.
            height = layout.getAscent() + layout.getDescent() + layout.getLeading();
        }
        double baseline() { return y + ascent; }
    }

    public static final class ParagraphInfo {
        /**
         * getParagraphInfoByIndex passes the paragraph index as lineIndex.
         */
        public final int lineIndex, startOffset, endOffset, headingLevel;
        public final long paragraphId;
        public final String text;
        public final Paragraph.CaptionKind captionKind;

        ParagraphInfo(int lineIndex, int startOffset, int endOffset, int headingLevel, long paragraphId, String text,
                      Paragraph.CaptionKind captionKind) {
            this.lineIndex = lineIndex; this.startOffset = startOffset; this.endOffset = endOffset;
            this.headingLevel = headingLevel; this.paragraphId = paragraphId; this.text = text; this.captionKind = captionKind;
        }
    }

    public static final class ParagraphAnchor {
        public final long paragraphId;
        public final int paragraphIndex, pageIndex;
        /**
         * Absolute logical coordinates: the origin of the first line's page, that line's top and
         * its height.
         */
        public final double pageOriginX, pageOriginY, lineTopY, firstLineHeight;

        ParagraphAnchor(long paragraphId, int paragraphIndex, int pageIndex, double pageOriginX, double pageOriginY,
                        double lineTopY, double firstLineHeight) {
            this.paragraphId = paragraphId; this.paragraphIndex = paragraphIndex; this.pageIndex = pageIndex;
            this.pageOriginX = pageOriginX; this.pageOriginY = pageOriginY; this.lineTopY = lineTopY;
            this.firstLineHeight = firstLineHeight;
        }
    }

    public interface TrackedPosition { int getOffset(); }

    /**
     * Its offset is updated in place by insertRaw and removeRaw through the weak list in
     * positions; once its holder drops it, the entry is pruned.
     */
    private static final class Pos implements TrackedPosition {
        int offset;
        Pos(int offset) { this.offset = offset; }
        @Override public int getOffset() { return offset; }
    }

    public static final class TocEntry {
        public final String label;
        public final int level, startOffset;
        public final boolean divider, showPageNumber;

        /**
         * Defaults: no divider, page number shown.
         */
        public TocEntry(String label, int level, int startOffset) { this(label, level, startOffset, false, true); }
        public TocEntry(String label, int level, int startOffset, boolean divider, boolean showPageNumber) {
            this.label = label; this.level = level; this.startOffset = startOffset;
            this.divider = divider; this.showPageNumber = showPageNumber;
        }
    }

    public static final class BrokenReference {
        public final String text, context;
        public final int startOffset;
        public final long targetId;

        BrokenReference(String text, String context, int startOffset, long targetId) {
            this.text = text; this.context = context; this.startOffset = startOffset; this.targetId = targetId;
        }
    }

    /** Words of the pane's own UI; bundle key = prefix + component name (e.g. "label.popup.cut"). */
    public record Labels(String captionFigure, String captionTable, String relinkReference, String unlinkReference,
                         String tableOfFigures, String tableOfTables, String cut, String copy, String paste,
                         String makeLink, String removeLink, String removeComment, String brokenReference) {
        /**
         * English fallbacks, in record component order.
         */
        static final Labels DEFAULT = new Labels("Figure", "Table", "Relink reference", "Unlink reference",
                "Table of Figures", "Table of Tables", "Cut", "Copy", "Paste", "Make link...", "Remove link",
                "Remove comment", "Broken reference");

        /**
         * Reads one string per record component in declaration order; a key absent from the bundle
         * takes the DEFAULT value by invoking the component's accessor on DEFAULT. A null bundle
         * gives all defaults, a null prefix counts as empty.
         */
        public static Labels fromResourceBundle(java.util.ResourceBundle b, String prefix) {
            java.lang.reflect.RecordComponent[] rc = Labels.class.getRecordComponents();
            Object[] v = new Object[rc.length];
            for (int i = 0; i < rc.length; i++) {
                String key = (prefix == null ? "" : prefix) + rc[i].getName();
                try {
                    v[i] = b != null && b.containsKey(key) ? b.getString(key) : rc[i].getAccessor().invoke(DEFAULT);
                } catch (ReflectiveOperationException | RuntimeException e) {
                    // Any failure, such as a bundle value that is not a String, gives the whole
                    // DEFAULT set rather than a mix.
                    return DEFAULT;
                }
            }
            // Positional: v[i] must follow the record's component order, which is also the order
            // getRecordComponents returns.
            return new Labels((String) v[0], (String) v[1], (String) v[2], (String) v[3], (String) v[4], (String) v[5],
                    (String) v[6], (String) v[7], (String) v[8], (String) v[9], (String) v[10], (String) v[11], (String) v[12]);
        }
    }

    /** Page size presets, sizes in mm (portrait). */
    public enum PageSize {
        /**
         * CUSTOM has zero size and is never applied: setPageSize(PageSize) ignores it, and
         * getPageSizePreset returns it when no preset matches within 0.05 mm.
         */
        A3(297, 420), A4(210, 297), A5(148, 210), B5(176, 250), LETTER(215.9, 279.4), LEGAL(215.9, 355.6), CUSTOM(0, 0);
        public final double widthMm, heightMm;
        PageSize(double w, double h) { widthMm = w; heightMm = h; }
    }

    public interface LinkPolicy {
        enum Action { ALLOW, WARN, CONFIRM, BLOCK }

        final class Reason {
            public final String code, detail, message;
            public Reason(String code, String detail, String message) { this.code = code; this.detail = detail; this.message = message; }
        }

        final class Decision {
            public final Action action;
            public final List<Reason> reasons;
            public final String domain;
            public Decision(Action a, List<Reason> reasons, String domain) {
                // reasons becomes an unmodifiable copy and null becomes empty, so followLink can
                // iterate it without checks.
                this.action = a; this.reasons = reasons == null ? List.of() : List.copyOf(reasons); this.domain = domain;
            }
            public static Decision of(Action a, String domain, Reason... reasons) { return new Decision(a, List.of(reasons), domain); }
        }

        /**
         * decideLink turns a null answer, a null action or a thrown RuntimeException into BLOCK.
         */
        Decision check(String url, String linkText);
        /**
         * By default no trust option is offered and trusting a host does nothing.
         */
        default boolean canTrustDomains() { return false; }
        default boolean trustDomain(String host) { return false; }
    }

    public interface CaretPositionListener { void caretMoved(int dot, int mark); }
    public interface TextChangeListener { void textChanged(String text); }
    public interface ZoomChangeListener { void zoomChanged(double zoom); }
    public interface UndoStateListener { void undoStateChanged(boolean canUndo, boolean canRedo); }
    /** Extra context-menu items for [start,end) with text; null or empty for none. */
    public interface ContextMenuContributor { List<JMenuItem> menuItems(int start, int end, String text); }
    /** Called before the context menu with the word under the mouse; true = handled, no menu. */
    public interface ContextMenuInterceptor { boolean beforeContextMenu(MouseEvent e, int wordStart, int wordEnd, String word); }

    /** A layer drawn over the pages (shapes). Commands are offered to extensions before the text. */
    public interface CanvasExtension {
        String getExtensionName();
        /**
         * Called at the end of every relayout pass.
         */
        void layoutChanged();
        /**
         * Asked on every relayout; textObstacles is only called for extensions that answer true.
         */
        boolean hasTextObstacles();
        /** Boxes {x, y, w, h}: x from the page's left edge, y from the anchor paragraph's first-line top. */
        List<double[]> textObstacles(long paragraphId);
        /**
         * Undo snapshots hold one captured object per extension by list position; restore pairs
         * them by index and stops at the shorter of the two lists.
         */
        Object captureUndoState();
        void restoreUndoState(Object s);
        byte[] saveState();
        void loadState(byte[] s);
        void paintPage(Graphics2D g, int pageIndex);
        String pdfPageOperators(int pageIndex, double pageHeightPt, double ptPerPx);
        /**
         * A true result means the extension took the operation; copy, cut and paste then stop
         * there.
         */
        boolean copyToClipboard(Clipboard cb);
        boolean cutToClipboard(Clipboard cb);
        boolean pasteFromClipboard(Clipboard cb);
        /**
         * A true result stops the pane from styling text; the colour and alignment hooks below
         * work the same way.
         */
        boolean applyTextStyle(Function<TextStyle, TextStyle> f);
        boolean applyTextColor(Color c);
        boolean applyHighlightColor(Color c);
        Color[] toolbarColors();
        boolean applyAlignment(Paragraph.Alignment a);
        String odtCommonStyles();
        String odtParagraphShapes(long paragraphId, StringBuilder autoStyles);
        String odtHeaderFooterShapes(boolean footer, StringBuilder autoStyles);
        void odtImportShapes(byte[] contentXml, byte[] stylesXml, List<Long> owners);
    }

    /** Horizontal ruler (scroll-pane column header): margins of the top visible page, in cm. */
    public class Ruler extends JComponent {
        private static final long serialVersionUID = 1L;
        int draggingMargin;

        /**
         * Mouse handling lives in RulerMouseHandler, which gets both the ruler and the pane.
         */
        Ruler() {
            RulerMouseHandler h = new RulerMouseHandler(this, KavanaTextPane.this);
            addMouseListener(h);
            addMouseMotionListener(h);
        }

        /**
         * As the column header of the same scroll pane the ruler scrolls horizontally with the
         * view, so the pane's x conversion applies.
         */
        double toLogicalX(int x) { return componentToLogical(x, 0).x; }

        /**
         * Spans the whole scrolled width: the pane's width or its preferred width, whichever is
         * larger; 22 px tall.
         */
        @Override public Dimension getPreferredSize() {
            return new Dimension(Math.max(KavanaTextPane.this.getWidth(), KavanaTextPane.this.getPreferredSize().width), 22);
        }

        @Override protected void paintComponent(Graphics g0) {
            Graphics2D g = (Graphics2D) g0;
            g.setColor(PAGE_BG);
            g.fillRect(0, 0, getWidth(), getHeight());
            // Every page has the same x and width, so drawing the scale for the top visible page
            // is enough.
            int page = getTopVisiblePageIndex();
            double x0 = logicalToComponent(getPageX(page), 0).x, x1 = logicalToComponent(getPageX(page) + pageW(), 0).x;
            double l = logicalToComponent(getPageX(page) + marginLeft, 0).x;
            double r = logicalToComponent(getPageX(page) + pageW() - marginRight, 0).x;
            paintScale(g, x0, x1, l, r, true, getHeight());
        }
    }

    /** Vertical ruler (scroll-pane row header): the top and bottom margins of every page, in cm. */
    public class VerticalRuler extends JComponent {
        private static final long serialVersionUID = 1L;
        int draggingMargin;
        int draggingPageIndex = -1;

        VerticalRuler() {
            VerticalRulerMouseHandler h = new VerticalRulerMouseHandler(this, KavanaTextPane.this);
            addMouseListener(h);
            addMouseMotionListener(h);
        }

        /**
         * As the row header the ruler scrolls vertically with the view, so the pane's y conversion
         * applies.
         */
        double toLogicalY(int y) { return componentToLogical(0, y).y; }

        /**
         * As tall as the pane or its preferred height, whichever is larger; 22 px wide.
         */
        @Override public Dimension getPreferredSize() {
            return new Dimension(22, Math.max(KavanaTextPane.this.getHeight(), KavanaTextPane.this.getPreferredSize().height));
        }

        @Override protected void paintComponent(Graphics g0) {
            Graphics2D g = (Graphics2D) g0;
            g.setColor(PAGE_BG);
            g.fillRect(0, 0, getWidth(), getHeight());
            for (int p = 0; p < getTotalPages(); p++) {
                // Page top and bottom in pane px; vertically there is no origin shift, only the
                // zoom.
                double y0 = getPageY(p) * zoom, y1 = (getPageY(p) + pageH()) * zoom;
                // Pages outside the clip are skipped, so a long document paints only the visible
                // part of the ruler.
                if (y1 < g.getClipBounds().y || y0 > g.getClipBounds().getMaxY()) continue;
                paintScale(g, y0, y1, (getPageY(p) + marginTop) * zoom, (getPageY(p) + pageH() - marginBottom) * zoom,
                        false, getWidth());
            }
        }
    }

    /** Ruler band from a to b (component px along the ruler), body from lo to hi; ticks every cm. */
    private void paintScale(Graphics2D g, double a, double b, double lo, double hi, boolean horizontal, int thick) {
        // Band rectangle along either axis, inset 2 px on the cross axis.
        java.util.function.BiFunction<Double, Double, Rectangle2D> rect = (from, len) -> horizontal
                ? new Rectangle2D.Double(from, 2, len, thick - 4) : new Rectangle2D.Double(2, from, thick - 4, len);
        g.setColor(new Color(0xE4, 0xE4, 0xE4));
        g.fill(rect.apply(a, b - a));
        g.setColor(Color.WHITE);
        g.fill(rect.apply(lo, hi - lo));
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 9));
        // One centimetre in pane px: 96 / 2.54 ≈ 37.8 logical px times zoom, about 56.7 at zoom
        // 1.5.
        double cm = DPI / 2.54 * zoom;
        // Ticks are counted from the body start lo and reach back into the margin. Example: lo − a
        // = 96 at zoom 1 gives (int)(96 / 37.8) = 2, so i starts at −1 with ticks at lo − 37.8,
        // lo, lo + 37.8 and on up to b.
        for (int i = 1 - (int) ((lo - a) / cm); lo + i * cm <= b; i++) {
            double v = lo + i * cm;
            // Numbers are drawn only for positive i, so ticks in the margin and at the body start
            // stay unlabelled.
            if (i > 0 && horizontal) g.drawString(Integer.toString(i), (float) v - 3, thick - 6);
            else if (i > 0) g.drawString(Integer.toString(i), 5, (float) v + 4);
            g.fill(horizontal ? new Rectangle2D.Double(v, 2, 1, 4) : new Rectangle2D.Double(thick - 6, v, 4, 1));
        }
        g.setColor(new Color(60, 90, 160));
        // Triangles mark both body edges, pointing at the ruler's inner side.
        for (double m : new double[]{lo, hi}) {
            int v = (int) m, t = thick;
            g.fillPolygon(horizontal ? new java.awt.Polygon(new int[]{v - 4, v + 4, v}, new int[]{t - 8, t - 8, t - 2}, 3)
                    : new java.awt.Polygon(new int[]{t - 8, t - 8, t - 2}, new int[]{v - 4, v + 4, v}, 3));
        }
    }

    // ================================================================================ state

    private List<Paragraph> paras = new ArrayList<>();
    /**
     * Next id for new paragraphs; loadModel and newParagraph(long) raise it past ids that come
     * from outside, so ids stay unique.
     */
    private long nextId = 1;
    /**
     * Caches of getPlainText() and of each paragraph's start offset; textChanged() clears both.
     * Example: paragraphs "ab", "" and "c" give the text "ab\n\nc" and starts {0, 3, 4}.
     */
    private String plainCache;
    private int[] starts;
    /**
     * Body offsets; the selection is [min, max) and empty when they are equal. afterChange clamps
     * both to the document.
     */
    private int caret, mark;
    /**
     * Style for the next typed text when it differs from the text at the caret, set by a style
     * change without a selection or by removeText; moveCaret and a mouse press clear it.
     */
    private TextStyle pendingStyle;
    /**
     * Logical x kept across Up and Down moves so the column survives short lines; −1 means take it
     * from the caret.
     */
    private double goalX = -1;
    /** 0 = body, 1 = header, 2 = footer. */
    private int hfMode;
    /**
     * Offset into the header or footer string being edited, separate from the body caret.
     */
    private int hfCaret;
    /**
     * Lines joined by '\n', drawn on every page.
     */
    String headerText = "", footerText = "";
    private StyleInfo headerStyle, footerStyle;

    /**
     * Page size in millimetres; pageW()/pageH() convert to logical px: A4 gives round(210 / 25.4 *
     * 96) = 794 by round(297 / 25.4 * 96) = 1123.
     */
    private double pageWmm = PageSize.A4.widthMm, pageHmm = PageSize.A4.heightMm;
    /**
     * Logical px; 96 is one inch.
     */
    int marginTop = 96, marginBottom = 96, marginLeft = 96, marginRight = 96;
    private double zoom = 1.0;
    /**
     * Page count from the last relayout, at least 1.
     */
    private int totalPages = 1;
    /**
     * layoutValid false means line positions are stale; inLayout keeps relayout from re-entering
     * itself, for example through an extension's layoutChanged calling relayoutForExtension.
     */
    private boolean layoutValid, inLayout;
    /**
     * Every laid-out line in document order, rebuilt by relayout; painting, hit testing and
     * Up/Down moves walk it.
     */
    private final List<Line> allLines = new ArrayList<>();

    private boolean dirty;
    private String fileName;
    /**
     * Read by typeChar; set through setAutoVowelSigns.
     */
    private boolean autoVowelSigns;

    /**
     * Most recent snapshot on top; each entry is a full copy of the model, and pushUndo keeps at
     * most 300.
     */
    private final Deque<State> undoStack = new ArrayDeque<>(), redoStack = new ArrayDeque<>();
    /**
     * True while the next typed text may join the current undo step; caret moves, spaces, Enter
     * and every new snapshot end it.
     */
    private boolean typingBurst;
    /**
     * While above zero pushUndo takes no snapshot, so edits inside a compound edit share the one
     * beginCompoundEdit took.
     */
    private int compoundDepth;
    /**
     * Last values sent to undo listeners, so they only hear of real changes.
     */
    private boolean lastCanUndo, lastCanRedo;

    /**
     * Copy-on-write lists let extensions and listeners be added or removed while they are being
     * iterated.
     */
    private final List<CanvasExtension> extensions = new CopyOnWriteArrayList<>();
    private final List<CaretPositionListener> caretListeners = new CopyOnWriteArrayList<>();
    private final List<TextChangeListener> textListeners = new CopyOnWriteArrayList<>();
    private final List<ZoomChangeListener> zoomListeners = new CopyOnWriteArrayList<>();
    private final List<UndoStateListener> undoListeners = new CopyOnWriteArrayList<>();
    private final List<Runnable> brokenListeners = new CopyOnWriteArrayList<>();
    private final List<ContextMenuContributor> contributors = new CopyOnWriteArrayList<>();
    private ContextMenuInterceptor interceptor;
    /**
     * Weak references so a TrackedPosition its holder has dropped can be collected; livePositions
     * prunes the cleared entries.
     */
    private final List<WeakReference<Pos>> positions = new ArrayList<>();

    private static final class Highlight {
        int start, end;
        final Color color;
        Highlight(int s, int e, Color c) { start = s; end = e; color = c; }
    }
    /**
     * Search highlights; insertRaw and removeRaw move their offsets and drop one that shrinks to
     * nothing.
     */
    private final List<Highlight> highlights = new ArrayList<>();
    /**
     * Fingerprint of the broken references at the last check; listeners fire only when it changes.
     */
    private String brokenSignature = "";

    private Labels labels = Labels.DEFAULT;
    /**
     * Size in points; paintBalloon scales it to logical px.
     */
    private Font balloonFont = new Font(Font.SANS_SERIF, Font.PLAIN, 11);
    private Function<String, String> linkTextResolver;
    private String linkTextPrefix = "";
    private LinkPolicy linkPolicy = new policy.DefaultLinkPolicy();
    /** Opens an allowed link; replaceable by tests. */
    java.util.function.Consumer<String> linkOpener = url -> {
        try {
            Desktop.getDesktop().browse(new java.net.URI(url));
        } catch (Exception | Error e) {
            JOptionPane.showMessageDialog(this, url + "\n" + e.getMessage());
        }
    };

    /**
     * Keys are Lists, either (style, heading level) or a tag with a base font; List equality lets
     * equal styles share one Font. Entries are never removed.
     */
    private final Map<Object, Font> fontCache = new HashMap<>();
    private final Ruler ruler;
    private final VerticalRuler verticalRuler;
    /**
     * Blink phase, flipped every 530 ms while the pane has focus.
     */
    private boolean caretOn = true;
    private final Timer blink;
    /**
     * Set by a plain left press; mouseDragged extends the selection only while it is set, and
     * release clears it.
     */
    private boolean dragging;
    /**
     * True during paintPageForOutput so paintLine leaves out search highlights.
     */
    private boolean printing;

    /** Undo snapshot: the whole model plus each extension's state. */
    private static final class State {
        /**
         * Deep copies made by Paragraph.copy; header and footer strings and StyleInfo values are
         * immutable and shared.
         */
        List<Paragraph> paras;
        String header, footer;
        StyleInfo headerStyle, footerStyle;
        int caret, mark;
        Object[] ext;
    }

    /**
     * Starts with one empty paragraph: the model never has zero paragraphs, which starts(),
     * docLength() and paraIndexAt() rely on.
     */
    private KavanaTextPane() {
        headerStyle = footerStyle = plainStyleInfo();
        paras.add(new Paragraph(nextId++, TextStyle.defaultStyle()));
        setFocusable(true);
        // Lets Tab reach keyPressed, where it indents list paragraphs, instead of moving focus.
        setFocusTraversalKeysEnabled(false);
        enableInputMethods(true);
        setOpaque(true);
        setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
        ruler = new Ruler();
        verticalRuler = new VerticalRuler();
        // Toggles the caret phase; started and stopped by the focus listener.
        blink = new Timer(530, e -> { caretOn = !caretOn; repaint(); });
        installInput();
    }

    private static StyleInfo plainStyleInfo() {
        return new StyleInfo(false, false, false, false, false, false, Color.BLACK, null, defaultFamily(), 12);
    }

    /** The family new text gets: FontSettings' default when it shows Kannada, else the fallback. */
    static String defaultFamily() {
        String f = null;
        try {
            // In a headless environment FontSettings is not touched at all.
            if (!GraphicsEnvironment.isHeadless()) f = commons.FontSettings.defaultFontName;
        } catch (Throwable ignored) {
            // FontSettings could not initialise: use the fallback family
        }
        // The configured family is taken only when it is a real (not logical) family that can show
        // a Kannada letter; an unknown name resolves to Dialog and is therefore rejected.
        if (f != null && !LOGICAL_FAMILIES.contains(new Font(f, Font.PLAIN, 12).getFamily())
                && new Font(f, Font.PLAIN, 12).canDisplay('\u0c95')) return f;
        String fb = fallbackFamily();
        return fb != null ? fb : Font.SANS_SERIF;
    }

    /**
     * Searched once per run: first a fixed list of preferred family names, then every installed
     * family in the order the environment lists them, taking the first that can show a Kannada
     * letter.
     */
    private static synchronized String fallbackFamily() {
        if (!fallbackSearched) {
            // Set before searching so a search that finds nothing is not repeated; the result then
            // stays null.
            fallbackSearched = true;
            String[] names = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
            Set<String> have = new HashSet<>(List.of(names));
            for (String n : new String[]{"Lohit Kannada", "Noto Sans Kannada", "Tunga", "Kedage", "Nirmala UI"})
                if (have.contains(n)) return fallbackFamily = n;
            for (String n : names)
                if (new Font(n, Font.PLAIN, 12).canDisplay('\u0c95')) return fallbackFamily = n;
        }
        return fallbackFamily;
    }

    // ================================================================================ model access

    /** The body paragraphs (live list, for the file reader/writer). */
    List<Paragraph> paragraphs() { return paras; }

    /** A new empty paragraph with a fresh id. */
    Paragraph newParagraph() { return new Paragraph(nextId++, TextStyle.defaultStyle()); }

    /** Replaces the whole body (file load): ids are kept, caret 0, undo cleared, not dirty. */
    void loadModel(List<Paragraph> ps) {
        // Copies the list but shares the Paragraph objects with the caller.
        paras = new ArrayList<>(ps);
        // Keeps the at-least-one-paragraph invariant for an empty load.
        if (paras.isEmpty()) paras.add(newParagraph());
        // Raises nextId past every loaded id: ids 3 and 7 leave it at 8 or more.
        for (Paragraph p : paras) nextId = Math.max(nextId, p.id + 1);
        caret = mark = 0;
        pendingStyle = null;
        hfMode = 0;
        undoStack.clear();
        redoStack.clear();
        highlights.clear();
        afterChange(false);
        // Cleared explicitly: afterChange(false) does not touch the flag, and the previous
        // document may have left it set.
        dirty = false;
    }

    /**
     * For readers that bring their own ids; nextId moves past id so later paragraphs cannot
     * collide with it.
     */
    Paragraph newParagraph(long id) {
        nextId = Math.max(nextId, id + 1);
        return new Paragraph(id, TextStyle.defaultStyle());
    }

    static Attr attrOf(TextStyle s) { return new Attr(s, null, 0, null); }

    /**
     * Invalidates the derived caches and the layout but neither relayouts nor repaints.
     */
    private void textChanged() { plainCache = null; starts = null; layoutValid = false; }

    private int[] starts() {
        if (starts == null) {
            int[] s = new int[paras.size()];
            int o = 0;
            // +1 for the '\n' that joins each paragraph to the next.
            for (int i = 0; i < s.length; i++) { s[i] = o; o += paras.get(i).length() + 1; }
            starts = s;
        }
        return starts;
    }

    /**
     * Last start plus last length: for "ab", "", "c" that is 4 + 1 = 5, the length of "ab\n\nc".
     */
    private int docLength() {
        int[] s = starts();
        return s[s.length - 1] + paras.get(s.length - 1).length();
    }

    private int clamp(int o) { return Math.max(0, Math.min(o, docLength())); }

    /**
     * Binary search for the last start not after offset; the upper midpoint keeps lo = mid from
     * looping. With starts {0, 3, 4}: offset 2 (end of "ab") gives 0, offset 3 gives 1, offset 5
     * gives 2; offsets past the end land in the last paragraph.
     */
    private int paraIndexAt(int offset) {
        int[] s = starts();
        int lo = 0, hi = s.length - 1;
        while (lo < hi) {
            int mid = (lo + hi + 1) >>> 1;
            if (s[mid] <= offset) lo = mid; else hi = mid - 1;
        }
        return lo;
    }

    /** Attr of the char before offset in its paragraph (or the first char, or the mark style), no link. */
    private Attr attrForInsertAt(int offset) {
        int pi = paraIndexAt(offset);
        Paragraph p = paras.get(pi);
        int col = offset - starts()[pi];
        // Order of preference: the char before offset, else the paragraph's first char, else its
        // mark style. attrOf then drops link, reference and comment, so typing after a link is
        // plain.
        TextStyle s = col > 0 ? p.attrs.get(col - 1).style() : p.length() > 0 ? p.attrs.get(0).style() : p.markStyle;
        return attrOf(s);
    }

    private TextStyle typingStyle() {
        return pendingStyle != null ? pendingStyle : attrForInsertAt(caret).style();
    }

    /**
     * Null at a paragraph end, the place of its '\n' or the document end, since no char sits
     * there.
     */
    private Attr attrAt(int offset) {
        int pi = paraIndexAt(offset);
        int col = offset - starts()[pi];
        Paragraph p = paras.get(pi);
        return col < p.length() ? p.attrs.get(col) : null;
    }

    /** Inserts s (may hold '\n') at offset with attr a; moves tracked positions, not the caret. */
    private void insertRaw(int offset, String s, Attr a) {
        // CRLF and lone CR become '\n', so each line break makes exactly one paragraph.
        s = s.replace("\r\n", "\n").replace('\r', '\n');
        if (s.isEmpty()) return;
        int pi = paraIndexAt(offset);
        int col = offset - starts()[pi];
        Paragraph p = paras.get(pi);
        // Limit −1 keeps trailing empty parts: "x\n" gives {"x", ""}, so a trailing newline still
        // makes a new paragraph.
        String[] parts = s.split("\n", -1);
        if (parts.length == 1) {
            p.insert(col, s, a);
        } else if (col == 0 && p.length() > 0) {
            // New paragraphs go before p, so p keeps its id with its text.
            for (int k = 0; k < parts.length - 1; k++) {
                // Each new paragraph takes the inserted style as its mark style and copies p's
                // list settings and, unless p is a caption, its alignment.
                Paragraph q = new Paragraph(nextId++, a.style());
                p.copyPropsTo(q);
                q.insert(0, parts[k], a);
                paras.add(pi + k, q);
            }
            // The last part joins the front of p's existing text.
            p.insert(0, parts[parts.length - 1], a);
        } else {
            // Split case: p keeps its text before col plus parts[0], and its old tail moves to the
            // end of the last new paragraph. Example: "hello" with "X\nY" at col 2 gives "heX" and
            // "Yllo".
            String tail = p.text.substring(col);
            // Copied into a new list before the delete below clears that range of p.attrs.
            List<Attr> tailAttrs = new ArrayList<>(p.attrs.subList(col, p.length()));
            p.delete(col, p.length());
            p.insert(col, parts[0], a);
            for (int k = 1; k < parts.length; k++) {
                Paragraph q = new Paragraph(nextId++, a.style());
                p.copyPropsTo(q);
                q.insert(0, parts[k], a);
                if (k == parts.length - 1) {
                    q.text.append(tail);
                    q.attrs.addAll(tailAttrs);
                }
                paras.add(pi + k, q);
            }
        }
        textChanged();
        int n = s.length();
        // Positions at or after the insertion point move right by n, so one exactly at the point
        // ends up after the inserted text.
        for (Pos q : livePositions()) if (q.offset >= offset) q.offset += n;
        // A highlight starting at the point moves right; one ending exactly there does not grow.
        for (Highlight h : highlights) {
            if (h.start >= offset) h.start += n;
            if (h.end > offset) h.end += n;
        }
    }

    /** Removes [offset, offset+len); moves tracked positions, not the caret. */
    private void removeRaw(int offset, int len) {
        offset = clamp(offset);
        int end = clamp(offset + len);
        if (end <= offset) return;
        int p1 = paraIndexAt(offset), p2 = paraIndexAt(end);
        int c1 = offset - starts()[p1], c2 = end - starts()[p2];
        if (p1 == p2) {
            paras.get(p1).delete(c1, c2);
        } else if (c1 == 0) {
            // Whole paragraphs p1..p2-1 go; p2 keeps its id and properties.
            paras.subList(p1, p2).clear();
            // After the clear, p2 sits at index p1; only its first c2 chars are left to remove.
            paras.get(p1).delete(0, c2);
        } else {
            // General case: p1 keeps its id and properties, takes p2's text after c2, and
            // paragraphs p1 + 1 through p2 are dropped.
            Paragraph a = paras.get(p1), b = paras.get(p2);
            a.delete(c1, a.length());
            a.text.append(b.text, c2, b.length());
            a.attrs.addAll(b.attrs.subList(c2, b.length()));
            a.touch();
            paras.subList(p1 + 1, p2 + 1).clear();
        }
        textChanged();
        int n = end - offset;
        // Positions after the removed range move left by n; positions inside it collapse to its
        // start.
        for (Pos q : livePositions()) q.offset = shiftForRemove(q.offset, offset, n);
        for (Iterator<Highlight> it = highlights.iterator(); it.hasNext(); ) {
            Highlight h = it.next();
            h.start = shiftForRemove(h.start, offset, n);
            h.end = shiftForRemove(h.end, offset, n);
            // A highlight wholly inside the removed range ends up empty and is dropped.
            if (h.end <= h.start) it.remove();
        }
    }

    /**
     * Example, removing 3 chars at 10: 15 becomes 12, 11 becomes 10, 10 stays 10, 9 stays 9.
     */
    private static int shiftForRemove(int o, int offset, int n) {
        return o >= offset + n ? o - n : Math.min(o, offset);
    }

    private List<Pos> livePositions() {
        List<Pos> out = new ArrayList<>();
        for (Iterator<WeakReference<Pos>> it = positions.iterator(); it.hasNext(); ) {
            Pos p = it.next().get();
            if (p == null) it.remove(); else out.add(p);
        }
        return out;
    }

    /** Applies f to the attrs of [start, end) and g to the mark style of the touched paragraphs. */
    private void mapAttrs(int start, int end, UnaryOperator<Attr> f, UnaryOperator<TextStyle> g) {
        int p1 = paraIndexAt(start), p2 = paraIndexAt(end);
        for (int i = p1; i <= p2; i++) {
            Paragraph p = paras.get(i);
            // Only the first and last paragraphs are partial; paragraphs in between are mapped
            // over their whole text.
            int s = i == p1 ? start - starts()[i] : 0, e = i == p2 ? end - starts()[i] : p.length();
            for (int k = s; k < e; k++) p.attrs.set(k, f.apply(p.attrs.get(k)));
            // g restyles the mark style of every touched paragraph, so an empty paragraph inside
            // the range types in the new style.
            if (g != null) p.markStyle = g.apply(p.markStyle);
            p.touch();
        }
        // Only marks the layout stale; callers run inside edit(), whose afterChange relayouts.
        layoutValid = false;
    }

    // ================================================================================ undo machinery

    private State capture() {
        State s = new State();
        s.paras = new ArrayList<>(paras.size());
        for (Paragraph p : paras) s.paras.add(p.copy());
        s.header = headerText; s.footer = footerText;
        s.headerStyle = headerStyle; s.footerStyle = footerStyle;
        s.caret = caret; s.mark = mark;
        s.ext = new Object[extensions.size()];
        for (int i = 0; i < s.ext.length; i++) s.ext[i] = extensions.get(i).captureUndoState();
        return s;
    }

    private void restore(State s) {
        // The snapshot's own list becomes the live model; it was popped off its stack, so nothing
        // else refers to it.
        paras = s.paras;
        headerText = s.header; footerText = s.footer;
        headerStyle = s.headerStyle; footerStyle = s.footerStyle;
        for (int i = 0; i < s.ext.length && i < extensions.size(); i++) extensions.get(i).restoreUndoState(s.ext[i]);
        textChanged();
        // Caret and mark come from the snapshot taken before the change, so undo puts the cursor
        // back where the edit began.
        caret = Math.min(s.caret, docLength());
        mark = Math.min(s.mark, docLength());
        pendingStyle = null;
        // hfCaret is not part of the snapshot; it is only kept inside the restored header or
        // footer text.
        hfCaret = Math.min(hfCaret, hfText().length());
    }

    /** Starts an undo step: snapshots the model before a change. */
    private void pushUndo() {
        // Inside a compound edit the outer snapshot covers this change too.
        if (compoundDepth > 0) return;
        undoStack.push(capture());
        while (undoStack.size() > 300) undoStack.removeLast();
        // Any new change ends the redo history.
        redoStack.clear();
        typingBurst = false;
    }

    /** One undoable body edit: snapshot, change, then relayout and notify. */
    private void edit(Runnable change) {
        // The snapshot must come before the change, or undo would bring back the changed state.
        pushUndo();
        change.run();
        afterChange(true);
    }

    /** After any model change: relayout, listeners, repaint. */
    private void afterChange(boolean markDirty) {
        if (markDirty) dirty = true;
        textChanged();
        // Clamped because the change may have shortened the document under the caret or mark.
        caret = clamp(caret);
        mark = clamp(mark);
        relayout();
        String text = getPlainText();
        for (TextChangeListener l : textListeners) l.textChanged(text);
        fireCaret();
        fireUndoState();
        // Compares the broken references with the last check and tells listeners only on a
        // difference.
        checkBrokenReferences();
        repaint();
    }

    private void fireCaret() {
        for (CaretPositionListener l : caretListeners) l.caretMoved(caret, mark);
    }

    private void fireUndoState() {
        boolean u = canUndo(), r = canRedo();
        if (u != lastCanUndo || r != lastCanRedo) {
            lastCanUndo = u; lastCanRedo = r;
            for (UndoStateListener l : undoListeners) l.undoStateChanged(u, r);
        }
    }

    // ================================================================================ layout

    private int pageW() { return (int) Math.round(pageWmm / 25.4 * DPI); }
    private int pageH() { return (int) Math.round(pageHmm / 25.4 * DPI); }

    /**
     * Lays out lazily before any geometry is read; does nothing while a relayout is already
     * running.
     */
    private void ensureLayout() { if (!layoutValid && !inLayout) relayout(); }

    /**
     * Factor on the style's size: a 12 pt level-2 heading is 12 * 1.4 = 16.8 pt; level 0 and
     * levels above 5 use 1.0.
     */
    static double headingScale(int level) {
        return switch (level) { case 1 -> 1.6; case 2 -> 1.4; case 3 -> 1.25; case 4 -> 1.12; case 5 -> 1.05; default -> 1.0; };
    }

    /**
     * Cached per (style, heading level); any heading is forced bold.
     */
    private Font fontFor(TextStyle s, int heading) {
        return fontCache.computeIfAbsent(List.of(s, heading), k -> s.scaledFont(headingScale(heading), heading > 0));
    }

    /**
     * Same attributes as base with the fallback family, or SansSerif when none was found; cached
     * per base font.
     */
    private Font fallbackFont(Font base) {
        return fontCache.computeIfAbsent(List.of("fb", base), k -> {
            String fb = fallbackFamily();
            Map<TextAttribute, Object> m = new HashMap<>(base.getAttributes());
            m.put(TextAttribute.FAMILY, fb != null ? fb : Font.SANS_SERIF);
            return Font.getFont(m);
        });
    }

    /**
     * Combining marks and the zero-width non-joiner and joiner; they must take the font of the
     * char before them or they will not shape with it.
     */
    private static boolean isMark(char c) {
        int t = Character.getType(c);
        return t == Character.NON_SPACING_MARK || t == Character.COMBINING_SPACING_MARK || t == Character.ENCLOSING_MARK
                || c == '\u200c' || c == '\u200d';
    }

    /** Text with fonts (per-char fallback, marks keep their base's font), colours and decorations. */
    private AttributedString attributed(CharSequence text, java.util.function.IntFunction<Attr> attrAt, int heading) {
        AttributedString as = new AttributedString(text.toString());
        Font prev = null;
        for (int i = 0; i < text.length(); i++) {
            Attr a = attrAt.apply(i);
            char c = text.charAt(i);
            Font base = fontFor(a.style(), heading);
            // Kannada never goes to a logical (composite) font: its pieces would not shape together.
            boolean kannada = c >= '\u0c80' && c <= '\u0cff' && LOGICAL_FAMILIES.contains(base.getFamily());
            // Other characters the family lacks (Latin in a Kannada-only font) go to the logical Dialog font.
            Font f = isMark(c) && prev != null ? prev : base.canDisplay(c) && !kannada ? base
                    : c >= '\u0c80' && c <= '\u0cff' ? fallbackFont(base)
                    : fontCache.computeIfAbsent(List.of("dialog", base), k -> base.deriveFont(Map.of(TextAttribute.FAMILY, Font.DIALOG)));
            // prev carries the chosen font on to following marks; a mark at the very start has no
            // base and is handled like any other char.
            prev = f;
            as.addAttribute(TextAttribute.FONT, f, i, i + 1);
            // Link text is always drawn in the link colour, whatever colour the style has.
            as.addAttribute(TextAttribute.FOREGROUND, a.link() != null ? LINK : a.style().color, i, i + 1);
            // The style's highlight wins over the comment background.
            Color bg = a.style().highlight != null ? a.style().highlight : a.comment() != null ? COMMENT_BG : null;
            if (bg != null) as.addAttribute(TextAttribute.BACKGROUND, bg, i, i + 1);
            // Links are underlined even when the style is not.
            if (a.style().underline || a.link() != null) as.addAttribute(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON, i, i + 1);
            if (a.style().strikethrough) as.addAttribute(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON, i, i + 1);
        }
        return as;
    }

    /** Line breaks of p at width (cached on the paragraph until it changes). */
    private List<Line> breakLines(Paragraph p, double width) {
        // Cached lines are reused only at the same width; touch() or a new width from margins,
        // page size or marker width forces a new break.
        if (p.cache != null && p.cacheWidth == width) return p.cache;
        List<Line> out = new ArrayList<>();
        if (p.length() == 0) {
            // An empty paragraph gets one zero-length line measured on a space in its mark style,
            // so it has a height and a caret position.
            out.add(new Line(new TextLayout(" ", fontFor(p.markStyle, p.headingLevel), FRC), 0, 0));
        } else {
            LineBreakMeasurer m = new LineBreakMeasurer(attributed(p.text, p.attrs::get, p.headingLevel).getIterator(), FRC);
            // Each nextLayout call takes as much text as fits the width and advances the position;
            // each line records its [start, end) columns.
            while (m.getPosition() < p.length()) {
                int s = m.getPosition();
                TextLayout tl = m.nextLayout((float) width);
                // Justified lines are stretched to the full width except the paragraph's last
                // line, which stays ragged.
                if (p.alignment == Paragraph.Alignment.JUSTIFY && m.getPosition() < p.length())
                    tl = tl.getJustifiedLayout((float) width);
                out.add(new Line(tl, s, m.getPosition()));
            }
        }
        p.cache = out;
        p.cacheWidth = width;
        return out;
    }

    /** List markers, heading numbers and caption labels, in document order. */
    private void computeMarkers() {
        // heads[1..5] count heading numbers, nums[0..9] count numbered-list items per level; both
        // live for this one pass over the document.
        int[] heads = new int[6];
        int[] nums = new int[10];
        int figures = 0, tables = 0;
        for (Paragraph p : paras) {
            p.marker = null;
            // Any non-list paragraph restarts list numbering, so two numbered lists separated by
            // plain text each start at 1.
            if (p.listType == Paragraph.ListType.NONE) Arrays.fill(nums, 0);
            if (p.headingLevel > 0) {
                // Levels above 5 are numbered as 5.
                int level = Math.min(5, p.headingLevel);
                heads[level]++;
                // Missing parent levels become 1: a level-3 heading first in the document is
                // numbered 1.1.1.
                for (int l = 1; l < level; l++) if (heads[l] == 0) heads[l] = 1;
                // Deeper levels reset: after 1.2.3, a new level-2 heading gives 1.3 and the next
                // level-3 heading gives 1.3.1.
                for (int l = level + 1; l <= 5; l++) heads[l] = 0;
                p.marker = formatHeadingNumber(heads, level) + " ";
            } else if (p.captionKind == Paragraph.CaptionKind.FIGURE) {
                // Figures and tables are counted separately through the whole document, e.g.
                // "Figure 2: " for the second figure caption.
                p.marker = labels.captionFigure() + " " + formatCaptionNumber(++figures) + ": ";
            } else if (p.captionKind == Paragraph.CaptionKind.TABLE) {
                p.marker = labels.captionTable() + " " + formatCaptionNumber(++tables) + ": ";
            } else if (p.listType == Paragraph.ListType.BULLET) {
                // The bullet glyph cycles every three levels.
                p.marker = new String[]{"\u2022", "\u25e6", "\u25aa"}[p.listLevel % 3];
            } else if (p.listType == Paragraph.ListType.NUMBERED) {
                // Levels beyond 9 share the last counter.
                int lv = Math.min(p.listLevel, nums.length - 1);
                nums[lv]++;
                // An item resets deeper counters, so a sublist after a new parent item restarts at
                // 1.
                for (int l = lv + 1; l < nums.length; l++) nums[l] = 0;
                int n = nums[lv];
                // Number style cycles with the level: 1., a., i. Example: level 1 item 3 gives
                // "c.", level 2 item 4 gives "iv."; past 26 the letter level shows the digits.
                p.marker = switch (lv % 3) {
                    case 1 -> (n <= 26 ? String.valueOf((char) ('a' + n - 1)) : Integer.toString(n)) + ".";
                    case 2 -> roman(n) + ".";
                    default -> n + ".";
                };
            }
        }
    }

    /**
     * Greedy over the value table, lower case: 14 gives "x" then "iv", making "xiv"; 0 gives an
     * empty string.
     */
    private static String roman(int n) {
        String[] r = {"m", "cm", "d", "cd", "c", "xc", "l", "xl", "x", "ix", "v", "iv", "i"};
        int[] v = {1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1};
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < v.length; i++) while (n >= v[i]) { sb.append(r[i]); n -= v[i]; }
        return sb.toString();
    }

    /** The number, bullet or caption label before p, with the same per-character font fallback as the text. */
    private TextLayout markerLayout(Paragraph p) {
        TextStyle s = p.length() > 0 ? p.attrs.get(0).style() : p.markStyle;
        // Markers never shift the baseline; caption labels are always bold.
        Attr a = attrOf(s.withBaselineShift(TextStyle.BaselineShift.NORMAL).withBold(p.captionKind != Paragraph.CaptionKind.NONE || s.bold));
        // Same per-char font fallback as the text, so a Kannada caption label renders.
        return new TextLayout(attributed(p.marker, i -> a, p.headingLevel).getIterator(), FRC);
    }

    /**
     * True for headings and captions, whose marker stands in the text column and pushes the text
     * right; list markers sit inside the list indent instead.
     */
    private boolean hangingMarker(Paragraph p) {
        return p.marker != null && p.listType == Paragraph.ListType.NONE || p.headingLevel > 0 || p.captionKind != Paragraph.CaptionKind.NONE;
    }

    /** Lays the paragraphs out on the pages, pushing lines below extension obstacles. */
    private void relayout() {
        if (inLayout) return;
        inLayout = true;
        try {
            // Marked valid before the pass, so ensureLayout calls made while it runs do not start
            // another.
            layoutValid = true;
            computeMarkers();
            int pw = pageW(), bodyW = pw - marginLeft - marginRight;
            boolean obstacles = false;
            for (CanvasExtension e : extensions) obstacles |= e.hasTextObstacles();
            List<double[]> boxes = new ArrayList<>();   // {page, x1, y1, x2, y2} absolute logical
            allLines.clear();
            int page = 0;
            // The first body line starts at page 0's top plus the top margin: 24 + 96 = 120 with
            // the defaults.
            double y = getPageY(0) + marginTop;
            for (int i = 0; i < paras.size(); i++) {
                Paragraph p = paras.get(i);
                // A page break on the first paragraph is ignored.
                if (p.pageBreakBefore && i > 0) { page++; y = getPageY(page) + marginTop; }
                // List paragraphs indent (level + 1) * 24; others not at all.
                double indent = p.listType != Paragraph.ListType.NONE ? (p.listLevel + 1) * LIST_INDENT : 0;
                // Only heading and caption markers take width from the text column.
                double markerW = hangingMarker(p) && p.marker != null
                        ? markerLayout(p).getAdvance() : 0;
                double width = Math.max(24, bodyW - indent - markerW);
                boolean first = true;
                for (Line ln : breakLines(p, width)) {
                    // A line that would cross the bottom margin moves to the next page, unless it
                    // is already at a page's body top, within 0.5 px.
                    double bottom = getPageY(page) + pageH() - marginBottom;
                    if (y + ln.height > bottom && y > getPageY(page) + marginTop + 0.5) { page++; y = getPageY(page) + marginTop; }
                    if (first) {
                        // Recorded before obstacles move the line, because extensions measure
                        // their boxes from this first-line top.
                        p.anchorTop = y; p.anchorPage = page; p.firstLineHeight = ln.height;
                        if (obstacles) addObstacles(p, page, y, boxes);
                    }
                    // Repeats until nothing moves: dropping below one box can meet another or pass
                    // the page bottom, and the new page has its own boxes.
                    for (boolean moved = true; moved; ) {
                        moved = false;
                        for (double[] b : boxes)
                            if (b[0] == page && y < b[4] && y + ln.height > b[2]) { y = b[4]; moved = true; }
                        // The body-top test stops a line taller than the body from moving to a new
                        // page again and again.
                        if (y + ln.height > getPageY(page) + pageH() - marginBottom && y > getPageY(page) + marginTop + 0.5) {
                            page++; y = getPageY(page) + marginTop; moved = true;
                        }
                    }
                    // The visible advance leaves out trailing spaces, so centred and right-aligned
                    // lines align by their ink; an empty line counts 0.
                    double adv = ln.layout.getVisibleAdvance();
                    if (ln.end == ln.start) adv = 0;
                    double ax = switch (p.alignment) {
                        case CENTER -> (width - adv) / 2;
                        case RIGHT -> width - adv;
                        default -> 0;
                    };
                    // x is the page gap, left margin, list indent, hanging marker width, then the
                    // alignment offset. Example on A4 with default margins, a centred 200 px line
                    // in the 602 px body: 24 + 96 + 0 + 0 + 201 = 321.
                    ln.x = GAP + marginLeft + indent + markerW + Math.max(0, ax);
                    ln.y = y; ln.page = page; ln.para = i;
                    y += ln.height;
                    allLines.add(ln);
                    first = false;
                }
                // Spacing is added after every paragraph, including the last.
                y += PARA_SPACING;
            }
            int pages = page + 1;
            boolean resized = pages != totalPages;
            totalPages = pages;
            // Only a change in page count alters the preferred size, so only then do the pane and
            // rulers revalidate.
            if (resized) { revalidate(); ruler.revalidate(); verticalRuler.revalidate(); verticalRuler.repaint(); }
            // Runs inside the inLayout guard, so an extension that asks for a relayout here gets
            // no nested pass.
            for (CanvasExtension e : extensions) e.layoutChanged();
        } finally {
            inLayout = false;
        }
    }

    private void addObstacles(Paragraph p, int page, double lineTop, List<double[]> boxes) {
        double left = getPageX(page) + marginLeft, right = getPageX(page) + pageW() - marginRight;
        for (CanvasExtension e : extensions) {
            List<double[]> list = e.hasTextObstacles() ? e.textObstacles(p.id) : null;
            if (list == null) continue;
            for (double[] b : list) {
                // Box x is relative to the page's left edge and y to the paragraph's first-line
                // top; a box that does not overlap the body horizontally is ignored.
                double x1 = getPageX(page) + b[0], x2 = x1 + b[2];
                // Stored as {page, x1, y1, x2, y2} in absolute logical units, the form the placing
                // loop tests.
                if (x2 > left && x1 < right) boxes.add(new double[]{page, x1, lineTop + b[1], x2, lineTop + b[1] + b[3]});
            }
        }
    }

    /** Lines of paragraph i (layout must be valid). */
    private List<Line> linesOf(int i) {
        // Reads the lines breakLines cached; before the first layout it is empty.
        Paragraph p = paras.get(i);
        return p.cache != null ? p.cache : List.of();
    }

    /**
     * The first line whose end lies after col; a column at a wrap boundary belongs to the next
     * line, and the paragraph end to the last line.
     */
    private Line lineFor(int pi, int col) {
        List<Line> ls = linesOf(pi);
        for (int k = 0; k < ls.size(); k++) {
            Line ln = ls.get(k);
            if (col < ln.end || k == ls.size() - 1) return ln;
        }
        return null;
    }

    /**
     * col is clamped into the line; the first caret-info value is the x of that insertion point's
     * leading edge within the layout.
     */
    private double xInLine(Line ln, int col) {
        int k = Math.max(0, Math.min(col - ln.start, ln.end - ln.start));
        return ln.x + ln.layout.getCaretInfo(TextHitInfo.leading(k))[0];
    }

    /** Caret rectangle {x, top, height} in logical coordinates for a body offset. */
    private double[] caretGeometry(int offset) {
        ensureLayout();
        int pi = paraIndexAt(offset);
        Line ln = lineFor(pi, offset - starts()[pi]);
        // Used when no lines exist yet: the body's top-left corner with a 16 px height.
        if (ln == null) return new double[]{GAP + marginLeft, getPageY(0) + marginTop, 16};
        return new double[]{xInLine(ln, offset - starts()[pi]), ln.y, ln.height};
    }

    /** Body offset nearest the logical point. */
    private int hitOffset(double x, double y) {
        ensureLayout();
        int page = getPageIndexForLogicalY(y);
        Line best = null;
        double bestD = Double.MAX_VALUE;
        for (Line ln : allLines) {
            // Vertical distance from y to the line, 0 inside it; lines on other pages get a 1e6
            // penalty so the clicked page wins whenever it has lines.
            double d = y < ln.y ? ln.y - y : y > ln.y + ln.height ? y - ln.y - ln.height : 0;
            if (ln.page != page) d += 1e6;
            if (d < bestD) { bestD = d; best = ln; }
        }
        if (best == null) return 0;
        return offsetInLine(best, x);
    }

    private int offsetInLine(Line ln, double x) {
        int col = ln.start;
        if (ln.end > ln.start) {
            // hitTestChar gives the insertion index nearest x within the layout.
            col = ln.start + ln.layout.hitTestChar((float) (x - ln.x), 0).getInsertionIndex();
            Paragraph p = paras.get(ln.para);
            if (col >= ln.end && ln.end < p.length()) col = ln.end - 1;   // stay on this wrapped line
            col = Math.max(ln.start, Math.min(col, ln.end));
        }
        return starts()[ln.para] + col;
    }

    /**
     * Centres the pages when the pane is wider than the scaled page plus its gaps; otherwise 0.
     */
    private double originX() {
        return Math.max(0, (getWidth() - (pageW() + 2.0 * GAP) * zoom) / 2);
    }

    /**
     * A4 at zoom 1 with 2 pages: width ceil(794 + 48) = 842, height ceil(24 + 2 * (1123 + 24)) =
     * 2318.
     */
    @Override public Dimension getPreferredSize() {
        if (isPreferredSizeSet()) return super.getPreferredSize();
        return new Dimension((int) Math.ceil((pageW() + 2.0 * GAP) * zoom),
                (int) Math.ceil((GAP + totalPages * (double) (pageH() + GAP)) * zoom));
    }

    /**
     * Once the pane is the view of a scroll pane's viewport, the rulers become that scroll pane's
     * column and row headers.
     */
    @Override public void addNotify() {
        super.addNotify();
        Container vp = getParent();
        if (vp instanceof JViewport && vp.getParent() instanceof JScrollPane sp) {
            sp.setColumnHeaderView(ruler);
            sp.setRowHeaderView(verticalRuler);
        }
    }

    // ================================================================================ painting

    @Override protected void paintComponent(Graphics g0) {
        ensureLayout();
        // A copy, so the transform and hints set here do not leak into the rest of Swing's
        // painting.
        Graphics2D g = (Graphics2D) g0.create();
        g.setColor(PAGE_BG);
        // Without a clip the whole component is filled.
        Rectangle clip = g.getClipBounds() != null ? g.getClipBounds() : new Rectangle(getSize());
        g.fill(clip);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        // From here on drawing is in logical units: shifted by originX, then both axes scaled by
        // zoom.
        g.translate(originX(), 0);
        g.scale(zoom, zoom);
        // Read after the transform, so this clip is in logical units.
        Rectangle2D lc = g.getClipBounds();
        // Only the pages touched by the clip get a frame.
        int first = getPageIndexForLogicalY(lc.getY()), last = getPageIndexForLogicalY(lc.getMaxY());
        for (int p = first; p <= last; p++) paintPageFrame(g, p);
        int s = getSelectionStartOffset(), e = getSelectionEndOffset();
        // Identity set, so each comment's balloon is drawn once, beside the first painted line
        // that carries it.
        Set<Comment> balloonsDone = java.util.Collections.newSetFromMap(new IdentityHashMap<>());
        for (Line ln : allLines) {
            if (ln.y > lc.getMaxY() || ln.y + ln.height < lc.getY()) continue;
            paintLine(g, ln, s, e, balloonsDone);
        }
        // The caret is drawn only with no selection, in body mode, with focus, during the visible
        // blink phase.
        if (hasFocus() && caretOn && hfMode == 0 && s == e) {
            double[] c = caretGeometry(caret);
            g.setColor(Color.BLACK);
            // Dividing by zoom keeps the caret about 1.2 px wide on screen at any zoom.
            g.setStroke(new BasicStroke((float) (1.2 / zoom)));
            g.draw(new java.awt.geom.Line2D.Double(c[0], c[1], c[0], c[1] + c[2]));
        }
        g.dispose();
    }

    /**
     * Paints page p in page-relative logical coordinates as printed: paper, header, footer, text and the
     * extensions' paintPage; no corner marks, selection, caret or search highlights (for print and PDF).
     */
    void paintPageForOutput(Graphics2D g0, int p) { paintPageForOutput(g0, p, extensions); }

    /** The same, painting only the given extensions (the PDF writer adds the others as PDF operators). */
    void paintPageForOutput(Graphics2D g0, int p, List<CanvasExtension> exts) {
        ensureLayout();
        Graphics2D g = (Graphics2D) g0.create();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        Rectangle r = getPageBounds(p);
        // Header mode is switched off for the pass so no dashed frame or header caret appears, and
        // printing hides search highlights; finally restores both even if painting throws.
        int mode = hfMode;
        printing = true;
        hfMode = 0;
        try {
            // Puts page p's top-left corner at the origin.
            g.translate(-r.x, -r.y);
            g.setColor(Color.WHITE);
            g.fill(r);
            paintHeaderFooter(g, p, false);
            paintHeaderFooter(g, p, true);
            Set<Comment> done = java.util.Collections.newSetFromMap(new IdentityHashMap<>());
            // A selection of −1 to −1 paints nothing selected.
            for (Line ln : allLines) if (ln.page == p) paintLine(g, ln, -1, -1, done);
        } finally {
            printing = false;
            hfMode = mode;
            g.dispose();
        }
        // Each extension paints on a fresh copy of g0, without the translation applied above.
        for (CanvasExtension e : exts) {
            Graphics2D ge = (Graphics2D) g0.create();
            e.paintPage(ge, p);
            ge.dispose();
        }
    }

    private void paintPageFrame(Graphics2D g, int p) {
        Rectangle r = getPageBounds(p);
        g.setColor(new Color(0, 0, 0, 60));
        g.fillRect(r.x + 3, r.y + 3, r.width, r.height);
        g.setColor(Color.WHITE);
        g.fill(r);
        // corner marks of the body
        g.setColor(new Color(0xB0, 0xB0, 0xB0));
        g.setStroke(new BasicStroke((float) (1 / zoom)));
        int l = r.x + marginLeft, t = r.y + marginTop, rr = r.x + r.width - marginRight, b = r.y + r.height - marginBottom;
        // Each row holds a corner and the directions, −1 or 1, in which its two 12 px ticks run
        // away from the body.
        for (int[] c : new int[][]{{l, t, -1, -1}, {rr, t, 1, -1}, {l, b, -1, 1}, {rr, b, 1, 1}}) {
            g.drawLine(c[0], c[1], c[0] + 12 * c[2], c[1]);
            g.drawLine(c[0], c[1], c[0], c[1] + 12 * c[3]);
        }
        paintHeaderFooter(g, p, false);
        paintHeaderFooter(g, p, true);
    }

    /** Header (or footer) text, centred vertically in its margin; a dashed frame while edited. */
    private void paintHeaderFooter(Graphics2D g, int page, boolean footer) {
        String text = footer ? footerText : headerText;
        boolean editing = hfMode == (footer ? 2 : 1);
        Rectangle r = getPageBounds(page);
        // The zone is the top or bottom margin of the page.
        double zoneTop = footer ? r.y + r.height - marginBottom : r.y, zoneH = footer ? marginBottom : marginTop;
        if (editing) {
            g.setColor(new Color(60, 90, 160));
            g.setStroke(new BasicStroke((float) (1 / zoom), BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10,
                    new float[]{(float) (4 / zoom)}, 0));
            g.draw(new Rectangle2D.Double(r.x + 2, zoneTop + 2, r.width - 4, zoneH - 4));
        }
        List<TextLayout> ls = hfLayouts(text, footer ? footerStyle : headerStyle);
        double h = 0;
        for (TextLayout tl : ls) h += tl.getAscent() + tl.getDescent() + tl.getLeading();
        // Centres the block of lines in the margin, at least 2 px below the zone top.
        double y = zoneTop + Math.max(2, (zoneH - h) / 2);
        int pos = 0;
        // Split with −1 so the parts match hfLayouts line for line, letting pos track each line's
        // start offset.
        String[] parts = text.split("\n", -1);
        for (int i = 0; i < ls.size(); i++) {
            TextLayout tl = ls.get(i);
            tl.draw(g, (float) (r.x + marginLeft), (float) (y + tl.getAscent()));
            // A line's range includes its end, and the next line starts one past the '\n', so each
            // caret offset matches exactly one line.
            if (editing && hasFocus() && caretOn && hfCaret >= pos && hfCaret <= pos + parts[i].length()) {
                double cx = r.x + marginLeft + tl.getCaretInfo(TextHitInfo.leading(hfCaret - pos))[0];
                g.setColor(Color.BLACK);
                g.setStroke(new BasicStroke((float) (1.2 / zoom)));
                g.draw(new java.awt.geom.Line2D.Double(cx, y, cx, y + tl.getAscent() + tl.getDescent()));
            }
            pos += parts[i].length() + 1;
            y += tl.getAscent() + tl.getDescent() + tl.getLeading();
        }
    }

    /**
     * Empty lines are measured on a space so they keep their height.
     */
    private List<TextLayout> hfLayouts(String text, StyleInfo st) {
        Attr a = attrOf(toTextStyle(st));
        List<TextLayout> out = new ArrayList<>();
        for (String line : text.split("\n", -1))
            out.add(line.isEmpty() ? new TextLayout(" ", fontFor(a.style(), 0), FRC)
                    : new TextLayout(attributed(line, i -> a, 0).getIterator(), FRC));
        return out;
    }

    private void paintLine(Graphics2D g, Line ln, int selS, int selE, Set<Comment> balloonsDone) {
        Paragraph p = paras.get(ln.para);
        int ps = starts()[ln.para];
        float bx = (float) ln.x, by = (float) ln.baseline();
        // The marker goes only before the first line of its paragraph.
        if (ln.start == 0 && p.marker != null) {
            TextLayout mt = markerLayout(p);
            // Heading and caption markers end where the text starts; list markers end 6 px before
            // it, inside the indent.
            double mx = hangingMarker(p) ? ln.x - mt.getAdvance() : ln.x - mt.getAdvance() - 6;
            // The marker takes the colour of the paragraph's first char, or of the mark style when
            // empty.
            g.setColor(p.length() > 0 ? p.attrs.get(0).style().color : p.markStyle.color);
            mt.draw(g, (float) mx, by);
        }
        if (ln.end > ln.start) ln.layout.draw(g, bx, by);
        // cross-references: dotted underline, red when the target is gone
        for (int c = ln.start; c < ln.end; ) {
            // Walks runs of equal reference id within the line; a run whose target id is no longer
            // in the document is underlined in red.
            long x = p.attrs.get(c).xref();
            int e = c + 1;
            while (e < ln.end && p.attrs.get(e).xref() == x) e++;
            if (x != 0) {
                g.setColor(findParagraphIndexById(x, 0) < 0 ? Color.RED : LINK);
                g.setStroke(new BasicStroke((float) (1 / zoom), BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10,
                        new float[]{(float) (2 / zoom)}, 0));
                double x1 = xInLine(ln, c), x2 = xInLine(ln, e);
                // min and max so right-to-left runs draw the same way.
                g.draw(new java.awt.geom.Line2D.Double(Math.min(x1, x2), by + 2, Math.max(x1, x2), by + 2));
            }
            c = e;
        }
        // Checks every char, so a comment starting mid-line still gets its balloon here.
        for (int c = ln.start; c < ln.end; c++) {
            Comment cm = p.attrs.get(c).comment();
            if (cm != null && balloonsDone.add(cm)) paintBalloon(g, ln, cm);
        }
        // search highlights: a thick underline in their colour
        for (Highlight h : printing ? List.<Highlight>of() : highlights) {
            // Clipped to this line's columns; a highlight that misses the line is skipped.
            int a = Math.max(h.start - ps, ln.start), b = Math.min(h.end - ps, ln.end);
            if (a >= b) continue;
            g.setColor(h.color);
            g.setStroke(new BasicStroke(2f));
            double x1 = xInLine(ln, a), x2 = xInLine(ln, b);
            g.draw(new java.awt.geom.Line2D.Double(Math.min(x1, x2), by + 3, Math.max(x1, x2), by + 3));
        }
        // selection
        int a = Math.max(selS - ps, ln.start), b = Math.min(selE - ps, ln.end);
        // The paragraph break counts as selected when the selection runs past the end of the
        // paragraph's last line; a 5 px block then marks it.
        boolean selectsBreak = selS - ps <= ln.end && selE - ps > ln.end && ln.end == p.length();
        // No body selection is shown while the header or footer is edited.
        if (hfMode == 0 && (a < b || selectsBreak)) {
            g.setColor(SELECTION);
            Shape sh = a < b ? ln.layout.getLogicalHighlightShape(a - ln.start, b - ln.start) : null;
            // The highlight shape is relative to the layout's origin on the baseline, hence the
            // move to (x, baseline).
            if (sh != null) g.fill(AffineTransform.getTranslateInstance(ln.x, ln.baseline()).createTransformedShape(sh));
            if (selectsBreak) g.fill(new Rectangle2D.Double(xInLine(ln, ln.end), ln.y, 5, ln.height));
        }
    }

    /** Comment balloon in the right margin beside the line where the comment starts. */
    private void paintBalloon(Graphics2D g, Line ln, Comment cm) {
        Rectangle r = getPageBounds(ln.page);
        // The balloon sits 6 px into the right margin and is the margin's width minus 12, at least
        // 40.
        double x = r.x + r.width - marginRight + 6, w = Math.max(40, marginRight - 12);
        // Points to logical px: 11 pt becomes 11 * 96 / 72 ≈ 14.67.
        Font f = balloonFont.deriveFont((float) (balloonFont.getSize2D() * DPI / 72.0));
        // canDisplayUpTo returns −1 only when every char can be shown; otherwise the
        // Kannada-capable fallback family is used.
        if (f.canDisplayUpTo(cm.text) != -1 && fallbackFamily() != null) f = fallbackFont(f);
        List<TextLayout> ls = new ArrayList<>();
        if (!cm.text.isEmpty()) {
            AttributedString as = new AttributedString(cm.text);
            as.addAttribute(TextAttribute.FONT, f);
            LineBreakMeasurer m = new LineBreakMeasurer(as.getIterator(), FRC);
            while (m.getPosition() < cm.text.length()) ls.add(m.nextLayout((float) (w - 8)));
        }
        // 4 px of padding above and below the text lines.
        double h = 8;
        for (TextLayout tl : ls) h += tl.getAscent() + tl.getDescent();
        java.awt.geom.RoundRectangle2D box = new java.awt.geom.RoundRectangle2D.Double(x, ln.y, w, h, 8, 8);
        g.setColor(COMMENT_BG);
        g.fill(box);
        g.setColor(new Color(200, 160, 0));
        g.setStroke(new BasicStroke((float) (1 / zoom)));
        g.draw(box);
        // Connector from the body's right edge at the line's baseline to the balloon.
        g.draw(new java.awt.geom.Line2D.Double(r.x + r.width - marginRight, ln.baseline(), x, ln.y + 6));
        g.setColor(Color.BLACK);
        double y = ln.y + 4;
        for (TextLayout tl : ls) {
            tl.draw(g, (float) (x + 4), (float) (y + tl.getAscent()));
            y += tl.getAscent() + tl.getDescent();
        }
    }

    // ================================================================================ input

    private void installInput() {
        addKeyListener(new KeyAdapter() {
            @Override public void keyPressed(KeyEvent e) { if (keyPressedInternal(e)) e.consume(); }
            @Override public void keyTyped(KeyEvent e) {
                char c = e.getKeyChar();
                // Ctrl or Cmd chords are shortcuts for keyPressed, except with AltGr held, which
                // some keyboard layouts need to type characters.
                boolean cmd = (e.getModifiersEx() & (InputEvent.CTRL_DOWN_MASK | InputEvent.META_DOWN_MASK)) != 0
                        && (e.getModifiersEx() & InputEvent.ALT_GRAPH_DOWN_MASK) == 0;
                // Control chars and DEL come through keyPressed as Backspace, Enter, Tab and so
                // on.
                if (c == KeyEvent.CHAR_UNDEFINED || c < 0x20 || c == 0x7f || cmd) return;
                typeChar(c);
                e.consume();
            }
        });
        MouseAdapter m = new MouseAdapter() {
            @Override public void mousePressed(MouseEvent e) { onPress(e); }
            @Override public void mouseDragged(MouseEvent e) {
                if (!dragging) return;
                Point2D.Double lp = componentToLogical(e.getX(), e.getY());
                // The caret follows the mouse while the mark stays at the press point.
                caret = hitOffset(lp.x, lp.y);
                // Scrolls when the drag leaves the view, so a selection can grow past the visible
                // area.
                scrollRectToVisible(new Rectangle(e.getX(), e.getY(), 1, 1));
                caretMoved();
            }
            @Override public void mouseReleased(MouseEvent e) {
                dragging = false;
                // Platforms differ on whether the popup trigger comes with the press or the
                // release; both are checked.
                if (e.isPopupTrigger()) showContextMenu(e);
            }
            @Override public void mouseMoved(MouseEvent e) {
                Point2D.Double lp = componentToLogical(e.getX(), e.getY());
                // Only over the body area, since the margins hold the header and footer.
                Attr a = inBody(lp) ? attrAt(hitOffset(lp.x, lp.y)) : null;
                setToolTipText(a != null && a.link() != null ? linkText("tooltip.open", a.link())
                        : a != null && a.xref() != 0 && findParagraphIndexById(a.xref(), 0) < 0 ? labels.brokenReference() : null);
            }
        };
        addMouseListener(m);
        addMouseMotionListener(m);
        addFocusListener(new FocusAdapter() {
            @Override public void focusGained(FocusEvent e) { caretOn = true; blink.start(); repaint(); }
            @Override public void focusLost(FocusEvent e) { blink.stop(); repaint(); }
        });
        addComponentListener(new ComponentAdapter() {
            // The ruler's width follows the pane's.
            @Override public void componentResized(ComponentEvent e) { ruler.revalidate(); ruler.repaint(); }
        });
    }

    private boolean inBody(Point2D.Double lp) {
        int page = getPageIndexForLogicalY(lp.y);
        double py = lp.y - getPageY(page);
        return py >= marginTop && py <= pageH() - marginBottom;
    }

    private void onPress(MouseEvent e) {
        requestFocusInWindow();
        if (e.isPopupTrigger()) { showContextMenu(e); return; }
        if (!SwingUtilities.isLeftMouseButton(e)) return;
        Point2D.Double lp = componentToLogical(e.getX(), e.getY());
        int page = getPageIndexForLogicalY(lp.y);
        double py = lp.y - getPageY(page);
        // Zone 1 is the header margin, 2 the footer margin, 0 the body, chosen by the y within the
        // page.
        int zone = py < marginTop ? 1 : py > pageH() - marginBottom ? 2 : 0;
        // A double-click enters a margin zone; a single click in the zone already being edited
        // only puts its caret at the end of the text.
        if (zone != 0 && (e.getClickCount() >= 2 || hfMode == zone)) {
            if (hfMode != zone) setHfMode(zone);
            hfCaret = hfText().length();
            repaint();
            return;
        }
        // A click outside ends header or footer editing; a click in the other margin zone then
        // does nothing more.
        if (hfMode != 0) { stopEditingHeaderOrFooter(); if (zone != 0) return; }
        int off = hitOffset(lp.x, lp.y);
        // Ctrl+click on link text follows the link instead of moving the caret.
        if ((e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) != 0) {
            Attr a = attrAt(off);
            if (a != null && a.link() != null) { followLink(a.link(), linkRunText(off)); return; }
        }
        pendingStyle = null;
        goalX = -1;
        // Double-click selects the word at the click; triple-click selects the paragraph.
        if (e.getClickCount() == 2) {
            int ws = getWordStart(off), we = getWordEnd(off);
            // On a non-word char the word just before it is taken, so a click right after a word
            // still selects it.
            if (ws == we && off > 0) { ws = getWordStart(off - 1); we = getWordEnd(off - 1); }
            mark = ws; caret = we;
        } else if (e.getClickCount() >= 3) {
            ParagraphInfo pi = getParagraphAt(off);
            mark = pi.startOffset; caret = pi.endOffset;
        } else {
            caret = off;
            // Shift+click keeps the mark and extends the selection.
            if (!e.isShiftDown()) mark = off;
            dragging = true;
        }
        caretMoved();
    }

    private void caretMoved() {
        typingBurst = false;
        caretOn = true;
        fireCaret();
        repaint();
    }

    /**
     * A 40 px wide strip around the caret with 10 px of slack above and below.
     */
    private void scrollToCaret() {
        double[] c = caretGeometry(caret);
        Point2D.Double p = logicalToComponent(c[0], c[1]);
        scrollRectToVisible(new Rectangle((int) p.x - 20, (int) p.y - 10, 40, (int) (c[2] * zoom) + 20));
    }

    /** Moves the caret (extending the selection when extend), scrolls, notifies. */
    private void moveCaret(int offset, boolean extend) {
        caret = clamp(offset);
        if (!extend) mark = caret;
        pendingStyle = null;
        scrollToCaret();
        caretMoved();
    }

    private boolean keyPressedInternal(KeyEvent e) {
        // Cmd counts like Ctrl for shortcuts and word moves.
        boolean ctrl = (e.getModifiersEx() & (InputEvent.CTRL_DOWN_MASK | InputEvent.META_DOWN_MASK)) != 0;
        boolean shift = e.isShiftDown();
        int k = e.getKeyCode();
        if (ctrl) {
            switch (k) {
                case KeyEvent.VK_Z -> { if (shift) redo(); else undo(); return true; }
                case KeyEvent.VK_Y -> { redo(); return true; }
                case KeyEvent.VK_C -> { copy(); return true; }
                case KeyEvent.VK_X -> { cut(); return true; }
                case KeyEvent.VK_V -> { paste(); return true; }
                // Select all applies to the body only; in header or footer mode the key is
                // consumed without effect.
                case KeyEvent.VK_A -> { if (hfMode == 0) { mark = 0; moveCaret(docLength(), true); } return true; }
                case KeyEvent.VK_B -> { toggleBoldOnSelectionOrCaret(); return true; }
                case KeyEvent.VK_I -> { toggleItalicOnSelectionOrCaret(); return true; }
                case KeyEvent.VK_U -> { toggleUnderlineOnSelectionOrCaret(); return true; }
                default -> { }
            }
        }
        // In header or footer mode the remaining keys go to hfKey.
        if (hfMode != 0) return hfKey(k);
        // Up and Down keep goalX; every other handled key resets it at the end.
        int goal = k == KeyEvent.VK_UP || k == KeyEvent.VK_DOWN ? 0 : -1;
        switch (k) {
            // Left or Right without Shift on a selection collapse it to its edge instead of
            // moving.
            case KeyEvent.VK_LEFT -> moveCaret(!shift && hasSelection() ? getSelectionStartOffset()
                    : ctrl ? wordLeft(caret) : caret - 1, shift);
            case KeyEvent.VK_RIGHT -> moveCaret(!shift && hasSelection() ? getSelectionEndOffset()
                    : ctrl ? wordRight(caret) : caret + 1, shift);
            case KeyEvent.VK_UP, KeyEvent.VK_DOWN -> moveCaret(verticalMove(k == KeyEvent.VK_UP ? -1 : 1), shift);
            case KeyEvent.VK_HOME -> moveCaret(ctrl ? 0 : lineEdge(false), shift);
            case KeyEvent.VK_END -> moveCaret(ctrl ? docLength() : lineEdge(true), shift);
            case KeyEvent.VK_PAGE_UP, KeyEvent.VK_PAGE_DOWN -> {
                double[] c = caretGeometry(caret);
                // One view height in logical px, measured from the middle of the caret's line.
                double dy = getVisibleRect().height / zoom * (k == KeyEvent.VK_PAGE_UP ? -1 : 1);
                moveCaret(hitOffset(c[0], c[1] + c[2] / 2 + dy), shift);
            }
            case KeyEvent.VK_BACK_SPACE -> backspace();
            case KeyEvent.VK_DELETE -> {
                if (hasSelection()) deleteSelection();
                else if (caret < docLength()) {
                    // Deletes both halves when the caret is before a surrogate pair.
                    int n = caret + 1 < docLength() && Character.isSurrogatePair(getCharAt(caret), getCharAt(caret + 1)) ? 2 : 1;
                    removeText(caret, n);
                }
            }
            case KeyEvent.VK_ENTER -> typeText("\n");
            case KeyEvent.VK_TAB -> {
                // Tab changes the list level only in lists but is consumed everywhere.
                if (getListTypeAtCaret() != Paragraph.ListType.NONE) indentListLevelOnSelectionOrCaret(shift ? -1 : 1);
            }
            // Unhandled keys return false and stay unconsumed.
            default -> { return false; }
        }
        if (goal < 0) goalX = -1;
        return true;
    }

    private void backspace() {
        if (hasSelection()) { deleteSelection(); return; }
        if (caret == 0) return;
        int pi = paraIndexAt(caret);
        Paragraph p = paras.get(pi);
        // At a paragraph start with a page break or list type, Backspace clears that property
        // instead of joining paragraphs.
        if (caret == starts()[pi] && (p.pageBreakBefore || p.listType != Paragraph.ListType.NONE)) {
            // At the start of a paragraph Backspace first drops its page break, then its list marker.
            edit(() -> { if (p.pageBreakBefore) p.pageBreakBefore = false; else p.listType = Paragraph.ListType.NONE; p.touch(); });
            return;
        }
        // Removes a whole surrogate pair when one ends at the caret.
        int n = caret > 1 && Character.isSurrogatePair(getCharAt(caret - 2), getCharAt(caret - 1)) ? 2 : 1;
        removeText(caret - n, n);
    }

    private void deleteSelection() {
        int s = getSelectionStartOffset(), e = getSelectionEndOffset();
        removeText(s, e - s);
        moveCaret(s, false);
    }

    /**
     * Letters, digits, every char of the Kannada block and combining marks.
     */
    private static boolean isWordChar(char c) {
        return Character.isLetterOrDigit(c) || (c >= '\u0c80' && c <= '\u0cff') || isMark(c);
    }

    /**
     * Skips non-word chars, then word chars: from the end of "foo bar  " it stops at 4.
     */
    private int wordLeft(int o) {
        String t = getPlainText();
        while (o > 0 && !isWordChar(t.charAt(o - 1))) o--;
        while (o > 0 && isWordChar(t.charAt(o - 1))) o--;
        return o;
    }

    /**
     * The opposite order: from 0 in "foo bar" it stops at 4, the start of the next word.
     */
    private int wordRight(int o) {
        String t = getPlainText();
        while (o < t.length() && isWordChar(t.charAt(o))) o++;
        while (o < t.length() && !isWordChar(t.charAt(o))) o++;
        return o;
    }

    private int lineEdge(boolean end) {
        ensureLayout();
        int pi = paraIndexAt(caret);
        Line ln = lineFor(pi, caret - starts()[pi]);
        if (ln == null) return caret;
        int col = end ? ln.end : ln.start;
        // At the end of a wrapped line the caret goes before its last char, usually the break
        // space, so it stays on this line rather than the next.
        if (end && ln.end < paras.get(pi).length() && ln.end > ln.start) col = ln.end - 1;
        return starts()[pi] + col;
    }

    private int verticalMove(int dir) {
        ensureLayout();
        int pi = paraIndexAt(caret);
        Line ln = lineFor(pi, caret - starts()[pi]);
        int idx = allLines.indexOf(ln);
        // Set only on the first move of an Up/Down series, so the column is kept across lines.
        if (goalX < 0) goalX = caretGeometry(caret)[0];
        int t = idx + dir;
        // Moving above the first line goes to 0; below the last line goes to the document end.
        if (idx < 0 || t < 0) return 0;
        if (t >= allLines.size()) return docLength();
        return offsetInLine(allLines.get(t), goalX);
    }

    /** Typed text replaces the selection; consecutive typed chars make one undo step. */
    private void typeText(String s) {
        if (hfMode != 0) { hfInsert(s); return; }
        // Typed text joins the open undo step only during a burst, with nothing selected and no
        // line break.
        boolean burst = typingBurst && !hasSelection() && !s.equals("\n");
        if (!burst) pushUndo();
        Attr a = attrOf(typingStyle());
        if (hasSelection()) {
            int from = getSelectionStartOffset();
            removeRaw(from, getSelectionEndOffset() - from);
            caret = mark = from;
        }
        insertRaw(caret, s, a);
        caret = mark = caret + s.length();
        // Compared by identity with the style now before the caret; when that is the inserted
        // style, the pending style has been used up and is cleared.
        pendingStyle = a.style() == attrForInsertAt(caret).style() ? null : pendingStyle;
        afterChange(true);
        scrollToCaret();
        // A space or Enter ends the burst, so undo goes back roughly a word at a time.
        typingBurst = !s.equals(" ") && !s.equals("\n");
    }

    private void typeChar(char c) {
        // Auto vowel signs apply only in the body, with no selection and a char before the caret.
        if (autoVowelSigns && hfMode == 0 && !hasSelection() && caret > 0) {
            Character sign = commons.Custom.getSwaraSymbol().get(c);
            char prev = getCharAt(caret - 1);
            // c is replaced only when the table has an entry for it that differs from c and the
            // previous char lies in U+0C95..U+0CB9.
            if (sign != null && sign != c && prev >= '\u0c95' && prev <= '\u0cb9') c = sign;
        }
        typeText(String.valueOf(c));
    }

    // ---- header / footer editing

    private String hfText() { return hfMode == 2 ? footerText : headerText; }

    private void setHfText(String t) { if (hfMode == 2) footerText = t; else headerText = t; }

    /**
     * Entering a mode puts hfCaret at the end of that text; mode 0 ends header and footer editing.
     */
    private void setHfMode(int mode) {
        if (hfMode == mode) return;
        hfMode = mode;
        hfCaret = hfText().length();
        typingBurst = false;
        requestFocusInWindow();
        fireCaret();
        repaint();
    }

    /**
     * Header and footer changes leave the body layout alone, so only the dirty flag, undo state
     * and paint are updated.
     */
    private void hfEdit(Runnable r) {
        pushUndo();
        r.run();
        dirty = true;
        fireUndoState();
        repaint();
    }

    private void hfInsert(String s) {
        // Consecutive inserts share one undo step until a '\n' ends the burst.
        boolean burst = typingBurst;
        if (!burst) pushUndo();
        String t = hfText();
        setHfText(t.substring(0, hfCaret) + s + t.substring(hfCaret));
        hfCaret += s.length();
        dirty = true;
        typingBurst = !s.equals("\n");
        fireUndoState();
        repaint();
    }

    private boolean hfKey(int k) {
        String t = hfText();
        switch (k) {
            case KeyEvent.VK_ESCAPE -> stopEditingHeaderOrFooter();
            case KeyEvent.VK_LEFT -> hfCaret = Math.max(0, hfCaret - 1);
            case KeyEvent.VK_RIGHT -> hfCaret = Math.min(t.length(), hfCaret + 1);
            // lastIndexOf from hfCaret − 1 finds the previous '\n' or −1, so +1 is the line start;
            // at offset 0 it searches from −1 and gives 0.
            case KeyEvent.VK_HOME -> hfCaret = t.lastIndexOf('\n', hfCaret - 1) + 1;
            case KeyEvent.VK_END -> hfCaret = t.indexOf('\n', hfCaret) < 0 ? t.length() : t.indexOf('\n', hfCaret);
            // t is the text before the edit, which the lambda cuts around the current hfCaret.
            case KeyEvent.VK_BACK_SPACE -> { if (hfCaret > 0) hfEdit(() -> { setHfText(t.substring(0, hfCaret - 1) + t.substring(hfCaret)); hfCaret--; }); }
            case KeyEvent.VK_DELETE -> { if (hfCaret < t.length()) hfEdit(() -> setHfText(t.substring(0, hfCaret) + t.substring(hfCaret + 1))); }
            case KeyEvent.VK_ENTER -> hfInsert("\n");
            default -> { return false; }
        }
        caretOn = true;
        repaint();
        return true;
    }

    // ---- context menu

    private void showContextMenu(MouseEvent e) {
        // No context menu while the header or footer is edited.
        if (hfMode != 0) return;
        Point2D.Double lp = componentToLogical(e.getX(), e.getY());
        int off = hitOffset(lp.x, lp.y);
        // A right-click outside the selection moves the caret there; inside it keeps the
        // selection.
        if (off < getSelectionStartOffset() || off > getSelectionEndOffset()) { mark = caret = off; caretMoved(); }
        int ws = getWordStart(off), we = getWordEnd(off);
        if (ws == we && off > 0) { ws = getWordStart(off - 1); we = getWordEnd(off - 1); }
        ContextMenuInterceptor ic = interceptor;
        // An interceptor that answers true gets the word and stops the menu.
        if (ic != null && ic.beforeContextMenu(e, ws, we, getPlainText().substring(ws, we))) return;
        JPopupMenu menu = new JPopupMenu();
        Font f = getFont() != null ? getFont() : balloonFont;
        Attr at = attrAt(off);
        java.util.function.BiConsumer<String, Runnable> item = (label, r) -> {
            JMenuItem mi = new JMenuItem(label);
            mi.setFont(f);
            mi.addActionListener(ev -> r.run());
            menu.add(mi);
        };
        item.accept(labels.cut(), this::cut);
        item.accept(labels.copy(), this::copy);
        item.accept(labels.paste(), this::paste);
        menu.addSeparator();
        // Make link is offered only with a selection; a blank answer makes no link.
        if (hasSelection()) item.accept(labels.makeLink(), () -> {
            String url = JOptionPane.showInputDialog(this, labels.makeLink(), "https://");
            if (url != null && !url.isBlank()) setLinkOnSelection(url.trim());
        });
        if (at != null && at.link() != null) item.accept(labels.removeLink(), () -> {
            // Removes the link from the whole run around the click that has the same link, within
            // the paragraph.
            int[] r = attrRun(off, a -> Objects.equals(a.link(), at.link()));
            edit(() -> mapAttrs(r[0], r[1], a -> a.withLink(null), null));
        });
        if (commentAt(off) != null) item.accept(labels.removeComment(), () -> { moveCaret(off, false); removeCommentAtCaret(); });
        // Contributors get the selection, or the word under the mouse when nothing is selected.
        int s = hasSelection() ? getSelectionStartOffset() : ws, en = hasSelection() ? getSelectionEndOffset() : we;
        for (ContextMenuContributor c : contributors) {
            List<JMenuItem> items = c.menuItems(s, en, getPlainText().substring(s, en));
            if (items != null) for (JMenuItem mi : items) menu.add(mi);
        }
        menu.show(this, e.getX(), e.getY());
    }

    /** [start, end) of the stretch around off (within its paragraph) whose attrs satisfy test. */
    private int[] attrRun(int off, java.util.function.Predicate<Attr> test) {
        int pi = paraIndexAt(off), ps = starts()[pi];
        Paragraph p = paras.get(pi);
        // Grows left while the char before s passes the test and right while the char at e does;
        // the paragraph's ends stop it.
        int s = off - ps, e = s;
        while (s > 0 && test.test(p.attrs.get(s - 1))) s--;
        while (e < p.length() && test.test(p.attrs.get(e))) e++;
        return new int[]{ps + s, ps + e};
    }

    /**
     * Also looks one char left, so a caret just after commented text still finds the comment.
     */
    private Comment commentAt(int off) {
        Attr a = attrAt(off);
        if ((a == null || a.comment() == null) && off > 0) a = attrAt(off - 1);
        return a == null ? null : a.comment();
    }

    // ================================================================================ text & selection

    public String getPlainText() {
        if (plainCache == null) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < paras.size(); i++) {
                if (i > 0) sb.append('\n');
                sb.append(paras.get(i).text);
            }
            plainCache = sb.toString();
        }
        return plainCache;
    }

    /** Text of [offset, offset+length); past the end of the text it reads '\n'. */
    public String getText(int offset, int length) {
        String t = getPlainText();
        // Example: with text "abc", getText(2, 3) gives "c\n\n".
        if (offset < 0 || length < 0) throw new IndexOutOfBoundsException(offset + "," + length);
        StringBuilder sb = new StringBuilder(t.substring(Math.min(offset, t.length()), Math.min(offset + length, t.length())));
        while (sb.length() < length) sb.append('\n');
        return sb.toString();
    }

    /** Char at offset; '\n' outside the text. */
    public char getCharAt(int offset) {
        String t = getPlainText();
        return offset >= 0 && offset < t.length() ? t.charAt(offset) : '\n';
    }

    public String getSelectedText() {
        return hasSelection() ? getPlainText().substring(getSelectionStartOffset(), getSelectionEndOffset()) : null;
    }

    public boolean hasSelection() { return caret != mark; }
    public int getSelectionStartOffset() { return Math.min(caret, mark); }
    public int getSelectionEndOffset() { return Math.max(caret, mark); }

    /** Selects [start, end) with the caret at end, and scrolls it into view. */
    public void setSelection(int start, int end) {
        if (hfMode != 0) setHfMode(0);
        // The mark is clamped here, the caret by moveCaret.
        mark = clamp(start);
        moveCaret(end, true);
    }

    public int getCaretOffset() { return caret; }

    public void setCaretOffset(int offset) { moveCaret(offset, false); }

    /** {paragraph index, column}, 0-based. */
    public int[] getCaretPosition() {
        int pi = paraIndexAt(caret);
        return new int[]{pi, caret - starts()[pi]};
    }

    /** Start of the word containing offset; Kannada signs, virama and anusvara are word chars. */
    public int getWordStart(int offset) {
        String t = getPlainText();
        int o = Math.max(0, Math.min(offset, t.length()));
        while (o > 0 && isWordChar(t.charAt(o - 1))) o--;
        return o;
    }

    public int getWordEnd(int offset) {
        String t = getPlainText();
        int o = Math.max(0, Math.min(offset, t.length()));
        while (o < t.length() && isWordChar(t.charAt(o))) o++;
        return o;
    }

    /** A position that follows edits: text inserted at or before it moves it. */
    public TrackedPosition createPosition(int offset) {
        Pos p = new Pos(clamp(offset));
        positions.add(new WeakReference<>(p));
        return p;
    }

    /** Scrolls so the line holding offset is at the top of the view. */
    public void scrollToTop(int offset) {
        double[] c = caretGeometry(clamp(offset));
        Rectangle vis = getVisibleRect();
        // Puts the line top 4 px below the view's top edge, in pane px.
        int y = (int) Math.round(c[1] * zoom) - 4;
        scrollRectToVisible(new Rectangle(vis.x, Math.max(0, y), Math.max(1, vis.width), Math.max(1, vis.height)));
    }

    // ================================================================================ editing

    /** Inserts at the caret with the typing style; a selection is kept as text, the caret ends after s. */
    public void insertTextAtCaret(String s) {
        if (s == null || s.isEmpty()) return;
        if (hfMode != 0) { hfInsert(s); return; }
        edit(() -> {
            int at = caret;
            // Normalised here as well, so the caret moves by the same count of chars insertRaw
            // inserted.
            String t = s.replace("\r\n", "\n").replace('\r', '\n');
            insertRaw(at, t, attrOf(typingStyle()));
            caret = mark = at + t.length();
        });
        scrollToCaret();
    }

    public void insertTextAt(int offset, String s) {
        insertTextAt(offset, s, null);
    }

    /** Inserts s at offset with the given style (null: the style before offset). */
    public void insertTextAt(int offset, String s, StyleInfo style) {
        if (s == null || s.isEmpty()) return;
        int at = clamp(offset);
        // The offset is clamped before the edit, so the style and position refer to the same
        // place.
        edit(() -> insertKeepingCaret(at, s, style == null ? attrForInsertAt(at) : attrOf(toTextStyle(style))));
    }

    /**
     * Caret and mark at or after the insertion point move right by the inserted length, as tracked
     * positions do.
     */
    private void insertKeepingCaret(int at, String s, Attr a) {
        s = s.replace("\r\n", "\n").replace('\r', '\n');
        insertRaw(at, s, a);
        if (caret >= at) caret += s.length();
        if (mark >= at) mark += s.length();
    }

    /** Removes length chars from offset (may span paragraphs). A caret left at offset types in the removed style. */
    public void removeText(int offset, int length) {
        int from = clamp(offset), to = clamp(offset + length);
        if (to <= from) return;
        // The first removed char's attr is read before the removal.
        Attr first = attrAt(from);
        edit(() -> {
            removeRaw(from, to - from);
            caret = shiftForRemove(caret, from, to - from);
            mark = shiftForRemove(mark, from, to - from);
        });
        // Set after edit() has finished, so typing at that spot continues in the removed text's
        // style.
        if (caret == from && mark == from && first != null) pendingStyle = first.style();
    }

    /** Replaces [from, to) by s in one undo step, with the style of the first replaced char. */
    public void replaceText(int from, int to, String s) {
        // The order of from and to does not matter.
        int a = clamp(Math.min(from, to)), b = clamp(Math.max(from, to));
        // The style of the first replaced char; for an empty range, the style before a.
        Attr at = attrAt(a) != null && b > a ? attrOf(attrAt(a).style()) : attrForInsertAt(a);
        edit(() -> {
            removeRaw(a, b - a);
            caret = shiftForRemove(caret, a, b - a);
            mark = shiftForRemove(mark, a, b - a);
            if (s != null && !s.isEmpty()) insertKeepingCaret(a, s, at);
        });
    }

    /**
     * A process-local clipboard is used where the system clipboard cannot be reached, for example
     * without a display.
     */
    private Clipboard clipboard() {
        try {
            return Toolkit.getDefaultToolkit().getSystemClipboard();
        } catch (RuntimeException e) {
            return LOCAL_CLIPBOARD;
        }
    }
    private static final Clipboard LOCAL_CLIPBOARD = new Clipboard("Kavana");

    /** Copies (extensions first, then the text selection or the header/footer text). */
    public void copy() {
        Clipboard cb = clipboard();
        // The first extension that handles the copy ends it.
        for (CanvasExtension e : extensions) if (e.copyToClipboard(cb)) return;
        // In header or footer mode the whole text is copied.
        String t = hfMode != 0 ? hfText() : getSelectedText();
        if (t != null && !t.isEmpty()) cb.setContents(new StringSelection(t), null);
    }

    public void cut() {
        Clipboard cb = clipboard();
        for (CanvasExtension e : extensions) if (e.cutToClipboard(cb)) return;
        // Nothing is cut in header or footer mode or without a selection.
        if (hfMode != 0 || !hasSelection()) return;
        cb.setContents(new StringSelection(getSelectedText()), null);
        deleteSelection();
    }

    /** Pastes (extensions first); a copied cross-reference link becomes a reference to its paragraph. */
    public void paste() {
        Clipboard cb = clipboard();
        for (CanvasExtension e : extensions) if (e.pasteFromClipboard(cb)) return;
        try {
            // A copied reference link is pasted as a reference only in the body.
            if (hfMode == 0 && cb.isDataFlavorAvailable(XREF_FLAVOR)) {
                long id = (Long) cb.getData(XREF_FLAVOR);
                int idx = findParagraphIndexById(id, 0);
                // When the target paragraph no longer exists, the paste falls through to the
                // plain-text label.
                if (idx >= 0) { insertReference(id, referenceText(idx)); return; }
            }
            if (cb.isDataFlavorAvailable(DataFlavor.stringFlavor)) {
                String s = (String) cb.getData(DataFlavor.stringFlavor);
                // typingBurst is cleared before and after, so a paste is its own undo step and
                // later typing does not join it.
                if (s != null && !s.isEmpty()) { typingBurst = false; typeText(s.replace("\r\n", "\n").replace('\r', '\n')); }
                typingBurst = false;
            }
        } catch (UnsupportedFlavorException | java.io.IOException | IllegalStateException ex) {
            Toolkit.getDefaultToolkit().beep();
        }
    }

    public void undo() {
        if (undoStack.isEmpty()) return;
        // The current state goes on the redo stack before the snapshot replaces it.
        redoStack.push(capture());
        restore(undoStack.pop());
        typingBurst = false;
        // Undo marks the document dirty through afterChange(true).
        afterChange(true);
    }

    public void redo() {
        if (redoStack.isEmpty()) return;
        undoStack.push(capture());
        restore(redoStack.pop());
        typingBurst = false;
        afterChange(true);
    }

    /** Edits until endCompoundEdit() make one undo step (calls may nest). */
    public void beginCompoundEdit() {
        // Snapshot first, then the depth goes up, so only the outermost call takes a snapshot.
        pushUndo();
        compoundDepth++;
    }

    public void endCompoundEdit() {
        // Clamped so extra end calls cannot push the depth below zero.
        compoundDepth = Math.max(0, compoundDepth - 1);
        fireUndoState();
    }

    public boolean canUndo() { return !undoStack.isEmpty(); }
    public boolean canRedo() { return !redoStack.isEmpty(); }

    /** A long operation runs: wait cursor until setBusy(false). */
    public void setBusy(boolean busy) {
        setCursor(Cursor.getPredefinedCursor(busy ? Cursor.WAIT_CURSOR : Cursor.TEXT_CURSOR));
    }

    /** When on, an independent vowel typed right after a consonant becomes its vowel sign. */
    public void setAutoVowelSigns(boolean on) { autoVowelSigns = on; }

    // ================================================================================ styles

    static TextStyle toTextStyle(StyleInfo s) {
        // Superscript wins when both flags are set.
        return TextStyle.of(s.bold, s.italic, s.underline, s.strikethrough,
                s.superscript ? TextStyle.BaselineShift.SUPERSCRIPT : s.subscript ? TextStyle.BaselineShift.SUBSCRIPT
                        : TextStyle.BaselineShift.NORMAL, s.color, s.highlight, s.fontFamily, s.fontSize);
    }

    static StyleInfo toStyleInfo(TextStyle s) {
        return new StyleInfo(s.bold, s.italic, s.underline, s.strikethrough, s.baselineShift == TextStyle.BaselineShift.SUPERSCRIPT,
                s.baselineShift == TextStyle.BaselineShift.SUBSCRIPT, s.color, s.highlight, s.fontFamily, s.fontSize);
    }

    /** Style of the char at offset (at a paragraph end: the style before it). */
    public StyleInfo getStyleAt(int offset) {
        int o = clamp(offset);
        // Null means the offset is at a paragraph end, where the style before it is used.
        Attr a = attrAt(o);
        return toStyleInfo(a != null ? a.style() : attrForInsertAt(o).style());
    }

    /** Typing style at the caret, or the style of the selection's first char. Never null. */
    public StyleInfo getStyleAtCaret() {
        if (hasSelection()) return getStyleAt(getSelectionStartOffset());
        return toStyleInfo(typingStyle());
    }

    /** Like getStyleAtCaret, but a flag is on only when every selected char has it. */
    public StyleInfo getStyleForToolbar() {
        if (!hasSelection()) return getStyleAtCaret();
        boolean b = true, i = true, u = true, s = true, sup = true, sub = true;
        String t = getPlainText();
        for (int o = getSelectionStartOffset(); o < getSelectionEndOffset(); o++) {
            // Paragraph breaks have no attr and are skipped.
            if (t.charAt(o) == '\n') continue;
            TextStyle st = attrAt(o).style();
            b &= st.bold; i &= st.italic; u &= st.underline; s &= st.strikethrough;
            sup &= st.baselineShift == TextStyle.BaselineShift.SUPERSCRIPT;
            sub &= st.baselineShift == TextStyle.BaselineShift.SUBSCRIPT;
        }
        // Colour, highlight, family and size come from the selection's first char.
        StyleInfo f = getStyleAtCaret();
        return new StyleInfo(b, i, u, s, sup, sub, f.color, f.highlight, f.fontFamily, f.fontSize);
    }

    /** Offers f to the extensions, then applies it to the selection or the typing style at the caret. */
    private void applyStyle(Function<TextStyle, TextStyle> f) {
        // The first extension that takes the style change ends it.
        for (CanvasExtension e : extensions) if (e.applyTextStyle(f)) return;
        if (hfMode != 0) {
            StyleInfo cur = hfMode == 1 ? headerStyle : footerStyle;
            StyleInfo n = toStyleInfo(f.apply(toTextStyle(cur)));
            if (hfMode == 1) setHeaderStyle(n); else setFooterStyle(n);
            return;
        }
        if (hasSelection()) {
            // f also restyles the mark style of each touched paragraph.
            edit(() -> mapAttrs(getSelectionStartOffset(), getSelectionEndOffset(), a -> a.withStyle(f.apply(a.style())), f::apply));
        } else {
            // Without a selection only the typing style changes; an empty paragraph takes it as
            // its mark style too, so its line height follows at once.
            pendingStyle = f.apply(typingStyle());
            Paragraph p = paras.get(paraIndexAt(caret));
            if (p.length() == 0) { p.markStyle = pendingStyle; p.touch(); relayout(); }
            fireCaret();
            repaint();
        }
    }

    public void setStyleOnSelectionOrCaret(StyleInfo s) {
        TextStyle t = toTextStyle(s);
        applyStyle(x -> t);
    }

    /** The style a toggle reads: the edited header/footer style, else the toolbar style. */
    private StyleInfo toggleBaseStyle() { return hfMode == 1 ? headerStyle : hfMode == 2 ? footerStyle : getStyleForToolbar(); }

    /**
     * The new value inverts the flag as it reads across the whole selection: a partly bold
     * selection becomes all bold.
     */
    public void toggleBoldOnSelectionOrCaret() { boolean v = !toggleBaseStyle().bold; applyStyle(s -> s.withBold(v)); }
    public void toggleItalicOnSelectionOrCaret() { boolean v = !toggleBaseStyle().italic; applyStyle(s -> s.withItalic(v)); }
    public void toggleUnderlineOnSelectionOrCaret() { boolean v = !toggleBaseStyle().underline; applyStyle(s -> s.withUnderline(v)); }
    public void toggleStrikethroughOnSelectionOrCaret() {
        boolean v = !toggleBaseStyle().strikethrough;
        applyStyle(s -> s.withStrikethrough(v));
    }
    public void toggleSubscriptOnSelectionOrCaret() {
        // Toggling subscript on replaces any superscript, since both share one baseline shift.
        TextStyle.BaselineShift v = toggleBaseStyle().subscript ? TextStyle.BaselineShift.NORMAL : TextStyle.BaselineShift.SUBSCRIPT;
        applyStyle(s -> s.withBaselineShift(v));
    }
    public void toggleSuperscriptOnSelectionOrCaret() {
        TextStyle.BaselineShift v = toggleBaseStyle().superscript ? TextStyle.BaselineShift.NORMAL : TextStyle.BaselineShift.SUPERSCRIPT;
        applyStyle(s -> s.withBaselineShift(v));
    }

    /** Back to the default style (family and size kept). */
    public void clearFormattingOnSelectionOrCaret() {
        // Colour, decorations, highlight and baseline shift go back to the defaults.
        applyStyle(s -> TextStyle.defaultStyle().withFontFamily(s.fontFamily).withFontSize(s.fontSize));
    }

    public void setFontFamilyOnSelectionOrCaret(String family) {
        if (family != null && !family.isBlank()) applyStyle(s -> s.withFontFamily(family));
    }

    public void setFontSizeOnSelectionOrCaret(int pt) { if (pt > 0) applyStyle(s -> s.withFontSize(pt)); }

    public void setTextColorOnSelectionOrCaret(Color c) {
        for (CanvasExtension e : extensions) if (e.applyTextColor(c)) return;
        applyStyle(s -> s.withColor(c));
    }

    /** null clears the highlight. */
    public void setHighlightColorOnSelectionOrCaret(Color c) {
        for (CanvasExtension e : extensions) if (e.applyHighlightColor(c)) return;
        applyStyle(s -> s.withHighlight(c));
    }

    /** Family used for chars the chosen font cannot show (a Kannada-capable family), or null. */
    public String getFallbackFontFamily() { return fallbackFamily(); }

    // ================================================================================ paragraphs

    public int getParagraphCount() { return paras.size(); }

    public ParagraphInfo getParagraphInfoByIndex(int index) { return getParagraphInfoByIndex(index, starts()[index]); }

    /** O(1) given the paragraph's start offset (the previous paragraph's endOffset + 1). */
    public ParagraphInfo getParagraphInfoByIndex(int index, int startOffset) {
        Paragraph p = paras.get(index);
        return new ParagraphInfo(index, startOffset, startOffset + p.length(), p.headingLevel, p.id, p.text.toString(), p.captionKind);
    }

    public ParagraphInfo getParagraphAt(int offset) { return getParagraphInfoByIndex(paraIndexAt(clamp(offset))); }

    /** Indices of the paragraphs the selection (or caret) touches. */
    private int[] selectedParagraphs() {
        return new int[]{paraIndexAt(getSelectionStartOffset()), paraIndexAt(getSelectionEndOffset())};
    }

    /**
     * All touched paragraphs change in one undo step and lose their line cache.
     */
    private void editParagraphs(java.util.function.Consumer<Paragraph> f) {
        int[] r = selectedParagraphs();
        edit(() -> {
            for (int i = r[0]; i <= r[1]; i++) { f.accept(paras.get(i)); paras.get(i).touch(); }
        });
    }

    public Paragraph.ListType getListTypeAtCaret() { return paras.get(paraIndexAt(caret)).listType; }

    /** Sets the list type of the touched paragraphs; when all already have it, they become plain. */
    public void setListTypeOnSelectionOrCaret(Paragraph.ListType t) {
        int[] r = selectedParagraphs();
        boolean all = true;
        // Checks every touched paragraph before choosing.
        for (int i = r[0]; i <= r[1]; i++) all &= paras.get(i).listType == t;
        // When all already have type t the list is turned off; otherwise all get t.
        Paragraph.ListType v = all ? Paragraph.ListType.NONE : t;
        editParagraphs(p -> p.listType = v);
    }

    /** Changes the level (0..8) of the touched list paragraphs. */
    public void indentListLevelOnSelectionOrCaret(int delta) {
        // Non-list paragraphs in the range are left alone; level 8 + 1 stays 8.
        editParagraphs(p -> { if (p.listType != Paragraph.ListType.NONE) p.listLevel = Math.max(0, Math.min(8, p.listLevel + delta)); });
    }

    public void setAlignmentOnSelectionOrCaret(Paragraph.Alignment a) {
        for (CanvasExtension e : extensions) if (e.applyAlignment(a)) return;
        editParagraphs(p -> p.alignment = a);
    }

    public Paragraph.Alignment getAlignmentAtCaret() { return paras.get(paraIndexAt(caret)).alignment; }

    /** 0 = normal paragraph, 1..5 = heading level; a heading is no caption. */
    public void setHeadingLevelOnSelectionOrCaret(int level) {
        int l = Math.max(0, Math.min(5, level));
        // Setting a heading clears the caption kind; level 0 leaves it as it was.
        editParagraphs(p -> { p.headingLevel = l; if (l > 0) p.captionKind = Paragraph.CaptionKind.NONE; });
    }

    public int getHeadingLevelAtCaret() { return paras.get(paraIndexAt(caret)).headingLevel; }

    /** "1.2.3": counters[1..level] joined by dots. */
    public String formatHeadingNumber(int[] counters, int level) {
        // counters[0] is never read; level is cut at counters.length − 1.
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i <= level && i < counters.length; i++) {
            if (i > 1) sb.append('.');
            sb.append(counters[i]);
        }
        return sb.toString();
    }

    public String formatCaptionNumber(int n) { return Integer.toString(n); }

    public boolean isFigureCaptionParagraph(int index) {
        return index >= 0 && index < paras.size() && paras.get(index).captionKind == Paragraph.CaptionKind.FIGURE;
    }

    public void focusParagraphEnd(int index) {
        if (index < 0 || index >= paras.size()) return;
        moveCaret(starts()[index] + paras.get(index).length(), false);
        requestFocusInWindow();
    }

    public long insertFigureCaptionParagraphAfter(int index) {
        return insertCaptionParagraphAfter(index, Paragraph.CaptionKind.FIGURE);
    }

    public long insertCaptionAfterCaret(Paragraph.CaptionKind kind) {
        return insertCaptionParagraphAfter(paraIndexAt(caret), kind);
    }

    /** A new centred caption paragraph after index; the caret goes into it. Returns its id, or -1. */
    private long insertCaptionParagraphAfter(int index, Paragraph.CaptionKind kind) {
        // Returns −1 for an index outside the document or no caption kind.
        if (index < 0 || index >= paras.size() || kind == null || kind == Paragraph.CaptionKind.NONE) return -1;
        Paragraph q = newParagraph();
        Paragraph prev = paras.get(index);
        // The caption's typing style follows the last char of the paragraph above, or its mark
        // style.
        q.markStyle = prev.length() > 0 ? prev.attrs.get(prev.length() - 1).style() : prev.markStyle;
        q.captionKind = kind;
        q.alignment = Paragraph.Alignment.CENTER;
        // Added inside edit() so one undo removes the caption again.
        edit(() -> {
            paras.add(index + 1, q);
            // The start cache must be rebuilt before the caret offset is read from it.
            textChanged();
            caret = mark = starts()[index + 1];
        });
        scrollToCaret();
        requestFocusInWindow();
        return q.id;
    }

    /** Splits the paragraph at the caret; the part after it starts on a new page. */
    public void insertPageBreakAtCaret() {
        if (hfMode != 0) return;
        edit(() -> {
            int s = getSelectionStartOffset();
            removeRaw(s, getSelectionEndOffset() - s);
            caret = mark = s;
            insertRaw(caret, "\n", attrOf(typingStyle()));
            caret = mark = caret + 1;
            // The paragraph now holding the caret is the part split off after the break.
            paras.get(paraIndexAt(caret)).pageBreakBefore = true;
        });
        scrollToCaret();
    }

    /** Attaches a comment (balloon in the right margin) to the selection. */
    public void addCommentOnSelection(String text) {
        if (!hasSelection() || text == null) return;
        // One Comment instance marks every selected char; identity keeps separate comments with
        // equal text apart.
        Comment c = new Comment(text);
        edit(() -> mapAttrs(getSelectionStartOffset(), getSelectionEndOffset(), a -> a.withComment(c), null));
    }

    /** Removes the comment at (or just before) the caret; false when there is none. */
    public boolean removeCommentAtCaret() {
        Comment c = commentAt(caret);
        if (c == null) return false;
        edit(() -> {
            // Scans the whole document, so the comment is removed from every char that carries it,
            // across paragraphs.
            for (Paragraph p : paras)
                for (int i = 0; i < p.length(); i++)
                    if (p.attrs.get(i).comment() == c) { p.attrs.set(i, p.attrs.get(i).withComment(null)); p.touch(); }
        });
        return true;
    }

    // ================================================================================ geometry

    public ParagraphAnchor getParagraphAnchor(int index) {
        if (index < 0 || index >= paras.size()) return null;
        ensureLayout();
        Paragraph p = paras.get(index);
        return new ParagraphAnchor(p.id, index, p.anchorPage, getPageX(p.anchorPage), getPageY(p.anchorPage),
                p.anchorTop, p.firstLineHeight);
    }

    /** The paragraph on the page under (x, y) whose lines are nearest y; null when the page has none. */
    public ParagraphAnchor findAnchorNear(double x, double y) {
        ensureLayout();
        int page = getPageIndexForLogicalY(y);
        int best = -1;
        double bestD = Double.MAX_VALUE;
        for (Line ln : allLines) {
            if (ln.page != page) continue;
            // Vertical distance from y to the line, 0 inside it.
            double d = y < ln.y ? ln.y - y : y > ln.y + ln.height ? y - ln.y - ln.height : 0;
            if (d < bestD) { bestD = d; best = ln.para; }
        }
        return best < 0 ? null : getParagraphAnchor(best);
    }

    /** Index of the paragraph with id, searched outward from hint; -1 when it no longer exists. */
    public int findParagraphIndexById(long id, int hint) {
        int n = paras.size();
        int h = Math.max(0, Math.min(hint, n - 1));
        // Checks h, h + 1, h − 1, h + 2, h − 2 and so on, stopping once both directions leave the
        // list; a good hint finds the paragraph at once.
        for (int d = 0; d < n; d++) {
            if (h + d < n && paras.get(h + d).id == id) return h + d;
            if (d > 0 && h - d >= 0 && paras.get(h - d).id == id) return h - d;
            if (h + d >= n && h - d < 0) break;
        }
        return -1;
    }

    public int getTotalPages() { ensureLayout(); return totalPages; }

    /** The page most of the view shows (or the caret's page when the pane is not shown). */
    public int getCurrentPageIndex() {
        Rectangle v = getVisibleRect();
        if (v.height <= 0) {
            ensureLayout();
            return getPageIndexForLogicalY(caretGeometry(caret)[1]);
        }
        // The point a third of the way down the view picks the page.
        return getPageIndexForLogicalY((v.y + v.height / 3.0) / zoom);
    }

    public int getTopVisiblePageIndex() { return getPageIndexForLogicalY((getVisibleRect().y + 1) / zoom); }

    /** Scrolls page n (1-based, clamped) to the top of the view. */
    public void goToPage(int pageNumber1Based) {
        int p = Math.max(1, Math.min(pageNumber1Based, getTotalPages())) - 1;
        Rectangle v = getVisibleRect();
        // Half a gap above the page top, so the page's edge stays visible.
        int y = (int) Math.round((getPageY(p) - GAP / 2.0) * zoom);
        scrollRectToVisible(new Rectangle(v.x, Math.max(0, y), Math.max(1, v.width), Math.max(1, v.height)));
        repaint();
    }

    public Rectangle getPageBounds(int page) { return new Rectangle(getPageX(page), getPageY(page), pageW(), pageH()); }

    /** Page under a logical y; gaps and out-of-range values give the nearest page. */
    public int getPageIndexForLogicalY(double y) {
        // Each page with its following gap is pageH + GAP tall, shifted by half a gap. For A4
        // (1123): y = 1170 gives floor((1170 − 12) / 1147) = 1, so a point in the lower half of a
        // gap counts to the next page.
        int p = (int) Math.floor((y - GAP / 2.0) / (pageH() + GAP));
        return Math.max(0, Math.min(p, totalPages - 1));
    }

    public int getPageIndexAtY(int y) { return getPageIndexForLogicalY(y); }
    /**
     * All pages share one x and one size; p is not used.
     */
    public int getPageX(int p) { return GAP; }
    /**
     * Page p starts after p pages and gaps: on A4, page 2 starts at 24 + 2 * 1147 = 2318.
     */
    public int getPageY(int p) { return GAP + p * (pageH() + GAP); }
    public int getPageWidth() { return pageW(); }
    public int getPageWidth(int p) { return pageW(); }
    public int getPageHeight(int p) { return pageH(); }
    /** Page-relative y where the body starts (the header zone is above it). */
    public int getBodyTopOnPage() { return marginTop; }
    /** Page-relative y where the body ends (the footer zone is below it). */
    public int getBodyBottomOnPage(int p) { return pageH() - marginBottom; }

    public int getMarginTop() { return marginTop; }
    public int getMarginBottom() { return marginBottom; }
    public int getMarginLeft() { return marginLeft; }
    public int getMarginRight() { return marginRight; }

    /** Margins are clamped to 0 and so that at least an inch of body stays. */
    public void setMarginTop(int px) { marginTop = Math.max(0, Math.min(px, pageH() - marginBottom - MIN_BODY)); pageChanged(); }
    /**
     * With the A4 height of 1123 and a 96 top margin, the bottom margin can be at most 1123 − 96 −
     * 96 = 931.
     */
    public void setMarginBottom(int px) { marginBottom = Math.max(0, Math.min(px, pageH() - marginTop - MIN_BODY)); pageChanged(); }
    /**
     * The side margins follow the same rule with the page width.
     */
    public void setMarginLeft(int px) { marginLeft = Math.max(0, Math.min(px, pageW() - marginRight - MIN_BODY)); pageChanged(); }
    public void setMarginRight(int px) { marginRight = Math.max(0, Math.min(px, pageW() - marginLeft - MIN_BODY)); pageChanged(); }

    /**
     * Page geometry changes the body width, so lines are broken again, the size and rulers
     * refresh, and toolbars hear of it through the caret event.
     */
    private void pageChanged() {
        dirty = true;
        layoutValid = false;
        relayout();
        revalidate();
        ruler.repaint();
        verticalRuler.repaint();
        fireCaret();
        repaint();
    }

    public PageSize getPageSizePreset() {
        for (PageSize p : PageSize.values())
            if (p != PageSize.CUSTOM && Math.abs(p.widthMm - pageWmm) < 0.05 && Math.abs(p.heightMm - pageHmm) < 0.05) return p;
        return PageSize.CUSTOM;
    }

    public void setPageSize(PageSize p) { if (p != null && p != PageSize.CUSTOM) setPageSize(p.widthMm, p.heightMm); }

    /** New page size in mm (25..1200); the margins scale with it. */
    public void setPageSize(double wMm, double hMm) {
        // Each side is clamped to 25..1200 mm.
        double w = Math.max(25, Math.min(wMm, 1200)), h = Math.max(25, Math.min(hMm, 1200));
        // Margins scale by the size ratio: A4 to A5 (148 / 210 ≈ 0.705) turns a 96 px left margin
        // into 68.
        double fx = w / pageWmm, fy = h / pageHmm;
        pageWmm = w; pageHmm = h;
        marginLeft = (int) Math.round(marginLeft * fx); marginRight = (int) Math.round(marginRight * fx);
        marginTop = (int) Math.round(marginTop * fy); marginBottom = (int) Math.round(marginBottom * fy);
        for (int i = 0; i < 2; i++) {   // keep an inch of body on tiny pages
            // The body is centred at one inch when the scaled margins leave less.
            if (pageW() - marginLeft - marginRight < MIN_BODY) { marginLeft = marginRight = Math.max(0, (pageW() - MIN_BODY) / 2); }
            if (pageH() - marginTop - marginBottom < MIN_BODY) { marginTop = marginBottom = Math.max(0, (pageH() - MIN_BODY) / 2); }
        }
        pageChanged();
    }

    public double getPageWidthMm() { return pageWmm; }
    public double getPageHeightMm() { return pageHmm; }

    public double getZoom() { return zoom; }

    public void zoomIn() {
        // The first step above the current zoom; the 1e-6 slack keeps it from landing on the same
        // value.
        for (double z : ZOOMS) if (z > zoom + 1e-6) { setZoom(z); return; }
    }

    public void zoomOut() {
        for (int i = ZOOMS.length - 1; i >= 0; i--) if (ZOOMS[i] < zoom - 1e-6) { setZoom(ZOOMS[i]); return; }
    }

    private void setZoom(double z) {
        zoom = z;
        revalidate();
        ruler.revalidate();
        verticalRuler.revalidate();
        ruler.repaint();
        verticalRuler.repaint();
        repaint();
        for (ZoomChangeListener l : zoomListeners) l.zoomChanged(z);
        // Deferred so the scroll uses the size after the revalidation above.
        SwingUtilities.invokeLater(this::scrollToCaret);
    }

    /**
     * Inverse of logicalToComponent.
     */
    public Point2D.Double componentToLogical(double x, double y) { return new Point2D.Double((x - originX()) / zoom, y / zoom); }
    public Point2D.Double logicalToComponent(double x, double y) { return new Point2D.Double(originX() + x * zoom, y * zoom); }

    // ================================================================================ header / footer

    public boolean isEditingHeader() { return hfMode == 1; }
    public boolean isEditingFooter() { return hfMode == 2; }
    public boolean isEditingHeaderOrFooter() { return hfMode != 0; }
    public StyleInfo getHeaderStyle() { return headerStyle; }
    public StyleInfo getFooterStyle() { return footerStyle; }

    public void setHeaderStyle(StyleInfo s) {
        if (s == null) return;
        // Undoable through hfEdit; fireCaret lets toolbars re-read the style.
        hfEdit(() -> headerStyle = s);
        fireCaret();
    }

    public void setFooterStyle(StyleInfo s) {
        if (s == null) return;
        hfEdit(() -> footerStyle = s);
        fireCaret();
    }

    /** Enters header editing (as a double-click in the header zone does). */
    public void editHeader() { setHfMode(1); }
    public void editFooter() { setHfMode(2); }
    public void stopEditingHeaderOrFooter() { setHfMode(0); }

    /** The header/footer texts (lines joined by '\n'), for the file writer and the ribbon. */
    String getHeaderText() { return headerText; }
    String getFooterText() { return footerText; }
    /**
     * Not undoable and not marked dirty; null becomes an empty text.
     */
    void setHeaderText(String t) { headerText = t == null ? "" : t; repaint(); }
    void setFooterText(String t) { footerText = t == null ? "" : t; repaint(); }

    // ================================================================================ extensions

    public void addExtension(CanvasExtension e) {
        // Duplicates are ignored; the layout is marked stale so the next pass asks the new
        // extension for obstacles.
        if (e != null && !extensions.contains(e)) extensions.add(e);
        layoutValid = false;
    }

    /** Opens an undo step covering the extension's coming changes (and the text as it is). */
    public void beginExtensionEdit() {
        // Snapshot before the extension changes anything, so undo brings back its earlier state.
        pushUndo();
        dirty = true;
        fireUndoState();
    }

    public void relayoutForExtension() {
        layoutValid = false;
        relayout();
        repaint();
    }

    /** The extension's selection (its toolbar colours) changed: toolbars re-read on the caret event. */
    public void notifyExtensionSelectionChanged() {
        // Deferred to the event queue, so listeners read the toolbar colours after the extension's
        // own update has finished.
        SwingUtilities.invokeLater(this::fireCaret);
    }

    List<CanvasExtension> extensions() { return extensions; }

    /** {outline, fill} of the first extension whose selection the colour buttons act on, or null. */
    public Color[] getExtensionToolbarColors() {
        for (CanvasExtension e : extensions) {
            Color[] c = e.toolbarColors();
            if (c != null) return c;
        }
        return null;
    }

    // ================================================================================ listeners

    public void addCaretPositionListener(CaretPositionListener l) { caretListeners.add(l); }
    public void addTextChangeListener(TextChangeListener l) { textListeners.add(l); }
    public void addZoomChangeListener(ZoomChangeListener l) { zoomListeners.add(l); }
    public void addUndoStateListener(UndoStateListener l) { undoListeners.add(l); }
    public void addBrokenReferencesListener(Runnable l) { brokenListeners.add(l); }
    public void addContextMenuContributor(ContextMenuContributor c) { contributors.add(c); }
    public void removeContextMenuContributor(ContextMenuContributor c) { contributors.remove(c); }
    public void setContextMenuInterceptor(ContextMenuInterceptor i) { interceptor = i; }

    // ================================================================================ search highlights

    public void addSearchHighlight(int start, int end, Color c) {
        if (end <= start) return;
        // Offsets are clamped to the document; a null colour becomes red.
        highlights.add(new Highlight(clamp(start), clamp(end), c == null ? Color.RED : c));
        repaint();
    }

    public void clearSearchHighlights() { highlights.clear(); repaint(); }

    /** Colour of a search highlight overlapping [start, end), or null. */
    public Color getSearchHighlightColorAt(int start, int end) {
        // An empty range is tested as one char, so a caret position finds the highlight covering
        // it.
        for (Highlight h : highlights) if (h.start < Math.max(end, start + 1) && h.end > start) return h.color;
        return null;
    }

    // ================================================================================ cross-references

    /** What a reference to paragraph idx shows: heading number or caption label, then its text. */
    private String referenceText(int idx) {
        // Markers are recomputed so numbers are current even with the layout stale.
        computeMarkers();
        Paragraph p = paras.get(idx);
        String m = p.headingLevel > 0 || p.captionKind != Paragraph.CaptionKind.NONE ? p.marker : "";
        // Example: heading marker "2.1 " and text "Scope" give "2.1 Scope".
        return (m + p.text.toString().trim()).trim();
    }

    private void insertReference(long targetId, String text) {
        edit(() -> {
            int s = getSelectionStartOffset();
            removeRaw(s, getSelectionEndOffset() - s);
            // The inserted chars carry the style before s and the target id, with no link or
            // comment.
            insertRaw(s, text, attrOf(attrForInsertAt(s).style()).withXref(targetId));
            caret = mark = s + text.length();
        });
    }

    /** Puts a link to paragraph id on the clipboard; paste() inserts it as a cross-reference. */
    public void copyCrossReferenceLinkToClipboard(long paragraphId) {
        int idx = findParagraphIndexById(paragraphId, 0);
        if (idx < 0) return;
        // The label is taken now; the clipboard contents keep it even if the document changes
        // later.
        String text = referenceText(idx);
        clipboard().setContents(new Transferable() {
            @Override public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[]{XREF_FLAVOR, DataFlavor.stringFlavor}; }
            @Override public boolean isDataFlavorSupported(DataFlavor f) { return f.equals(XREF_FLAVOR) || f.equals(DataFlavor.stringFlavor); }
            @Override public Object getTransferData(DataFlavor f) throws UnsupportedFlavorException {
                if (f.equals(XREF_FLAVOR)) return paragraphId;
                if (f.equals(DataFlavor.stringFlavor)) return text;
                throw new UnsupportedFlavorException(f);
            }
        }, null);
    }

    /** References whose target paragraph no longer exists, one per run, in document order. */
    public List<BrokenReference> getBrokenCrossReferences() {
        Set<Long> ids = new HashSet<>();
        for (Paragraph p : paras) ids.add(p.id);
        List<BrokenReference> out = new ArrayList<>();
        int[] st = starts();
        for (int i = 0; i < paras.size(); i++) {
            Paragraph p = paras.get(i);
            for (int c = 0; c < p.length(); ) {
                long x = p.attrs.get(c).xref();
                int e = c + 1;
                while (e < p.length() && p.attrs.get(e).xref() == x) e++;
                // The broken run's text and the trimmed paragraph as context.
                if (x != 0 && !ids.contains(x)) out.add(new BrokenReference(p.text.substring(c, e), p.text.toString().trim(), st[i] + c, x));
                c = e;
            }
        }
        return out;
    }

    public boolean hasBrokenCrossReferences() { return !getBrokenCrossReferences().isEmpty(); }

    private void checkBrokenReferences() {
        StringBuilder sb = new StringBuilder();
        // One "start:target;" entry per broken reference, e.g. "12:7;40:7;".
        for (BrokenReference b : getBrokenCrossReferences()) sb.append(b.startOffset).append(':').append(b.targetId).append(';');
        if (!sb.toString().equals(brokenSignature)) {
            brokenSignature = sb.toString();
            for (Runnable r : brokenListeners) r.run();
        }
    }

    /** Lets the user pick a heading or caption; every reference to deadId then points to it. */
    public void showRelinkDialog(long deadId) {
        computeMarkers();
        List<Long> ids = new ArrayList<>();
        JComboBox<String> box = new JComboBox<>();
        for (int i = 0; i < paras.size(); i++) {
            Paragraph p = paras.get(i);
            if (p.headingLevel > 0 || p.captionKind != Paragraph.CaptionKind.NONE) { ids.add(p.id); box.addItem(referenceText(i)); }
        }
        // With no heading or caption to point to, the call only beeps.
        if (ids.isEmpty()) { Toolkit.getDefaultToolkit().beep(); return; }
        if (JOptionPane.showConfirmDialog(this, box, labels.relinkReference(), JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION && box.getSelectedIndex() >= 0)
            relinkCrossReferences(deadId, ids.get(box.getSelectedIndex()));
    }

    /** Points every reference to deadId at newId, its text becoming the new target's. One undo step. */
    void relinkCrossReferences(long deadId, long newId) {
        int idx = findParagraphIndexById(newId, 0);
        if (idx < 0) return;
        String text = referenceText(idx);
        edit(() -> {
            List<BrokenReference> refs = getBrokenCrossReferences();
            // Backwards, so replacing a later reference with text of a different length does not
            // shift the offsets of earlier ones.
            for (int k = refs.size() - 1; k >= 0; k--) {
                BrokenReference b = refs.get(k);
                if (b.targetId != deadId) continue;
                // Keeps each reference's style, link and comment; only the target changes.
                Attr a = attrAt(b.startOffset).withXref(newId);
                removeRaw(b.startOffset, b.text.length());
                insertRaw(b.startOffset, text, a);
            }
        });
    }

    /** Turns every reference to deadId into plain text. */
    public void unlinkBrokenCrossReferences(long deadId) {
        edit(() -> {
            for (Paragraph p : paras)
                for (int i = 0; i < p.length(); i++)
                    if (p.attrs.get(i).xref() == deadId) { p.attrs.set(i, p.attrs.get(i).withXref(0)); p.touch(); }
        });
    }

    // ================================================================================ labels, links

    public Labels getLabels() { return labels; }

    public void setLabels(Labels l) {
        labels = l == null ? Labels.DEFAULT : l;
        // Caption labels come from labels, so the layout must be redone.
        layoutValid = false;
        repaint();
    }

    public void setCommentBalloonFont(Font f) { if (f != null) { balloonFont = f; repaint(); } }

    public void setLinkTextResolver(Function<String, String> r, String keyPrefix) {
        linkTextResolver = r;
        linkTextPrefix = keyPrefix == null ? "" : keyPrefix;
    }

    /** A link message (policy.LinkMessages key) from the resolver, else the English default. */
    private String linkText(String key, Object... args) {
        String t = null;
        if (linkTextResolver != null) {
            // A resolver that throws is treated as giving no text.
            try { t = linkTextResolver.apply(linkTextPrefix + key); } catch (RuntimeException ignored) { t = null; }
        }
        if (t == null) t = policy.LinkMessages.defaultText(key);
        if (t == null) t = key;
        // Apostrophes are doubled before formatting, since MessageFormat treats a single quote as
        // a quoting character.
        return args.length == 0 ? t : MessageFormat.format(t.replace("'", "''"), args);
    }

    public LinkPolicy getLinkPolicy() { return linkPolicy; }

    public void setLinkPolicy(LinkPolicy p) { linkPolicy = p == null ? new policy.DefaultLinkPolicy() : p; }

    /** Makes the selection a link to url (null or empty removes links). */
    public void setLinkOnSelection(String url) {
        if (!hasSelection()) return;
        // A blank URL removes links from the selection.
        String u = url == null || url.isBlank() ? null : url.trim();
        edit(() -> mapAttrs(getSelectionStartOffset(), getSelectionEndOffset(), a -> a.withLink(u), null));
    }

    private String linkRunText(int off) {
        Attr at = attrAt(off);
        // The run around off that shares its link, within the paragraph.
        int[] r = attrRun(off, a -> Objects.equals(a.link(), at.link()));
        return getPlainText().substring(r[0], r[1]);
    }

    /** The policy's decision for a link; a failing or silent policy blocks. */
    LinkPolicy.Decision decideLink(String url, String text) {
        try {
            LinkPolicy.Decision d = linkPolicy.check(url, text);
            // A null decision or action falls through to BLOCK.
            if (d != null && d.action != null) return d;
            return LinkPolicy.Decision.of(LinkPolicy.Action.BLOCK, null,
                    new LinkPolicy.Reason("policynoanswer", null, linkText("reason.policynoanswer")));
        } catch (RuntimeException e) {
            // The exception's text goes both into the reason detail and into the message shown.
            return LinkPolicy.Decision.of(LinkPolicy.Action.BLOCK, null,
                    new LinkPolicy.Reason("policyerror", e.toString(), linkText("reason.policyerror", e.toString())));
        }
    }

    /** Ctrl+click on a link: ALLOW opens, WARN/CONFIRM ask first, BLOCK tells why it stays shut. */
    LinkPolicy.Decision followLink(String url, String text) {
        LinkPolicy.Decision d = decideLink(url, text);
        StringBuilder why = new StringBuilder();
        // Each reason with a message becomes a bullet line under the URL.
        for (LinkPolicy.Reason r : d.reasons) if (r.message != null) why.append("\n\u2022 ").append(r.message);
        switch (d.action) {
            case ALLOW -> linkOpener.accept(url);
            case BLOCK -> JOptionPane.showMessageDialog(this, linkText("dialog.blockedMessage") + "\n" + url + why,
                    linkText("dialog.blockedTitle"), JOptionPane.ERROR_MESSAGE);
            default -> {
                // The trust button appears only when the policy supports trust and named a domain.
                boolean trust = linkPolicy.canTrustDomains() && d.domain != null;
                Object[] options = trust ? new Object[]{linkText("dialog.open"), linkText("dialog.trustSite"), linkText("dialog.cancel")}
                        : new Object[]{linkText("dialog.open"), linkText("dialog.cancel")};
                int c = JOptionPane.showOptionDialog(this, linkText("dialog.openQuestion") + "\n" + url + why,
                        linkText(d.action == LinkPolicy.Action.WARN ? "dialog.warningTitle" : "dialog.confirmTitle"),
                        JOptionPane.DEFAULT_OPTION, d.action == LinkPolicy.Action.WARN ? JOptionPane.WARNING_MESSAGE
                                : JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
                // Choosing trust both trusts the domain and opens the link.
                if (trust && c == 1) linkPolicy.trustDomain(d.domain);
                // Cancel, or closing the dialog (−1), opens nothing.
                if (c == 0 || trust && c == 1) linkOpener.accept(url);
            }
        }
        return d;
    }

    // ================================================================================ document, files

    /** Empty A4 document with 1-inch margins: no text, no undo, not dirty, no file name; extensions emptied too. */
    public void newDocument() {
        pageWmm = PageSize.A4.widthMm;
        pageHmm = PageSize.A4.heightMm;
        // One inch, 96 logical px, on every side.
        marginTop = marginBottom = marginLeft = marginRight = inchesToPixels(1);
        paras = new ArrayList<>();
        paras.add(newParagraph());
        headerText = footerText = "";
        headerStyle = footerStyle = plainStyleInfo();
        caret = mark = 0;
        hfMode = 0;
        pendingStyle = null;
        undoStack.clear();
        redoStack.clear();
        highlights.clear();
        fileName = null;
        // loadState(null) empties each extension's state.
        for (CanvasExtension e : extensions) e.loadState(null);
        afterChange(false);
        // Cleared after afterChange, which leaves the flag as it was.
        dirty = false;
    }

    /** Reads f by its extension (xdk, odt, rtf, html/htm, else text): body, page, header/footer, extension state. */
    public boolean loadFromFile(java.io.File f) { return new KavanaDocumentFiles(this).load(f); }
    /** Writes f in the format its extension names (xdk when none is known); success clears the dirty flag. */
    public boolean saveToFile(java.io.File f) { return new KavanaDocumentFiles(this).save(f); }
    public boolean isDirty() { return dirty; }
    void setDirty(boolean d) { dirty = d; }
    public String getFileName() { return fileName; }
    public void setFileName(String n) { fileName = n; }
    /**
     * A null table of contents gives the plain PDF.
     */
    public boolean saveAsPdf(java.io.File f) { return new KavanaDocumentFiles(this).savePdf(f, null); }
    /** The PDF with table-of-contents pages first (page numbers count those pages too). */
    public boolean saveAsPdfWithToc(java.io.File f, List<TocEntry> toc) {
        // A null list becomes empty, which still takes the table-of-contents path.
        return new KavanaDocumentFiles(this).savePdf(f, toc == null ? List.of() : toc);
    }
    /** Print dialog, then the pages as painted for output. */
    public void printDocument() { new KavanaDocumentFiles(this).print(); }

    /** The laid-out body lines (for the PDF text layer). */
    List<Line> layoutLines() { ensureLayout(); return allLines; }

    /** Index of the page that shows the body offset. */
    int pageOfOffset(int offset) { return getPageIndexForLogicalY(caretGeometry(clamp(offset))[1]); }
}
