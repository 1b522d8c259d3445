package gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;

/**
 * The main Frame which holds all the Panels rendered on a Desktop. It provides
 * a Singleton access to the frame.
 *
 */
public class KavanaFrame extends JFrame implements ActionListener {

	private static final long serialVersionUID = 1L;
	private static KavanaFrame instance;

	/**
	 * @return The Singleton instance of the GUI Frame containing the whole
	 *         Application
	 */
	public static KavanaFrame getInstance() {

		if (instance == null)
			instance = new KavanaFrame();

		return instance;
	}

	/**
	 * To construct the maximised GUI Frame with its title and icon.
	 */
	private KavanaFrame() {
		Dimension DimMax = Toolkit.getDefaultToolkit().getScreenSize();

		setTitle("ಕವನ");
		setName("KavanaFrame");
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		ImageIcon img = new ImageIcon(getClass().getResource("/Resources/logo.png"));
		setIconImage(img.getImage());
		// The frame is still 0×0 here, so this puts its corner at the screen centre; the maximised
		// state set below decides what is shown.
		setLocation(DimMax.width / 2 - getWidth() / 2, DimMax.height / 2 - getHeight() / 2);
		setMaximumSize(DimMax);
		setExtendedState(JFrame.MAXIMIZED_BOTH);
		// Half the screen in each axis, e.g. 1920×1080 gives 960×540.
		setMinimumSize(new Dimension(DimMax.width / 2, DimMax.height / 2));
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
	}

	public void setupResizeListener(JLayeredPane layeredPane, Component panel) {
		// Create a new ComponentListener to handle resizing events
		ComponentListener layeredPaneResizeListener = new ComponentAdapter() {

			@Override
			public void componentResized(ComponentEvent e) {
				resizePanel(layeredPane, panel);
			}
		};
		ComponentListener contentPaneResizeListener = new ComponentAdapter() {

			@Override
			public void componentResized(ComponentEvent e) {
				resizePanel(layeredPane, panel);
			}
		};
		// Clears every existing listener, not only ones added here, so repeated calls do not stack
		// and only the latest panel is kept in sync.
		for (ComponentListener listener : layeredPane.getComponentListeners())
			layeredPane.removeComponentListener(listener);
		layeredPane.addComponentListener(layeredPaneResizeListener);
		Container contentPane = getContentPane();
		for (ComponentListener listener : contentPane.getComponentListeners())
			contentPane.removeComponentListener(listener);
		contentPane.addComponentListener(contentPaneResizeListener);
	}

	/**
	 * Resize and reposition the specified panel to fit within the specified layered
	 * pane. The panel starts 10 pixels from the left edge of the layered pane and
	 * fills the remaining width and the full height.
	 *
	 * @param layeredPane the layered pane to fit the panel within
	 * @param panel       the panel to resize and reposition
	 */
	private void resizePanel(JLayeredPane layeredPane, Component panel) {
		// Get the size of the layered pane
		Dimension size = layeredPane.getSize();

		// Resize the panel to fit within the layered pane
		int panelWidth = size.width - 10;
		// The x offset always works out to 10, e.g. a 400 px pane gives bounds 10, 0, 390, height.
		panel.setBounds(size.width - panelWidth, 0, panelWidth, size.height);
		panel.revalidate();
		panel.repaint();
	}
}
