/*
 * Holds one shape's rich text as a string with one style per character, plus one alignment and one
 * paragraph style per paragraph, where paragraphs are the pieces between '\n' characters. The edit
 * methods splice these arrays together, so styles stays as long as the text and there is one
 * alignment and paragraph style per newline plus one. layout() word-wraps each paragraph at a box
 * width into Line records and caches the result for that width. Caret, hit-testing, vertical
 * movement, selection, painting and glyph collection all read that Layout. serialize and parse
 * form a compact string round trip, and toOdt writes ODF paragraph XML. fromOdt reads such XML
 * back from a DOM, once collectStyles has filled the style map it looks names up in.
 */
package gui;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextHitInfo;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * A rich-text model for one shape: text + per-character style runs + per-
 * paragraph alignment. It performs its own layout (word wrap on the shape's
 * current width) with java.awt.font and produces glyph outlines + decoration
 * rects, plus line geometry for hit-testing, caret box, and selection.
 *
 * Every edit method returns a new ShapeText.
 */
final class ShapeText {

    /** Inner padding of the text box, in shape units. */
    static final int PAD = 6;

    /**
     * One context with identity transform, antialiasing and fractional metrics, shared by line
     * layouts, empty-paragraph layouts and per-run layouts so their advances and caret positions
     * agree.
     */
    private static final FontRenderContext FRC =
            new FontRenderContext(null, true, true);

    final String text;
    /**
     * Invariant: same length as text, including an entry for every '\n' character.
     */
    final KavanaTextPane.TextStyle[] styles;        // per char
    /**
     * Invariant: length is the number of '\n' in text plus one, so even an empty text has one
     * paragraph.
     */
    final KavanaTextPane.Paragraph.Alignment[] aligns; // per paragraph
    /**
     * Same length as aligns; gives empty paragraphs their line height and is the style fallback
     * when there are no characters.
     */
    final KavanaTextPane.TextStyle[] pstyles;       // per paragraph

    /**
     * The only mutable state; written and read inside the synchronized layout() together with
     * cachedWidth.
     */
    private Layout cached;
    /**
     * Starts at -1 so the first layout() call always computes.
     */
    private double cachedWidth = -1;

    /** One laid-out visual line. */
    static final class Line {
        /**
         * For an empty paragraph, start == end; the other methods use this to recognise an empty
         * line.
         */
        int start, end;          // char offsets, end exclusive
        int para;
        /**
         * x is the alignment offset inside the available width and top is the running sum of the
         * heights of earlier lines; neither includes PAD.
         */
        double x, top, ascent, height;
        /**
         * Layout of just this line's characters, used for caret positions, hit tests and drawing.
         */
        TextLayout layout;
        /**
         * Holds the whole paragraph and is shared by all lines of that paragraph; collectGlyphs
         * re-slices it per style run.
         */
        AttributedString as;
        /**
         * Subtracting this from an absolute offset gives the index into as, e.g. paragraph
         * starting at 10: offset 13 maps to index 3.
         */
        int paraStart;           // char offset that index 0 of as maps to
    }

    /**
     * Ordered visual lines of all paragraphs, top to bottom; every paragraph contributes at least
     * one line, so the list is never empty.
     */
    static final class Layout {
        final List<Line> lines = new ArrayList<>();
        /**
         * Sum of all line heights, without padding.
         */
        double textHeight;
    }

    private ShapeText(String t, KavanaTextPane.TextStyle[] s,
               KavanaTextPane.Paragraph.Alignment[] a, KavanaTextPane.TextStyle[] ps) {
        this.text = t;
        this.styles = s;
        this.aligns = a;
        this.pstyles = ps;
    }

    /**
     * No characters and one LEFT paragraph, which satisfies the array invariants with zero
     * newlines.
     */
    static ShapeText empty(KavanaTextPane.TextStyle paragraphStyle) {
        return new ShapeText("", new KavanaTextPane.TextStyle[0],
                new KavanaTextPane.Paragraph.Alignment[]{KavanaTextPane.Paragraph.Alignment.LEFT},
                new KavanaTextPane.TextStyle[]{paragraphStyle});
    }

    int length() { return text.length(); }
    boolean isEmpty() { return text.isEmpty(); }
    int paragraphCount() { return aligns.length; }

    String plain(int from, int to) {
        // Both ends are clamped into [0, length], so offsets past either end are cut back rather
        // than rejected.
        return text.substring(clamp(from), clamp(to));
    }

    /**
     * Pins p into [0, text.length()]; e.g. with length 5, -3 gives 0 and 9 gives 5.
     */
    private int clamp(int p) { return Math.max(0, Math.min(text.length(), p)); }

    /** Paragraph index of a caret/char offset. */
    int paraOf(int off) {
        // Counts the newlines strictly before off, e.g. in "ab\ncd" offset 2 (just before the
        // break) is paragraph 0 and offset 3 is paragraph 1; negative offsets give 0.
        int k = 0;
        for (int i = 0; i < Math.min(off, text.length()); i++)
            if (text.charAt(i) == '\n') k++;
        return k;
    }

    /** Char offset of the start of paragraph k. */
    private int paraStart(int k) {
        if (k <= 0) return 0;
        int seen = 0;
        // Returns the index just after the k-th newline, e.g. in "ab\ncd" paragraph 1 starts at 3;
        // a k past the last paragraph yields text.length().
        for (int i = 0; i < text.length(); i++)
            if (text.charAt(i) == '\n' && ++seen == k) return i + 1;
        return text.length();
    }

    /** Char offset of the end of paragraph k (its '\n' or EOF). */
    private int paraEnd(int k) {
        int s = paraStart(k);
        // The end is the paragraph's own '\n', which is excluded from the paragraph's range.
        int e = text.indexOf('\n', s);
        return e < 0 ? text.length() : e;
    }

    KavanaTextPane.TextStyle styleAt(int off) {
        // The style of the character before the caret wins, so typing continues the previous run;
        // at offset 0 the first character's style is used instead.
        if (off > 0 && off <= styles.length) return styles[off - 1];
        if (off < styles.length) return styles[off];
        // Reached only when no character exists to take a style from, which is the empty text; the
        // paragraph style then decides.
        return pstyles[Math.min(paraOf(off), pstyles.length - 1)];
    }

