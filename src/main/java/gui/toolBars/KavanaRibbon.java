package gui.toolBars;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Graphics;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

/**
 * The Kavana toolbar: a tabbed ribbon.
 * <p>
 * Each {@link KavanaRibbonTab} is a horizontal row of
 * {@link KavanaButtonGroup}s (grouped controls, each with its own caption) separated
 * by {@link KavanaRibbonStyle#verticalDivider(int) vertical dividers}. When a
 * tab's groups are wider than the available space, its rightmost groups
 * move behind a "&raquo;" overflow button.
 * </p>
 * Tab switching swaps in {@link KavanaRibbonTab} panels through a
 * single {@link CardLayout} card stack; active-tab styling is applied
 * directly to the tab buttons rather than via a custom look and feel.
 */
public class KavanaRibbon extends JPanel {

	private static final long serialVersionUID = 1L;

	private final CardLayout cards = new CardLayout();
	/**
	 * Each tab's title is its card name in this stack.
	 */
	private final JPanel contentHost = new JPanel(cards);
	private final JPanel tabStrip = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
	private final ButtonGroup tabSelection = new ButtonGroup();
	/**
	 * This stays false until the first addTab call, so only the first tab starts selected and
	 * shown.
	 */
	private boolean hasTabs = false;

	public KavanaRibbon() {
		super(new BorderLayout());
		setBackground(KavanaRibbonStyle.BG);

		tabStrip.setBackground(KavanaRibbonStyle.TAB_STRIP_BG);
		contentHost.setBackground(KavanaRibbonStyle.BG);
		contentHost.setBorder(new MatteBorder(0, 0, 1, 0, KavanaRibbonStyle.BORDER));

		add(tabStrip, BorderLayout.NORTH);
		add(contentHost, BorderLayout.CENTER);
	}

	/**
	 * Adds a tab named {@code title} and returns its strip button, so
	 * the caller can {@link javax.swing.AbstractButton#setText(String)} it later
	 * without rebuilding the ribbon.
	 */
	public JToggleButton addTab(String title, KavanaRibbonTab tab) {
		// The card is looked up by this title. Two tabs with the same title cannot be told apart
		// by cards.show.
		contentHost.add(tab, title);
		boolean selected = !hasTabs;
		JToggleButton tabButton = buildTabButton(title, selected);
		// The ButtonGroup keeps at most one tab button selected, and the recolor loop below relies
		// on that.
		tabSelection.add(tabButton);
		tabStrip.add(tabButton);
		if (selected) {
			cards.show(contentHost, title); // first tab added is shown immediately
			hasTabs = true;
		}
		return tabButton;
	}

	private JToggleButton buildTabButton(String title, boolean selected) {
		JToggleButton tab = new JToggleButton(title, selected) {
			@Override protected void paintComponent(Graphics g) {
				// The selected tab paints the content background color so
				// it blends with the content pane below it; unselected tabs
				// stay transparent over the tab strip.
				if (isSelected()) {
					g.setColor(KavanaRibbonStyle.BG);
					g.fillRect(0, 0, getWidth(), getHeight());
				}
				super.paintComponent(g);
			}
		};
		tab.setFont(KavanaRibbonStyle.TAB_FONT);
		// This grey must match the unselected color in the listener, or tabs change shade after
		// the first switch.
		tab.setForeground(selected ? KavanaRibbonStyle.ACCENT : new Color(0x33, 0x33, 0x33));
		tab.setFocusPainted(false);
		tab.setContentAreaFilled(false);
		tab.setOpaque(false);
		tab.setBorder(new EmptyBorder(6, 14, 5, 14));

		tab.addActionListener(e -> {
			// title is captured when the button is built. Changing the button text later with
			// setText does not change the card this button shows.
			cards.show(contentHost, title);
			// Re-color every tab so only the newly selected one shows
			// the accent color (and all others revert).
			for (Component c : tabStrip.getComponents()) {
				if (c instanceof JToggleButton t) {
					t.setForeground(t.isSelected() ? KavanaRibbonStyle.ACCENT : new Color(0x33, 0x33, 0x33));
					t.repaint();
				}
			}
		});
		return tab;
	}

}
