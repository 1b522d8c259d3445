/*
 * Exercises the editor singleton through the calls that the ribbon, find/replace, the tree and
 * navigation make, and through its key listeners. Covered are typing, character and list styles
 * with undo and redo, find and replace, tracked positions, page setup with rulers and zoom, header
 * and footer painting, headings, captions and page breaks, comments, cross-references and the link
 * policy. Every test starts from reset, which waits for pending EDT work, empties the document and
 * turns automatic vowel signs off. Most calls are made straight from the test thread. The
 * page-setup test is the exception: it shows the pane in a frame and runs on the EDT.
 */
package gui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import Edit.FindReplace;
import gui.KavanaTextPane.Paragraph;

/** The editor through its real API and events, as the ribbon, find/replace, tree and navigation use it. */
class KavanaTextPaneTest {
    /**
     * The same instance for every test, so anything a test changes and does not undo, such as
     * zoom, carries over to the next.
     */
    private final KavanaTextPane p = KavanaTextPane.getInstance();

    @BeforeEach
    void reset() throws Exception {
        SwingUtilities.invokeAndWait(() -> { });   // no EDT work of an earlier test left running
        // Automatic vowel signs are switched off so typed letters go in as given; only the typing
        // test turns them on.
        p.newDocument();
        p.setAutoVowelSigns(false);
    }

