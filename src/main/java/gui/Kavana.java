/*
 * Builds the word processor's main window on the event thread and then starts a background update
 * check. start runs in a fixed order: it installs the default UI font with a Dialog fallback and
 * loads the configuration. It then wires the editor, whose link settings file lives in the
 * configured error-log directory, into a scroll pane inside a layered centre that the shape panel
 * shares. The navigation pane, ribbon, side panel and status bar are placed around that centre in
 * a BorderLayout. Spell-check and synonym helpers are installed before the window is shown, and
 * closing the window goes through an unsaved-changes prompt.
 */
package gui;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import commons.FontSettings;
import commons.UiFonts;
import configuration.ConfigsKavana;
import dravalor.Paryaya;
import dravalor.ParyayaUpdater;
import gui.KavanaNavigationPane.Entry;
import gui.KavanaNavigationPane.NavigationSource;
import gui.toolBars.KavanaTabbedRibbon;
import melnonex.SpellCheckPopup;
import norriro.LanguageManager;
import policy.DefaultLinkPolicy;
import textProcessor.InputOutput;
import updates.UpdateChecker;

/**
 * Starts the word processor: fonts and settings first, then the editor with its shape layer,
 * the panes around it and the ribbon, laid out in the frame.
 */
public class Kavana {

	public static void main(String[] args) {
		// The thread is only created here and is started after start() has built the window; as a
		// daemon it cannot keep the JVM running once the window closes.
		Thread updates = new Thread(() -> {
			try {
				UpdateChecker.checkForUpdates(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}, "UpdateCheck");
		updates.setDaemon(true);
		// The check reports in the status bar, so it starts once the window is built.
		SwingUtilities.invokeLater(() -> {
			start();
			updates.start();
		});
	}

	static void start() {
		UiFonts.setDefaultUiFont(FontSettings.defaultFont);
		UiFonts.installFallback(new Font(Font.DIALOG, Font.PLAIN, FontSettings.defaultFont.getSize()));
		FontCheck.startScan();
		ConfigsKavana configs = new ConfigsKavana();
		// The configuration is loaded before anything reads from it, such as the error-log
		// directory used for the link settings file below.
		configs.getConfiguration();

		KavanaFrame frame = KavanaFrame.getInstance();
		KavanaTextPane editor = KavanaTextPane.getInstance();
		if (editor.getLinkPolicy() instanceof DefaultLinkPolicy policy)
			policy.setSettingsFile(new File(configs.getErrorLogDirectory(), "links.properties"));
		LanguageManager.registerEditor(editor);

		JScrollPane scroll = new JScrollPane(editor);
		// JLayeredPane has no layout manager of its own, so doLayout stretches the scroll pane
		// over the whole centre; the shape panel places itself through attachTo.
		JLayeredPane centre = new JLayeredPane() {
			private static final long serialVersionUID = 1L;

			@Override
			public void doLayout() {
				scroll.setBounds(0, 0, getWidth(), getHeight());
			}
		};
		centre.add(scroll, JLayeredPane.DEFAULT_LAYER);
		// The same ShapePanel instance is handed to LanguageManager and to the ribbon, so all
		// three act on one shape layer over the scrolled editor.
		ShapePanel shapes = new ShapePanel(editor).attachTo(centre, scroll, null);
		LanguageManager.setShapePanel(shapes);

		KavanaNavigationPane nav = KavanaNavigationPane.getInstance();
		nav.setEntryFont(FontSettings.defaultFont);
		nav.addCustomComponentSource("ಪದ್ಯ", new JScrollPane(KavanaTree.getInstance()));
		// The second source reuses the heading entries of HEADINGS_SOURCE and only gives them a
		// different name.
		nav.addSource(new NavigationSource() {
			@Override
			public String getName() {
				return "ಗದ್ಯ";
			}

			@Override
			public List<Entry> buildEntries(KavanaTextPane ed) {
				return KavanaNavigationPane.HEADINGS_SOURCE.buildEntries(ed);
			}
		});
		KavanaLayeredPaneRight right = KavanaLayeredPaneRight.getInstance();
		right.setBackground(Properties.rightPanelBgColor);

		frame.getContentPane().setLayout(new BorderLayout());
		frame.getContentPane().add(new KavanaTabbedRibbon(FontSettings.defaultFontName, scroll, shapes), BorderLayout.NORTH);
		frame.getContentPane().add(nav, BorderLayout.WEST);
		frame.getContentPane().add(centre, BorderLayout.CENTER);
		frame.getContentPane().add(right, BorderLayout.EAST);
		frame.getContentPane().add(KavanaStatusBar.getInstance(), BorderLayout.SOUTH);

		new SpellCheckPopup();
		Paryaya.getInstance().install(editor);
		ParyayaUpdater.getInstance().addLocal(new File("data", "paryaya.txt")).startOnce(null);

		// Closing asks first, as New and Open do, when there are unsaved changes.
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// With DO_NOTHING_ON_CLOSE the window stays open unless the discard prompt is
				// confirmed.
				if (new InputOutput().confirmDiscardUnsavedChanges())
					System.exit(0);
			}
		});
		frame.setVisible(true);
		// Focus is requested after setVisible, because a component can only take focus once its
		// window is displayable.
		editor.requestFocusInWindow();
	}
}
