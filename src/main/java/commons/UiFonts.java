/*
 * Fixes Swing text whose current font lacks glyphs for it. setDefaultUiFont swaps one family into
 * every UIManager font entry, and applyWhereNeeded walks a component tree, replacing only fonts
 * that cannot display their own text with the fallback family at the same style and size.
 * installFallback registers a single AWT listener that runs this walk when a window opens or when
 * a popup menu or tooltip becomes showing. After the walk it grows or repacks the affected window
 * so the wider glyphs fit. The listener is held in a static field, so installing again or
 * uninstalling removes the previous one first.
 */
package commons;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.WindowEvent;
import java.util.Collections;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JToolTip;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.plaf.FontUIResource;
import javax.swing.text.JTextComponent;

/**
 * font fallback helpers.
 */
public final class UiFonts {

    private UiFonts() {
    }


    public static boolean coversText(Font font, String s) {
        // True only when both arguments are non-null and canDisplayUpTo finds no undisplayable
        // character; an empty string counts as covered because canDisplayUpTo returns -1 for it.
        return font != null && s != null && font.canDisplayUpTo(s) == -1;
    }

    // default UI font (dialog/menu/table etc)
    public static int setDefaultUiFont(Font base) {
        // A null base changes nothing and reports zero replaced entries.
        if (base == null) {
            return 0;
        }
        int n = 0;
        // The keys are copied into a list first, so the put calls inside the loop run over a fixed
        // snapshot rather than a live enumeration.
        for (Object key : Collections.list(UIManager.getDefaults().keys())) {
            Object v = UIManager.get(key);
            if (v instanceof Font old) {
                // Each entry keeps its own style and size and takes only the base family, so a
                // bold 12pt entry becomes the base family at bold 12pt; the FontUIResource wrapper
                // marks it as a Look and Feel default.
                UIManager.put(key, new FontUIResource(base.deriveFont(old.getStyle(), old.getSize2D())));
                n++;
            }
        }
        return n;
    }

    /** fix one component's text font as needed 
     * (main window menus/panels and dialogs/popups), recursing into every menu & container.  */
    public static int applyWhereNeeded(Component root, Font fallback) {
        if (root == null || fallback == null) {
            return 0;
        }
        int n = 0;
        String text = textOf(root);
        if (text != null && !text.isEmpty()) {
            Font cur = root.getFont();
            // Only a font that fails on the visible text is replaced, and HTML tags are stripped
            // before the check; a component with null or empty text keeps its font.
            if (cur != null && cur.canDisplayUpTo(plain(text)) != -1) {
                root.setFont(fallback.deriveFont(cur.getStyle(), cur.getSize2D()));
                n++;
            }
        }
        n += fixTitledBorder(root, fallback);
        // A JMenu's items are reached through getMenuComponents, which walks the menu's popup, and
        // then the Container branch below also walks the menu's direct children.
        if (root instanceof JMenu) {
            for (Component c : ((JMenu) root).getMenuComponents()) {
            	n += applyWhereNeeded(c, fallback);
            }
        }
        if (root instanceof Container) {
            for (Component c : ((Container) root).getComponents()) {
            	n += applyWhereNeeded(c, fallback);
            }
        }
        // The total counts every replaced component and border font, and callers treat zero as
        // meaning nothing changed and no relayout is needed.
        return n;
    }

    /** listen globally , when any window opens, or a pop up become visible,
     * apply fallback font and regrow those window / dialog / menu */
    private static AWTEventListener installed;

