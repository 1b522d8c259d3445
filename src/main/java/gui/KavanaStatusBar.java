/*
 * Builds the single status bar for the editor: a message label on the left, page navigation and
 * zoom controls in the centre, and, on Windows only, a caps-lock, num-lock and caret-position
 * group on the right. Every value shown is read from the KavanaTextPane singleton. Updates come
 * from its caret, text and zoom listeners, from a 500 ms Swing timer that re-polls the page, and
 * from the controls' own actions. The buttons never take focus and hand focus back to the text
 * pane after acting, so the page field is the only control that holds focus. The pageFieldFocused
 * flag stops refreshes from overwriting what the user is typing there.
 */
package gui;

import commons.FontSettings;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.Timer;

/**
 * KavanaStatusBar is a status bar component that displays the current status of the text pane.
 * It includes a status label, caps lock indicator, NUM indicator, caret position, and page navigation controls.
 */
public class KavanaStatusBar extends JPanel {
    private static final long serialVersionUID = 1L;
    /**
     * Set on the first getInstance call; the constructor is private, so no other instance is built
     * here.
     */
    private static KavanaStatusBar instance;
    private JPanel statusPanel;
    private JLabel statusLabel;
    private JLabel capsLockLabel;
    private JLabel NUMLockLabel;
    private JLabel positionLabel;
    private JButton pageUpButton;
    private JTextField pageField;
    private JLabel totalPagesLabel;
    private JButton pageDownButton;

    // Zoom controls: "-" [percent] "+" to the left of the caret-position group
    private JButton zoomOutButton;
    private JLabel zoomLabel;
    private JButton zoomInButton;
    /**
     * True while the page field has keyboard focus; updatePageDisplay checks it so a half-typed
     * page number is not replaced by the current page.
     */
    private boolean pageFieldFocused = false;

    /**
     * The first call constructs the bar, which also registers its listeners and starts its timers
     * on the text pane; later calls return the same object.
     */
    public static KavanaStatusBar getInstance() {
        if (instance == null) {
            instance = new KavanaStatusBar();
        }
        return instance;
    }

    /**
     * Always resets the colour to black, so a colour set by the two-argument overload does not
     * carry over to later messages.
     */
    public void setStatusPane(String statusMsg) {
        statusLabel.setText(statusMsg);
        statusLabel.setForeground(java.awt.Color.BLACK);
    }

    public void setStatusPane(String text, java.awt.Color color) {
        statusLabel.setText(text);
        statusLabel.setForeground(color);
    }

    /**
     * Blanks the message with a single space, the same text initialise starts with, and leaves the
     * current foreground colour unchanged.
     */
    public void resetStatusPane() {
        statusLabel.setText(" ");
    }

    private KavanaStatusBar() {
        initialise();
    }