    /** Key events go straight to the pane's key listeners (the pane need not own the focus). */
    private void type(String s) {
        // Sends one KEY_TYPED event per char; each Kannada letter used here is a single char.
        for (char c : s.toCharArray())
            for (KeyListener l : p.getKeyListeners()) l.keyTyped(new KeyEvent(p, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
    }

    private void press(int key, int mods) {
        // Only KEY_PRESSED is sent, with a key code and modifiers but no character, which is how
        // editing keys such as Backspace, Enter, Tab and Escape reach the pane.
        for (KeyListener l : p.getKeyListeners()) l.keyPressed(new KeyEvent(p, KeyEvent.KEY_PRESSED, 0, mods, key, KeyEvent.CHAR_UNDEFINED));
    }

    private List<String> labels(KavanaNavigationPane.NavigationSource src) {
        List<String> out = new ArrayList<>();
        // Builds the source's entries against this pane and keeps their labels in order.
        for (KavanaNavigationPane.Entry e : src.buildEntries(p)) out.add(e.label);
        return out;
    }

    @Test
    void typingKannadaWithVowelSignsBackspaceAndEnter() {
        p.setAutoVowelSigns(true);
        type("ಕಆನಡ");                      // ಆ after a consonant becomes ಾ
        press(KeyEvent.VK_BACK_SPACE, 0);
        press(KeyEvent.VK_ENTER, 0);
        type("ಅ");                         // no consonant before it: stays a vowel
        // Trace: "ಕಆನಡ" becomes "ಕಾನಡ", Backspace drops ಡ, and Enter starts a second paragraph
        // holding ಅ. The caret is then paragraph 1, offset 1.
        assertEquals("ಕಾನ\nಅ", p.getPlainText());
        assertEquals(2, p.getParagraphCount());
        assertArrayEquals(new int[]{1, 1}, p.getCaretPosition());
        p.undo();                          // typing bursts undo as a whole
        assertEquals("ಕಾನ\n", p.getPlainText());
    }

    @Test
    void crLfLinesInsertedAsPanelTaalaDoesLeaveTheCaretAfterThem() {
        p.insertTextAtCaret("ಕಾಲ");
        p.setCaretOffset(0);
        p.insertTextAtCaret("ಮಳೆ\r\n");
        // The CR LF pair becomes one paragraph break. The caret ends at 4: the three chars of
        // "ಮಳೆ" plus the break.
        assertEquals("ಮಳೆ\nಕಾಲ", p.getPlainText());
        assertEquals(4, p.getCaretOffset());
    }

    @Test
    void selectionReplacedAsSandisuDoesKeepsItsStyle() {
        p.insertTextAtCaret("ಮಳೆ ಕಾಲ ಬಂತು");
        // Offsets 0 to 7 cover "ಮಳೆ ಕಾಲ" (seven chars).
        p.setSelection(0, 7);
        p.toggleBoldOnSelectionOrCaret();
        int l1 = p.getSelectionStartOffset(), l2 = p.getSelectedText().length();
        p.removeText(l1, l2);
        // After the removal the caret style is the bold of the removed text, so the new word is
        // bold. Offset 8 lies in "ಬಂತು", which keeps its plain style; removing the selected text
        // also leaves no selection.
        p.insertTextAt(l1, "ಮಳೆಗಾಲ", p.getStyleAtCaret());
        assertEquals("ಮಳೆಗಾಲ ಬಂತು", p.getPlainText());
        assertTrue(p.getStyleAt(2).bold);
        assertFalse(p.getStyleAt(8).bold);
        assertNull(p.getSelectedText());
    }

    @Test
    void characterStylesFontFamilyAndSizeOnSelectionAndAtCaret() {
        p.insertTextAtCaret("ಅಕ್ಷರ abc");
        // "ಅಕ್ಷರ" is five chars, so offsets 0 to 5 cover it but not the space or "abc" at 6 to 8.
        p.setSelection(0, 5);
        p.toggleItalicOnSelectionOrCaret();
        p.toggleUnderlineOnSelectionOrCaret();
        p.toggleStrikethroughOnSelectionOrCaret();
        p.toggleSuperscriptOnSelectionOrCaret();
        p.setFontSizeOnSelectionOrCaret(20);
        KavanaTextPane.StyleInfo s = p.getStyleForToolbar();
        assertTrue(s.italic && s.underline && s.strikethrough && s.superscript && !s.subscript);
        assertEquals(20, s.fontSize);
        p.toggleSubscriptOnSelectionOrCaret();
        // Subscript and superscript exclude each other: turning one on turns the other off.
        assertTrue(p.getStyleAt(1).subscript && !p.getStyleAt(1).superscript);
        p.setSelection(3, 8);                       // mixed: the toolbar shows italic off
        assertFalse(p.getStyleForToolbar().italic);

        // With no selection, bold and the family set a pending caret style that only the next
        // typed char (offset 9) receives; the existing "c" at 8 stays plain.
        p.setCaretOffset(p.getPlainText().length());
        p.toggleBoldOnSelectionOrCaret();
        p.setFontFamilyOnSelectionOrCaret("Serif");
        assertTrue(p.getStyleAtCaret().bold);
        type("ದ");
        assertTrue(p.getStyleAt(9).bold);
        assertEquals("Serif", p.getStyleAt(9).fontFamily);
        assertFalse(p.getStyleAt(8).bold);
    }

    @Test
    void listsLevelsUndoAndRedo() {
        p.insertTextAtCaret("ಒಂದು\nಎರಡು\nಮೂರು");
        p.setSelection(0, p.getPlainText().length());
        p.setListTypeOnSelectionOrCaret(Paragraph.ListType.NUMBERED);
        p.setCaretOffset(p.getPlainText().length());
        // Tab at the end of the last paragraph indents only that paragraph to level 1.
        press(KeyEvent.VK_TAB, 0);
        assertEquals(Paragraph.ListType.NUMBERED, p.getListTypeAtCaret());
        assertEquals(1, p.paragraphs().get(2).listLevel);
        assertEquals(0, p.paragraphs().get(1).listLevel);
        // The first undo reverses the indent and the second the list type; redo puts the list type
        // back.
        p.undo();
        assertEquals(0, p.paragraphs().get(2).listLevel);
        p.undo();
        assertEquals(Paragraph.ListType.NONE, p.getListTypeAtCaret());
        p.redo();
        assertEquals(Paragraph.ListType.NUMBERED, p.getListTypeAtCaret());
        p.setSelection(0, 1);                        // re-applying the same type turns it off
        p.setListTypeOnSelectionOrCaret(Paragraph.ListType.NUMBERED);
        assertEquals(Paragraph.ListType.NONE, p.paragraphs().get(0).listType);
        // Changing the list type after redo clears the redo history but leaves undo available.
        assertTrue(p.canRedo() == false && p.canUndo());
    }

    @Test
    void findReplaceWrapsAndReplacesAll() throws Exception {
        FindReplace fr = new FindReplace();
        p.insertTextAtCaret("ಕವನ ಮತ್ತು ಕವನ");
        p.setCaretOffset(5);
        // In "ಕವನ ಮತ್ತು ಕವನ" the matches start at 0 and 10; from caret 5 the next match is at 10.
        fr.find(p, "ಕವನ");
        assertEquals(10, p.getSelectionStartOffset());
        p.setCaretOffset(12);                         // nothing after the caret: wraps to the start
        fr.find(p, "ಕವನ");
        assertEquals(0, p.getSelectionStartOffset());
        fr.replace(p, "ಕವನ", "ಪದ್ಯ");                 // replace finds the next one after the caret
        assertEquals("ಕವನ ಮತ್ತು ಪದ್ಯ", p.getPlainText());
        // replaceAll blocks on a modal message dialog, so this thread polls every 50 ms (up to
        // about 5 seconds) and disposes the first showing dialog; join waits for it before the
        // text is checked.
        Thread closer = new Thread(() -> {            // replaceAll ends with a message dialog
            for (int i = 0; i < 100; i++) {
                for (Window w : Window.getWindows()) if (w instanceof JDialog && w.isShowing()) { w.dispose(); return; }
                try { Thread.sleep(50); } catch (InterruptedException e) { return; }
            }
        });
        closer.start();
        p.setCaretOffset(0);
        fr.replaceAll(p, "ಕವನ", "ಪದ್ಯ");
        closer.join();
        assertEquals("ಪದ್ಯ ಮತ್ತು ಪದ್ಯ", p.getPlainText());
    }

    @Test
    void trackedPositionsFollowEdits() {
        p.insertTextAtCaret("0123456789");
        KavanaTextPane.TrackedPosition a = p.createPosition(5), b = p.createPosition(8);
        // Trace: inserting two chars at 5 moves a from 5 to 7 and b from 8 to 10.
        p.insertTextAt(5, "\n\n");                    // at the position: it moves
        assertEquals(7, a.getOffset());
        assertEquals(10, b.getOffset());
        // Removing offsets 6 to 9 takes a (7) to 6 and shifts b from 10 back by 3 to 7.
        p.removeText(6, 3);                           // spans a: it goes to the removal start
        assertEquals(6, a.getOffset());
        assertEquals(7, b.getOffset());
    }

    private JScrollPane showInFrame() {
        // A real frame and layout give the rulers and the component-to-logical conversion real
        // sizes; the caller disposes the frame afterwards.
        JScrollPane sp = new JScrollPane(p);
        JFrame f = new JFrame();
        f.add(sp);
        f.setSize(900, 700);
        f.setVisible(true);
        f.validate();
        return sp;
    }

    @Test
    void pageSizeMarginsRulerZoomAndGoToPage() throws Exception {
        SwingUtilities.invokeAndWait(this::pageSetupInAWindow);   // shown: runs on the EDT with the painting
    }

    private void pageSetupInAWindow() {
        StringBuilder sb = new StringBuilder();
        // 120 long lines are enough text to fill more than one A4 page.
        for (int i = 0; i < 120; i++) sb.append("ಸಾಲು ").append(i).append(" ಕನ್ನಡ ಪಠ್ಯದ ಒಂದು ಉದ್ದ ವಾಕ್ಯ ಇಲ್ಲಿದೆ, ಅದು ಅಂಚುಗಳ ನಡುವೆ ಹರಿಯುತ್ತದೆ\n");
        p.insertTextAtCaret(sb.toString());
        int a4 = p.getTotalPages();
        assertTrue(a4 >= 2);
        p.setPageSize(KavanaTextPane.PageSize.A5);
        assertEquals(KavanaTextPane.PageSize.A5, p.getPageSizePreset());
        // Trace: 96 × 148 / 210 = 67.66, rounded to 68.
        assertEquals(Math.round(96 * 148 / 210.0), p.getMarginLeft());   // margins follow the size
        assertTrue(p.getTotalPages() > a4);
        p.setPageSize(KavanaTextPane.PageSize.A4);
        // A negative margin is clamped to 0.
        p.setMarginBottom(-50);
        assertEquals(0, p.getMarginBottom());

        JScrollPane sp = showInFrame();
        try {
            KavanaTextPane.Ruler ruler = (KavanaTextPane.Ruler) sp.getColumnHeader().getView();
            assertInstanceOf(KavanaTextPane.VerticalRuler.class, sp.getRowHeader().getView());
            // x is the component position of page 0's left margin, where the ruler press starts
            // before a 200-pixel drag.
            int x = (int) p.logicalToComponent(p.getPageX(0) + p.getMarginLeft(), 0).x;
            int pages = p.getTotalPages();
            ruler.dispatchEvent(new MouseEvent(ruler, MouseEvent.MOUSE_PRESSED, 0, 0, x, 5, 1, false, MouseEvent.BUTTON1));
            ruler.dispatchEvent(new MouseEvent(ruler, MouseEvent.MOUSE_DRAGGED, 0, 0, x + 200, 5, 1, false, MouseEvent.BUTTON1));
            ruler.dispatchEvent(new MouseEvent(ruler, MouseEvent.MOUSE_RELEASED, 0, 0, x + 200, 5, 1, false, MouseEvent.BUTTON1));
            // Expected 296 is the A4 left margin of 96 plus the 200-pixel drag at zoom 1.
            assertEquals(296, p.getMarginLeft());
            assertTrue(p.getTotalPages() > pages);   // narrower body: text re-flowed

            // One-element array so the listener lambda can record the last zoom it was sent.
            double[] seen = new double[1];
            p.addZoomChangeListener(z -> seen[0] = z);
            p.zoomIn();
            // Each zoom step is 0.1: 1.0 goes to 1.1, then two steps out reach 0.9.
            assertEquals(1.1, p.getZoom(), 1e-9);
            assertEquals(1.1, seen[0], 1e-9);
            p.zoomOut();
            p.zoomOut();
            assertEquals(0.9, p.getZoom(), 1e-9);
            // Re-lays out the scroll pane for the new zoom before goToPage scrolls it.
            sp.getParent().validate();
            p.goToPage(999);                           // clamped to the last page
            assertEquals(p.getTotalPages() - 1, p.getTopVisiblePageIndex());
            p.goToPage(1);
            assertEquals(0, p.getCurrentPageIndex());
            // Brings the shared pane back to zoom 1.0 for later tests.
            p.zoomIn();
        } finally {
            ((Window) sp.getTopLevelAncestor()).dispose();
        }
    }

    @Test
    void headerAndFooterAreEditedAndPaintedOnEveryPage() {
        p.insertTextAtCaret("ಪುಟ ಒಂದು");
        p.insertPageBreakAtCaret();
        p.insertTextAtCaret("ಪುಟ ಎರಡು");
        assertEquals(2, p.getTotalPages());
        int[] caretEvents = new int[1];
        // Counts caret notifications; entering header editing must fire at least one.
        p.addCaretPositionListener((d, m) -> caretEvents[0]++);
        p.editHeader();
        assertTrue(p.isEditingHeader() && caretEvents[0] > 0);
        type("ಮೇಲ್ಶೀರ್ಷಿಕೆ");
        press(KeyEvent.VK_ESCAPE, 0);
        assertFalse(p.isEditingHeaderOrFooter());
        p.editFooter();
        type("1");
        // The first flag is bold, as the undo check below shows; the footer also becomes blue
        // 14-point Serif.
        p.setFooterStyle(new KavanaTextPane.StyleInfo(true, false, false, false, false, false, Color.BLUE, null, "Serif", 14));
        p.stopEditingHeaderOrFooter();
        assertEquals("ಮೇಲ್ಶೀರ್ಷಿಕೆ", p.getHeaderText());
        assertEquals("1", p.getFooterText());
        assertEquals("ಪುಟ ಒಂದು\nಪುಟ ಎರಡು", p.getPlainText());   // header/footer are not body text

        // Sizing the pane to its preferred size lets the whole document paint into an off-screen
        // image. Each page is then checked for ink in its top-margin band and its bottom-margin
        // band.
        p.setSize(p.getPreferredSize());
        BufferedImage img = new BufferedImage(p.getWidth(), p.getHeight(), BufferedImage.TYPE_INT_RGB);
        p.paint(img.getGraphics());
        for (int page = 0; page < 2; page++) {
            java.awt.Rectangle r = p.getPageBounds(page);
            assertTrue(hasInk(img, r.x + p.getMarginLeft(), r.y + 5, 300, p.getMarginTop() - 10), "header on page " + page);
            assertTrue(hasInk(img, r.x + p.getMarginLeft(), r.y + r.height - p.getMarginBottom() + 5, 100,
                    p.getMarginBottom() - 10), "footer on page " + page);
        }
        p.undo();                                      // the footer style change is undoable
        assertFalse(p.getFooterStyle().bold);
    }

    /**
     * No bounds checks: the box must lie inside the image. White paper has red 255, so it never
     * counts as ink.
     */
    private static boolean hasInk(BufferedImage img, int x, int y, int w, int h) {
        for (int i = x; i < x + w; i++)
            for (int j = y; j < y + h; j++)
                if ((img.getRGB(i, j) >> 16 & 0xff) < 128) return true;   // red channel: black and blue ink
        return false;
    }

    @Test
    void headingsCaptionsPageBreakAndComment() {
        // Offsets: "ಪೀಠಿಕೆ" 0–5, "ಹಿನ್ನೆಲೆ" 7–14, "ವಿಷಯ" 16–19, "ಮುಕ್ತಾಯ" 21–27. Caret 8 therefore
        // lies in the second paragraph.
        p.insertTextAtCaret("ಪೀಠಿಕೆ\nಹಿನ್ನೆಲೆ\nವಿಷಯ\nಮುಕ್ತಾಯ");
        p.setCaretOffset(0);
        p.setHeadingLevelOnSelectionOrCaret(1);
        p.setCaretOffset(8);
        p.setHeadingLevelOnSelectionOrCaret(2);
        p.setCaretOffset(p.getPlainText().length());
        p.setHeadingLevelOnSelectionOrCaret(1);
        // Numbering nests: a level-2 heading under heading 1 is 1.1, and the next level-1 heading
        // is 2, each followed by two spaces.
        assertEquals(List.of("1  ಪೀಠಿಕೆ", "1.1  ಹಿನ್ನೆಲೆ", "2  ಮುಕ್ತಾಯ"), labels(KavanaNavigationPane.HEADINGS_SOURCE));

        p.setCaretOffset(17);                          // in "ವಿಷಯ"
        // Adds a caption paragraph after the caret's paragraph and returns its id; typing then
        // goes into that caption.
        long id = p.insertCaptionAfterCaret(Paragraph.CaptionKind.FIGURE);
        type("ನಕ್ಷೆ");
        assertTrue(p.isFigureCaptionParagraph(p.findParagraphIndexById(id, 0)));
        assertEquals(List.of("Figure 1: ನಕ್ಷೆ"), labels(KavanaNavigationPane.FIGURES_SOURCE));

        assertEquals(1, p.getTotalPages());
        p.setCaretOffset(p.getPlainText().length() - 4);   // before "ಮುಕ್ತಾಯ"'s last chars
        p.insertPageBreakAtCaret();
        assertEquals(2, p.getTotalPages());
        // The paragraph split by the break and everything after it moves to page index 1.
        assertEquals(1, p.getParagraphAnchor(p.getParagraphCount() - 1).pageIndex);

        p.setSelection(0, 3);
        p.addCommentOnSelection("ಪರಿಶೀಲಿಸಿ");
        p.setCaretOffset(1);
        // The caret at 1 lies inside the commented range 0 to 3, so the first removal succeeds and
        // the second finds nothing.
        assertTrue(p.removeCommentAtCaret());
        assertFalse(p.removeCommentAtCaret());
    }

    @Test
    void crossReferenceBreaksWhenItsHeadingGoesThenRelinksAndUnlinks() {
        // Offsets: "ಪೀಠಿಕೆ" 0–5, "ಪಠ್ಯ" 7–10, "ಮುಕ್ತಾಯ" from 12, so caret 12 makes the third
        // paragraph a heading.
        p.insertTextAtCaret("ಪೀಠಿಕೆ\nಪಠ್ಯ\nಮುಕ್ತಾಯ\nನೋಡಿ ");
        p.setCaretOffset(0);
        p.setHeadingLevelOnSelectionOrCaret(1);
        p.setCaretOffset(12);
        p.setHeadingLevelOnSelectionOrCaret(1);
        // Ids are read before any edit, because the first paragraph is deleted later.
        long intro = p.getParagraphInfoByIndex(0).paragraphId, end = p.getParagraphInfoByIndex(2).paragraphId;
        int[] events = new int[1];
        p.addBrokenReferencesListener(() -> events[0]++);

        p.copyCrossReferenceLinkToClipboard(intro);
        p.setCaretOffset(p.getPlainText().length());
        p.paste();
        // The pasted reference text is the heading number, a space and the heading text.
        assertTrue(p.getPlainText().endsWith("ನೋಡಿ 1 ಪೀಠಿಕೆ"));
        assertFalse(p.hasBrokenCrossReferences());

        p.removeText(0, p.getPlainText().indexOf('\n') + 1);   // delete the heading paragraph
        List<KavanaTextPane.BrokenReference> broken = p.getBrokenCrossReferences();
        assertEquals(1, broken.size());
        assertEquals(intro, broken.get(0).targetId);
        assertEquals("1 ಪೀಠಿಕೆ", broken.get(0).text);
        // Deleting the target heading fires exactly one broken-references notification.
        assertEquals(1, events[0]);

        // Points every reference to intro at the "ಮುكुक्ताय" heading instead; a single undo
        // restores the broken link.
        p.relinkCrossReferences(intro, end);
        assertFalse(p.hasBrokenCrossReferences());
        assertTrue(p.getPlainText().endsWith("ನೋಡಿ 1 ಮುಕ್ತಾಯ"));   // renumbered: now the first heading
        p.undo();
        assertTrue(p.hasBrokenCrossReferences());
        // Unlinking drops the broken link but keeps its text.
        p.unlinkBrokenCrossReferences(intro);
        assertFalse(p.hasBrokenCrossReferences());
        assertTrue(p.getPlainText().endsWith("ನೋಡಿ 1 ಪೀಠಿಕೆ"));     // text stays
    }

    @Test
    void linkPolicyDecidesCtrlClick() {
        List<String> opened = new ArrayList<>();
        // The opener is replaced so every URL that followLink opens is recorded in the list; the
        // cast requires the pane's policy to be a DefaultLinkPolicy.
        p.linkOpener = opened::add;
        ((policy.DefaultLinkPolicy) p.getLinkPolicy()).addTrustedDomain("example.org");
        p.insertTextAtCaret("example.org");
        p.setSelection(0, 11);
        p.setLinkOnSelection("https://example.org/kavana");
        assertEquals("https://example.org/kavana", p.paragraphs().get(0).attrs.get(3).link());
        assertEquals(KavanaTextPane.LinkPolicy.Action.ALLOW,
                p.followLink("https://example.org/kavana", "example.org").action);
        assertEquals(List.of("https://example.org/kavana"), opened);
        // A javascript: URL is blocked in the click context.
        assertEquals(KavanaTextPane.LinkPolicy.Action.BLOCK, p.decideLink("javascript:alert(1)", "click").action);
    }
}
