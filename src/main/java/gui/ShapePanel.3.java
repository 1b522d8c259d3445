package gui;
import java.awt.Rectangle;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import javax.swing.JComponent;

/**
 * Shape layer of the canvas, attached to {@link KavanaTextPane} as a
 * {@link KavanaTextPane.CanvasExtension}: selection, move, resize, alignment,
 * combining, z-order and restyling of shapes.
 *
 * <p><b>Furniture.</b> While the header or footer is being edited
 * ({@link KavanaTextPane#isEditingHeader}, {@link KavanaTextPane#isEditingFooter})
 * only header/footer shapes are selectable, and they are placed page-relative
 * and clamped into their own zone.
 */
public class ShapePanel extends JComponent implements KavanaTextPane.CanvasExtension {

  private final KavanaTextPane canvas;
  /** Snapshot list of shapes, swapped (never mutated) on every edit. */
  private volatile List<Shape> shapes = Collections.emptyList();
  /** Per-shape resolved geometry, recomputed lazily when {@link #resolvedValid} falls. */
  private final Map<Long, Resolved> resolved = new HashMap<>();
  private boolean resolvedValid = false;
  /** Page each furniture shape was last placed on. */
  private final Map<Long, Integer> furniturePage = new HashMap<>();
  /**
   * Ids start at 1, so -1 in selectedId means nothing is selected.
   */
  private long nextShapeId = 1L;
  private long selectedId = -1L;

  /** What the current interaction is doing. */
  private enum Drag { NONE, DRAW, MOVE, RESIZE, ROTATE, TEXT }
  /** Boolean-family ops for {@link #combineSelected}. */
  public enum Combine { UNION, SUBTRACT, INTERSECT }
  /** Alignment targets for {@link #alignSelected}. */
  public enum Align { LEFT, CENTER, RIGHT, TOP, MIDDLE, BOTTOM }
  private Drag drag = Drag.NONE;
  private Shape dragOriginal;
  private Rectangle2D.Double dragOriginalAbs;
  /** Group drag: every selected shape, with its document-space box. */
  private java.util.List<Shape> dragOriginals = Collections.emptyList();
  private final Map<Long, Rectangle2D.Double> dragAbs = new HashMap<>();

  private int dragHandle = -1;
  /** Last mode seen: 1 = header edit, 2 = footer edit, 0 = body. */
  private int hfModeSeen = 0;

  /** A shape mapped to page space, with the page's origin for absolute geometry. */
  private static final class Resolved {
    final int page;
    final double relX, relY, w, h;
    final double pageOriginX, pageOriginY;
    Resolved(int page, double relX, double relY, double w, double h,
        double pox, double poy) {
      this.page = page; this.relX = relX; this.relY = relY;
      this.w = w; this.h = h; this.pageOriginX = pox; this.pageOriginY = poy;
    }
    double absX() { return pageOriginX + relX; }
    double absY() { return pageOriginY + relY; }
  }

  private int hfMode() {
    return canvas.isEditingHeader() ? 1
        : canvas.isEditingFooter() ? 2 : 0;
  }

  private boolean selectable(Shape s) {
    // Header editing reaches only header shapes, footer editing only footer
    // shapes; the body phase only body shapes.
    int m = hfMode();
    // In body mode every furniture shape is unselectable; in header mode footer shapes are too,
    // and the reverse.
    return m == 0 ? !s.isFurniture()
        : s.isFurniture() && s.inFooter() == (m == 2);
  }

  /**
   * Track the header/footer edit mode; when it changes, stop the in-place
   * editor, abandon any drag and prune the selection.
   */
  private void syncHfMode() {
    int m = hfMode();
    // This runs only on an actual mode change, so repeated calls are cheap.
    if (m == hfModeSeen) return;
    hfModeSeen = m;
    stopEditing();
    // A drag begun in the old mode would place shapes against the wrong zone, so it is dropped
    // outright.
    if (drag != Drag.NONE) {
      drag = Drag.NONE;
      dragOriginals = Collections.emptyList();
      dragAbs.clear();
    }
    // Pruning must follow the mode update so selectable judges against the new mode.
    pruneSelection();
    repaint();
  }

