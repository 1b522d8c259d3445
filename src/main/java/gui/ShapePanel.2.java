package gui;
import java.awt.datatransfer.DataFlavor;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A transparent layer over the canvas that holds and edits its shapes.
 *
 * Coordinate space: everything here is the logical canvas space. A shape is
 * anchored to a paragraph and offset from it by (dx,dy); resolving a shape
 * yields its page and its position relative to that page's origin.
 */
public class ShapePanel extends javax.swing.JComponent implements KavanaTextPane.CanvasExtension {
    private final KavanaTextPane canvas;

    /**
     * The model — an immutable snapshot. Never edited in place: every change
     * installs a fresh list, so readers iterate it lock-free from any thread.
     */
    private volatile java.util.List<Shape> shapes = java.util.Collections.emptyList();
    private final java.util.Map<Long, Resolved> resolved = new java.util.HashMap<>();
    private final java.util.Map<Long, Integer> hintIndex = new java.util.HashMap<>();
    private final java.util.Map<Long, Integer> furniturePage = new java.util.HashMap<>();
    /**
     * False makes ensureResolved rebuild the resolved positions before they are read.
     */
    private boolean resolvedValid = false;
    private long nextShapeId = 1;

    /**
     * Where a shape sits this layout pass, in page-relative coordinates, plus
     * the origin of its page.
     */
    private static final class Resolved {
        final int page;
        // Page-relative position and size.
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

        // Absolute canvas coordinates
        double absX() { return pageOriginX + relX; }
        double absY() { return pageOriginY + relY; }
    }

    /**
     * -1 means no primary selected shape.
     */
    private long selectedId = -1;

    /**
     * Insertion order is kept, so the selection has a stable order.
     */
    private final Set<Long> selection = new LinkedHashSet<>(); // 1+ selected shapes
    private long nextGroupId = 1; // per-panel group id minter (see Shape.groupId)
    private static final DataFlavor SHAPES_FLAVOR = makeFlavor();

    private int caret;

    // ---- Clipboard flavor ----------------------------------------------------

    /** The shapes on the clipboard, or null when it holds none in the shape format. */
    private static java.util.List<Shape> clipboardShapes(java.awt.datatransfer.Clipboard cb) {
        // A null flavor means the shape format is unavailable, which is treated as no shapes on
        // the clipboard.
        if (SHAPES_FLAVOR == null) return null;
        try {
            if (!cb.isDataFlavorAvailable(SHAPES_FLAVOR)) return null;
            Object data = cb.getData(SHAPES_FLAVOR);
            if (!(data instanceof String)) return null;
            java.util.List<Shape> list = parseShapes((String) data);
            // Callers never get an empty list: an empty parse reads as no shapes, and any
            // clipboard or parse exception as null.
            return list.isEmpty() ? null : list;
        } catch (Exception e) {
            return null;
        }
    }

    /** Paste through the canvas when shapes can be pasted. Returns false
     *  otherwise. */
    public boolean pasteShapes() {
        // Returns true once handed to the canvas, without knowing whether shapes were actually
        // placed.
        if (!canPaste()) return false;
        canvas.paste();
        return true;
    }

