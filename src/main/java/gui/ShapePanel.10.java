package gui;
import java.awt.geom.Rectangle2D;

/**
 * The shape / text-box layer of the page canvas: a selectable, movable,
 * resizable set of vector shapes (rectangles, ellipses, triangles, polygons,
 * lines, arrows, text boxes and freeform outlines) placed on the page.
 */
public class ShapePanel extends javax.swing.JComponent
		implements KavanaTextPane.CanvasExtension {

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
		boolean isFurniture() { return anchorId == -2L || anchorId == -3L; }

		/** @return whether the anchor is the footer sentinel ({@code -3}). */
		boolean inFooter() { return anchorId == -3L; }
	}

	/**
	 * A shape resolved to a page: its position relative to that page, its size,
	 * and the page's origin.
	 */
	private static final class Resolved {
		final int page;
		final double relX;
		final double relY;
		final double w;
		final double h;
		final double pageOriginX;
		final double pageOriginY;

		/**
		 * pox and poy are the page's origin; relX and relY are measured from it.
		 */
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

		/**
		 * For example, a page origin of (0, 1100) and relX 72 give absX 72, while relY 50 gives
		 * absY 1150.
		 */
		double absX() { return pageOriginX + relX; }

		double absY() { return pageOriginY + relY; }
	}

	// -------------------------------------------------------------------------
	// Callbacks
	// -------------------------------------------------------------------------

	private static final java.awt.datatransfer.DataFlavor SHAPES_FLAVOR = makeFlavor();

	/** A clipboard payload: one string. */
	private static final class ShapesTransferable implements java.awt.datatransfer.Transferable {
		private final String payload;
		ShapesTransferable(String payload) { this.payload = payload; }

		@Override
		public java.awt.datatransfer.DataFlavor[] getTransferDataFlavors() {
			// Only the one shapes flavor is offered, so a target that cannot take it receives
			// nothing.
			return new java.awt.datatransfer.DataFlavor[] { SHAPES_FLAVOR };
		}

		@Override
		public boolean isDataFlavorSupported(java.awt.datatransfer.DataFlavor flavor) {
			// If SHAPES_FLAVOR is null, no flavor is reported as supported, so getTransferData
			// throws for every request.
			return SHAPES_FLAVOR != null && SHAPES_FLAVOR.equals(flavor);
		}

		@Override
		public Object getTransferData(java.awt.datatransfer.DataFlavor flavor)
				throws java.awt.datatransfer.UnsupportedFlavorException {
			// Any flavor other than SHAPES_FLAVOR is refused, including a null flavor.
			if (!isDataFlavorSupported(flavor))
				throw new java.awt.datatransfer.UnsupportedFlavorException(flavor);
			// The stored string is returned as given; no conversion is done per flavor.
			return payload;
		}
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

	// -------------------------------------------------------------------------
	// State
	// -------------------------------------------------------------------------

	/** What the current mouse drag is doing. */
	private enum Drag {
		/**
		 * NONE means no drag is in progress; the other values say what a press-and-drag changes.
		 */
		NONE,
		DRAW,
		MOVE,
		RESIZE,
		ROTATE,
		TEXT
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