  /**
   * Store a furniture shape page-relative: header dy from the page top,
   * footer dy from the page bottom. Remembers the page it was placed on.
   */
  private Shape furnitureShape(Shape s, boolean footer, int pg, double absX,
      double absY, double w, double h, boolean fh, boolean fv) {
    Rectangle pb = canvas.getPageBounds(pg);
    double dx = absX - pb.x;
    // Footer shapes keep dy measured up from the page bottom, so it is normally negative: with
    // page y 1000, height 1100 and absY 2050, dy is 2050 - 1000 - 1100 = -50.
    double dy = footer ? absY - pb.y - pb.height : absY - pb.y;
    furniturePage.put(s.id, pg);
    // Furniture anchors: -3 for the footer zone, -2 for the header zone.
    return s.relocated(footer ? -3L : -2L,
        dx, dy, w, h, fh, fv);
  }

  /** Resolved geometry of a furniture shape on the given page. */
  private Resolved furnitureResolved(Shape s, int pg) {
    Rectangle pb = canvas.getPageBounds(pg);
    // This is the inverse of furnitureShape: a footer dy of -50 on a page 1100 high resolves to
    // relY 1050, so footer shapes follow the page bottom whatever the page height.
    return new Resolved(pg, s.dx,
        s.inFooter() ? pb.height + s.dy : s.dy, s.w, s.h, pb.x, pb.y);
  }

  /**
   * Bind a furniture shape (and the rest of its group) to the given page and
   * resolve those members there.
   */
  private void activateFurniturePage(Shape s, int pg) {
    for (Shape m : shapes) {
      // A groupId of 0 means no group, so only the shape itself is rebound.
      if (m.isFurniture()
          && (m.id == s.id
              || (s.groupId != 0 && m.groupId == s.groupId))) {
        furniturePage.put(m.id, pg);
        resolved.put(m.id, furnitureResolved(m, pg));
      }
    }
  }

  /**
   * Place a shape at an absolute box: body shapes anchor to the paragraph
   * near the box, furniture clamps into its own zone.
   */
  private Shape reanchored(Shape s, double absX, double absY, double w,
      double h, boolean fh, boolean fv) {
    if (s.isFurniture()) {
      double[] v = clampShape(s, s.inFooter(), absX, absY, w, h);
      return furnitureShape(s, s.inFooter(), (int) v[0], v[1], v[2], w, h, fh, fv);
    }
    KavanaTextPane.ParagraphAnchor a =
        canvas.findAnchorNear(absX, absY);
    // Without a nearby paragraph the old anchor and offsets are kept and only the size and flips
    // change.
    if (a == null) return s.withBounds(s.dx, s.dy, w, h, fh, fv);
    return s.relocated(a.paragraphId,
        absX - a.pageOriginX, absY - a.lineTopY, w, h, fh, fv);
  }

  /**
   * Re-home every member after a group move/resize: map each box through
   * the old union -> new union transform, then anchor the union once.
   * Furniture clamps the new union into its zone first.
   */
  private Map<Long, Shape> rehome(java.util.List<Shape> origs,
      Map<Long, Rectangle2D.Double> boxes, Rectangle2D.Double oldU,
      Rectangle2D.Double newU) {
    Map<Long, Shape> out = new HashMap<>();
    // A zero-width or zero-height union keeps scale 1 on that axis instead of dividing by zero.
    double sx = oldU.width > 0 ? newU.width / oldU.width : 1;
    double sy = oldU.height > 0 ? newU.height / oldU.height : 1;
    // Furniture and footer are judged by the first member alone, so callers must pass sets that do
    // not mix body and furniture or header and footer.
    boolean furniture = !origs.isEmpty() && origs.get(0).isFurniture();
    boolean footer = furniture && origs.get(0).inFooter();
    int pg = 0;
    Rectangle2D.Double targetU = newU;
    // Members share one anchor - resolve it once, not per member.
    KavanaTextPane.ParagraphAnchor a = null;
    if (furniture) {
      double[] v = clampToZone(footer, newU.x, newU.y, newU.width,
          newU.height);
      pg = (int) v[0];
      targetU = new Rectangle2D.Double(v[1], v[2], newU.width, newU.height);
    } else {
      // Body groups anchor once, to the paragraph near the new union's top-left.
      a = canvas.findAnchorNear(newU.x, newU.y);
    }
    for (Shape s : origs) {
      Rectangle2D.Double b = boxes.get(s.id);
      if (b == null) continue;
      // Each member's centre is mapped through the union transform and its size scaled around it.
      // With old union x 100 and width 200, new union x 150 and width 400, sx is 2, and a member
      // at x 150 with width 50 gets centre 300, width 100 and x 250.
      double ncx = targetU.x + (b.x + b.width / 2.0 - oldU.x) * sx;
      double ncy = targetU.y + (b.y + b.height / 2.0 - oldU.y) * sy;
      double nw = b.width * sx;
      double nh = b.height * sy;
      double nx = ncx - nw / 2.0;
      double ny = ncy - nh / 2.0;
      if (furniture) {
        out.put(s.id, furnitureShape(s, footer, pg, nx, ny, nw, nh,
            s.flipH, s.flipV));
      } else if (a != null) {
        out.put(s.id, s.relocated(a.paragraphId,
            nx - a.pageOriginX, ny - a.lineTopY, nw, nh, s.flipH, s.flipV));
      } else {
        out.put(s.id, reanchored(s, nx, ny, nw, nh, s.flipH, s.flipV));
      }
    }
    return out;
  }