    /** Paste the clipboard's shapes. {@code nearOriginal}: keep document
     *  position when the original anchor still exists, offset slightly so the
     *  copy reads as a copy. Otherwise the shapes go below the caret's
     *  paragraph. */
    private boolean pasteShapes(java.awt.datatransfer.Clipboard cb, boolean nearOriginal) {
        java.util.List<Shape> parsed = clipboardShapes(cb);
        if (parsed == null) return false;
        // Group ids are remapped to fresh ones so pasted members can't join an
        // existing group; members of one copied group keep sharing their new id.
        java.util.Map<Long, Long> remap = new java.util.HashMap<>();
        java.util.List<Shape> fresh = new java.util.ArrayList<>();
        for (Shape src : parsed) {
            long g = src.groupId;
            // Group id 0 means ungrouped and stays 0. The remap is keyed by the source id, so
            // copied groups 5, 5, 9 with nextGroupId at 3 become 3, 3, 4.
            if (g != 0) g = remap.computeIfAbsent(g, k -> nextGroupId++);
            fresh.add(src.withGroup(g));
        }
        // A copy whose anchor paragraph still exists stays near the original;
        // otherwise it takes the caret path.
        boolean nearOrig = nearOriginal
                && canvas.findParagraphIndexById(fresh.get(0).anchorId, 0) >= 0;
        // Source geometry spread — preserved relative so a multi-selection pastes
        // as a group even when its members anchor to different paragraphs.
        double minDx = Double.MAX_VALUE, minDy = Double.MAX_VALUE, maxRight = -Double.MAX_VALUE;
        for (Shape s : fresh) {
            minDx = Math.min(minDx, s.dx); minDy = Math.min(minDy, s.dy);
            maxRight = Math.max(maxRight, s.dx + s.w);
        }
        KavanaTextPane.ParagraphAnchor caretAnchor = null;
        double shiftX = 0, shiftY = 0;
        if (nearOrig) {
            // Same anchors, nudged.
            shiftY = 16; shiftX = 16;
        } else {
            int[] caret = canvas.getCaretPosition();
            caretAnchor = canvas.getParagraphAnchor(caret[0]);
            // Returns before beginEdit, so a paste with no caret paragraph records no edit.
            if (caretAnchor == null) return false; // nothing to anchor to
            // Keep the group within the destination page width.
            java.awt.Rectangle pb = canvas.getPageBounds(caretAnchor.pageIndex);
            // The right edge is pulled in first and the left edge is then pushed back to 0, so for
            // a group wider than the page the left edge wins. Example: page width 500, minDx 40,
            // maxRight 560 gives shiftX -60, then -40, and the right edge ends at 520.
            if (maxRight > pb.width)            shiftX = pb.width - maxRight;
            if (minDx + shiftX < 0)             shiftX = -minDx;
            // Puts the topmost shape 4 units below the caret paragraph's first line, and every
            // other shape keeps its vertical offset from it. Example: firstLineHeight 18, minDy 30
            // gives shiftY -8, so the top shape's dy becomes 22.
            shiftY = caretAnchor.firstLineHeight + 4 - minDy;
        }
        beginEdit();
        java.util.List<Shape> next = new java.util.ArrayList<>(shapes);
        java.util.List<Long> pasted = new java.util.ArrayList<>();
        boolean anyText = false;
        for (Shape src : fresh) {
            Shape s = src.withId(nextShapeId++);
            // Mode 0 is the body; 2 is treated as the footer zone and any other nonzero value as
            // the header zone.
            int pmode = hfMode();
            if (pmode != 0 && s.isFurniture() && s.inFooter() == (pmode == 2)) {
                // Header/footer shape pasted into its own zone: offset in place.
                s = s.withBounds(s.dx + 16, s.dy + 16, s.w, s.h, s.flipH, s.flipV);
            } else if (pmode != 0) {
                // Pasted into the header/footer zone from elsewhere: place it in
                // the zone of the visible page, keeping the group's relative
                // layout, clamped to the zone.
                java.awt.Rectangle vb = canvas.getVisibleRect();
                java.awt.geom.Point2D.Double vc = canvas.componentToLogical(vb.getCenterX(), vb.getCenterY());
                int pg = canvas.getPageIndexForLogicalY(vc.y);
                java.awt.Rectangle pbx = canvas.getPageBounds(pg);
                // The footer zone starts at the body's bottom on that page; the header zone starts
                // at the page top.
                double zoneTop = pmode == 2 ? canvas.getBodyBottomOnPage(pg) : 0;
                double[] cl = clampShape(s, pmode == 2,
                        pbx.x + s.dx, pbx.y + zoneTop + 4 + (s.dy - minDy), s.w, s.h);
                s = furnitureShape(s, pmode == 2, (int) cl[0], cl[1], cl[2], s.w, s.h, s.flipH, s.flipV);
            } else if (nearOrig && canvas.findParagraphIndexById(s.anchorId, 0) >= 0) {
                s = s.withBounds(s.dx + shiftX, s.dy + shiftY, s.w, s.h, s.flipH, s.flipV);
            } else {
                // Orphaned body anchor: re-home this shape to the caret paragraph,
                // keeping its relative offset within the group so the selection
                // pastes as a group.
                KavanaTextPane.ParagraphAnchor a = caretAnchor;
                // In near-original mode caretAnchor was never fetched, so an orphaned member looks
                // up the caret paragraph here and resets the shift for it.
                if (a == null) {
                    int[] caret = canvas.getCaretPosition();
                    a = canvas.getParagraphAnchor(caret[0]);
                    // No paragraph to anchor to: skip this shape and give back the id just minted,
                    // so ids stay contiguous.
                    if (a == null) { nextShapeId--; continue; }
                    shiftX = 0; shiftY = a.firstLineHeight + 4 - minDy;
                }
                s = s.withAnchor(a.paragraphId, s.dx + shiftX, s.dy + shiftY);
            }
            next.add(s);
            pasted.add(s.id);
            anyText |= s.pushesText();
        }
        if (pasted.isEmpty()) return false;
        // The whole list is replaced in one volatile write, keeping the snapshot rule for
        // lock-free readers.
        shapes = java.util.Collections.unmodifiableList(next);
        selection.clear();
        selection.addAll(pasted);
        // The last pasted shape becomes the primary selection.
        selectedId = pasted.get(pasted.size() - 1);
        // Forces the next ensureResolved to recompute positions, including the new shapes.
        resolvedValid = false;
        repaint();
        // A pushing shape entered the model: reflow so the body lines move.
        if (anyText) canvas.relayoutForExtension();
        return true;
    }

