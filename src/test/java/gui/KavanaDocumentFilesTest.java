/*
 * Round-trips a richly formatted document through the editor pane and its file formats. build
 * fills the pane with a heading, styled runs, a link, a comment, a cross-reference, a list, a
 * caption, a page break, a header, a footer and page setup. dump and page turn that state into
 * strings, taken before saving and compared after loading. xdk and odt must keep everything, rtf
 * keeps the styles, html drops page breaks and txt keeps the text. A proxy canvas extension logs
 * what the pane hands it while saving, loading, painting and writing PDF.
 */
package gui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import gui.KavanaTextPane.Attr;
import gui.KavanaTextPane.CanvasExtension;
import gui.KavanaTextPane.Paragraph;

/** The pane's file members through the real pane: save, load again, compare; PDF; print. */
class KavanaDocumentFilesTest {
    /**
     * Every test works on the pane from getInstance, so reset empties it before each test and
     * extensions added by a test are removed in finally.
     */
    private final KavanaTextPane p = KavanaTextPane.getInstance();
    @TempDir Path dir;

    @BeforeEach
    void reset() throws Exception {
        // Running an empty task with invokeAndWait lets events already queued on the Swing event
        // thread finish before the document is reset.
        SwingUtilities.invokeAndWait(() -> { });
        p.newDocument();
        // Switched off so the typed text is stored as given and the offsets used in build match
        // it.
        p.setAutoVowelSigns(false);
    }

    /** Heading, styled body with link, comment and cross-reference, a list, a caption, a page break, header/footer. */
    private void build() {
        // Five newlines give six paragraphs: heading, body, two list items, caption and the last
        // line. The page break inserted later adds a seventh, empty paragraph before the last one.
        p.insertTextAtCaret("ಕನ್ನಡ ಶೀರ್ಷಿಕೆ\n  Body ಕನ್ನಡ bold  text\tend \nitem one\nitem two\nಚಿತ್ರ\nnext page");
        p.setCaretOffset(0);
        p.setHeadingLevelOnSelectionOrCaret(1);
        p.setAlignmentOnSelectionOrCaret(Paragraph.Alignment.CENTER);
        // The selections below are offsets from the start of the body paragraph, so they do not
        // depend on the length of the heading.
        int body = p.getParagraphInfoByIndex(1).startOffset;
        p.setSelection(body + 12, body + 16);
        p.toggleBoldOnSelectionOrCaret();
        p.toggleUnderlineOnSelectionOrCaret();
        p.setSelection(body + 2, body + 6);
        p.toggleItalicOnSelectionOrCaret();
        p.toggleStrikethroughOnSelectionOrCaret();
        p.setTextColorOnSelectionOrCaret(new Color(200, 0, 0));
        p.setHighlightColorOnSelectionOrCaret(Color.YELLOW);
        p.setSelection(body + 7, body + 9);
        p.toggleSuperscriptOnSelectionOrCaret();
        p.setFontSizeOnSelectionOrCaret(18);
        p.setSelection(body + 18, body + 22);
        // The link holds ? and &, which the XML and HTML writers have to escape, and dump compares
        // the link after each reload.
        p.setLinkOnSelection("https://example.org/a?b=1&c=2");
        p.setSelection(body + 9, body + 11);
        // The comment text spans two lines and mixes scripts. Its text enters the dump key only
        // when notes is true.
        p.addCommentOnSelection("ಟಿಪ್ಪಣಿ\nline 2");
        p.setAlignmentOnSelectionOrCaret(Paragraph.Alignment.JUSTIFY);
        p.setSelection(p.getParagraphInfoByIndex(2).startOffset, p.getParagraphInfoByIndex(3).startOffset);
        p.setListTypeOnSelectionOrCaret(Paragraph.ListType.NUMBERED);
        p.setCaretOffset(p.getParagraphInfoByIndex(3).startOffset);
        p.indentListLevelOnSelectionOrCaret(1);
        p.setCaretOffset(p.getParagraphInfoByIndex(4).startOffset);
        p.setAlignmentOnSelectionOrCaret(Paragraph.Alignment.RIGHT);
        // The caption kind is set on the paragraph object directly, not through a pane method.
        p.paragraphs().get(4).captionKind = Paragraph.CaptionKind.FIGURE;
        p.setCaretOffset(p.getParagraphInfoByIndex(5).startOffset);
        p.insertPageBreakAtCaret();
        Paragraph last = p.paragraphs().get(6);   // after an empty paragraph; "next" refers to the heading
        // withXref returns a new Attr, which is stored back for each of the first four characters,
        // "next". touch then follows this direct change to attrs.
        for (int k = 0; k < 4; k++) last.attrs.set(k, last.attrs.get(k).withXref(p.paragraphs().get(0).id));
        last.touch();
        p.setHeaderText("ಮೇಲ್ಶೀರ್ಷಿಕೆ\nsecond");
        p.setFooterText("footer");
        // The StyleInfo arguments run bold, italic, underline, strikethrough, superscript,
        // subscript, color, highlight, font family and size. Here the header is bold, blue and
        // size 10 in the document's first font. page reads its bold flag, color and size.
        p.setHeaderStyle(new KavanaTextPane.StyleInfo(true, false, false, false, false, false, Color.BLUE, null, p.getStyleAt(0).fontFamily, 10));
        p.setPageSize(KavanaTextPane.PageSize.LETTER);
        p.setMarginLeft(120);
        p.setMarginTop(110);
    }