    KavanaTextPane.Paragraph.Alignment alignmentAt(int off) {
        // The Math.min keeps an offset past the last newline inside the array.
        return aligns[Math.min(paraOf(off), aligns.length - 1)];
    }

    // ---- editing -----------------------------------------------------

    private static String normalize(String s) {
        // CRLF is replaced first so it becomes one '\n' rather than two; tabs become four spaces,
        // so no '\r' or tab ever enters text. E.g. "a\r\nb\rc" becomes "a\nb\nc".
        return s.replace("\r\n", "\n").replace('\r', '\n').replace("\t", "    ");
    }

    ShapeText insert(int pos, String s, KavanaTextPane.TextStyle st) {
        s = normalize(s);
        // Nothing to insert, including input that becomes empty after normalising, so this same
        // instance is returned.
        if (s.isEmpty()) return this;
        pos = clamp(pos);
        String nt = text.substring(0, pos) + s + text.substring(pos);
        // The style array is spliced exactly like the string: old styles before pos, st for every
        // inserted character, then the shifted rest.
        KavanaTextPane.TextStyle[] ns = new KavanaTextPane.TextStyle[nt.length()];
        System.arraycopy(styles, 0, ns, 0, pos);
        Arrays.fill(ns, pos, pos + s.length(), st);
        System.arraycopy(styles, pos, ns, pos + s.length(), styles.length - pos);

        // Each inserted newline adds one paragraph.
        int newlines = 0;
        for (int i = 0; i < s.length(); i++) if (s.charAt(i) == '\n') newlines++;
        // Computed on the old text; the paragraph holding pos keeps its index, and the new
        // paragraphs follow it.
        int p = paraOf(pos);
        KavanaTextPane.Paragraph.Alignment[] na = new KavanaTextPane.Paragraph.Alignment[aligns.length + newlines];
        KavanaTextPane.TextStyle[] np = new KavanaTextPane.TextStyle[aligns.length + newlines];
        for (int k = 0; k <= p; k++) { na[k] = aligns[k]; np[k] = pstyles[k]; }
        // New paragraphs inherit the split paragraph's alignment but take st as their paragraph
        // style. E.g. inserting "x\ny" at 1 in "ab" gives "ax\nyb" with two paragraphs, both
        // aligned like the old one.
        for (int k = 0; k < newlines; k++) { na[p + 1 + k] = aligns[p]; np[p + 1 + k] = st; }
        // Later paragraphs move up by the number of inserted newlines.
        for (int k = p + 1; k < aligns.length; k++) { na[k + newlines] = aligns[k]; np[k + newlines] = pstyles[k]; }
        return new ShapeText(nt, ns, na, np);
    }

    ShapeText delete(int from, int to) {
        from = clamp(from); to = clamp(to);
        // An empty or reversed range after clamping changes nothing and returns this instance.
        if (to <= from) return this;
        String nt = text.substring(0, from) + text.substring(to);
        KavanaTextPane.TextStyle[] ns = new KavanaTextPane.TextStyle[nt.length()];
        System.arraycopy(styles, 0, ns, 0, from);
        System.arraycopy(styles, to, ns, from, styles.length - to);

        // Both indices refer to the old text, so removed equals the number of newlines inside
        // [from, to).
        int pf = paraOf(from), pt = paraOf(to);
        int removed = pt - pf;
        KavanaTextPane.Paragraph.Alignment[] na = new KavanaTextPane.Paragraph.Alignment[aligns.length - removed];
        KavanaTextPane.TextStyle[] np = new KavanaTextPane.TextStyle[aligns.length - removed];
        // The merged paragraph keeps pf's alignment and style; paragraphs pf+1..pt are dropped.
        // E.g. delete(1,4) on "ab\ncd\nef" gives "ad\nef", keeping paragraphs 0 and 2.
        for (int k = 0; k <= pf; k++) { na[k] = aligns[k]; np[k] = pstyles[k]; }
        for (int k = pt + 1; k < aligns.length; k++) { na[k - removed] = aligns[k]; np[k - removed] = pstyles[k]; }
        return new ShapeText(nt, ns, na, np);
    }

    ShapeText applyStyle(int from, int to, Function<KavanaTextPane.TextStyle, KavanaTextPane.TextStyle> fn) {
        from = clamp(from); to = clamp(to);
        KavanaTextPane.TextStyle[] ns = styles.clone();
        // fn receives each character's current style, so a caller can change one attribute and
        // keep the rest.
        for (int i = from; i < to; i++) ns[i] = fn.apply(ns[i]);
        // styles of empty paragraphs inside the range follow the same function
        KavanaTextPane.TextStyle[] np = pstyles.clone();
        for (int k = 0; k < np.length; k++) {
            int ps = paraStart(k), pe = paraEnd(k);
            // The inclusive bounds let a collapsed range (from == to) at an empty paragraph
            // restyle that paragraph, so its caret height follows the change.
            if (ps == pe && ps >= from && ps <= to) np[k] = fn.apply(np[k]);
        }
        return new ShapeText(text, ns, aligns, np);
    }

    ShapeText setAlignment(int from, int to, KavanaTextPane.Paragraph.Alignment a) {
        // The ends may come in either order; every paragraph touched by the range, inclusive at
        // both ends, is changed.
        int pf = paraOf(Math.min(from, to));
        int pt = paraOf(Math.max(from, to));
        KavanaTextPane.Paragraph.Alignment[] na = aligns.clone();
        for (int k = pf; k <= pt && k < na.length; k++) na[k] = a;
        return new ShapeText(text, styles, na, pstyles);
    }

    ShapeText applyStyleToAll(Function<KavanaTextPane.TextStyle, KavanaTextPane.TextStyle> fn) {
        // The range [0, length] contains every paragraph start, so every empty paragraph is
        // restyled too.
        return applyStyle(0, text.length(), fn);
    }

    ShapeText setAlignmentAll(KavanaTextPane.Paragraph.Alignment a) {
        KavanaTextPane.Paragraph.Alignment[] na = new KavanaTextPane.Paragraph.Alignment[aligns.length];
        // Only the alignment array is replaced; text and both style arrays are shared with this
        // instance.
        Arrays.fill(na, a);
        return new ShapeText(text, styles, na, pstyles);
    }