    public static synchronized void installFallback(Font fallback) {
        // Any earlier listener is removed first, so this class keeps at most one registered; a
        // null fallback therefore just uninstalls.
        uninstallFallback();
        if (fallback == null) {
            return;
        }
        installed = ev -> {
            try {
                if (ev instanceof WindowEvent) {
                    // Of all window events, only WINDOW_OPENED triggers the walk, so a window is
                    // fixed once when it first appears.
                    if (ev.getID() == WindowEvent.WINDOW_OPENED) {
                        fixWindow(((WindowEvent) ev).getWindow(), fallback);
                    }
                } else if (ev instanceof HierarchyEvent) {
                    HierarchyEvent h = (HierarchyEvent) ev;
                    Component c = h.getComponent();
                    // A SHOWING_CHANGED flag together with isShowing true means the component has
                    // just become visible; only popup menus and tooltips are handled here, because
                    // whole windows are already covered by WINDOW_OPENED.
                    if ((h.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && c.isShowing()
                            && (c instanceof JPopupMenu || c instanceof JToolTip)) {
                        fixPopup(c, fallback);
                    }
                }
            } catch (RuntimeException ignored) {
                // a listener failure must never break the UI
            }
        };
        // window events and hierarchy changes only
        Toolkit.getDefaultToolkit().addAWTEventListener(installed,
                AWTEvent.WINDOW_EVENT_MASK | AWTEvent.HIERARCHY_EVENT_MASK);
    }

    public static synchronized void uninstallFallback() {
        if (installed != null) {
            Toolkit.getDefaultToolkit().removeAWTEventListener(installed);
        }
        installed = null;
    }

    private static void fixWindow(Window w, Font fallback) {
        if (applyWhereNeeded(w, fallback) == 0) {
            return;
        }
        // Validating first lets getPreferredSize reflect the new, possibly larger fonts.
        w.validate();
        Dimension pref = w.getPreferredSize();
        Dimension cur = w.getSize();
        // The window only ever grows: each side takes the larger of its preferred and current
        // value, so a 400x300 window that prefers 450x280 becomes 450x300.
        if (pref.width > cur.width || pref.height > cur.height) {
            w.setSize(Math.max(pref.width, cur.width), Math.max(pref.height, cur.height));
            w.validate();
        }
    }

    /** fix the newly shown popup retroactively ( per item labels), then repacking/resizing it to the new
     *  larger font & enclosing dialogue */
    private static void fixPopup(Component c, Font fallback) {
        if (applyWhereNeeded(c, fallback) == 0) {
            return;
        }
        c.invalidate(); // drop cached preferred sizes
        if (c instanceof JPopupMenu) {
            ((JPopupMenu) c).pack();
        } else {
            Window w = SwingUtilities.getWindowAncestor(c);
            // An enclosing window that is not a JFrame is repacked; inside a JFrame only the
            // component itself is resized to its preferred size, so the main frame is never
            // repacked.
            if (w != null && !(w instanceof JFrame)) {
                w.pack();
            } else {
                c.setSize(c.getPreferredSize());
            }
        }
    }

    /** text shown by a component, or null if it has none */
    private static String textOf(Component c) {
        if (c instanceof AbstractButton) {
            return ((AbstractButton) c).getText();
        }
        if (c instanceof JLabel) {
            return ((JLabel) c).getText();
        }
        if (c instanceof JTextComponent) {
            return ((JTextComponent) c).getText();
        }
        if (c instanceof JToolTip) {
            return ((JToolTip) c).getTipText();
        }
        if (c instanceof JTabbedPane) {
            // The tab titles are joined so that one coverage check covers every tab; null titles
            // are skipped, and a pane with no tabs yields an empty string, which the caller
            // ignores.
            StringBuilder sb = new StringBuilder();
            JTabbedPane tp = (JTabbedPane) c;
            for (int i = 0; i < tp.getTabCount(); i++) {
                if (tp.getTitleAt(i) != null) {
                    sb.append(tp.getTitleAt(i));
                }
            }
            return sb.toString();
        }
        // Other components have no text to check, so only their border and their children are
        // examined.
        return null;
    }

    /** swap a missing-glyph title font on a TitledBorder with the fallback, preserving its size and style */
    private static int fixTitledBorder(Component c, Font fallback) {
        if (!(c instanceof JComponent)) {
            return 0;
        }
        Border b = ((JComponent) c).getBorder();
        if (!(b instanceof TitledBorder)) {
            return 0;
        }
        TitledBorder tb = (TitledBorder) b;
        // When the border has no title font of its own, the component's font is what actually
        // draws the title, so that font is the one checked.
        Font cur = tb.getTitleFont() != null ? tb.getTitleFont() : c.getFont();
        // The title is checked as it stands, without HTML stripping.
        if (tb.getTitle() != null && cur != null && cur.canDisplayUpTo(tb.getTitle()) != -1) {
            tb.setTitleFont(fallback.deriveFont(cur.getStyle(), cur.getSize2D()));
            return 1;
        }
        return 0;
    }

    /** strip html markup for coverage , if label/tab/button text is html, coverage should be
     * about drawn glyphs*/
    private static String plain(String s) {
        // Only text that starts exactly with <html> or <HTML> is stripped, so "<html><b>x</b>" is
        // checked as "x"; entities such as &amp; stay in place.
        return s.startsWith("<html>") || s.startsWith("<HTML>") ? s.replaceAll("<[^>]*>", "") : s;
    }
}
