/*
 * Starts the whole program once on the Swing event thread and then drives it through its own
 * singletons and synthetic mouse and window events. The frame and editor are fetched once and
 * shared by every test, so each test first replaces the document, either with newDocument or by
 * loading a temporary file. The code under test queues some of its work with later EDT tasks, so
 * tests run an empty task through onEdt before asserting. This lets everything queued ahead of
 * that task finish first. A recursive component walk finds popup menus, menu items and dialogs,
 * which are separate windows.
 */
package gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.geom.Point2D;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import dravalor.Paryaya;
import gui.toolBars.KavanaTabbedRibbon;

/** The program as Kavana.start joins it, under a display. */
class KavanaTest {

	/**
	 * Set once in start and reused by every test; because they are the program's singleton
	 * instances, state left by one test is seen by the next.
	 */
	static KavanaFrame frame;
	static KavanaTextPane editor;

	@BeforeAll
	static void start() throws Exception {
		// Points user.home at a fresh empty temporary directory before the program starts, so
		// anything it reads or writes under the home directory during this run lands there.
		System.setProperty("user.home", Files.createTempDirectory("kavana-start").toString());
		// invokeAndWait returns only after start has finished on the EDT, so the getInstance calls
		// below see the components it built.
		SwingUtilities.invokeAndWait(Kavana::start);
		frame = KavanaFrame.getInstance();
		editor = KavanaTextPane.getInstance();
	}

	/**
	 * Blocks the test thread until r has run on the EDT; with an empty r it waits until every
	 * event queued before it has been processed.
	 */
	static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	@Test
	void startShowsRibbonPanesEditorAndStatusBar() {
		// Only direct children of the content pane are listed, so each part checked here must sit
		// at that level.
		List<Component> parts = Arrays.asList(frame.getContentPane().getComponents());
		assertTrue(frame.isShowing());
		assertTrue(parts.stream().anyMatch(c -> c instanceof KavanaTabbedRibbon));
		assertTrue(parts.contains(KavanaNavigationPane.getInstance()));
		assertTrue(parts.contains(KavanaLayeredPaneRight.getInstance()));
		assertTrue(parts.contains(KavanaStatusBar.getInstance()));
		assertTrue(editor.isShowing());
		// The editor must sit inside a JScrollPane whose column header view is the editor's Ruler.
		assertInstanceOf(KavanaTextPane.Ruler.class, ((JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, editor)).getColumnHeader().getView());
	}

	@Test
	void versesShowInTheTreeJumpAndRename() throws Exception {
		// Two verses, each closed by a marker and separated by a blank line; the tree is expected
		// to get one child per verse.
		String text = "ಶ್ರೀ ವನಿತೆಯರಸನೆ\nವಿಮಲ ರಾಜೀವ ಪೀಠನ ॥೧॥\n\nಕನ್ನಡ ನಾಡಿನ\nಚೆಲುವ ಕವಿತೆ ॥೨॥";
		onEdt(() -> {
			editor.newDocument();
			editor.insertTextAt(0, text);
			KavanaTree.getInstance().RefreshTree();
		});
		// Lets any tree update that RefreshTree queued for later finish before the model is read.
		onEdt(() -> { });
		KavanaTree tree = KavanaTree.getInstance();
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
		assertEquals(2, root.getChildCount());
		DefaultMutableTreeNode second = (DefaultMutableTreeNode) root.getChildAt(1);
		// The node label is the verse's closing marker, a space, then the verse's first line.
		assertEquals("॥೨॥ ಕನ್ನಡ ನಾಡಿನ", second.toString());
		TreePath path = new TreePath(second.getPath());
		onEdt(() -> tree.setSelectionPath(path));
		// Selecting a verse node moves the caret to that verse's first character; the editor holds
		// exactly text, so indexOf gives the expected offset.
		assertEquals(text.indexOf("ಕನ್ನಡ"), editor.getCaretOffset());
		onEdt(() -> {
			// Renames the node, then clears and re-selects it so the selection listener runs again
			// on the renamed node.
			tree.getModel().valueForPathChanged(path, "ನಾಡು");
			tree.clearSelection();
			tree.setSelectionPath(path);
		});
		// After the rename the user object is still a KavanaNodes, not the bare String passed to
		// valueForPathChanged.
		assertInstanceOf(KavanaTree.KavanaNodes.class, second.getUserObject());
		assertEquals("ನಾಡು", second.toString());
	}