    // ---- layout ------------------------------------------------------

    private static Font fontFor(KavanaTextPane.TextStyle st, int cp) {
        Font f = st.toFont();
        // cp is the character itself; when the style's font lacks a glyph for it, the logical
        // SansSerif font with the same bold, italic and size is used instead.
        if (cp > 0 && !f.canDisplay(cp)) {
            int awt = (st.bold ? Font.BOLD : 0) | (st.italic ? Font.ITALIC : 0);
            return new Font(Font.SANS_SERIF, awt, f.getSize());
        }
        return f;
    }

    private AttributedString attributed(int ps, int pe) {
        // Offsets in the result are relative to ps, and each character gets its own attribute
        // range of length one.
        AttributedString as = new AttributedString(text.substring(ps, pe));
        for (int i = ps; i < pe; i++) {
            KavanaTextPane.TextStyle st = styles[i];
            int a = i - ps;
            as.addAttribute(TextAttribute.FONT, fontFor(st, text.charAt(i)), a, a + 1);
            as.addAttribute(TextAttribute.FOREGROUND, st.color, a, a + 1);
            if (st.highlight != null)
                as.addAttribute(TextAttribute.BACKGROUND, st.highlight, a, a + 1);
            if (st.underline)
                as.addAttribute(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON, a, a + 1);
            if (st.strikethrough)
                as.addAttribute(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON, a, a + 1);
        }
        return as;
    }

    /** Full re-layout at the given box width (padding excluded). Cached by width. */
    synchronized Layout layout(double boxWidth) {
        // The cache key is the exact width; instances never change their text, so a cached layout
        // stays valid for that width.
        if (cached != null && cachedWidth == boxWidth) return cached;
        // Padding is removed on both sides, but at least 10 units are kept so the measurer always
        // gets a positive width, e.g. width 100 gives 88 and width 20 gives 10.
        final double avail = Math.max(10f, boxWidth - 2 * PAD);
        Layout L = new Layout();
        double y = 0;
        for (int k = 0; k < aligns.length; k++) {
            int ps = paraStart(k);
            int pe = paraEnd(k);
            KavanaTextPane.Paragraph.Alignment al = aligns[k];
            if (ps == pe) {
                // empty paragraph (caret lands here right after Enter) – one line,
                // styled by the paragraph style so caret geometry stays right.
                AttributedString as = new AttributedString(" ");
                // TextLayout needs at least one character, so a single space in the paragraph
                // style supplies the ascent, descent and leading of the empty line.
                as.addAttribute(TextAttribute.FONT, pstyles[k].toFont());
                TextLayout tl = new TextLayout(as.getIterator(), FRC);
                Line ln = new Line();
                // start == end marks the line as empty; caret and selection then use x 0, and
                // painting skips it.
                ln.end = ln.start = ps; ln.para = k; ln.layout = tl; ln.as = as; ln.paraStart = ps;
                ln.ascent = tl.getAscent();
                ln.height = tl.getAscent() + tl.getDescent() + tl.getLeading();
                ln.top = y;
                // With advance 0, a CENTER paragraph puts the caret at avail/2 and a RIGHT one at
                // avail.
                ln.x = alignX(al, avail, 0);
                y += ln.height;
                L.lines.add(ln);
                continue;
            }
            AttributedString as = attributed(ps, pe);
            LineBreakMeasurer m = new LineBreakMeasurer(as.getIterator(), FRC);
            // Measurer positions are relative to ps; the loop runs until the whole paragraph is
            // consumed, giving at least one line.
            while (m.getPosition() < pe - ps) {
                int s = m.getPosition();
                // Breaks at word boundaries within avail; the measurer itself splits a word that
                // is wider than avail.
                TextLayout tl = m.nextLayout((float) avail);
                int e = m.getPosition();
                Line ln = new Line();
                ln.start = ps + s; ln.end = ps + e; ln.para = k;
                ln.layout = tl; ln.as = as; ln.paraStart = ps;
                ln.ascent = tl.getAscent();
                ln.height = tl.getAscent() + tl.getDescent() + tl.getLeading();
                ln.top = y;
                // The visible advance ignores trailing spaces, so centred and right-aligned lines
                // line up on their glyphs rather than on the blank after them.
                ln.x = alignX(al, avail, tl.getVisibleAdvance());
                y += ln.height;
                L.lines.add(ln);
            }
        }
        L.textHeight = y;
        // The result is stored only after it is complete, and under the lock, so readers never see
        // a half-built layout.
        cached = L;
        cachedWidth = boxWidth;
        return L;
    }

    private static double alignX(KavanaTextPane.Paragraph.Alignment a, double avail, double adv) {
        switch (a) {
            // E.g. avail 88 and advance 40: CENTER gives 24 and RIGHT gives 48; a line wider than
            // avail gives 0. JUSTIFY and LEFT both take the default 0.
            case CENTER: return Math.max(0, (avail - adv) / 2f);
            case RIGHT: return Math.max(0, avail - adv);
            default: return 0;
        }
    }

    /** Vertical space the text needs at this width (padding included). */
    double neededHeight(double boxWidth) {
        // E.g. lines totalling 30 units give 42.
        return layout(boxWidth).textHeight + 2 * PAD;
    }

    int lineIndexFor(Layout L, int off) {
        int n = L.lines.size();
        // Scans from the first line; an offset past every line falls back to the last line.
        for (int i = 0; i < n; i++) {
            Line l = L.lines.get(i);
            // an end-of-line offset belongs to the next line when that line
            // continues the same paragraph (soft wrap); otherwise to this one.
            if (off >= l.start && off <= l.end &&
                    (off != l.end || i + 1 >= n || L.lines.get(i + 1).para != l.para))
                return i;
        }
        return n - 1;
    }

    /** {x, top, height} of the caret at offset, in text-box coordinates. */
    double[] caret(Layout L, int off) {
        // The returned x and top exclude PAD, like all Line geometry.
        Line l = L.lines.get(lineIndexFor(L, off));
        // Clamps into the line so that an offset at a soft-wrap end still maps to a valid caret
        // index.
        int idx = Math.max(0, Math.min(off - l.start, l.end - l.start));
        // Index 0 of getCaretInfo is the caret's x advance within this line's layout.
        double cx = (l.start == l.end) ? 0 : l.layout.getCaretInfo(TextHitInfo.leading(idx))[0];
        return new double[]{l.x + cx, l.top, l.height};
    }

