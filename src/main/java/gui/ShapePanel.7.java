package gui;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class ShapePanel extends JComponent implements KavanaTextPane.CanvasExtension {

    private final KavanaTextPane canvas;

    /* Live, immutable list, swapped on edits; readers iterate a stable snapshot. */
    private volatile List<Shape> shapes = Collections.emptyList();

    /* Per-shape slot geometry: page-relative offset plus the page's origin. */
    private static final class Resolved {
        final int page;
        final double relX;
        final double relY;
        final double w;
        final double h;
        final double pageOriginX;
        final double pageOriginY;

        Resolved(int page, double relX, double relY, double w, double h, double pox, double poy) {
            this.page = page;
            this.relX = relX;
            this.relY = relY;
            this.w = w;
            this.h = h;
            pageOriginX = pox;
            pageOriginY = poy;
        }

        double absX() {
            return pageOriginX + relX;
        }

        double absY() {
            return pageOriginY + relY;
        }
    }

    private final Map<Long, Resolved> resolved = new HashMap<>();
    /**
     * When false, the cached entries in resolved may be stale.
     */
    private boolean resolvedValid = false;

    /* Selected shape ids; selectedId is the primary pick. */
    private long selectedId = -1;
    /**
     * Insertion order is kept, so iteration follows selection order.
     */
    private final Set<Long> selection = new LinkedHashSet<>();

    private Color defaultFill = new Color(0x4F81BD);
    private Color defaultStroke = new Color(0x2F4F7F);
    private float defaultStrokeWidth = 2f;

    private enum Drag {
        NONE, DRAW, MOVE, RESIZE, ROTATE, TEXT
    }

    private Drag drag = Drag.NONE;

    /** The open text box's id; -1 when not editing. */
    private long editingId = -1;

    /** Edit caret + selection anchor; a collapsed selection is a mere blinking caret. */
    private int caret, anchor;

    /** Remembered x for vertical caret motion; -1 when unset. */
    private double goalX = -1;

    /** Pending style for the next typed text; cleared when the caret moves. */
    private KavanaTextPane.TextStyle typingStyle;

    /** True while keystrokes are coalescing into the already-open undo snapshot. */
    private boolean burstOpen = false;
    private boolean caretOn = true;

    /** Caret blink timer, created on first edit. */
    private Timer blinkTimer;

    /** Last colors returned by {@link #toolbarColors()}, for {@link #syncToolbarColors}'s change check. */
    private Color[] lastToolbarColors;
    private boolean toolbarColorsKnown;

    private int lastOdtImportSkipped = 0, lastOdtImportCount = 0;

    /** Enters text editing on a text box, with the caret at {@code offset} (the end of the text when negative). */
    private void startEditing(long id, int offset) {
        int i = indexOf(id);
        // Shapes without text cannot be edited as text.
        if (i < 0 || shapes.get(i).text == null) {
            return;
        }
        setSel(id);
        editingId = id;
        int len = shapes.get(i).text.length();
        // A negative offset means the end of the text. Larger offsets clamp to the length.
        caret = anchor = offset < 0 ? len : Math.min(offset, len);
        goalX = -1;
        typingStyle = null;
        burstOpen = false;
        caretOn = true;
        if (blinkTimer == null) {
            // The timer is created once and reused. It keeps toggling after editing stops, but
            // repaints only while editing.
            blinkTimer = new Timer(530, ev -> {
                caretOn = !caretOn;
                if (editingId >= 0) {
                    repaint();
                }
            });
        }
        blinkTimer.restart();
        requestFocusInWindow();
        repaint();
    }

    public void stopEditing() {
        if (editingId < 0) {
            return;
        }
        editingId = -1;
        typingStyle = null;
        burstOpen = false;
        if (blinkTimer != null) {
            blinkTimer.stop();
        }
        repaint();
    }

    /** Stops editing once the edited shape is gone or is no longer the only selected shape. */
    private void syncEditWithSelection() {
        if (editingId < 0) {
            return;
        }
        // Editing ends when the edited shape disappears or the selection becomes anything other
        // than exactly that shape.
        if (editingShape() == null || selection.size() != 1 || !selection.contains(editingId)) {
            stopEditing();
        }
    }

    /** Ends the current undo burst so the next edit opens a new one. */
    private void closeBurst() {
        burstOpen = false;
    }

    private void openBurst() {
        // Consecutive edits share one undo snapshot. Caret moves, clicks and style changes close
        // the burst, so the next edit starts a new undo step.
        if (!burstOpen) {
            beginEdit();
            burstOpen = true;
        }
    }

    private int selMin() {
        return Math.min(caret, anchor);
    }

    private int selMax() {
        return Math.max(caret, anchor);
    }

    /** Style for newly typed characters: the pending style if set, else the style at {@code off}. */
    private KavanaTextPane.TextStyle typingStyleFor(ShapeText t, int off) {
        return typingStyle != null ? typingStyle : t.styleAt(off);
    }

    /** Installs new text into the shape, growing it to fit, and moves the caret. */
    private void commitText(Shape sh, ShapeText t, int newCaret) {
        Shape ns = sh.withText(t);
        double need = t.neededHeight(sh.w);
        // The 0.01 slack keeps rounding noise from growing the box on every keystroke. Math.ceil
        // rounds up to whole units. Example: need 40.3 with h 40 gives a new height of 41.
        boolean grew = need > sh.h + 0.01;
        if (grew) {
            ns = ns.withBounds(sh.dx, sh.dy, sh.w, Math.ceil(need), sh.flipH, sh.flipV);
        }
        int i = indexOf(sh.id);
        // Copy-on-write: readers holding the old list never see a partial update.
        List<Shape> next = new ArrayList<>(shapes);
        next.set(i, ns);
        shapes = Collections.unmodifiableList(next);
        if (grew) {
            resolvedValid = false;
            // Only shapes that push body text make the canvas lay out again. Any growth still
            // invalidates the cached slot geometry.
            if (ns.pushesText()) {
                canvas.relayoutForExtension();
            }
        }
        // Clamped so the caret never leaves 0..length.
        caret = anchor = Math.max(0, Math.min(newCaret, t.length()));
        goalX = -1;
        caretOn = true;
        if (blinkTimer != null) {
            blinkTimer.restart();            /* keeps the caret visible while typing */
        }
        repaint();
    }

    /** Inserts text at the caret, replacing any selection. */
    private void typeText(String s) {
        Shape sh = editingShape();
        if (sh == null || s.isEmpty()) {
            return;
        }
        openBurst();
        ShapeText t = sh.text;
        int a = selMin(), b = selMax();
        // With a selection, the style is sampled one position into the replaced run rather than at
        // its start. A pending typingStyle wins over both.
        KavanaTextPane.TextStyle st = typingStyle != null ? typingStyle : (b > a ? t.styleAt(a + 1) : t.styleAt(a));
        if (b > a) {
            t = t.delete(a, b);
        }
        ShapeText t2 = t.insert(a, s, st);
        // The caret advances by the growth measured after the insert, not by s.length(). Example:
        // typing "ab" at offset 3 puts the caret at 5.
        commitText(sh, t2, a + (t2.length() - t.length()));
    }

    /** Deletes the selection, or else one character or word before or after the caret. */
    private void deleteText(boolean forward, boolean word) {
        Shape sh = editingShape();
        if (sh == null) {
            return;
        }
        ShapeText t = sh.text;
        int a = selMin(), b = selMax();
        if (a == b) {
            if (forward) {
                b = word ? t.wordRight(a) : Math.min(t.length(), a + 1);
            } else {
                a = word ? t.wordLeft(a) : Math.max(0, a - 1);
            }
        }
        // Deleting at the start or end of the text opens no undo snapshot.
        if (b <= a) {
            return;
        }
        openBurst();
        commitText(sh, t.delete(a, b), a);
    }

    /** Moves the caret within the edited text box, optionally extending the selection. */
    private void moveCaret(int pos, boolean extend, boolean keepGoal) {
        Shape sh = editingShape();
        if (sh == null) {
            return;
        }
        // Clamped to 0..length. Any caret move discards the pending typing style and the undo
        // burst.
        caret = Math.max(0, Math.min(pos, sh.text.length()));
        if (!extend) {
            anchor = caret;
        }
        if (!keepGoal) {
            goalX = -1;
        }
        typingStyle = null;
        closeBurst();
        caretOn = true;
        if (blinkTimer != null) {
            blinkTimer.restart();
        }
        repaint();
    }

    private boolean editKeyPressed(KeyEvent e) {
        Shape sh = editingShape();
        if (sh == null) {
            return false;
        }
        ShapeText t = sh.text;
        boolean shift = e.isShiftDown(), mod = e.isMetaDown() || e.isControlDown(), alt = e.isAltDown();
        int menuMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
        boolean cmd = (e.getModifiersEx() & menuMask) != 0;
        ShapeText.Layout L = t.layout(sh.w);
        switch (e.getKeyCode()) {
            case KeyEvent.VK_ESCAPE -> {
                stopEditing();
                return true;
            }
            case KeyEvent.VK_ENTER -> {
                typeText("\n");
                return true;
            }
            case KeyEvent.VK_BACK_SPACE -> {
                // Word deletion happens with Alt, or with Ctrl/Meta when that key is not the
                // platform menu shortcut key.
                deleteText(false, alt || (mod && !cmd));
                return true;
            }
            case KeyEvent.VK_DELETE -> {
                deleteText(true, alt || (mod && !cmd));
                return true;
            }
            case KeyEvent.VK_LEFT -> {
                // Plain Left with a selection collapses to the selection start instead of stepping
                // one character.
                if (selMin() != selMax() && !shift && !mod && !alt) {
                    moveCaret(selMin(), false, false);
                } else {
                    // Line start needs Meta to be down and also to be the menu shortcut key. Other
                    // Ctrl/Meta/Alt combinations fall through to word motion.
                    if (mod && cmd && e.isMetaDown()) {
                        moveCaret(t.lineStart(L, caret), shift, false);
                    } else {
                        if (!alt && !mod) {
                            moveCaret(caret - 1, shift, false);
                        } else {
                            moveCaret(t.wordLeft(caret), shift, false);
                        }
                    }
                }
                return true;
            }
            case KeyEvent.VK_RIGHT -> {
                if (selMin() != selMax() && !shift && !mod && !alt) {
                    moveCaret(selMax(), false, false);
                } else {
                    if (e.isMetaDown()) {
                        moveCaret(t.lineEnd(L, caret), shift, false);
                    } else {
                        if (!alt && !mod) {
                            moveCaret(caret + 1, shift, false);
                        } else {
                            moveCaret(t.wordRight(caret), shift, false);
                        }
                    }
                }
                return true;
            }
            case KeyEvent.VK_UP, KeyEvent.VK_DOWN -> {
                // goalX is captured on the first vertical move only. keepGoal=true keeps it across
                // later Up/Down moves, so the column survives short lines.
                if (goalX < 0) {
                    goalX = t.caret(L, caret)[0];
                }
                moveCaret(t.vertical(L, caret, e.getKeyCode() == KeyEvent.VK_UP ? -1 : 1, goalX), shift, true);
                return true;
            }
            case KeyEvent.VK_HOME -> {
                moveCaret(mod ? 0 : t.lineStart(L, caret), shift, false);
                return true;
            }
            case KeyEvent.VK_END -> {
                moveCaret(mod ? t.length() : t.lineEnd(L, caret), shift, false);
                return true;
            }
            case KeyEvent.VK_A -> {
                // Select-all takes only the menu shortcut key. Otherwise false lets the key fall
                // through.
                if (cmd) {
                    anchor = 0;
                    caret = t.length();
                    typingStyle = null;
                    closeBurst();
                    repaint();
                    return true;
                }
                return false;
            }
            default -> {
                return false;
            }
        }
    }

    private void editKeyTyped(KeyEvent e) {
        if (editingShape() == null) {
            return;
        }
        char c = e.getKeyChar();
        // Ctrl/Meta chords are shortcuts, not text, and are left unconsumed.
        if (e.isControlDown() || e.isMetaDown()) {
            return;
        }
        // Control characters, DEL and undefined chars are dropped. Enter reaches the text through
        // keyPressed as "\n".
        if (c == KeyEvent.CHAR_UNDEFINED || c < ' ' || c == 0x7F) {
            return;
        }
        typeText(String.valueOf(c));
        e.consume();
    }

    /** Whether the point lies inside the box, at least a border band away from its edges. */
    private boolean inTextArea(Shape sh, Resolved r, Point2D.Double lp) {
        // The band is at least 3 logical units, or 5 screen pixels at the current zoom. Example:
        // zoom 0.5 gives 10, and zoom 2 gives 3 because 2.5 is below the floor.
        double band = Math.max(3, 5 / canvas.getZoom());
        return lp.x >= r.absX() + band && lp.x <= r.absX() + r.w - band && lp.y >= r.absY() + band && lp.y <= r.absY() + r.h - band;
    }

    /** Text offset under the point, with the box's text inset applied. */
    private int textOffsetAt(Shape sh, Resolved r, Point2D.Double lp) {
        ShapeText.Layout L = sh.text.layout(sh.w);
        // The 6.0 inset must match the translate in paintTextEditing, or clicks and the drawn
        // caret disagree.
        return sh.text.hit(L, lp.x - r.absX() - 6.0, lp.y - r.absY() - 6.0);
    }

    private boolean pressInEditedText(MouseEvent e) {
        Shape sh = editingShape();
        Resolved r = sh == null ? null : resolved.get(sh.id);
        if (r == null) {
            return false;
        }
        Point2D.Double lp = toLogical(e.getPoint());
        if (!inTextArea(sh, r, lp)) {
            return false;
        }
        int off = textOffsetAt(sh, r, lp);
        closeBurst();
        typingStyle = null;
        goalX = -1;
        if (e.getClickCount() >= 2) {
            // Double click selects the word ending at wordRight(off), measured back from that end.
            int end = sh.text.wordRight(off), start = sh.text.wordLeft(end);
            anchor = start;
            caret = end;
        } else {
            caret = off;
            // Shift-click keeps the existing anchor and extends the selection.
            if (!e.isShiftDown()) {
                anchor = off;
            }
        }
        drag = Drag.TEXT;
        caretOn = true;
        repaint();
        return true;
    }

    private void dragInEditedText(MouseEvent e) {
        Shape sh = editingShape();
        Resolved r = sh == null ? null : resolved.get(sh.id);
        if (r == null) {
            return;
        }
        caret = textOffsetAt(sh, r, toLogical(e.getPoint()));
        goalX = -1;
        repaint();
    }

    /** Paints the selection highlight, or else the caret, of the edited text box. */
    private void paintTextEditing(Graphics2D lg) {
        Shape sh = editingShape();
        Resolved r = sh == null ? null : resolved.get(sh.id);
        if (r == null) {
            return;
        }
        // Works on a copy so the clip and translate do not leak into later painting. The copy is
        // disposed in finally.
        Graphics2D g = (Graphics2D) lg.create();
        try {
            g.clip(new Rectangle2D.Double(r.absX(), r.absY(), r.w, r.h));
            g.translate(r.absX() + 6.0, r.absY() + 6.0);
            ShapeText.Layout L = sh.text.layout(sh.w);
            if (anchor != caret) {
                List<double[]> rects = new ArrayList<>();
                sh.text.selectionRects(L, anchor, caret, rects);
                // The alpha byte 0x55 (about 33%) keeps the text under the highlight readable.
                g.setColor(new Color(0x553B82F6, true));
                for (double[] q : rects) {
                    g.fill(new Rectangle2D.Double(q[0], q[1], q[2], q[3]));
                }
            } else if (caretOn) {
                double[] c = sh.text.caret(L, caret);
                g.setColor(Color.BLACK);
                // The caret is at least 1 logical unit wide and at least 1 screen pixel when
                // zoomed out. Example: zoom 0.5 gives 2.
                g.fill(new Rectangle2D.Double(c[0], c[1], Math.max(1, 1 / canvas.getZoom()), c[2]));
            }
        } finally {
            g.dispose();
        }
    }

    /** Text boxes in the selection. */
    private List<Shape> selectedTextBoxes() {
        List<Shape> out = new ArrayList<>();
        for (Shape s : selectedShapes()) {
            if (s.text != null) {
                out.add(s);
            }
        }
        return out;
    }

    /** Styles the edited text's selection (or the pending style), or else all text of the selected text boxes. */
    @Override
    public boolean applyTextStyle(Function<KavanaTextPane.TextStyle, KavanaTextPane.TextStyle> change) {
        Shape sh = editingShape();
        if (sh != null) {
            int a = selMin(), b = selMax();
            if (b > a) {
                closeBurst();
                beginEdit();
                // commitText collapses the selection onto the caret. The anchor is restored
                // afterwards so the styled range stays selected.
                int keepCaret = caret, keepAnchor = anchor;
                commitText(sh, sh.text.applyStyle(a, b, change), keepCaret);
                anchor = keepAnchor;
            } else {
                typingStyle = change.apply(typingStyleFor(sh.text, a));
                ShapeText t2 = sh.text.applyStyle(a, a, change);
                // This is a reference comparison. The shapes list is replaced only when applyStyle
                // returned a new text, and no undo snapshot is taken here.
                if (t2 != sh.text) {
                    List<Shape> next = new ArrayList<>(shapes);
                    next.set(indexOf(sh.id), sh.withText(t2));
                    shapes = Collections.unmodifiableList(next);
                }
            }
            requestFocusInWindow();
            repaint();
            return true;
        }
        List<Shape> boxes = selectedTextBoxes();
        if (boxes.isEmpty()) {
            return false;
        }
        // One undo snapshot covers every selected box. Boxes grow afterwards because a new style
        // can change the text height.
        beginEdit();
        Map<Long, Shape> changes = new HashMap<>();
        for (Shape s : boxes) {
            changes.put(s.id, s.withText(s.text.applyStyleToAll(change)));
        }
        replaceShapes(changes);
        growBoxes(changes.keySet());
        return true;
    }

    /** Whether the color buttons act on selected shapes: only when shapes are selected and no text is being edited. */
    private boolean colorButtonsAct() {
        return editingShape() == null && !selectedShapes().isEmpty();
    }

    @Override
    public boolean applyTextColor(Color c) {
        if (c == null || !colorButtonsAct()) {
            return false;
        }
        defaultStroke = c;
        /* outlines that were hidden get a visible width */
        List<Shape> sel = selectedShapes();
        // If the default width is 0, hidden outlines get 2 so they become visible.
        float w = defaultStrokeWidth > 0 ? defaultStrokeWidth : 2f;
        boolean anyHidden = false;
        for (Shape s : sel) {
            anyHidden |= s.strokeWidth <= 0;
        }
        // A width is passed only when some selected shape has no visible outline.
        restyleSelected(null, c.getRGB() | (c.getAlpha() << 24), anyHidden ? w : null, false);
        return true;
    }

    @Override
    public boolean applyHighlightColor(Color c) {
        if (!colorButtonsAct()) {
            return false;
        }
        if (c != null) {
            // applyHighlightColor always reaches setSelectedFill(c), even when c is null.
            defaultFill = c;       /* a null fill keeps the last real fill as the default */
        }
        setSelectedFill(c);
        return true;
    }

    /** Outline and fill of the primary selected shape, or null when the color buttons don't act on shapes. */
    @Override
    public Color[] toolbarColors() {
        if (!colorButtonsAct()) {
            return null;
        }
        List<Shape> sel = selectedShapes();
        // The primary pick is selectedId when present in the selection. Otherwise it is the last
        // selected shape.
        Shape panel = sel.get(sel.size() - 1);
        for (Shape s : sel) {
            if (s.id == selectedId) {
                panel = s;
            }
        }
        // Zero width or zero alpha reports no outline. Linear types never report a fill.
        Color outline = panel.strokeWidth > 0 && panel.stroke >>> 24 != 0 ? color(panel.stroke) : null;
        Color fillC = !panel.type.isLinear() && panel.fill >>> 24 != 0 ? color(panel.fill) : null;
        return new Color[]{outline, fillC};
    }

    /** Notifies the canvas, later on the EDT, when {@link #toolbarColors()} has changed. */
    private void syncToolbarColors() {
        Color[] now = toolbarColors();
        // toolbarColorsKnown separates "never reported" from a reported null. Without it, a first
        // null result would equal the initial null and never be sent.
        if (toolbarColorsKnown && Arrays.equals(now, lastToolbarColors)) {
            return;
        }
        toolbarColorsKnown = true;
        lastToolbarColors = now;
        // Deferred to the EDT, after the current selection change has finished.
        SwingUtilities.invokeLater(canvas::notifyExtensionSelectionChanged);
    }

    @Override
    public boolean applyAlignment(KavanaTextPane.Paragraph.Alignment alignment) {
        Shape sh = editingShape();
        if (sh != null) {
            closeBurst();
            beginEdit();
            int keepCaret = caret, keepAnchor = anchor;
            commitText(sh, sh.text.setAlignment(selMin(), selMax(), alignment), keepCaret);
            anchor = keepAnchor;
            requestFocusInWindow();
            return true;
        }
        List<Shape> boxes = selectedTextBoxes();
        if (boxes.isEmpty()) {
            return false;
        }
        beginEdit();
        Map<Long, Shape> changes = new HashMap<>();
        for (Shape s : boxes) {
            changes.put(s.id, s.withText(s.text.setAlignmentAll(alignment)));
        }
        replaceShapes(changes);
        return true;
    }

    /** Keeps every listed text box at least tall enough for its own text (boxes grow down, never clip). */
    private void growBoxes(Collection<Long> ids) {
        Map<Long, Shape> grown = new HashMap<>();
        for (long id : ids) {
            int i = indexOf(id);
            if (i < 0) {
                continue;
            }
            Shape s = shapes.get(i);
            if (s.text == null) {
                continue;
            }
            double need = s.text.neededHeight(s.w);
            // Same 0.01 slack and whole-unit rounding as commitText. Boxes grow, never shrink.
            if (need > s.h + 0.01) {
                grown.put(id, s.withBounds(s.dx, s.dy, s.w, Math.ceil(need), s.flipH, s.flipV));
            }
        }
        if (!grown.isEmpty()) {
            replaceShapes(grown);
        }
    }

    private boolean copyEditedText(Clipboard cb, boolean cut) {
        Shape sh = editingShape();
        if (sh == null) {
            return false;
        }
        int a = selMin(), b = selMax();
        if (b > a) {
            try {
                cb.setContents(new StringSelection(sh.text.plain(a, b)), null);
            } catch (IllegalStateException ignored) {
                return true;         /* clipboard unavailable */
            }
            if (cut) {
                // The selection is non-empty here, so the direction is irrelevant and exactly the
                // copied range is removed.
                deleteText(false, false);
            }
        }
        return true;
    }

    private boolean pasteEditedText(Clipboard cb) {
        if (editingShape() == null) {
            return false;
        }
        try {
            if (cb.isDataFlavorAvailable(DataFlavor.stringFlavor)) {
                // Closing the burst before and after makes a paste its own undo step, not merged
                // with adjacent typing.
                this.closeBurst();
                Object data = cb.getData(DataFlavor.stringFlavor);
                if (data instanceof String) {
                    typeText((String) data);
                }
                this.closeBurst();
            }
        } catch (Exception ignored) {
        }
        return true;
    }

    public int getLastOdtImportSkippedCount() {
        return lastOdtImportSkipped;
    }

    public int getLastOdtImportCount() {
        return lastOdtImportCount;
    }

    private static String inches(double px) {
        // Pixels become inches with four decimals. Locale.ROOT forces a '.' separator. Example:
        // 1.5×DPI px gives "1.5000in".
        return String.format(Locale.ROOT, "%.4fin", px / KavanaTextPane.DPI);
    }

    private static String hex(int argb) {
        // Alpha is dropped. Example: 0x804F81BD gives "#4f81bd".
        return String.format(Locale.ROOT, "#%06x", argb & 0xFFFFFF);
    }

    private static String pct(int argb) {
        // The alpha byte becomes a rounded percent. Example: 0x80 gives 128×100/255 ≈ 50.2, so
        // "50%".
        return Math.round((argb >>> 24) * 100.0 / 255.0) + "%";
    }

    /** The shared arrowhead marker, emitted only when some shape is an arrow. */
    @Override
    public String odtCommonStyles() {
        for (Shape s : shapes) {
            if (s.type == ShapeType.ARROW || s.type == ShapeType.DOUBLE_ARROW) {
                // The marker is emitted once if any arrow exists, and null otherwise.
                return "<draw:marker draw:name=\"Arrow\" svg:viewBox=\"0 0 20 30\" svg:d=\"m10 0-10 30h20z\"/>";
            }
        }
        return null;
    }

    @Override
    public String odtParagraphShapes(long paragraphId, StringBuilder autoStyles) {
        return odtShapesXml(s -> s.anchorId == paragraphId, s -> s, autoStyles, false);
    }

    /** Header or footer shapes, placed relative to the page; footer shapes are shifted down by the first page's height. */
    @Override
    public String odtHeaderFooterShapes(boolean footer, StringBuilder autoStyles) {
        double pageH = canvas.getTotalPages() > 0 ? canvas.getPageBounds(0).height : (double) 0;
        // Footer shapes are moved below the first page's height. pageH is 0 when there are no
        // pages.
        return odtShapesXml(s -> s.isFurniture() && s.inFooter() == footer, s -> s.inFooter() ? s.withBounds(s.dx, pageH + s.dy, s.w, s.h, s.flipH, s.flipV) : s, autoStyles, true);
    }

    /** The shared emitter: one draw:g per group, geometry taken after {@code view} maps each shape.
     *  {@code pageRel} picks the vertical frame of reference: the page instead of the paragraph. */
    private String odtShapesXml(Predicate<Shape> belongs, Function<Shape, Shape> view, StringBuilder autoStyles, boolean pageRel) {
        List<Shape> list = shapes;
        StringBuilder out = null;
        Set<Long> groupsDone = new HashSet<>();
        // z is the index in the whole shape list, so z-indices keep their global order across
        // separate calls.
        for (int z = 0; z < list.size(); z++) {
            Shape s0 = list.get(z);
            if (!belongs.test(s0)) {
                continue;
            }
            Shape s = view.apply(s0);
            // Built lazily, so the method returns null when no shape belongs.
            if (out == null) {
                out = new StringBuilder();
            }
            if (s.groupId == 0) {
                appendOdtShape(out, autoStyles, s, z, false, s.pushesText(), pageRel);
                continue;
            }
            // A group is emitted once, at the position of its first matching member. Its z-index
            // is that member's index.
            if (!groupsDone.add(s.groupId)) {
                continue;
            }
            boolean pushes = false;
            int members = 0;
            for (Shape m : list) {
                if (m.groupId == s.groupId && belongs.test(m)) {
                    members++;
                    pushes |= m.pushesText();
                }
            }
            // A group with fewer than two matching members here is written as a plain shape, with
            // no draw:g wrapper.
            if (members < 2) {      /* a group with a single member here is written as a plain shape */
                appendOdtShape(out, autoStyles, s, z, false, s.pushesText(), pageRel);
            } else {
                String gstyle = "KG" + s.groupId;
                // The group wraps nothing if any member pushes text, and otherwise lets text run
                // through. Horizontal position is always page-relative.
                autoStyles.append("<style:style style:name=\"").append(gstyle).append("\" style:family=\"graphic\">").append("<style:graphic-properties").append(pushes ? " style:wrap=\"none\" style:run-through=\"foreground\"" : " style:wrap=\"run-through\" style:run-through=\"foreground\"").append(" style:horizontal-pos=\"from-left\" style:horizontal-rel=\"page\" style:vertical-pos=\"from-top\" style:vertical-rel=\"").append(pageRel ? "page" : "paragraph").append("\"/></style:style>\n");
                out.append("<draw:g draw:style-name=\"").append(gstyle).append("\" draw:name=\"Group ").append(s.groupId).append("\" draw:z-index=\"").append(z).append("\" text:anchor-type=\"paragraph\">");
                for (int zz = 0; zz < list.size(); zz++) {
                    Shape m = list.get(zz);
                    if (m.groupId == s.groupId && belongs.test(m)) {
                        appendOdtShape(out, autoStyles, view.apply(m), zz, true, pushes, pageRel);
                    }
                }
                out.append("</draw:g>");
            }
        }
        return out == null ? null : out.toString();
    }

    private static String odtPosition(Shape s, double w, double h) {
        // Unrotated or non-rotatable shapes get plain svg:x/svg:y.
        if (s.rot != 0 && s.type.isRotatable()) {
            /* Rotation about the centre, expressed as a rotation about the origin followed by a
             * translation to where the rotated top-left corner lands. */
            double a = Math.toRadians(s.rot);
            double cx = s.dx + w / 2, cy = s.dy + h / 2;
            // Rotating about the centre is written as a rotation about the origin plus a
            // translation to where the rotated top-left corner lands. Example: w=100, h=50, rot=90
            // gives tx = cx + 25 = dx + 75 and ty = cy - 50 = dy - 25.
            double tx = cx - (w / 2 * Math.cos(a) - h / 2 * Math.sin(a));
            double ty = cy - (w / 2 * Math.sin(a) + h / 2 * Math.cos(a));
            // The angle goes out in radians with the opposite sign of s.rot, with nine decimals so
            // the corner does not drift after a round trip.
            return " draw:transform=\"rotate (" + String.format(Locale.ROOT, "%.9f", -a) + ") translate (" + inches(tx) + " " + inches(ty) + ")\"";
        }
        return " svg:x=\"" + inches(s.dx) + "\" svg:y=\"" + inches(s.dy) + "\"";
    }

}