    /** Pastes into the text being edited, or else pastes shapes — near the
     *  originals when something is selected. */
    @Override
    public boolean pasteFromClipboard(java.awt.datatransfer.Clipboard cb) {
        if (isEditingText()) return pasteEditedText(cb);
        // A current selection decides between pasting near the originals and pasting at the caret.
        return pasteShapes(cb, hasSelection());
    }

    /** Duplicate ⇒ copy + paste in place with a slight offset. Stays local to
     *  this panel (no clipboard round-trip). */
    public void duplicateSelected() {
        java.util.List<Shape> sel = selectedShapes();
        if (sel.isEmpty()) return;
        beginEdit();
        java.util.Map<Long, Long> groupMap = new java.util.HashMap<>();
        java.util.List<Shape> next = new java.util.ArrayList<>(shapes);
        java.util.List<Long> added = new java.util.ArrayList<>();
        boolean anyText = false;
        for (Shape src : sel) {
            // Same remap as paste: members of one source group share one fresh id, and ungrouped
            // stays 0.
            long g = src.groupId == 0 ? 0 : groupMap.computeIfAbsent(src.groupId, k -> nextGroupId++);
            Shape s = src.withId(nextShapeId++).withGroup(g).withBounds(src.dx + 16, src.dy + 16, src.w, src.h, src.flipH, src.flipV);
            // A duplicated header/footer shape inherits its source's page, or 0 when none is
            // recorded.
            if (s.isFurniture()) furniturePage.put(s.id, furniturePage.getOrDefault(src.id, 0));
            next.add(s);
            added.add(s.id);
            anyText |= s.pushesText(); // a duplicated push shape pushes too
        }
        shapes = java.util.Collections.unmodifiableList(next);
        selection.clear();
        selection.addAll(added);
        selectedId = added.get(added.size() - 1);
        resolvedValid = false;
        repaint();
        // A duplicated push shape entered the model: reflow so the body lines move.
        if (anyText) canvas.relayoutForExtension();
    }

    /** Raise the selected shapes above the others. */
    public void bringToFront() { reorderSelected(true); }
    /** Lower the selected shapes below the others. */
    public void sendToBack()   { reorderSelected(false); }