    /** Paragraphs with their properties and styled runs; what each format must keep. */
    private String dump(boolean ids, boolean lists, boolean notes) {
        // Each paragraph becomes one line: alignment and heading level, then the id, list and
        // caption fields if asked for, then the characters as [text|key] runs. The flags pick what
        // the format under test has to keep.
        StringBuilder b = new StringBuilder();
        for (Paragraph q : p.paragraphs()) {
            b.append(ids ? q.id + " " : "").append(q.alignment).append(" h").append(q.headingLevel);
            if (lists) b.append(' ').append(q.listType).append(q.listLevel).append(' ').append(q.captionKind).append(q.pageBreakBefore ? " break" : "");
            String prev = null;
            StringBuilder run = new StringBuilder();
            // Letting k run one past the end gives a null key there. That key differs from the
            // last real key and flushes the final run. Example: "ab" with one key K builds run
            // "ab" at k=0 and k=1, and at k=2 appends [ab|K]. An empty paragraph appends nothing.
            for (int k = 0; k <= q.length(); k++) {   // chars grouped by what the format keeps
                String key = null;
                if (k < q.length()) {
                    Attr a = q.attrs.get(k);
                    KavanaTextPane.TextStyle s = a.style();
                    // The key joins the style fields. Link and xref are added only when ids is
                    // true, and the comment text only when notes is true; the RTF check passes
                    // false for all three.
                    key = "" + s.bold + s.italic + s.underline + s.strikethrough + s.baselineShift + s.color.getRGB()
                            + (s.highlight == null ? "" : s.highlight.getRGB()) + s.fontFamily + s.fontSize
                            + (ids ? "|" + a.link() + "|" + a.xref() : "") + (notes && a.comment() != null ? "|" + a.comment().text : "");
                }
                if (prev != null && !prev.equals(key)) { b.append(" [").append(run).append('|').append(prev).append(']'); run.setLength(0); }
                if (k < q.length()) run.append(q.text.charAt(k));
                prev = key;
            }
            b.append('\n');
        }
        return b.toString();
    }

