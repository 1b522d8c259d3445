package gui.toolBars;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * One tab's content: a horizontal row of {@link KavanaButtonGroup}s,
 * separated by thin vertical dividers.
 * <p>
 * Overflow is handled by collapsing rather than scrolling: groups keep
 * their natural preferred size, but when the tab is too narrow to fit
 * them all, the rightmost groups that don't fit move into a popup menu
 * behind a small "&gt;&gt;" button.
 * </p>
 */
public class KavanaRibbonTab extends JPanel {

	private static final long serialVersionUID = 1L;

	/** Width reserved at the right edge for the overflow (">>") button. */
	private static final int OVERFLOW_BUTTON_WIDTH = 48;

	private final List<KavanaButtonGroup> groups = new ArrayList<>();
	private final List<JSeparator> dividers = new ArrayList<>();
	private final JButton overflowButton;
	/**
	 * This is a snapshot taken by the last doLayout. The popup shows exactly these groups.
	 */
	private List<KavanaButtonGroup> overflowGroups = Collections.emptyList();

	public KavanaRibbonTab() {
		// Absolute-position container: all children are positioned in doLayout.
		setLayout(null);
		setBackground(KavanaRibbonStyle.BG);
		setOpaque(true);
		setBorder(new EmptyBorder(4, 6, 2, 6));

		overflowButton = new JButton(">>");
		KavanaRibbonStyle.flatten(overflowButton);
		overflowButton.setMargin(new Insets(2, 4, 2, 4));
		overflowButton.addActionListener(e -> showOverflowMenu());
		overflowButton.setVisible(false);
		super.add(overflowButton);
	}

	/**
	 * Adds a group to this tab. Returns this tab itself (not the group),
	 * so calls can chain.
	 */
	public KavanaRibbonTab addGroup(KavanaButtonGroup group) {
		if (!groups.isEmpty()) {
			// A divider goes before every group except the first. So dividers.get(i - 1) sits left
			// of group i, and dividers.size() == groups.size() - 1.
			JSeparator divider = KavanaRibbonStyle.verticalDivider(54);
			dividers.add(divider);
			super.add(divider);
		}
		groups.add(group);
		super.add(group);
		revalidate();
		return this;
	}

	@Override
	public void doLayout() {
		Insets in = getInsets();
		int availableWidth = getWidth() - in.left - in.right;
		int height = getHeight() - in.top - in.bottom;
		int dividerWidth = dividerWidth();

		// Decide how many groups fit (in order) once the overflow
		// button reserves space, then lay those out visibly and move
		// the rest into overflowGroups for the ">>" popup.
		int naturalWidth = naturalWidth(dividerWidth);
		boolean overflow = naturalWidth > availableWidth;
		int budget = overflow ? availableWidth - OVERFLOW_BUTTON_WIDTH : availableWidth;

		int visibleCount = 0;
		int used = 0;
		for (int i = 0; i < groups.size(); i++) {
			int w = groups.get(i).getPreferredSize().width + (i > 0 ? dividerWidth : 0);
			// The first group is always counted, even when it is wider than the budget. Its width
			// is clipped further down.
			if (i == 0 || used + w <= budget) {
				used += w;
				visibleCount++;
			} else {
				break;
			}
		}
		// If every group is still visible, no menu is actually needed.
		if (overflow && visibleCount >= groups.size()) {
			overflow = false;
			visibleCount = groups.size();
		}

		int rightLimit = in.left + availableWidth - (overflow ? OVERFLOW_BUTTON_WIDTH : 0);
		int x = in.left;
		for (int i = 0; i < groups.size(); i++) {
			KavanaButtonGroup g = groups.get(i);
			JSeparator dividerBefore = (i > 0) ? dividers.get(i - 1) : null;
			if (i < visibleCount) {
				// Opening the popup moves overflowed groups into its panel, since a component has
				// one parent. This brings a group back once it fits again.
				if (g.getParent() != this) {
					add(g); // re-attach if it was previously overflowed
				}
				if (dividerBefore != null) {
					dividerBefore.setVisible(true);
					dividerBefore.setBounds(x, in.top, dividerWidth, height);
					x += dividerWidth;
				}
				// Never let the group extend past the usable width
				// into the overflow-button column.
				int w = Math.max(0, Math.min(g.getPreferredSize().width, rightLimit - x));
				g.setVisible(true);
				g.setBounds(x, in.top, w, height);
				x += w;
			} else {
				// A group currently parented by the popup panel is left untouched here.
				if (g.getParent() == this) {
					g.setVisible(false);
					g.setBounds(0, 0, 0, 0);
				}
				if (dividerBefore != null) {
					dividerBefore.setVisible(false);
					dividerBefore.setBounds(0, 0, 0, 0);
				}
			}
		}
		// The sublist is copied so the popup list does not follow later changes to groups.
		overflowGroups = overflow
				? new ArrayList<>(groups.subList(visibleCount, groups.size()))
				: Collections.emptyList();
		overflowButton.setVisible(overflow);
		if (overflow) {
			overflowButton.setBounds(in.left + availableWidth - OVERFLOW_BUTTON_WIDTH, in.top,
					OVERFLOW_BUTTON_WIDTH, height);
		}
	}