    private void initialise() {
        setLayout(new BorderLayout());
        setPreferredSize(new Dimension(10, 26));

        // Decides whether the right-hand lock and caret group is added and wired at all; any
        // os.name containing "win" in any case counts.
        boolean windowsPlatform = System.getProperty("os.name").toLowerCase().contains("win");

        statusPanel = new JPanel(new BorderLayout());
        statusPanel.setBorder(BorderFactory.createEmptyBorder(1, 4, 1, 4));
        statusPanel.setOpaque(false);

        statusLabel = new JLabel(" ");
        statusLabel.setFont(statusFont());
        statusLabel.setForeground(java.awt.Color.BLACK);
        statusPanel.add(statusLabel, BorderLayout.WEST);

        add(statusPanel, BorderLayout.WEST);

        // Center: page navigation + zoom groups (side by side)
        add(buildNavZoomPanel(), BorderLayout.CENTER);

        // Wire up page-changed callback from the text pane
        KavanaTextPane.getInstance().addCaretPositionListener((dot, mark) -> updatePageDisplay());
        KavanaTextPane.getInstance().addTextChangeListener(text -> updatePageDisplay());
        // Zoom changes refresh only the percentage label; the page controls are refreshed by the
        // caret and text listeners and the timer.
        KavanaTextPane.getInstance().addZoomChangeListener(zoom -> updateZoomDisplay());
        
        // Update page display when scrolling
        Timer scrollTimer = new Timer(500, e -> updatePageDisplay());
        // Polling is needed because scrolling fires none of the listeners above; the timer keeps
        // running for the life of the bar.
        scrollTimer.start();
        // These calls must come after buildNavZoomPanel, which creates the fields they write to.
        updatePageDisplay(); // Initial update
        updateZoomDisplay(); // Initial update

        // These texts show until the first lock-key update. The labels are created on every
        // platform but are only added to the bar on Windows.
        capsLockLabel = new JLabel("CAPS:  ");
        NUMLockLabel = new JLabel("NUM:  ");    
        // The initial text is in English; updateCaretPosition replaces it with Kannada-script
        // labels once the caret moves.
        positionLabel = new JLabel("Line: 1, Col: 1");   
        capsLockLabel.setFont(statusFont());
        NUMLockLabel.setFont(statusFont());
        positionLabel.setFont(statusFont());

        JPanel rightStatus = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 0));
        rightStatus.setOpaque(false);
        rightStatus.add(capsLockLabel);
        rightStatus.add(NUMLockLabel);
        rightStatus.add(positionLabel);

        // Caret position / caps / NUM lock display (only wired on Windows)
        if (windowsPlatform) {
        	add(rightStatus,BorderLayout.EAST);
            // Caret updates are wired only here, so on other platforms positionLabel is never
            // shown or updated.
            KavanaTextPane.getInstance().addCaretPositionListener((dot, mark) -> updateCaretPosition());
            // Refreshes both lock indicators on every key event dispatched in the application;
            // returning false lets the event continue to its normal target.
            java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(e -> {
                updateCapsLockStatus();
                updateNUMLockStatus();
                return false;
            });
            // The timers also catch lock-key changes that produce no key event here, such as a
            // change made while another application has focus.
            Timer capsTimer = new Timer(500, e -> updateCapsLockStatus());
            capsTimer.start();
            Timer NUMTimer = new Timer(500, e -> updateNUMLockStatus());
            NUMTimer.start();
        }
    }

    /**
     * Build the centre group containing the page-navigation controls (<<, text field, total, >>)
     * and the zoom controls (-, %, +) rendered side by side.
     */
    private JPanel buildNavZoomPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 6, 0));
        panel.setOpaque(false);

        // Zoom out button: magnifier with "-", no fill
        zoomOutButton = iconButton(new MagnifierIcon(false), "Zoom out");

        // Zoom percentage label centered between - and +
        zoomLabel = new JLabel("100%");
        zoomLabel.setFont(statusFont());
        zoomLabel.setHorizontalAlignment(SwingConstants.CENTER);
        // Give the label a fixed generous width so the "-" and "+" never shift as
        // the percentage string changes length (e.g. "70%" vs "120%").
        Dimension labelSize = zoomLabel.getPreferredSize();
        // Keeps the height that the font gives "100%" and overrides only the width.
        zoomLabel.setPreferredSize(new Dimension(40, labelSize.height));
        zoomInButton = iconButton(new MagnifierIcon(true), "Zoom in");
        
        JSeparator separator = new JSeparator(SwingConstants.VERTICAL);
        separator.setPreferredSize(new Dimension(1, 16));
        
        // Left of centre: page navigation
        pageUpButton = iconButton(new PageArrowIcon(true), "Page Up");
        pageDownButton = iconButton(new PageArrowIcon(false), "Page Down");

        pageField = new JTextField(3);
        pageField.setHorizontalAlignment(JTextField.CENTER);
        pageField.setFont(statusFont());
        pageField.setToolTipText("Go to page");
        pageField.setMaximumSize(pageField.getPreferredSize());

        totalPagesLabel = new JLabel("/ 1");
        totalPagesLabel.setFont(statusFont());

        panel.add(pageUpButton);
        panel.add(pageField);
        panel.add(totalPagesLabel);
        panel.add(pageDownButton);
        panel.add(separator);
        panel.add(zoomOutButton);
        panel.add(zoomLabel);
        panel.add(zoomInButton);

        // Wire page navigation
        pageUpButton.addActionListener(e -> {
            // current is the 1-based page number, so current - 1 asks for the previous page; for
            // example, index 2 gives current 3 and requests page 2.
            int current = KavanaTextPane.getInstance().getCurrentPageIndex() + 1;
            goToPageAndRefocus(current - 1);
        });

        pageDownButton.addActionListener(e -> {
            int current = KavanaTextPane.getInstance().getCurrentPageIndex() + 1;
            goToPageAndRefocus(current + 1);
        });

        // Wire zoom buttons
        zoomOutButton.addActionListener(e -> {
            KavanaTextPane.getInstance().zoomOut();
            KavanaTextPane.getInstance().requestFocusInWindow();
        });
        zoomInButton.addActionListener(e -> {
            KavanaTextPane.getInstance().zoomIn();
            KavanaTextPane.getInstance().requestFocusInWindow();
        });

        pageField.addActionListener(e -> submitPageField());
        // Selecting all on focus lets a typed number replace the old one. Losing focus without
        // pressing Enter refreshes the field from the pane.
        pageField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                pageFieldFocused = true;
                pageField.selectAll();
            }
            @Override
            public void focusLost(FocusEvent e) {
                pageFieldFocused = false;
                updatePageDisplay();
            }
        });

        return panel;
    }

    /**
     * Buttons built here never take focus, so clicking them leaves the caret in the text pane;
     * with the content area unfilled, only the icon is drawn.
     */
    private JButton iconButton(Icon icon, String tooltip) {
        JButton b = new JButton(icon);
        b.setToolTipText(tooltip);
        b.setMargin(new Insets(0, 5, 0, 5));
        b.setFocusable(false);
        b.setFocusPainted(false);
        b.setContentAreaFilled(false);
        return b;
    }

    private void submitPageField() {
        try {
            // Surrounding whitespace is trimmed. Numbers out of range are passed to goToPage
            // unchanged, while empty or non-numeric text falls to the catch, which only calls
            // updatePageDisplay.
            int requested = Integer.parseInt(pageField.getText().trim());
            goToPageAndRefocus(requested);
        } catch (NumberFormatException ex) {
            updatePageDisplay();
        }
    }

    /** Navigate to {@code pageNumber} and return keyboard focus to the text pane. */
    private void goToPageAndRefocus(int pageNumber) {
        // Focus is requested for the pane, so once it moves, the page field's focusLost clears
        // pageFieldFocused and refreshes again, replacing the typed text with the page actually
        // reached.
        KavanaTextPane.getInstance().goToPage(pageNumber);
        KavanaTextPane.getInstance().requestFocusInWindow();
        updatePageDisplay();
    }

    private void updatePageDisplay() {
        KavanaTextPane canvas = KavanaTextPane.getInstance();
        // Example: at index 0 of 3 pages the field shows 1, the label shows "/ 3", page up is
        // disabled and page down is enabled; with a single page both buttons are disabled.
        int totalPages = canvas.getTotalPages();
        int currentPage = canvas.getCurrentPageIndex() + 1;
        
        // Update page field if it's not focused
        if (!pageFieldFocused) {
            String text = String.valueOf(currentPage);
            // The text is compared first so that an unchanged value does not reset the field's
            // text and caret on every 500 ms tick.
            if (!pageField.getText().equals(text)) {
                pageField.setText(text);
            }
        }
        
        totalPagesLabel.setText("/ " + totalPages);
        pageUpButton.setEnabled(currentPage > 1);
        pageDownButton.setEnabled(currentPage < totalPages);
    }

    private void updateZoomDisplay() {
        // Zoom is a scale factor: 1.25 becomes 125%, and 0.7 becomes 70% after rounding.
        int percent = (int) Math.round(KavanaTextPane.getInstance().getZoom() * 100);
        zoomLabel.setText(percent + "%");
    }

    private void updateCaretPosition() {
        KavanaTextPane canvas = KavanaTextPane.getInstance();
        try {
            // Any exception while reading the caret, not only a bad index, makes the label show
            // dashes in place of the numbers.
            Point lc = getLineAndColumn(canvas);
            positionLabel.setText("ಸಾಲು: " + lc.x + ", ಸ್ಥಾನ: " + lc.y);
        } catch (Exception ex) {
            positionLabel.setText("ಸಾಲು: -, ಸ್ಥಾನ: -");
        }
    }
    
    private void updateCapsLockStatus() {
        // Called only from the Windows-only dispatcher and timer; the toolkit query can throw
        // UnsupportedOperationException on platforms that lack lock-key support.
        boolean isCapsOn = Toolkit.getDefaultToolkit().getLockingKeyState(KeyEvent.VK_CAPS_LOCK);
        capsLockLabel.setText("CAPS: " + (isCapsOn ? "ON" : "OFF"));
    }
    
    private void updateNUMLockStatus() {
        boolean isNUMOn = Toolkit.getDefaultToolkit().getLockingKeyState(KeyEvent.VK_NUM_LOCK);
        NUMLockLabel.setText("NUM: " + (isNUMOn ? "ON" : "OFF"));
    }

    /**
     * {@code x} is a 1-based line number, {@code y} is a 1-based column number.
     */
    private Point getLineAndColumn(KavanaTextPane editor) {
        // getCaretPosition() returns [line, col], 0-based; shift both to 1-based
        int[] pos = editor.getCaretPosition();
        return new Point(pos[0] + 1, pos[1] + 1);
    }

    /**
     * Converts the point size to pixels at 96 per inch, truncating: a default size of 12 gives 16
     * and 10 gives 13. Each call creates a new Font.
     */
    private Font statusFont() {
        return new Font(FontSettings.defaultFontName, Font.PLAIN,
                (int) (FontSettings.defaultFontSize * 96.0 / 72.0));
    }
    
    /** Lightly-styled page arrow: no border, no fill-overlay — just a dark ▲/▼ triangle with a bar. */
    private static class PageArrowIcon implements Icon {
        /**
         * The drawing stays well inside the 13-pixel square: the triangle spans rows 2 to 7 and
         * the bar sits on row 10, all centred on column 6.
         */
        private static final int SIZE = 13;
        private final boolean up;

        PageArrowIcon(boolean up) { this.up = up; }

        @Override public int getIconWidth()  { return SIZE; }
        @Override public int getIconHeight() { return SIZE; }

        @Override
        public void paintIcon(Component c, Graphics g, int x, int y) {
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            // Turns grey through the component's enabled state, which updatePageDisplay switches
            // off at the first and last page.
            g2.setColor(c.isEnabled() ? new Color(60, 60, 60) : new Color(180, 180, 180));

            int cx = x + 6;
            int triW = 8;
            int triH = 5;
            int barW = 5;

            // Both directions use the same triangle bounds and differ only in where the apex sits.
            // With y = 0, the up arrow has its base on row 7, its apex on row 2 and its bar on row
            // 10.
            if (up) {
                int top = y + 2;
                int bot = top + triH;
                int[] xs = {cx - triW/2, cx + triW/2, cx};
                int[] ys = {bot, bot, top};
                g2.fillPolygon(xs, ys, 3);
                // bar under the triangle
                int barY = bot + 3;
                g2.drawLine(cx - barW, barY, cx + barW, barY);
            } else {
                int top = y + 2;
                int bot = top + triH;
                int[] xs = {cx - triW/2, cx + triW/2, cx};
                int[] ys = {top, top, bot};
                g2.fillPolygon(xs, ys, 3);
                // bar under the triangle's tip
                int barY = bot + 3;
                g2.drawLine(cx - barW, barY, cx + barW, barY);
            }
            // Disposes of the copy made by create(), so the rendering hint and colour do not leak
            // into the caller's Graphics.
            g2.dispose();
        }
    }

    /** Magnifier icon: a small circle (lens) with a handle, drawn in plain dark outline.
     *  Pass {@code plus = true} to include a "+" inside the lens (zoom in);
     *  {@code plus = false} draws only a "−" (zoom out). */
    private static class MagnifierIcon implements Icon {
        private static final int SIZE = 15;
        private final boolean plus;
 
        MagnifierIcon(boolean plus) { this.plus = plus; }
 
        @Override public int getIconWidth()  { return SIZE; }
        @Override public int getIconHeight() { return SIZE; }
 
        @Override
        public void paintIcon(Component c, Graphics g, int x, int y) {
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
 
            // The disabled grey applies only when the icon is painted on an AbstractButton; on any
            // other component it stays dark.
            Color color = (c instanceof AbstractButton && !c.isEnabled())
                ? new Color(180, 180, 180)
                : new Color(60, 60, 60);
            g2.setColor(color);
            g2.setStroke(new BasicStroke(1.4f));

            // The lens covers x+1 to x+11, and the handle runs diagonally from (x+9, y+9) to
            // (x+12, y+12), inside the 15-pixel icon.
            int lensD = 10;
            int lensX = x + 1;
            int lensY = y + 1;
            g2.drawOval(lensX, lensY, lensD, lensD);
 
            // Handle: starts at the lower-right edge of the lens
            int handleStartX = lensX + lensD - 2;
            int handleStartY = lensY + lensD - 2;
            g2.drawLine(handleStartX, handleStartY, handleStartX + 3, handleStartY + 3);

            // The centre is (x+6, y+6), and each bar reaches 2 pixels either side of it.
            int lensCx = lensX + lensD / 2;
            int lensCy = lensY + lensD / 2;
            int half   = 2;   // half-length of the +/- bar

            // Horizontal bar (always present: both - and +)
            g2.drawLine(lensCx - half, lensCy, lensCx + half, lensCy);

            // Vertical bar only for the plus variant
            if (plus) {
                g2.drawLine(lensCx, lensCy - half, lensCx, lensCy + half);
            }

            g2.dispose();
        }
    }
}
