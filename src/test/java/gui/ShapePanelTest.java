/*
 * Exercises the editor's shape layer on the Swing event thread against one pane and one
 * ShapePanel, which are built once and shared by every test. Each test that draws first empties
 * the shape set with loadState(null) or newDocument, then adds shapes at offsets from the point
 * x0, y0. The tests check editing, grouping, typing, clipboard, undo and saving. They also check
 * text wrap paging, localized menu and ribbon labels, and ODT, XDK and PDF output. One test needs
 * a real frame and java.awt.Robot, so the class runs only with a display.
 */
package gui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.datatransfer.Clipboard;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.geom.Rectangle2D;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import gui.ShapePanel.ShapeType;

/** ShapePanel over the real editor pane (Swing: run under xvfb-run). */
class ShapePanelTest {
	static KavanaTextPane pane;
	static ShapePanel sp;
	static double x0, y0; // a point in the first paragraph of page 1

	@BeforeAll
	static void setUp() throws Exception {
		// invokeAndWait blocks until the fields are set, so no test can run before pane, sp, x0
		// and y0 exist.
		SwingUtilities.invokeAndWait(() -> {
			pane = KavanaTextPane.getInstance();
			pane.insertTextAtCaret("First paragraph.\nSecond paragraph.");
			sp = new ShapePanel(pane);
			KavanaTextPane.ParagraphAnchor a = pane.getParagraphAnchor(0);
			// The page origin plus the left margin is the left edge of the text column, and 20
			// more puts the point just inside it.
			x0 = a.pageOriginX + pane.getMarginLeft() + 20;
			y0 = a.lineTopY;
		});
	}

	@Test
	void drawEditGroupTypeUndoAndSave() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// A null state leaves no shapes, as the count of 0 after the same call further down
			// confirms.
			sp.loadState(null);
			long rect = sp.addShape(ShapeType.RECTANGLE, x0, y0 + 60, 120, 60);
			long ell = sp.addShape(ShapeType.ELLIPSE, x0 + 200, y0 + 60, 80, 80);
			long arrow = sp.addShape(ShapeType.ARROW, x0, y0 + 200, 150, 0);
			long poly = sp.addRegularPolygon(5, x0 + 350, y0 + 250, 40, 0);
			// getShapeIds lists shapes in stacking order, which here is still creation order.
			assertEquals(List.of(rect, ell, arrow, poly), sp.getShapeIds());
			assertEquals(ShapeType.POLYGON, sp.getShapeType(poly));
			assertEquals(5, sp.getShapeSides(poly));

			sp.selectShape(rect);
			sp.moveShapeTo(rect, x0 + 10, y0 + 80);
			sp.resizeShape(rect, 140, 70);
			Rectangle2D b = sp.getShapeLogicalBounds(rect);
			// moveShapeTo sets the top-left and resizeShape the size, so the logical bounds are
			// exactly x0+10, y0+80, 140 by 70.
			assertEquals(new Rectangle2D.Double(x0 + 10, y0 + 80, 140, 70), b);
			// Rotation is kept apart from the logical bounds: b, taken before this call, still
			// matches after the save and reload.
			assertTrue(sp.rotateSelected(90));
			assertEquals(90, sp.getShapeRotation(rect), 1e-9);

			sp.selectShapes(List.of(rect, ell));
			long g = sp.groupSelected();
			assertEquals(List.of(rect, ell), sp.getGroupMembers(g));
			sp.ungroupSelected();
			// A group id of 0 is what an ungrouped shape reports.
			assertEquals(0, sp.getShapeGroupId(ell));

			sp.selectShape(rect);
			sp.bringToFront();
			// With four shapes, index 3 is the last place, so bringToFront moves the shape to the
			// end of the stacking list.
			assertEquals(rect, sp.getShapeIds().get(3));

