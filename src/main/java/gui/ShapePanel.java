package gui;
import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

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
	private java.awt.event.ComponentAdapter layoutListener;
	private javax.swing.event.ChangeListener scrollListener;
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
		layoutListener = onLayout;
		scrollListener = onScroll;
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
			layeredPane.removeComponentListener(layoutListener);
			layeredPane.remove(this);
			layeredPane.repaint();
		}
		if (scrollPane != null) {
			scrollPane.removeComponentListener(layoutListener);
			scrollPane.getViewport().removeComponentListener(layoutListener);
			scrollPane.getViewport().removeChangeListener(scrollListener);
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
		updateRibbonButton();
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

	// ---------------------------------------------------- labels, ribbon button, context menu

	/** UI language of the labels, read by {@link #label}; LanguageManager calls this. */
	public void setLanguage(Locale locale) {
		language = locale == null ? Locale.ENGLISH : locale;
		builtInLabels = ShapeLabels.forLanguage(language.getLanguage());
		updateRibbonButton();
		repaint();
	}

	/** Text lookup tried before the built-in translations (null or a null answer: not overridden). */
	public void setLabelOverride(Function<String, String> override) {
		labelOverride = override;
		updateRibbonButton();
	}

	/** Text of {@code l}: override, then built-in translation, then English; {0} takes {@code arg}. */
	String label(Label l, Object... arg) {
		String s = labelOverride == null ? null : labelOverride.apply(l.key);
		if (s == null)
			s = builtInLabels.get(l.key);
		if (s == null)
			s = l.english;
		return arg.length == 0 ? s : s.replace("{0}", String.valueOf(arg[0]));
	}

	private String typeLabel(ShapeType t) {
		if (!t.isDrawable())
			return t.label;
		return label(t == ShapeType.TEXTBOX ? Label.TEXT_BOX : Label.valueOf(t.name()));
	}

	/**
	 * The ribbon's "Shapes" drop-down button: it lists the drawable shape types, and choosing one
	 * arms {@link #setDrawTool}. While a tool is armed the button reads "Drawing: …". Made once.
	 */
	public JButton createRibbonButton() {
		if (ribbonButton == null) {
			ribbonButton = new JButton();
			ribbonButton.addActionListener(e -> {
				JPopupMenu menu = new JPopupMenu();
				for (ShapeType t : ShapeType.values())
					if (t.isDrawable()) {
						JMenuItem item = menu.add(typeLabel(t));
						if (t == ShapeType.POLYGON)
							item.setToolTipText(label(Label.POLYGON_TOOLTIP));
						item.addActionListener(a -> {
							setDrawTool(t);
							requestFocusInWindow(); // so Escape reaches the shape layer's bindings
						});
					}
				// In the ribbon's '>>' popup the button leaves the screen as the menu opens, so the
				// menu is shown on that popup's invoker instead.
				JPopupMenu host = (JPopupMenu) SwingUtilities.getAncestorOfClass(JPopupMenu.class, ribbonButton);
				java.awt.Component on = host == null ? ribbonButton : host.getInvoker();
				Point at = SwingUtilities.convertPoint(ribbonButton, 0, ribbonButton.getHeight(), on);
				menu.show(on, at.x, at.y);
			});
			updateRibbonButton();
		}
		return ribbonButton;
	}

	private void updateRibbonButton() {
		if (ribbonButton == null)
			return;
		ribbonButton.setText(drawTool == null ? label(Label.SHAPES) : label(Label.DRAWING, typeLabel(drawTool)));
		ribbonButton.setToolTipText(label(Label.SHAPES_TOOLTIP));
	}

	/** Right-click menu on the selected shape(s), at panel point {@code p}. */
	private void showShapeMenu(Point p) {
		shapeMenu().show(this, p.x, p.y);
	}

	/** The context menu for the current selection. */
	JPopupMenu shapeMenu() {
		JPopupMenu m = new JPopupMenu();
		menuItem(m, Label.CUT, true, this::cutSelected);
		menuItem(m, Label.COPY, true, this::copySelected);
		menuItem(m, Label.PASTE, canPaste(), this::pasteShapes);
		menuItem(m, Label.DUPLICATE, true, this::duplicateSelected);
		menuItem(m, Label.DELETE_SHAPE, true, this::deleteSelected);
		m.addSeparator();
		menuItem(m, Label.BRING_TO_FRONT, true, this::bringToFront);
		menuItem(m, Label.SEND_TO_BACK, true, this::sendToBack);
		menuItem(m, Label.GROUP, canGroup(), this::groupSelected);
		menuItem(m, Label.UNGROUP, canUngroup(), this::ungroupSelected);
		menuItem(m, selectionHasCaption() ? Label.EDIT_CAPTION : Label.INSERT_CAPTION, true,
				this::insertCaptionForSelection).setToolTipText(label(Label.CAPTION_TOOLTIP));
		menuItem(m, Label.SELECT_ALL_SHAPES, true, this::selectAllShapes);
		javax.swing.JCheckBoxMenuItem below = new javax.swing.JCheckBoxMenuItem(label(Label.TEXT_MOVES_BELOW),
				getShapeWrapText(selectedId));
		below.setToolTipText(label(Label.TEXT_MOVES_BELOW_TOOLTIP));
		below.addActionListener(e -> setSelectedWrapText(below.isSelected()));
		m.add(below);
		m.addSeparator();
		JMenu rotate = new JMenu(label(Label.ROTATE));
		rotate.setEnabled(canTurn());
		menuItem(rotate, Label.ROTATE_RIGHT, true, () -> rotateSelected(90));
		menuItem(rotate, Label.ROTATE_LEFT, true, () -> rotateSelected(-90));
		menuItem(rotate, Label.FLIP_HORIZONTAL, true, () -> flipSelected(true));
		menuItem(rotate, Label.FLIP_VERTICAL, true, () -> flipSelected(false));
		m.add(rotate);
		JMenu align = new JMenu(label(Label.ALIGN));
		align.setEnabled(canAlign());
		for (Align a : Align.values())
			menuItem(align, Label.valueOf("ALIGN_" + a.name()), true, () -> alignSelected(a));
		m.add(align);
		JMenu combine = new JMenu(label(Label.COMBINE));
		combine.setEnabled(canCombine());
		for (Combine c : Combine.values())
			menuItem(combine, Label.valueOf(c.name()), true, () -> combineSelected(c));
		m.add(combine);
		m.addSeparator();
		menuItem(m, Label.NO_FILL, true, () -> setSelectedFill(null));
		JMenu width = new JMenu(label(Label.OUTLINE_WIDTH));
		menuItem(width, Label.NONE, true, () -> setSelectedStrokeWidth(0));
		for (int w : new int[] { 1, 2, 3, 4, 6 })
			menuItem(width, Label.WIDTH_PX, true, () -> setSelectedStrokeWidth(w)).setText(label(Label.WIDTH_PX, w));
		m.add(width);
		return m;
	}

	private JMenuItem menuItem(JComponent menu, Label l, boolean enabled, Runnable action) {
		JMenuItem item = new JMenuItem(label(l));
		item.setEnabled(enabled);
		item.addActionListener(e -> action.run());
		menu.add(item);
		return item;
	}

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
                double ox = shiftX, oy = shiftY;
                // In near-original mode caretAnchor was never fetched, so an orphaned member looks
                // up the caret paragraph here and uses its own shift.
                if (a == null) {
                    int[] caret = canvas.getCaretPosition();
                    a = canvas.getParagraphAnchor(caret[0]);
                    // No paragraph to anchor to: skip this shape and give back the id just minted,
                    // so ids stay contiguous.
                    if (a == null) { nextShapeId--; continue; }
                    ox = 0; oy = a.firstLineHeight + 4 - minDy;
                }
                s = s.withAnchor(a.paragraphId, s.dx + ox, s.dy + oy);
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
    return s.relocated(footer ? ANCHOR_FOOTER : ANCHOR_HEADER,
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

    /** Adds a new shape at absolute {@code (x,y)} and selects it. In body mode (hfMode 0)
     *  it anchors to the nearest paragraph and returns -1 when there is none; otherwise
     *  it becomes header/footer furniture. */
    private long addShapeInternal(ShapeType type, double x, double y, double w, double h, boolean fh, boolean fv,
            double rot, int sides) {
        int mode = hfMode();
        KavanaTextPane.ParagraphAnchor a = mode == 0 ? canvas.findAnchorNear(x, y) : null;
        if (a == null && mode == 0) return -1L;
        beginEdit();
        long id = nextShapeId++;
        boolean linear = type.isLinear();
        int fill = linear ? 0 : argb(defaultFill);   // lines have no fill
        Shape s0;
        if (type == ShapeType.TEXTBOX) {
            s0 = new Shape(id, type, 0L, 0.0, 0.0, w, h, 0, 0xFF808080, 1f, fh, fv, defaultWrapText, 0L,
                    ShapeText.empty(KavanaTextPane.TextStyle.defaultStyle()));
        } else {
            s0 = new Shape(id, type, 0L, 0.0, 0.0, w, h, fill, argb(defaultStroke), defaultStrokeWidth, fh, fv,
                    defaultWrapText, 0L, null, rot,
                    type == ShapeType.POLYGON ? Math.max(3, sides == 0 ? 6 : sides) : 0, null);
        }
        Shape s;
        if (mode != 0) {
            double[] c = clampShape(s0, mode == 2, x, y, w, h);
            s = furnitureShape(s0, mode == 2, (int) c[0], c[1], c[2], w, h, fh, fv);
        } else {
            s = s0.relocated(a.paragraphId, x - a.pageOriginX, y - a.lineTopY, w, h, fh, fv);
        }
        List<Shape> next = new ArrayList<Shape>(shapes);
        next.add(s);
        shapes = Collections.unmodifiableList(next);
        setSel(id);
        resolvedValid = false;
        repaint();
        if (s.pushesText()) canvas.relayoutForExtension();
        return id;
    }

    /** ARGB int of a color; null maps to 0 (none). */
    private static int argb(Color c) {
        return c == null ? 0 : c.getAlpha() << 24 | c.getRGB() & 0xffffff;
    }

    private static Color color(int argb) {
        return new Color(argb, true);
    }

    private synchronized void ensureResolved() {
        if (!resolvedValid) resolveAll(false);
    }

    /** Resolve every shape against the current layout. Furniture lands on its page;
     *  everything else rebases to page coordinates via its anchor's line box. Orphan
     *  anchors (deleted paragraph) are re-anchored, not dropped, when
     *  {@code reanchorOrphans} is true.
     *
     *  <p>On an orphan re-anchor the shape moves to the paragraph at its last hint index,
     *  keeping its previous page-relative x and absolute y where it had been resolved
     *  before. */
    private synchronized void resolveAll(boolean reanchorOrphans) {
        List<Shape> list = shapes;
        Map<Long, Resolved> old = new HashMap<Long, Resolved>(resolved);
        resolved.clear();
        List<Shape> rewritten = null;   // copy-on-write once re-anchoring begins
        for (int i = 0; i < list.size(); i++) {
            Shape s = list.get(i);
            if (s.isFurniture()) {
                if (canvas.getTotalPages() <= 0) continue;
                int pg = Math.max(0, Math.min(
                        furniturePage.getOrDefault(s.id, 0), canvas.getTotalPages() - 1));
                resolved.put(s.id, furnitureResolved(s, pg));
                continue;
            }
            int hint = hintIndex.getOrDefault(s.id, 0);
            int idx = canvas.findParagraphIndexById(s.anchorId, hint);
            Shape effective = s;
            if (idx < 0 && reanchorOrphans) {
                KavanaTextPane.ParagraphAnchor a = canvas.getParagraphAnchor(hint);
                if (a != null) {
                    // Keep the visual position: rebuild page-x/abs-y from the old resolve
                    Resolved prev = old.get(s.id);
                    double ndx = prev != null ? prev.relX : s.dx;
                    double ndy = prev != null
                            ? a.pageOriginY + prev.relY - a.lineTopY : s.dy;
                    effective = s.withAnchor(a.paragraphId, ndx, ndy);
                    if (rewritten == null) rewritten = new ArrayList<Shape>(list);
                    rewritten.set(i, effective);
                    idx = a.paragraphIndex;
                }
            }
            if (idx < 0) {
                Resolved prev = old.get(s.id);
                if (prev != null) resolved.put(s.id, prev);   // keep painting stale-but-anchored
                continue;
            }
            KavanaTextPane.ParagraphAnchor a = canvas.getParagraphAnchor(idx);
            if (a == null) continue;
            hintIndex.put(s.id, idx);
            double absY = a.lineTopY + effective.dy;
            resolved.put(s.id, new Resolved(a.pageIndex, effective.dx, absY - a.pageOriginY,
                    effective.w, effective.h, a.pageOriginX, a.pageOriginY));
        }
        if (rewritten != null) shapes = Collections.unmodifiableList(rewritten);
        resolvedValid = true;
    }

    // ---------------------------------------------- KavanaTextPane.CanvasExtension

    @Override public String getExtensionName() { return "shapes"; }

    @Override public void layoutChanged() {
        resolveAll(true);   // re-anchor orphans even from a non-shape layout
        repaint();
    }

    /** Text-displacing footprints per anchor paragraph, as {x, y, w, h} boxes. A grouped
     *  shape contributes its collective bounding box exactly once, under the first
     *  member's anchor, so the group wraps the text as a single object. */
    private synchronized Map<Long, List<double[]>> obstacles() {
        List<Shape> list = shapes;
        if (list != obstacleSource) {
            Map<Long, List<double[]>> m = new HashMap<Long, List<double[]>>();
            // Group bounding boxes (minX, minY, maxX, maxY) anchored at the first member
            Map<Long, double[]> groupBox = new HashMap<Long, double[]>();
            Map<Long, Long> groupAnchor = new HashMap<Long, Long>();
            for (Shape s : list) {
                if (s.groupId == 0) continue;
                double[] b = groupBox.get(s.groupId);
                Rectangle2D.Double v = s.visualBounds(s.dx, s.dy);
                if (b == null) {
                    groupBox.put(s.groupId, new double[]{
                        v.x, v.y, v.x + v.width, v.y + v.height});
                    groupAnchor.put(s.groupId, s.anchorId);
                } else {
                    b[0] = Math.min(b[0], v.x); b[1] = Math.min(b[1], v.y);
                    b[2] = Math.max(b[2], v.x + v.width); b[3] = Math.max(b[3], v.y + v.height);
                }
            }
            Set<Long> groupDone = new HashSet<Long>();
            for (Shape s : list) {
                if (!s.pushesText()) continue;
                if (s.groupId != 0) {
                    if (groupDone.add(s.groupId)) {
                        double[] b = groupBox.get(s.groupId);
                        m.computeIfAbsent(groupAnchor.get(s.groupId), k -> new ArrayList<double[]>())
                         .add(new double[]{b[0], b[1], b[2] - b[0], b[3] - b[1]});
                    }
                    continue;
                }
                Rectangle2D.Double sv = s.visualBounds(s.dx, s.dy);
                m.computeIfAbsent(s.anchorId, k -> new ArrayList<double[]>())
                 .add(new double[]{sv.x, sv.y, sv.width, sv.height});
            }
            obstacleMap = m; obstacleSource = list;
        }
        return obstacleMap;
    }

    @Override public boolean hasTextObstacles() { return !obstacles().isEmpty(); }

    @Override public List<double[]> textObstacles(long paragraphId) {
        return obstacles().get(paragraphId);
    }

    // --------------------------------------------------------------------- Undo

    /** The immutable shape list itself is the snapshot. */
    @Override public Object captureUndoState() {
        return shapes;
    }

    @SuppressWarnings("unchecked")
    @Override public void restoreUndoState(Object state) {
        shapes = state instanceof List ? (List<Shape>) state : Collections.<Shape>emptyList();
        pruneSelection();
        burstOpen = false;
        Shape es = editingShape();
        if (es != null) {   // keep the text caret inside the restored text
            caret = Math.min(caret, es.text.length());
            anchor = Math.min(anchor, es.text.length());
        }
        resolvedValid = false;
        repaint();
    }

    // --------------------------------------------- Serialization (unified file)

    @Override public byte[] saveState() {
        List<Shape> list = shapes;
        if (list.isEmpty()) return null;
        return serializeShapes(list).getBytes(StandardCharsets.UTF_8);
    }

    private static String serializeShapes(List<Shape> list) {
        double k = 96.0 / KavanaTextPane.DPI;   // canonical units: px at 96 dpi
        // Smallest header that round-trips without data loss — keeps the file
        // backward-compatible when nothing needs a newer format.
        boolean grouped = false, texted = false, extended = false;
        for (Shape s : list) { grouped |= s.groupId != 0; texted |= s.text != null;
            extended |= s.rot != 0 || s.sides != 0 || s.path != null || s.type.isNewerType(); }
        StringBuilder sb = new StringBuilder(
                extended ? "SHAPES6\n" : texted ? "SHAPES5\n" : grouped ? "SHAPES4\n" : "SHAPES3\n");
        for (Shape s : list) {
            sb.append(s.id).append(';').append(s.type.name()).append(';')
              .append(s.anchorId).append(';')
              .append(s.dx * k).append(';').append(s.dy * k).append(';')
              .append(s.w * k).append(';').append(s.h * k).append(';')
              .append(s.fill).append(';').append(s.stroke).append(';')
              .append((float) (s.strokeWidth * k)).append(';').append(s.flipH).append(';')
              .append(s.flipV).append(';').append(s.wrap);
            // groupId column from v4 on; plain v3 ends with wrap
            if (grouped || texted || extended) sb.append(';').append(s.groupId);
            // Rotation/sides/path columns only in v6 files; shapes without them get
            // zero rotation / zero sides / empty path.
            if (extended) sb.append(';').append(s.rot).append(';')
                            .append(s.sides).append(';').append(s.path == null ? "" : s.path);
            sb.append('\n');
        }
        for (Shape s : list)   // text lines only where content exists
            if (s.text != null)
                sb.append("T;").append(s.id).append(';').append(s.text.serialize()).append('\n');
        return sb.toString();
    }

    /** Malformed lines are skipped, never fatal; text lines for skipped ids are ignored. */
    private static List<Shape> parseShapes(String text) {
        List<Shape> loaded = new ArrayList<Shape>();
        String[] lines = text.split("\n");
        double k = (lines.length > 0 && (lines[0].startsWith("SHAPES2")
                || lines[0].startsWith("SHAPES3") || lines[0].startsWith("SHAPES4")
                || lines[0].startsWith("SHAPES5") || lines[0].startsWith("SHAPES6")))
                ? KavanaTextPane.DPI / 96.0 : 1.0;
        Map<Long, ShapeText> texts = new HashMap<Long, ShapeText>();
        for (int i = 1; i < lines.length; i++) {
            if (lines[i].startsWith("T;")) {
                int semi = lines[i].indexOf(';', 2);
                if (semi > 2) try {
                    texts.put(Long.parseLong(lines[i].substring(2, semi)),
                            ShapeText.parse(lines[i].substring(semi + 1)));
                } catch (RuntimeException e) { /* malformed text line — skipped */ }
                continue;
            }
            String[] f = lines[i].split(";");
            // 12 = no wrap column, 13 = +wrap, 14 = +groupId, up to 17 = +rot/sides/path;
            // the later columns are optional so older shapes parse with neutral defaults.
            if (f.length < 12) continue;   // skip malformed line
            try {
                long id = Long.parseLong(f[0]);
                ShapeType t = ShapeType.valueOf(f[1]);
                loaded.add(new Shape(id, t, Long.parseLong(f[2]),
                    Double.parseDouble(f[3]) * k, Double.parseDouble(f[4]) * k,
                    Double.parseDouble(f[5]) * k, Double.parseDouble(f[6]) * k,
                    Integer.parseInt(f[7]), Integer.parseInt(f[8]),
                    (float) (Float.parseFloat(f[9]) * k),
                    Boolean.parseBoolean(f[10]), Boolean.parseBoolean(f[11]),
                    f.length < 13 || Boolean.parseBoolean(f[12]),
                    f.length >= 14 ? Long.parseLong(f[13]) : 0L, null,
                    f.length >= 15 ? Double.parseDouble(f[14]) : 0.0,        // rot
                    f.length >= 16 ? Integer.parseInt(f[15]) : 0,            // sides
                    (f.length >= 17 && !f[16].isEmpty()) ? f[16] : null));   // path
            } catch (RuntimeException e) { /* malformed: skip */ }
        }
        for (int i = 0; i < loaded.size(); i++) {      // textless textboxes are empty, not invalid
            Shape s = loaded.get(i);
            if (s.type == ShapeType.TEXTBOX) {
                ShapeText t = texts.get(s.id);
                loaded.set(i, s.withText(t != null ? t : ShapeText.empty(KavanaTextPane.TextStyle.defaultStyle())));
            }
        }
        return loaded;
    }

    @Override public void loadState(byte[] state) {
        boolean hadObstacles = !obstacles().isEmpty();
        List<Shape> loaded = (state == null) ? new ArrayList<Shape>()
                : parseShapes(new String(state, StandardCharsets.UTF_8));
        long maxId = 0;
        for (Shape s : loaded) maxId = Math.max(maxId, s.id);
        shapes = Collections.unmodifiableList(loaded);
        nextShapeId = Math.max(nextShapeId, maxId + 1);
        for (Shape s : loaded) nextGroupId = Math.max(nextGroupId, s.groupId + 1);
        stopEditing(); setSel(-1L);
        hintIndex.clear(); resolved.clear();
        resolvedValid = false;
        if (!loaded.isEmpty()) resolveAll(false);
        repaint();
        // A loaded file can bring obstacles (or clear stale ones) for plain text too
        if (!loaded.isEmpty() || hadObstacles) canvas.relayoutForExtension();
    }

    // ---------------------------------- Paint / PDF

    @Override public void paintPage(Graphics2D g, int pageIndex) {
        ensureResolved();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        for (Shape s : shapes) {
            Resolved r = s.isFurniture() ? furnitureResolved(s, pageIndex) : resolved.get(s.id);
            if (r == null || r.page != pageIndex) continue;
            paintShape(g, s, r.relX, r.relY);
        }
    }

    @Override public String pdfPageOperators(int pageIndex, double pageHeightPt, double ptPerPx) {
        ensureResolved();
        StringBuilder sb = null;
        for (Shape s : shapes) {
            Resolved r = s.isFurniture() ? furnitureResolved(s, pageIndex) : resolved.get(s.id);
            if (r == null || r.page != pageIndex) continue;
            if (sb == null) sb = new StringBuilder();
            appendPdfShape(sb, s, r.relX, r.relY, pageHeightPt, ptPerPx);
            if (s.text != null) appendPdfText(sb, s, r.relX, r.relY, pageHeightPt, ptPerPx);
        }
        return sb == null ? null : sb.toString();
    }

    // ----------------------- Shared geometry

    /** Start/end corners of a line box {@code (x,y,w,h)}, flips applied. */
    private static Point2D.Double lineStart(Shape s, double x, double y) {
        return new Point2D.Double(s.flipH ? x + s.w : x, s.flipV ? y + s.h : y);
    }
    private static Point2D.Double lineEnd(Shape s, double x, double y) {
        return new Point2D.Double(s.flipH ? x : x + s.w, s.flipV ? y : y + s.h);
    }

    // ----------------------- Polygon / path helpers

    /** Unit regular n-gon as {x,y} pairs in [-1,1], vertex 0 at the top, clockwise.
     *  fitPolygon maps it into the bounding box. */
    static double[][] unitPolygon(int n) {
        double[][] u = new double[n][2];
        for (int k = 0; k < n; k++) {
            double a = 2 * Math.PI * k / n;   // clockwise (y is down)
            u[k][0] = Math.sin(a);
            u[k][1] = -Math.cos(a);
        }
        return u;
    }

    /** Bounding box of the unit n-gon in return order {@code minuX, maxuX, minuY, maxuY}
     *  — matching how {@code fitPolygon} consumes it. */
    static double[] unitPolygonBounds(int n) {
        double[][] u = unitPolygon(n);
        double[] b = {Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE};
        for (double[] v : u) { b[0] = Math.min(b[0], v[0]); b[1] = Math.max(b[1], v[0]);
            b[2] = Math.min(b[2], v[1]); b[3] = Math.max(b[3], v[1]); }
        return b;
    }

    /** Vertex count for a polygon-like shape: PENTAGON is always 5, otherwise the
     *  {@code sides} value when it is at least 3, else 6. */
    static int sidesOf(Shape s) {
        if (s.type == ShapeType.PENTAGON) return 5;
        return s.sides >= 3 ? s.sides : 6;
    }

    /** Encode a path into the compact single-line grammar:
     *  {@code M x,y L x,y Q cx,cy,x,y C c1x,c1y,c2x,c2y,x,y Z}. Coordinates are mapped
     *  against the given bounds into [0,1]; numbers print with {@code %.6f} trimmed. */
    static String encodePath(PathIterator it, double bx, double by, double bw, double bh) {
        StringBuilder sb = new StringBuilder();
        double[] c = new double[6];
        while (!it.isDone()) {
            int seg = it.currentSegment(c);
            int pts = (seg == PathIterator.SEG_MOVETO
                    || seg == PathIterator.SEG_LINETO) ? 1
                    : seg == PathIterator.SEG_QUADTO ? 2
                    : seg == PathIterator.SEG_CUBICTO ? 3 : 0;
            sb.append(seg == PathIterator.SEG_MOVETO ? 'M'
                    : seg == PathIterator.SEG_LINETO ? 'L'
                    : seg == PathIterator.SEG_QUADTO ? 'Q'
                    : seg == PathIterator.SEG_CUBICTO ? 'C' : 'Z');
            for (int i = 0; i < pts; i++) {
                if (i > 0) sb.append(',');
                sb.append(num((c[2 * i] - bx) / bw)).append(',')
                  .append(num((c[2 * i + 1] - by) / bh));
            }
            it.next();
        }
        return sb.toString();
    }

    /** Locale-independent, trailing-zero-trimmed decimal for the path grammar. */
    private static String num(double v) {
        String t = String.format(Locale.ROOT, "%.6f", v);
        int e = t.length();
        while (e > 1 && t.charAt(e - 1) == '0') e--;
        if (t.charAt(e - 1) == '.') e--;
        t = t.substring(0, e);
        return t.equals("-0") ? "0" : t;
    }

    /** Decode the compact grammar back to a Path2D (memoized; returns a fresh clone). */
    static Path2D.Double decodePath(String enc) {
        if (enc == null) return new Path2D.Double();
        synchronized (PATH_CACHE) {
            Path2D.Double hit = PATH_CACHE.get(enc);
            if (hit != null) return (Path2D.Double) hit.clone();
        }
        Path2D.Double p = new Path2D.Double(Path2D.WIND_NON_ZERO);
        try {
            int i = 0, n = enc.length();
            boolean open = false;   // set once a contour has been started
            while (i < n) {
                char cmd = enc.charAt(i++);
                int j = i; while (j < n && !Character.isLetter(enc.charAt(j))) j++;
                String body = enc.substring(i, j);
                i = j;
                double[] v = new double[6];
                int cnt = 0;
                if (!body.isEmpty()) for (String t : body.split(",")) v[cnt++] = Double.parseDouble(t);
                switch (cmd) {
                    case 'M': p.moveTo(v[0], v[1]); open = true; break;
                    case 'L': p.lineTo(v[0], v[1]); break;
                    case 'Q': p.quadTo(v[0], v[1], v[2], v[3]); break;
                    case 'C': p.curveTo(v[0], v[1], v[2], v[3], v[4], v[5]); break;
                    // A Z before any MOVETO is skipped
                    case 'Z': if (open) p.closePath(); break;
                    default: throw new IllegalArgumentException("bad path command");
                }
            }
        } catch (RuntimeException e) {
            p = new Path2D.Double();   // malformed — render/hit nothing rather than a half path
        }
        synchronized (PATH_CACHE) {
            // The malformed empty is cached too, so corrupt data is not re-parsed each time.
            PATH_CACHE.put(enc, p);
        }
        return (Path2D.Double) p.clone();
    }

    /** Rotate {@code p} about {@code (cx,cy)} by {@code radians}. */
    static Point2D.Double rotateAbout(Point2D.Double p, double cx, double cy, double radians) {
        double c = Math.cos(radians), s = Math.sin(radians);
        double dx = p.x - cx, dy = p.y - cy;
        return new Point2D.Double(cx + dx * c - dy * s, cy + dx * s + dy * c);
    }

    /** Fit the unit n-gon to the box {@code (x,y,w,h)} as one closed subpath. */
    private static void fitPolygon(Path2D.Double p, int n, double x, double y, double w, double h) {
        double[][] u = unitPolygon(n);
        double[] b = unitPolygonBounds(n);
        double bw = b[1] - b[0], bh = b[3] - b[2];
        for (int k = 0; k < n; k++) {
            double px = x + (u[k][0] - b[0]) / bw * w;
            double py = y + (u[k][1] - b[2]) / bh * h;
            if (k == 0) p.moveTo(px, py); else p.lineTo(px, py);
        }
        p.closePath();
    }


    private static Path2D.Double bodyPath(Shape s, double x, double y) {
        Path2D.Double p = new Path2D.Double(Path2D.WIND_NON_ZERO);
        switch (s.type) {
            case LINE, ARROW, DOUBLE_ARROW -> {
                Point2D.Double a = lineStart(s, x, y), b = lineEnd(s, x, y);
                p.moveTo(a.x, a.y);
                p.lineTo(b.x, b.y);
            }
            case RECTANGLE, TEXTBOX -> p.append(new Rectangle2D.Double(x, y, s.w, s.h), false);
            case ROUNDED_RECTANGLE -> {
                // The corner arc is a quarter of the shorter side, e.g. 10 for an 80 by 40 box.
                double arc = Math.min(s.w, s.h) * 0.25;
                p.append(new RoundRectangle2D.Double(x, y, s.w, s.h, arc, arc), false);
            }
            case ELLIPSE -> p.append(new Ellipse2D.Double(x, y, s.w, s.h), false);
            case TRIANGLE -> {
                p.moveTo(x + s.w / 2, y); p.lineTo(x + s.w, y + s.h); p.lineTo(x, y + s.h); p.closePath();
            }
            case RHOMBUS -> {
                p.moveTo(x + s.w / 2, y); p.lineTo(x + s.w, y + s.h / 2);
                p.lineTo(x + s.w / 2, y + s.h); p.lineTo(x, y + s.h / 2); p.closePath();
            }
            case RIGHT_TRIANGLE -> {
                p.moveTo(x, y); p.lineTo(x + s.w, y + s.h); p.lineTo(x, y + s.h); p.closePath();
            }
            case PENTAGON, POLYGON -> fitPolygon(p, sidesOf(s), x, y, s.w, s.h);
            case FREEFORM -> {
                // Encoded against the unit square; scale to the bounding box.
                Path2D.Double unit = decodePath(s.path);
                AffineTransform fit = new AffineTransform();
                // Translate before scale so unit coordinates 0..1 map to x..x+w and y..y+h.
                fit.translate(x, y);
                fit.scale(s.w, s.h);
                p.append(unit.getPathIterator(fit), false);
            }
        }
        // Rotation and flips apply about the box centre, only for rotatable types.
        if (s.type.isRotatable() && (s.rot != 0 || s.flipH || s.flipV)) {
            // Read bottom up, these steps move the centre to the origin, flip, rotate, then move
            // back. A flip therefore mirrors the shape in its own frame before it is rotated.
            AffineTransform at = new AffineTransform();
            double cx = x + s.w / 2, cy = y + s.h / 2;
            at.translate(cx, cy);
            at.rotate(Math.toRadians(s.rot));
            at.scale(s.flipH ? -1 : 1, s.flipV ? -1 : 1);
            at.translate(-cx, -cy);
            p.transform(at);
        }
        return p;
    }

    private static Path2D.Double arrowHead(Shape s, double x, double y) {
        if (s.type != ShapeType.ARROW && s.type != ShapeType.DOUBLE_ARROW) return null;
        Point2D.Double a = lineStart(s, x, y), b = lineEnd(s, x, y);
        double len = Math.hypot(b.x - a.x, b.y - a.y);
        // A zero-length line gives no direction for atan2, so no head is drawn.
        if (len < 1e-6) return null;
        boolean both = s.type == ShapeType.DOUBLE_ARROW;
        Path2D.Double p = new Path2D.Double();
        addHead(p, s, b, a, len, both);
        if (both) addHead(p, s, a, b, len, true);
        return p;
    }

    private static void addHead(Path2D.Double p, Shape s, Point2D.Double tip,
                                Point2D.Double from, double len, boolean shared) {
        double ang = Math.atan2(tip.y - from.y, tip.x - from.x);
        double head = Math.max(10f, s.strokeWidth * 4);
        // The head is at least 10 units or four stroke widths long, and never longer than the
        // line. With two heads each gets at most half, so they cannot overlap. A stroke width of 5
        // on a 30-unit double arrow gives min(20, 15) = 15.
        head = Math.min(head, shared ? len / 2 : len);
        // Each barb sits 25 degrees either side of the shaft, measured back from the tip.
        double spread = Math.toRadians(25);
        p.moveTo(tip.x, tip.y);
        p.lineTo(tip.x - head * Math.cos(ang - spread), tip.y - head * Math.sin(ang - spread));
        p.lineTo(tip.x - head * Math.cos(ang + spread), tip.y - head * Math.sin(ang + spread));
        p.closePath();
    }

    private static void paintShape(Graphics2D g, Shape s, double x, double y) {
        Path2D.Double body = bodyPath(s, x, y);
        // Linear types are never filled, and a fill or stroke with alpha 0 is skipped.
        if (!s.type.isLinear() && (s.fill >>> 24) != 0) {
            g.setColor(color(s.fill));
            g.fill(body);
        }
        // Shape text is painted between the fill and the outline.
        if (s.text != null)
            s.text.paint(g, x, y, s.w, s.h);
        if ((s.stroke >>> 24) != 0 && s.strokeWidth > 0) {
            g.setColor(color(s.stroke));
            g.setStroke(new BasicStroke(s.strokeWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            g.draw(body);
            Path2D.Double head = arrowHead(s, x, y);
            // The head is filled in the current stroke colour, and only when the outline is drawn.
            if (head != null) g.fill(head);
        }
    }

    // ---- vector PDF emission ------------------------------------------------
    // PDF user space has its origin at the bottom left, so y is flipped against pageH.

    private static String n(double v) { return String.format(Locale.ROOT, "%.3f", v); }

    /** ARGB composited over white, as a PDF "r g b" triple. */
    private static String rgb(int argb) {
        double a = (argb >>> 24) / 255.0;
        double r = ((argb >> 16) & 0xFF) / 255.0, g = ((argb >> 8) & 0xFF) / 255.0, b = (argb & 0xFF) / 255.0;
        // Each channel is blended over white as 1 - a*(1 - c), since the PDF output carries no
        // alpha. For example, 0x80FF0000 gives a = 0.502 and "1.0000 0.4980 0.4980".
        r = 1 - a * (1 - r); g = 1 - a * (1 - g); b = 1 - a * (1 - b);
        // Locale.ROOT keeps a dot as the decimal separator, which PDF numbers need whatever the
        // default locale.
        return String.format(Locale.ROOT, "%.4f %.4f %.4f", r, g, b);
    }

    /** Append a java Path2D as PDF path operators, scaled and flipped against pageH. */
    private static void appendPdfPath(StringBuilder sb, Path2D path, double pageH, double scale) {
        double[] c = new double[6]; double cx = 0, cy = 0;
        for (PathIterator it = path.getPathIterator(null); !it.isDone(); it.next()) {
            switch (it.currentSegment(c)) {
                case PathIterator.SEG_MOVETO -> {
                    // Only y is flipped. With pageH 842 and scale 1, a point at y 100 is written
                    // as 742.
                    sb.append(n(c[0] * scale)).append(' ').append(n(pageH - c[1] * scale)).append(" m\n");
                    cx = c[0]; cy = c[1];
                }
                case PathIterator.SEG_LINETO -> {
                    sb.append(n(c[0] * scale)).append(' ').append(n(pageH - c[1] * scale)).append(" l\n");
                    cx = c[0]; cy = c[1];
                }
                case PathIterator.SEG_QUADTO -> {  // raise the quadratic handle into a cubic
                    // A quadratic from P0 through handle Q to P2 becomes a cubic with handles P0 +
                    // 2/3(Q - P0) and P2 + 2/3(Q - P2). cx/cy hold the current point in unscaled
                    // units, so scaling is applied only when writing.
                    double c1x = cx + 2.0 / 3 * (c[0] - cx), c1y = cy + 2.0 / 3 * (c[1] - cy);
                    double c2x = c[2] + 2.0 / 3 * (c[0] - c[2]), c2y = c[3] + 2.0 / 3 * (c[1] - c[3]);
                    sb.append(n(c1x * scale)).append(' ').append(n(pageH - c1y * scale)).append(' ')
                      .append(n(c2x * scale)).append(' ').append(n(pageH - c2y * scale)).append(' ')
                      .append(n(c[2] * scale)).append(' ').append(n(pageH - c[3] * scale)).append(" c\n");
                    cx = c[2]; cy = c[3];
                }
                case PathIterator.SEG_CUBICTO -> {
                    sb.append(n(c[0] * scale)).append(' ').append(n(pageH - c[1] * scale)).append(' ')
                      .append(n(c[2] * scale)).append(' ').append(n(pageH - c[3] * scale)).append(' ')
                      .append(n(c[4] * scale)).append(' ').append(n(pageH - c[5] * scale)).append(" c\n");
                    cx = c[4]; cy = c[5];
                }
                case PathIterator.SEG_CLOSE -> sb.append("h\n");
            }
        }
    }

    /** One shape: fill and/or stroke with round caps and joins. */
    private static void appendPdfShape(StringBuilder sb, Shape s, double x, double y,
                                       double pageH, double scale) {
        boolean doFill = !s.type.isLinear() && (s.fill >>> 24) != 0;
        boolean doStroke = (s.stroke >>> 24) != 0 && s.strokeWidth > 0;
        if (!doFill && !doStroke) return;
        Path2D.Double body = bodyPath(s, x, y);
        // q/Q bracket the shape so its colours, width, cap and join do not carry over to later
        // content.
        sb.append("q\n");
        if (doFill) sb.append(rgb(s.fill)).append(" rg\n");
        if (doStroke) {
            sb.append(rgb(s.stroke)).append(" RG\n");
            // The width scales with the coordinates. "1 J 1 j" sets round caps and joins to match
            // the screen stroke.
            sb.append(n(s.strokeWidth * scale)).append(" w\n1 J 1 j\n");
        }
        appendPdfPath(sb, body, pageH, scale);
        // B fills then strokes, f only fills, S only strokes.
        sb.append(doFill && doStroke ? "B\n" : doFill ? "f\n" : "S\n");
        Path2D.Double head = arrowHead(s, x, y);   // arrowheads are filled in the stroke colour
        if (head != null && doStroke) {
            // The head fill reuses the stroke colour as the nonstroking colour.
            sb.append(rgb(s.stroke)).append(" rg\n");
            appendPdfPath(sb, head, pageH, scale);
            sb.append("f\n");
        }
        sb.append("Q\n");
    }

    /** A shape's text as filled glyph outlines in their colours. */
    private static void appendPdfText(StringBuilder sb, Shape s, double x, double y,
                                      double pageH, double scale) {
        if (s.text.isEmpty()) return;
        sb.append("q\n");
        s.text.collectGlyphs(x, y, s.w, s.h, (shape, color) -> {
            // The colour is set per glyph, since glyphs may differ in colour.
            sb.append(rgb(color.getRGB())).append(" rg\n");
            appendPdfPath(sb, new Path2D.Double(shape), pageH, scale);
            sb.append("f\n");
        });
        sb.append("Q\n");
    }

    private Point2D.Double toPanel(double lx, double ly) {
        Point2D.Double c = canvas.logicalToComponent(lx, ly);
        // convertPoint works on integer points, so panel positions are rounded to whole pixels.
        Point p = SwingUtilities.convertPoint(canvas, (int) Math.round(c.x), (int) Math.round(c.y), this);
        return new Point2D.Double(p.x, p.y);
    }

    private Point2D.Double toLogical(Point panelPt) {
        Point c = SwingUtilities.convertPoint(this, panelPt, canvas);
        return canvas.componentToLogical(c.x, c.y);
    }

    @Override
    protected void paintComponent(Graphics g0) {
     syncHfMode();
     syncToolbarColors();
     // Page resolution must be current before page positions are read below.
     ensureResolved();
     // Work on a copy so the transforms, clips and composite set here never reach the caller's
     // Graphics. The copy is disposed in finally.
     Graphics2D g = (Graphics2D) g0.create();
     try {
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Point2D.Double origin = toPanel(0, 0);
        double zoom = canvas.getZoom();
        Graphics2D lg = (Graphics2D) g.create();
        lg.translate(origin.x, origin.y);
        // lg maps logical units to panel pixels: it translates to the logical origin first, then
        // scales by zoom.
        lg.scale(zoom, zoom);
        // Furniture repeats on every page; paint only the pages under the
        // clip and clip each shape to its own page.
        int firstPg = 0, lastPg = Math.max(0, canvas.getTotalPages() - 1);
        // Read from lg, these bounds are in logical units. With no clip, every page is painted.
        Rectangle vis = lg.getClipBounds();
        if (vis != null) {
            firstPg = canvas.getPageIndexForLogicalY(vis.y);
            // lastPg never falls below firstPg, so at least one page is visited.
            lastPg = Math.max(firstPg, canvas.getPageIndexForLogicalY(vis.y + vis.height));
        }
        for (Shape s : shapes) {
            if (s.isFurniture()) {
                if (canvas.getTotalPages() == 0) continue;   // hidden until a page exists
                for (int pg = firstPg; pg <= lastPg; pg++) {
                    Resolved fr = furnitureResolved(s, pg);
                    // A fresh child per page keeps one page's clip from narrowing the next.
                    Graphics2D sg = (Graphics2D) lg.create();
                    sg.clip(canvas.getPageBounds(pg));
                    paintShape(sg, s, fr.absX(), fr.absY());
                    sg.dispose();
                }
                continue;
            }
            Resolved r = resolved.get(s.id);
            if (r == null) continue;   // not resolved to a page
            Graphics2D sg = (Graphics2D) lg.create();
            sg.clip(canvas.getPageBounds(r.page));
            paintShape(sg, s, r.absX(), r.absY());
            sg.dispose();
        }
        if (editingId >= 0)
            paintTextEditing(lg);
        if (drawTool == ShapeType.POLYGON && !polyPts.isEmpty())
            paintPolygonPreview(lg);
        if (drag == Drag.DRAW && dragStartLogical != null && dragNowLogical != null && drawTool != null) {
            // Translucent live preview of the shape being drawn.
            Shape preview = previewShape();
            // The composite is set only after all stored shapes are painted, so only the preview
            // is translucent.
            lg.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.6f));
            paintShape(lg, preview, Math.min(dragStartLogical.x, dragNowLogical.x),
                                    Math.min(dragStartLogical.y, dragNowLogical.y));
        }
        lg.dispose();
        // paintSelection gets g, not lg, so handles keep a fixed pixel size at every zoom.
        paintSelection(g);   // handles are painted in panel space, unscaled
     } finally {
        g.dispose();
     }
    }

    private void paintSelection(Graphics2D g) {
        Color blue = new Color(0x2B7BFF);
        List<Shape> sel = selectedShapes();
        if (sel.size() > 1) {   // each selected shape gets its own dotted outline
            g.setColor(new Color(0x992B7BFF, true));
            g.setStroke(new BasicStroke(1f, 0, 0, 10f, new float[] {2, 3}, 0));
            for (Shape s : sel) {
                Resolved r = resolved.get(s.id);
                if (r == null) continue;
                Point2D.Double a = toPanel(r.absX(), r.absY()),
                               b = toPanel(r.absX() + r.w, r.absY() + r.h);
                g.draw(new Rectangle2D.Double(a.x, a.y, b.x - a.x, b.y - a.y));
            }
            // With several shapes selected, the handles belong to the union box, in
            // boxHandlePoints order, as handleAt expects.
            Rectangle2D.Double u = unionAbs(sel);
            if (u == null) return;
            g.setColor(blue);
            g.setStroke(new BasicStroke(1f, 0, 0, 10f, new float[] {4, 3}, 0));
            Point2D.Double a = toPanel(u.x, u.y), b = toPanel(u.x + u.width, u.y + u.height);
            g.draw(new Rectangle2D.Double(a.x, a.y, b.x - a.x, b.y - a.y));
            g.setStroke(new BasicStroke(1f));
            for (Point2D.Double hp : boxHandlePoints(u))
                paintHandle(g, hp);
            return;
        }
        int i = indexOf(selectedId);
        if (i < 0 || !resolved.containsKey(selectedId)) return;
        g.setColor(blue);
        g.setStroke(new BasicStroke(1f, 0, 0, 10f, new float[] {4, 3}, 0));
        Shape s = shapes.get(i);
        Resolved r = resolved.get(selectedId);
        List<Point2D.Double> hps = handlePoints(s, r);
        if (!s.type.isLinear()) {
            Path2D.Double box = new Path2D.Double();   // the four box corners, screen-space
            // Indices 0, 2, 4 and 6 are the rotated corners, so the outline follows the rotation.
            box.moveTo(hps.get(0).x, hps.get(0).y);
            box.lineTo(hps.get(2).x, hps.get(2).y);
            box.lineTo(hps.get(4).x, hps.get(4).y);
            box.lineTo(hps.get(6).x, hps.get(6).y);
            box.closePath();
            g.draw(box);
        }
        g.setStroke(new BasicStroke(1f));
        // Only rotatable types have a ninth point, the rotate handle at index 8.
        if (hps.size() > 8) // connector line to the rotate handle
            g.draw(new Line2D.Double(hps.get(1).x, hps.get(1).y, hps.get(8).x, hps.get(8).y));
        for (int hi = 0; hi < hps.size(); hi++) {
            if (hi == 8) paintRotateHandle(g, hps.get(hi));
            else paintHandle(g, hps.get(hi));
        }
    }

    private void paintHandle(Graphics2D g, Point2D.Double hp) {
        // An 8 by 8 square centred on the point.
        Rectangle2D.Double hr = new Rectangle2D.Double(hp.x - HANDLE_PX / 2, hp.y - HANDLE_PX / 2, HANDLE_PX, HANDLE_PX);
        g.setColor(Color.WHITE);
        g.fill(hr);
        g.setColor(new Color(0x2B7BFF));
        g.draw(hr);
    }

    private void paintRotateHandle(Graphics2D g, Point2D.Double hp) {
        // A 10 by 10 circle centred on the point.
        Ellipse2D.Double c = new Ellipse2D.Double(hp.x - 4 - 1, hp.y - 4 - 1, 10, 10);
        g.setColor(new Color(0x2B7BFF));
        g.fill(c);
        g.setColor(Color.WHITE);
        g.draw(c);
    }

    /** The four corners and four edge midpoints, clockwise from top-left:
     *  0 TL, 1 T, 2 TR, 3 R, 4 BR, 5 B, 6 BL, 7 L. */
    private List<Point2D.Double> boxHandlePoints(Rectangle2D.Double u) {
        double x = u.x, y = u.y, mx = x + u.width / 2, my = y + u.height / 2,
                rx = x + u.width, by = y + u.height;
        // This order defines the handle indices returned by handleAt. Keep it in step with
        // handlePoints.
        double[][] p = {{x, y}, {mx, y}, {rx, y}, {rx, my},
                        {rx, by}, {mx, by}, {x, by}, {x, my}};
        List<Point2D.Double> pts = new ArrayList<>();
        for (double[] q : p) pts.add(toPanel(q[0], q[1]));
        return pts;
    }

    /** Ghost shape for the drag-draw preview, in the drawn proportions. */
    private Shape previewShape() {
        double x = Math.min(dragStartLogical.x, dragNowLogical.x);
        double y = Math.min(dragStartLogical.y, dragNowLogical.y);
        double w = Math.abs(dragNowLogical.x - dragStartLogical.x);
        double h = Math.abs(dragNowLogical.y - dragStartLogical.y);
        // Dragging left or up sets the flip flags, while the box itself is normalised to positive
        // width and height.
        boolean fh = dragNowLogical.x < dragStartLogical.x, fv = dragNowLogical.y < dragStartLogical.y;
        boolean linear = drawTool.isLinear();
        if (drawTool == ShapeType.TEXTBOX)
            // A textbox previews as an unfilled box with a thin grey outline.
            return new Shape(-1, drawTool, -1, 0, 0, w, h, 0, 0xFF808080, 1f, fh, fv);
        // Id -1 marks a shape not yet stored. The position is 0,0 since paintShape receives the
        // corner directly. Linear tools get no fill.
        return new Shape(-1, drawTool, -1, 0, 0, w, h, linear ? 0 : argb(defaultFill),
                argb(defaultStroke), defaultStrokeWidth, fh, fv);
    }

    /** Panel points of the 8 handles plus (for rotatable types) the rotate
     *  handle above the top edge, along the shape's rotated up-direction. */
    private List<Point2D.Double> handlePoints(Shape s, Resolved r) {
        List<Point2D.Double> pts = new ArrayList<>();
        double x = r.absX(), y = r.absY();
        if (!s.type.isLinear()) {
            double mx = x + r.w / 2, my = y + r.h / 2, rx = x + r.w, by = y + r.h;
            double th = Math.toRadians(s.rot);
            double[][] p = {{x, y}, {mx, y}, {rx, y}, {rx, my}, {rx, by}, {mx, by}, {x, by}, {x, my}};
            for (double[] q : p) {
                Point2D.Double rp = rotateAbout(new Point2D.Double(q[0], q[1]), mx, my, th);
                pts.add(toPanel(rp.x, rp.y));
            }
            if (s.type.isRotatable()) {
                Point2D.Double top = pts.get(1);
                // The rotate handle sits 24 panel pixels from the top midpoint along the rotated
                // up-direction. It points straight up at 0 degrees and to the right at 90.
                pts.add(new Point2D.Double(top.x + Math.sin(th) * ROTATE_HANDLE_PX, top.y - Math.cos(th) * ROTATE_HANDLE_PX));
            }
            return pts;
        }
        // Linear shapes have just two handles: index 0 at the start and 1 at the end.
        Point2D.Double a = lineStart(s, x, y), b = lineEnd(s, x, y);
        pts.add(toPanel(a.x, a.y));
        pts.add(toPanel(b.x, b.y));
        return pts;
    }

    private int handleAt(Point pt) {
        if (selection.size() > 1) {   // the united bounding box carries the handles
            Rectangle2D.Double u = unionAbs(selectedShapes());
            if (u == null) return -1;
            List<Point2D.Double> pts = boxHandlePoints(u);
            for (int h = 0; h < pts.size(); h++)
                if (Math.abs(pts.get(h).x - pt.x) <= 8 && Math.abs(pts.get(h).y - pt.y) <= 8) return h;
            return -1;
        }
        int i = indexOf(selectedId);
        if (i < 0) return -1;
        Resolved r = resolved.get(selectedId);
        if (r == null) return -1;
        List<Point2D.Double> pts = handlePoints(shapes.get(i), r);
        for (int h = 0; h < pts.size(); h++)
            if (Math.abs(pts.get(h).x - pt.x) <= 8 && Math.abs(pts.get(h).y - pt.y) <= 8) return h;
        return -1;
    }

    /** Topmost selectable shape under the panel point, by filled body or by
     *  outline within tolerance; furniture resolves on the page under the point. */
    private int shapeAt(Point pt) {
        // Hit testing can run outside painting, so mode and resolution are refreshed here too.
        syncHfMode();
        ensureResolved();
        Point2D.Double lp = toLogical(pt);
        double zoom = canvas.getZoom();
        List<Shape> list = shapes;
        // Walk from the end, since later shapes are painted on top.
        for (int i = list.size() - 1; i >= 0; i--) {
            Shape s = list.get(i);
            if (!selectable(s)) continue;
            Resolved r = s.isFurniture()
                    ? (canvas.getTotalPages() == 0 ? null
                       : furnitureResolved(s, canvas.getPageIndexForLogicalY(lp.y)))
                    : resolved.get(s.id);
            // A point outside the shape's page misses, matching the page clip used when painting.
            if (r == null || !canvas.getPageBounds(r.page).contains(lp.x, lp.y)) continue;
            Path2D.Double body = bodyPath(s, r.absX(), r.absY());
            // A textbox counts as filled even with a transparent fill, so a click inside it
            // selects it.
            boolean filled = s.type == ShapeType.TEXTBOX
                    || (!s.type.isLinear() && (s.fill >>> 24) != 0);
            if (filled && body.contains(lp.x, lp.y)) return i;
            // The tolerance is a full stroke width, reaching tol/2 either side of the outline. 8 /
            // zoom keeps it at least 8 pixels wide on screen, e.g. 4 logical units at zoom 2.
            double tol = Math.max(s.strokeWidth, 8 / zoom);
            if (new BasicStroke((float) tol).createStrokedShape(body).contains(lp.x, lp.y)) return i;
        }
        return -1;
    }

    // --- Interaction --------------------------------------------------------

    /** Mouse-transparent everywhere except over a shape or handle (or while a tool
     * is armed / dragging), so the canvas beneath keeps caret + selection. */
    @Override
    public boolean contains(int x, int y) {
        if (!super.contains(x, y)) return false;
        // While a tool is armed or a drag runs, the whole area takes the mouse, so drag and
        // release events keep arriving even over empty canvas.
        if (drawTool != null || drag != Drag.NONE) return true;
        Point p = new Point(x, y);
        return handleAt(p) >= 0 || shapeAt(p) >= 0;
    }

    /** Cursor hint for the current tool/geometry. */
    private void updateCursor(Point p) {
        if (drawTool != null) {
            setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
            return;
        }
        if (p != null) {
            int h = handleAt(p);
            // A handle wins over the text area, so grips stay usable while editing.
            if (h >= 0) {
                setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
                return;
            }
            // Over the body of a text shape being edited -> the I-beam hints it
            // accepts caret placement and drag-selection.
            Shape es = editingShape();
            // Only a shape with a current resolution can show the I-beam.
            Resolved er = es == null ? null : resolved.get(es.id);
            if (er != null && inTextArea(es, er, toLogical(p))) {
                setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
                return;
            }
            if (shapeAt(p) >= 0) {
                setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
                return;
            }
        }
        setCursor(Cursor.getDefaultCursor());
    }

    /** Forward wheel events to the canvas scroll pane so scrolling still works
     * over the overlay. */
    private void forwardWheel(MouseWheelEvent e) {
        if (scrollPane != null)
            scrollPane.dispatchEvent(
                    SwingUtilities.convertMouseEvent(this, e, scrollPane));
    }

    private void onPressed(MouseEvent e) {
        syncHfMode();
        requestFocusInWindow();
        if (SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger()) {
            // Right-click: mirror the left-click hit-testing so the clicked shape is
            // selected (and shown as such) before its context menu opens.
            int i = shapeAt(e.getPoint());
            if (i >= 0) {
                // Right-clicking an existing selection keeps it (multi-shape menu);
                // anything else becomes a single selection first.
                activateIfFurniture(shapes.get(i), e.getPoint());
                if (!selection.contains(shapes.get(i).id)) selectShape(shapes.get(i).id);
                showShapeMenu(e.getPoint());
            }
            // Non-left presses stop here; a right-click on empty canvas does nothing.
            return;
        }
        if (!SwingUtilities.isLeftMouseButton(e)) return;
        dragStartLogical = toLogical(e.getPoint());
        dragNowLogical = dragStartLogical;
        dragEditStarted = false;

        if (drawTool == ShapeType.POLYGON) {
            polygonPress(e);
            return;
        }
        if (drawTool != null) {
            drag = Drag.DRAW;
            return;
        }

        // While editing text, a press inside the edited text goes to the text editor.
        if (isEditingText() && handleAt(e.getPoint()) < 0) {
            if (pressInEditedText(e)) return;
        }

        // Handles are tested before shape bodies, so a grip lying over another shape still acts on
        // the selection.
        int h = handleAt(e.getPoint());
        if (h >= 0) {
            captureDragSet();
            dragHandle = h;
            drag = (h == 8) ? Drag.ROTATE : Drag.RESIZE;
            return;
        }
        int i = shapeAt(e.getPoint());
        if (i >= 0) activateIfFurniture(shapes.get(i), e.getPoint());
        if (i >= 0 && e.getClickCount() >= 2
                && shapes.get(i).text != null && !e.isShiftDown()) {
            // Double-click a text box: enter editing at the click point.
            Shape tb = shapes.get(i);
            Resolved tr = resolved.get(tb.id);
            // Without a resolution the offset is -1, the same value startEditing(id) passes for
            // the default caret.
            int off = tr == null ? -1 : textOffsetAt(tb, tr, dragStartLogical);
            startEditing(tb.id, off);
        } else if (i >= 0) {
            long id = shapes.get(i).id;
            if (e.isShiftDown() || e.isControlDown() || e.isMetaDown()) {
                toggleInSelection(id);
                // Modifier clicks only toggle membership and start no drag.
                return;
            } else if (selection.contains(id)) {
                // Press on a selected shape -> gesture acts on the whole set, set
                // unchanged.
                selectedId = id;
                repaint();
            } else {
                selectShape(id);
            }
            captureDragSet();
            drag = Drag.MOVE;
        }
    }

    /** A furniture shape activates the page it was clicked on. */
    private void activateIfFurniture(Shape s, Point pt) {
        // With zero pages there is no page to map the click to.
        if (s.isFurniture() && canvas.getTotalPages() != 0)
            activateFurniturePage(s, canvas.getPageIndexForLogicalY(toLogical(pt).y));
    }

    // --- Polygon drawing -------------------------------------------------------

    public List<Point2D.Double> getPolygonInput() {
        // This is a shallow copy: the list is new, but the points are the same mutable objects.
        return new ArrayList<>(polyPts);
    }

    /** Closing/vertex tolerance: ~8px on screen at the current zoom. */
    private double polyTol() {
        // At zoom 2 this is 4 logical units, which makes the close radius 5.
        return 8 / canvas.getZoom();
    }

    /** Logical point for a polygon mouse event (Shift angle-snap off the last vertex). */
    private Point2D.Double polyPoint(MouseEvent e) {
        Point2D.Double p = toLogical(e.getPoint());
        if (e.isShiftDown() && !polyPts.isEmpty())
            p = snapAngle(polyPts.get(polyPts.size() - 1), p);
        return p;
    }

    private void polygonPress(MouseEvent e) {
        polyPressPx = e.getPoint();
        Point2D.Double p = polyPoint(e);
        if (!polyPts.isEmpty()) {
            // Click on the first vertex closes the polygon.
            if (polyPts.size() >= 3
                    && p.distance(polyPts.get(0)) <= polyTol() * 1.25) {
                finishPolygon();
                return;
            }
            // Double-click finishes (the first click of the pair already added the
            // vertex).
            if (e.getClickCount() >= 2) {
                finishPolygon();
                return;
            }
            // Ignore a repeat of the last vertex.
            if (p.distance(polyPts.get(polyPts.size() - 1)) <= polyTol()) {
                polyHover = p;
                return;
            }
        }
        polyPts.add(p);
        polyHover = p;
        repaint();
    }

    private void polygonMove(MouseEvent e) {
        if (polyPts.isEmpty()) return;
        polyHover = polyPoint(e);
        repaint();
    }

    private void polygonRelease(MouseEvent e) {
        if (polyPts.isEmpty()) return;
        Point2D.Double p = polyPoint(e);
        // Press and release within 4 screen pixels count as a click, which the press already
        // handled.
        boolean clicked = polyPressPx != null
                && polyPressPx.distance(e.getPoint()) <= 4;
        polyPressPx = null;
        // After a real drag, the release point is appended as a further vertex, unless it lies
        // within tolerance of the last one or closes on the first.
        if (!clicked && p.distance(polyPts.get(polyPts.size() - 1)) > polyTol()) {
            if (polyPts.size() >= 3
                    && p.distance(polyPts.get(0)) <= polyTol() * 1.25) {
                finishPolygon();      // drag onto the first vertex closes
                return;
            }
            polyPts.add(p);           // drag = place this vertex precisely
        }
        polyHover = p;
        repaint();
    }

    /** Regular-polygon fit: {cx, cy, circumradius, rotationDeg} from the click
     * points, centered on their centroid. */
    static double[] regularFrom(List<Point2D.Double> pts) {
        int n = pts.size();
        double cx = 0, cy = 0;
        for (Point2D.Double p : pts) {
            cx += p.x;
            cy += p.y;
        }
        // Divides by n with no guard. Both callers only get here with at least three points.
        cx /= n;
        cy /= n;
        double per = 0;
        for (int k = 0; k < n; k++)          // average side length -> circumradius
            per += pts.get(k).distance(pts.get((k + 1) % n));
        // Side s and circumradius R of a regular n-gon satisfy s = 2R·sin(π/n), so R = s /
        // (2·sin(π/n)). Four clicks around a square of side 10 give R = 10 / (2·sin 45°) ≈ 7.07.
        double radius = (per / n) / (2 * Math.sin(Math.PI / n));
        double phi0 = Math.atan2(pts.get(0).y - cy, pts.get(0).x - cx);
        // atan2 measures from +x with y growing downward. Adding 90 gives the 0 = up, clockwise
        // convention the rotate drag uses: a first click straight above the centroid gives -90 +
        // 90 = 0.
        return new double[]{cx, cy, radius, normDeg(Math.toDegrees(phi0) + 90)};
    }

    /** Finish the polygon session: three or more points build a regular polygon.
     * Returns true if a shape was added. */
    public boolean finishPolygon() {
        int n = polyPts.size();
        if (drawTool != ShapeType.POLYGON || n < 3) return false;
        double[] g = regularFrom(polyPts);
        // A radius under 2 logical units discards the clicked points but leaves the polygon tool
        // armed.
        if (g[2] < 2) {                      // collapsed: just cancel
            polyPts.clear();
            polyHover = null;
            repaint();
            return false;
        }
        long id = addRegularPolygon(n, g[0], g[1], g[2], g[3]);
        // The tool is cleared even when addShapeInternal returns a negative id.
        setDrawTool(null);                   // one-shot
        return id >= 0;
    }

    /** Create a rotatable regular polygon: bounds = the unit template's bounds scaled
     * by the circumradius, anchored rotated about the center. */
    public long addRegularPolygon(int sides, double cx, double cy,
                                  double radius, double rotationDeg) {
        // Fewer than three sides is raised to three.
        sides = Math.max(3, sides);
        double[] b = unitPolygonBounds(sides);
        double w = (b[1] - b[0]) * radius;
        double h = (b[3] - b[2]) * radius;
        // The bounds array is used as min x, max x, min y, max y of the unit polygon. Its box
        // centre need not sit on the circle centre, so that offset is scaled by the radius and
        // turned about (cx, cy), and the box is placed around the result.
        Point2D.Double bc = rotateAbout(
                new Point2D.Double(cx + radius * (b[0] + b[1]) / 2,
                        cy + radius * (b[2] + b[3]) / 2),
                cx, cy, Math.toRadians(rotationDeg));
        return addShapeInternal(ShapeType.POLYGON,
                bc.x - w / 2, bc.y - h / 2, w, h, false, false,
                normDeg(rotationDeg), sides);
    }

    /** Live preview: clicked vertices and edges, a dashed guide of the regular
     * polygon that would result, and a rubber-band edge to the cursor. */
    private void paintPolygonPreview(Graphics2D lg) {
        double z = canvas.getZoom();
        // Drawing on a copy keeps stroke and colour changes out of lg.
        Graphics2D g = (Graphics2D) lg.create();
        try {
            // Ghost guide: the regular polygon from the vertices so far + the hover.
            List<Point2D.Double> all = new ArrayList<>(polyPts);
            // A hover near a closable start is not counted, so the guide shows the polygon that
            // closing would create.
            boolean nearStart = polyHover != null && polyPts.size() >= 3
                    && polyHover.distance(polyPts.get(0)) <= polyTol() * 1.25;
            // A hover sitting on the last vertex is skipped, so the fit gets no zero-length side.
            if (polyHover != null && !nearStart
                    && polyHover.distance(all.get(all.size() - 1)) > 1e-6)
                all.add(polyHover);
            if (all.size() >= 3) {
                double[] gm = regularFrom(all);
                double[] ub = unitPolygonBounds(all.size());
                double w = gm[2] * (ub[1] - ub[0]);
                double h = gm[2] * (ub[3] - ub[2]);
                Point2D.Double bc = rotateAbout(
                        new Point2D.Double(gm[0] + gm[2] * (ub[0] + ub[1]) / 2,
                                gm[1] + gm[2] * (ub[2] + ub[3]) / 2),
                        gm[0], gm[1], Math.toRadians(gm[3]));
                // This shape has id -1 and is only drawn, never added.
                Shape gs = new Shape(-1L, ShapeType.POLYGON, -1L, 0.0, 0.0, w, h,
                        0, 0, 0f, false, false, true, 0L,
                        null, gm[3], all.size(), null);
                g.setColor(new Color(0x552B7BFF, true));
                // Width and dashes are divided by zoom so the guide stays about 1.5 screen pixels
                // wide at any zoom.
                g.setStroke(new BasicStroke((float) (1.5 / z), BasicStroke.CAP_BUTT,
                        BasicStroke.JOIN_MITER, 10f,
                        new float[]{(float) (5.0 / z), (float) (4.0 / z)}, 0));
                g.draw(bodyPath(gs, bc.x - w / 2, bc.y - h / 2));
            }
            // Clicked path + rubber band back to the first vertex (completion cue).
            g.setColor(color(argb(defaultStroke)));
            g.setStroke(new BasicStroke(Math.max(1f, defaultStrokeWidth),
                    BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            Path2D.Double line = new Path2D.Double();
            // At least one accepted vertex is required, because polyPts.get(0) is read
            // unconditionally.
            line.moveTo(polyPts.get(0).x, polyPts.get(0).y);
            for (int i = 1; i < polyPts.size(); i++)
                line.lineTo(polyPts.get(i).x, polyPts.get(i).y);
            if (polyHover != null)
                line.lineTo(nearStart ? polyPts.get(0).x : polyHover.x,
                        nearStart ? polyPts.get(0).y : polyHover.y);
            g.draw(line);
            // Vertex dots; the first turns green once the polygon can close.
            double r = 4 / z;
            for (int i = 0; i < polyPts.size(); i++) {
                Point2D.Double p = polyPts.get(i);
                g.setColor(i == 0 && nearStart ? new Color(0x2BB34A)
                        : Color.WHITE);
                g.fill(new Ellipse2D.Double(p.x - r, p.y - r, 2 * r, 2 * r));
                g.setColor(new Color(0x2B7BFF));
                g.setStroke(new BasicStroke((float) (1.2 / z)));
                g.draw(new Ellipse2D.Double(p.x - r, p.y - r, 2 * r, 2 * r));
            }
        } finally {
            g.dispose();
        }
    }

    /** Snap p to the nearest 45 degree direction from {@code from} (Shift constraint). */
    static Point2D.Double snapAngle(Point2D.Double from, Point2D.Double p) {
        double dx = p.x - from.x;
        double dy = p.y - from.y;
        double len = Math.hypot(dx, dy);
        // A zero-length offset has no direction, so a new point equal to p is returned.
        if (len < 1e-9) return new Point2D.Double(p.x, p.y);
        double step = Math.PI / 4;
        long k = Math.round(Math.atan2(dy, dx) / step);
        // Rounding an angle in -π..π gives -4..4. Folding it into 0..7 maps both -4 and 4 to W,
        // and maps -45° (up-right on screen) from -1 to 7, NE.
        k = ((k % 8) + 8) % 8;              // normalize into 0..7
        // The snapped point keeps the drag length. A length of 10 on a diagonal gives about 7.07
        // on each axis.
        double d = len / Math.sqrt(2);      // component for the diagonals
        switch ((int) k) {
            case 0:
                return new Point2D.Double(from.x + len, from.y);                     // E
            case 1:
                return new Point2D.Double(from.x + d, from.y + d);                   // SE
            case 2:
                return new Point2D.Double(from.x, from.y + len);                     // S
            case 3:
                return new Point2D.Double(from.x - d, from.y + d);                   // SW
            case 4:
                return new Point2D.Double(from.x - len, from.y);                     // W
            case 5:
                return new Point2D.Double(from.x - d, from.y - d);                   // NW
            case 6:
                return new Point2D.Double(from.x, from.y - len);                     // N
            default:
                return new Point2D.Double(from.x + d, from.y - d);                   // NE
        }
    }

    /** Keep the opposite corner fixed and scale so the ratio w:h matches
     * (w0:h0) — or the diagonal when no ratio exists. */
    static Point2D.Double keepProportions(Point2D.Double fixed,
                                          Point2D.Double p, double w0, double h0) {
        double dx = p.x - fixed.x;
        double dy = p.y - fixed.y;
        // A zero offset counts as positive. The signs keep the side of the fixed corner the cursor
        // is on, so a crossed drag still yields an inverted box.
        double sx = dx < 0 ? -1 : 1;
        double sy = dy < 0 ? -1 : 1;
        double ax = Math.abs(dx), ay = Math.abs(dy);
        // The draw constraint passes 0, 0 here, which squares the box to the larger offset.
        if (w0 <= 0 || h0 <= 0) {            // no incoming ratio: diagonal
            double m = Math.max(ax, ay);
            return new Point2D.Double(fixed.x + sx * m, fixed.y + sy * m);
        }
        // The larger ratio wins, so the result reaches at least as far as the cursor on both axes.
        // With w0=100, h0=50 and an offset of (30, 40): scale = max(0.3, 0.8) = 0.8, which gives
        // (80, 40).
        double scale = Math.max(ax / w0, ay / h0);
        return new Point2D.Double(fixed.x + sx * w0 * scale, fixed.y + sy * h0 * scale);
    }

    /** Shift constraint for the draw drag (angle snap for lines, equal
     * sides for boxes/ellipses). */
    private Point2D.Double constrainDraw(Point2D.Double start,
                                         Point2D.Double now, boolean linear, boolean shift) {
        if (!shift) return now;
        return linear ? snapAngle(start, now) : keepProportions(start, now, 0, 0);
    }

    /** Shift constraint for resize: corner handles keep proportions, and a single
     * linear shape keeps its 45-degree snap on the dragged endpoint. */
    private Point2D.Double constrainResize(Rectangle2D.Double o,
                                           Point2D.Double p) {
        Shape s = dragOriginal;
        // A single line keeps its opposite endpoint fixed. Handle 0 drags the start, so the snap
        // is taken about the end; any other handle snaps about the start.
        if (dragOriginals.size() <= 1 && s != null && s.type.isLinear()) {
            Point2D.Double a = lineStart(s, o.x, o.y);
            Point2D.Double z = lineEnd(s, o.x, o.y);
            return snapAngle(dragHandle == 0 ? z : a, p);
        }
        Point2D.Double fixed;
        // The fixed point is the diagonally opposite corner. Edge handles (odd numbers) fall
        // through unconstrained.
        switch (dragHandle) {
            case 0:
                fixed = new Point2D.Double(o.x + o.width, o.y + o.height);
                break;  // NW
            case 2:
                fixed = new Point2D.Double(o.x, o.y + o.height);
                break;  // NE
            case 4:
                fixed = new Point2D.Double(o.x, o.y);
                break;  // SE
            case 6:
                fixed = new Point2D.Double(o.x + o.width, o.y);
                break;  // SW
            default:
                return p;       // edge handles: no constraint
        }
        return keepProportions(fixed, p, o.width, o.height);
    }

    private void onDragged(MouseEvent e) {
        if (drawTool == ShapeType.POLYGON) {
            polygonMove(e);
            return;
        }
        if (drag == Drag.NONE) return;
        dragNowLogical = toLogical(e.getPoint());
        boolean shift = e.isShiftDown();
        if (drag == Drag.DRAW && drawTool != null) dragNowLogical =
                constrainDraw(dragStartLogical, dragNowLogical, drawTool.isLinear(), shift);
        double ddx = dragNowLogical.x - dragStartLogical.x;
        double ddy = dragNowLogical.y - dragStartLogical.y;
        // A tie keeps the horizontal movement.
        if (drag == Drag.MOVE && shift) {      // dominant axis only
            if (Math.abs(ddx) >= Math.abs(ddy)) ddy = 0;
            else ddx = 0;
        }

        if (drag == Drag.DRAW) {
            repaint(); // live preview
            return;
        }
        if (drag == Drag.TEXT) {
            dragInEditedText(e);
            return;
        }
        // Resize/move mutate the live shapes, so they must be undoable. Open the
        // undo record lazily — only once the pointer has genuinely moved (past a
        // small dead zone so jitter on a simple click never registers).
        if (!dragEditStarted) {
            // The dead zone is one logical unit on each axis. Returning here also skips resolveAll
            // and repaint, so nothing changes until the pointer leaves it.
            if (Math.abs(ddx) < 1 && Math.abs(ddy) < 1) return;
            beginEdit();
            dragEditStarted = true;
        }
        Rectangle2D.Double o = dragOriginalAbs;
        if (drag == Drag.MOVE) {
            replaceShapes(moveShapesBy(dragOriginals, dragAbs, ddx, ddy));
        } else if (drag == Drag.RESIZE) {
            if (dragOriginals.size() > 1)        // selection-wide resize
                applyGroupResize(o, shift ? constrainResize(o, dragNowLogical)
                        : dragNowLogical);
            else {
                // Single shape: grips drag in the shape's rotated frame, so
                // unrotate the cursor into that frame first.
                Point2D.Double pw = dragNowLogical;
                Shape ds = dragOriginal;
                // Lines are excluded because their handles are endpoints that applyResize uses
                // directly.
                if (ds != null && ds.rot != 0 && !ds.type.isLinear())
                    pw = rotateAbout(pw, o.x + o.width / 2, o.y + o.height / 2,
                            -Math.toRadians(ds.rot));
                applyResize(o, shift ? constrainResize(o, pw) : pw);
            }
        } else if (drag == Drag.ROTATE && dragOriginal != null) {
            // Angle from centre to cursor; 0 deg = up, clockwise positive.
            double ang = Math.toDegrees(Math.atan2(dragNowLogical.y - (o.y + o.height / 2),
                    dragNowLogical.x - (o.x + o.width / 2))) + 90;
            // Math.round yields a long, so ang becomes an exact multiple of 15. For example, 52 →
            // round(3.47) = 3 → 45.
            if (shift) ang = Math.round(ang / 15) * 15;     // 15 deg steps
            // Each event rotates the shape captured at press, not the live one, so successive
            // events do not accumulate.
            Shape turned = dragOriginal.withRot(ang);
            replaceShape(reanchored(turned,
                    o.x, o.y, o.width, o.height, turned.flipH, turned.flipV));
        }
        resolveAll(false);
        repaint();
    }

    private void applyResize(Rectangle2D.Double o, Point2D.Double p) {
        Shape s = dragOriginal;
        double l, t, r, b;
        boolean fh = s.flipH, fv = s.flipV;
        if (s.type.isLinear()) {
            // endpoint resize; handle 0 = start, otherwise end; flip when crossed
            Point2D.Double a = lineStart(s, o.x, o.y);
            Point2D.Double z = lineEnd(s, o.x, o.y);
            // Handle 0 moves the start; any other handle moves the end.
            if (dragHandle == 0) a = p; else z = p;
            l = Math.min(a.x, z.x);
            r = Math.max(a.x, z.x);
            t = Math.min(a.y, z.y);
            b = Math.max(a.y, z.y);
            // The flips keep the start-to-end direction once the endpoints are normalised into a
            // box.
            fh = z.x < a.x;
            fv = z.y < a.y;
        } else {
            l = o.x;
            t = o.y;
            r = o.x + o.width;
            b = o.y + o.height;
            // Handles run clockwise from NW: 0 NW, 1 N, 2 NE, 3 E, 4 SE, 5 S, 6 SW, 7 W. Handle 8
            // is rotate, so it changes nothing here.
            switch (dragHandle) {
                case 0:
                    l = p.x;
                    t = p.y;
                    break;  // NW
                case 1:
                    t = p.y;
                    break;                    // N
                case 2:
                    r = p.x;
                    t = p.y;
                    break;  // NE
                case 3:
                    r = p.x;
                    break;                    // E
                case 4:
                    r = p.x;
                    b = p.y;
                    break;  // SE
                case 5:
                    b = p.y;
                    break;                    // S
                case 6:
                    l = p.x;
                    b = p.y;
                    break;  // SW
                case 7:
                    l = p.x;
                    break;                    // W
                default:
                    break;
            }
            // Crossing the opposite edge swaps the sides so width and height stay non-negative.
            // The flip is toggled relative to the shape captured at press, since each event starts
            // from its flips.
            if (r < l) {
                double tmp = l;
                l = r;
                r = tmp;
                fh = !fh;
            }  // flip when inverted
            if (b < t) {
                double tmp = t;
                t = b;
                b = tmp;
                fv = !fv;
            }
            // The resize ran in the shape's unrotated frame: rotate the new centre
            // back about the original centre and keep the new size.
            if (s.rot != 0) {
                Point2D.Double nc = rotateAbout(
                        new Point2D.Double((l + r) / 2, (t + b) / 2),
                        o.x + o.width / 2, o.y + o.height / 2,
                        Math.toRadians(s.rot));
                double nw = r - l, nh = b - t;
                l = nc.x - nw / 2;
                t = nc.y - nh / 2;
                r = l + nw;
                b = t + nh;
            }
        }
        replaceShape(reanchored(dragOriginal, l, t, r - l, b - t, fh, fv));
    }

    private void onReleased(MouseEvent e) {
        if (drawTool == ShapeType.POLYGON) {
            polygonRelease(e);
            return;
        }
        if (drag == Drag.DRAW) {
            Point2D.Double a = dragStartLogical, b = toLogical(e.getPoint());
            // The type is read before setDrawTool(null) clears drawTool, because the text-box
            // check below still needs it.
            ShapeType type = drawTool;
            b = constrainDraw(a, b, type.isLinear(), e.isShiftDown());
            double w = Math.abs(b.x - a.x), h = Math.abs(b.y - a.y);
            drag = Drag.NONE;
            long newId;
            if (w < 4 && h < 4) // simple click -> default-size shape
            {
                w = DEFAULT_W;
                h = (type.isLinear()) ? 0 : DEFAULT_H;
                newId = addShapeInternal(type, a.x, a.y, w, h, false, false);
            } else {
                // The flips record a leftward or upward drag, so a line keeps the direction it was
                // drawn in.
                newId = addShapeInternal(type, Math.min(a.x, b.x), Math.min(a.y, b.y), w, h,
                        b.x < a.x, b.y < a.y);
            }
            setDrawTool(null);
            // Drawing a text box lands straight in its editor.
            if (type == ShapeType.TEXTBOX && newId >= 0) startEditing(newId);
        }
        // This reset runs for every release, including one with no drag in progress.
        drag = Drag.NONE;
        dragOriginal = null;
        dragOriginalAbs = null;
        dragOriginals = Collections.emptyList();
        dragAbs.clear();
        dragHandle = -1;
        updateCursor(e.getPoint());
        repaint();
    }

    // --- Text editing state ----------------------------------------------------

    private Shape editingShape() {
        // Null when the id is gone or the shape has no text, so a deleted box ends edit mode
        // without resetting editingId.
        int i = indexOf(editingId);
        if (i < 0) return null;
        Shape s = shapes.get(i);
        return s.text != null ? s : null;
    }

    /** True while a text box is being edited in place. */
    public boolean isEditingText() {
        return editingShape() != null;
    }

    /** @return The id of the text box in edit mode, or <code>-1</code>. */
    public long getEditingShapeId() {
        // Returns -1 even while editingId still holds a stale id.
        return editingShape() == null ? -1 : editingId;
    }

    /** @return The plain text of a shape, or "" for unknown/non-text shapes. */
    public String getShapeText(long id) {
        int i = indexOf(id);
        return i >= 0 && shapes.get(i).text != null ? shapes.get(i).text.text : "";
    }

    /** Rich text of a shape, or null for unknown/non-text shapes. */
    ShapeText getShapeRichText(long id) {
        int i = indexOf(id);
        // An existing shape without text also yields null here, while getShapeText yields "".
        return i < 0 ? null : shapes.get(i).text;
    }

    /** Caret offset in the edited text (logical chars). */
    public int getTextCaret() {
        return caret;
    }

    /** Selection anchor offset (equals caret when collapsed). */
    public int getTextAnchor() {
        return anchor;
    }

    /** Start editing a text shape with the default caret position. */
    public void startEditing(long id) {
        // -1 stands for the default caret position.
        startEditing(id, -1);
    }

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
        return sh.text.hit(L, lp.x - r.absX() - ShapeText.PAD, lp.y - r.absY() - ShapeText.PAD);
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
            g.translate(r.absX() + ShapeText.PAD, r.absY() + ShapeText.PAD);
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
        int st = c.getRGB() | (c.getAlpha() << 24);
        Map<Long, Shape> changes = new HashMap<>();
        for (Shape s : sel) {
            // Only shapes with no visible outline get the width; others keep their own.
            float sw = s.strokeWidth <= 0 ? w : s.strokeWidth;
            if (st != s.stroke || sw != s.strokeWidth) {
                changes.put(s.id, s.withStyle(s.fill, st, sw));
            }
        }
        if (!changes.isEmpty()) {
            beginEdit();
            replaceShapes(changes);
        }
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
        Shape primary = sel.get(sel.size() - 1);
        for (Shape s : sel) {
            if (s.id == selectedId) {
                primary = s;
            }
        }
        // Zero width or zero alpha reports no outline. Linear types never report a fill.
        Color outline = primary.strokeWidth > 0 && primary.stroke >>> 24 != 0 ? color(primary.stroke) : null;
        Color fillC = !primary.type.isLinear() && primary.fill >>> 24 != 0 ? color(primary.fill) : null;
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
        double pageH = canvas.getTotalPages() > 0 ? canvas.getPageBounds(0).height : 0;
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

    // ─────────────────────────────── ODT export (drawing autoshapes) ───────────────────────────

    private static void appendOdtShape(StringBuilder out, StringBuilder autoStyles,
            Shape s, int z, boolean inGroup, boolean pushesText, boolean pageRel) {
        String style = "KS" + s.id;
        boolean linear = s.type.isLinear();
        // The top byte of the colour is alpha. A linear shape never gets a fill, and a fill with
        // zero alpha is written as none.
        boolean hasFill = !linear && ((s.fill >>> 24) != 0);
        // A stroke needs both non-zero alpha and a positive width. Without either, draw:stroke is
        // none.
        boolean hasStroke = ((s.stroke >>> 24) != 0) && s.strokeWidth > 0;
        autoStyles.append("<style:style style:name=\"").append(style)
                .append("\" style:family=\"graphic\"><style:graphic-properties");
        if (hasFill) {
            autoStyles.append(" draw:fill=\"solid\" draw:fill-color=\"").append(hex(s.fill))
                    .append('"');
            // Opacity is written only for partly transparent colours, so a fully opaque fill keeps
            // the attribute list short.
            if ((s.fill >>> 24) != 0xFF)
                autoStyles.append(" draw:opacity=\"").append(pct(s.fill)).append('"');
        } else
            autoStyles.append(" draw:fill=\"none\"");
        if (hasStroke) {
            autoStyles.append(" draw:stroke=\"solid\" svg:stroke-color=\"").append(hex(s.stroke))
                    .append("\" svg:stroke-width=\"").append(inches(s.strokeWidth)).append('"')
                    .append(" draw:stroke-linejoin=\"round\" svg:stroke-linecap=\"round\"");
            if ((s.stroke >>> 24) != 0xFF)
                autoStyles.append(" svg:stroke-opacity=\"").append(pct(s.stroke)).append('"');
        } else
            autoStyles.append(" draw:stroke=\"none\"");
        if (s.type == ShapeType.ARROW || s.type == ShapeType.DOUBLE_ARROW) {
            // Arrowhead width is four times the stroke, at least 10, scaled by 0.85. For example,
            // stroke 2 gives max(10, 8) * 0.85 = 8.5, and stroke 5 gives 20 * 0.85 = 17.
            double head = Math.max(10, s.strokeWidth * 4) * 0.85;
            autoStyles.append(" draw:marker-end=\"Arrow\" draw:marker-end-width=\"")
                    .append(inches(head)).append("\" draw:marker-end-center=\"false\"");
            if (s.type == ShapeType.DOUBLE_ARROW)
                autoStyles.append(" draw:marker-start=\"Arrow\" draw:marker-start-width=\"")
                        .append(inches(head)).append("\" draw:marker-start-center=\"false\"");
        }
        if (s.type == ShapeType.TEXTBOX) {
            autoStyles.append(" fo:padding=\"").append(inches(ShapeText.PAD)).append('"');
            autoStyles.append(hasStroke ? " fo:border=\"" + inches(s.strokeWidth) + " solid "
                    + hex(s.stroke) + "\"" : " fo:border=\"none\"");
            autoStyles.append(
                    hasFill ? " fo:background-color=\"" + hex(s.fill) + "\""
                            : " fo:background-color=\"transparent\"");
        }
        // A shape that pushes text gets wrap none, and any other shape lets text run through. The
        // vertical anchor is the page when pageRel is set, otherwise the paragraph.
        autoStyles.append(
                (pushesText ? " style:wrap=\"none\" style:run-through=\"foreground\""
                        : " style:wrap=\"run-through\" style:run-through=\"foreground\"")
                        + " style:horizontal-pos=\"from-left\" style:horizontal-rel=\"page\""
                        + " style:vertical-pos=\"from-top\" style:vertical-rel=\""
                        + (pageRel ? "page" : "paragraph") + "\"")
                .append("/></style:style>\n");

        // Grouped shapes get no text:anchor-type; only top-level shapes are anchored to a
        // paragraph.
        String common = " draw:style-name=\"" + style + "\" draw:name=\"Shape " + s.id
                + "\" draw:z-index=\"" + z
                + (inGroup ? "\"" : "\" text:anchor-type=\"paragraph\"");
        // Width and height are at least 1, so a zero-sized shape still writes positive svg:width
        // and svg:height.
        double w = Math.max(s.w, 1), h = Math.max(s.h, 1);
        String pos = odtPosition(s, w, h);
        // The cases depend on the declaration order of ShapeType. Reordering or inserting
        // constants silently changes which branch a type takes.
        switch (s.type.ordinal()) { // ShapeType constants in declaration order
            case 0:
            case 1:
            case 2: { // line kinds
                // Lines are written by their end points, already offset by dx and dy, so the pos
                // string is not used here.
                Point2D.Double a = lineStart(s, s.dx, s.dy), b = lineEnd(s, s.dx, s.dy);
                out.append("<draw:line").append(common).append(" svg:x1=\"").append(inches(a.x))
                        .append("\" svg:y1=\"").append(inches(a.y)).append("\" svg:x2=\"")
                        .append(inches(b.x)).append("\" svg:y2=\"").append(inches(b.y))
                        .append("\"/>");
                break;
            }
            case 3:
            case 4: { // rectangles
                out.append("<draw:rect").append(common).append(pos).append(" svg:width=\"")
                        .append(inches(w)).append("\" svg:height=\"").append(inches(h)).append('"');
                if (s.type == ShapeType.ROUNDED_RECTANGLE)
                    out.append(" draw:corner-radius=\"").append(inches(Math.min(w, h) * 0.125))
                            .append('"'); // 12.5 % of the smaller side
                out.append("/>");
                break;
            }
            case 5: { // ellipse
                out.append("<draw:ellipse").append(common).append(pos).append(" svg:width=\"")
                        .append(inches(w)).append("\" svg:height=\"").append(inches(h))
                        .append("\"/>");
                break;
            }
            // outline kinds: the body path is written as draw:polygon (freeform as draw:path);
            // the draw:name carries an A4C marker with the type and geometry.
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 12: {
                Path2D.Double bp = bodyPath(s, 0, 0);
                Rectangle2D bb = bp.getBounds2D();
                // Coordinates are rounded to whole viewBox units, which keeps 1/100 of a length
                // unit. For example, a width of 1.234 becomes 123.
                double k = 100; // viewBox units per length unit
                // Floors of 0.01 keep the viewBox non-zero for a degenerate path, such as all
                // points on one line.
                double bw = Math.max(bb.getWidth(), 0.01), bh = Math.max(bb.getHeight(), 0.01);
                String meta = "A4C:" + s.type.name() + ":" + s.rot + ":" + s.sides + ":" + s.flipH
                        + ":" + s.flipV + ":" + inches(s.w) + ":" + inches(s.h);
                // This replace only works while common contains exactly this draw:name text.
                // Changing its format breaks the marker substitution.
                String named = common.replace("draw:name=\"Shape " + s.id + "\"",
                        "draw:name=\"" + meta + "\"");
                // The box is the body path's bounds shifted by dx and dy. Point coordinates below
                // are measured from the bounds' origin, so they start at 0.
                String box = " svg:x=\"" + inches(s.dx + bb.getX()) + "\" svg:y=\""
                        + inches(s.dy + bb.getY()) + "\" svg:width=\"" + inches(bw)
                        + "\" svg:height=\"" + inches(bh) + "\" svg:viewBox=\"0 0 "
                        + Math.round(bw * k) + " " + Math.round(bh * k) + "\"";
                // Freeform: path commands (M/L/Q/C/Z); other kinds: polygon points.
                StringBuilder d = new StringBuilder();
                double[] c = new double[6];
                java.awt.geom.PathIterator it = bp.getPathIterator(null);
                while (!it.isDone()) {
                    int seg = it.currentSegment(c);
                    if (s.type == ShapeType.FREEFORM) {
                        // The number of coordinate pairs follows the segment kind. A close segment
                        // has none and writes only Z.
                        int pts = (seg == java.awt.geom.PathIterator.SEG_MOVETO
                                || seg == java.awt.geom.PathIterator.SEG_LINETO) ? 1
                                        : (seg == java.awt.geom.PathIterator.SEG_QUADTO) ? 2
                                                : (seg == java.awt.geom.PathIterator.SEG_CUBICTO)
                                                        ? 3
                                                        : 0;
                        d.append(seg == java.awt.geom.PathIterator.SEG_MOVETO ? 'M'
                                : seg == java.awt.geom.PathIterator.SEG_LINETO ? 'L'
                                        : seg == java.awt.geom.PathIterator.SEG_QUADTO ? 'Q'
                                                : seg == java.awt.geom.PathIterator.SEG_CUBICTO
                                                        ? 'C'
                                                        : 'Z');
                        for (int i = 0; i < pts; i++)
                            d.append(' ').append(Math.round((c[2 * i] - bb.getX()) * k)).append(' ')
                                    .append(Math.round((c[2 * i + 1] - bb.getY()) * k));
                        d.append(' ');
                    } else if (seg == java.awt.geom.PathIterator.SEG_MOVETO
                            || seg == java.awt.geom.PathIterator.SEG_LINETO) {
                        // Polygons keep only move and line points, written as space-separated
                        // "x,y" pairs. Curve and close segments are dropped.
                        if (d.length() > 0)
                            d.append(' ');
                        d.append(Math.round((c[0] - bb.getX()) * k)).append(',')
                                .append(Math.round((c[1] - bb.getY()) * k));
                    }
                    it.next();
                }
                if (s.type == ShapeType.FREEFORM)
                    out.append("<draw:path").append(named).append(box).append(" svg:d=\"")
                            .append(d.toString().trim()).append("\"/>");
                else
                    out.append("<draw:polygon").append(named).append(box).append(" draw:points=\"")
                            .append(d).append("\"/>");
                break;
            }
            case 11: { // a text-box: frame box + inner text-box emitting the shape's styled text
                StringBuilder paras = new StringBuilder();
                // A shape without text still writes one empty paragraph inside the text-box.
                if (s.text != null)
                    paras.append(s.text.toOdt("KT" + s.id + "_", autoStyles));
                else
                    paras.append("<text:p/>");
                out.append("<draw:frame").append(common).append(" svg:x=\"").append(inches(s.dx))
                        .append("\" svg:y=\"").append(inches(s.dy)).append("\" svg:width=\"")
                        .append(inches(w)).append("\" svg:height=\"").append(inches(h))
                        .append("\">").append("<draw:text-box>").append(paras)
                        .append("</draw:text-box></draw:frame>");
                break;
            }
            default:
                break;
        }
    }

    // ─────────────────────────────── ODT import helpers ───────────────────────────────────────
    // An ODF length in pixels at KavanaTextPane.DPI; a bare number counts as px.
    private static double len(String v, double fallback) {
        if (v == null)
            return fallback;
        v = v.trim();
        try {
            double dpi = KavanaTextPane.DPI;
            if (v.endsWith("in"))
                return Double.parseDouble(v.substring(0, v.length() - 2)) * dpi;
            if (v.endsWith("cm"))
                return Double.parseDouble(v.substring(0, v.length() - 2)) / 2.54 * dpi;
            if (v.endsWith("mm"))
                return Double.parseDouble(v.substring(0, v.length() - 2)) / 25.4 * dpi;
            if (v.endsWith("pt"))
                return Double.parseDouble(v.substring(0, v.length() - 2)) / 72.0 * dpi;
            if (v.endsWith("pc"))
                return Double.parseDouble(v.substring(0, v.length() - 2)) / 6.0 * dpi;
            if (v.endsWith("px"))
                return Double.parseDouble(v.substring(0, v.length() - 2)) / 96.0 * dpi;
            return Double.parseDouble(v) / 96.0 * dpi;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** {@code #rrggbb} → RGB, or null if the value isn't in that form. */
    private static Integer colorOf(String v) {
        if (v == null)
            return null;
        v = v.trim();
        if (v.startsWith("#") && v.length() == 7) {
            try {
                // The result carries no alpha byte; callers add it.
                return Integer.parseInt(v.substring(1), 16) & 0xFFFFFF;
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /** A percentage (with or without {@code %}), rounded and clamped to 0…100. */
    private static int percentOf(String v, int fallback) {
        if (v == null)
            return fallback;
        try {
            v = v.trim();
            double d = Double.parseDouble(v.endsWith("%") ? v.substring(0, v.length() - 1) : v);
            // For example, "150%" gives 100, "-5" gives 0, and "33.5" rounds to 34.
            return (int) Math.max(0L, Math.min(100L, Math.round(d)));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** Namespace-aware parse with DOCTYPEs and entity expansion disabled; null on failure. */
    private static Document parseXml(byte[] bytes) {
        if (bytes == null)
            return null;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            // Any DOCTYPE makes the parse throw, and this method then returns null. An exception
            // while setting a feature also leads to null.
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            f.setXIncludeAware(false);
            f.setExpandEntityReferences(false);
            DocumentBuilder b = f.newDocumentBuilder();
            return b.parse(new ByteArrayInputStream(bytes));
        } catch (Exception e) {
            return null;
        }
    }

    /** Collect the {@code graphic}/{@code presentation} styles of {@code doc}, keyed by
     *  style:name. */
    private static void collectGraphicStyles(Document doc, Map<String, Element> out) {
        if (doc == null)
            return;
        NodeList nl = doc.getElementsByTagNameNS(NS_STYLE,
                "style");
        for (int i = 0; i < nl.getLength(); i++) {
            Element e = (Element) nl.item(i);
            String family = e
                    .getAttributeNS(NS_STYLE, "family");
            if ("graphic".equals(family) || "presentation".equals(family)) {
                String name = e.getAttributeNS(NS_STYLE,
                        "name");
                // Styles without a name cannot be looked up and are skipped.
                if (!name.isEmpty())
                    out.put(name, e);
            }
        }
    }

    /** Look up a graphic property for {@code styleName}, walking the {@code parent-style-name}
     *  inheritance chain. Only a {@code graphic-properties} element that HAS the attribute shadows
     *  its parent's value.
     */
    private static String styleProp(Map<String, Element> styles, String styleName, String ns,
            String local) {
        // The chain is followed for at most 12 steps, so a cyclic parent-style-name ends with null
        // instead of looping.
        int guard = 0;
        while (styleName != null && !styleName.isEmpty() && guard++ < 12) {
            Element st = styles.get(styleName);
            if (st == null)
                break;
            for (Node c = st.getFirstChild(); c != null; c = c.getNextSibling())
                if (c instanceof Element
                        && NS_STYLE
                                .equals(c.getNamespaceURI())
                        && "graphic-properties".equals(c.getLocalName())) {
                    Element gp = (Element) c;
                    // The attribute's presence decides, not its value. An explicitly empty
                    // attribute still shadows the parent and returns "".
                    if (gp.hasAttributeNS(ns, local))
                        return gp.getAttributeNS(ns, local);
                }
            // When there is no parent attribute, the name becomes "" and the loop stops.
            styleName = st.getAttributeNS(NS_STYLE,
                    "parent-style-name");
        }
        return null;
    }

    /** {@link #styleProp}, but falling back to the group style when the shape style doesn't set
     *  the prop. Own style always shadows the group's. */
    private static String styleProp2(Map<String, Element> styles, String styleName, String groupStyle,
            String local) {
        String v = styleProp(styles, styleName, NS_STYLE, local);
        if (v == null && groupStyle != null && !groupStyle.isEmpty())
            v = styleProp(styles, groupStyle, NS_STYLE, local);
        return v;
    }

    /** Does the style dictionary know this name? */
    private static boolean styleKnown(Map<String, Element> styles, String styleName) {
        if (styleName == null)
            return false;
        return styles.containsKey(styleName);
    }

    /** Climb to the outermost enclosing draw:g, or null if the element isn't inside a group. */
    private static Element outermostGroup(Element e) {
        Element found = null;
        // The loop keeps climbing after a match, so the last group seen is the outermost. Shapes
        // in nested groups all map to that one group.
        for (Node p = e.getParentNode(); p instanceof Element; p = p.getParentNode())
            if (NS_DRAW.equals(p.getNamespaceURI())
                    && "g".equals(p.getLocalName()))
                found = (Element) p;
        return found;
    }

    /** Document-order DFS collecting the drawing elements listed in
     *  {@code KavanaTextPane.ODT_SHAPE_ELEMENTS}, descending into every element. */
    private static void collectShapes(Node n, List<Element> out) {
        for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c instanceof Element) {
                if (NS_DRAW.equals(c.getNamespaceURI())
                        && KavanaTextPane.ODT_SHAPE_ELEMENTS.contains(c.getLocalName()))
                    out.add((Element) c);
                // The walk descends into matched elements as well, so a drawing element nested in
                // another matched one is collected too.
                collectShapes(c, out);
            }
        }
    }

    /**
     * Convert an ODF {@code draw:points} list from viewBox units to a {@code w}×{@code h} box;
     * null if a point isn't an {@code x,y} pair of numbers.
     */
    private static double[] parsePoints(String pts, double vbW, double vbH, double w, double h) {
        if (pts == null)
            return null;
        // An empty or blank list yields one empty part, which has no comma and makes the result
        // null.
        String[] parts = pts.trim().split("[\\s]+");
        double[] r = new double[parts.length * 2];
        int n = 0;
        for (String p : parts) {
            String[] xy = p.split(",");
            if (xy.length != 2)
                return null;
            try {
                // A zero viewBox dimension is treated as 1, so the coordinates are then just
                // scaled by w or h.
                r[n++] = Double.parseDouble(xy[0]) / (vbW == 0 ? 1 : vbW) * w;
                r[n++] = Double.parseDouble(xy[1]) / (vbH == 0 ? 1 : vbH) * h;
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return Arrays.copyOf(r, n);
    }

    /** The {@code svg:viewBox} of {@code e} as {minX, minY, width, height}; all 0 when absent or unreadable. */
    private static double[] viewBox(Element e) {
        double[] r = new double[4];
        String[] v = e.getAttributeNS(NS_SVG, "viewBox").trim().split("[\\s,]+");
        if (v.length != 4)
            return r;
        try {
            for (int i = 0; i < 4; i++)
                r[i] = Double.parseDouble(v[i]);
        } catch (NumberFormatException ex) {
            return new double[4];
        }
        return r;
    }

    /**
     * An {@code svg:d} path in viewBox units, as the unit-square grammar of {@link #encodePath}
     * (the viewBox, or the path's own bounds when there is none, becomes 0..1); null when unreadable.
     * Reads M/L/H/V/C/S/Q/T/Z, absolute and relative.
     */
    private static String svgPathToUnit(String d, double[] vb) {
        List<String> tok = new ArrayList<>();
        java.util.regex.Matcher m = SVG_TOKEN.matcher(d == null ? "" : d);
        while (m.find())
            tok.add(m.group());
        Path2D.Double p = new Path2D.Double();
        char cmd = 0, last = 0;
        double x = 0, y = 0, sx = 0, sy = 0, cx = 0, cy = 0; // current point, subpath start, last control point
        int i = 0;
        try {
            while (i < tok.size()) {
                if (Character.isLetter(tok.get(i).charAt(0)))
                    cmd = tok.get(i++).charAt(0);
                else if (cmd == 0 || Character.toUpperCase(cmd) == 'Z')
                    return null;
                char c = Character.toUpperCase(cmd);
                int n = "MLT".indexOf(c) >= 0 ? 2 : "HV".indexOf(c) >= 0 ? 1 : c == 'C' ? 6 : "SQ".indexOf(c) >= 0 ? 4 : 0;
                if (n == 0 && c != 'Z')
                    return null;
                double[] a = new double[n];
                for (int k = 0; k < n; k++) {
                    // relative coordinates count from the current point
                    boolean isY = c == 'V' || (c != 'H' && k % 2 == 1);
                    a[k] = Double.parseDouble(tok.get(i++)) + (Character.isLowerCase(cmd) ? (isY ? y : x) : 0);
                }
                // a control point reflected from the previous curve (S/T), else the current point
                double rx = "CS".indexOf(last) >= 0 && c == 'S' || "QT".indexOf(last) >= 0 && c == 'T' ? 2 * x - cx : x;
                double ry = "CS".indexOf(last) >= 0 && c == 'S' || "QT".indexOf(last) >= 0 && c == 'T' ? 2 * y - cy : y;
                switch (c) {
                    case 'M' -> { p.moveTo(a[0], a[1]); sx = a[0]; sy = a[1]; cmd = cmd == 'M' ? 'L' : 'l'; }
                    case 'L' -> p.lineTo(a[0], a[1]);
                    case 'H' -> p.lineTo(a[0], y);
                    case 'V' -> p.lineTo(x, a[0]);
                    case 'C' -> { p.curveTo(a[0], a[1], a[2], a[3], a[4], a[5]); cx = a[2]; cy = a[3]; }
                    case 'S' -> { p.curveTo(rx, ry, a[0], a[1], a[2], a[3]); cx = a[0]; cy = a[1]; }
                    case 'Q' -> { p.quadTo(a[0], a[1], a[2], a[3]); cx = a[0]; cy = a[1]; }
                    case 'T' -> { p.quadTo(rx, ry, a[0], a[1]); cx = rx; cy = ry; }
                    default -> p.closePath();
                }
                last = c;
                Point2D cur = p.getCurrentPoint();
                x = c == 'Z' ? sx : cur.getX();
                y = c == 'Z' ? sy : cur.getY();
            }
        } catch (RuntimeException ex) { // a missing or malformed number, or a segment before any M
            return null;
        }
        if (p.getCurrentPoint() == null)
            return null;
        Rectangle2D b = vb[2] > 0 && vb[3] > 0 ? new Rectangle2D.Double(vb[0], vb[1], vb[2], vb[3]) : p.getBounds2D();
        return encodePath(p.getPathIterator(null), b.getX(), b.getY(),
                b.getWidth() > 0 ? b.getWidth() : 1, b.getHeight() > 0 ? b.getHeight() : 1);
    }

    /**
     * Import drawing shapes from ODF package parts. {@code owners} holds, in content document
     * order, the owner id of each body shape; shapes of the first master page's header/footer
     * are imported with owner {@code -1}.
     */
    @Override
    public void odtImportShapes(byte[] contentXml, byte[] stylesXml, List<Long> owners) {
        // Stats are reset before parsing, so a failed parse leaves both counts at zero.
        lastOdtImportSkipped = 0;
        lastOdtImportCount = 0;
        Document content = parseXml(contentXml);
        if (content == null)
            return;
        Document stylesDoc = parseXml(stylesXml);
        Map<String, Element> styles = new HashMap<>();
        collectGraphicStyles(stylesDoc, styles);
        // Content styles are added after the styles part, so on a name clash the content
        // document's style wins at this point.
        collectGraphicStyles(content, styles);
        // Text styles are replaced on each import, not merged with those of earlier imports.
        textStyleMap = new HashMap<>();
        ShapeText.collectStyles(stylesDoc, textStyleMap);
        ShapeText.collectStyles(content, textStyleMap);
        List<Element> elements = new ArrayList<>();
        collectShapes(content.getDocumentElement(), elements);
        int marginLeft = canvas.getMarginLeft();
        int marginTop = canvas.getMarginTop();
        List<Object[]> built = new ArrayList<>(); // {z, shape}
        // New ids continue from nextShapeId. The counter advances only for imported shapes and is
        // stored back after the loop.
        long idCounter = nextShapeId;
        Map<Element, Long> groupIds = new IdentityHashMap<>();
        // shapes of the header (kind 1) / footer (kind 2) of the first master page
        List<Element> hfElements = new ArrayList<>();
        List<Integer> hfKinds = new ArrayList<>();
        Map<String, Element> masterStyles = styles;
        if (stylesDoc != null) {
            NodeList masters = stylesDoc.getElementsByTagNameNS(
                    NS_STYLE, "master-page");
            // Only the first master page is scanned for header and footer shapes.
            for (int mi = 0; mi < masters.getLength() && mi < 1; mi++)
                for (Node c = masters.item(mi).getFirstChild(); c != null; c = c.getNextSibling()) {
                    if (c instanceof Element
                            && NS_STYLE
                                    .equals(c.getNamespaceURI())) {
                        int kind = "header".equals(c.getLocalName()) ? 1
                                : "footer".equals(c.getLocalName()) ? 2 : 0;
                        if (kind != 0) {
                            List<Element> found = new ArrayList<>();
                            collectShapes(c, found);
                            for (Element fe : found) {
                                hfElements.add(fe);
                                hfKinds.add(kind);
                            }
                        }
                    }
                }
            // Header/footer shapes belong to the styles part, so its styles win for them.
            masterStyles = new HashMap<>(styles);
            collectGraphicStyles(stylesDoc, masterStyles);
        }
        // Body shapes beyond the length of owners are not imported and not counted as skipped.
        // Extra owner ids are ignored.
        int bodyCount = Math.min(elements.size(), owners.size());
        // Body shapes come first, then header/footer shapes, so k also orders header/footer shapes
        // after all body shapes.
        for (int k = 0; k < bodyCount + hfElements.size(); k++) {
            boolean inMaster = k >= bodyCount;
            Element e = inMaster ? hfElements.get(k - bodyCount) : elements.get(k);
            Element groupEl = outermostGroup(e);
            // Header/footer shapes get owner -1 and their kind (1 header, 2 footer). Body shapes
            // pass kind 0.
            Shape s = importOdtShape(e, groupEl, inMaster ? -1L : owners.get(k).longValue(), inMaster ? masterStyles : styles,
                    marginLeft, marginTop, idCounter, inMaster ? hfKinds.get(k - bodyCount) : 0);
            if (s == null) {
                lastOdtImportSkipped++;
                continue;
            }
            idCounter++;
            if (groupEl != null) {
                // Groups are keyed by element identity, so each distinct draw:g gets its own id.
                // An id is used up even if the group is dissolved later.
                Long gid = groupIds.get(groupEl);
                if (gid == null) {
                    gid = nextGroupId++;
                    groupIds.put(groupEl, gid);
                }
                s = s.withGroup(gid);
            }
            // a text-box's z-index sits on its enclosing frame
            Element ze = "text-box".equals(e.getLocalName()) && e.getParentNode() instanceof Element
                    ? (Element) e.getParentNode() : e;
            String zs = ze.getAttributeNS(NS_DRAW,
                    "z-index");
            // Without a z-index, the document position k is used as z. With one, k * 1e-6 is
            // added; for example, z-index 3 at k = 5 gives 3.000005.
            double z = k;
            if (!zs.isEmpty()) {
                try {
                    z = Double.parseDouble(zs) + k * 1e-6; // document order breaks ties
                } catch (NumberFormatException ignored) {
                }
            }
            built.add(new Object[] { z, s });
        }
        // The list's sort is stable, and the tie-breaking offsets make equal keys rare anyway.
        built.sort((a, b) -> Double.compare((Double) a[0], (Double) b[0]));
        List<Shape> result = new ArrayList<>();
        for (Object[] o : built)
            result.add((Shape) o[1]);
        // a group with fewer than two imported members is dissolved
        Map<Long, Integer> groupSize = new HashMap<>();
        for (Shape sh : result)
            if (sh.groupId != 0)
                groupSize.merge(sh.groupId, 1, Integer::sum);
        for (int q = 0; q < result.size(); q++) {
            Shape sh = result.get(q);
            // Such a shape keeps its place in the z-order but becomes ungrouped.
            if (sh.groupId != 0 && groupSize.get(sh.groupId) < 2)
                result.set(q, sh.withGroup(0L));
        }
        nextShapeId = idCounter;
        lastOdtImportCount = result.size();
        // The list is replaced as a whole and is unmodifiable, following the rule on the shapes
        // field.
        shapes = Collections.unmodifiableList(result);
        // The selection and layout caches are cleared before resolveAll, so no entry for an old
        // shape id survives the import.
        setSel(-1L);
        hintIndex.clear();
        resolved.clear();
        resolvedValid = false;
        resolveAll(false);
        repaint();
        // The text is laid out again only when some shape acts as an obstacle.
        if (!obstacles().isEmpty())
            canvas.relayoutForExtension();
    }

    /** {@code "width style #rrggbb"} → {width in px, RGB}, or null for none/unparseable. */
    private static double[] parseBorder(String v) {
        if (v == null)
            return null;
        String[] p = v.trim().split("\\s+");
        // At least three tokens are needed, and "none" as the width or style means no border. For
        // example, "0.02in solid #000000" gives {0.02 * DPI, 0}.
        if (p.length >= 3 && !p[1].equals("none") && !p[0].equals("none")) {
            Integer c = colorOf(p[2]);
            if (c == null)
                return null;
            // An unparseable width falls back to 1 px.
            return new double[] { len(p[0], 1.0), c.intValue() };
        }
        return null;
    }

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
        String styleName = e.getAttributeNS(NS_DRAW, "style-name");
        // Looked up once; an unknown style later switches fill and stroke to default colours.
        boolean known = styleKnown(styles, styleName);
        ShapeType type = null;
        switch (local)
        {
            case "rect":
                // rounded when draw:corner-radius or svg:rx is positive
                double r = Math.max(len(
                    e.getAttributeNS(NS_DRAW, "corner-radius"), 0),
                    len(e.getAttributeNS(NS_SVG, "rx"), 0));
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
                double w0 = len(e.getAttributeNS(NS_SVG, "width"), 0);
                double h0 = len(e.getAttributeNS(NS_SVG, "height"), 0);
                double[] vb = viewBox(e);
                double[] pts = parsePoints(
                    e.getAttributeNS(NS_DRAW, "points"), vb[2], vb[3], w0, h0);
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
                        && NS_DRAW.equals(c.getNamespaceURI())
                        && "enhanced-geometry".equals(c.getLocalName()))
                        kind = ((Element) c).getAttributeNS(NS_DRAW, "type");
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
        String shapeName = e.getAttributeNS(NS_DRAW, "name");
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
            : groupEl.getAttributeNS(NS_DRAW, "style-name");

        // the element's anchor-type wins over the group's
        String anchor = e.getAttributeNS(NS_TEXT, "anchor-type");
        // getAttributeNS returns an empty string, not null, for a missing attribute, so emptiness
        // is the test for "absent".
        if (anchor.isEmpty() && groupEl != null)
            anchor = groupEl.getAttributeNS(NS_TEXT, "anchor-type");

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
        String transform = e.getAttributeNS(NS_DRAW, "transform");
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
            double x1 = len(e.getAttributeNS(NS_SVG, "x1"), Double.NaN);
            double y1 = len(e.getAttributeNS(NS_SVG, "y1"), Double.NaN);
            double x2 = len(e.getAttributeNS(NS_SVG, "x2"), Double.NaN);
            double y2 = len(e.getAttributeNS(NS_SVG, "y2"), Double.NaN);
            // A line missing any end coordinate is dropped.
            if (Double.isNaN(x1) || Double.isNaN(y1) || Double.isNaN(x2) || Double.isNaN(y2)) return null;
            // The style's markers decide between line, arrow and double arrow;
            // the direction is kept as a bounding box plus flip flags.
            String mEnd = styleProp(styles, styleName, NS_DRAW, "marker-end");
            String mStart = styleProp(styles, styleName, NS_DRAW, "marker-start");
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
            x = len(e.getAttributeNS(NS_SVG, "x"), 0);
            y = len(e.getAttributeNS(NS_SVG, "y"), 0);
            w = len(e.getAttributeNS(NS_SVG, "width"), Double.NaN);
            h = len(e.getAttributeNS(NS_SVG, "height"), Double.NaN);
            // a text-box frame may omit svg:height: fall back to the frame's
            // fo:min-height, then the text-box's, then a small default
            if (Double.isNaN(h) && textBoxEl != null)
                h = len(e.getAttributeNS(NS_FO, "min-height"),
                    len(textBoxEl.getAttributeNS(NS_FO,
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
                            e.getAttributeNS(NS_SVG, "d"), vb);
                    else
                    {
                        // a polygon freeform: its points become a closed unit path
                        double[] pts = parsePoints(
                            e.getAttributeNS(NS_DRAW, "points"),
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
                    ? parsePoints(e.getAttributeNS(NS_DRAW, "points"),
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
            anchorIdValue = furnitureKind == 1 ? ANCHOR_HEADER : ANCHOR_FOOTER;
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
                pg = Integer.parseInt(e.getAttributeNS(NS_TEXT,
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
            String fk = styleProp(styles, styleName, NS_DRAW, "fill");
            Integer fcol = colorOf(styleProp(styles, styleName, NS_DRAW,
                "fill-color"));
            if (fk == null || !fk.equals("solid"))
            {
                // without a solid fill, fall back to fo:background-color
                fk = null;
                fcol = colorOf(styleProp(styles, styleName,
                    NS_FO, "background-color"));
            }
            int tfill = 0;
            if (fk != null || fcol != null)
            {
                int alpha = percentOf(styleProp(styles, styleName,
                    NS_DRAW, "opacity"), 100);
                // Opacity 50 gives round(127.5)=128, an alpha of 0x80. A solid fill with no colour
                // becomes white; with no fill at all, tfill stays 0 and is fully transparent.
                tfill = ((int) Math.round(alpha * 255 / 100.0)) << 24
                    | (fcol != null ? fcol : 0xFFFFFF);
            }
            // The outline comes from fo:border, else from the svg stroke.
            int tstroke = 0;
            float tsw = 1f;
            double[] border = parseBorder(styleProp(styles, styleName,
                NS_FO, "border"));
            String sk = styleProp(styles, styleName, NS_DRAW, "stroke");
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
                    NS_SVG, "stroke-color"));
                tstroke = 0xFF000000 | (scol != null ? scol : 0x000000);
                tsw = (float) Math.max(1.0, len(styleProp(styles, styleName,
                    NS_SVG, "stroke-width"), 1.0));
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
        String fillKind = styleProp(styles, styleName, NS_DRAW, "fill");
        String strokeKind = styleProp(styles, styleName, NS_DRAW, "stroke");
        Integer fc = colorOf(styleProp(styles, styleName, NS_DRAW,
            "fill-color"));
        Integer sc = colorOf(styleProp(styles, styleName, NS_SVG,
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
        int fillAlpha = percentOf(styleProp(styles, styleName, NS_DRAW,
            "opacity"), 100);
        String transp = styleProp(styles, styleName, NS_DRAW,
            "transparency");
        // draw:transparency 30% gives a fill alpha of 70, whatever draw:opacity said.
        if (transp != null) fillAlpha = 100 - percentOf(transp, 0);
        // stroke opacity (0–100) becomes the stroke's alpha
        int strokeAlpha = percentOf(styleProp(styles, styleName,
            NS_SVG, "stroke-opacity"), 100);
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
            double sw = len(styleProp(styles, styleName, NS_SVG,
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

	// -------------------------------------------------------------------------
	// Model
	// -------------------------------------------------------------------------

	public enum ShapeType {
		LINE("Line"), ARROW("Arrow"), DOUBLE_ARROW("Double Arrow"),
		RECTANGLE("Rectangle"), ROUNDED_RECTANGLE("Rounded Rectangle"),
		ELLIPSE("Ellipse"), TRIANGLE("Triangle"),
		RIGHT_TRIANGLE("Right Triangle"), RHOMBUS("Rhombus"),
		PENTAGON("Pentagon"), POLYGON("Polygon"),
		TEXTBOX("Text Box"),
		FREEFORM("Freeform");

		/** Display name of the type. */
		public final String label;
		ShapeType(String label) { this.label = label; }

		/** @return whether this is an open line rather than an enclosed region. */
		boolean isLinear() {
			// Only these three types are open lines. Every other type, including FREEFORM, counts
			// as an enclosed region.
			return this == LINE || this == ARROW || this == DOUBLE_ARROW;
		}

		/**
		 * @return whether this type is outside the original set (line, arrow,
		 * rectangle, rounded rectangle, ellipse, triangle, text box).
		 */
		boolean isNewerType() {
			// This is true for DOUBLE_ARROW, RIGHT_TRIANGLE, RHOMBUS, PENTAGON, POLYGON and
			// FREEFORM. DOUBLE_ARROW counts as newer even though it is linear.
			return this != LINE && this != ARROW && this != RECTANGLE
					&& this != ROUNDED_RECTANGLE && this != ELLIPSE
					&& this != TRIANGLE && this != TEXTBOX;
		}

		/** @return whether this type can be drawn; only {@link #FREEFORM} cannot. */
		boolean isDrawable() { return this != FREEFORM; }

		/** @return whether this shape can be rotated: not linear and not a text box. */
		boolean isRotatable() { return !isLinear() && this != TEXTBOX; }
	}

	/**
	 * One placed shape.  Immutable: the {@code with...} methods return modified
	 * copies.
	 */
	static final class Shape {
		final long id;
		final ShapeType type;
		/**
		 * The anchor the shape is placed against; {@code -2} and {@code -3} are the
		 * furniture sentinels, {@code -3} being the footer.
		 */
		final long anchorId;
		/** Offset from the anchor. */
		final double dx, dy;
		final double w, h;
		final int fill, stroke;
		final float strokeWidth;
		final boolean flipH, flipV;
		/** Whether the shape pushes text aside (see {@link #pushesText}). */
		final boolean wrap;
		/** The shape's group id; {@code 0} when it is not grouped. */
		final long groupId;
		/** The shape's text, or {@code null} for a shape without any. */
		final ShapeText text;

		/** Rotation in degrees; always {@code 0} for a type that is not rotatable. */
		final double rot;

		/** The side count of a {@link ShapeType#POLYGON}, or {@code 0} for every other type. */
		final int sides;

		/** The outline of a {@link ShapeType#FREEFORM} shape, or {@code null} for every other type. */
		final String path;

		/**
		 * All the shorter constructors and every with-method end here, so the per-type filtering
		 * of rot, sides and path below applies to every Shape.
		 */
		Shape(long id, ShapeType type, long anchorId, double dx, double dy,
				double w, double h, int fill, int stroke, float strokeWidth,
				boolean flipH, boolean flipV, boolean wrap, long groupId,
				ShapeText text, double rot, int sides, String path) {
			this.id = id; this.type = type; this.anchorId = anchorId;
			this.dx = dx; this.dy = dy; this.w = w; this.h = h;
			this.fill = fill; this.stroke = stroke; this.strokeWidth = strokeWidth;
			this.flipH = flipH; this.flipV = flipV;
			this.wrap = wrap; this.groupId = groupId;
			this.text = text;
			// Only rotatable types keep an angle, only polygons a side count and
			// only freeform shapes a path, whatever is passed.
			this.rot = type.isRotatable() ? rot : 0;
			this.sides = type == ShapeType.POLYGON ? sides : 0;
			this.path = type == ShapeType.FREEFORM ? path : null;
		}
		/** Unrotated, no side count, no path. */
		Shape(long id, ShapeType type, long anchorId, double dx, double dy,
				double w, double h, int fill, int stroke, float strokeWidth,
				boolean flipH, boolean flipV, boolean wrap, long groupId, ShapeText text) {
			this(id, type, anchorId, dx, dy, w, h, fill, stroke, strokeWidth,
					flipH, flipV, wrap, groupId, text, 0.0, 0, null);
		}
		/** No text. */
		Shape(long id, ShapeType type, long anchorId, double dx, double dy,
				double w, double h, int fill, int stroke, float strokeWidth,
				boolean flipH, boolean flipV, boolean wrap, long groupId) {
			this(id, type, anchorId, dx, dy, w, h, fill, stroke, strokeWidth,
					flipH, flipV, wrap, groupId, null);
		}
		/** Not grouped. */
		Shape(long id, ShapeType type, long anchorId, double dx, double dy,
				double w, double h, int fill, int stroke, float strokeWidth,
				boolean flipH, boolean flipV, boolean wrap) {
			this(id, type, anchorId, dx, dy, w, h, fill, stroke, strokeWidth,
					flipH, flipV, wrap, 0L);
		}
		/** Convenience: wraps and is not grouped. */
		Shape(long id, ShapeType type, long anchorId, double dx, double dy,
				double w, double h, int fill, int stroke, float strokeWidth,
				boolean flipH, boolean flipV) {
			this(id, type, anchorId, dx, dy, w, h, fill, stroke, strokeWidth,
					flipH, flipV, true);
		}

		/** A copy with new anchor, bounds and flips; everything else is kept. */
		Shape relocated(long anchorId, double dx, double dy, double w, double h,
				boolean flipH, boolean flipV) {
			// The rotation, side count and path carry over unchanged, so moving or resizing never
			// resets a rotated shape.
			return new Shape(id, type, anchorId, dx, dy, w, h, fill, stroke,
					strokeWidth, flipH, flipV, wrap, groupId, text, rot, sides, path);
		}

		/**
		 * Moves the shape to another anchor while keeping its size, flips and rotation.
		 */
		Shape withAnchor(long newAnchorId, double newDx, double newDy) {
			return relocated(newAnchorId, newDx, newDy, w, h, flipH, flipV);
		}

		/**
		 * Keeps the current anchor; dx and dy stay relative to it.
		 */
		Shape withBounds(double newDx, double newDy, double newW, double newH,
				boolean newFlipH, boolean newFlipV) {
			return relocated(anchorId, newDx, newDy, newW, newH, newFlipH, newFlipV);
		}

		Shape withStyle(int newFill, int newStroke, float newStrokeWidth) {
			return new Shape(id, type, anchorId, dx, dy, w, h, newFill, newStroke,
					newStrokeWidth, flipH, flipV, wrap, groupId, text, rot, sides, path);
		}

		Shape withWrap(boolean newWrap) {
			return new Shape(id, type, anchorId, dx, dy, w, h, fill, stroke,
					strokeWidth, flipH, flipV, newWrap, groupId, text, rot, sides, path);
		}

		/**
		 * The group id and everything else are kept, so a copy with a new id still belongs to the
		 * same group.
		 */
		Shape withId(long newId) {
			return new Shape(newId, type, anchorId, dx, dy, w, h, fill, stroke,
					strokeWidth, flipH, flipV, wrap, groupId, text, rot, sides, path);
		}

		/**
		 * Passing 0 takes the shape out of its group.
		 */
		Shape withGroup(long newGroupId) {
			return new Shape(id, type, anchorId, dx, dy, w, h, fill, stroke,
					strokeWidth, flipH, flipV, wrap, newGroupId, text, rot, sides, path);
		}

		/**
		 * Passing null leaves a shape without text.
		 */
		Shape withText(ShapeText newText) {
			return new Shape(id, type, anchorId, dx, dy, w, h, fill, stroke,
					strokeWidth, flipH, flipV, wrap, groupId, newText, rot, sides, path);
		}

		/** A copy with a new, normalised rotation. */
		Shape withRot(double newRot) {
			return new Shape(id, type, anchorId, dx, dy, w, h, fill, stroke,
					strokeWidth, flipH, flipV, wrap, groupId, text, normDeg(newRot), sides, path);
		}

		/** A copy with new rotation (normalised), side count and path, taken together. */
		Shape withGeometry(double newRot, int newSides, String newPath) {
			// The side count and path are still filtered by type, so a non-polygon keeps sides 0
			// and a non-freeform shape keeps a null path.
			return new Shape(id, type, anchorId, dx, dy, w, h, fill, stroke,
					strokeWidth, flipH, flipV, wrap, groupId, text, normDeg(newRot), newSides, newPath);
		}

		/**
		 * The axis-aligned bounds of the shape placed at {@code (ax, ay)}: a rotated
		 * box is turned about its centre, and the bounds grow to hold it.
		 */
		Rectangle2D.Double visualBounds(double ax, double ay) {
			// An unrotated or non-rotatable shape returns its own box. Because the constructor
			// forces rot to 0 for non-rotatable types, the angle test alone already covers them.
			if (rot == 0 || !type.isRotatable())
				return new Rectangle2D.Double(ax, ay, w, h);
			double a = Math.toRadians(rot);
			double c = Math.abs(Math.cos(a)), s = Math.abs(Math.sin(a));
			// Each side of the box adds its projection onto each axis, and the absolute values let
			// any angle grow the bounds by the same rule. With w = 100, h = 50 and rot = 90: c = 0
			// and s = 1, so vw = 50 and vh = 100.
			double vw = w * c + h * s, vh = w * s + h * c;
			// The grown box stays centred on the unrotated centre. In the example above it starts
			// at (ax + 25, ay - 25), so it can reach above or left of the anchor point.
			return new Rectangle2D.Double(
					ax + w / 2 - vw / 2, ay + h / 2 - vh / 2, vw, vh);
		}

		/**
		 * Whether layout must reserve this shape's area for text: a wrapping,
		 * enclosed, non-empty shape that is not furniture.
		 */
		boolean pushesText() {
			// Lines and arrows never push text, even with wrap on. A zero-width or zero-height
			// shape does not push text either, and neither does furniture.
			return wrap && !type.isLinear() && w > 0 && h > 0 && !isFurniture();
		}

		/** Whether the anchor is one of the furniture sentinels ({@code -2} or {@code -3}). */
		boolean isFurniture() { return anchorId == ANCHOR_HEADER || anchorId == ANCHOR_FOOTER; }

		/** @return whether the anchor is the footer sentinel ({@code -3}). */
		boolean inFooter() { return anchorId == ANCHOR_FOOTER; }
	}

	// -------------------------------------------------------------------------
	// Labels
	// -------------------------------------------------------------------------

	/** UI texts: a lookup key and the English fallback. */
	public enum Label {
		SHAPES("shapes", "Shapes"),
		DRAWING("drawing", "Drawing: {0}"),
		SHAPES_TOOLTIP("shapesTooltip", "Insert a shape: choose one, then drag on the page"),
		RECTANGLE("rectangle", "Rectangle"),
		ROUNDED_RECTANGLE("roundedRectangle", "Rounded Rectangle"),
		ELLIPSE("ellipse", "Ellipse"),
		TRIANGLE("triangle", "Triangle"),
		LINE("line", "Line"),
		ARROW("arrow", "Arrow"),
		DOUBLE_ARROW("doubleArrow", "Double Arrow"),
		TEXT_BOX("textBox", "Text Box"),
		NO_FILL("noFill", "No Fill"),
		OUTLINE_WIDTH("outlineWidth", "Outline Width"),
		NONE("none", "None"),
		WIDTH_PX("widthPx", "{0} px"),
		BRING_TO_FRONT("bringToFront", "Bring to Front"),
		SEND_TO_BACK("sendToBack", "Send to Back"),
		DELETE_SHAPE("deleteShape", "Delete Shape"),
		CUT("cut", "Cut"),
		COPY("copy", "Copy"),
		PASTE("paste", "Paste"),
		DUPLICATE("duplicate", "Duplicate"),
		GROUP("group", "Group"),
		UNGROUP("ungroup", "Ungroup"),
		INSERT_CAPTION("insertCaption", "Insert Caption"),
		EDIT_CAPTION("editCaption", "Edit Caption"),
		CAPTION_TOOLTIP("captionTooltip",
				"Adds an auto-numbered Figure caption directly below the selected shape or group"),
		SELECT_ALL_SHAPES("selectAllShapes", "Select All Shapes"),
		TEXT_MOVES_BELOW("textMovesBelow", "Move Text Below Shape"),
		TEXT_MOVES_BELOW_TOOLTIP("textMovesBelowTooltip",
				"On: text is pushed below the shape. Off: the shape floats over the text."),
		RIGHT_TRIANGLE("rightTriangle", "Right Triangle"),
		RHOMBUS("rhombus", "Rhombus"),
		PENTAGON("pentagon", "Pentagon"),
		POLYGON("polygon", "Polygon"),
		POLYGON_TOOLTIP("polygonTooltip",
				"Click the corners, then press Enter (or click the first corner) to finish: the polygon is made regular"),
		ROTATE("rotate", "Rotate"),
		ROTATE_RIGHT("rotateRight", "Rotate Right 90\u00b0"),
		ROTATE_LEFT("rotateLeft", "Rotate Left 90\u00b0"),
		FLIP_HORIZONTAL("flipHorizontal", "Flip Horizontal"),
		FLIP_VERTICAL("flipVertical", "Flip Vertical"),
		ALIGN("align", "Align"),
		ALIGN_LEFT("alignLeft", "Align Left"),
		ALIGN_CENTER("alignCenter", "Align Center"),
		ALIGN_RIGHT("alignRight", "Align Right"),
		ALIGN_TOP("alignTop", "Align Top"),
		ALIGN_MIDDLE("alignMiddle", "Align Middle"),
		ALIGN_BOTTOM("alignBottom", "Align Bottom"),
		COMBINE("combine", "Combine Shapes"),
		UNION("union", "Union"),
		SUBTRACT("subtract", "Subtract"),
		INTERSECT("intersect", "Intersect");

		public final String key;
		public final String english;

		Label(String key, String english) {
			this.key = key;
			this.english = english;
		}
	}

	/** How shapes are combined into one. */
	public enum Combine {
		UNION,
		SUBTRACT,
		INTERSECT
	}

	/** How selected shapes are aligned. */
	public enum Align {
		LEFT,
		CENTER,
		RIGHT,
		TOP,
		MIDDLE,
		BOTTOM
	}

}