  /**
   * Anchor a union of new placements once and apply it to every member, so
   * relative spacing survives. Furniture clamps the union into its zone and
   * moves every member by the same delta.
   */
  private Map<Long, Shape> placeAll(java.util.List<Shape> protos,
      Map<Long, Rectangle2D.Double> newAbs) {
    Map<Long, Shape> out = new HashMap<>();
    if (protos.isEmpty()) return out;
    boolean furniture = protos.get(0).isFurniture();
    // Only members sharing one anchor are placed against a common anchor.
    boolean whole = true;
    Rectangle2D.Double u = null;
    for (Shape s : protos) {
      // A single member on a different anchor disables the shared anchor, and every member is then
      // re-anchored on its own.
      if (s.anchorId != protos.get(0).anchorId) whole = false;
      Rectangle2D.Double b = newAbs.get(s.id);
      if (b == null) continue;
      // Union by each member's visual extent.
      Rectangle2D.Double vb = s.visualBounds(b.x, b.y);
      if (u == null) u = vb; else u.add(vb);
    }
    if (u == null) return out;
    if (furniture) {
      boolean footer = protos.get(0).inFooter();
      double[] v = clampToZone(footer, u.x, u.y, u.width, u.height);
      // Every member moves by the one delta that clamped the union, so spacing inside the group
      // survives the clamp.
      double ddx = v[1] - u.x, ddy = v[2] - u.y;
      for (Shape s : protos) {
        Rectangle2D.Double b = newAbs.get(s.id);
        if (b != null) {
          out.put(s.id, furnitureShape(s, footer, (int) v[0],
              b.x + ddx, b.y + ddy, b.width, b.height, s.flipH, s.flipV));
        }
      }
      return out;
    }
    KavanaTextPane.ParagraphAnchor a =
        whole ? canvas.findAnchorNear(u.x, u.y) : null;
    for (Shape s : protos) {
      Rectangle2D.Double b = newAbs.get(s.id);
      if (b == null) continue;
      if (a != null) {
        out.put(s.id, s.relocated(a.paragraphId,
            b.x - a.pageOriginX, b.y - a.lineTopY,
            b.width, b.height, s.flipH, s.flipV));
      } else {
        out.put(s.id, reanchored(s, b.x, b.y, b.width, b.height,
            s.flipH, s.flipV));
      }
    }
    return out;
  }

  /** Selected units bucketed by the page of their first member. */
  private Map<Integer, List<java.util.List<Shape>>> unitsByPage() {
    ensureResolved();
    Map<Integer, List<java.util.List<Shape>>> byPage =
        new TreeMap<>();
    for (java.util.List<Shape> unit : selectedUnits()) {
      // A unit is bucketed by its first member's page even if other members resolve elsewhere;
      // unresolved units are dropped.
      Resolved r = resolved.get(unit.get(0).id);
      if (r == null) continue;
      byPage.computeIfAbsent(r.page, k -> new java.util.ArrayList<>())
          .add(unit);
    }
    return byPage;
  }

