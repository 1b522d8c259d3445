package gui;
import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import org.w3c.dom.Element;

/**
 * Drawing layer laid over a KavanaTextPane. Pick a {@link ShapeType} to draw,
 * click to select, arrow keys nudge, Delete removes, Escape deselects.
 */
public class ShapePanel extends JComponent implements KavanaTextPane.CanvasExtension {
	/**
	 * Clipboard transferable carrying the selected shapes as a serialised string.
	 */
	private static final class ShapesTransferable implements Transferable {
		private final String payload;

		ShapesTransferable(String payload) {
			this.payload = payload;
		}

		@Override
		public DataFlavor[] getTransferDataFlavors() {
			return new DataFlavor[] { SHAPES_FLAVOR };
		}

		@Override
		public boolean isDataFlavorSupported(DataFlavor f) {
			// SHAPES_FLAVOR is null when makeFlavor failed, and then no flavor is reported as
			// supported.
			return SHAPES_FLAVOR != null && SHAPES_FLAVOR.equals(f);
		}

		@Override
		public Object getTransferData(DataFlavor f) throws UnsupportedFlavorException {
			if (!isDataFlavorSupported(f)) {
				throw new UnsupportedFlavorException(f);
			}
			return payload;
		}
	}

	private static final long serialVersionUID = 1L;
	static final long ANCHOR_HEADER = -2L;
	static final long ANCHOR_FOOTER = -3L;

	/**
	 * Resolved position of a shape relative to its page. {@code pageOriginX/Y}
	 * is the page's absolute logical origin, used to project to absolute
	 * coordinates.
	 */
	private static final class Resolved {
		final int page;
		final double relX, relY, w, h, pageOriginX, pageOriginY;

		Resolved(int page, double rx, double ry, double w, double h, double pox, double poy) {
			this.page = page;
			this.relX = rx;
			this.relY = ry;
			this.w = w;
			this.h = h;
			this.pageOriginX = pox;
			this.pageOriginY = poy;
		}

		double absX() {
			// For example, pageOriginX 40 plus relX 25 gives an absolute X of 65.
			return pageOriginX + relX;
		}

		double absY() {
			return pageOriginY + relY;
		}
	}

	private enum Drag {
		NONE, DRAW, MOVE, RESIZE, ROTATE, TEXT
	}

	private final KavanaTextPane canvas;
	private JScrollPane scrollPane;
	private JLayeredPane layeredPane;
	/**
	 * deleteSelected swaps in a new unmodifiable list rather than editing in place, so a reader
	 * holding the old reference iterates a stable snapshot.
	 */
	private volatile List<Shape> shapes = Collections.emptyList();
	/** page-relative position, recomputed lazily. */
	private final Map<Long, Resolved> resolved = new HashMap<>();
	private final Map<Long, Integer> hintIndex = new HashMap<>(); // last resolved page (locality hint)
	private final Map<Long, Integer> furniturePage = new HashMap<>(); // cached page for header/footer shapes
	private boolean resolvedValid = false;
	private long nextShapeId = 1;

	// Draw tool: null = none (click-to-select / drag-to-move mode).
	private ShapeType drawTool = null;

	private long selectedId = -1;
	private final Set<Long> selection = new LinkedHashSet<>(); // all selected ids (group-expanded)
	private long nextGroupId = 1;

	private Runnable toolChangeListener;
	private Color defaultFill = new Color(0x4F81BD);
	private Color defaultStroke = new Color(0x2F4F7F);
	private float defaultStrokeWidth = 2f;
	private boolean defaultWrapText = true;

	// drag state
	private Drag drag = Drag.NONE;
	private Point2D.Double dragStartLogical;
	private Point2D.Double dragNowLogical;
	private Shape dragOriginal;
	private Rectangle2D.Double dragOriginalAbs;
	// Multi-select move: originals of every moved shape.
	private List<Shape> dragOriginals = Collections.emptyList();
	private final Map<Long, Rectangle2D.Double> dragAbs = new HashMap<>(); // id -> start bbox (absolute rect)
	private int dragHandle = -1; // -1 body, else resize handle index
	private boolean dragEditStarted = false; // undo step already recorded for this drag

	private static final int HANDLE_PX = 8;
	private static final int ROTATE_HANDLE_PX = 24;
	private static final int DEFAULT_W = 160, DEFAULT_H = 100;

