/*
 * Reads and writes the editor pane's document in five formats, and exports and prints its pages.
 * load picks a reader by file extension; each reader fills a detached Doc, which apply installs
 * only after the parse has succeeded, fixing paragraph ids, checking margins and passing extension
 * state and ODT shapes to every CanvasExtension. save builds the bytes in memory, writes them to a
 * sibling ".part" file and moves that over the target. The ODT and HTML writers share the Lists
 * helper for nesting list tags. PDF pages are raster images of pane.paintPageForOutput with an
 * invisible text layer placed where each line is painted, optionally preceded by generated
 * table-of-contents pages.
 */
package gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.TextLayout;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;
import javax.swing.JOptionPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.state.RenderingMode;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

import gui.KavanaTextPane.Attr;
import gui.KavanaTextPane.CanvasExtension;
import gui.KavanaTextPane.Comment;
import gui.KavanaTextPane.Paragraph;
import gui.KavanaTextPane.Run;
import gui.KavanaTextPane.StyleInfo;
import gui.KavanaTextPane.TextStyle;
import gui.KavanaTextPane.TocEntry;

/**
 * The pane's files: .xdk, .odt, .rtf, .html/.htm and .txt read and written from its paragraph model, PDF export
 * (page images at PDF_DPI under an invisible text layer, so Kannada is shaped as painted and still extractable) and
 * printing. Used by KavanaTextPane only, on the EDT.
 */
final class KavanaDocumentFiles {
    /**
     * The same URIs are written into ODF_NS and used by the ODT reader to match parsed elements by
     * namespace, so writer and reader agree on them.
     */
    private static final String NS_OFFICE = "urn:oasis:names:tc:opendocument:xmlns:office:1.0";
    private static final String NS_STYLE = "urn:oasis:names:tc:opendocument:xmlns:style:1.0";
    private static final String NS_TEXT = "urn:oasis:names:tc:opendocument:xmlns:text:1.0";
    private static final String NS_DRAW = "urn:oasis:names:tc:opendocument:xmlns:drawing:1.0";
    private static final String NS_FO = "urn:oasis:names:tc:opendocument:xmlns:xsl-fo-compatible:1.0";
    private static final String NS_SVG = "urn:oasis:names:tc:opendocument:xmlns:svg-compatible:1.0";
    private static final String NS_XLINK = "http://www.w3.org/1999/xlink";
    /**
     * Spliced into the root element of content.xml, styles.xml and meta.xml; it begins with a
     * space so it can follow the element name directly.
     */
    private static final String ODF_NS = " xmlns:office=\"" + NS_OFFICE + "\" xmlns:style=\"" + NS_STYLE + "\" xmlns:text=\""
            + NS_TEXT + "\" xmlns:table=\"urn:oasis:names:tc:opendocument:xmlns:table:1.0\" xmlns:draw=\"" + NS_DRAW
            + "\" xmlns:fo=\"" + NS_FO + "\" xmlns:xlink=\"" + NS_XLINK + "\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\""
            + " xmlns:meta=\"urn:oasis:names:tc:opendocument:xmlns:meta:1.0\""
            + " xmlns:number=\"urn:oasis:names:tc:opendocument:xmlns:datastyle:1.0\" xmlns:svg=\"" + NS_SVG + "\""
            + " office:version=\"1.2\"";
    /** Text style of the caption label ("Figure 1: ") the ODT writer puts before a caption's text. */
    private static final String LABEL_STYLE = "Kavana_20_Caption_20_Label";
    /** Bookmark name prefix of a paragraph that cross-references point to (then the paragraph id). */
    private static final String XREF = "kavana_p";
    /**
     * Both arrays are indexed by Paragraph.Alignment's ordinal, so their order has to follow that
     * enum's constant order: left, centre, right, justify.
     */
    private static final String[] ODF_ALIGN = {"start", "center", "end", "justify"};
    private static final String[] HTML_ALIGN = {"left", "center", "right", "justify"};
    /**
     * Converts logical pane px to PDF or print points: a length of KavanaTextPane.DPI px, one
     * inch, becomes 72 pt.
     */
    private static final double PT = 72.0 / KavanaTextPane.DPI;
    /**
     * Resolution of the page images in the PDF; addPdfPage scales the painter by PDF_DPI / DPI so
     * the pane still paints in its own logical units.
     */
    private static final int PDF_DPI = 200;
    /** Fonts of the PDF text layer: the first found of each list (Helvetica when one is missing); a char takes the first that has it. */
    private static final String[][] PDF_FONTS = {{"/usr/share/fonts/truetype/lohit-kannada/Lohit-Kannada.ttf",
            "/usr/share/fonts/truetype/noto/NotoSansKannada-Regular.ttf", "C:\\Windows\\Fonts\\tunga.ttf"},
            {"/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf", "/usr/share/fonts/truetype/liberation/LiberationSans-Regular.ttf",
                    "C:\\Windows\\Fonts\\arial.ttf"}};
    /**
     * Drawn as the title of the first table-of-contents page and also placed in that page's text
     * layer.
     */
    private static final String TOC_TITLE = "ಪರಿವಿಡಿ";

    /**
     * Every reader fills a Doc and apply pushes it into this pane; every writer reads the document
     * straight from it.
     */
    private final KavanaTextPane pane;

    KavanaDocumentFiles(KavanaTextPane pane) { this.pane = pane; }

    /** A document as read from a file, before it replaces the pane's. */
    private static final class Doc {
        /**
         * Readers replace this list; apply adds one default paragraph when it ends up empty.
         */
        List<Paragraph> paras = new ArrayList<>();
        /**
         * Empty header and footer texts remain when the file format has none, as for RTF, HTML and
         * plain text.
         */
        String header = "", footer = "";
        /**
         * The footer style starts as the same StyleInfo object as the header style; readers assign
         * new objects rather than changing it.
         */
        StyleInfo headerStyle = KavanaTextPane.toStyleInfo(TextStyle.defaultStyle()), footerStyle = headerStyle;
        /**
         * A4 and 96 px margins are the fallback when a file gives no page setup.
         */
        double wMm = KavanaTextPane.PageSize.A4.widthMm, hMm = KavanaTextPane.PageSize.A4.heightMm;
        /** top, bottom, left, right in logical px */
        int[] margins = {96, 96, 96, 96};
        /**
         * Extension name to its saved state; readXdk stores a null value for an extension whose
         * entry is missing, and loadState receives that null.
         */
        final Map<String, byte[]> ext = new HashMap<>();
        /**
         * The raw ODT parts are kept so each extension can import its shapes from them after the
         * body is installed.
         */
        byte[] odtContent, odtStyles;
        /** owner paragraph of each ODT body shape (null: before the first paragraph) */
        List<Paragraph> owners;
    }

    /** Collects paragraphs; a '\n' in appended text starts a new paragraph with the same properties. */
    private static final class DocBuilder {
        final List<Paragraph> paras = new ArrayList<>();
        Paragraph cur;

        /**
         * Makes the new paragraph current and appends it; an id of 0 tells apply to give it a
         * fresh id.
         */
        Paragraph start(long id, TextStyle mark) {
            cur = new Paragraph(id, mark);
            paras.add(cur);
            return cur;
        }

