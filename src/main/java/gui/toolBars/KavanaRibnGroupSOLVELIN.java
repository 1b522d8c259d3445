/*
 * Builds a ribbon group holding two large icon buttons in a non-floating toolbar, with this class
 * as the single listener for both. actionPerformed switches on each button's fixed action command,
 * shows it in the shared status bar, runs the matching KavanaAramba operation on a fresh instance,
 * then restores the ready text.
 */
package gui.toolBars;

import commons.FontSettings;

import gui.KavanaStatusBar;

import norriro.LanguageManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToolBar;
import javax.swing.text.BadLocationException;

import textProcessor.KavanaAramba;

public class KavanaRibnGroupSOLVELIN extends KavanaButtonGroup implements ActionListener{
	
	private static final long serialVersionUID = 1L;

	private JToolBar solvelinToolBar;

	//	 Buttons
	private JButton prasaButton;
	private JButton solvelinButton;

	private KavanaStatusBar statusBar =  KavanaStatusBar.getInstance();

	public KavanaRibnGroupSOLVELIN(String defaultFont) {
		super("ಅಲಂಕಾರ");
		setOpaque(false);
		setSize(getPreferredSize());
		setName("ಅಲಂಕಾರ");
		
		// Converts the default point size to pixels at 96 per 72, so 12 points gives 16.
		Font buttonFont = new Font(defaultFont, Font.PLAIN, (int)(FontSettings.defaultFontSize*96.0/72.0));

		Image img = null;
		solvelinButton = new JButton("ಅಲಂಕಾರ");
		KavanaRibbonStyle.flatten(solvelinButton);
		solvelinButton.setFont(buttonFont);
		// On IOException the stack trace is printed and the button keeps only its text, with no
		// icon or fixed size.
		try {
			img = ImageIO.read(getClass().getResource("/Resources/Solvelin32.png"));
			//To prevent the image from being blurred
			Image newimg = img.getScaledInstance(32,32, java.awt.Image.SCALE_SMOOTH) ;
			solvelinButton.setIcon(new ImageIcon(newimg));
			solvelinButton.setPreferredSize(new Dimension(80,80));//Button size (width, height)
			solvelinButton.setVerticalTextPosition(AbstractButton.BOTTOM);//Move the icon up
			solvelinButton.setHorizontalTextPosition(AbstractButton.CENTER);

		} catch (IOException e) {e.printStackTrace();}

		prasaButton = new JButton("ಪ್ರಾಸ");
		KavanaRibbonStyle.flatten(prasaButton);
		try {
			img = ImageIO.read(getClass().getResource("/Resources/Prasa32.png"));
			Image newimg = img.getScaledInstance(32,32, java.awt.Image.SCALE_SMOOTH) ;
			prasaButton.setIcon(new ImageIcon(newimg));
			prasaButton.setPreferredSize(new Dimension(80,80));//Button size (width, height)
			prasaButton.setVerticalTextPosition(AbstractButton.BOTTOM);//Move the icon up
			prasaButton.setHorizontalTextPosition(AbstractButton.CENTER);
		} catch (IOException e) {
			e.printStackTrace();
		}

		solvelinButton.addActionListener(this);
		prasaButton.addActionListener(this);
		solvelinButton.setFont(FontSettings.defaultFont);
		prasaButton.setFont(FontSettings.defaultFont);
		solvelinToolBar = new JToolBar("ಅಲಂಕಾರ");
		solvelinToolBar.setFloatable(false);
		solvelinToolBar.setRollover(true);
		solvelinToolBar.setOpaque(false) ;
		solvelinToolBar.setBorderPainted(false);
		
		solvelinToolBar.add(solvelinButton);
		solvelinToolBar.addSeparator(new Dimension(2,15));
		solvelinToolBar.add(prasaButton);
		solvelinToolBar.addSeparator(new Dimension(5,10));

		// A button with no action command reports its text, so fixed commands keep the switch in
		// actionPerformed matching even if the button text is later changed.
		prasaButton.setActionCommand("ಪ್ರಾಸ");
		solvelinButton.setActionCommand("ಅಲಂಕಾರ");
		
		LanguageManager.register(prasaButton, "button.solvelin.prasa");
		LanguageManager.register(solvelinButton, "button.solvelin.solvelin");
		// The group does not override the two-argument add, so the toolbar goes to the top of the
		// group's own BorderLayout, above the caption, rather than into the flowing controls
		// panel.
		add(solvelinToolBar,BorderLayout.PAGE_START);
	}
	
	@Override
	public void actionPerformed(ActionEvent e) 
	{
		String aCommand = e.getActionCommand();
		statusBar.setStatusPane(aCommand);
		switch (aCommand) {
		case "ಅಲಂಕಾರ":
			actionSolvelin();
			break;
		case "ಪ್ರಾಸ":
			AddPrasa();
			break;
			
		// No button in this group sends this command, and the case does nothing.
		case "ಯಮಕ":
			break;
		}
		// Runs after every command, matched or not, so the status pane ends on the ready text
		// unless an unchecked exception escapes.
		statusBar.setStatusPane("ಸಿದ್ಧ");
	}

	private void actionSolvelin() {
		KavanaAramba analyse = new KavanaAramba();
		try {
			analyse.AddSolvelin();
		} catch (BadLocationException e3) {e3.printStackTrace();}

	}
	
	private void AddPrasa() {
		// Each click uses a new instance; a BadLocationException is printed and otherwise ignored.
		KavanaAramba analyse = new KavanaAramba();
		try {
			analyse.AddPrasa();
		} catch (BadLocationException e1) {e1.printStackTrace();}	

	}
	
}