    /** Hit-test a point (text-box coordinates) to a char offset. */
    int hit(Layout L, double x, double y) {
        Line best = L.lines.get(L.lines.size() - 1);
        // The first line whose bottom lies below y wins, so a point above the text maps to the
        // first line and one below it keeps the last line.
        for (Line l : L.lines) if (y < l.top + l.height) { best = l; break; }
        if (best.start == best.end) return best.start;
        // Only x matters; y 0 hits the line's own layout, because the row was chosen above.
        TextHitInfo hi = best.layout.hitTestChar((float) (x - best.x), 0);
        // Clamped to the line's range, so a click past the end of a soft-wrapped line stays on
        // that line.
        return Math.max(best.start, Math.min(best.end,
                best.start + hi.getInsertionIndex()));
    }

    /** Up/down: move one visual line keeping a sticky x. */
    int vertical(Layout L, int off, int dir, double goalX) {
        // dir is added to the line index; stepping above the first line goes to offset 0 and below
        // the last line goes to the text end.
        int i = lineIndexFor(L, off) + dir;
        if (i < 0) return 0;
        if (i >= L.lines.size()) return text.length();
        Line l = L.lines.get(i);
        // Hits at the target line's vertical middle with the stored goal x, so repeated moves keep
        // the column.
        return hit(L, goalX, l.top + l.height / 2);
    }

    int lineStart(Layout L, int off) { return L.lines.get(lineIndexFor(L, off)).start; }
    int lineEnd(Layout L, int off) { return L.lines.get(lineIndexFor(L, off)).end; }

    int wordLeft(int off) {
        // Skips separators leftward and then one word, e.g. in "foo  bar" offset 8 gives 5 and
        // offset 5 gives 0.
        int i = clamp(off);
        while (i > 0 && !Character.isLetterOrDigit(text.charAt(i - 1))) i--;
        while (i > 0 && Character.isLetterOrDigit(text.charAt(i - 1))) i--;
        return i;
    }

    int wordRight(int off) {
        // Mirrors wordLeft, e.g. in "foo  bar" offset 0 gives 3 and offset 3 gives 8.
        int i = clamp(off);
        while (i < text.length() && !Character.isLetterOrDigit(text.charAt(i))) i++;
        while (i < text.length() && Character.isLetterOrDigit(text.charAt(i))) i++;
        return i;
    }

    // ---- selection geometry -----------------------------------------

    /** Selection rects per line: {x, top, width, height} in text-box coords. */
    void selectionRects(Layout L, int a, int b, List<double[]> out) {
        // Accepts anchor and caret in either order.
        if (b < a) { int t = a; a = b; b = t; }
        for (Line l : L.lines) {
            // The selection's overlap with this line; e > s means some characters are covered.
            int s = Math.max(a, l.start), e = Math.min(b, l.end);
            // include the line break so EOL selection is visible
            boolean spansBreak = b > l.end && l.end >= l.start
                    && (l.end == text.length() || text.charAt(l.end) == '\n')
                    && a <= l.end;
            // Lines without overlap are skipped; a zero-width overlap is kept only at a hard
            // break, so an empty paragraph inside the selection still shows a mark.
            if (e < s || (e == s && !spansBreak)) continue;
            double x1 = (l.start == l.end) ? 0 : l.layout.getCaretInfo(TextHitInfo.leading(s - l.start))[0];
            double x2 = (l.start == l.end) ? 0 : l.layout.getCaretInfo(TextHitInfo.leading(e - l.start))[0];
            // E.g. in "ab\ncd" with selection 1..4, the first line gets 4 extra units for its
            // break and the second covers offsets 3..4.
            if (spansBreak) x2 += 4f;
            // At least 2 units wide, so an empty line in the selection is visible.
            out.add(new double[]{l.x + x1, l.top, Math.max(2f, x2 - x1), l.height});
        }
    }

    // ---- painting ----------------------------------------------------

    /** Paint text into g at offset (x,y) with the inner padding applied. */
    void paint(Graphics2D g0, double x, double y, double w, double h) {
        // an empty text has exactly one empty paragraph – still paint nothing
        if (text.isEmpty() && aligns.length <= 1) return;
        // w is the full box width; layout() removes the padding itself.
        Layout L = layout(w);
        // A copy, so the clip does not leak into the caller's Graphics; it is disposed in finally
        // even if drawing throws.
        Graphics2D g = (Graphics2D) g0.create();
        try {
            g.clip(new Rectangle2D.Double(x, y, w, h));
            for (Line l : L.lines) {
                if (l.start == l.end) continue; // empty
                // Stops at the first line whose top lies below the box; a line that only partly
                // fits is drawn and cut by the clip.
                if (y + PAD + l.top > y + h) break;
                // TextLayout draws at the baseline, which sits ascent below the line top.
                l.layout.draw(g, (float) (x + PAD + l.x), (float) (y + PAD + l.top + l.ascent));
            }
        } finally { g.dispose(); }
    }