    /** Restyle the selection. A {@code null} color makes it transparent. */
    public void setSelectedFill(java.awt.Color c)   { restyleSelected(c == null ? 0 : (c.getRGB() | (c.getAlpha()<<24)), null, null, true); }
    /**
     * A null color stores 0, and a zero alpha byte reads back as null from
     * getShapeFill/getShapeStroke.
     */
    public void setSelectedStroke(java.awt.Color c) { restyleSelected(null, c == null ? 0 : (c.getRGB() | (c.getAlpha()<<24)), null, false); }
    /**
     * Stroke width is clamped to be non-negative.
     */
    public void setSelectedStrokeWidth(float w)     { restyleSelected(null, null, Math.max(0, w), false); }

    /** Logical size + position of a shape, resolved from its anchor; null when unresolved. */
    public java.awt.geom.Rectangle2D getShapeLogicalBounds(long id) {
        // The resolved cache may be stale after an edit, so it is refreshed before reading.
        ensureResolved();
        Resolved r = resolved.get(id);
        return r == null ? null : new java.awt.geom.Rectangle2D.Double(r.absX(), r.absY(), r.w, r.h);
    }
    public java.awt.Color getShapeFill(long id) {
        // Any color with alpha 0 is reported as null, which is the same as transparent.
        int i = indexOf(id); return (i >= 0 && (shapes.get(i).fill >>> 24) != 0) ? color(shapes.get(i).fill) : null;
    }
    public java.awt.Color getShapeStroke(long id) {
        int i = indexOf(id); return (i >= 0 && (shapes.get(i).stroke >>> 24) != 0) ? color(shapes.get(i).stroke) : null;
    }
    public float getShapeStrokeWidth(long id) {
        int i = indexOf(id); return i < 0 ? 0f : shapes.get(i).strokeWidth;
    }
    public int getShapePage(long id) {
        ensureResolved();
        Resolved r = resolved.get(id);
        return r == null ? -1 : r.page;
    }
    /** A shape's kind, or null if unknown. */
    public ShapeType getShapeType(long id) {
        int i = indexOf(id); return i < 0 ? null : shapes.get(i).type;
    }

    /** Move a shape so its logical top-left is at (logicalX, logicalY), keeping
     *  the anchor + dx/dy representation. A grouped shape moves its whole group. */
    public void moveShapeTo(long id, double logicalX, double logicalY) {
        int i = indexOf(id); if (i < 0) return;
        beginEdit();
        Shape s = shapes.get(i);
        ensureResolved();
        Resolved r = resolved.get(id);
        // Group members drag as a body: the same translation applies to each
        // shape's own top-left.
        if (s.groupId != 0 && r != null) {
            java.util.List<Shape> members = new java.util.ArrayList<>();
            java.util.Map<Long, java.awt.geom.Rectangle2D.Double> boxes = new java.util.HashMap<>();
            for (Shape m : shapes) {
                if (m.groupId != s.groupId) continue;
                Resolved mr = resolved.get(m.id);
                if (mr == null) continue;
                members.add(m);
                boxes.put(m.id, new java.awt.geom.Rectangle2D.Double(mr.absX(), mr.absY(), mr.w, mr.h));
            }
            replaceShapes(moveShapesBy(members, boxes,
                    logicalX - r.absX(), logicalY - r.absY()));
        } else {
            replaceShape(reanchored(s, logicalX, logicalY, s.w, s.h, s.flipH, s.flipV));
        }
        if (r != null) repaint();
    }

    /** Resize a shape to an explicit logical size (top-left held). */
    public void resizeShape(long id, double w, double h) {
        int i = indexOf(id); if (i < 0) return;
        Shape s = shapes.get(i);
        beginEdit();
        // dx and dy are unchanged, so the top-left is held; negative sizes are clamped to 0.
        replaceShape(s.withBounds(s.dx, s.dy, Math.max(0, w), Math.max(0, h), s.flipH, s.flipV));
    }

    /** Select every shape. */
    public void selectAllShapes() {
        selectShapes(getShapeIds());
    }