	/** Header/footer mode last seen by {@code syncHfMode}. */
	private int hfModeSeen = 0;
	/** Shape list the obstacle map was last built from. */
	private List<Shape> obstacleSource = null;
	private Map<Long, List<double[]>> obstacleMap = Collections.emptyMap();
	/** LRU cache of parsed SVG paths (at most 64 entries). */
	private static final Map<String, Path2D.Double> PATH_CACHE = new LinkedHashMap<String, Path2D.Double>(32, 0.75f,
			true) {
		private static final long serialVersionUID = 1L;

		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Path2D.Double> e) {
			// With access order enabled, a get also moves the entry to the end. Once an insert
			// takes the size to 65, the least recently used entry is dropped, keeping 64.
			return size() > 64;
		}
	};

	// polygon drawing state
	private final List<Point2D.Double> polyPts = new ArrayList<>();
	private Point2D.Double polyHover;
	private Point polyPressPx;

	// in-place text editing state
	private long editingId = -1;
	private int caret;
	private int anchor;
	private double goalX = -1.0;
	private KavanaTextPane.TextStyle typingStyle;
	private boolean burstOpen = false;
	private boolean caretOn = true;
	private Timer blinkTimer;

	private Color[] lastToolbarColors;
	private boolean toolbarColorsKnown;

	private static final String NS_DRAW = "urn:oasis:names:tc:opendocument:xmlns:drawing:1.0";
	private static final String NS_SVG = "urn:oasis:names:tc:opendocument:xmlns:svg-compatible:1.0";
	private static final String NS_STYLE = "urn:oasis:names:tc:opendocument:xmlns:style:1.0";
	private static final String NS_TEXT = "urn:oasis:names:tc:opendocument:xmlns:text:1.0";
	private static final String NS_FO = "urn:oasis:names:tc:opendocument:xmlns:xsl-fo-compatible:1.0";
	private static final String NS_KAVANA = "http://KavanaTextPane.local/ns";
	private int lastOdtImportSkipped = 0;
	private int lastOdtImportCount = 0;
	private Map<String, Element> textStyleMap = new HashMap<>();
	/**
	 * Matches one command letter or one number with optional sign, fraction and exponent. For
	 * example, "M10-5.5e1" splits into "M", "10", "-5.5e1", and ".5.5" splits into ".5", ".5".
	 */
	private static final Pattern SVG_TOKEN = Pattern.compile("[A-Za-z]|[-+]?(?:\\d*\\.\\d+|\\d+\\.?)(?:[eE][-+]?\\d+)?");

	private Function<String, String> labelOverride = null;
	private Map<String, String> builtInLabels = Collections.emptyMap();
	private Locale language = Locale.ENGLISH;
	private JButton ribbonButton;

	/** Normalise an angle in degrees to (-180, 180], snapping tiny values to 0. */
	static double normDeg(double d) {
		// Java's % keeps the sign of the dividend, so r lies in (-360, 360) before folding. For
		// example, 190 becomes -170, -180 becomes 180, and 540 becomes 180.
		double r = d % 360.0;
		if (r > 180.0)
			r -= 360.0;
		else if (r <= -180.0)
			r += 360.0;
		// Residues below 1e-9 are returned as exactly 0.0, which also turns -0.0 into 0.0.
		return Math.abs(r) < 1e-9 ? 0.0 : r;
	}

	public ShapePanel(KavanaTextPane canvas) {
		this.canvas = canvas;
		// Transparent, so the text pane underneath shows through between shapes.
		setOpaque(false);
		// Needed for the WHEN_FOCUSED bindings and the key listener to receive anything.
		setFocusable(true);
		setLayout(null);

		MouseAdapter mouse = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				onPressed(e);
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				onDragged(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				onReleased(e);
			}

			@Override
			public void mouseMoved(MouseEvent e) {
				updateCursor(e.getPoint());
				if (drawTool == ShapeType.POLYGON)
					polygonMove(e);
			}

			@Override
			public void mouseWheelMoved(MouseWheelEvent e) {
				forwardWheel(e);
			}
		};
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
		addMouseWheelListener(mouse);

		// Panel key bindings: clipboard, grouping, delete, escape, nudging and undo/redo.
		int menuMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
		// On toolkits whose menu shortcut is Meta the bindings use "meta", otherwise "ctrl". Every
		// menu-key stroke below follows this prefix.
		String menuKey = (menuMask & java.awt.event.InputEvent.META_DOWN_MASK) != 0 ? "meta" : "ctrl";
		bindKey(menuKey + " C", "shape-copy", canvas::copy);
		bindKey(menuKey + " X", "shape-cut", canvas::cut);
		bindKey(menuKey + " V", "shape-paste", canvas::paste);
		bindKey(menuKey + " D", "shape-duplicate", this::duplicateSelected);
		bindKey(menuKey + " G", "shape-group", this::groupSelected);
		bindKey(menuKey + " shift G", "shape-ungroup", this::ungroupSelected);
		bindKey(menuKey + " A", "shape-select-all", this::selectAllShapes);
		// Enter closes the polygon being drawn.
		bindKey("ENTER", "shape-finish-polygon", () -> {
			if (drawTool == ShapeType.POLYGON)
				finishPolygon();
		});
		bindKey("DELETE", "shape-delete", this::deleteSelected);
		bindKey("BACK_SPACE", "shape-delete2", this::deleteSelected);
		bindKey("ESCAPE", "shape-escape", () -> {
			// Escape is ignored mid-drag, so a drag cannot lose its tool or selection halfway.
			if (drag == Drag.NONE) {
				setDrawTool(null);
				selectShape(-1);
			}
		});
		bindKey("LEFT", "shape-left", () -> nudgeSelected(-1, 0));
		bindKey("RIGHT", "shape-right", () -> nudgeSelected(1, 0));
		bindKey("UP", "shape-up", () -> nudgeSelected(0, -1));
		bindKey("DOWN", "shape-down", () -> nudgeSelected(0, 1));
		bindKey("shift LEFT", "shape-left10", () -> nudgeSelected(-10, 0));
		bindKey("shift RIGHT", "shape-right10", () -> nudgeSelected(10, 0));
		bindKey("shift UP", "shape-up10", () -> nudgeSelected(0, -10));
		bindKey("shift DOWN", "shape-down10", () -> nudgeSelected(0, 10));
		bindKey(menuKey + " Z", "shape-undo", canvas::undo);
		bindKey(menuKey + " shift Z", "shape-redo", canvas::redo);
		bindKey(menuKey + " Y", "shape-redo2", canvas::redo);

		// --- In-place shape text editing key/type handling ---
		setFocusTraversalKeysEnabled(false);
		addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Key listeners run before the component's key bindings, so consuming here keeps
				// the arrow, Delete and Backspace bindings from also firing while text is edited.
				if (editKeyPressed(e))
					e.consume();
			}

			@Override
			public void keyTyped(KeyEvent e) {
				editKeyTyped(e);
			}
		});

		// --- Track header/footer mode as the canvas caret moves ---
		canvas.addCaretPositionListener((dot, mark) -> syncHfMode());

		// --- Global Shape Integration via CanvasExtension ---
		canvas.addExtension(this);
		// Re-resolve shape positions on zoom change.
		canvas.addZoomChangeListener(zoom -> {
			// Resolved page positions are stale after a zoom, so they are recomputed on the next
			// paint.
			resolvedValid = false;
			repaint();
		});
		// Repaint when the canvas is resized.
		canvas.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				repaint();
			}
		});

		// Clicking into the canvas text clears the shape selection.
		canvas.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// Only clears when something is selected, avoiding a needless repaint.
				if (selectedId >= 0)
					selectShape(-1);
			}
		});
	}

	private void bindKey(String stroke, String name, Runnable action) {
		// WHEN_FOCUSED: these strokes only fire while this panel itself has keyboard focus.
		getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(stroke), name);
		getActionMap().put(name, new javax.swing.AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				action.run();
			}
		});
	}

	/**
	 * Attach (or re-attach) this overlay to the given layered pane on
	 * {@code layer} and keep it aligned with the scroll pane's viewport on
	 * resize, move and scroll.
	 */
	public ShapePanel attachTo(javax.swing.JLayeredPane layered, JScrollPane scroll, Integer layer) {
		// Detaching first means a second attach does not leave the panel added to the old layered
		// pane.
		detach();
		this.layeredPane = layered;
		this.scrollPane = scroll;
		// A null layer defaults to PALETTE_LAYER, above the default layer the scroll pane sits on.
		layered.add(this, layer == null ? javax.swing.JLayeredPane.PALETTE_LAYER : layer);
		javax.swing.event.ChangeListener onScroll = e -> repaint();
		java.awt.event.ComponentAdapter onLayout = new java.awt.event.ComponentAdapter() {
			@Override
			public void componentResized(java.awt.event.ComponentEvent e) {
				syncBounds();
			}

			@Override
			public void componentMoved(java.awt.event.ComponentEvent e) {
				syncBounds();
			}

			@Override
			public void componentShown(java.awt.event.ComponentEvent e) {
				syncBounds();
			}
		};
		// Any of these three moving or resizing shifts where the viewport lies in layered-pane
		// coordinates.
		layered.addComponentListener(onLayout);
		scroll.addComponentListener(onLayout);
		scroll.getViewport().addComponentListener(onLayout);
		// Scrolling does not move the viewport, only its content, so a repaint is enough.
		scroll.getViewport().addChangeListener(onScroll);
		syncBounds();
		return this;
	}

	/** Detach from the current layered pane and scroll pane. */
	public void detach() {
		if (layeredPane != null) {
			layeredPane.remove(this);
			layeredPane.repaint();
		}
		layeredPane = null;
		scrollPane = null;
	}

	/**
	 * Reposition the overlay over the visible viewport of the attached scroll pane.
	 */
	private void syncBounds() {
		if (layeredPane == null || scrollPane == null) {
			return;
		}
		javax.swing.JViewport vp = scrollPane.getViewport();
		// Viewport bounds are relative to its parent, hence the conversion from vp.getParent().
		Rectangle r = SwingUtilities.convertRectangle(vp.getParent(), vp.getBounds(), layeredPane);
		// Only set bounds on a real change, avoiding a relayout on every event.
		if (!r.equals(getBounds())) {
			setBounds(r);
		}
		// Every sync drops the resolved positions, even when the bounds did not change.
		resolvedValid = false;
		repaint();
	}

	// ---------------------------------------------------------------- API

	public ShapeType getDrawTool() {
		return drawTool;
	}

	public void setDrawTool(ShapeType t) {
		// Re-selecting the same tool is a no-op, so a polygon in progress survives and the
		// listener is not notified.
		if (t == drawTool)
			return;
		drawTool = t;
		// Any tool change discards a half-drawn polygon.
		polyPts.clear();
		polyHover = null;
		if (t != null)
			selectShape(-1); // entering draw mode deselects; move mode keeps selection
		updateCursor(null);
		if (toolChangeListener != null)
			toolChangeListener.run();
		repaint();
	}

	/** Notified whenever {@link #setDrawTool} changes the tool (from UI or Escape). */
	public void setToolChangeListener(Runnable r) {
		this.toolChangeListener = r;
	}

	public Color getDefaultFill() {
		return defaultFill;
	}

	public void setDefaultFill(Color c) {
		this.defaultFill = c;
	}

	public Color getDefaultStroke() {
		return defaultStroke;
	}

	public void setDefaultStroke(Color c) {
		this.defaultStroke = c;
	}

	public float getDefaultStrokeWidth() {
		return defaultStrokeWidth;
	}

	public void setDefaultStrokeWidth(float w) {
		// Negative widths are clamped to 0.
		this.defaultStrokeWidth = Math.max(0f, w);
	}

	public boolean getDefaultWrapText() {
		return defaultWrapText;
	}

	/** Text-wrap default applied to the next shape the tool creates. */
	public void setDefaultWrapText(boolean wrap) {
		this.defaultWrapText = wrap;
	}

	/**
	 * Set the text-wrap-around flag on every selected shape (one undo step).
	 */
	public void setSelectedWrapText(boolean wrap) {
		List<Shape> sel = selectedShapes();
		boolean any = false;
		for (Shape s : sel)
			if (s.wrap != wrap) {
				any = true;
			}
		// No undo step is recorded when no selected shape would change.
		if (!any)
			return;
		// Called once, before any change, so the whole batch forms the single undo step.
		beginEdit();
		Map<Long, Shape> changes = new HashMap<>();
		for (Shape s : sel)
			changes.put(s.id, s.withWrap(wrap));
		replaceShapes(changes);
		// Wrap affects how text flows around shapes, so the text is laid out again.
		canvas.relayoutForExtension();
	}

	/** {@code true} if a shape wraps text around it. */
	public boolean getShapeWrapText(long id) {
		int i = indexOf(id);
		return i >= 0 && shapes.get(i).wrap;
	}

	/** {@code true} when the shape sits in the header or footer band. */
	public boolean isHeaderFooterShape(long id) {
		int i = indexOf(id);
		return i >= 0 && shapes.get(i).isFurniture();
	}

	/** {@code true} when the shape sits in the page footer (vs. header). */
	public boolean isFooterShape(long id) {
		int i = indexOf(id);
		return i >= 0 && shapes.get(i).inFooter();
	}

	/** Number of shapes currently on the pane. */
	public int getShapeCount() {
		return shapes.size();
	}

	/** True iff a shape is currently selected. */
	public boolean hasSelection() {
		// Checks that the primary still exists, so a stale id reports no selection.
		return indexOf(selectedId) >= 0;
	}

	/** Primary selected shape id, or {@code -1} when nothing is selected. */
	public long getSelectedShapeId() {
		return selectedId;
	}

	/** All shape ids currently selected (group-expanded). */
	public List<Long> getSelectedShapeIds() {
		List<Long> ids = new ArrayList<>();
		// Ids come back in shape-list order, not in the order they were selected.
		for (Shape s : shapes)
			if (selection.contains(s.id))
				ids.add(s.id);
		return ids;
	}

	/** Snapshot of all currently-selected shapes. */
	private List<Shape> selectedShapes() {
		List<Shape> out = new ArrayList<>();
		for (Shape s : shapes)
			if (selection.contains(s.id))
				out.add(s);
		return out;
	}

	/** Replace the selection with {@code id}, expanding to its whole group. */
	private void setSel(long id) {
		selection.clear();
		int i = indexOf(id);
		// An unknown id, -1, or an unselectable shape leaves the selection empty.
		if (i < 0 || !selectable(shapes.get(i))) {
			selectedId = -1;
			syncEditWithSelection();
			return;
		}
		selectedId = id;
		long g = shapes.get(i).groupId;
		// groupId 0 means ungrouped; any other value pulls in every member of the group.
		if (g != 0) {
			for (Shape s : shapes)
				if (s.groupId == g)
					selection.add(s.id);
		} else {
			selection.add(id);
		}
		syncEditWithSelection();
	}

	/** Replace the selection with all given ids (shape-manager multi-select). */
	public void selectShapes(Collection<Long> ids) {
		selection.clear();
		selectedId = -1;
		// An empty collection clears the selection. Otherwise the primary ends as the last
		// accepted id, and missing or unselectable ids are skipped.
		for (long id : ids) {
			int i = indexOf(id);
			if (i < 0 || !selectable(shapes.get(i)))
				continue;
			selectedId = id;
			long g = shapes.get(i).groupId;
			if (g != 0) {
				for (Shape s : shapes)
					if (s.groupId == g)
						selection.add(s.id);
			} else {
				selection.add(id);
			}
		}
		syncEditWithSelection();
		repaint();
	}

	/** Ctrl+click: add/remove a shape (and its whole group) from the selection. */
	private void toggleInSelection(long id) {
		int i = indexOf(id);
		if (i < 0 || !selectable(shapes.get(i)))
			return;
		long g = shapes.get(i).groupId;
		List<Long> mates = new ArrayList<>();
		// The clicked id is always included, grouped or not.
		for (Shape s : shapes)
			if (s.id == id || (g != 0 && s.groupId == g))
				mates.add(s.id);
		if (selection.contains(id)) {
			selection.removeAll(mates);
			// Keep a sensible primary for single-target operations.
			selectedId = selection.isEmpty() ? -1 : selection.iterator().next();
			// The loop leaves the last remaining id in insertion order as primary. The line above
			// only matters when the selection became empty.
			for (long x : selection)
				selectedId = x;
		} else {
			selection.addAll(mates);
			selectedId = id;
		}
		syncEditWithSelection();
		repaint();
	}

	/** Drop stale ids (after undo/redo/delete) from the selection. */
	private void pruneSelection() {
		// Removes ids whose shape is gone or can no longer be selected.
		selection.removeIf(id -> indexOf(id) < 0 || !selectable(shapes.get(indexOf(id))));
		// A primary that was removed is replaced by the last survivor, or -1.
		if (indexOf(selectedId) < 0 || !selection.contains(selectedId)) {
			selectedId = -1;
			for (long x : selection)
				selectedId = x; // any survivor as primary
		}
		syncEditWithSelection();
	}

	/** Group id of a shape, or {@code 0} when ungrouped. */
	public long getShapeGroupId(long id) {
		int i = indexOf(id);
		return i < 0 ? 0 : shapes.get(i).groupId;
	}

	/** Ids of every shape sharing {@code groupId} (empty when 0). */
	public List<Long> getGroupMembers(long groupId) {
		List<Long> ids = new ArrayList<>();
		if (groupId == 0)
			return ids;
		for (Shape s : shapes)
			if (s.groupId == groupId)
				ids.add(s.id);
		return ids;
	}

	/** Ids of all shapes currently on the pane. */
	public List<Long> getShapeIds() {
		List<Long> ids = new ArrayList<>();
		for (Shape s : shapes)
			ids.add(s.id);
		return ids;
	}

	public void selectShape(long id) {
		// An id not on the pane is treated as a deselect.
		long target = indexOf(id) >= 0 ? id : -1;
		java.util.Set<Long> before = new java.util.LinkedHashSet<>(selection);
		long beforePrimary = selectedId;
		setSel(target);
		// before is copied because setSel clears the set. Repaint only when the primary or the
		// selected set actually changed.
		if (selectedId == beforePrimary && before.equals(selection))
			return;
		repaint();
	}

	public long addShape(ShapeType type, double lx, double ly, double w, double h) {
		return addShapeInternal(type, lx, ly, w, h, false, false);
	}

	/** Drop a default-size {@code type} at the centre of the visible page area. */
	public long addShapeAtVisibleCenter(ShapeType type) {
		Rectangle vis = canvas.getVisibleRect();
		Point2D.Double c = canvas.componentToLogical(vis.getCenterX(), vis.getCenterY());
		double w = type.isLinear() ? DEFAULT_W : DEFAULT_W;
		// Linear shapes are created with zero height.
		double h = type.isLinear() ? 0 : DEFAULT_H;
		// The shape is centred on the view. For example, centre (500, 300) with 160x100 gives the
		// top-left corner (420, 250).
		return addShapeInternal(type, c.x - w / 2, c.y - h / 2, w, h, false, false);
	}

	/**
	 * Delete every selected shape in one (undoable) step, relaying out the text
	 * when any of them pushes it.
	 */
	public void deleteSelected() {
		List<Shape> sel = selectedShapes();
		if (sel.isEmpty())
			return;
		beginEdit();
		boolean affectsText = false;
		for (Shape s : sel)
			affectsText |= s.pushesText();
		List<Shape> next = new ArrayList<>(shapes);
		// removeAll matches by equals against the selected snapshot.
		next.removeAll(sel);
		shapes = Collections.unmodifiableList(next);
		// The selection is cleared after the removed shapes are gone from the list.
		setSel(-1);
		resolvedValid = false;
		repaint();
		// Text is laid out again only when a removed shape pushed it.
		if (affectsText)
			canvas.relayoutForExtension();
	}

	// ---------------------------------------------------- clipboard (canvas path)

	/**
	 * Private flavor for shapes on the clipboard, carried as a string; {@code null}
	 * when it cannot be created.
	 */
	private static final DataFlavor SHAPES_FLAVOR = makeFlavor();

	private static DataFlavor makeFlavor() {
		// The constructor can reject the MIME string at runtime. A null flavor makes
		// copyToClipboard return false, so shape copying is disabled rather than crashing class
		// init.
		try {
			return new DataFlavor("application/x-KavanaTextPane-shapes;class=java.lang.String",
					"KavanaTextPane shapes");
		} catch (RuntimeException e) {
			return null;
		}
	}

	private Clipboard clipboard() {
		return Toolkit.getDefaultToolkit().getSystemClipboard();
	}

	/** Put the selected shape on the system clipboard; {@code true} if something was copied. */
	public boolean copySelected() {
		if (!hasSelection())
			return false;
		canvas.copy(); // routes through CanvasExtension
		// Success is judged by reading the system clipboard back.
		return canPaste();
	}

	/** Copy + delete the selected shape. */
	public void cutSelected() {
		if (hasSelection())
			canvas.cut(); // → copyToClipboard + deleteSelected
	}

	@Override
	public boolean copyToClipboard(Clipboard cb) {
		// While a shape's text is being edited, copy and cut act on that text instead of the
		// shapes.
		if (isEditingText())
			return copyEditedText(cb, false);
		List<Shape> sel = selectedShapes();
		if (sel.isEmpty() || SHAPES_FLAVOR == null)
			return false;
		try {
			cb.setContents(new ShapesTransferable(serializeShapes(sel)), null);
			return true;
		} catch (IllegalStateException ex) {
			return false; // clipboard busy
		}
	}

	@Override
	public boolean cutToClipboard(Clipboard cb) {
		if (isEditingText())
			return copyEditedText(cb, true);
		// Delete only after a successful copy, so a busy clipboard or a null flavor never loses
		// shapes.
		if (!copyToClipboard(cb))
			return false;
		deleteSelected();
		return true;
	}

	/** {@code true} when the panel can paste (shape contents present on clipboard). */
	public boolean canPaste() {
		// Reads the system clipboard on every call.
		return clipboardShapes(clipboard()) != null;
	}

}