	@Test
	void openedVersesShowUnderPadyaAndHeadingsUnderGadya() throws Exception {
		java.io.File dir = Files.createTempDirectory("kavana-open").toFile();
		java.io.File verses = new java.io.File(dir, "padya.txt");
		Files.writeString(verses.toPath(), "ಶ್ರೀ ವನಿತೆಯರಸನೆ\nವಿಮಲ ರಾಜೀವ ಪೀಠನ ॥೧॥\n\nಕನ್ನಡ ನಾಡಿನ\nಚೆಲುವ ಕವಿತೆ ॥೨॥\n");
		java.io.File prose = new java.io.File(dir, "gadya.html");
		Files.writeString(prose.toPath(), "<html><body><h1>ಪೀಠಿಕೆ</h1><p>ಕನ್ನಡ ನಾಡು.</p></body></html>");
		KavanaNavigationPane nav = KavanaNavigationPane.getInstance();
		// Loading runs on the EDT, and the two empty tasks after it let work queued by the load,
		// and by that work in turn, finish.
		onEdt(() -> new textProcessor.InputOutput().loadFile(verses.getPath()));
		onEdt(() -> { });
		onEdt(() -> { });
		// A .txt file of verses makes "ಪದ್ಯ" the active navigation source with one tree child per
		// verse. An .html file with an h1 switches it to "ಗದ್ಯ", whose first entry is the heading
		// number, two spaces, then the heading text.
		assertEquals("ಪದ್ಯ", nav.getActiveSourceName());
		assertEquals(2, ((DefaultMutableTreeNode) KavanaTree.getInstance().getModel().getRoot()).getChildCount());
		onEdt(() -> new textProcessor.InputOutput().loadFile(prose.getPath()));
		onEdt(() -> { });
		assertEquals("ಗದ್ಯ", nav.getActiveSourceName());
		assertEquals("1  ಪೀಠಿಕೆ", nav.getCurrentEntriesAsToc().get(0).label);
	}