  public boolean canAlign() {
    // Some page has 2+ units.
    for (List<java.util.List<Shape>> units : unitsByPage().values()) {
      if (units.size() >= 2) return true;
    }
    return false;
  }

  /**
   * Align selected units per page: each unit is moved as a whole by the
   * delta that brings its union box flush with the page's overall union.
   */
  public boolean alignSelected(Align mode) {
    Map<Long, Shape> changes = new HashMap<>();
    for (List<java.util.List<Shape>> units
        : unitsByPage().values()) {
      // A page with a single unit has nothing to align against.
      if (units.size() < 2) continue;
      List<Rectangle2D.Double> boxes = new java.util.ArrayList<>();
      Rectangle2D.Double u = null;
      for (java.util.List<Shape> unit : units) {
        Rectangle2D.Double ub = unionAbs(unit);
        boxes.add(ub);
        if (u == null) {
          u = new Rectangle2D.Double(ub.x, ub.y, ub.width, ub.height);
        } else {
          u.add(ub);
        }
      }
      for (int i = 0; i < units.size(); i++) {
        Rectangle2D.Double ub = boxes.get(i);
        double ddx = 0, ddy = 0;
        switch (mode) {
          case LEFT: ddx = u.getMinX() - ub.getMinX(); break;
          case CENTER: ddx = u.getCenterX() - ub.getCenterX(); break;
          case RIGHT: ddx = u.getMaxX() - ub.getMaxX(); break;
          case TOP: ddy = u.getMinY() - ub.getMinY(); break;
          case BOTTOM: ddy = u.getMaxY() - ub.getMaxY(); break;
          // MIDDLE shares the default branch, so any unlisted mode aligns vertical centres.
          case MIDDLE: default: ddy = u.getCenterY() - ub.getCenterY(); break;
        }
        // Units already flush within 1e-6 are skipped, so a no-op align reports false.
        if (Math.abs(ddx) < 1e-6 && Math.abs(ddy) < 1e-6) continue;
        Map<Long, Rectangle2D.Double> newAbs = new HashMap<>();
        for (Shape s : units.get(i)) {
          Resolved rr = resolved.get(s.id);
          if (rr == null) continue;
          newAbs.put(s.id, new Rectangle2D.Double(
              rr.absX() + ddx, rr.absY() + ddy, rr.w, rr.h));
        }
        changes.putAll(placeAll(units.get(i), newAbs));
      }
    }
    if (changes.isEmpty()) return false;
    beginEdit();
    replaceShapes(changes);
    return true;
  }

  /**
   * Combining needs two or more rotatable shapes on one page; body shapes and
   * furniture with different anchors cannot be mixed.
   */
  public boolean canCombine() {
    List<Shape> sel = selectedShapes();
    if (sel.size() < 2) return false;
    if (!sameSinglePage(sel)) return false;
    for (Shape s : sel) {
      if (!s.type.isRotatable()) return false;
      if (s.anchorId != sel.get(0).anchorId
          && (s.isFurniture() || sel.get(0).isFurniture())) return false;
    }
    return true;
  }