    // ---- Grouping ------------------------------------------------------------

    /** 2+ selected, not all already one group (ungrouped members, mixed
     *  groups, or 2+ distinct groups). */
    public boolean canGroup() {
        java.util.List<Shape> sel = selectedShapes();
        if (sel.size() < 2) return false;
        // A first member with group 0 is always groupable; otherwise grouping is allowed only if
        // some member carries a different group id.
        long g = sel.get(0).groupId;
        if (g == 0) return true;
        for (Shape s : sel) if (s.groupId != g) return true;
        return false;
    }

    /** Any selected shape belongs to a group. */
    public boolean canUngroup() {
        for (Shape s : selectedShapes()) if (s.groupId != 0) return true;
        return false;
    }

    /** A whole group is selected (not just a member of a mixed selection). */
    public boolean isGroupSelected() {
        java.util.List<Shape> sel = selectedShapes();
        // True when 2+ selected shapes all share one nonzero group id; it does not check that
        // every member of that group is selected.
        return sel.size() >= 2 && sel.get(0).groupId != 0 && !canGroup();
    }

    /** Group the selection under one fresh group id. Refused (returns 0) when
     *  the selection can't be grouped or spans more than one page; otherwise
     *  returns the new group id, or 0 when the grouping failed. */
    public long groupSelected() {
        if (!canGroup()) return 0;
        java.util.List<Shape> sel = selectedShapes();
        if (!sameSinglePage(sel)) return 0;
        beginEdit();
        return doGroup(sel);
    }

    private boolean sameSinglePage(java.util.List<Shape> sel) {
        ensureResolved();
        // -2 means no page seen yet. Any unresolved member refuses, so an empty or partly orphaned
        // selection never passes on a guessed page.
        int page = -2;
        for (Shape s : sel) {
            Resolved r = resolved.get(s.id);
            if (r == null) return false; // unresolvable (orphan): refuse to guess
            if (page == -2) page = r.page;
            else if (page != r.page) return false;
        }
        return true;
    }

    /** Gives the shapes one new group id, re-homing them first when they don't
     *  share an anchor. Returns the new group id, or 0 when nothing resolves or
     *  re-homing fails. */
    private long doGroup(java.util.List<Shape> sel) {
        ensureResolved();
        java.awt.geom.Rectangle2D.Double u = unionAbs(sel);
        if (u == null) return 0;
        boolean sharedAnchor = true;
        for (Shape s : sel) if (s.anchorId != sel.get(0).anchorId) sharedAnchor = false;
        java.util.Map<Long, Shape> moved = null;
        if (!sharedAnchor) {
            java.util.Map<Long, java.awt.geom.Rectangle2D.Double> boxes = new java.util.HashMap<>();
            for (Shape s : sel) {
                Resolved r = resolved.get(s.id);
                if (r != null) boxes.put(s.id, new java.awt.geom.Rectangle2D.Double(r.absX(), r.absY(), r.w, r.h));
            }
            moved = rehome(sel, boxes, u, new java.awt.geom.Rectangle2D.Double(u.x, u.y, u.width, u.height));
            if (moved.isEmpty()) return 0;
        }
        // The group id is minted only after re-homing succeeded, so a refused grouping consumes no
        // id.
        long g = nextGroupId++;
        java.util.Map<Long, Shape> changes = new java.util.HashMap<>();
        for (Shape s : sel) {
            // Shapes that re-homing did not return keep their current anchor and offsets.
            Shape n = (moved != null && moved.containsKey(s.id)) ? moved.get(s.id) : s;
            changes.put(s.id, n.withGroup(g));
        }
        replaceShapes(changes);
        canvas.relayoutForExtension();
        return g;
    }

    /** Strip every group id from the selection. */
    public void ungroupSelected() {
        java.util.Map<Long, Shape> changes = new java.util.HashMap<>();
        for (Shape s : selectedShapes()) if (s.groupId != 0) changes.put(s.id, s.withGroup(0));
        if (changes.isEmpty()) return;
        beginEdit();
        replaceShapes(changes);
        canvas.relayoutForExtension();
    }

