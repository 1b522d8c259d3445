package gui.toolBars;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * One place for the toolbar's colors, fonts, and button styling.
 * <p>
 * Rather than replacing the app-wide Look and Feel, {@link #flatten}
 * styles individual components one at a time: only buttons handed to
 * it pick up this theme, with a mouse listener that recolors them on hover.
 * </p>
 */
final class KavanaRibbonStyle {

	static final Color BG = Color.WHITE;
	static final Color TAB_STRIP_BG = new Color(0xF3, 0xF3, 0xF3);
	static final Color BORDER = new Color(0xD9, 0xD9, 0xD9);
	static final Color HOVER = new Color(0xE6, 0xF0, 0xFA);
	static final Color SELECTED = new Color(0xCC, 0xE4, 0xF7);
	static final Color ACCENT = new Color(0x1A, 0x5F, 0xB4);
	static final Color CAPTION = new Color(0x66, 0x66, 0x66);

	static final Font TAB_FONT = new Font("SansSerif", Font.PLAIN, 12);
	static final Font CAPTION_FONT = new Font("SansSerif", Font.PLAIN, 10);

	/**
	 * This client property marks a button as styled, so a second flatten or flattenToggle call
	 * adds no duplicate listeners.
	 */
	private static final String STYLED_KEY = "ribbon.styled";

	private KavanaRibbonStyle() {
	}

	/** Flattens this button to borderless, matching the ribbon background, with hover feedback. */
	static void flatten(AbstractButton b) {
		if (alreadyStyled(b))
			return;
		b.setBorderPainted(false);
		b.setFocusPainted(false);
		b.setContentAreaFilled(false);
		// The button is opaque so its background color is painted even though the content area
		// fill is off. Without this the hover color would not show.
		b.setOpaque(true);
		b.setBackground(BG);
		addHover(b);
	}

	private static boolean alreadyStyled(AbstractButton b) {
		// This check also sets the marker. Whichever of flatten or flattenToggle runs first on a
		// button decides its styling, and the other becomes a no-op.
		if (Boolean.TRUE.equals(b.getClientProperty(STYLED_KEY)))
			return true;
		b.putClientProperty(STYLED_KEY, Boolean.TRUE);
		return false;
	}

	private static void addHover(AbstractButton b) {
		// base is read once, right after the background was set to BG. A background set later by a
		// caller is replaced by base on the next mouse exit.
		final Color base = b.getBackground();
		b.addMouseListener(new MouseAdapter() {
			@Override public void mouseEntered(MouseEvent e) {
				// Disabled buttons get no hover color, but mouseExited still restores base.
				if (b.isEnabled())
					b.setBackground(HOVER);
			}
			@Override public void mouseExited(MouseEvent e) {
				b.setBackground(base);
			}
		});
	}

	/** Flattens a toggle button with selected-state feedback (taking precedence over hover). */
	static void flattenToggle(AbstractButton b) {
		if (alreadyStyled(b))
			return;
		b.setBorderPainted(false);
		b.setFocusPainted(false);
		b.setContentAreaFilled(false);
		b.setOpaque(true);
		// A one-element array gives the lambda and the listener a shared mutable hover flag.
		boolean[] hovering = new boolean[1];
		final Runnable refresh = () -> {
			// Selected beats hover, and hover beats plain: a selected button stays SELECTED even
			// under the mouse.
			b.setBackground(b.isSelected() ? SELECTED : (hovering[0] ? HOVER : BG));
		};
		b.addMouseListener(new MouseAdapter() {
			@Override public void mouseEntered(MouseEvent e) {
				hovering[0] = true;
				refresh.run();
			}
			@Override public void mouseExited(MouseEvent e) {
				hovering[0] = false;
				refresh.run();
			}
		});
		// The item listener also catches selection changes made in code or by a ButtonGroup, not
		// just mouse clicks.
		b.addItemListener(e -> refresh.run());
		// This sets the starting background, for example when a button is created already
		// selected.
		refresh.run();
	}

	/**
	 * A thin vertical gray line for separating groups within a tab's row,
	 * so groups read as distinct clusters of controls.
	 */
	static JSeparator verticalDivider(int height) {
		JSeparator sep = new JSeparator(SwingConstants.VERTICAL);
		sep.setPreferredSize(new Dimension(1, height));
		sep.setForeground(BORDER);
		// A little padding around the line.
		sep.setBorder(new EmptyBorder(6, 2, 6, 2));
		return sep;
	}

	/**
	 * A small solid-color circular icon, used as a stand-in icon for
	 * controls without icon artwork.
	 */
	static Icon dotIcon(Color color, int diameter) {
		return new Icon() {
			@Override public void paintIcon(Component c, Graphics g, int x, int y) {
				// Drawing goes through a copy so the antialias hint and color do not leak into the
				// caller's Graphics. The copy is disposed afterwards.
				Graphics2D g2 = (Graphics2D) g.create();
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g2.setColor(color);
				g2.fillOval(x, y, diameter, diameter);
				g2.dispose();
			}
			@Override public int getIconWidth() {
				return diameter;
			}
			@Override public int getIconHeight() {
				return diameter;
			}
		};
	}
}