        /**
         * Every stored char gets exactly one Attr, so text and attrs stay the same length; '\r' is
         * dropped so a CRLF counts as one break. For example, "ab\r\ncd" gives two paragraphs,
         * "ab" and "cd", and an empty string still starts one empty paragraph.
         */
        void append(CharSequence s, Attr a) {
            if (cur == null) start(0, a.style());
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == '\n') {
                    // The paragraph split off at '\n' takes the appended Attr's style as its
                    // typing style; copyPropsTo carries the paragraph properties, and the heading
                    // level is copied explicitly.
                    Paragraph q = new Paragraph(0, a.style());
                    cur.copyPropsTo(q);
                    q.headingLevel = cur.headingLevel;
                    paras.add(q);
                    cur = q;
                } else if (c != '\r') {
                    cur.text.append(c);
                    cur.attrs.add(a);
                }
            }
        }
    }

    /**
     * Lower-cased text after the last dot: "Notes.ODT" gives "odt", while "notes" and "notes."
     * both give "", which load treats as plain text and save as xdk.
     */
    static String extensionOf(File f) {
        String n = f.getName();
        int d = n.lastIndexOf('.');
        return d < 0 ? "" : n.substring(d + 1).toLowerCase(Locale.ROOT);
    }

    /**
     * Always logs the stack trace; the dialog appears only when the pane is on screen.
     */
    private void fail(File f, Exception e) {
        e.printStackTrace();
        if (pane.isShowing())
            JOptionPane.showMessageDialog(pane, f.getName() + "\n" + e.getMessage(), "Kavana", JOptionPane.ERROR_MESSAGE);
    }

    // ================================================================================ load / save

    boolean load(File f) {
        // The whole file is read into memory first; any extension other than xdk, odt, rtf, html
        // or htm is read as UTF-8 text.
        try {
            byte[] data = Files.readAllBytes(f.toPath());
            Doc d = switch (extensionOf(f)) {
                case "xdk" -> readXdk(unzip(data));
                case "odt" -> readOdt(unzip(data));
                // ISO-8859-1 maps each byte to one char, so the RTF scanner sees the raw bytes;
                // non-ASCII text reaches it only through its escapes.
                case "rtf" -> readRtf(new String(data, StandardCharsets.ISO_8859_1));
                case "html", "htm" -> readHtml(data);
                default -> readTxt(data);
            };
            // The pane is changed only after the reader has returned, so a file that fails to
            // parse leaves the open document as it was.
            apply(d, f);
            return true;
        } catch (Exception | StackOverflowError e) {
            fail(f, e instanceof Exception x ? x : new IOException(e.toString()));
            return false;
        }
    }

    boolean save(File f) {
        try {
            // Any extension other than odt, rtf, html, htm and txt, including none, is saved as
            // xdk. RTF can be encoded as US-ASCII because rtfText escapes every char above 127.
            byte[] data = switch (extensionOf(f)) {
                case "odt" -> writeOdt();
                case "rtf" -> writeRtf().getBytes(StandardCharsets.US_ASCII);
                case "html", "htm" -> writeHtml(f.getName()).getBytes(StandardCharsets.UTF_8);
                case "txt" -> writeTxt().getBytes(StandardCharsets.UTF_8);
                default -> writeXdk();
            };
            // Written beside the target first, so a failed write leaves the old file whole.
            File tmp = new File(f.getAbsoluteFile().getParentFile(), f.getName() + ".part");
            // The .part file sits in the target's own directory, so the move is a rename on the
            // same file system; REPLACE_EXISTING lets it overwrite the old file.
            Files.write(tmp.toPath(), data);
            Files.move(tmp.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
            // File name and clean state change only once the move has succeeded; on any exception
            // both keep their old values.
            pane.setFileName(f.getAbsolutePath());
            pane.setDirty(false);
            return true;
        } catch (Exception e) {
            fail(f, e);
            return false;
        }
    }

    /** Replaces the pane's document by d: page, header/footer, body (undo cleared), extensions; not dirty. */
    private void apply(Doc d, File f) {
        // The pane never receives an empty model: a file with no paragraphs becomes one empty
        // default paragraph.
        if (d.paras.isEmpty()) d.paras.add(new Paragraph(0, TextStyle.defaultStyle()));
        long max = 0;
        for (Paragraph p : d.paras) max = Math.max(max, p.id);
        if (max > 0) pane.newParagraph(max);   // ids up to max are taken: fresh ones come after
        Set<Long> seen = new HashSet<>();
        // Ids that are zero, negative or already used by an earlier paragraph are replaced. For
        // example, ids 5, 0, 5 keep the first 5 and give the other two paragraphs fresh ids above
        // 5.
        for (Paragraph p : d.paras) if (p.id <= 0 || !seen.add(p.id)) { p.id = pane.newParagraph().id; seen.add(p.id); }
        // The page size is set first so that the width and height read back below belong to the
        // new page when the margins are checked.
        pane.setPageSize(d.wMm, d.hMm);
        int[] m = d.margins;
        int pw = pane.getPageWidth(), ph = pane.getPageHeight(0);
        // The file's margins are taken only when none is negative and each opposite pair leaves at
        // least 96 px of page. For example, top 600 and bottom 500 on a 1123 px page sum to 1100,
        // more than 1027, so the pane's current margins stay.
        if (Math.min(Math.min(m[0], m[1]), Math.min(m[2], m[3])) >= 0 && m[0] + m[1] <= ph - 96 && m[2] + m[3] <= pw - 96) {
            pane.marginTop = m[0]; pane.marginBottom = m[1]; pane.marginLeft = m[2]; pane.marginRight = m[3];
        }
        pane.setHeaderText(d.header);
        pane.setFooterText(d.footer);
        pane.setHeaderStyle(d.headerStyle);
        pane.setFooterStyle(d.footerStyle);
        pane.loadModel(d.paras);   // after the page and header edits: it clears their undo steps
        List<Long> owners = new ArrayList<>();
        // Owners are turned into ids only after the ids have been fixed; a shape met before the
        // first paragraph (null owner) goes to the first paragraph.
        if (d.owners != null) for (Paragraph o : d.owners) owners.add((o != null ? o : d.paras.get(0)).id);
        // Every extension is given loadState, with null when the file had nothing for it; shape
        // import from ODT parts runs only for ODT files.
        for (CanvasExtension e : pane.extensions()) {
            e.loadState(d.ext.get(e.getExtensionName()));
            if (d.odtContent != null) e.odtImportShapes(d.odtContent, d.odtStyles, owners);
        }
        pane.setFileName(f.getAbsolutePath());
        pane.setDirty(false);
        pane.revalidate();
    }

    // ================================================================================ helpers

    private static Map<String, byte[]> unzip(byte[] data) throws IOException {
        // Directory entries are skipped; if a name occurs twice, the later entry's bytes win.
        Map<String, byte[]> m = new HashMap<>();
        try (ZipInputStream z = new ZipInputStream(new ByteArrayInputStream(data))) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) if (!e.isDirectory()) m.put(e.getName(), z.readAllBytes());
        }
        return m;
    }

    /**
     * A STORED entry must have its size and CRC set before putNextEntry, which is why they are
     * computed here; deflated entries get theirs from the stream.
     */
    private static void put(ZipOutputStream z, String name, byte[] data, boolean stored) throws IOException {
        ZipEntry e = new ZipEntry(name);
        if (stored) {
            CRC32 crc = new CRC32();
            crc.update(data);
            e.setMethod(ZipEntry.STORED);
            e.setSize(data.length);
            e.setCrc(crc.getValue());
        }
        z.putNextEntry(e);
        z.write(data);
        z.closeEntry();
    }

    /**
     * Namespace awareness is needed because the readers match on getLocalName and getNamespaceURI.
     * Any DOCTYPE makes the parse throw, and secure processing applies the parser's limits.
     */
    private static Document parse(byte[] xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
    }

    /** XML text or attribute value; chars XML 1.0 cannot hold are dropped. */
    private static String esc(String s) {
        // Control chars below a space other than newline and tab are dropped, '\r' among them. For
        // example, "a<b\r" becomes "a&lt;b". An apostrophe is not escaped, so values must go
        // inside double quotes.
        StringBuilder b = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&' -> b.append("&amp;");
                case '<' -> b.append("&lt;");
                case '>' -> b.append("&gt;");
                case '"' -> b.append("&quot;");
                case '\n' -> b.append("&#10;");
                case '\t' -> b.append("&#9;");
                default -> { if (c >= ' ' && c != '\uFFFE' && c != '\uFFFF') b.append(c); }
            }
        }
        return b.toString();
    }

    /**
     * Only element children are returned; text, comments and processing instructions between them
     * are skipped.
     */
    private static List<Element> children(Node n) {
        List<Element> out = new ArrayList<>();
        for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) if (c instanceof Element e) out.add(e);
        return out;
    }

    /**
     * Returns the first matching child or null; a null ns matches any namespace, which the xdk
     * reader uses because its elements have none.
     */
    private static Element child(Node n, String ns, String local) {
        for (Element e : children(n)) if (local.equals(e.getLocalName()) && (ns == null || ns.equals(e.getNamespaceURI()))) return e;
        return null;
    }

    /**
     * All descendants with that name in document order, not only direct children.
     */
    private static List<Element> all(Document d, String ns, String local) {
        List<Element> out = new ArrayList<>();
        org.w3c.dom.NodeList l = d.getElementsByTagNameNS(ns, local);
        for (int i = 0; i < l.getLength(); i++) out.add((Element) l.item(i));
        return out;
    }

    /**
     * Four decimals, with trailing zeros and then a bare dot removed: 0.25 gives "0.25" and 2.0
     * gives "2", always with '.' as the separator.
     */
    private static String num(double v) {
        String s = String.format(Locale.ROOT, "%.4f", v);
        return s.replaceAll("0+$", "").replaceAll("\\.$", "");
    }

    /**
     * Alpha is dropped: the low 24 bits as six lower-case hex digits, for example "#ff8800".
     */
    private static String hex(Color c) { return String.format("#%06x", c.getRGB() & 0xFFFFFF); }

    /** "#rgb", "#rrggbb" or "#aarrggbb" (xdk keeps alpha); null for anything else. */
    private static Color color(String v) {
        // The leading '#' is optional. Three digits are doubled, so "#f80" reads as ff8800. With
        // eight digits the first pair is alpha, so "#80ff0000" is half-transparent red.
        // Long.parseLong is used because eight hex digits can exceed int, and the cast keeps the
        // low 32 bits. Words such as "transparent" give null.
        if (v == null || !v.matches("#?([0-9a-fA-F]{3}|[0-9a-fA-F]{6}|[0-9a-fA-F]{8})")) return null;
        String h = v.startsWith("#") ? v.substring(1) : v;
        if (h.length() == 3) h = "" + h.charAt(0) + h.charAt(0) + h.charAt(1) + h.charAt(1) + h.charAt(2) + h.charAt(2);
        long x = Long.parseLong(h, 16);
        return h.length() == 8 ? new Color((int) x, true) : new Color((int) x);
    }

    /**
     * An optional minus, a number with optional fraction, optional white space, then an optional
     * lower-case unit.
     */
    private static final Pattern LENGTH = Pattern.compile("(-?[0-9]*\\.?[0-9]+)\\s*([a-z]*)");

    /** An ODF/CSS length in logical px; NaN when unknown. */
    private static double px(String v) {
        // For example, "2.54cm" gives DPI px (one inch) and "12pt" gives 12 / 72 × DPI. A bare
        // "5", a percentage or an em value gives NaN, because the unit is missing or unknown.
        Matcher m = LENGTH.matcher(v == null ? "" : v.trim().toLowerCase(Locale.ROOT));
        if (!m.matches()) return Double.NaN;
        double x = Double.parseDouble(m.group(1)), dpi = KavanaTextPane.DPI;
        return switch (m.group(2)) {
            case "in" -> x * dpi;
            case "cm" -> x / 2.54 * dpi;
            case "mm" -> x / 25.4 * dpi;
            case "pt" -> x / 72 * dpi;
            case "pc" -> x / 6 * dpi;
            case "px" -> x;
            default -> Double.NaN;
        };
    }

    /**
     * Keeps only the first name of a comma-separated list and strips one quote at each end: "'Noto
     * Sans', serif" gives "Noto Sans".
     */
    private static String unquote(String s) {
        s = s.split(",")[0].trim();
        return s.replaceAll("^['\"]|['\"]$", "").trim();
    }

    /**
     * For example, "p42" with prefix "p" gives 42; null, another prefix or a non-numeric tail
     * gives 0, which apply treats as "needs a fresh id".
     */
    private static long idOf(String s, String prefix) {
        if (s == null || !s.startsWith(prefix)) return 0;
        try {
            return Long.parseLong(s.substring(prefix.length()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Opens and closes nested lists so that a list paragraph of level n sits n+1 lists deep. */
    private static final class Lists {
        /**
         * closers is a stack of end tags whose size is the current depth; itemOpen[d] and types[d]
         * track the open item and the list type at depth d. The 12-slot arrays cover the deepest
         * target of 10.
         */
        private final StringBuilder out;
        private final BiFunction<Paragraph, Boolean, String> open;
        private final Function<Paragraph, String> close, item;
        private final String itemEnd;
        private final Deque<String> closers = new ArrayDeque<>();
        private final boolean[] itemOpen = new boolean[12];
        private final Paragraph.ListType[] types = new Paragraph.ListType[12];

        /** open(p, top): a list's start tag; close(p) its end tag; item(p) an item's start (p null: a level wrapper). */
        Lists(StringBuilder out, BiFunction<Paragraph, Boolean, String> open, Function<Paragraph, String> close,
              Function<Paragraph, String> item, String itemEnd) {
            this.out = out; this.open = open; this.close = close; this.item = item; this.itemEnd = itemEnd;
        }

        /** Before paragraph p (null: a paragraph outside lists, or the end). */
        void to(Paragraph p) {
            // The target depth is listLevel + 1, with the level capped at 9; null means depth 0.
            // Trace of bullet level 0, bullet level 1, then a plain paragraph: open a top list and
            // an item; nest a list inside that still-open item and open an item; then close both
            // items and both lists.
            int target = p == null ? 0 : Math.min(p.listLevel, 9) + 1;
            // Pops deeper lists, and also the list at the target depth when its type differs, so a
            // bullet item followed by a numbered one at the same level starts a new list.
            while (closers.size() > target || target > 0 && closers.size() == target && types[target] != p.listType) {
                int d = closers.size();
                if (itemOpen[d]) out.append(itemEnd);
                itemOpen[d] = false;
                out.append(closers.pop());
            }
            if (p == null) return;
            // A sibling at the same depth closes the previous item before its own item opens.
            if (closers.size() == target && itemOpen[target]) { out.append(itemEnd); itemOpen[target] = false; }
            while (closers.size() < target) {
                int d = closers.size();
                // When the depth grows by more than one, an item with null opens a wrapper item so
                // each nested list still sits inside an item; for example, starting directly at
                // level 2 puts wrappers at depths 1 and 2.
                if (d > 0 && !itemOpen[d]) { out.append(item.apply(null)); itemOpen[d] = true; }
                out.append(open.apply(p, d == 0));
                closers.push(close.apply(p));
                // The type is recorded for the new depth d + 1 so that a later paragraph at that
                // depth can be compared against it.
                types[d + 1] = p.listType;
            }
            out.append(item.apply(p));
            itemOpen[target] = true;
        }
    }

    // ================================================================================ xdk

    private static String styleAttrs(TextStyle s) {
        // Flags are written only when set, because readStyle tests them with hasAttribute. Colours
        // carry alpha as eight hex digits. For example, bold red 12 pt Arial writes b="1"
        // color="#ffff0000" family="Arial" size="12".
        StringBuilder b = new StringBuilder();
        if (s.bold) b.append(" b=\"1\"");
        if (s.italic) b.append(" i=\"1\"");
        if (s.underline) b.append(" u=\"1\"");
        if (s.strikethrough) b.append(" s=\"1\"");
        if (s.baselineShift != TextStyle.BaselineShift.NORMAL) b.append(" shift=\"").append(s.baselineShift.name()).append('"');
        b.append(" color=\"").append(String.format("#%08x", s.color.getRGB())).append('"');
        if (s.highlight != null) b.append(" hl=\"").append(String.format("#%08x", s.highlight.getRGB())).append('"');
        return b.append(" family=\"").append(esc(s.fontFamily)).append("\" size=\"").append(s.fontSize).append('"').toString();
    }

    private static TextStyle readStyle(Element e) {
        // An unknown shift name falls back to normal. A missing colour, highlight or size
        // attribute passes null, null or 0 on to TextStyle.of, and an empty family passes null.
        TextStyle.BaselineShift shift = TextStyle.BaselineShift.NORMAL;
        try {
            if (e.hasAttribute("shift")) shift = TextStyle.BaselineShift.valueOf(e.getAttribute("shift"));
        } catch (IllegalArgumentException ignored) {
            // unknown shift: normal
        }
        return TextStyle.of(e.hasAttribute("b"), e.hasAttribute("i"), e.hasAttribute("u"), e.hasAttribute("s"), shift,
                color(e.getAttribute("color")), color(e.getAttribute("hl")),
                e.getAttribute("family").isEmpty() ? null : e.getAttribute("family"), (int) lng(e, "size"));
    }

    /**
     * A missing attribute reads as "", so the parse fails and 0 is returned; the same holds for
     * any non-numeric value.
     */
    private static long lng(Element e, String name) {
        try {
            return Long.parseLong(e.getAttribute(name).trim());
        } catch (NumberFormatException x) {
            return 0;
        }
    }

    /**
     * A missing or unknown constant name yields def; getDeclaringClass gives the enum class even
     * when def is a constant with its own body.
     */
    private static <E extends Enum<E>> E enumAttr(Element e, String name, E def) {
        try {
            return e.hasAttribute(name) ? Enum.valueOf(def.getDeclaringClass(), e.getAttribute(name)) : def;
        } catch (IllegalArgumentException x) {
            return def;
        }
    }

    /**
     * Writes document.xml with page, header, footer, a comment table and the body. The body is
     * built first so that each Comment has its number when the table is written ahead of it; runs
     * then refer to comments by number.
     */
    private String documentXml() {
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<kavana-document version=\"1\">\n");
        x.append("<page width-mm=\"").append(pane.getPageWidthMm()).append("\" height-mm=\"").append(pane.getPageHeightMm())
                .append("\" top=\"").append(pane.getMarginTop()).append("\" bottom=\"").append(pane.getMarginBottom())
                .append("\" left=\"").append(pane.getMarginLeft()).append("\" right=\"").append(pane.getMarginRight()).append("\"/>\n");
        x.append("<header").append(styleAttrs(KavanaTextPane.toTextStyle(pane.getHeaderStyle()))).append('>')
                .append(esc(pane.getHeaderText())).append("</header>\n");
        x.append("<footer").append(styleAttrs(KavanaTextPane.toTextStyle(pane.getFooterStyle()))).append('>')
                .append(esc(pane.getFooterText())).append("</footer>\n");
        // An identity map, so two distinct comments with equal text stay separate; the numbers are
        // 1, 2, 3 in order of first use, and a comment spanning several runs or paragraphs is
        // written once.
        IdentityHashMap<Comment, Integer> comments = new IdentityHashMap<>();
        StringBuilder body = new StringBuilder();
        for (Paragraph p : pane.paragraphs()) {
            body.append("<p id=\"").append(p.id).append('"');
            if (p.alignment != Paragraph.Alignment.LEFT) body.append(" align=\"").append(p.alignment.name()).append('"');
            if (p.listType != Paragraph.ListType.NONE)
                body.append(" list=\"").append(p.listType.name()).append("\" level=\"").append(p.listLevel).append('"');
            if (p.headingLevel > 0) body.append(" heading=\"").append(p.headingLevel).append('"');
            if (p.captionKind != Paragraph.CaptionKind.NONE) body.append(" caption=\"").append(p.captionKind.name()).append('"');
            if (p.pageBreakBefore) body.append(" break=\"1\"");
            body.append(styleAttrs(p.markStyle)).append('>');
            // Each run becomes one <r> element; a paragraph without runs writes an empty <p> that
            // still carries its typing style in its own attributes.
            for (Run r : p.runs()) {
                Attr a = r.attr();
                body.append("<r").append(styleAttrs(a.style()));
                if (a.link() != null) body.append(" link=\"").append(esc(a.link())).append('"');
                if (a.xref() != 0) body.append(" xref=\"").append(a.xref()).append('"');
                if (a.comment() != null)
                    body.append(" comment=\"").append(comments.computeIfAbsent(a.comment(), c -> comments.size() + 1)).append('"');
                body.append('>').append(esc(r.text())).append("</r>");
            }
            body.append("</p>\n");
        }
        x.append("<comments>");
        for (Map.Entry<Comment, Integer> c : comments.entrySet())
            x.append("<comment id=\"").append(c.getValue()).append("\">").append(esc(c.getKey().text)).append("</comment>");
        return x.append("</comments>\n<body>\n").append(body).append("</body>\n</kavana-document>\n").toString();
    }

    /**
     * document.xml is deflated, and each extension with non-null state gets an entry named after
     * the extension; an extension whose saveState returns null gets no entry.
     */
    private byte[] writeXdk() throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(bo)) {
            put(z, "document.xml", documentXml().getBytes(StandardCharsets.UTF_8), false);
            for (CanvasExtension e : pane.extensions()) {
                byte[] s = e.saveState();
                if (s != null) put(z, e.getExtensionName(), s, false);
            }
        }
        return bo.toByteArray();
    }

    /**
     * A page element without numeric width-mm and height-mm makes parseDouble throw, so the whole
     * load fails; missing margin attributes become 0.
     */
    private Doc readXdk(Map<String, byte[]> zip) throws Exception {
        byte[] xml = zip.get("document.xml");
        if (xml == null) throw new IOException("document.xml is missing");
        Element root = parse(xml).getDocumentElement();
        Doc d = new Doc();
        Element page = child(root, null, "page");
        if (page != null) {
            d.wMm = Double.parseDouble(page.getAttribute("width-mm"));
            d.hMm = Double.parseDouble(page.getAttribute("height-mm"));
            d.margins = new int[]{(int) lng(page, "top"), (int) lng(page, "bottom"), (int) lng(page, "left"), (int) lng(page, "right")};
        }
        Element h = child(root, null, "header"), f = child(root, null, "footer");
        if (h != null) { d.header = h.getTextContent(); d.headerStyle = KavanaTextPane.toStyleInfo(readStyle(h)); }
        if (f != null) { d.footer = f.getTextContent(); d.footerStyle = KavanaTextPane.toStyleInfo(readStyle(f)); }
        Map<String, Comment> comments = new HashMap<>();
        Element cs = child(root, null, "comments");
        // Each comment id gets one new Comment object, so runs naming the same id share it; a run
        // with an unknown or missing id gets null.
        if (cs != null) for (Element c : children(cs)) comments.put(c.getAttribute("id"), new Comment(c.getTextContent()));
        Element body = child(root, null, "body");
        if (body != null) for (Element pe : children(body)) {
            Paragraph p = new Paragraph(lng(pe, "id"), readStyle(pe));
            p.alignment = enumAttr(pe, "align", Paragraph.Alignment.LEFT);
            p.listType = enumAttr(pe, "list", Paragraph.ListType.NONE);
            // The list level is clamped to 0–8 and the heading level to 0–5, whatever the file
            // says.
            p.listLevel = (int) Math.max(0, Math.min(8, lng(pe, "level")));
            p.headingLevel = (int) Math.max(0, Math.min(5, lng(pe, "heading")));
            p.captionKind = enumAttr(pe, "caption", Paragraph.CaptionKind.NONE);
            p.pageBreakBefore = pe.hasAttribute("break");
            // Every child element of a paragraph is read as a run, whatever its name; its text
            // content gets one copy of the same Attr per char.
            for (Element r : children(pe)) {
                String t = r.getTextContent();
                Attr a = new Attr(readStyle(r), r.hasAttribute("link") ? r.getAttribute("link") : null, lng(r, "xref"),
                        comments.get(r.getAttribute("comment")));
                p.text.append(t);
                p.attrs.addAll(Collections.nCopies(t.length(), a));
            }
            d.paras.add(p);
        }
        // A missing entry gives null state for that extension.
        for (CanvasExtension e : pane.extensions()) d.ext.put(e.getExtensionName(), zip.get(e.getExtensionName()));
        return d;
    }

    // ================================================================================ odt

    private static String textProps(TextStyle s, double scale) {
        // Headings are written at their scaled size: 12 pt at scale 1.5 gives "18pt", and props
        // divides by the scale again when reading. Family and size are repeated for the Asian and
        // complex-script variants so that Kannada runs use them too.
        String fam = esc(s.fontFamily), size = num(s.fontSize * scale) + "pt";
        StringBuilder b = new StringBuilder("<style:text-properties fo:font-family=\"'").append(fam)
                .append("'\" style:font-family-asian=\"'").append(fam).append("'\" style:font-family-complex=\"'").append(fam)
                .append("'\" fo:font-size=\"").append(size).append("\" style:font-size-asian=\"").append(size)
                .append("\" style:font-size-complex=\"").append(size).append('"');
        // Every property is explicit (a span must not take one over from its paragraph's style), except that in a
        // heading (scale > 1) a plain weight is left out so the heading style's bold shows, as the pane paints it.
        String w = s.bold ? "bold" : scale > 1 ? null : "normal", it = s.italic ? "italic" : "normal";
        if (w != null) b.append(" fo:font-weight=\"").append(w).append("\" style:font-weight-asian=\"").append(w)
                .append("\" style:font-weight-complex=\"").append(w).append('"');
        b.append(" fo:font-style=\"").append(it).append("\" style:font-style-asian=\"").append(it)
                .append("\" style:font-style-complex=\"").append(it).append('"');
        b.append(s.underline ? " style:text-underline-style=\"solid\" style:text-underline-width=\"auto\" style:text-underline-color=\"font-color\""
                : " style:text-underline-style=\"none\"");
        b.append(s.strikethrough ? " style:text-line-through-style=\"solid\" style:text-line-through-type=\"single\""
                : " style:text-line-through-style=\"none\"");
        // Normal text writes the explicit "0% 100%", so a span never inherits a raised or lowered
        // position from its paragraph style.
        b.append(" style:text-position=\"").append(s.baselineShift == TextStyle.BaselineShift.SUPERSCRIPT ? "super 58%"
                : s.baselineShift == TextStyle.BaselineShift.SUBSCRIPT ? "sub 58%" : "0% 100%").append('"');
        // Without a highlight, "transparent" is written; on reading, color() turns that into null
        // and the highlight is cleared.
        b.append(" fo:color=\"").append(hex(s.color)).append("\" fo:background-color=\"")
                .append(s.highlight != null ? hex(s.highlight) : "transparent").append('"');
        return b.append("/>").toString();
    }

    /** Name of the automatic style with these properties, added to auto when new. */
    private static String autoStyle(Map<String, String> names, StringBuilder auto, String family, String parent, String props) {
        // Identical family, parent and properties share one style. The number is the map size plus
        // one at creation, shared by both families, so names run KP1, KT2, KT3, KP4 in order of
        // first use.
        return names.computeIfAbsent(family + "|" + parent + "|" + props, k -> {
            String n = (family.equals("text") ? "KT" : "KP") + (names.size() + 1);
            auto.append("<style:style style:name=\"").append(n).append("\" style:family=\"").append(family).append('"');
            if (parent != null) auto.append(" style:parent-style-name=\"").append(parent).append('"');
            auto.append('>').append(props).append("</style:style>");
            return n;
        });
    }

    /** Text in ODF: tabs as text:tab; a space that whitespace folding would lose (first, last, after a space) as text:s. */
    private static void odtText(StringBuilder b, CharSequence t, int from, int to) {
        // A space is kept as text:s when it is the first or last char of the whole text (not of
        // the range) or follows a space. "a  b" writes a, a plain space, <text:s/>, b, and the
        // reader folds that back into two spaces.
        for (int k = from; k < to; k++) {
            char c = t.charAt(k);
            if (c == '\t') b.append("<text:tab/>");
            else if (c == ' ' && (k == 0 || k == t.length() - 1 || t.charAt(k - 1) == ' ')) b.append("<text:s/>");
            else b.append(esc(String.valueOf(c)));
        }
    }

    /**
     * KL1 is bullets and KL2 numbers, each with ten levels cycling through three bullet chars or
     * the formats 1, a, i. Each level indents another 0.25 in, so level 3 gets a tab stop and left
     * margin of 0.75 in with a −0.25 in hanging label.
     */
    private static String listStyles() {
        StringBuilder b = new StringBuilder();
        String[] bullets = {"\u2022", "\u25e6", "\u25aa"}, formats = {"1", "a", "i"};
        for (int k = 1; k <= 2; k++) {
            b.append("<text:list-style style:name=\"KL").append(k).append("\">");
            for (int n = 1; n <= 10; n++) {
                String tag = k == 1 ? "text:list-level-style-bullet" : "text:list-level-style-number";
                b.append('<').append(tag).append(" text:level=\"").append(n).append('"')
                        .append(k == 1 ? " text:bullet-char=\"" + bullets[(n - 1) % 3] + "\""
                                : " style:num-suffix=\".\" style:num-format=\"" + formats[(n - 1) % 3] + "\"")
                        .append("><style:list-level-properties text:list-level-position-and-space-mode=\"label-alignment\">")
                        .append("<style:list-level-label-alignment text:label-followed-by=\"listtab\" text:list-tab-stop-position=\"")
                        .append(num(n * 0.25)).append("in\" fo:text-indent=\"-0.25in\" fo:margin-left=\"").append(num(n * 0.25))
                        .append("in\"/></style:list-level-properties></").append(tag).append('>');
            }
            b.append("</text:list-style>");
        }
        return b.toString();
    }

    private static String listStyle(Paragraph p) { return p.listType == Paragraph.ListType.NUMBERED ? "KL2" : "KL1"; }

    /**
     * Builds content.xml (automatic styles, then the body), styles.xml (common styles, page
     * layout, header and footer), manifest and meta, and zips them.
     */
    private byte[] writeOdt() throws IOException {
        List<Paragraph> ps = pane.paragraphs();
        Map<String, String> names = new HashMap<>();
        StringBuilder auto = new StringBuilder(listStyles()), body = new StringBuilder();
        Set<Long> targets = new HashSet<>();
        // Only paragraphs that some run cross-references get bookmarks, under XREF plus the
        // paragraph id.
        for (Paragraph p : ps) for (Attr a : p.attrs) if (a.xref() != 0) targets.add(a.xref());
        // Declaring the Figure and Table sequences lets the caption labels below number
        // themselves.
        body.append("<text:sequence-decls><text:sequence-decl text:display-outline-level=\"0\" text:name=\"Figure\"/>")
                .append("<text:sequence-decl text:display-outline-level=\"0\" text:name=\"Table\"/></text:sequence-decls>");
        // Nested lists open as text:list with the list style; real items carry a style override,
        // while the wrapper items Lists inserts carry none.
        Lists lists = new Lists(body, (p, top) -> "<text:list text:style-name=\"" + listStyle(p) + "\">", p -> "</text:list>",
                p -> p == null ? "<text:list-item>" : "<text:list-item text:style-override=\"" + listStyle(p) + "\">", "</text:list-item>");
        int figures = 0, tables = 0, notes = 0;
        Comment open = null;
        for (int i = 0; i < ps.size(); i++) {
            Paragraph p = ps.get(i);
            int h = Math.min(5, p.headingLevel);
            // Headings and captions are never put inside a list, even if their list type is set;
            // passing null closes any open list before them.
            lists.to(p.listType != Paragraph.ListType.NONE && h == 0 && p.captionKind == Paragraph.CaptionKind.NONE ? p : null);
            double scale = KavanaTextPane.headingScale(h);
            String parent = h > 0 ? "Heading_20_" + h : p.captionKind == Paragraph.CaptionKind.FIGURE ? "Figure"
                    : p.captionKind == Paragraph.CaptionKind.TABLE ? "Table" : "Standard";
            String pStyle = autoStyle(names, auto, "paragraph", parent, "<style:paragraph-properties fo:text-align=\""
                    + ODF_ALIGN[p.alignment.ordinal()] + "\"" + (p.pageBreakBefore ? " fo:break-before=\"page\"" : "") + "/>"
                    + textProps(p.length() > 0 ? TextStyle.defaultStyle() : p.markStyle, scale));   // the typing style counts when empty
            String tag = h > 0 ? "text:h" : "text:p";
            body.append('<').append(tag).append(" text:style-name=\"").append(pStyle).append('"');
            if (h > 0) body.append(" text:outline-level=\"").append(h).append('"');
            // The xml:id "p<id>" is what the ODT reader passes to idOf with prefix "p" to keep
            // paragraph ids across a round trip.
            body.append(" xml:id=\"p").append(p.id).append("\">");
            if (targets.contains(p.id)) body.append("<text:bookmark-start text:name=\"" + XREF + p.id + "\"/>");
            // Anchored shapes are written at the start of their paragraph; an extension may append
            // the automatic styles they need to auto.
            for (CanvasExtension e : pane.extensions()) {
                String s = e.odtParagraphShapes(p.id, auto);
                if (s != null) body.append(s);
            }
            // Figures and tables are counted separately, so the third figure caption gets number 3
            // whatever tables come between; the label text is read back as nothing but shapes.
            if (p.captionKind != Paragraph.CaptionKind.NONE) {
                boolean fig = p.captionKind == Paragraph.CaptionKind.FIGURE;
                String seq = fig ? "Figure" : "Table";
                body.append("<text:span text:style-name=\"" + LABEL_STYLE + "\">")
                        .append(esc(fig ? pane.getLabels().captionFigure() : pane.getLabels().captionTable()))
                        .append(" <text:sequence text:name=\"").append(seq).append("\" text:formula=\"ooow:").append(seq)
                        .append("+1\" style:num-format=\"1\">").append(esc(pane.formatCaptionNumber(fig ? ++figures : ++tables)))
                        .append("</text:sequence>: </text:span>");
            }
            int col = 0;
            for (Run r : p.runs()) {
                Attr a = r.attr();
                // A new annotation starts whenever a run's comment differs from the open one. The
                // previous one is ended first under its own number, which notes still holds, and
                // the comment text becomes one text:p per line.
                if (a.comment() != open) {
                    if (open != null) body.append("<office:annotation-end office:name=\"kavana_c").append(notes).append("\"/>");
                    open = a.comment();
                    if (open != null) {
                        body.append("<office:annotation office:name=\"kavana_c").append(++notes).append("\">");
                        for (String line : open.text.split("\n", -1)) {
                            body.append("<text:p>");
                            odtText(body, line, 0, line.length());
                            body.append("</text:p>");
                        }
                        body.append("</office:annotation>");
                    }
                }
                // A link wraps the styled span, and a cross-reference wraps the text inside it, so
                // one run can carry both.
                if (a.link() != null) body.append("<text:a xlink:type=\"simple\" xlink:href=\"").append(esc(a.link())).append("\">");
                body.append("<text:span text:style-name=\"").append(autoStyle(names, auto, "text", null, textProps(a.style(), scale))).append("\">");
                if (a.xref() != 0)
                    body.append("<text:bookmark-ref text:reference-format=\"text\" text:ref-name=\"" + XREF + a.xref() + "\">");
                // col marks where this run starts in p.text; odtText needs whole-paragraph
                // positions to find first and last spaces.
                odtText(body, p.text, col, col + r.text().length());
                if (a.xref() != 0) body.append("</text:bookmark-ref>");
                body.append("</text:span>");
                if (a.link() != null) body.append("</text:a>");
                col += r.text().length();
            }
            Paragraph next = i + 1 < ps.size() ? ps.get(i + 1) : null;
            // A comment stays open into the next paragraph only when that paragraph's first char
            // has the same comment; otherwise it ends here, as it does at the last paragraph.
            if (open != null && (next == null || next.length() == 0 || next.attrs.get(0).comment() != open)) {
                body.append("<office:annotation-end office:name=\"kavana_c").append(notes).append("\"/>");
                open = null;
            }
            // The bookmark spans the whole paragraph, so a reference shows the paragraph's text.
            if (targets.contains(p.id)) body.append("<text:bookmark-end text:name=\"" + XREF + p.id + "\"/>");
            body.append("</").append(tag).append('>');
        }
        // Closes every list still open after the last paragraph.
        lists.to(null);
        String content = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<office:document-content" + ODF_NS
                + "><office:automatic-styles>" + auto + "</office:automatic-styles><office:body><office:text>" + body
                + "</office:text></office:body></office:document-content>";

        StringBuilder sAuto = new StringBuilder();
        // Header and footer are built first, because whether each is empty decides the page
        // margins below; extensions' automatic styles for them collect in sAuto.
        String header = odtHeaderFooter(false, sAuto), footer = odtHeaderFooter(true, sAuto);
        // Margins are converted from logical px to inches for the page layout.
        double dpi = KavanaTextPane.DPI, mt = pane.getMarginTop() / dpi, mb = pane.getMarginBottom() / dpi;
        StringBuilder st = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<office:document-styles").append(ODF_NS)
                .append("><office:styles><style:style style:name=\"Standard\" style:family=\"paragraph\" style:class=\"text\"/>");
        // Heading 1–5 are bold and keep with the next paragraph; their text size comes from each
        // paragraph's automatic style.
        for (int n = 1; n <= 5; n++)
            st.append("<style:style style:name=\"Heading_20_").append(n).append("\" style:display-name=\"Heading ").append(n)
                    .append("\" style:family=\"paragraph\" style:parent-style-name=\"Standard\" style:next-style-name=\"Standard\"")
                    .append(" style:default-outline-level=\"").append(n).append("\" style:class=\"text\">")
                    .append("<style:paragraph-properties fo:margin-top=\"0.08in\" fo:margin-bottom=\"0.04in\" fo:keep-with-next=\"always\"/>")
                    .append("<style:text-properties fo:font-weight=\"bold\" style:font-weight-asian=\"bold\" style:font-weight-complex=\"bold\"/>")
                    .append("</style:style>");
        st.append("<style:style style:name=\"Figure\" style:family=\"paragraph\" style:parent-style-name=\"Standard\" style:class=\"extra\"/>")
                .append("<style:style style:name=\"Table\" style:family=\"paragraph\" style:parent-style-name=\"Standard\" style:class=\"extra\"/>")
                .append("<style:style style:name=\"").append(LABEL_STYLE).append("\" style:display-name=\"Kavana Caption Label\"")
                .append(" style:family=\"text\"><style:text-properties fo:font-weight=\"bold\" style:font-weight-complex=\"bold\"/></style:style>");
        for (CanvasExtension e : pane.extensions()) {
            String s = e.odtCommonStyles();
            if (s != null) st.append(s);
        }
        st.append("<text:outline-style style:name=\"Outline\">");
        for (int n = 1; n <= 10; n++)
            st.append("<text:outline-level-style text:level=\"").append(n).append("\" style:num-format=\"1\" text:display-levels=\"")
                    .append(n).append("\"><style:list-level-properties text:list-level-position-and-space-mode=\"label-alignment\">")
                    .append("<style:list-level-label-alignment text:label-followed-by=\"space\"/></style:list-level-properties>")
                    .append("</text:outline-level-style>");
        // The header (footer) fills the outer three quarters of the top (bottom) margin, so the body starts where it does here.
        st.append("</text:outline-style></office:styles><office:automatic-styles><style:page-layout style:name=\"Kpm1\">")
                .append("<style:page-layout-properties fo:page-width=\"").append(num(pane.getPageWidthMm())).append("mm\" fo:page-height=\"")
                .append(num(pane.getPageHeightMm())).append("mm\" style:print-orientation=\"")
                .append(pane.getPageWidthMm() > pane.getPageHeightMm() ? "landscape" : "portrait")
                .append("\" fo:margin-top=\"").append(num(header.isEmpty() ? mt : mt / 4)).append("in\" fo:margin-bottom=\"")
                .append(num(footer.isEmpty() ? mb : mb / 4)).append("in\" fo:margin-left=\"").append(num(pane.getMarginLeft() / dpi))
                .append("in\" fo:margin-right=\"").append(num(pane.getMarginRight() / dpi)).append("in\"/><style:header-style>");
        // With a 1 in top margin and a header, the page margin is 0.25 in and the header's minimum
        // height 0.75 in, so body text still starts 1 in down.
        if (!header.isEmpty())
            st.append("<style:header-footer-properties fo:min-height=\"").append(num(mt * 3 / 4))
                    .append("in\" fo:margin-bottom=\"0in\" style:dynamic-spacing=\"false\"/>");
        st.append("</style:header-style><style:footer-style>");
        if (!footer.isEmpty())
            st.append("<style:header-footer-properties fo:min-height=\"").append(num(mb * 3 / 4))
                    .append("in\" fo:margin-top=\"0in\" style:dynamic-spacing=\"false\"/>");
        // KMP1 and KMP2 are the header and footer paragraph styles that odtHeaderFooter names.
        st.append("</style:footer-style></style:page-layout>")
                .append("<style:style style:name=\"KMP1\" style:family=\"paragraph\" style:parent-style-name=\"Standard\">")
                .append(textProps(KavanaTextPane.toTextStyle(pane.getHeaderStyle()), 1)).append("</style:style>")
                .append("<style:style style:name=\"KMP2\" style:family=\"paragraph\" style:parent-style-name=\"Standard\">")
                .append(textProps(KavanaTextPane.toTextStyle(pane.getFooterStyle()), 1)).append("</style:style>")
                .append(sAuto).append("</office:automatic-styles><office:master-styles>")
                .append("<style:master-page style:name=\"Standard\" style:page-layout-name=\"Kpm1\">").append(header).append(footer)
                .append("</style:master-page></office:master-styles></office:document-styles>");

        String manifest = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<manifest:manifest"
                + " xmlns:manifest=\"urn:oasis:names:tc:opendocument:xmlns:manifest:1.0\" manifest:version=\"1.2\">"
                + "<manifest:file-entry manifest:full-path=\"/\" manifest:version=\"1.2\" manifest:media-type=\"application/vnd.oasis.opendocument.text\"/>"
                + "<manifest:file-entry manifest:full-path=\"content.xml\" manifest:media-type=\"text/xml\"/>"
                + "<manifest:file-entry manifest:full-path=\"styles.xml\" manifest:media-type=\"text/xml\"/>"
                + "<manifest:file-entry manifest:full-path=\"meta.xml\" manifest:media-type=\"text/xml\"/></manifest:manifest>";
        // The document date is the local time of writing, to whole seconds.
        String meta = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<office:document-meta" + ODF_NS + "><office:meta>"
                + "<meta:generator>Kavana</meta:generator><dc:date>" + java.time.LocalDateTime.now().withNano(0)
                + "</dc:date></office:meta></office:document-meta>";
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(bo)) {
            // The mimetype entry comes first and uncompressed, as the ODF package format expects.
            put(z, "mimetype", "application/vnd.oasis.opendocument.text".getBytes(StandardCharsets.US_ASCII), true);
            put(z, "META-INF/manifest.xml", manifest.getBytes(StandardCharsets.UTF_8), false);
            put(z, "content.xml", content.getBytes(StandardCharsets.UTF_8), false);
            put(z, "styles.xml", st.toString().getBytes(StandardCharsets.UTF_8), false);
            put(z, "meta.xml", meta.getBytes(StandardCharsets.UTF_8), false);
        }
        return bo.toByteArray();
    }

    /** The master page's style:header (or footer): one text:p a line, the extensions' shapes in the first. */
    private String odtHeaderFooter(boolean footer, StringBuilder sAuto) {
        // Returns "" when there is neither text nor shapes, which tells writeOdt to keep the full
        // margin. split with -1 keeps trailing empty lines, so "A\n" gives two paragraphs.
        String text = footer ? pane.getFooterText() : pane.getHeaderText();
        StringBuilder shapes = new StringBuilder();
        for (CanvasExtension e : pane.extensions()) {
            String s = e.odtHeaderFooterShapes(footer, sAuto);
            if (s != null) shapes.append(s);
        }
        if (text.isEmpty() && shapes.isEmpty()) return "";
        String tag = footer ? "style:footer" : "style:header";
        StringBuilder b = new StringBuilder("<").append(tag).append('>');
        String[] lines = text.split("\n", -1);
        for (int i = 0; i < lines.length; i++) {
            b.append("<text:p text:style-name=\"").append(footer ? "KMP2" : "KMP1").append("\">");
            if (i == 0) b.append(shapes);
            odtText(b, lines[i], 0, lines[i].length());
            b.append("</text:p>");
        }
        return b.append("</").append(tag).append('>').toString();
    }

    /** Automatic and list styles of an ODF package. Text properties are taken from automatic styles only. */
    private static final class OdtStyles {
        /**
         * auto is keyed by "family/name"; lists holds list styles by name; fonts maps font-face
         * names to family names.
         */
        final Map<String, Element> auto = new HashMap<>(), lists = new HashMap<>();
        final Map<String, String> fonts = new HashMap<>();

        /**
         * styles.xml is collected before content.xml, so content's entries replace styles' under
         * the same key. Only style:style elements directly under automatic-styles count, so common
         * styles are never in auto and the chain stops on reaching one.
         */
        void collect(Document d) {
            if (d == null) return;
            for (Element e : all(d, NS_STYLE, "font-face"))
                fonts.put(e.getAttributeNS(NS_STYLE, "name"), unquote(e.getAttributeNS(NS_SVG, "font-family")));
            for (Element e : all(d, NS_TEXT, "list-style")) lists.put(e.getAttributeNS(NS_STYLE, "name"), e);
            for (Element e : all(d, NS_STYLE, "style"))
                if ("automatic-styles".equals(e.getParentNode().getLocalName()))
                    auto.put(e.getAttributeNS(NS_STYLE, "family") + "/" + e.getAttributeNS(NS_STYLE, "name"), e);
        }

        /** The automatic styles from name up through its parents, outermost first; common[0] = the named style reached. */
        List<Element> chain(String family, String name, String[] common) {
            // At most 20 steps, which also ends parent cycles. The first name not found is
            // recorded as the common style. For example, P3 with parent P1 with parent Figure
            // gives [P1, P3] with common[0] = "Figure", so P3's properties override P1's.
            LinkedList<Element> out = new LinkedList<>();
            for (int k = 0; name != null && !name.isEmpty() && k < 20; k++) {
                Element e = auto.get(family + "/" + name);
                if (e == null) { common[0] = name; break; }
                out.addFirst(e);
                name = e.getAttributeNS(NS_STYLE, "parent-style-name");
            }
            return out;
        }

        TextStyle text(String family, String name, TextStyle base, double scale) {
            // Applies the text properties of each style in the chain over base, outermost first.
            for (Element e : chain(family, name, new String[1])) base = props(child(e, NS_STYLE, "text-properties"), base, scale);
            return base;
        }

        /**
         * Takes the first non-empty value from alternating namespace and name pairs; font-name
         * values are mapped through the font-face table and give null when no face matches.
         */
        private String first(Element e, String... nsAndNames) {
            for (int i = 0; i < nsAndNames.length; i += 2) {
                String v = e.getAttributeNS(nsAndNames[i], nsAndNames[i + 1]);
                if (!v.isEmpty()) return nsAndNames[i + 1].startsWith("font-name") ? fonts.get(v) : v;
            }
            return null;
        }

        /**
         * Each property changes s only when present. Weights "bold" and 600–900 count as bold. Any
         * style other than "normal" is italic. A size is read only in pt and divided by scale:
         * 18pt in a 1.5 heading gives 12, and an unparsable number gives 12.
         */
        TextStyle props(Element tp, TextStyle s, double scale) {
            if (tp == null) return s;
            String w = first(tp, NS_FO, "font-weight", NS_STYLE, "font-weight-complex");
            if (w != null) s = s.withBold(w.equals("bold") || w.matches("[6-9]00"));
            String it = first(tp, NS_FO, "font-style", NS_STYLE, "font-style-complex");
            if (it != null) s = s.withItalic(!it.equals("normal"));
            String u = tp.getAttributeNS(NS_STYLE, "text-underline-style");
            if (!u.isEmpty()) s = s.withUnderline(!u.equals("none"));
            String lt = tp.getAttributeNS(NS_STYLE, "text-line-through-style");
            if (!lt.isEmpty()) s = s.withStrikethrough(!lt.equals("none"));
            String pos = tp.getAttributeNS(NS_STYLE, "text-position").trim();
            if (!pos.isEmpty()) {
                String p0 = pos.split("\\s+")[0];
                // "super" and positive percentages raise, "sub" and negative ones lower; "0% 100%"
                // reads as normal.
                double v = p0.equals("super") ? 1 : p0.equals("sub") ? -1 : p0.endsWith("%") ? parseOr(p0.substring(0, p0.length() - 1), 0) : 0;
                s = s.withBaselineShift(v > 0 ? TextStyle.BaselineShift.SUPERSCRIPT : v < 0 ? TextStyle.BaselineShift.SUBSCRIPT
                        : TextStyle.BaselineShift.NORMAL);
            }
            Color c = color(tp.getAttributeNS(NS_FO, "color"));
            if (c != null) s = s.withColor(c);
            String bg = tp.getAttributeNS(NS_FO, "background-color");
            // Any non-empty background is applied, so "transparent" clears the highlight through
            // color() returning null.
            if (!bg.isEmpty()) s = s.withHighlight(color(bg));
            String fam = first(tp, NS_FO, "font-family", NS_STYLE, "font-name", NS_STYLE, "font-family-complex", NS_STYLE, "font-name-complex");
            if (fam != null && !fam.isEmpty()) s = s.withFontFamily(unquote(fam));
            String size = first(tp, NS_FO, "font-size", NS_STYLE, "font-size-complex");
            if (size != null && size.endsWith("pt"))
                s = s.withFontSize((int) Math.round(parseOr(size.substring(0, size.length() - 2), 12 * scale) / scale));
            return s;
        }

        /**
         * The level-style element at this depth decides: a name ending in "number" gives a
         * numbered list; an unknown style or a missing level gives bullets.
         */
        Paragraph.ListType listType(String style, int depth) {
            Element ls = lists.get(style);
            if (ls != null) for (Element e : children(ls))
                if (String.valueOf(depth).equals(e.getAttributeNS(NS_TEXT, "level")))
                    return e.getLocalName().endsWith("number") ? Paragraph.ListType.NUMBERED : Paragraph.ListType.BULLET;
            return Paragraph.ListType.BULLET;
        }
    }

    /**
     * Parses a trimmed double and returns def on failure, for example for "" or "auto".
     */
    private static double parseOr(String s, double def) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Walks content.xml (or a master page's header/footer) into paragraphs and the owners of the shapes met. */
    private static final class OdtReader {
        /**
         * openComments holds annotations not yet ended, by name; active is the one applied to text
         * now. prevSpace folds white space across element borders; scale is the current
         * paragraph's heading scale.
         */
        final OdtStyles st = new OdtStyles();
        final Map<String, Comment> openComments = new HashMap<>();
        Comment active;
        boolean prevSpace;
        double scale = 1;
        /** null: shapes are not counted (header/footer) */
        List<Paragraph> owners;
        DocBuilder b = new DocBuilder();

        /**
         * p and h become paragraphs; list raises the depth and may change the style, and list-item
         * may override it. Drawings, annotations, notes and tracked changes are only scanned for
         * shapes. Anything else, such as sections or tables, is walked through, so its paragraphs
         * come out flat.
         */
        void block(Element parent, String listStyle, int depth) {
            for (Element e : children(parent)) {
                String ns = e.getNamespaceURI(), ln = e.getLocalName();
                if (NS_TEXT.equals(ns) && (ln.equals("p") || ln.equals("h"))) {
                    paragraph(e, listStyle, depth);
                } else if (NS_TEXT.equals(ns) && ln.equals("list")) {
                    String s = e.getAttributeNS(NS_TEXT, "style-name");
                    block(e, s.isEmpty() ? listStyle : s, depth + 1);
                } else if (NS_TEXT.equals(ns) && ln.equals("list-item")) {
                    String s = e.getAttributeNS(NS_TEXT, "style-override");
                    block(e, s.isEmpty() ? listStyle : s, depth);
                } else if (NS_DRAW.equals(ns) || NS_OFFICE.equals(ns) && ln.equals("annotation")
                        || NS_TEXT.equals(ns) && (ln.equals("note") || ln.equals("tracked-changes"))) {
                    shapes(e);
                } else {
                    block(e, listStyle, depth);
                }
            }
        }

        /** The same document-order walk as the extension's: every drawing element of ODT_SHAPE_ELEMENTS, nested ones too. */
        void shapes(Element e) {
            // The owner is whichever paragraph is current when the shape is met, null before the
            // first; a null owners list turns counting off.
            if (owners == null) return;
            if (NS_DRAW.equals(e.getNamespaceURI()) && KavanaTextPane.ODT_SHAPE_ELEMENTS.contains(e.getLocalName())) owners.add(b.cur);
            for (Element c : children(e)) shapes(c);
        }

        void paragraph(Element e, String listStyle, int depth) {
            // Headings take outline levels 1–5, with a missing or unparsable level read as 1 and
            // levels above 5 as 5; plain paragraphs get 0.
            int h = e.getLocalName().equals("h") ? (int) Math.max(1, Math.min(5, parseOr(e.getAttributeNS(NS_TEXT, "outline-level"), 1))) : 0;
            scale = KavanaTextPane.headingScale(h);
            String[] common = new String[1];
            Paragraph.Alignment al = Paragraph.Alignment.LEFT;
            boolean pageBreak = false;
            TextStyle base = TextStyle.defaultStyle();
            // Along the style chain the last alignment found wins, a page break anywhere counts,
            // and text properties accumulate into base.
            for (Element s : st.chain("paragraph", e.getAttributeNS(NS_TEXT, "style-name"), common)) {
                Element pp = child(s, NS_STYLE, "paragraph-properties");
                if (pp != null) {
                    String ta = pp.getAttributeNS(NS_FO, "text-align");
                    if (!ta.isEmpty()) al = switch (ta) {
                        case "center" -> Paragraph.Alignment.CENTER;
                        case "end", "right" -> Paragraph.Alignment.RIGHT;
                        case "justify" -> Paragraph.Alignment.JUSTIFY;
                        default -> Paragraph.Alignment.LEFT;
                    };
                    pageBreak |= "page".equals(pp.getAttributeNS(NS_FO, "break-before"));
                }
                base = st.props(child(s, NS_STYLE, "text-properties"), base, scale);
            }
            // An xml:id of "p<id>" restores the paragraph id; otherwise 0 is given and apply
            // assigns a fresh id.
            Paragraph p = b.start(idOf(e.getAttributeNS(XMLConstants.XML_NS_URI, "id"), "p"), base);
            p.alignment = al;
            p.pageBreakBefore = pageBreak;
            p.headingLevel = h;
            String c = common[0] == null ? "" : common[0];
            // The caption kind comes from the common style the chain ended on: Figure,
            // Illustration or Drawing gives a figure, Table a table.
            p.captionKind = c.equals("Figure") || c.equals("Illustration") || c.equals("Drawing") ? Paragraph.CaptionKind.FIGURE
                    : c.equals("Table") ? Paragraph.CaptionKind.TABLE : Paragraph.CaptionKind.NONE;
            if (depth > 0) {
                p.listType = st.listType(listStyle, depth);
                // List depth 1 is level 0; deeper nesting is capped at level 8.
                p.listLevel = Math.min(depth - 1, 8);
            }
            // Reset so that white space at the start of this paragraph does not depend on how the
            // previous one ended.
            prevSpace = false;
            inline(e, KavanaTextPane.attrOf(h > 0 ? base.withBold(false) : base));   // a heading's plain weight is left out
        }

        /**
         * Text met while an annotation is active carries that comment.
         */
        private Attr eff(Attr a) { return active != null ? a.withComment(active) : a; }

        /**
         * Explicit chars (text:s, tab, line-break) clear prevSpace, so one plain space after them
         * is still kept.
         */
        private void put(String s, Attr a) {
            b.append(s, eff(a));
            prevSpace = false;
        }

        void inline(Element parent, Attr a) {
            for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Text t) {
                    String s = t.getData();
                    for (int i = 0; i < s.length(); i++) {
                        char c = s.charAt(i);
                        if (c == ' ' || c == '\t' || c == '\n' || c == '\r') {
                            // A run of white space becomes one space, and white space before any
                            // text in the paragraph is dropped: "  a \n b" reads as "a b".
                            if (prevSpace || b.cur.length() == 0) continue;   // ODF folds white space
                            b.append(" ", eff(a));
                            prevSpace = true;
                        } else {
                            put(String.valueOf(c), a);
                        }
                    }
                    continue;
                }
                if (!(n instanceof Element e)) continue;
                String ns = e.getNamespaceURI(), ln = e.getLocalName();
                if (NS_TEXT.equals(ns)) {
                    switch (ln) {
                        case "span" -> {
                            String sn = e.getAttributeNS(NS_TEXT, "style-name");
                            // The caption label span the writer adds ("Figure 1: ") is only
                            // scanned for shapes, so the label is not read back as text; it comes
                            // from captionKind instead.
                            if (sn.equals(LABEL_STYLE)) shapes(e);
                            else inline(e, a.withStyle(st.text("text", sn, a.style(), scale)));
                        }
                        case "a" -> inline(e, a.withLink(e.getAttributeNS(NS_XLINK, "href")));
                        case "bookmark-ref" -> {
                            long x = idOf(e.getAttributeNS(NS_TEXT, "ref-name"), XREF);
                            // Only bookmark references named with the XREF prefix and a numeric id
                            // become cross-references; others keep the outer Attr.
                            inline(e, x != 0 ? a.withXref(x) : a);
                        }
                        // text:c gives the number of spaces, clamped to 1–1000; missing or
                        // unparsable gives 1.
                        case "s" -> put(" ".repeat((int) Math.max(1, Math.min(1000, parseOr(e.getAttributeNS(NS_TEXT, "c"), 1)))), a);
                        case "tab" -> put("\t", a);
                        // DocBuilder.append turns this "\n" into a new paragraph with the same
                        // properties.
                        case "line-break" -> put("\n", a);
                        // The content of these elements (sequence numbers, notes, change records)
                        // is not read as text; only their shapes are counted.
                        case "sequence", "note", "bookmark", "bookmark-start", "bookmark-end", "soft-page-break", "tracked-changes",
                             "change", "change-start", "change-end" -> shapes(e);
                        default -> inline(e, a);
                    }
                } else if (NS_OFFICE.equals(ns) && ln.equals("annotation")) {
                    shapes(e);
                    // The annotation's text is its text:p children joined by "\n"; an annotation
                    // without a name activates nothing.
                    StringBuilder t = new StringBuilder();
                    for (Element q : children(e)) if (NS_TEXT.equals(q.getNamespaceURI()) && q.getLocalName().equals("p"))
                        t.append(t.length() > 0 ? "\n" : "").append(q.getTextContent());
                    String name = e.getAttributeNS(NS_OFFICE, "name");
                    if (!name.isEmpty()) {
                        active = new Comment(t.toString());
                        openComments.put(name, active);
                    }
                } else if (NS_OFFICE.equals(ns) && ln.equals("annotation-end")) {
                    Comment c = openComments.remove(e.getAttributeNS(NS_OFFICE, "name"));
                    // When the active comment ends, another still-open one, if any, becomes
                    // active; which one follows the map's iteration order.
                    if (c == active) active = openComments.isEmpty() ? null : openComments.values().iterator().next();
                } else if (NS_DRAW.equals(ns)) {
                    shapes(e);
                } else {
                    inline(e, a);
                }
            }
        }
    }

    /**
     * The body is read with shape counting on; header and footer are read afterwards with it off.
     * Without styles.xml the page, margins and header/footer keep the Doc defaults.
     */
    private Doc readOdt(Map<String, byte[]> zip) throws Exception {
        byte[] cx = zip.get("content.xml"), sx = zip.get("styles.xml");
        if (cx == null) throw new IOException("content.xml is missing");
        Document content = parse(cx), styles = sx == null ? null : parse(sx);
        Doc d = new Doc();
        OdtReader r = new OdtReader();
        r.st.collect(styles);
        r.st.collect(content);
        r.owners = new ArrayList<>();
        r.block(content.getDocumentElement(), "", 0);
        d.paras = r.b.paras;
        d.owners = r.owners;
        d.odtContent = cx;
        d.odtStyles = sx;
        if (styles == null) return d;
        // Only the first master page is used; its page layout is the one whose name matches, and
        // the last match wins.
        Element mp = all(styles, NS_STYLE, "master-page").stream().findFirst().orElse(null);
        if (mp == null) return d;
        Element layout = null;
        for (Element e : all(styles, NS_STYLE, "page-layout"))
            if (e.getAttributeNS(NS_STYLE, "name").equals(mp.getAttributeNS(NS_STYLE, "page-layout-name"))) layout = e;
        Element lp = layout == null ? null : child(layout, NS_STYLE, "page-layout-properties");
        // Margins start at 96 px and are replaced only by lengths px can parse.
        double[] m = {96, 96, 96, 96};
        if (lp != null) {
            double w = px(lp.getAttributeNS(NS_FO, "page-width")), h = px(lp.getAttributeNS(NS_FO, "page-height"));
            // Logical px to millimetres, rounded to 0.001: an 8.5in page width gives 215.9 mm.
            if (w > 0 && h > 0) { d.wMm = Math.round(w * 25.4e3 / KavanaTextPane.DPI) / 1e3; d.hMm = Math.round(h * 25.4e3 / KavanaTextPane.DPI) / 1e3; }
            String[] names = {"margin-top", "margin-bottom", "margin-left", "margin-right"};
            for (int i = 0; i < 4; i++) {
                double v = px(lp.getAttributeNS(NS_FO, names[i]));
                if (!Double.isNaN(v)) m[i] = v;
            }
        }
        for (int k = 0; k < 2; k++) {
            boolean footer = k == 1;
            Element hf = child(mp, NS_STYLE, footer ? "footer" : "header");
            if (hf == null) continue;
            Element hs = layout == null ? null : child(layout, NS_STYLE, footer ? "footer-style" : "header-style");
            Element hp = hs == null ? null : child(hs, NS_STYLE, "header-footer-properties");
            // ODF page margins exclude the header or footer, so its minimum height and spacing are
            // added back. A 0.25 in margin plus a 0.75 in header and 0 in spacing gives a 1 in top
            // margin, which is the writer's split reversed.
            if (hp != null) for (String a : new String[]{"min-height", footer ? "margin-top" : "margin-bottom"}) {
                double v = px(hp.getAttributeNS(NS_FO, a));
                if (!Double.isNaN(v)) m[k] += v;
            }
            // Header and footer shapes are not counted as body owners, and a fresh builder keeps
            // their paragraphs out of the body.
            r.owners = null;
            r.b = new DocBuilder();
            r.block(hf, "", 0);
            StringBuilder text = new StringBuilder();
            // A newline goes before every paragraph but the first: paragraphs "A", "", "B" give
            // "A\n\nB".
            for (Paragraph p : r.b.paras) text.append(text.length() > 0 || p != r.b.paras.get(0) ? "\n" : "").append(p.text);
            // The style is the first char's, or the typing style when the first paragraph is
            // empty; with no paragraphs the default header style stays.
            StyleInfo s = r.b.paras.isEmpty() ? d.headerStyle : KavanaTextPane.toStyleInfo(
                    r.b.paras.get(0).length() > 0 ? r.b.paras.get(0).attrs.get(0).style() : r.b.paras.get(0).markStyle);
            if (footer) { d.footer = text.toString(); d.footerStyle = s; } else { d.header = text.toString(); d.headerStyle = s; }
        }
        // Margins are rounded to whole logical px before apply checks them.
        d.margins = new int[]{(int) Math.round(m[0]), (int) Math.round(m[1]), (int) Math.round(m[2]), (int) Math.round(m[3])};
        return d;
    }

    // ================================================================================ rtf

    private String writeRtf() {
        // Font and colour tables fill while the body is written and are put in front afterwards.
        // Font numbers start at 0; colour numbers start at 1 because entry 0 is the empty "auto"
        // entry. Each paragraph starts with \pard\plain, and each run is its own group.
        List<String> fonts = new ArrayList<>();
        List<Color> colors = new ArrayList<>();
        StringBuilder b = new StringBuilder();
        for (Paragraph p : pane.paragraphs()) {
            b.append("\\pard\\plain");
            if (p.pageBreakBefore) b.append("\\pagebb");
            b.append(new String[]{"\\ql", "\\qc", "\\qr", "\\qj"}[p.alignment.ordinal()]);
            // RTF outline levels count from 0: heading 1 writes \outlinelevel0, and readRtf adds 1
            // back.
            if (p.headingLevel > 0) b.append("\\outlinelevel").append(p.headingLevel - 1);
            for (Run r : p.runs()) {
                TextStyle s = r.attr().style();
                if (!fonts.contains(s.fontFamily)) fonts.add(s.fontFamily);
                if (!colors.contains(s.color)) colors.add(s.color);
                if (s.highlight != null && !colors.contains(s.highlight)) colors.add(s.highlight);
                // RTF sizes are in half-points: 12 pt writes \fs24.
                b.append("{\\f").append(fonts.indexOf(s.fontFamily)).append("\\fs").append(s.fontSize * 2);
                if (s.bold) b.append("\\b");
                if (s.italic) b.append("\\i");
                if (s.underline) b.append("\\ul");
                if (s.strikethrough) b.append("\\strike");
                if (s.baselineShift == TextStyle.BaselineShift.SUPERSCRIPT) b.append("\\super");
                if (s.baselineShift == TextStyle.BaselineShift.SUBSCRIPT) b.append("\\sub");
                b.append("\\cf").append(colors.indexOf(s.color) + 1);
                if (s.highlight != null) b.append("\\highlight").append(colors.indexOf(s.highlight) + 1);
                b.append(' ').append(rtfText(r.text())).append('}');
            }
            b.append("\\par\n");
        }
        StringBuilder h = new StringBuilder("{\\rtf1\\ansi\\ansicpg1252\\deff0\\uc1\n{\\fonttbl");
        for (int i = 0; i < fonts.size(); i++) h.append("{\\f").append(i).append("\\fnil ").append(rtfText(fonts.get(i))).append(";}");
        h.append("}\n{\\colortbl;");
        for (Color c : colors) h.append("\\red").append(c.getRed()).append("\\green").append(c.getGreen()).append("\\blue").append(c.getBlue()).append(';');
        // Twips per millimetre: a 210 mm width gives \paperw11906. Margins use 15 twips per
        // logical px, and readRtf divides by 15, so 96 px is 1440 twips.
        double tw = 1440 / 25.4;
        h.append("}\n\\paperw").append(Math.round(pane.getPageWidthMm() * tw)).append("\\paperh").append(Math.round(pane.getPageHeightMm() * tw))
                .append("\\margl").append(pane.getMarginLeft() * 15).append("\\margr").append(pane.getMarginRight() * 15)
                .append("\\margt").append(pane.getMarginTop() * 15).append("\\margb").append(pane.getMarginBottom() * 15).append('\n');
        return h.append(b).append("}\n").toString();
    }

    private static String rtfText(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' || c == '{' || c == '}') b.append('\\').append(c);
            else if (c == '\t') b.append("\\tab ");
            else if (c > 127) b.append("\\u").append(c > 32767 ? c - 65536 : (int) c).append('?');
            else if (c >= ' ') b.append(c);
        }
        return b.toString();
    }

    /** RTF reader state of one group. */
    private static final class RtfState implements Cloneable {
        /**
         * The scanner pushes a copy of this state at '{' and restores it at '}', so formatting,
         * skip and destination end with their group.
         */
        boolean b, i, u, s, skip;
        TextStyle.BaselineShift shift = TextStyle.BaselineShift.NORMAL;
        /**
         * fs is in half-points, so 24 is 12 pt; f = -1 means no font chosen.
         */
        int f = -1, fs = 24, cf, hl, uc = 1, dest;   // dest: 0 body, 1 font table, 2 colour table
        Paragraph.Alignment align = Paragraph.Alignment.LEFT;
        int heading;
        boolean pageBreak;

        /**
         * A shallow clone is a full copy here, since every field is a primitive or an enum
         * constant.
         */
        RtfState copy() {
            try {
                return (RtfState) clone();
            } catch (CloneNotSupportedException e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * \plain resets character formatting only; paragraph settings, destination, skip and uc
         * stay.
         */
        void plain() { b = i = u = s = false; shift = TextStyle.BaselineShift.NORMAL; f = -1; fs = 24; cf = hl = 0; }
    }

    /**
     * Destinations whose content is not body text; a group that opens with one of them is skipped
     * with all its nested groups, because skip is copied into them.
     */
    private static final Set<String> RTF_SKIP = Set.of("stylesheet", "info", "pict", "header", "footer", "headerl", "headerr",
            "headerf", "footerl", "footerr", "footerf", "footnote", "listtable", "listoverridetable", "rsidtbl", "generator",
            "xmlnstbl", "themedata", "colorschememapping", "latentstyles", "datastore", "fldinst", "listtext", "pntext", "pn",
            "object", "shp", "filetbl", "revtbl", "nonshppict", "annotation", "atnid", "atnauthor", "bkmkstart", "bkmkend");

    /**
     * A single pass over the text: groups, control words and control symbols change the state;
     * every other char, or decoded escape, goes to the font table, the colour table or the body.
     */
    private Doc readRtf(String s) {
        Doc d = new Doc();
        DocBuilder b = new DocBuilder();
        Map<Integer, String> fonts = new HashMap<>();
        List<Color> colors = new ArrayList<>();
        Deque<RtfState> stack = new ArrayDeque<>();
        RtfState st = new RtfState();
        StringBuilder fontName = new StringBuilder();
        int[] rgb = {-1, 0, 0};
        int curFont = 0, skipChars = 0;
        boolean pendingBreak = false;
        // A paragraph exists before any text, so b.cur is never null when text arrives.
        b.start(0, TextStyle.defaultStyle());
        for (int i = 0; i < s.length(); ) {
            char c = s.charAt(i);
            String text = null;
            if (c == '{') { stack.push(st); st = st.copy(); i++; continue; }
            // An unmatched '}' leaves the state as it is instead of failing.
            if (c == '}') { if (!stack.isEmpty()) st = stack.pop(); i++; continue; }
            // Raw line breaks in RTF source are formatting, not text.
            if (c == '\r' || c == '\n') { i++; continue; }
            if (c == '\\' && i + 1 < s.length()) {
                char n = s.charAt(i + 1);
                if (n == '\\' || n == '{' || n == '}') { text = String.valueOf(n); i += 2; }
                else if (n == '\'' && i + 3 < s.length()) {
                    // \'hh is one windows-1252 byte: \'e9 gives é. Two non-hex chars make parseInt
                    // throw and the whole load fails.
                    int v = Integer.parseInt(s.substring(i + 2, i + 4), 16);
                    text = new String(new byte[]{(byte) v}, java.nio.charset.Charset.forName("windows-1252"));
                    i += 4;
                } else if (n == '*') { st.skip = true; i += 2; continue; }
                else if (n == '~') { text = "\u00a0"; i += 2; }
                else if (n == '\n' || n == '\r') { text = "\n"; i += 2; }
                else if (!Character.isLetter(n)) { i += 2; continue; }
                else {
                    // A control word is letters followed by an optional signed number, and one
                    // following space is its delimiter: "\fs28 Hi" gives word "fs", parameter 28,
                    // and text continuing at "Hi".
                    int j = i + 1;
                    while (j < s.length() && Character.isLetter(s.charAt(j))) j++;
                    String w = s.substring(i + 1, j);
                    int k = j;
                    if (k < s.length() && (s.charAt(k) == '-' || Character.isDigit(s.charAt(k)))) {
                        k++;
                        while (k < s.length() && Character.isDigit(s.charAt(k))) k++;
                    }
                    boolean has = k > j;
                    // A word without a number gets 1, so a bare \b turns bold on; out-of-range
                    // numbers are clamped to int.
                    int p = has ? (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, parseOr(s.substring(j, k), 0))) : 1;
                    i = k < s.length() && s.charAt(k) == ' ' ? k + 1 : k;
                    if (RTF_SKIP.contains(w)) { st.skip = true; continue; }
                    if (st.skip) continue;
                    switch (w) {
                        case "fonttbl" -> st.dest = 1;
                        case "colortbl" -> st.dest = 2;
                        // Inside the font table \f chooses which entry the following name defines;
                        // elsewhere it selects the run's font.
                        case "f" -> { if (st.dest == 1) curFont = p; else st.f = p; }
                        case "red" -> rgb[0] = p;
                        case "green" -> rgb[1] = p;
                        case "blue" -> rgb[2] = p;
                        case "plain" -> st.plain();
                        case "b" -> st.b = p != 0;
                        case "i" -> st.i = p != 0;
                        case "ul" -> st.u = p != 0;
                        case "ulnone" -> st.u = false;
                        case "strike" -> st.s = p != 0;
                        case "super" -> st.shift = TextStyle.BaselineShift.SUPERSCRIPT;
                        case "sub" -> st.shift = TextStyle.BaselineShift.SUBSCRIPT;
                        case "nosupersub" -> st.shift = TextStyle.BaselineShift.NORMAL;
                        case "fs" -> st.fs = has ? p : 24;
                        case "cf" -> st.cf = p;
                        case "highlight", "cb" -> st.hl = p;
                        case "uc" -> st.uc = p;
                        case "pard" -> { st.align = Paragraph.Alignment.LEFT; st.heading = 0; st.pageBreak = false; }
                        case "ql" -> st.align = Paragraph.Alignment.LEFT;
                        case "qc" -> st.align = Paragraph.Alignment.CENTER;
                        case "qr" -> st.align = Paragraph.Alignment.RIGHT;
                        case "qj" -> st.align = Paragraph.Alignment.JUSTIFY;
                        // \outlinelevel 0–4 gives headings 1–5; any other value gives a plain
                        // paragraph.
                        case "outlinelevel" -> st.heading = p >= 0 && p < 5 ? p + 1 : 0;
                        case "pagebb" -> st.pageBreak = true;
                        // \page marks the next paragraph, the one \par starts, as beginning on a
                        // new page.
                        case "page" -> pendingBreak = true;
                        case "paperw" -> d.wMm = p * 25.4 / 1440;
                        case "paperh" -> d.hMm = p * 25.4 / 1440;
                        case "margt" -> d.margins[0] = p / 15;
                        case "margb" -> d.margins[1] = p / 15;
                        case "margl" -> d.margins[2] = p / 15;
                        case "margr" -> d.margins[3] = p / 15;
                        case "u" -> { text = String.valueOf((char) (p < 0 ? p + 65536 : p)); skipChars = -st.uc; }
                        case "tab" -> text = "\t";
                        case "line", "par" -> text = "\n";
                        case "emdash" -> text = "\u2014";
                        case "endash" -> text = "\u2013";
                        case "bullet" -> text = "\u2022";
                        case "lquote" -> text = "\u2018";
                        case "rquote" -> text = "\u2019";
                        case "ldblquote" -> text = "\u201c";
                        case "rdblquote" -> text = "\u201d";
                        default -> { }
                    }
                    // Words that produce no text end here.
                    if (text == null) continue;
                }
            } else {
                text = String.valueOf(c);
                i++;
            }
            if (st.skip) continue;
            // A paragraph break is never swallowed as a fallback char.
            if (skipChars > 0 && !text.equals("\n")) { skipChars--; continue; }
            if (skipChars < 0) skipChars = -skipChars;   // the \\u char itself; its stand-ins follow
            // Font-table text accumulates until ';' and is then stored, trimmed, under the font
            // number that \f set.
            if (st.dest == 1) {
                if (text.equals(";")) { fonts.put(curFont, fontName.toString().trim()); fontName.setLength(0); }
                else fontName.append(text);
                continue;
            }
            if (st.dest == 2) {
                // An entry without \red, such as the leading "auto" entry, is stored as null; the
                // components are masked into 0–255 and reset for the next entry.
                if (text.equals(";")) { colors.add(rgb[0] < 0 ? null : new Color(rgb[0] & 255, rgb[1] & 255, rgb[2] & 255)); rgb[0] = -1; rgb[1] = rgb[2] = 0; }
                continue;
            }
            Paragraph cur = b.cur;
            // Paragraph settings are copied onto the current paragraph for each text char, so the
            // last values seen before the \par win.
            cur.alignment = st.align;
            cur.headingLevel = st.heading;
            cur.pageBreakBefore |= st.pageBreak;
            Color fg = st.cf > 0 && st.cf < colors.size() ? colors.get(st.cf) : null;   // entry 0 is "auto"
            Color bg = st.hl > 0 && st.hl < colors.size() ? colors.get(st.hl) : null;
            // Half-points round up to whole points: \fs23 gives 12 pt.
            TextStyle ts = TextStyle.of(st.b, st.i, st.u, st.s, st.shift, fg, bg, fonts.get(st.f), (st.fs + 1) / 2);
            if (text.equals("\n")) {
                // An empty paragraph takes the current formatting as its typing style before the
                // next one starts with it.
                if (cur.length() == 0) cur.markStyle = ts;
                b.start(0, ts);
                b.cur.pageBreakBefore = pendingBreak;
                pendingBreak = false;
            } else {
                b.append(text, KavanaTextPane.attrOf(ts));
            }
        }
        if (b.paras.size() > 1 && b.cur.length() == 0) b.paras.remove(b.paras.size() - 1);   // the text ended with \par
        d.paras = b.paras;
        return d;
    }

    // ================================================================================ html

    private static String css(TextStyle s) {
        // Quotes are removed from the family so it fits inside single quotes: bold 12 pt black
        // Arial gives "font-family:'Arial';font-size:12pt;color:#000000;font-weight:bold".
        StringBuilder b = new StringBuilder("font-family:'").append(s.fontFamily.replace("'", "")).append("';font-size:")
                .append(s.fontSize).append("pt;color:").append(hex(s.color));
        if (s.highlight != null) b.append(";background-color:").append(hex(s.highlight));
        if (s.bold) b.append(";font-weight:bold");
        if (s.italic) b.append(";font-style:italic");
        if (s.underline || s.strikethrough)
            b.append(";text-decoration:").append(s.underline ? "underline" : "").append(s.underline && s.strikethrough ? " " : "")
                    .append(s.strikethrough ? "line-through" : "");
        if (s.baselineShift != TextStyle.BaselineShift.NORMAL)
            b.append(";vertical-align:").append(s.baselineShift == TextStyle.BaselineShift.SUPERSCRIPT ? "super" : "sub");
        return b.toString();
    }

    /**
     * The id "p<id>" is what htmlBlock reads back as the paragraph id and what cross-reference
     * links point to.
     */
    private static String htmlBlockAttrs(Paragraph p) {
        String cls = p.captionKind == Paragraph.CaptionKind.NONE ? "" : " class=\"caption-" + p.captionKind.name().toLowerCase(Locale.ROOT) + "\"";
        return " id=\"p" + p.id + "\"" + cls + " style=\"text-align:" + HTML_ALIGN[p.alignment.ordinal()]
                + (p.pageBreakBefore ? ";page-break-before:always" : "") + "\"";
    }

    /**
     * Listed paragraphs become li elements carrying the block attributes; the others become p or
     * h1–h5. Cross-references link to "#p<id>", and comments go into the span's title.
     */
    private String writeHtml(String title) {
        StringBuilder b = new StringBuilder("<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"utf-8\">\n<title>").append(esc(title))
                .append("</title>\n</head>\n<body>\n");
        Lists lists = new Lists(b, (p, top) -> p.listType == Paragraph.ListType.NUMBERED ? "<ol>\n" : "<ul>\n",
                p -> p.listType == Paragraph.ListType.NUMBERED ? "</ol>\n" : "</ul>\n",
                p -> p == null ? "<li>" : "<li" + htmlBlockAttrs(p) + ">", "</li>\n");
        for (Paragraph p : pane.paragraphs()) {
            int h = Math.min(5, p.headingLevel);
            boolean listed = p.listType != Paragraph.ListType.NONE && h == 0 && p.captionKind == Paragraph.CaptionKind.NONE;
            lists.to(listed ? p : null);
            String tag = h > 0 ? "h" + h : "p";
            if (!listed) b.append('<').append(tag).append(htmlBlockAttrs(p)).append('>');
            int col = 0;
            for (Run r : p.runs()) {
                Attr a = r.attr();
                String href = a.xref() != 0 ? "#p" + a.xref() : a.link();
                if (href != null) b.append("<a href=\"").append(esc(href)).append("\">");
                b.append("<span style=\"").append(esc(css(a.style()))).append('"');
                if (a.comment() != null) b.append(" title=\"").append(esc(a.comment().text)).append('"');
                b.append('>');
                for (int k = col; k < col + r.text().length(); k++) {
                    char c = p.text.charAt(k);
                    // HTML folds white space: a space it would lose is written as a no-break space
                    if (c == ' ' && (k == 0 || k == p.length() - 1 || p.text.charAt(k - 1) == ' ')) b.append("&nbsp;");
                    else b.append(esc(String.valueOf(c)));
                }
                b.append("</span>");
                if (href != null) b.append("</a>");
                col += r.text().length();
            }
            if (!listed) b.append("</").append(tag).append(">\n");
        }
        lists.to(null);
        return b.append("</body>\n</html>\n").toString();
    }

    /**
     * The bytes are always decoded as UTF-8; IgnoreCharsetDirective stops the kit from switching
     * charset on a meta tag.
     */
    private Doc readHtml(byte[] data) throws Exception {
        HTMLEditorKit kit = new HTMLEditorKit();
        HTMLDocument hd = (HTMLDocument) kit.createDefaultDocument();
        hd.putProperty("IgnoreCharsetDirective", Boolean.TRUE);
        kit.read(new StringReader(new String(data, StandardCharsets.UTF_8)), hd, 0);
        Doc d = new Doc();
        DocBuilder b = new DocBuilder();
        htmlBlock(hd.getDefaultRootElement(), hd, b);
        d.paras = b.paras;
        return d;
    }

    /**
     * Returns a CSS attribute's value as trimmed text, or null when it is absent.
     */
    private static String cssValue(AttributeSet s, CSS.Attribute k) {
        Object v = s.getAttribute(k);
        return v == null ? null : v.toString().trim();
    }

    /**
     * An element whose children are all leaves, and at least one, is a paragraph. Otherwise only
     * its non-leaf children are walked, so leaves beside block children are not read.
     */
    private void htmlBlock(javax.swing.text.Element e, HTMLDocument hd, DocBuilder b) throws BadLocationException {
        if ("head".equals(e.getName())) return;
        boolean paragraph = e.getElementCount() > 0;
        for (int i = 0; i < e.getElementCount(); i++) if (!e.getElement(i).isLeaf()) paragraph = false;
        if (!paragraph) {
            for (int i = 0; i < e.getElementCount(); i++) if (!e.getElement(i).isLeaf()) htmlBlock(e.getElement(i), hd, b);
            return;
        }
        // The Swing parser wraps loose content in p-implied; id, class, tag and list nesting then
        // come from the parent, such as li or body.
        javax.swing.text.Element box = "p-implied".equals(e.getName()) && e.getParentElement() != null ? e.getParentElement() : e;
        AttributeSet pa = box.getAttributes();
        Object id = pa.getAttribute(HTML.Attribute.ID);
        Paragraph p = b.start(idOf(id == null ? null : id.toString(), "p"), TextStyle.defaultStyle());
        String tag = box.getName();
        // h6 is read as heading level 5, the highest the pane has.
        if (tag.matches("h[1-6]")) p.headingLevel = Math.min(5, tag.charAt(1) - '0');
        String ta = cssValue(e.getAttributes(), CSS.Attribute.TEXT_ALIGN);
        if (ta == null) ta = cssValue(pa, CSS.Attribute.TEXT_ALIGN);
        if (ta != null) p.alignment = switch (ta) {
            case "center" -> Paragraph.Alignment.CENTER;
            case "right" -> Paragraph.Alignment.RIGHT;
            case "justify" -> Paragraph.Alignment.JUSTIFY;
            default -> Paragraph.Alignment.LEFT;
        };
        Object cls = pa.getAttribute(HTML.Attribute.CLASS);
        if ("caption-figure".equals(cls)) p.captionKind = Paragraph.CaptionKind.FIGURE;
        if ("caption-table".equals(cls)) p.captionKind = Paragraph.CaptionKind.TABLE;
        int depth = 0;
        // Each ul or ol ancestor adds one depth, and the nearest decides the list type; a
        // paragraph in no list keeps depth 0 and level 0.
        for (javax.swing.text.Element a = box; a != null; a = a.getParentElement())
            if ("ul".equals(a.getName()) || "ol".equals(a.getName())) {
                if (depth++ == 0) p.listType = "ol".equals(a.getName()) ? Paragraph.ListType.NUMBERED : Paragraph.ListType.BULLET;
            }
        p.listLevel = Math.max(0, Math.min(8, depth - 1));
        StyleSheet ss = hd.getStyleSheet();
        for (int i = 0; i < e.getElementCount(); i++) {
            javax.swing.text.Element leaf = e.getElement(i);
            // br gives a newline and content leaves give their text; other leaves give nothing.
            // The trailing newline the Swing document puts after a paragraph's last leaf is
            // removed.
            String t = "br".equals(leaf.getName()) ? "\n" : "content".equals(leaf.getName())
                    ? hd.getText(leaf.getStartOffset(), leaf.getEndOffset() - leaf.getStartOffset()) : "";
            if (i == e.getElementCount() - 1 && t.endsWith("\n")) t = t.substring(0, t.length() - 1);
            if (t.isEmpty()) continue;
            // No-break spaces turn back into spaces, undoing how writeHtml keeps spaces that HTML
            // would fold.
            b.append(t.replace('\u00a0', ' '), htmlAttr(leaf.getAttributes(), ss));
        }
        // An empty paragraph keeps the default typing style.
        if (p.length() > 0) p.markStyle = p.attrs.get(0).style();
    }

    private static Attr htmlAttr(AttributeSet s, StyleSheet ss) {
        String fw = cssValue(s, CSS.Attribute.FONT_WEIGHT), fst = cssValue(s, CSS.Attribute.FONT_STYLE);
        String td = cssValue(s, CSS.Attribute.TEXT_DECORATION), va = cssValue(s, CSS.Attribute.VERTICAL_ALIGN);
        String fam = cssValue(s, CSS.Attribute.FONT_FAMILY), fs = cssValue(s, CSS.Attribute.FONT_SIZE);
        // An absent size gives 12 pt; a length px can parse is converted to points ("16px" gives
        // 16 × 72 / DPI, rounded); anything else, such as "small", uses the style sheet's font
        // size.
        int size = 12;
        if (fs != null) {
            double v = px(fs);
            size = Double.isNaN(v) ? ss.getFont(s).getSize() : (int) Math.round(v * 72 / KavanaTextPane.DPI);
        }
        if (fam != null) fam = unquote(fam);
        // Generic families (serif, sans-serif, monospace) give null, as an empty or missing family
        // does. Colours count only when the attribute is set.
        TextStyle t = TextStyle.of(fw != null && (fw.contains("bold") || fw.matches("[6-9]00")),
                fst != null && (fst.contains("italic") || fst.contains("oblique")), td != null && td.contains("underline"),
                td != null && td.contains("line-through"),
                va == null ? TextStyle.BaselineShift.NORMAL : va.startsWith("sup") ? TextStyle.BaselineShift.SUPERSCRIPT
                        : va.startsWith("sub") ? TextStyle.BaselineShift.SUBSCRIPT : TextStyle.BaselineShift.NORMAL,
                s.getAttribute(CSS.Attribute.COLOR) != null ? ss.getForeground(s) : null,
                s.getAttribute(CSS.Attribute.BACKGROUND_COLOR) != null ? ss.getBackground(s) : null,
                fam == null || fam.isEmpty() || Set.of("serif", "sans-serif", "monospace").contains(fam) ? null : fam, size);
        Attr a = KavanaTextPane.attrOf(t);
        if (s.getAttribute(HTML.Tag.A) instanceof AttributeSet as && as.getAttribute(HTML.Attribute.HREF) != null) {
            String href = as.getAttribute(HTML.Attribute.HREF).toString();
            // "#p42" becomes a cross-reference to paragraph 42; any other href stays a plain link.
            long x = idOf(href, "#p");
            a = x != 0 ? a.withXref(x) : a.withLink(href);
        }
        return a;
    }

    // ================================================================================ txt

    private String writeTxt() {
        // Every paragraph ends with '\n'; readTxt removes one final newline, so "a", "b" saves as
        // "a\nb\n" and reads back as two paragraphs.
        StringBuilder b = new StringBuilder();
        for (Paragraph p : pane.paragraphs()) b.append(p.text).append('\n');
        return b.toString();
    }

    private Doc readTxt(byte[] data) {
        String s = new String(data, StandardCharsets.UTF_8);
        // A leading byte-order mark is dropped, and CRLF line ends work because append drops '\r'.
        if (s.startsWith("\uFEFF")) s = s.substring(1);
        if (s.endsWith("\n")) s = s.substring(0, s.length() - 1);
        Doc d = new Doc();
        DocBuilder b = new DocBuilder();
        // An empty file still gives one empty paragraph, since append starts a paragraph before
        // looking at any char.
        b.append(s, KavanaTextPane.attrOf(TextStyle.defaultStyle()));
        d.paras = b.paras;
        return d;
    }

    // ================================================================================ pdf

    /** Text for the invisible layer, page-relative logical units; width <= 0 keeps the font's own width. */
    private record TextBit(String text, double x, double baseline, double width, double size) {}

    /**
     * Table-of-contents pages come first. Extensions that return PDF operators draw over the page
     * image; those returning null are painted into the image instead. On failure the stack trace
     * is printed and false returned, with no dialog.
     */
    boolean savePdf(File f, List<TocEntry> toc) {
        try (PDDocument doc = new PDDocument()) {
            PdfFonts font = new PdfFonts(doc);
            int pages = pane.getTotalPages();
            if (toc != null) addToc(doc, font, toc);
            Rectangle first = pane.getPageBounds(0);
            // The first page's height is passed to every extension for flipping y coordinates, on
            // any page.
            float hPt = (float) (first.height * PT);
            for (int p = 0; p < pages; p++) {
                Rectangle pb = pane.getPageBounds(p);
                List<CanvasExtension> painted = new ArrayList<>();
                StringBuilder ops = new StringBuilder();
                for (CanvasExtension e : pane.extensions()) {
                    String o = e.pdfPageOperators(p, hPt, PT);
                    if (o != null) ops.append(o).append('\n');
                    else painted.add(e);
                }
                // A copy of the loop variable, for the lambda.
                int page = p;
                addPdfPage(doc, font, pb, g -> pane.paintPageForOutput(g, page, painted), pageText(p, pb), ops.toString());
            }
            doc.save(f);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * fonts is in PDF_FONTS order, with Helvetica last when some list had no readable file; byChar
     * caches the choice per code point.
     */
    private static final class PdfFonts {
        final List<PDFont> fonts = new ArrayList<>();
        final Map<Integer, PDFont> byChar = new HashMap<>();

        PdfFonts(PDDocument doc) {
            // The break after the first successful load means each list contributes at most one
            // font; found counts the lists that did.
            int found = 0;
            for (String[] paths : PDF_FONTS)
                for (String path : paths) {
                    File f = new File(path);
                    if (!f.isFile()) continue;
                    try {
                        fonts.add(PDType0Font.load(doc, f));
                        found++;
                        break;
                    } catch (IOException ignored) {
                        // try the next font
                    }
                }
            if (found < PDF_FONTS.length) fonts.add(new PDType1Font(Standard14Fonts.FontName.HELVETICA));
        }

        /** The font for code point cp; null when none has it (left out of the text layer). */
        PDFont fontFor(int cp) {
            // A code point that no font can encode gets null, which computeIfAbsent does not
            // store, so it is looked up again each time.
            return byChar.computeIfAbsent(cp, c -> {
                for (PDFont f : fonts) {
                    try {
                        // encode throws for a char the font has no glyph for, so the first font
                        // that succeeds is chosen.
                        f.encode(new String(Character.toChars(c)));
                        return f;
                    } catch (IOException | IllegalArgumentException e) {
                        // not in this font
                    }
                }
                return null;
            });
        }
    }

    /** The body lines of page p, then the header and footer lines, as painted. */
    private List<TextBit> pageText(int p, Rectangle pb) {
        // Body lines take the painted line's x, baseline and advance, with its ascent as the size.
        // Header and footer lines start at the left margin with width 0, so they keep their
        // natural width.
        List<TextBit> out = new ArrayList<>();
        List<Paragraph> ps = pane.paragraphs();
        for (KavanaTextPane.Line ln : pane.layoutLines()) {
            if (ln.page != p || ln.end <= ln.start) continue;
            out.add(new TextBit(ps.get(ln.para).text.substring(ln.start, ln.end), ln.x - pb.x, ln.baseline() - pb.y,
                    ln.layout.getAdvance(), ln.ascent));
        }
        for (int k = 0; k < 2; k++) {
            String t = k == 0 ? pane.getHeaderText() : pane.getFooterText();
            if (t.isBlank()) continue;
            String[] lines = t.split("\n");
            double size = (k == 0 ? pane.getHeaderStyle() : pane.getFooterStyle()).fontSize * KavanaTextPane.DPI / 72, lh = size * 1.35;
            double zone = k == 0 ? pane.getMarginTop() : pane.getMarginBottom(), top = k == 0 ? 0 : pb.height - zone;
            // Lines are centred in the margin, at least 2 px in: with a 96 px zone, size 16 and
            // one line (height 21.6), the baseline is 37.2 + 16 = 53.2 px.
            double y = top + Math.max(2, (zone - lines.length * lh) / 2) + size;
            for (String line : lines) { out.add(new TextBit(line, pane.getMarginLeft(), y, 0, size)); y += lh; }
        }
        return out;
    }

    private static void addPdfPage(PDDocument doc, PdfFonts font, Rectangle pb, Consumer<Graphics2D> painter, List<TextBit> text,
                                   String ops) throws IOException {
        // The image is PDF_DPI per inch: the painter draws in logical units through g.scale, onto
        // a white background since the image has no alpha.
        double s = PDF_DPI / KavanaTextPane.DPI;
        BufferedImage img = new BufferedImage((int) Math.ceil(pb.width * s), (int) Math.ceil(pb.height * s), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g.scale(s, s);
        painter.accept(g);
        g.dispose();
        float wPt = (float) (pb.width * PT), hPt = (float) (pb.height * PT);
        PDPage page = new PDPage(new PDRectangle(wPt, hPt));
        doc.addPage(page);
        try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
            // Order matters: the image first, the invisible text over it, and extension operators
            // last, so they draw on top.
            cs.drawImage(LosslessFactory.createFromImage(doc, img), 0, 0, wPt, hPt);
            for (TextBit t : text) invisibleText(cs, font, t, hPt);
            if (!ops.isEmpty()) cs.appendRawCommands(ops);
        }
    }

    /** Text in rendering mode NEITHER over where it is painted, stretched to the painted width. */
    private static void invisibleText(PDPageContentStream cs, PdfFonts fonts, TextBit t, float hPt) throws IOException {
        // Splits the text into runs per font, leaving out chars no font has. Horizontal scaling
        // makes the runs' total width match the painted width: painted 100 pt against a natural 80
        // pt gives 125%. The baseline is measured up from the page bottom, which is why y is hPt
        // minus it.
        List<PDFont> segFonts = new ArrayList<>();
        List<StringBuilder> segs = new ArrayList<>();
        t.text().codePoints().forEach(cp -> {
            PDFont f = fonts.fontFor(cp);
            if (f == null) return;
            if (segFonts.isEmpty() || segFonts.get(segFonts.size() - 1) != f) { segFonts.add(f); segs.add(new StringBuilder()); }
            segs.get(segs.size() - 1).appendCodePoint(cp);
        });
        if (segs.isEmpty()) return;
        // The font size is never below 1 pt.
        float size = (float) Math.max(1, t.size() * PT), w = 0;
        for (int i = 0; i < segs.size(); i++) w += segFonts.get(i).getStringWidth(segs.get(i).toString()) / 1000f * size;
        cs.beginText();
        cs.setRenderingMode(RenderingMode.NEITHER);
        cs.setHorizontalScaling(t.width() > 0 && w > 0 ? (float) (t.width() * PT / w * 100) : 100);
        cs.newLineAtOffset((float) (t.x() * PT), (float) (hPt - t.baseline() * PT));
        for (int i = 0; i < segs.size(); i++) {
            cs.setFont(segFonts.get(i), size);
            cs.showText(segs.get(i).toString());
        }
        cs.endText();
    }

    /** Table-of-contents pages: entries indented by level, dot leaders, the PDF page number of each entry's offset. */
    private void addToc(PDDocument doc, PdfFonts font, List<TocEntry> toc) throws IOException {
        // Rows per page come from the first page height less both margins and the title band; the
        // page count rounds up. Page numbers are shifted by the number of contents pages, since
        // those come first: 45 entries at 20 rows give 3 pages, and body page index 0 shows 4.
        Rectangle pb = pane.getPageBounds(0);
        Font base = TextStyle.defaultStyle().toFont(), bold = base.deriveFont(Font.BOLD), title = bold.deriveFont(base.getSize2D() * 1.6f);
        java.awt.font.FontRenderContext frc = new java.awt.font.FontRenderContext(null, true, true);
        double rowH = base.getSize2D() * 1.7, titleH = title.getSize2D() * 2.2;
        int rows = Math.max(1, (int) ((pb.height - pane.getMarginTop() - pane.getMarginBottom() - titleH) / rowH));
        int tocPages = Math.max(1, (toc.size() + rows - 1) / rows);
        double left = pane.getMarginLeft(), right = pb.width - pane.getMarginRight();
        for (int tp = 0; tp < tocPages; tp++) {
            List<TextBit> bits = new ArrayList<>();
            List<Object[]> draws = new ArrayList<>();   // {TextLayout, x, baseline}
            double y = pane.getMarginTop();
            if (tp == 0) {
                TextLayout tl = tocLayout(TOC_TITLE, title, frc);
                draws.add(new Object[]{tl, left, y + tl.getAscent()});
                bits.add(new TextBit(TOC_TITLE, left, y + tl.getAscent(), tl.getAdvance(), tl.getAscent()));
            }
            y += titleH;
            for (TocEntry e : toc.subList(tp * rows, Math.min(toc.size(), (tp + 1) * rows))) {
                Font f = e.divider ? bold : base;
                // Each level beyond 1 indents 24 px; dividers are bold. A blank label becomes one
                // space because TextLayout does not accept empty text.
                double x = left + Math.max(0, e.level - 1) * 24.0, baseline = y + f.getSize2D();
                String label = e.label == null || e.label.isBlank() ? " " : e.label;
                TextLayout tl = tocLayout(label, f, frc);
                draws.add(new Object[]{tl, x, baseline});
                bits.add(new TextBit(label, x, baseline, tl.getAdvance(), tl.getAscent()));
                if (e.showPageNumber) {
                    String n = String.valueOf(pane.pageOfOffset(e.startOffset) + 1 + tocPages);
                    TextLayout nl = tocLayout(n, f, frc), dot = tocLayout(" .", base, frc);
                    double nx = right - nl.getAdvance();
                    // The leader's dots end 4 px before the number and leave at least 8 px after
                    // the label; when no dot fits, no leader is drawn.
                    int dots = (int) ((nx - x - tl.getAdvance() - 8) / dot.getAdvance());
                    if (dots > 0) draws.add(new Object[]{tocLayout(" .".repeat(dots), base, frc), nx - 4 - dots * dot.getAdvance(), baseline});
                    draws.add(new Object[]{nl, nx, baseline});
                    bits.add(new TextBit(n, nx, baseline, nl.getAdvance(), nl.getAscent()));
                }
                y += rowH;
            }
            // The painter draws the collected layouts in black on white, and bits becomes the
            // page's text layer.
            addPdfPage(doc, font, pb, g -> {
                g.setColor(Color.WHITE);
                g.fillRect(0, 0, pb.width, pb.height);
                g.setColor(Color.BLACK);
                for (Object[] d : draws) ((TextLayout) d[0]).draw(g, (float) (double) d[1], (float) (double) d[2]);
            }, bits, "");
        }
    }

    /** s laid out in f, chars f cannot show (Latin in a Kannada-only font) in the sans-serif font of the same size. */
    private static TextLayout tocLayout(String s, Font f, java.awt.font.FontRenderContext frc) {
        // Each char that f cannot show is laid out in the sans-serif font of the same style and
        // size.
        java.text.AttributedString as = new java.text.AttributedString(s);
        Font other = new Font(Font.SANS_SERIF, f.getStyle(), 1).deriveFont(f.getSize2D());
        for (int i = 0; i < s.length(); i++) as.addAttribute(java.awt.font.TextAttribute.FONT, f.canDisplay(s.charAt(i)) ? f : other, i, i + 1);
        return new TextLayout(as.getIterator(), frc);
    }

    // ================================================================================ print

    /** The pages on paper of the page size, each painted as for output (extensions included). */
    Pageable pageable() {
        // The paper is the first page's size with no printer margin, so the pane's own margins are
        // the only ones; every page shares this format.
        Rectangle pb = pane.getPageBounds(0);
        PageFormat pf = new PageFormat();
        Paper paper = new Paper();
        paper.setSize(pb.width * PT, pb.height * PT);
        paper.setImageableArea(0, 0, pb.width * PT, pb.height * PT);
        pf.setPaper(paper);
        Printable printable = (g, format, i) -> {
            // The page count is read when each page is requested, so it follows the document at
            // printing time.
            if (i < 0 || i >= pane.getTotalPages()) return Printable.NO_SUCH_PAGE;
            // A copy of the graphics is scaled, so the printer's own context is left unchanged.
            Graphics2D g2 = (Graphics2D) g.create();
            g2.scale(PT, PT);
            pane.paintPageForOutput(g2, i);
            g2.dispose();
            return Printable.PAGE_EXISTS;
        };
        return new Pageable() {
            @Override public int getNumberOfPages() { return pane.getTotalPages(); }
            @Override public PageFormat getPageFormat(int i) { return pf; }
            @Override public Printable getPrintable(int i) { return printable; }
        };
    }

    /**
     * The job name is the file's name, or "Kavana" for an unnamed document. Cancelling the dialog
     * prints nothing, and printer errors are shown in a dialog.
     */
    void print() {
        PrinterJob job = PrinterJob.getPrinterJob();
        job.setPageable(pageable());
        String n = pane.getFileName();
        job.setJobName(n == null || n.isEmpty() ? "Kavana" : new File(n).getName());
        try {
            if (job.printDialog()) job.print();
        } catch (PrinterException e) {
            JOptionPane.showMessageDialog(pane, e.getMessage(), "Kavana", JOptionPane.ERROR_MESSAGE);
        }
    }
}