    /** Union of a set of shapes' absolute visual bounds. null when none resolve. */
    private java.awt.geom.Rectangle2D.Double unionAbs(java.util.Collection<Shape> list) {
        java.awt.geom.Rectangle2D.Double u = null;
        for (Shape s : list) {
            Resolved r = resolved.get(s.id); if (r == null) continue;
            // Uses visual bounds, so rotated shapes count with their turned extent.
            java.awt.geom.Rectangle2D.Double b = s.visualBounds(r.absX(), r.absY());
            if (u == null) u = b; else u.add(b);
        }
        return u;
    }

    // ---- Caption insertion ----

    /** The selection's anchor paragraph is a figure caption. */
    public boolean selectionHasCaption() {
        java.util.List<Shape> sel = selectedShapes();
        if (sel.isEmpty()) return false;
        int idx = canvas.findParagraphIndexById(sel.get(0).anchorId,
                hintIndex.getOrDefault(sel.get(0).id, 0));
        return idx >= 0 && canvas.isFigureCaptionParagraph(idx);
    }

    /** Insert Caption: groups the selection first when it can be grouped, then
     *  inserts a caption paragraph after the figure's anchor and re-anchors the
     *  figure to it. When the anchor already is a caption, focuses its end
     *  instead. Returns false when no caption could be made. */
    public boolean insertCaptionForSelection() {
        java.util.List<Shape> sel = selectedShapes();
        if (sel.isEmpty()) return false;
        // 2+ selected ⇒ group first so the figure is ONE moving unit.
        if (canGroup()) {
            if (groupSelected() == 0) return false;
            // Grouping installed new shapes carrying the group id, so the selection is read again
            // rather than reusing the old list.
            sel = selectedShapes();
        }
        ensureResolved();
        Shape first = sel.get(0);
        int anchorIdx = canvas.findParagraphIndexById(first.anchorId,
                hintIndex.getOrDefault(first.id, 0));
        // The anchor paragraph no longer exists, so there is nothing to put a caption after.
        if (anchorIdx < 0) return false;
        if (canvas.isFigureCaptionParagraph(anchorIdx)) {
            // Already captioned: re-focus the existing caption, insert nothing.
            canvas.focusParagraphEnd(anchorIdx);
            return true;
        }
        java.awt.geom.Rectangle2D.Double u = unionAbs(sel);
        if (u == null) return false;
        // Snapshot the figure's absolute geometry BEFORE the caption paragraph
        // exists: inserting it shifts later paragraphs, so the re-anchor must
        // work from absolutes.
        java.util.Map<Long, java.awt.geom.Rectangle2D.Double> boxes = new java.util.HashMap<>();
        for (Shape s : sel) {
            Resolved r = resolved.get(s.id);
            if (r != null) boxes.put(s.id, new java.awt.geom.Rectangle2D.Double(r.absX(), r.absY(), r.w, r.h));
        }
        long captionId = canvas.insertFigureCaptionParagraphAfter(anchorIdx);
        if (captionId < 0) return false;
        java.util.Map<Long, Shape> changes = new java.util.HashMap<>();
        for (Shape s : sel) {
            java.awt.geom.Rectangle2D.Double b = boxes.get(s.id); if (b == null) continue;
            // Anchor to the caption: x relative to the page, y relative to the
            // figure's top, with wrapping turned on.
            changes.put(s.id, s.withAnchor(captionId, b.x - pageLeftOf(s), b.y - u.y).withWrap(true));
        }
        replaceShapes(changes);
        canvas.relayoutForExtension();
        // Hand the keystrokes to the caption.
        setSel(-1L);
        canvas.requestFocusInWindow();
        return true;
    }

    private double pageLeftOf(Shape s) {
        Resolved r = resolved.get(s.id);
        return r == null ? 0 : r.pageOriginX;
    }

