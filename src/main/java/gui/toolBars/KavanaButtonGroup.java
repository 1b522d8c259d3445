package gui.toolBars;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * A control group for the Kavana ribbon: it holds the controls that
 * belong to one feature area and draws a caption label at the bottom
 * of its own area.
 * <p>
 * Controls are simply appended and flow left-to-right. The group is
 * laid out by its parent ({@link KavanaRibbonTab}); if the tab is too
 * narrow to show every group, the tab's overflow button moves groups
 * to a popup instead.
 * </p>
 * Every button the group receives is flattened with
 * {@link KavanaRibbonStyle}, whether it comes from a factory method or
 * is added by hand.
 */
public class KavanaButtonGroup extends JPanel {

	/**
	 * Only the single-argument add is redirected into the controls panel. add with a constraint or
	 * index still goes to this panel's BorderLayout.
	 */
	private static final long serialVersionUID = 1L;

	private final JPanel controls;
	private final JLabel captionLabel;

	public KavanaButtonGroup(String caption) {
		super(new BorderLayout());
		setOpaque(false);

		// Outer padding around the whole group.
		setBorder(new EmptyBorder(0, 6, 0, 6));

		// Controls flow left-to-right with a small horizontal gap and no vertical gap.
		controls = new JPanel(new FlowLayout(FlowLayout.LEFT, 6, 0));
		controls.setOpaque(false);
		// super.add places the panel in this BorderLayout directly. The overridden single-argument
		// add would route it into the controls panel instead.
		super.add(controls, BorderLayout.CENTER);

		captionLabel = new JLabel(caption, SwingConstants.CENTER);
		captionLabel.setFont(KavanaRibbonStyle.CAPTION_FONT);
		captionLabel.setForeground(KavanaRibbonStyle.CAPTION);
		super.add(captionLabel, BorderLayout.SOUTH);
	}

	@Override
	public Component add(Component comp) {
		// Any button handed in by hand (rather than through the
		// bigButton/smallButton/toggleButton factories) still joins the
		// ribbon's flat look.
		if (comp instanceof JToggleButton) {
			// JToggleButton is tested first because it is also an AbstractButton and needs the
			// toggle styling. A button from the factories is already marked as styled, so this
			// second call changes nothing.
			KavanaRibbonStyle.flattenToggle((AbstractButton) comp);
		} else if (comp instanceof AbstractButton) {
			KavanaRibbonStyle.flatten((AbstractButton) comp);
		}
		return controls.add(comp);
	}

	/** Adds a vertical divider of the given size among the controls. */
	public void addSeparator(Dimension size) {
		JSeparator sep = new JSeparator(SwingConstants.VERTICAL);
		sep.setPreferredSize(size);
		controls.add(sep);
	}

	/** Updates the caption text. */
	public void setCaption(String caption) {
		captionLabel.setText(caption);
	}

	// ---- factory helpers, so call sites stay compact and consistent ----

	/** A large push button with an icon above its label. */
	public static JButton bigButton(String label, Icon icon, ActionListener handler) {
		// A label of "New\nFile" becomes "<html><center>New<br>File</center></html>", giving two
		// centered lines under the icon.
		JButton b = new JButton(htmlCenter(label), icon);
		b.setVerticalTextPosition(SwingConstants.BOTTOM);
		b.setHorizontalTextPosition(SwingConstants.CENTER);
		// The size is fixed at 80x80 whatever the label length, so long labels wrap or clip inside
		// it.
		b.setPreferredSize(new Dimension(80, 80));
		if (handler != null)
			b.addActionListener(handler);
		KavanaRibbonStyle.flatten(b);
		return b;
	}

	/**
	 * A large push button whose icon is a small colored dot instead
	 * of a loaded resource image.
	 */
	public static JButton bigButton(String label, Color placeholderColor, ActionListener handler) {
		// The dot has an 18-pixel diameter.
		return bigButton(label, KavanaRibbonStyle.dotIcon(placeholderColor, 18), handler);
	}

	/** A compact (small) push button, left-aligned text. */
	public static JButton smallButton(String label, ActionListener handler) {
		JButton b = new JButton(label);
		b.setHorizontalAlignment(SwingConstants.LEFT);
		if (handler != null)
			b.addActionListener(handler);
		KavanaRibbonStyle.flatten(b);
		return b;
	}

	/** A compact (small) toggle button. */
	public static JToggleButton toggleButton(String label, ActionListener handler) {
		JToggleButton b = new JToggleButton(label);
		if (handler != null)
			b.addActionListener(handler);
		KavanaRibbonStyle.flattenToggle(b);
		return b;
	}

	/** Wraps the label in centered HTML, turning newlines into line breaks. */
	private static String htmlCenter(String label) {
		// A null label throws a NullPointerException here.
		return "<html><center>" + label.replace("\n", "<br>") + "</center></html>";
	}
}