			long box = sp.addShape(ShapeType.TEXTBOX, x0, y0 + 300, 160, 60);
			sp.startEditing(box);
			// Each UTF-16 char, including the Kannada vowel signs and virama, is sent as its own
			// KEY_TYPED event straight to the panel's listeners, and the box must join them back
			// into the same string.
			for (char c : "Hi ಕನ್ನಡ".toCharArray())
				for (KeyListener l : sp.getKeyListeners())
					l.keyTyped(new KeyEvent(sp, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
			assertEquals("Hi ಕನ್ನಡ", sp.getShapeText(box));
			sp.stopEditing();

			// A private Clipboard keeps this copy and paste away from the system clipboard.
			Clipboard cb = new Clipboard("test");
			sp.selectShape(ell);
			assertTrue(sp.copyToClipboard(cb));
			assertTrue(sp.pasteFromClipboard(cb));
			// The four drawn shapes plus the text box plus the pasted copy give 6; undo going back
			// to 5 shows the paste is one step in the pane's undo history.
			assertEquals(6, sp.getShapeCount());
			pane.undo();
			assertEquals(5, sp.getShapeCount());
			pane.redo();
			assertEquals(6, sp.getShapeCount());

			byte[] saved = sp.saveState();
			sp.loadState(null);
			assertEquals(0, sp.getShapeCount());
			sp.loadState(saved);
			assertEquals(6, sp.getShapeCount());
			// After the reload the old ids still find their shapes, so saveState keeps ids as well
			// as geometry.
			assertEquals(b, sp.getShapeLogicalBounds(rect));
			assertEquals("Hi ಕನ್ನಡ", sp.getShapeText(box));
		});
	}

	@Test
	void textMovesBelowPushingShape() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			sp.loadState(null);
			double top = pane.getParagraphAnchor(1).lineTopY;
			java.awt.Rectangle page = pane.getPageBounds(0);
			// The page bottom minus the bottom margin is the lowest y that text may reach.
			double bottom = page.y + page.height - pane.getMarginBottom();
			assertEquals(1, pane.getTotalPages());
			sp.setDefaultWrapText(true);
			// A shape over the second paragraph down to near the page foot pushes it to page 2.
			long s = sp.addShape(ShapeType.RECTANGLE, x0, top - 2, 300, bottom - top - 8);
			assertEquals(2, pane.getTotalPages());
			// addShape leaves the new shape selected, which is why this call changes s.
			sp.setSelectedWrapText(false);
			assertFalse(sp.getShapeWrapText(s));
			assertEquals(1, pane.getTotalPages());
		});
	}

	@Test
	void menuAndRibbonLabelsFollowLanguage() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			sp.loadState(null);
			long r = sp.addShape(ShapeType.RECTANGLE, x0, y0 + 60, 100, 50);
			sp.selectShape(r);
			for (String lang : new String[] { "de", "hi", "kn" }) {
				sp.setLanguage(Locale.forLanguageTag(lang));
				Map<String, String> t = ShapeLabels.forLanguage(lang);
				// The panel's texts must match the ShapeLabels table for each language; component
				// 0 of the shape menu is the cut item.
				assertEquals(t.get("shapes"), sp.createRibbonButton().getText());
				JPopupMenu m = sp.shapeMenu();
				assertEquals(t.get("cut"), ((JMenuItem) m.getComponent(0)).getText());
			}
			sp.setLanguage(Locale.ENGLISH);
			sp.setDrawTool(ShapeType.ELLIPSE);
			assertEquals("Drawing: Ellipse", sp.createRibbonButton().getText());
			sp.setDrawTool(null);
			sp.selectShape(r);
			JPopupMenu m = sp.shapeMenu();
			List<String> items = new ArrayList<>();
			for (var c : m.getComponents())
				if (c instanceof JMenuItem i)
					items.add(i.getText() + (i.isEnabled() ? "" : "-"));
			// Paste depends on what the system clipboard holds, so its expected state is read from
			// canPaste; with a single shape selected, Group, Ungroup, Align and Combine Shapes are
			// disabled.
			assertEquals(List.of("Cut", "Copy", sp.canPaste() ? "Paste" : "Paste-", "Duplicate", "Delete Shape", "Bring to Front",
					"Send to Back", "Group-", "Ungroup-", "Insert Caption", "Select All Shapes",
					"Move Text Below Shape", "Rotate", "Align-", "Combine Shapes-", "No Fill", "Outline Width"), items);
			((JMenuItem) m.getComponent(0)).doClick(); // Cut
			assertEquals(0, sp.getShapeCount());
			// The cut through the menu went to the system clipboard, and pasteShapes reads it back
			// from there.
			assertTrue(sp.pasteShapes()); // through the system clipboard
			assertEquals(1, sp.getShapeCount());
		});
	}

	/** A freeform (union of two shapes) survives ODT export and import: viewBox and svg:d are read back. */
	@Test
	void freeformSurvivesOdtRoundTrip() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			sp.loadState(null);
			long a = sp.addShape(ShapeType.RECTANGLE, x0, y0 + 60, 100, 60);
			long b = sp.addShape(ShapeType.ELLIPSE, x0 + 60, y0 + 90, 80, 80);
			sp.selectShapes(List.of(a, b));
			// The union replaces the two selected shapes with one FREEFORM shape whose id is
			// returned.
			long f = sp.combineSelected(ShapePanel.Combine.UNION);
			assertEquals(ShapeType.FREEFORM, sp.getShapeType(f));
			Rectangle2D before = sp.getShapeOutline(f).getBounds2D();
			long pid = pane.getParagraphAnchor(0).paragraphId;
			StringBuilder styles = new StringBuilder();
			// odtParagraphShapes returns the drawing XML for the shapes anchored to paragraph pid
			// and appends their automatic styles to the builder.
			String body = sp.odtParagraphShapes(pid, styles);
			// The shapes and styles are wrapped in a minimal content document that declares every
			// namespace the exported XML may use.
			String xml = "<office:document-content xmlns:office='urn:oasis:names:tc:opendocument:xmlns:office:1.0'"
					+ " xmlns:draw='urn:oasis:names:tc:opendocument:xmlns:drawing:1.0'"
					+ " xmlns:svg='urn:oasis:names:tc:opendocument:xmlns:svg-compatible:1.0'"
					+ " xmlns:style='urn:oasis:names:tc:opendocument:xmlns:style:1.0'"
					+ " xmlns:text='urn:oasis:names:tc:opendocument:xmlns:text:1.0'"
					+ " xmlns:fo='urn:oasis:names:tc:opendocument:xmlns:xsl-fo-compatible:1.0'"
					+ " xmlns:kavana='http://KavanaTextPane.local/ns'>"
					+ "<office:automatic-styles>" + styles + "</office:automatic-styles>"
					+ "<office:body><office:text><text:p>" + body + "</text:p></office:text></office:body>"
					+ "</office:document-content>";
			sp.loadState(null);
			sp.odtImportShapes(xml.getBytes(StandardCharsets.UTF_8), null, List.of(pid));
			assertEquals(1, sp.getShapeCount());
			long g = sp.getShapeIds().get(0);
			assertEquals(ShapeType.FREEFORM, sp.getShapeType(g));
			Rectangle2D after = sp.getShapeOutline(g).getBounds2D();
			// A tolerance of 1.5 allows for rounding when the outline is written out and parsed
			// back.
			assertEquals(before.getX(), after.getX(), 1.5);
			assertEquals(before.getY(), after.getY(), 1.5);
			assertEquals(before.getWidth(), after.getWidth(), 1.5);
			assertEquals(before.getHeight(), after.getHeight(), 1.5);
		});
	}

	/** The ribbon drop-down, in the '>>' popup of a narrow home tab: a clicked type arms the tool, Escape drops it. */
	@Test
	void typePickedInOverflowArmsAndEscapeDrops() throws Exception {
		javax.swing.JFrame f = new javax.swing.JFrame();
		java.awt.Robot robot = new java.awt.Robot();
		robot.setAutoDelay(50);
		SwingUtilities.invokeAndWait(() -> {
			sp.setLanguage(Locale.ENGLISH);
			javax.swing.JScrollPane scroll = new javax.swing.JScrollPane(pane);
			String font = commons.FontSettings.defaultFontName;
			// The frame is only 400 wide, so the home tab overflows and its first component is the
			// '>>' button that opens the hidden groups.
			f.add(new gui.toolBars.KavanaRibbonTab().addGroup(new gui.toolBars.KavanaRibnGroupLAYOUT(font))
					.addGroup(new gui.toolBars.KavanaRibnGroupNOTESnBREAKS(font, scroll, sp)), java.awt.BorderLayout.NORTH);
			f.add(scroll);
			f.setSize(400, 500);
			f.setVisible(true);
			sp.attachTo(f.getLayeredPane(), scroll, null);
		});
		// waitForIdle lets the frame and later the popups be laid out before their screen
		// positions are read.
		robot.waitForIdle();
		SwingUtilities.invokeAndWait(() -> {
			((javax.swing.JButton) ((java.awt.Container) f.getContentPane().getComponent(0)).getComponent(0)).doClick(); // >>
			sp.createRibbonButton().doClick();
		});
		robot.waitForIdle();
		// Element 0 of the selected path is the drop-down opened by the ribbon button, and with
		// English labels its item 3 is Rectangle.
		JMenuItem rect = (JMenuItem) ((JPopupMenu) javax.swing.MenuSelectionManager.defaultManager().getSelectedPath()[0]).getComponent(3);
		assertEquals("Rectangle", rect.getText());
		java.awt.Point p = rect.getLocationOnScreen();
		// A real mouse press and release goes through the popup's own handling, which doClick
		// would skip.
		robot.mouseMove(p.x + 10, p.y + rect.getHeight() / 2);
		robot.mousePress(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
		robot.waitForIdle();
		assertEquals(ShapeType.RECTANGLE, sp.getDrawTool());
		robot.keyPress(KeyEvent.VK_ESCAPE);
		robot.keyRelease(KeyEvent.VK_ESCAPE);
		robot.waitForIdle();
		assertNull(sp.getDrawTool());
		SwingUtilities.invokeAndWait(f::dispose);
	}

	@Test
	void shapesSurviveXdkAndOdtAndReachThePdf() throws Exception {
		java.io.File dir = java.nio.file.Files.createTempDirectory("shapes").toFile();
		SwingUtilities.invokeAndWait(() -> {
			pane.newDocument();
			pane.insertTextAtCaret("ಮೊದಲ ಪ್ಯಾರಾ");
			sp.addShape(ShapeType.RECTANGLE, x0, y0 + 60, 120, 60);
			sp.addShape(ShapeType.ELLIPSE, x0 + 200, y0 + 60, 80, 80);
			// The second pass saves the document that was just loaded from XDK, so the ODT round
			// trip starts from what XDK restored.
			for (String ext : new String[] { "xdk", "odt" }) {
				java.io.File f = new java.io.File(dir, "shapes." + ext);
				assertTrue(pane.saveToFile(f));
				pane.newDocument();
				assertTrue(sp.getShapeIds().isEmpty());
				assertTrue(pane.loadFromFile(f));
				assertEquals(List.of(ShapeType.RECTANGLE, ShapeType.ELLIPSE),
						sp.getShapeIds().stream().map(sp::getShapeType).toList(), ext);
			}
			assertTrue(pane.saveAsPdf(new java.io.File(dir, "shapes.pdf")));
		});
		// The operators come from the shapes still loaded after the PDF save, read outside the
		// event thread.
		String ops = sp.pdfPageOperators(0, 841.89, 0.75);
		SwingUtilities.invokeAndWait(() -> {
			pane.newDocument();
			// Restores the two-paragraph text the shared x0 and y0 were measured on.
			pane.insertTextAtCaret("First paragraph.\nSecond paragraph.");
		});
		try (org.apache.pdfbox.pdmodel.PDDocument pdf = org.apache.pdfbox.Loader.loadPDF(new java.io.File(dir, "shapes.pdf"))) {
			// ISO-8859-1 maps each content-stream byte to one char, so the operator text can be
			// searched without decoding errors.
			String content = new String(pdf.getPage(0).getContents().readAllBytes(), StandardCharsets.ISO_8859_1);
			// Only the first operator line is checked, and it must appear verbatim in page 1's
			// content stream.
			assertTrue(content.contains(ops.trim().split("\n")[0]));
		}
	}
}
