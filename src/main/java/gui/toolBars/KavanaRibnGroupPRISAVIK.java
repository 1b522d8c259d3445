/*
 * Builds the music ribbon group, four flat toolbar buttons whose clicks swap the content of the
 * shared right-hand layered pane. actionPerformed matches fixed action commands, builds a fresh
 * panel on each click and empties the pane before adding it. setPanelSize and the nudi branch
 * share the layeredResizeListener field. That field holds the resize listener this group last put
 * on the pane, so the next switch can take it off before adding its own; otherwise listeners for
 * panels no longer shown would pile up.
 */
package gui.toolBars;

import commons.FontSettings;

import gui.KavanaLayeredPaneRight;

import norriro.LanguageListener;
import norriro.LanguageManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLayeredPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import panels.PanelParivartane;
import panels.PanelRaaga;
import panels.PanelSwara;
import panels.PanelTaala;

public class KavanaRibnGroupPRISAVIK extends KavanaButtonGroup implements ActionListener, LanguageListener {
	
	private static final long serialVersionUID = 1L;
	private JToolBar prisavikToolBar;
	private JButton taalaButton;
	private JButton raagaButton;
	private JButton parivartaneButton;
	private JButton nudiButton;
	/**
	 * The application's single right-hand pane, fetched once in the constructor; every button
	 * click empties and refills it.
	 */
	private JLayeredPane rightPaneLayered;
	/**
	 * The resize listener this group last added to rightPaneLayered, or null before the first
	 * click; kept so that it can be removed when another panel takes the pane.
	 */
	private ComponentListener layeredResizeListener;
	
	private static class RoundedBorder implements Border {
        private int radius;

        RoundedBorder(int radius) {
            this.radius = radius;
        }        
 
        public Insets getBorderInsets(Component c) {
            return new Insets(this.radius+1, this.radius+1, this.radius+2, this.radius);
        }
 