  /** Combine; returns the new shape's id, or -1 when it could not apply. */
  public long combineSelected(Combine op) {
    if (!canCombine()) return -1;
    List<Shape> sel = selectedShapes();
    // Boolean-op each member's body in absolute coordinates.
    Area acc = null;
    for (Shape s : sel) {
      Resolved r = resolved.get(s.id);
      // Any unresolved member aborts the whole combine rather than combining part of the
      // selection.
      if (r == null) return -1;
      Area a = new Area(bodyPath(s, r.absX(), r.absY()));
      if (acc == null) acc = a;
      else switch (op) {
        case UNION: acc.add(a); break;
        case SUBTRACT: acc.subtract(a); break;
        case INTERSECT: acc.intersect(a); break;
      }
    }
    // Subtract or intersect can leave nothing; an empty area produces no shape.
    if (acc == null || acc.isEmpty()) return -1;
    Rectangle2D bb = acc.getBounds2D();
    // Results thinner than half a unit on either axis are rejected as degenerate.
    if (bb.getWidth() < 0.5 || bb.getHeight() < 0.5) return -1;
    // One freeform shape carries the result, encoded relative to its bounds.
    Shape first = sel.get(0);
    // The id is reserved before placement and handed back on failure; this only works because
    // nothing else allocates an id in between.
    long id = nextShapeId++;
    String enc = encodePath(acc.getPathIterator(null),
        bb.getX(), bb.getY(), bb.getWidth(), bb.getHeight());
    // First child's style governs the whole.
    Shape proto = new Shape(id, ShapeType.FREEFORM, first.anchorId,
        first.dx, first.dy, bb.getWidth(), bb.getHeight(),
        first.fill, first.stroke, first.strokeWidth, false, false,
        first.wrap, 0L, null, 0.0, 0, enc);
    Map<Long, Rectangle2D.Double> abs = new HashMap<>();
    abs.put(id, new Rectangle2D.Double(bb.getX(), bb.getY(),
        bb.getWidth(), bb.getHeight()));
    Shape placed = placeAll(Collections.singletonList(proto), abs).get(id);
    if (placed == null) { nextShapeId--; return -1; }
    beginEdit();
    boolean affectsText = placed.pushesText();
    List<Shape> next = new java.util.ArrayList<>(shapes);
    // The position of the first member is taken before removal. After removeAll the index can
    // exceed the list, hence the clamp; if first is absent, the -1 clamps to 0.
    int at = next.indexOf(first);
    // Removed members count as well: deleting a text-pushing shape also needs a relayout.
    for (Shape s : sel) affectsText |= s.pushesText();
    next.removeAll(sel);
    next.add(Math.max(0, Math.min(at, next.size())), placed);
    shapes = Collections.unmodifiableList(next);
    setSel(id);
    resolvedValid = false;
    repaint();
    if (affectsText) canvas.relayoutForExtension();
    return id;
  }

  /** Index of a shape by id, or -1. */
  private int indexOf(long id) {
    for (int i = 0; i < shapes.size(); i++) {
      if (shapes.get(i).id == id) return i;
    }
    return -1;
  }

  /** Open an undoable batch covering the mutations below. */
  private void beginEdit() { canvas.beginExtensionEdit(); }

  /** Replace one shape, repaint, and relayout only if text could flow. */
  private void replaceShape(Shape s) {
    int i = indexOf(s.id);
    if (i < 0) return;
    // Old and new are both checked, since a shape that stops pushing text also requires reflow.
    boolean affectsText = shapes.get(i).pushesText() || s.pushesText();
    List<Shape> next = new java.util.ArrayList<>(shapes);
    next.set(i, s);
    shapes = Collections.unmodifiableList(next);
    resolvedValid = false;
    repaint();
    if (affectsText) canvas.relayoutForExtension();
  }

  /**
   * Batch replace: one shapes swap, one repaint, one relayout at most.
   */
  private void replaceShapes(Map<Long, Shape> changes) {
    boolean affectsText = false;
    List<Shape> next = new java.util.ArrayList<>(shapes);
    for (int i = 0; i < next.size(); i++) {
      Shape repl = changes.get(next.get(i).id);
      if (repl != null) {
        affectsText |= next.get(i).pushesText() || repl.pushesText();
        next.set(i, repl);
      }
    }
    shapes = Collections.unmodifiableList(next);
    resolvedValid = false;
    repaint();
    if (affectsText) canvas.relayoutForExtension();
  }

  /**
   * Move the selection as one block to the front ({@code toFront}) or the
   * back of the z-order.
   */
  private void reorderSelected(boolean toFront) {
    List<Shape> sel = selectedShapes();
    if (sel.isEmpty()) return;
    List<Shape> rest = new java.util.ArrayList<>(shapes);
    rest.removeAll(sel);
    List<Shape> next = new java.util.ArrayList<>();
    if (toFront) { next.addAll(rest); next.addAll(sel); }
    else { next.addAll(sel); next.addAll(rest); }
    // An unchanged order returns before beginEdit, so no empty undo batch is opened.
    if (next.equals(shapes)) return;
    beginEdit();
    shapes = Collections.unmodifiableList(next);
    resolvedValid = false;
    repaint();
  }