	/** Selects the rows first..last, right-clicks the last and picks ವೈದಿಕ ಪ್ರಸ್ತಾರ from the tree's menu. */
	static void vedicPrastara(KavanaTree tree, int first, int last) throws Exception {
		onEdt(() -> {
			// The press lands 5 pixels inside the last selected row with the popup-trigger flag
			// set, so the tree's menu opens over the chosen selection.
			tree.setSelectionInterval(first, last);
			java.awt.Rectangle row = tree.getRowBounds(last);
			tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), MouseEvent.BUTTON3_DOWN_MASK,
					row.x + 5, row.y + 5, 1, true, MouseEvent.BUTTON3));
		});
		// Searches every window's component tree for a showing item with that label and clicks it
		// on the EDT; if none is found, nothing is clicked.
		for (Window w : Window.getWindows())
			for (Component c : allOf(w))
				if (c instanceof javax.swing.JMenuItem item && item.isShowing() && item.getText().equals("ವೈದಿಕ ಪ್ರಸ್ತಾರ"))
					onEdt(item::doClick);
	}

	@Test
	void vedicPrastaraMarksAVerseInNoVedicChandasRed() throws Exception {
		// The first verse has three identical lines and the second two identical lines of another
		// pattern; strip drops the trailing newline so each marker sits on its verse's last line.
		String gayatri = "ಕಾಕಾಕಾಕಾಕಕಾಕಕಾ\n".repeat(3), guru = "ಕಾಕಾಕಾಕಾ\n".repeat(2);
		java.io.File file = Files.createTempFile("vaidika", ".txt").toFile();
		Files.writeString(file.toPath(), gayatri.strip() + " ॥೧॥\n\n" + guru.strip() + " ॥೨॥\n");
		onEdt(() -> new textProcessor.InputOutput().loadFile(file.getPath()));
		onEdt(() -> { });
		KavanaTree tree = KavanaTree.getInstance();
		// Rows 1 and 2 are the two verse nodes below the root row. The first verse is expected to
		// stay black and get a "[ಗಾಯತ್ರಿ]" label in the text, and the second is marked red.
		vedicPrastara(tree, 1, 2);
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
		assertEquals(java.awt.Color.BLACK, ((KavanaTree.KavanaNodes) ((DefaultMutableTreeNode) root.getChildAt(0)).getUserObject()).get_nodeColor());
		assertEquals(java.awt.Color.RED, ((KavanaTree.KavanaNodes) ((DefaultMutableTreeNode) root.getChildAt(1)).getUserObject()).get_nodeColor());
		assertTrue(editor.getPlainText().contains("[ಗಾಯತ್ರಿ]"));
		vedicPrastara(tree, 0, 1); // with the root row selected too, the root holds no verse and is passed over
		assertEquals(java.awt.Color.BLACK, ((KavanaTree.KavanaNodes) ((DefaultMutableTreeNode) root.getChildAt(0)).getUserObject()).get_nodeColor());
	}

	@Test
	void rightClickOnAWordOffersSynonyms() throws Exception {
		// Polls up to 100 times, 50 ms apart (about 5 seconds), until Paryaya knows the word; the
		// test goes on either way.
		for (int i = 0; i < 100 && !Paryaya.getInstance().knows("ಸೂರ್ಯ"); i++)
			Thread.sleep(50);
		onEdt(() -> {
			editor.newDocument();
			editor.insertTextAt(0, "ಸೂರ್ಯ ಉದಯಿಸಿದ");
			KavanaTextPane.ParagraphAnchor a = editor.getParagraphAnchor(0);
			// Targets a point 10 logical units inside the left margin, halfway down the
			// paragraph's first line, and converts it to component coordinates so the right-click
			// lands on the first word.
			Point2D.Double p = editor.logicalToComponent(a.pageOriginX + editor.getMarginLeft() + 10, a.lineTopY + a.firstLineHeight / 2);
			editor.dispatchEvent(new MouseEvent(editor, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), MouseEvent.BUTTON3_DOWN_MASK,
					(int) p.x, (int) p.y, 1, true, MouseEvent.BUTTON3));
		});
		// If several popups are showing, the last one found is kept.
		JPopupMenu menu = null;
		for (Window w : Window.getWindows())
			for (Component c : allOf(w))
				if (c instanceof JPopupMenu m && m.isShowing())
					menu = m;
		assertTrue(menu != null, "context menu shown");
		boolean synonyms = false;
		// Synonyms are looked for one level down, among the items of any submenu of the popup.
		for (MenuElement e : menu.getSubElements())
			if (e instanceof JMenu sub)
				for (Component item : sub.getMenuComponents())
					synonyms |= item instanceof javax.swing.JMenuItem mi && mi.getText().equals("ರವಿ");
		// The popup is closed before the assertion, so a failing check does not leave it open for
		// later tests.
		onEdt(() -> MenuSelectionManager.defaultManager().clearSelectedPath());
		assertTrue(synonyms);
	}

	@Test
	void closingWithUnsavedChangesAsks() throws Exception {
		onEdt(() -> {
			editor.newDocument();
			editor.insertTextAtCaret("ಬದಲಾವಣೆ");
		});
		// Posted with invokeLater so the test thread stays free: a modal dialog shown by the close
		// handler would block invokeAndWait until it is dismissed.
		SwingUtilities.invokeLater(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
		JDialog asked = null;
		// Polls every 50 ms, up to 100 times, for any showing dialog.
		for (int i = 0; i < 100 && asked == null; i++) {
			Thread.sleep(50);
			for (Window w : Window.getWindows())
				if (w instanceof JDialog d && d.isShowing())
					asked = d;
		}
		assertTrue(asked != null, "a dialog asks before closing");
		JDialog dialog = asked;
		// Disposing the dialog without choosing an answer must leave the frame open, which the
		// displayable check confirms.
		onEdt(dialog::dispose);
		onEdt(() -> { });
		assertTrue(frame.isDisplayable());
	}

	/**
	 * Pre-order list of c and all its descendants, c first.
	 */
	private static List<Component> allOf(Component c) {
		List<Component> out = new java.util.ArrayList<>(List.of(c));
		if (c instanceof java.awt.Container k)
			for (Component child : k.getComponents())
				out.addAll(allOf(child));
		return out;
	}
}
