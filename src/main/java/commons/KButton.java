/*
 * A JButton that draws its label wrapped over several lines, each line centred. During
 * paintComponent, getText returns an empty string, so the look-and-feel paints only the
 * background, border and icon. The real text is then laid out with LineBreakMeasurer to the width
 * inside the insets. setText revalidates and repaints so the new label is wrapped again.
 */
package commons;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;

import javax.swing.JButton;
import javax.swing.SwingConstants;

public class KButton extends JButton {
    private static final long serialVersionUID = 1L;

    public KButton(String text) {
        super(text);
        setMargin(new Insets(5, 5, 5, 5));
        setHorizontalAlignment(SwingConstants.CENTER);
        setVerticalAlignment(SwingConstants.CENTER);
    }

    /**
     * True only while super.paintComponent runs.
     */
    private boolean paintingWithoutText;

    // While the UI paints the button it sees no text, so only the wrapped copy below is drawn.
    @Override
    public String getText() {
        return paintingWithoutText ? "" : super.getText();
    }

    @Override
    protected void paintComponent(Graphics g) {
        paintingWithoutText = true;
        super.paintComponent(g);
        // Cleared before the next line so that the real label is read.
        paintingWithoutText = false;
        String text = getText();
        if (text == null || text.isEmpty()) return;

        // draw the text wrapped to the button width, each line centered
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setColor(getForeground());
        g2.setFont(getFont());
        FontRenderContext frc = g2.getFontRenderContext();
        AttributedString attrStr = new AttributedString(text);
        attrStr.addAttribute(TextAttribute.FONT, getFont());
        AttributedCharacterIterator it = attrStr.getIterator();
        LineBreakMeasurer measurer = new LineBreakMeasurer(it, frc);
        float wrapWidth = getWidth() - getInsets().left - getInsets().right;
        // Starts half of the height left over after one line down the button: for a height of 40
        // and a line height of 16, that is 12. A single line is centred, and further lines extend
        // downward.
        float y = (getHeight() - getFontMetrics(getFont()).getHeight()) / 2f;
        while (measurer.getPosition() < it.getEndIndex()) {
            TextLayout layout = measurer.nextLayout(wrapWidth);
            y += layout.getAscent();
            // Each line is centred by its own bounds width, so short lines sit in the middle.
            float x = (getWidth() - (float) layout.getBounds().getWidth()) / 2f;
            layout.draw(g2, x, y);
            y += layout.getDescent() + layout.getLeading();
        }
        g2.dispose();
    }

    @Override
    public void setText(String text) {
        super.setText(text);
        revalidate();
        repaint();
    }
}
