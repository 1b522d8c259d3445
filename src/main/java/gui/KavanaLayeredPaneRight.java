/*
 * Provides one shared layered pane that stretches its children to fill it beside a 10-pixel left
 * margin, sized at first from the screen width and page dimensions.
 */
package gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JLayeredPane;

public class KavanaLayeredPaneRight extends JLayeredPane {
	private static final long serialVersionUID = 1L;
	public static KavanaLayeredPaneRight instance;

	public static KavanaLayeredPaneRight getInstance() {
		if (instance == null) {
			instance = new KavanaLayeredPaneRight() {
				@Override
				public void doLayout() {
					// Place every child 10 pixels from the left, filling the rest of the pane
					for (Component c : getComponents()) {
						// Math.max keeps the width from going negative: a pane 6 pixels wide gives
						// 0, not -4.
						c.setBounds(10, 0, Math.max(0, getWidth() - 10), getHeight());
					}
				}

				@Override
				public Dimension getPreferredSize() {
					// Set the preferred size of the layered pane
					return new Dimension(350, 600);
				}

				@Override
				public Dimension getMinimumSize() {
					return new Dimension(200, 400);
				}
			};
		}
		return instance;
	}

	public KavanaLayeredPaneRight() {
		initialise();
	}

	private void initialise() {
		setLayout(null);
		Dimension DimMax = Toolkit.getDefaultToolkit().getScreenSize();
		// A 1920-pixel screen with a page width of 800 gives (1920 - 10 - 800) / 2 = 555 pixels.
		int lrPanelWidth = (DimMax.width - 10 - Properties.pageWidth) / 2;
		setSize(new Dimension(lrPanelWidth, Properties.pageHeight));
		setOpaque(true);
		setPreferredSize(new Dimension(lrPanelWidth, Properties.pageHeight));
		setMaximumSize(new Dimension(lrPanelWidth, Properties.pageHeight));

	}
}
