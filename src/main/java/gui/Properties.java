package gui;

import commons.ThemeColor;

import java.awt.Color;
import java.awt.Toolkit;

/**
 * Global page properties
 *
 */
public class Properties {

	/*
	 * Calculate Dots per Inch (DPI) of the current screen then set A4 page size
	 */
	private static int DPI = Toolkit.getDefaultToolkit().getScreenResolution();
	/**
	 * A4 is 210 by 297 mm, these inch figures; at 96 DPI this gives 793 by 1122 pixels.
	 */
	public static int pageWidth = (int) (8.267716535433072 * DPI);
	public static int pageHeight = (int) (11.692913385826772 * DPI);
	public static Color rightPanelBgColor = ThemeColor.getThemeColor();
}