    /** Current rotation of a shape, in degrees. */
    public double getShapeRotation(long id) {
        int i = indexOf(id); return i < 0 ? 0 : shapes.get(i).rot;
    }

    /** Vertex count of a shape, or 0 for kinds without one. */
    public int getShapeSides(long id) {
        int i = indexOf(id); if (i < 0) return 0;
        Shape s = shapes.get(i);
        // Kinds by their declaration position in ShapeType.
        switch (s.type.ordinal()) {
            case 6:
            case 7:
                return 3;
            case 8:
                return 4;
            case 9:
            case 10:
                return sidesOf(s);
            default:
                return 0;
        }
    }

    /** The body outline of a shape in logical coordinates. Null when the
     *  shape is unknown or its anchor is unresolved. */
    public java.awt.Shape getShapeOutline(long id) {
        ensureResolved();
        int i = indexOf(id); Resolved r = resolved.get(id);
        return (i < 0 || r == null) ? null : bodyPath(shapes.get(i), r.absX(), r.absY());
    }

    /** The anchor paragraph of a shape, or 0 if unknown. */
    long anchorIdOf(long id) {
        int i = indexOf(id); return i < 0 ? 0 : shapes.get(i).anchorId;
    }

    /** Whether a shape is currently mirrored. */
    public boolean isShapeFlippedHorizontally(long id) { int i = indexOf(id); return i >= 0 && shapes.get(i).flipH; }
    public boolean isShapeFlippedVertically(long id)   { int i = indexOf(id); return i >= 0 && shapes.get(i).flipV; }

    /** Absolute visual bounds of a shape, as opposed to the logical box of
     *  {@link #getShapeLogicalBounds}. Null when unresolved. */
    public java.awt.geom.Rectangle2D getShapeVisualBounds(long id) {
        ensureResolved();
        int i = indexOf(id); Resolved r = resolved.get(id);
        return (i >= 0 && r != null) ? shapes.get(i).visualBounds(r.absX(), r.absY()) : null;
    }

    /** Set a rotatable shape's rotation (degrees); no-op when unchanged. */
    public void setShapeRotation(long id, double degrees) {
        int i = indexOf(id); if (i < 0 || !shapes.get(i).type.isRotatable()) return;
        ensureResolved();
        Shape s = shapes.get(i);
        Resolved r = resolved.get(id); if (r == null) return;
        // Comparing the normalised angle to the stored one within 1e-9 avoids recording an edit
        // that changes nothing.
        if (Math.abs(normDeg(degrees) - s.rot) < 1e-9) return;   // no change ⇒ no noop edit
        beginEdit();
        Shape t = s.withRot(degrees);
        // Re-anchoring at the current absolute position keeps the shape where it is while the
        // rotation changes.
        replaceShape(reanchored(t, r.absX(), r.absY(), s.w, s.h, s.flipH, s.flipV));
    }

    // ---- Turn: rotate / flip the selection in place ----

    /** Gate for Rotate/Flip: something is selected and no text box is among it. */
    public boolean canTurn() {
        java.util.List<Shape> sel = selectedShapes();
        if (sel.isEmpty()) return false;
        for (Shape s : sel)
            if (s.type == ShapeType.TEXTBOX) return false;
        return true;
    }

    /** Rotate every selected shape by {@code degrees} about the center of the
     *  selection's union. Placed wholesale via {@link #placeAll}. */
    public boolean rotateSelected(double degrees) { return turnSelected(degrees, false, false); }

    /** Mirror the selection about the center of its union, horizontally or
     *  vertically. */
    public boolean flipSelected(boolean horizontal) {
        // Horizontal sets only flipH and vertical only flipV; no rotation is applied.
        return turnSelected(0, horizontal, !horizontal);
    }