  /**
   * Apply style fields to every selected shape. {@code fillGiven} decides
   * whether fills change (linear shapes keep theirs); a null stroke or width
   * leaves that field alone.
   */
  private void restyleSelected(Integer fill, Integer stroke,
      Float width, boolean fillGiven) {
    Map<Long, Shape> changes = new HashMap<>();
    for (Shape s : selectedShapes()) {
      // When fillGiven is true, fill is unboxed for every non-linear shape, so it must be non-null
      // then.
      int f = (fillGiven && !s.type.isLinear()) ? fill : s.fill;
      int st = stroke != null ? stroke : s.stroke;
      float w = width != null ? width : s.strokeWidth;
      // Shapes whose style would not change are left out, so an all-no-op restyle opens no undo
      // batch.
      if (f == s.fill && st == s.stroke && w == s.strokeWidth) continue;
      changes.put(s.id, s.withStyle(f, st, w));
    }
    if (changes.isEmpty()) return;
    beginEdit();
    replaceShapes(changes);
  }

  /**
   * Move every selected shape by an exact offset within its anchor frame.
   */
  private void nudgeSelected(double ddx, double ddy) {
    Map<Long, Shape> changes = new HashMap<>();
    for (Shape s : selectedShapes()) {
      // Offsets change inside the existing anchor frame only; there is no re-anchoring and no zone
      // clamp.
      changes.put(s.id, s.withBounds(s.dx + ddx, s.dy + ddy,
          s.w, s.h, s.flipH, s.flipV));
    }
    if (changes.isEmpty()) return;
    beginEdit();
    replaceShapes(changes);
  }

  /**
   * Move shapes by a delta. Members sharing one anchor are re-homed as a
   * union so group spacing holds; otherwise each member is re-anchored at
   * its own moved box.
   */
  private Map<Long, Shape> moveShapesBy(java.util.List<Shape> origs,
      Map<Long, Rectangle2D.Double> boxes, double ddx, double ddy) {
    if (origs.isEmpty()) return new HashMap<>();
    boolean whole = true;
    Rectangle2D.Double u = null;
    for (Shape s : origs) {
      whole = whole && s.anchorId == origs.get(0).anchorId;
      Rectangle2D.Double b = boxes.get(s.id);
      if (b == null) continue;
      if (u == null) u = new Rectangle2D.Double(b.x, b.y, b.width, b.height);
      else u.add(b);
    }
    if (whole && u != null) {
      return rehome(origs, boxes, u, new Rectangle2D.Double(
          u.x + ddx, u.y + ddy, u.width, u.height));
    }
    Map<Long, Shape> out = new HashMap<>();
    for (Shape s : origs) {
      Rectangle2D.Double b = boxes.get(s.id);
      if (b == null) continue;
      out.put(s.id, reanchored(s, b.x + ddx, b.y + ddy, b.width, b.height,
          s.flipH, s.flipV));
    }
    return out;
  }

  /**
   * Apply a group resize to every drag-set member: handle {@link #dragHandle}
   * (0..7 clockwise from top-left) moves the union's edges, and each member
   * maps through the old union -> new union transform.
   */
  private void applyGroupResize(Rectangle2D.Double anchorOld, Point2D.Double pt) {
    double l = anchorOld.x, t = anchorOld.y;
    double r = anchorOld.x + anchorOld.width;
    double b = anchorOld.y + anchorOld.height;
    // Smallest size the union may be dragged to.
    final double min = 8.0;
    switch (dragHandle) {
      // Dragged edges stop 8 short of the opposite edge. With r 300 and the pointer at x 295, l
      // becomes 292.
      case 0: l = Math.min(pt.x, r - min); t = Math.min(pt.y, b - min); break;
      case 1: t = Math.min(pt.y, b - min); break;
      case 2: r = Math.max(pt.x, l + min); t = Math.min(pt.y, b - min); break;
      case 3: r = Math.max(pt.x, l + min); break;
      case 4: r = Math.max(pt.x, l + min); b = Math.max(pt.y, t + min); break;
      case 5: b = Math.max(pt.y, t + min); break;
      case 6: l = Math.min(pt.x, r - min); b = Math.max(pt.y, t + min); break;
      case 7: l = Math.min(pt.x, r - min); break;
      default: break;
    }
    // Members sharing one anchor are re-homed as a union; a mixed set places
    // every member at its own transformed box.
    boolean whole = true;
    for (Shape s : dragOriginals) {
      whole = whole && s.anchorId == dragOriginals.get(0).anchorId;
    }
    if (whole) {
      Rectangle2D.Double next = new Rectangle2D.Double(l, t, r - l, b - t);
      Map<Long, Shape> changes = rehome(dragOriginals, dragAbs,
          anchorOld, next);
      replaceShapes(changes);
      return;
    }
    // The mixed-anchor path maps top-left corners rather than centres, which gives the same boxes
    // as rehome.
    double sx = anchorOld.width > 0 ? (r - l) / anchorOld.width : 1;
    double sy = anchorOld.height > 0 ? (b - t) / anchorOld.height : 1;
    Map<Long, Shape> out = new HashMap<>();
    for (Shape s : dragOriginals) {
      Rectangle2D.Double old = dragAbs.get(s.id);
      if (old == null) continue;
      out.put(s.id, reanchored(s,
          l + (old.x - anchorOld.x) * sx, t + (old.y - anchorOld.y) * sy,
          old.width * sx, old.height * sy, s.flipH, s.flipV));
    }
    replaceShapes(out);
  }