        public boolean isBorderOpaque() {
            return true;
        }
 
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
            g.drawRoundRect(x, y, width-1, height-1, radius, radius);
        }
    }
	
	/**
	 * Builds the buttons, styles them, puts them on the toolbar in the order raaga, taala,
	 * parivartane, nudi, and registers each with LanguageManager under its own key.
	 */
	public KavanaRibnGroupPRISAVIK(String defaultFont) {
		super("ಸಂಗೀತ");
		Font buttonFont = FontSettings.defaultFont;
		
		setSize(getPreferredSize());
		setName("ಸಂಗೀತ");
		setOpaque(false);
		rightPaneLayered = KavanaLayeredPaneRight.getInstance();

		taalaButton = new JButton("ತಾಳ(ಪ್ರಾಯೋಗಿಕ)");
		raagaButton = new JButton("ರಾಗ");
		parivartaneButton = new JButton("ಪರಿವರ್ತನೆ");
		nudiButton = new JButton("ನುಡಿ");

        // A JButton with no action command reports its text instead, so fixing the commands here
        // keeps actionPerformed matching even if the button text later changes.
        taalaButton.setActionCommand("ತಾಳ(ಪ್ರಾಯೋಗಿಕ)");
        raagaButton.setActionCommand("ರಾಗ");
        parivartaneButton.setActionCommand("ಪರಿವರ್ತನೆ");
        nudiButton.setActionCommand("ನುಡಿ");

        KavanaRibbonStyle.flatten(taalaButton);
        KavanaRibbonStyle.flatten(raagaButton);
        KavanaRibbonStyle.flatten(parivartaneButton);
        KavanaRibbonStyle.flatten(nudiButton);

		
		// All four icons load inside one try, so if one read throws IOException, the buttons after
		// it in this block get no icon, no font and no text-below-icon layout, since those
		// settings follow the read.
		try {
			Image img = ImageIO.read(getClass().getResource("/Resources/Raaga_48x.png"));
			// Scaled to 32 by 32 pixels, the size every icon here uses.
			Image newimg = img.getScaledInstance(32, 32,  java.awt.Image.SCALE_SMOOTH ) ;
			raagaButton.setIcon(new ImageIcon(newimg));
        	raagaButton.setFont(buttonFont);
        	raagaButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        	raagaButton.setHorizontalTextPosition(SwingConstants.CENTER);
			
			img = ImageIO.read(getClass().getResource("/Resources/Taala2.png"));
			newimg = img.getScaledInstance(32, 32,  java.awt.Image.SCALE_SMOOTH ) ;
			taalaButton.setIcon(new ImageIcon(newimg));
        	taalaButton.setFont(buttonFont);
        	taalaButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        	taalaButton.setHorizontalTextPosition(SwingConstants.CENTER);
			
			img = ImageIO.read(getClass().getResource("/Resources/Parivartane.png"));
			newimg = img.getScaledInstance(32, 32,  java.awt.Image.SCALE_SMOOTH ) ;
			parivartaneButton.setIcon(new ImageIcon(newimg));
        	parivartaneButton.setFont(buttonFont);
        	parivartaneButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        	parivartaneButton.setHorizontalTextPosition(SwingConstants.CENTER);
			
			img = ImageIO.read(getClass().getResource("/Resources/Nudi_48x.png"));
			newimg = img.getScaledInstance(32, 32,  java.awt.Image.SCALE_SMOOTH ) ;
			nudiButton.setIcon(new ImageIcon(newimg));
        	nudiButton.setFont(buttonFont);
        	nudiButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        	nudiButton.setHorizontalTextPosition(SwingConstants.CENTER);
			
			
		} catch (IOException e) {
			e.printStackTrace();
		}

        taalaButton.addActionListener(this);
        raagaButton.addActionListener(this);
        parivartaneButton.addActionListener(this);
        nudiButton.addActionListener(this);
        
		prisavikToolBar = new JToolBar("ಸಂಗೀತ");
		prisavikToolBar.setFloatable(false);
		prisavikToolBar.setRollover(true);
		prisavikToolBar.setOpaque(false);
		prisavikToolBar.setSize(240, 100);

		
		prisavikToolBar.add(raagaButton);
		prisavikToolBar.addSeparator(new Dimension(5,15));
		prisavikToolBar.add(taalaButton);
		prisavikToolBar.addSeparator(new Dimension(5,15));
		prisavikToolBar.add(parivartaneButton);
		prisavikToolBar.addSeparator(new Dimension(5,15));
		prisavikToolBar.add(nudiButton);
		prisavikToolBar.setBorderPainted(false);

		this.add(prisavikToolBar, BorderLayout.NORTH);
		LanguageManager.register(taalaButton, "button.prisavik.taala");
		LanguageManager.register(raagaButton, "button.prisavik.raaga");
		LanguageManager.register(parivartaneButton, "button.prisavik.parivartane");
		LanguageManager.register(nudiButton, "button.prisavik.nudi");
		LanguageManager.addListener(this);
		
	}
		
	@Override
	public void actionPerformed(ActionEvent e) {
		// Each case builds a new panel, so nothing from a panel shown earlier carries over once
		// removeAll drops it.
		String cmdAction = e.getActionCommand();
		   switch(cmdAction) {
		   case "ತಾಳ(ಪ್ರಾಯೋಗಿಕ)":
				PanelTaala panelTaala = new PanelTaala();
			   // setPanelSize gives the new panel its bounds now and keeps them in step with later
			   // resizes of the pane.
			   setPanelSize(panelTaala);
			   rightPaneLayered.removeAll();
			   rightPaneLayered.add(panelTaala);
			   rightPaneLayered.repaint();
			   rightPaneLayered.revalidate();		
			   break;
		   case "ರಾಗ":
				PanelRaaga raagaPane = new PanelRaaga();
				setPanelSize(raagaPane);
				rightPaneLayered.removeAll();
				rightPaneLayered.add(raagaPane);
				rightPaneLayered.repaint();
				rightPaneLayered.revalidate();	
			   break;
		   case "ಪರಿವರ್ತನೆ":
				PanelParivartane parivartanePane = new PanelParivartane();
				setPanelSize(parivartanePane);
				rightPaneLayered.removeAll();
				rightPaneLayered.add(parivartanePane);
				rightPaneLayered.repaint();
				rightPaneLayered.revalidate();	
				break;
			   // This panel fills the whole pane with no left padding: setBounds overrides the
			   // padded bounds from setPanelSize. An 800 by 600 pane gives (0, 0, 800, 600) here
			   // and (10, 0, 790, 600) for the other three. The loop then removes every component
			   // listener on the pane, including the one setPanelSize just added, before a
			   // full-size listener replaces it.
			   case "ನುಡಿ":
					PanelSwara nudiPane = new PanelSwara();
					setPanelSize(nudiPane);
					rightPaneLayered.removeAll();
					rightPaneLayered.add(nudiPane, JLayeredPane.DEFAULT_LAYER);
					nudiPane.setBounds(0, 0, rightPaneLayered.getWidth(), rightPaneLayered.getHeight());		   
					for (ComponentListener l : rightPaneLayered.getComponentListeners()) {
						rightPaneLayered.removeComponentListener(l);
					}
					// Stored in layeredResizeListener so the next setPanelSize call can remove it.
					layeredResizeListener = new ComponentAdapter() {
						  public void componentResized(ComponentEvent e) {
							nudiPane.setBounds(0, 0, rightPaneLayered.getWidth(), rightPaneLayered.getHeight());		   
							nudiPane.revalidate();
						  }
					};
					rightPaneLayered.addComponentListener(layeredResizeListener);
					rightPaneLayered.repaint();
					rightPaneLayered.revalidate();	
					break;
			   }

	}
	
	
	/**
	 * Takes off this group's previous resize listener, then fits the panel to the pane now and on
	 * every later resize. The panel starts 10 pixels in and is 10 narrower; a pane under 10 wide
	 * gives width 0 rather than a negative width.
	 */
	private void setPanelSize(Component panel) {
	    if (layeredResizeListener != null) {
	        rightPaneLayered.removeComponentListener(layeredResizeListener);
	    }

	    // The lambda captures panel, so each listener only ever resizes the panel it was made for.
	    Runnable fit = () -> {
	        int w = rightPaneLayered.getWidth();
	        int h = rightPaneLayered.getHeight();
	        // leave a little left padding to avoid clipping
	        panel.setBounds(10, 0, Math.max(0, w - 10), h);
	        panel.revalidate();
	        panel.repaint();
	    };

	    layeredResizeListener = new ComponentAdapter() {
	        @Override public void componentResized(ComponentEvent e) { fit.run(); }
	    };
	    rightPaneLayered.addComponentListener(layeredResizeListener);

	    // initial fit
	    fit.run();
	}

	/**
	 * Does nothing on a language change; the commands actionPerformed matches are fixed strings,
	 * so dispatch is unaffected.
	 */
	@Override
	public void languageChanged() {
	}
}