    private boolean turnSelected(double degrees, boolean flipH, boolean flipV) {
        if (!canTurn()) return false;
        java.util.List<Shape> sel = selectedShapes();
        ensureResolved();
        java.awt.geom.Rectangle2D.Double u = unionAbs(sel);
        if (u == null) return false;
        double ux = u.getCenterX(), uy = u.getCenterY();
        double rad = Math.toRadians(degrees);
        java.util.List<Shape> protos = new java.util.ArrayList<>();
        java.util.Map<Long, java.awt.geom.Rectangle2D.Double> boxes = new java.util.HashMap<>();
        for (Shape s : sel) {
            Resolved r = resolved.get(s.id); if (r == null) continue;
            java.awt.geom.Rectangle2D.Double b =
                    new java.awt.geom.Rectangle2D.Double(r.absX(), r.absY(), r.w, r.h);
            // Lines are turned by their endpoints, and their box is the endpoints' bounding box,
            // not a rotated box.
            if (s.type.isLinear()) {
                java.awt.geom.Point2D.Double a = turnPoint(lineStart(s, b.x, b.y), ux, uy, rad, flipH, flipV);
                java.awt.geom.Point2D.Double z = turnPoint(lineEnd(s, b.x, b.y), ux, uy, rad, flipH, flipV);
                boxes.put(s.id, new java.awt.geom.Rectangle2D.Double(Math.min(a.x, z.x),
                        Math.min(a.y, z.y), Math.abs(z.x - a.x), Math.abs(z.y - a.y)));
                // The flip flags encode the new endpoint order.
                protos.add(s.withBounds(s.dx, s.dy, s.w, s.h, z.x < a.x, z.y < a.y));
            } else {
                java.awt.geom.Point2D.Double c =
                        turnPoint(new java.awt.geom.Point2D.Double(b.getCenterX(), b.getCenterY()), ux, uy, rad, flipH, flipV);
                double nrot = s.rot + degrees;
                boolean nfh = s.flipH, nfv = s.flipV;
                // Each mirror negates the rotation and toggles its flag. Example: rot 30 flipped
                // horizontally becomes -30 with flipH toggled; flipping both ways restores 30 and
                // toggles both flags.
                if (flipH) { nrot = -nrot; nfh = !nfh; }
                if (flipV) { nrot = -nrot; nfv = !nfv; }
                boxes.put(s.id, new java.awt.geom.Rectangle2D.Double(
                        c.x - b.width / 2, c.y - b.height / 2, b.width, b.height));
                protos.add(s.withBounds(s.dx, s.dy, s.w, s.h, nfh, nfv).withRot(nrot));
            }
        }
        // An empty result returns before beginEdit, so a turn that places nothing records no edit.
        java.util.Map<Long, Shape> placed = placeAll(protos, boxes);
        if (placed.isEmpty()) return false;
        beginEdit();
        replaceShapes(placed);
        return true;
    }

    /** Transform one point about the selection center: rotate, then mirror. */
    private static java.awt.geom.Point2D.Double turnPoint(java.awt.geom.Point2D.Double p, double ux, double uy,
                                        double rad, boolean flipH, boolean flipV) {
        // Rotate first, then mirror; swapping the order changes the result whenever both are
        // non-zero. A zero angle skips the rotation.
        java.awt.geom.Point2D.Double q = rad == 0 ? p : rotateAbout(p, ux, uy, rad);
        // Mirror across the union's centre line. Example: ux 100 maps x 130 to 70.
        return new java.awt.geom.Point2D.Double(flipH ? 2 * ux - q.x : q.x, flipV ? 2 * uy - q.y : q.y);
    }

    /** The selection split into units: each group is one unit, each ungrouped
     *  shape its own, in selection order. */
    private java.util.List<java.util.List<Shape>> selectedUnits() {
        java.util.Map<Object, java.util.List<Shape>> units = new java.util.LinkedHashMap<>();
        for (Shape s : selectedShapes()) {
            // Group keys are strings and shape keys are Longs, so group 7 and ungrouped shape 7
            // never merge into one unit.
            units.computeIfAbsent(s.groupId != 0 ? "g" + s.groupId : Long.valueOf(s.id),
                    k -> new java.util.ArrayList<>()).add(s);
        }
        return new java.util.ArrayList<>(units.values());
    }
}