  /** Snapshot the drag set and its geometry at the start of a gesture. */
  private void captureDragSet() {
    ensureResolved();
    dragOriginals = selectedShapes();
    dragAbs.clear();
    for (Shape g : dragOriginals) {
      Resolved r = resolved.get(g.id);
      if (r == null) continue;
      dragAbs.put(g.id, new Rectangle2D.Double(r.absX(), r.absY(), r.w, r.h));
    }
    // The primary selection becomes dragOriginal when it still exists; otherwise the first drag
    // member does.
    int idx = indexOf(selectedId);
    dragOriginal = idx >= 0 ? shapes.get(idx)
        : (dragOriginals.isEmpty() ? null : dragOriginals.get(0));
    Rectangle2D.Double single = dragOriginals.size() == 1
        ? dragAbs.get(dragOriginals.get(0).id) : null;
    // A single shape's box is copied so later edits to dragAbs cannot move the reference box.
    dragOriginalAbs = single != null
        ? new Rectangle2D.Double(single.x, single.y, single.width, single.height)
        : unionAbs(dragOriginals);
  }

  /**
   * Clamp a box into the header or footer zone of the page under its center.
   * Returns {page, absX, absY}.
   */
  private double[] clampToZone(boolean footer, double absX, double absY,
      double w, double h) {
    // The page is picked by the box's vertical centre, so a box straddling a page break lands on
    // the page holding most of it.
    int page = canvas.getPageIndexForLogicalY(absY + h / 2.0);
    Rectangle pb = canvas.getPageBounds(page);
    // Footer zone runs from the body bottom to the page bottom; header zone
    // from the page top to the body top.
    double zoneTop = footer ? canvas.getBodyBottomOnPage(page) : 0;
    // The header zone's bottom does not depend on the page, unlike the footer zone's top.
    double zoneBottom = footer ? pb.height : canvas.getBodyTopOnPage();
    double rel = absY - pb.y;
    // The inner max keeps the range non-empty. A box taller than its zone pins to zoneTop; with
    // zoneTop 1000, zoneBottom 1100 and h 150, rel becomes 1000.
    rel = Math.max(zoneTop, Math.min(rel, Math.max(zoneTop, zoneBottom - h)));
    double relX =
        Math.max(0, Math.min(absX - pb.x, Math.max(0, pb.width - w)));
    return new double[]{page, pb.x + relX, pb.y + rel};
  }

  /**
   * Zone clamp by the shape's visual (flip-aware) bounds; returns
   * {page, absX, absY} for the shape's own box.
   */
  private double[] clampShape(Shape s, boolean footer, double absX,
      double absY, double w, double h) {
    Rectangle2D.Double v = s
        .withBounds(0, 0, w, h, s.flipH, s.flipV)
        .visualBounds(absX, absY);
    double[] p = clampToZone(footer, v.x, v.y, v.width, v.height);
    // The clamp is applied to the visual bounds, and the same shift is then carried back to the
    // shape's own box so flips do not offset it.
    return new double[]{p[0], absX + (p[1] - v.x), absY + (p[2] - v.y)};
  }

  private long addShapeInternal(ShapeType type, double x, double y, double w,
      double h, boolean fh, boolean fv) {
    // Zero rotation and zero for the last parameter are the defaults here.
    return addShapeInternal(type, x, y, w, h, fh, fv, 0.0, 0);
  }
}