    /**
     * Emit per-run glyph outlines plus highlight and decoration rects, offset
     * by (x,y) with the inner padding applied, to the sink.
     */
    void collectGlyphs(double x, double y, double w, double h, BiConsumer<Shape, java.awt.Color> sink) {
        // Uses the same cached layout as paint, so the outlines fall where paint would draw the
        // text.
        Layout L = layout(w);
        for (Line l : L.lines) {
            if (l.start == l.end) continue;
            if (y + PAD + l.top > y + h) break;
            double baseline = y + PAD + l.top + l.ascent;
            int i = l.start;
            while (i < l.end) {
                // Groups consecutive characters of the same style into one run, within this line
                // only.
                KavanaTextPane.TextStyle st = styles[i];
                int j = i + 1;
                while (j < l.end && styles[j].sameStyle(st)) j++;
                // Run bounds converted to indices into the paragraph's AttributedString.
                int lo = i - l.paraStart, hi = j - l.paraStart;
                // A separate layout for the run alone provides its outline and advance.
                TextLayout seg = new TextLayout(l.as.getIterator(null, lo, hi), FRC);
                // The run starts where the full line layout puts its first character, so runs keep
                // the line's own spacing and alignment.
                double sx = x + PAD + l.x + l.layout.getCaretInfo(TextHitInfo.leading(i - l.start))[0];
                double adv = seg.getAdvance();
                if (st.highlight != null)
                    sink.accept(new Rectangle2D.Double(sx, y + PAD + l.top, adv, l.height), st.highlight);
                Shape glyphs = seg.getOutline(
                        AffineTransform.getTranslateInstance(sx, baseline));
                sink.accept(glyphs, st.color);
                // About 6% of the font size with a floor of 0.6, e.g. 12pt gives 0.72 and 8pt
                // gives 0.6.
                double th = Math.max(0.6, st.toFont().getSize2D() * 0.06);
                if (st.underline)
                    sink.accept(new Rectangle2D.Double(sx, baseline + th * 1.5, adv, th), st.color);
                if (st.strikethrough)
                    sink.accept(new Rectangle2D.Double(sx, baseline - l.ascent * 0.33, adv, th), st.color);
                i = j;
            }
        }
    }

    // ---- serialization -----------------------------------------------

    private static String enc(String s) {
        // URL-encoding turns the separators '|', '^', '~', ',' and '\n' into %-escapes, so text
        // and font names cannot break the format.
        try { return java.net.URLEncoder.encode(s, "UTF-8"); }
        catch (java.io.UnsupportedEncodingException e) { throw new IllegalStateException(e); }
    }

    private static String dec(String s) {
        try { return java.net.URLDecoder.decode(s, "UTF-8"); }
        catch (java.io.UnsupportedEncodingException e) { throw new IllegalStateException(e); }
    }

    private static String hex(java.awt.Color c) {
        // Eight hex digits of ARGB, or "-" for no colour.
        return c == null ? "-" : String.format("%08x", c.getRGB());
    }

    private static java.awt.Color unhex(String s) {
        // Parsed as long because values at or above 80000000 overflow Integer.parseInt; the cast
        // keeps the same bits, and alpha is kept. E.g. "ff000000" becomes opaque black.
        return "-".equals(s) ? null : new java.awt.Color((int) Long.parseLong(s, 16), true);
    }

    /** {b,i,u,st,baseline}{color}{highlight}{fontFamily(enc)}{size}, comma separated. */
    private static String styleToken(KavanaTextPane.TextStyle s) {
        // The baseline shift is written as one digit right after the four flags; tokenStyle reads
        // exactly one character for it.
        return (s.bold ? "1" : "0") + (s.italic ? "1" : "0") + (s.underline ? "1" : "0")
                + (s.strikethrough ? "1" : "0") + s.baselineShift.ordinal() + ","
                + hex(s.color) + "," + hex(s.highlight) + "," + enc(s.fontFamily) + "," + s.fontSize;
    }

    private static KavanaTextPane.TextStyle tokenStyle(String t) {
        // The -1 limit keeps empty trailing fields, so five fields are always present for a
        // well-formed token.
        String[] f = t.split(",", -1);
        String fl = f[0];
        // Character 4 minus '0' gives back the enum ordinal that styleToken wrote.
        return KavanaTextPane.TextStyle.of(fl.charAt(0) == '1', fl.charAt(1) == '1', fl.charAt(2) == '1',
                fl.charAt(3) == '1',
                KavanaTextPane.TextStyle.BaselineShift.values()[fl.charAt(4) - '0'],
                unhex(f[1]), unhex(f[2]), dec(f[3]),
                Integer.parseInt(f[4]));
    }

    /**
     * Compact encoding of text+styles+alignment: paragraphs separated by '\n',
     * fields by '|', runs by '^'; the whole result is URL-encoded.
     *   <para>: "align|styleToken|" [ run { '^' run } ]
     *   run   : styleToken "~" enc(text)
     */
    String serialize() {
        StringBuilder sb = new StringBuilder();
        for (int k = 0; k < aligns.length; k++) {
            // Paragraph breaks become '\n' separators; the newline characters' own styles are not
            // written.
            if (k > 0) sb.append('\n');
            // Alignment is stored as an enum ordinal, so reordering that enum changes the meaning
            // of saved strings.
            sb.append(aligns[k].ordinal()).append('|').append(styleToken(pstyles[k])).append('|');
            int ps = paraStart(k), pe = paraEnd(k);
            boolean first = true;
            int i = ps;
            while (i < pe) {
                // Extends j over characters whose style matches the run's first one, emitting one
                // run per group.
                int j = i + 1;
                while (j < pe && styles[j].sameStyle(styles[i])) j++;
                if (!first) sb.append('^');
                first = false;
                sb.append(styleToken(styles[i])).append('~').append(enc(text.substring(i, j)));
                i = j;
            }
            // (empty paragraph → no runs)
        }
        // Run texts are encoded once here and again inside the whole string; parse removes the two
        // layers in reverse order.
        return enc(sb.toString());
    }