    private String page() {
        // Page size in millimetres, the four margins, the header and footer text and a few header
        // and footer style fields in one string. It is compared before saving and after each xdk
        // and odt reload.
        return p.getPageWidthMm() + " " + p.getPageHeightMm() + " " + p.getMarginTop() + " " + p.getMarginBottom() + " "
                + p.getMarginLeft() + " " + p.getMarginRight() + " " + p.getHeaderText() + "|" + p.getFooterText() + " "
                + p.getHeaderStyle().bold + p.getHeaderStyle().color + p.getHeaderStyle().fontSize + p.getFooterStyle().fontSize;
    }

    /** A canvas extension recording what the pane hands it; ODT shapes and PDF operators for the body paragraph. */
    private CanvasExtension recorder(List<Object> log, long shapeOwner) {
        // A dynamic proxy implements CanvasExtension by switching on the method name. loadState,
        // odtImportShapes and paintPage write lines to log, saveState returns the bytes of
        // "state", and odtParagraphShapes returns a frame and a rectangle only for the paragraph
        // whose id equals shapeOwner.
        return (CanvasExtension) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{CanvasExtension.class}, (o, m, a) -> {
            switch (m.getName()) {
                case "getExtensionName": return "rec";
                case "saveState": return "state".getBytes();
                case "loadState": log.add(a[0] == null ? "load null" : "load " + new String((byte[]) a[0])); return null;
                // There are two shapes for the owner paragraph, so on ODT import the pane reports
                // that owner twice, as the xdk and odt test expects.
                case "odtParagraphShapes": return (long) a[0] == shapeOwner ? "<draw:frame text:anchor-type=\"paragraph\"><draw:text-box>"
                        + "<text:p>shape text</text:p></draw:text-box></draw:frame><draw:rect text:anchor-type=\"paragraph\"/>" : null;
                case "odtImportShapes": log.add("owners " + a[2]); return null;
                // Only page index 0 gets PDF operators: a red filled 55 by 55 square at 10,10. The
                // PDF test checks that page 0 was not painted and that "55 55 re" is in its
                // content stream.
                case "pdfPageOperators": return (int) a[0] == 0 ? "q 1 0 0 rg 10 10 55 55 re f Q" : null;
                case "paintPage": log.add("paint " + a[1]); return null;
                case "textObstacles", "captureUndoState", "toolbarColors", "odtCommonStyles", "odtHeaderFooterShapes": return null;
                // hashCode and equals use identity, so the proxy can be kept in the extensions
                // list and removed from it again.
                case "hashCode": return System.identityHashCode(o);
                case "equals": return o == a[0];
                // Any other method gets false if it returns boolean and null otherwise, because
                // returning null for a primitive boolean from a proxy throws.
                default: return m.getReturnType() == boolean.class ? false : null;
            }
        });
    }

    @Test
    void newDocumentAndDirtyFlag() throws Exception {
        // reset has just run newDocument, so the pane starts clean and has no file name.
        assertFalse(p.isDirty());
        assertNull(p.getFileName());
        p.insertTextAtCaret("x");
        assertTrue(p.isDirty());
        File f = dir.resolve("a.txt").toFile();
        assertTrue(p.saveToFile(f));
        assertFalse(p.isDirty());
        assertEquals(f.getAbsolutePath(), p.getFileName());
        // A page-setup change marks the document dirty just as a text edit does.
        p.setMarginLeft(100);
        assertTrue(p.isDirty());
        p.newDocument();
        assertEquals("", p.getPlainText());
        assertFalse(p.isDirty());
        assertNull(p.getFileName());
        // newDocument also clears the undo history.
        assertFalse(p.canUndo());
    }

    @Test
    void xdkAndOdtKeepEverything() throws Exception {
        build();
        // This is the body paragraph's id; the recorder hands shapes only to this paragraph.
        long owner = p.paragraphs().get(1).id;
        List<Object> log = new ArrayList<>();
        CanvasExtension ext = recorder(log, owner);
        p.addExtension(ext);
        try {
            // The snapshots are taken once, before the loop. odt is saved from the pane as the xdk
            // load left it, so it also checks that nothing was lost on that load.
            String text = p.getPlainText(), all = dump(true, true, true), page = page();
            for (String ext1 : new String[]{"xdk", "odt"}) {
                File f = dir.resolve("doc." + ext1).toFile();
                assertTrue(p.saveToFile(f), ext1);
                p.newDocument();
                // The log is cleared so that only calls made while loading are compared below.
                log.clear();
                assertTrue(p.loadFromFile(f), ext1);
                assertEquals(text, p.getPlainText(), ext1);
                assertEquals(all, dump(true, true, true), ext1);
                assertEquals(page, page(), ext1);
                assertFalse(p.isDirty());
                assertFalse(p.canUndo());
                assertEquals(f.getAbsolutePath(), p.getFileName());
                // xdk stores the extension's own state and passes it back to loadState. odt gives
                // none ("load null") and instead reports the owners of the two imported shapes.
                assertEquals(ext1.equals("xdk") ? List.of("load state") : List.of("load null", "owners [" + owner + ", " + owner + "]"), log);
            }
        } finally {
            // The extension is removed even when an assertion fails, so later tests do not get it
            // on the pane.
            p.extensions().remove(ext);
        }
    }

    @Test
    void rtfHtmlTxtKeepWhatTheyCan() throws Exception {
        build();
        // Three snapshots are taken: the plain text, the styles without ids, lists or comments for
        // RTF, and the same with ids and lists but no comments for HTML.
        String text = p.getPlainText(), styles = dump(false, false, false), withLists = dump(true, true, false);
        File rtf = dir.resolve("doc.rtf").toFile(), html = dir.resolve("doc.html").toFile(), txt = dir.resolve("doc.txt").toFile();
        // All three files are written from the same built document before any of them is loaded;
        // && stops at the first save that fails.
        assertTrue(p.saveToFile(rtf) && p.saveToFile(html) && p.saveToFile(txt));
        assertTrue(p.loadFromFile(rtf));
        assertEquals(text, p.getPlainText());
        assertEquals(styles, dump(false, false, false));
        assertTrue(p.loadFromFile(html));
        assertEquals(text, p.getPlainText());
        assertEquals(withLists.replace(" break", ""), dump(true, true, false));   // no page breaks in HTML
        assertTrue(p.loadFromFile(txt));
        assertEquals(text, p.getPlainText());
        // The plain text still gives back all seven paragraphs, the empty one from the page break
        // included.
        assertEquals(7, p.getParagraphCount());
    }

    private static String pdftotext(File f, int firstPage, int lastPage) throws Exception {
        // Runs pdftotext with layout kept on pages firstPage to lastPage, writing UTF-8 text to
        // standard output ("-") with errors merged in. The output is read fully before waitFor so
        // the process cannot stall on a full pipe.
        Process pr = new ProcessBuilder("pdftotext", "-layout", "-f", "" + firstPage, "-l", "" + lastPage, "-enc", "UTF-8", f.getPath(), "-")
                .redirectErrorStream(true).start();
        String out = new String(pr.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        pr.waitFor();
        return out;
    }

    @Test
    void pdfPagesTextAndContents() throws Exception {
        build();
        List<Object> log = new ArrayList<>();
        CanvasExtension ext = recorder(log, -1);
        p.addExtension(ext);
        File pdf = dir.resolve("a.pdf").toFile(), toc = dir.resolve("toc.pdf").toFile();
        try {
            // Two pages, because the page break puts the last paragraph on page 2.
            assertEquals(2, p.getTotalPages());
            assertTrue(p.saveAsPdf(pdf));
            // Each TocEntry takes a title, a page number and a paragraph offset. The contents page
            // comes first, so the file has three pages and each entry's page number goes up by
            // one, as the checks on contents expect.
            assertTrue(p.saveAsPdfWithToc(toc, List.of(new KavanaTextPane.TocEntry("ಕನ್ನಡ ಶೀರ್ಷಿಕೆ", 1, 0),
                    new KavanaTextPane.TocEntry("next page", 2, p.getParagraphInfoByIndex(6).startOffset))));
        } finally {
            p.extensions().remove(ext);
        }
        assertFalse(log.contains("paint 0"));   // page 0 came as PDF operators, page 1 painted
        assertTrue(log.contains("paint 1"));
        try (PDDocument d = Loader.loadPDF(pdf); PDDocument t = Loader.loadPDF(toc)) {
            assertEquals(2, d.getNumberOfPages());
            assertEquals(3, t.getNumberOfPages());
            // The operators returned by pdfPageOperators end up in page 0's content stream.
            assertTrue(new String(d.getPage(0).getContents().readAllBytes()).contains("55 55 re"));
        }
        try {
            // Starting pdftotext -v is only a probe. Without the program, the text checks below
            // are skipped and the test rests on the checks above.
            new ProcessBuilder("pdftotext", "-v").start().waitFor();
        } catch (java.io.IOException e) {
            return;   // poppler-utils missing
        }
        String page1 = pdftotext(pdf, 1, 1);
        // Page 1 must show the heading, the body text and the first line of the header.
        assertTrue(page1.contains("ಕನ್ನಡ ಶೀರ್ಷಿಕೆ") && page1.contains("bold") && page1.contains("ಮೇಲ್ಶೀರ್ಷಿಕೆ"), page1);
        assertTrue(pdftotext(pdf, 2, 2).contains("next page"));
        // Whitespace is collapsed because -layout spaces each title apart from its page number.
        String contents = pdftotext(toc, 1, 1).replaceAll("\\s+", " ");
        assertTrue(contents.contains("ಕನ್ನಡ ಶೀರ್ಷಿಕೆ") && contents.contains("ಶೀರ್ಷಿಕೆ 2") && contents.contains("next page 3"), contents);
    }

    @Test
    void printsPagesThroughThePrintable() throws Exception {
        build();
        // The pageable built over the pane reports the same two pages as the pane does.
        Pageable pg = new KavanaDocumentFiles(p).pageable();
        assertEquals(2, pg.getNumberOfPages());
        // 612 by 792 pixels is Letter at one pixel per point, matching the page size set in build.
        BufferedImage img = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        assertEquals(Printable.PAGE_EXISTS, pg.getPrintable(0).print(g, pg.getPageFormat(0), 0));
        // Index 2 is past the last page, so its printable returns NO_SUCH_PAGE.
        assertEquals(Printable.NO_SUCH_PAGE, pg.getPrintable(2).print(g, pg.getPageFormat(2), 2));
        g.dispose();
        assertEquals(612, pg.getPageFormat(0).getWidth(), 1);   // Letter in points
        int dark = 0;
        // Counts pixels in the top 200 rows whose blue channel is below 100. More than 100 such
        // pixels shows that dark text was painted there.
        for (int y = 0; y < 200; y++) for (int x = 0; x < 612; x++) if ((img.getRGB(x, y) & 0xFF) < 100) dark++;
        assertTrue(dark > 100, "header and heading painted");
    }

    @Test
    void inputOutputSavesAndOpensThroughThePane() throws Exception {
        System.setProperty("user.home", dir.toString());   // InputOutput keeps its settings and history there
        build();
        String all = dump(true, true, true);
        File f = dir.resolve("io.xdk").toFile();
        // io.save writes to the file name set here on the pane; the cleared dirty flag and the
        // non-empty file show that it did.
        p.setFileName(f.getAbsolutePath());
        textProcessor.InputOutput io = new textProcessor.InputOutput();
        io.save();
        assertFalse(p.isDirty());
        assertTrue(Files.size(f.toPath()) > 0);
        p.newDocument();
        // Opening through InputOutput must restore the whole dump and set the pane's file name.
        io.loadFile(f.getAbsolutePath());
        assertEquals(all, dump(true, true, true));
        assertEquals(f.getAbsolutePath(), p.getFileName());
    }
}