	@Override
	public Dimension getPreferredSize() {
		Insets in = getInsets();
		int height = 0;
		for (KavanaButtonGroup g : groups) {
			height = Math.max(height, g.getPreferredSize().height);
		}
		// The preferred width is the full natural width, so a parent that grants it never triggers
		// overflow.
		return new Dimension(naturalWidth(dividerWidth()) + in.left + in.right, height + in.top + in.bottom);
	}

	@Override
	public Dimension getMinimumSize() {
		// Always leave room for the overflow button plus a little group width.
		Insets in = getInsets();
		int height = getPreferredSize().height;
		// This is 48 for the button plus 60 for the group. With the default 6+6 insets it comes to
		// 120.
		int minWidth = OVERFLOW_BUTTON_WIDTH + 60 + in.left + in.right;
		return new Dimension(minWidth, height);
	}

	private int naturalWidth(int dividerWidth) {
		int w = 0;
		for (int i = 0; i < groups.size(); i++) {
			w += groups.get(i).getPreferredSize().width;
			if (i > 0) {
				w += dividerWidth;
			}
		}
		return w;
	}

	private int dividerWidth() {
		// The fallback 5 is never actually added: a divider width is only added from the second
		// group on, and by then a divider exists.
		return dividers.isEmpty() ? 5 : dividers.get(0).getPreferredSize().width;
	}

	private void showOverflowMenu() {
		if (overflowGroups.isEmpty()) {
			return;
		}
		// Host the overflowed groups stacked vertically in a plain panel,
		// then show that panel in a popup below the overflow button.
		JPanel content = new JPanel();
		content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
		content.setBackground(KavanaRibbonStyle.BG);
		for (KavanaButtonGroup g : overflowGroups) {
			// doLayout hid overflowed groups and gave them zero bounds, so visibility and size are
			// restored before BoxLayout stacks them.
			g.setVisible(true);
			Dimension pref = g.getPreferredSize();
			g.setBounds(0, 0, pref.width, pref.height);
			g.invalidate();
			// Adding to content removes the group from this tab. doLayout re-adds it when it fits.
			content.add(g);
		}
		JPopupMenu popup = new JPopupMenu();
		popup.setLayout(new BorderLayout());
		popup.add(content, BorderLayout.CENTER);
		// pack runs before measuring so the popup's preferred size reflects its contents.
		popup.pack();
		Point pos = popupPositionWithinWindow(popup.getPreferredSize());
		popup.show(overflowButton, pos.x, pos.y);
	}

	/**
	 * Returns the position, relative to {@link #overflowButton}, at which to
	 * put the popup's top-left corner, suitable for
	 * {@link JPopupMenu#show(java.awt.Component, int, int)}. By default the
	 * popup opens below the button; it is shifted left when it would extend
	 * past the window's right edge, and flipped upward when it would extend
	 * past the window's bottom edge and there is room above the button.
	 */
	private Point popupPositionWithinWindow(Dimension popupSize) {
		int x = 0, y = overflowButton.getHeight();
		Window window = SwingUtilities.getWindowAncestor(this);
		// getLocationOnScreen only works on a showing component. Otherwise the popup just opens
		// below the button.
		if (window == null || !overflowButton.isShowing()) {
			return new Point(x, y);
		}
		Rectangle windowBounds = window.getBounds();
		Point buttonScreenLoc = overflowButton.getLocationOnScreen();

		// Horizontally: shift left to keep the popup's right edge inside the window.
		int screenX = buttonScreenLoc.x + x;
		// With the button at screen x 900, a 300-wide popup and the window's right edge at 1000,
		// the overhang is 200. The popup opens at x = -200 relative to the button.
		int rightOverhang = (screenX + popupSize.width) - (windowBounds.x + windowBounds.width);
		if (rightOverhang > 0) {
			screenX -= rightOverhang;
		}
		// If the popup is wider than the window, its left edge aligns with the window and the
		// right side overhangs instead.
		screenX = Math.max(windowBounds.x, screenX);
		x = screenX - buttonScreenLoc.x;

		// Vertically: flip the popup to open upward when it would run off the
		// bottom of the window and there's actually room above the button.
		int screenY = buttonScreenLoc.y + y;
		int bottomOverhang = (screenY + popupSize.height) - (windowBounds.y + windowBounds.height);
		if (bottomOverhang > 0) 
		{
			int aboveY = -popupSize.height;
			int aboveScreenY = buttonScreenLoc.y + aboveY;
			// The popup flips up only if it fits above. Otherwise it stays below and overhangs the
			// bottom.
			if (aboveScreenY >= windowBounds.y) {
				y = aboveY;
			}
		}
		return new Point(x, y);
	}
}