    /** null on malformed input. */
    static ShapeText parse(String encoded) {
        try {
            // The -1 limit keeps a trailing empty paragraph.
            String[] paras = dec(encoded).split("\n", -1);
            StringBuilder text = new StringBuilder();
            java.util.List<KavanaTextPane.TextStyle> st = new java.util.ArrayList<>();
            KavanaTextPane.Paragraph.Alignment[] al = new KavanaTextPane.Paragraph.Alignment[paras.length];
            KavanaTextPane.TextStyle[] ps = new KavanaTextPane.TextStyle[paras.length];
            for (int k = 0; k < paras.length; k++) {
                // The third field may be empty, meaning an empty paragraph with no runs.
                String[] part = paras[k].split("\\|", -1);
                al[k] = KavanaTextPane.Paragraph.Alignment.values()[Integer.parseInt(part[0])];
                ps[k] = tokenStyle(part[1]);
                if (k > 0) {
                    text.append('\n');
                    // separator char takes the previous paragraph's style
                    st.add(ps[k - 1]);
                }
                if (part[2].isEmpty()) continue;
                for (String run : part[2].split("\\^", -1)) {
                    // A run without '~' gives -1 here, and the resulting substring exception is
                    // turned into null below.
                    int t = run.indexOf('~');
                    KavanaTextPane.TextStyle rs = tokenStyle(run.substring(0, t));
                    String rt = dec(run.substring(t + 1));
                    text.append(rt);
                    for (int q = 0; q < rt.length(); q++) st.add(rs);
                }
            }
            return new ShapeText(text.toString(), st.toArray(new KavanaTextPane.TextStyle[0]), al, ps);
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---- ODF ---------------------------------------------------------

    private static String esc(String s) {
        // Ampersand is replaced first, so the entities added afterwards are not escaped again.
        return s.replace("&", "&amp;").replace("<", "&lt;")
                .replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String rgb(java.awt.Color c) {
        // Alpha is dropped; only the six RGB hex digits are written.
        return String.format(Locale.ROOT, "#%06x", c.getRGB() & 0xffffff);
    }

    private static void textProps(StringBuilder out, KavanaTextPane.TextStyle s) {
        out.append("<style:text-properties");
        if (s.bold) out.append(" fo:font-weight=\"bold\"");
        if (s.italic) out.append(" fo:font-style=\"italic\"");
        if (s.underline) out.append(" style:text-underline-style=\"solid\" style:text-underline-width=\"auto\" style:text-underline-color=\"font-color\"");
        if (s.strikethrough) out.append(" style:text-line-through-style=\"solid\"");
        // Superscript and subscript are written as a 58% size at a raised or lowered position.
        if (s.baselineShift == KavanaTextPane.TextStyle.BaselineShift.SUPERSCRIPT) out.append(" style:text-position=\"super 58%\"");
        else if (s.baselineShift == KavanaTextPane.TextStyle.BaselineShift.SUBSCRIPT) out.append(" style:text-position=\"sub 58%\"");
        out.append(" fo:color=\"").append(rgb(s.color)).append('"');
        if (s.highlight != null) out.append(" fo:background-color=\"").append(rgb(s.highlight)).append('"');
        out.append(" fo:font-family=\"").append(esc(s.fontFamily)).append('"');
        // The size is written in points.
        out.append(" fo:font-size=\"").append(s.fontSize).append("pt\"/>");
    }

    /**
     * ODF body fragment: one <text:p> per paragraph with <text:span> runs,
     * styles collected into paragraph-/text-styles (auto-styles list).
     */
    String toOdt(String prefix, StringBuilder autoStyles) {
        StringBuilder body = new StringBuilder();
        // Counts across all paragraphs, so every text style name in one call is distinct.
        int spanNo = 0;
        for (int k = 0; k < aligns.length; k++) {
            // prefix is put in front of every generated style name.
            String pname = prefix + "P" + k;
            String al;
            switch (aligns[k]) {
                case CENTER: al = "center"; break;
                // RIGHT maps to "end"; LEFT and any other value map to "start".
                case RIGHT: al = "end"; break;
                case JUSTIFY: al = "justify"; break;
                default: al = "start"; break;
            }
            autoStyles.append("<style:style style:name=\"").append(pname)
                    .append("\" style:family=\"paragraph\">")
                    .append("<style:paragraph-properties fo:text-align=\"").append(al).append("\"/>");
            // empty paragraphs still carry a font size via the paragraph style
            textProps(autoStyles, pstyles[k]);
            autoStyles.append("</style:style>\n");
            body.append("<text:p text:style-name=\"").append(pname).append("\">");
            int ps = paraStart(k), pe = paraEnd(k);
            int i = ps;
            while (i < pe) {
                int j = i + 1;
                while (j < pe && styles[j].sameStyle(styles[i])) j++;
                // One new text style and one span per style run, with no sharing of identical
                // styles between runs.
                String sname = prefix + "T" + (spanNo++);
                autoStyles.append("<style:style style:name=\"").append(sname)
                        .append("\" style:family=\"text\">");
                textProps(autoStyles, styles[i]);
                autoStyles.append("</style:style>\n");
                body.append("<text:span text:style-name=\"").append(sname).append("\">");
                appendOdtText(body, text.substring(i, j));
                body.append("</text:span>");
                i = j;
            }
            body.append("</text:p>");
        }
        return body.toString();
    }

    /** Escape + encode whitespace ODF-style: runs of spaces become <text:s/>. */
    private static void appendOdtText(StringBuilder out, String s) {
        int i = 0;
        // E.g. "a   b" becomes "a <text:s text:c=\"2\"/>b": the first space stays literal and the
        // rest become a count.
        while (i < s.length()) {
            char c = s.charAt(i);
            if (c == ' ') {
                int j = i;
                while (j < s.length() && s.charAt(j) == ' ') j++;
                out.append(' ');
                if (j - i > 1) out.append("<text:s text:c=\"").append(j - i - 1).append("\"/>");
                i = j;
            } else {
                // Quotes are restored because only attribute values need them escaped, not element
                // content.
                out.append(esc(String.valueOf(c)).replace("&quot;", "\""));
                i++;
            }
        }
    }

    // ---- ODT reading -------------------------------------------------

    static final String NS_TEXT = "urn:oasis:names:tc:opendocument:xmlns:text:1.0";
    /**
     * Namespace URIs of the ODF text, style and XSL-FO vocabularies; the lookups below match
     * elements and attributes by these, not by prefix.
     */
    static final String NS_STYLE = "urn:oasis:names:tc:opendocument:xmlns:style:1.0";
    static final String NS_FO = "urn:oasis:names:tc:opendocument:xmlns:xsl-fo-compatible:1.0";

    /** Index all style:style elements of doc by "family|name". */
    static void collectStyles(org.w3c.dom.Document doc, Map<String, org.w3c.dom.Element> out) {
        // A null document adds nothing; repeated calls put into the same map, and a later entry
        // with the same family and name replaces an earlier one.
        if (doc == null) return;
        org.w3c.dom.NodeList nl = doc.getElementsByTagNameNS(NS_STYLE, "style");
        for (int i = 0; i < nl.getLength(); i++) {
            org.w3c.dom.Element e = (org.w3c.dom.Element) nl.item(i);
            out.put(e.getAttributeNS(NS_STYLE, "family") + "|"
                    + e.getAttributeNS(NS_STYLE, "name"), e);
        }
    }

    private static org.w3c.dom.Element findStyle(Map<String, org.w3c.dom.Element> styles, String family, String name) {
        // Absent or empty names give null, so callers can pass an attribute value without checking
        // it first.
        return (name == null || name.isEmpty()) ? null : styles.get(family + "|" + name);
    }

    private static org.w3c.dom.Element child(org.w3c.dom.Element e, String ns, String local) {
        // Returns the first matching direct child only; deeper descendants are not searched.
        for (org.w3c.dom.Node c = e.getFirstChild(); c != null; c = c.getNextSibling())
            if (c instanceof org.w3c.dom.Element && ns.equals(c.getNamespaceURI())
                    && local.equals(c.getLocalName()))
                return (org.w3c.dom.Element) c;
        return null;
    }

    private static int ptSize(String v, int fallback) {
        // Missing or empty values keep the fallback, as do unknown units such as percentages.
        if (v == null || v.isEmpty()) return fallback;
        try {
            v = v.trim();
            double n;
            // Converts to points: 1in = 72pt, 1cm = 72/2.54pt, 1mm = 72/25.4pt and 1px = 0.75pt.
            // E.g. "0.5in" gives 36, and "10px" gives 7.5, rounded to 8.
            if (v.endsWith("pt")) n = Double.parseDouble(v.substring(0, v.length() - 2));
            else if (v.endsWith("in")) n = Double.parseDouble(v.substring(0, v.length() - 2)) * 72;
            else if (v.endsWith("cm")) n = Double.parseDouble(v.substring(0, v.length() - 2)) * 72 / 2.54;
            else if (v.endsWith("mm")) n = Double.parseDouble(v.substring(0, v.length() - 2)) * 72 / 25.4;
            else if (v.endsWith("px")) n = Double.parseDouble(v.substring(0, v.length() - 2)) * 0.75;
            else return fallback;
            // At least 1, so a tiny or zero size never reaches the font.
            return Math.max(1, (int) Math.round(n));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** Apply a style element's text-properties (walking the parent chain) over base. */
    private static KavanaTextPane.TextStyle withStyleProps(KavanaTextPane.TextStyle base,
                                                    org.w3c.dom.Element style, String family,
                                                    Map<String, org.w3c.dom.Element> styles, int depth) {
        // Depth stops after 6 parent steps, which also ends a chain whose parent names loop.
        if (style == null || depth > 6) return base;
        // The parent chain is applied first, so this style's own properties override inherited
        // ones.
        KavanaTextPane.TextStyle s = withStyleProps(base,
                findStyle(styles, family, style.getAttributeNS(NS_STYLE, "parent-style-name")),
                family, styles, depth + 1);
        org.w3c.dom.Element tp = child(style, NS_STYLE, "text-properties");
        if (tp == null) return s;
        String w = tp.getAttributeNS(NS_FO, "font-weight");
        if (!w.isEmpty())
            s = s.withBold("bold".equals(w) || (w.matches("\\d+") && Integer.parseInt(w) >= 600));
        String it = tp.getAttributeNS(NS_FO, "font-style");
        if (!it.isEmpty()) s = s.withItalic("italic".equals(it) || "oblique".equals(it));
        String u = tp.getAttributeNS(NS_STYLE, "text-underline-style");
        if (!u.isEmpty()) s = s.withUnderline(!"none".equals(u));
        String st = tp.getAttributeNS(NS_STYLE, "text-line-through-style");
        if (!st.isEmpty()) s = s.withStrikethrough(!"none".equals(st));
        String pos = tp.getAttributeNS(NS_STYLE, "text-position");
        // Any other value, such as "0%", resets to NORMAL.
        if (!pos.isEmpty())
            s = s.withBaselineShift(pos.startsWith("super") ? KavanaTextPane.TextStyle.BaselineShift.SUPERSCRIPT
                    : pos.startsWith("sub") ? KavanaTextPane.TextStyle.BaselineShift.SUBSCRIPT
                    : KavanaTextPane.TextStyle.BaselineShift.NORMAL);
        String col = tp.getAttributeNS(NS_FO, "color");
        // Only six-digit hex colours are accepted; other forms leave the inherited colour.
        if (col.matches("#[0-9a-fA-F]{6}"))
            s = s.withColor(new java.awt.Color(Integer.parseInt(col.substring(1), 16)));
        String bg = tp.getAttributeNS(NS_FO, "background-color");
        if (bg.matches("#[0-9a-fA-F]{6}"))
            s = s.withHighlight(new java.awt.Color(Integer.parseInt(bg.substring(1), 16)));
        else if ("transparent".equals(bg)) s = s.withHighlight(null);
        String fam = tp.getAttributeNS(NS_FO, "font-family");
        if (fam.isEmpty()) fam = tp.getAttributeNS(NS_STYLE, "font-name");
        // Quotes around names such as 'Liberation Serif' are removed.
        if (!fam.isEmpty()) s = s.withFontFamily(fam.replace("'", ""));
        // Without a readable font-size the inherited size stays.
        s = s.withFontSize(ptSize(tp.getAttributeNS(NS_FO, "font-size"), s.fontSize));
        return s;
    }

    /**
     * Gathers the same arrays as the fields while reading ODF and keeps the same invariants.
     */
    private static final class Builder {
        final StringBuilder text = new StringBuilder();
        final java.util.List<KavanaTextPane.TextStyle> styles = new java.util.ArrayList<>();
        final java.util.List<KavanaTextPane.Paragraph.Alignment> aligns = new java.util.ArrayList<>();
        final java.util.List<KavanaTextPane.TextStyle> pstyles = new java.util.ArrayList<>();

        void startParagraph(KavanaTextPane.Paragraph.Alignment a, KavanaTextPane.TextStyle ps) {
            // Every paragraph after the first is preceded by a '\n' styled with the previous
            // paragraph's style, as parse also does.
            if (!aligns.isEmpty()) {
                text.append('\n');
                styles.add(pstyles.get(pstyles.size() - 1));
            }
            aligns.add(a);
            pstyles.add(ps);
        }

        void add(String s, KavanaTextPane.TextStyle st) {
            text.append(s);
            for (int i = 0; i < s.length(); i++) styles.add(st);
        }
    }

    /** ODT text:p / text:h / text:list children → ShapeText. */
    static ShapeText fromOdt(org.w3c.dom.Element textBox, Map<String, org.w3c.dom.Element> styles) {
        // Only direct children in the text namespace are read; other elements are skipped.
        Builder b = new Builder();
        for (org.w3c.dom.Node c = textBox.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (!(c instanceof org.w3c.dom.Element) || !NS_TEXT.equals(c.getNamespaceURI())) continue;
            String ln = c.getLocalName();
            if ("p".equals(ln) || "h".equals(ln))
                readParagraph((org.w3c.dom.Element) c, styles, b);
            else if ("list".equals(ln))
                readList((org.w3c.dom.Element) c, styles, b);
        }
        // A box with no paragraphs becomes an empty text in the default style.
        if (b.aligns.isEmpty()) return empty(KavanaTextPane.TextStyle.defaultStyle());
        return new ShapeText(b.text.toString(),
                b.styles.toArray(new KavanaTextPane.TextStyle[0]),
                b.aligns.toArray(new KavanaTextPane.Paragraph.Alignment[0]),
                b.pstyles.toArray(new KavanaTextPane.TextStyle[0]));
    }

    /**
     * Each child element is treated as an item, and paragraphs and nested lists inside it are read
     * in document order; no bullet or number text is added.
     */
    private static void readList(org.w3c.dom.Element list, Map<String, org.w3c.dom.Element> styles, Builder b) {
        for (org.w3c.dom.Node c = list.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (!(c instanceof org.w3c.dom.Element)) continue;
            for (org.w3c.dom.Node d = c.getFirstChild(); d != null; d = d.getNextSibling())
                if (d instanceof org.w3c.dom.Element && NS_TEXT.equals(d.getNamespaceURI())) {
                    if ("p".equals(d.getLocalName()) || "h".equals(d.getLocalName()))
                        readParagraph((org.w3c.dom.Element) d, styles, b);
                    else if ("list".equals(d.getLocalName()))
                        readList((org.w3c.dom.Element) d, styles, b);
                }
        }
    }

    private static void readParagraph(org.w3c.dom.Element p, Map<String, org.w3c.dom.Element> styles, Builder b) {
        // Absent style names give null, and the default style is then used unchanged.
        org.w3c.dom.Element ps = findStyle(styles, "paragraph",
                p.getAttributeNS(NS_TEXT, "style-name"));
        KavanaTextPane.TextStyle base = withStyleProps(KavanaTextPane.TextStyle.defaultStyle(), ps,
                "paragraph", styles, 0);
        KavanaTextPane.Paragraph.Alignment al = KavanaTextPane.Paragraph.Alignment.LEFT;
        // alignment lives in the paragraph-properties, possibly via parent chain
        int depth = 0;
        // Walks from the paragraph's own style through its parents, and the first non-empty
        // text-align wins.
        for (org.w3c.dom.Element st = ps; st != null && depth <= 6;
             st = findStyle(styles, "paragraph", st.getAttributeNS(NS_STYLE, "parent-style-name")), depth++) {
            org.w3c.dom.Element pp = child(st, NS_STYLE, "paragraph-properties");
            String ta = pp == null ? "" : pp.getAttributeNS(NS_FO, "text-align");
            if (!ta.isEmpty()) {
                // "end" and "right" both mean RIGHT; "start", "left" and unknown values mean LEFT.
                al = "center".equals(ta) ? KavanaTextPane.Paragraph.Alignment.CENTER
                        : ("end".equals(ta) || "right".equals(ta)) ? KavanaTextPane.Paragraph.Alignment.RIGHT
                        : "justify".equals(ta) ? KavanaTextPane.Paragraph.Alignment.JUSTIFY
                        : KavanaTextPane.Paragraph.Alignment.LEFT;
                break;
            }
        }
        b.startParagraph(al, base);
        // Inline content starts from the paragraph style, and spans refine it.
        readInline(p, base, styles, b, al);
    }

    private static void readInline(org.w3c.dom.Element parent, KavanaTextPane.TextStyle st,
                            Map<String, org.w3c.dom.Element> styles, Builder b,
                            KavanaTextPane.Paragraph.Alignment al) {
        for (org.w3c.dom.Node c = parent.getFirstChild(); c != null; c = c.getNextSibling()) {
            // st carries the style built up by enclosing spans and the paragraph style.
            if (c.getNodeType() == org.w3c.dom.Node.TEXT_NODE) {
                // collapse the XML formatting whitespace of indented exports
                String t = c.getNodeValue().replace("\n", " ");
                // Text is added with the inherited style.
                if (!t.isEmpty()) b.add(t, st);
                continue;
            }
            if (!(c instanceof org.w3c.dom.Element)
                    || !NS_TEXT.equals(c.getNamespaceURI())) continue;
            org.w3c.dom.Element e = (org.w3c.dom.Element) c;
            switch (e.getLocalName()) {
                case "span":
                    // The span's text style is applied over the inherited one, so nested spans
                    // combine.
                    readInline(e, withStyleProps(st, findStyle(styles, "text",
                            e.getAttributeNS(NS_TEXT, "style-name")), "text", styles, 0),
                            styles, b, al);
                    break;
                case "s": {
                    // Defaults to one space when c is absent or not a number; the count is then
                    // kept within 1..200, e.g. c="1000" gives 200.
                    int n = 1;
                    try {
                        String cnt = e.getAttributeNS(NS_TEXT, "c");
                        if (!cnt.isEmpty()) n = Integer.parseInt(cnt);
                    } catch (NumberFormatException ignore) { /* n = 1 */ }
                    b.add(" ".repeat(Math.max(1, Math.min(n, 200))), st);
                    break;
                }
                case "tab":
                    // Four spaces, the same as normalize uses for tabs.
                    b.add("    ", st);
                    break;
                case "line-break":
                    // A line break starts a new paragraph with the current alignment, and the
                    // current run style becomes its paragraph style.
                    b.startParagraph(al, st);
                    break;
                case "a":
                    readInline(e, st, styles, b, al); // hyperlinks keep their text styled
                    break;
                default:
                    break; // other inline elements are skipped
            }
        }
    }
}
