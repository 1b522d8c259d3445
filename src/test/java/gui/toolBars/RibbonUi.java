/*
 * Drives the Swing UI as a user would. It reaches the singleton text pane and right pane, resets
 * the document, searches component trees depth first, and clicks buttons. press runs the click
 * asynchronously on the EDT while the test thread polls for JOptionPane dialogs. It records their
 * messages in dialogs and dismisses each with its first button, so a click that opens a modal
 * dialog cannot stall the test. press, text and onEdt wait on the EDT, so they must be called from
 * another thread.
 */
package gui.toolBars;

import gui.KavanaLayeredPaneRight;
import gui.KavanaTextPane;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Presses ribbon and panel buttons on the EDT as a user would, answering each dialog with its first button. */
public final class RibbonUi {

    /** Texts of the dialogs answered during the last press. */
    static final List<String> dialogs = new ArrayList<>();

    /**
     * Every helper works on this one instance, so document state is shared by all the test classes
     * that use it.
     */
    static KavanaTextPane pane() {
        return KavanaTextPane.getInstance();
    }

    static void onEdt(Runnable r) throws Exception {
        // Blocks the caller until r has run on the EDT; an exception thrown by r reaches the
        // caller wrapped in InvocationTargetException.
        SwingUtilities.invokeAndWait(r);
    }

    /** Replaces the document by text and selects [start, end). */
    static void text(String text, int start, int end) throws Exception {
        onEdt(() -> {
            // The pane is emptied first so that inserting at 0 leaves exactly text.
            pane().newDocument();
            pane().insertTextAt(0, text);
            pane().setSelection(start, end);
        });
    }

    @SuppressWarnings("unchecked")
    public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
        for (Component c : root.getComponents()) {
            // The unchecked cast is guarded by isInstance, so test only ever receives a T.
            if (type.isInstance(c) && test.test((T) c))
                return (T) c;
            if (c instanceof Container) {
                T found = find((Container) c, type, test);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    static Component rightPanel() {
        // Returns the first child of the right layered pane, where the tests expect the panel
        // opened by the last button press.
        return KavanaLayeredPaneRight.getInstance().getComponent(0);
    }

    /** Clicks the button whose action command is command, anywhere under root. */
    static void press(Container root, String command) throws Exception {
        // A missing button raises an AssertionError that names the command instead of a
        // NullPointerException later.
        AbstractButton b = find(root, AbstractButton.class, x -> command.equals(x.getActionCommand()));
        if (b == null)
            throw new AssertionError("no button " + command);
        dialogs.clear();
        CountDownLatch done = new CountDownLatch(1);
        // invokeLater rather than invokeAndWait: a modal dialog opened by the click blocks
        // doClick, and this thread must stay free to dismiss it.
        SwingUtilities.invokeLater(() -> {
            try {
                b.doClick();
            } finally {
                // Counted down in finally, so an exception from the action still ends the wait.
                done.countDown();
            }
        });
        // The wait gives up after 30 seconds and reports the dialog texts seen so far.
        long end = System.currentTimeMillis() + 30000;
        while (!done.await(100, TimeUnit.MILLISECONDS)) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("still busy; dialogs " + dialogs);
            for (Window w : Window.getWindows()) {
                // Only showing JDialogs that contain a JOptionPane are answered; other windows are
                // ignored.
                JOptionPane op = w instanceof JDialog && w.isShowing() ? find((JDialog) w, JOptionPane.class, x -> true) : null;
                AbstractButton first = op == null ? null : find(op, AbstractButton.class, x -> true);
                if (first != null) {
                    Object m = op.getMessage();
                    dialogs.add(m instanceof JLabel ? ((JLabel) m).getText() : String.valueOf(m));
                    // The click is queued on the EDT, where the dialog's modal loop runs it; the
                    // 300 ms pause lets the dialog close before windows are scanned again, so it
                    // is not recorded twice.
                    SwingUtilities.invokeLater(first::doClick);
                    Thread.sleep(300);
                }
            }
        }
    }
}
