/*
 * Assembles the ribbon's five tabs. For each tab it constructs the button groups with the default
 * font name, chains them into a KavanaRibbonTab, and adds that tab under a Kannada caption. Each
 * returned tab button gets FontSettings.defaultFont and is registered with LanguageManager under
 * its own key. The groups are built in the order they appear, and that order matters because a
 * group constructor can change Swing defaults for groups constructed after it.
 */
package gui.toolBars;

import commons.FontSettings;

import gui.ShapePanel;

import norriro.LanguageManager;

import javax.swing.JScrollPane;
import javax.swing.JToggleButton;

/**
 *
 *         Ribbon class derivada de KavanaRibbon. Desenha os Tabs do Ribbon.
 */
public class KavanaTabbedRibbon extends KavanaRibbon {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * The scroll pane and the shape panel go only to the notes-and-breaks group; every other group
	 * gets just the font name.
	 */
	public KavanaTabbedRibbon(String defaultFont, JScrollPane scrollpane, ShapePanel sp) {
		
		// create homeTab
		KavanaButtonGroup btnGroup_standard = new KavanaRibnGroupSTANDARD(
			defaultFont);
		KavanaButtonGroup btnGroup_format = new KavanaRibnGroupFORMAT(
			defaultFont);
		KavanaRibnGroupPARAGRAPH btnGroup_paragraph = new KavanaRibnGroupPARAGRAPH(
			defaultFont);
		KavanaRibnGroupINDENT btnGroup_indent = new KavanaRibnGroupINDENT(
			defaultFont);
		KavanaRibnGroupLAYOUT btnGroup_layout = new KavanaRibnGroupLAYOUT(
			defaultFont);
		KavanaRibnGroupNOTESnBREAKS btnGroup_notes = new KavanaRibnGroupNOTESnBREAKS(
			defaultFont, scrollpane, sp);
		
		// add the group to the tab
		KavanaRibbonTab homeTab = new KavanaRibbonTab().addGroup(btnGroup_standard)
			.addGroup(btnGroup_format).addGroup(btnGroup_paragraph)
			.addGroup(btnGroup_indent).addGroup(btnGroup_layout)
			.addGroup(btnGroup_notes);
		// addTab returns the toggle button that selects the tab, and its font is set right after,
		// as for every tab button below.
		JToggleButton homeTabButton = addTab("ಸ್ಥಾಯಿ", homeTab);
		homeTabButton.setFont(FontSettings.defaultFont);
		// Each tab button is registered under a distinct key, as are the tab buttons that follow.
		LanguageManager.register(homeTabButton, "tab.home");
		
		// Dravalor section
		KavanaButtonGroup btnGroup_dravalor = new KavanaRibnGroupDRAVALOR(
			defaultFont);
		// This tab holds only the Dravalor group.
		KavanaRibbonTab dravalorTab = new KavanaRibbonTab()
			.addGroup(btnGroup_dravalor);
		JToggleButton dravalorTabButton = addTab("ವ್ಯಾಕರಣ", dravalorTab);
		dravalorTabButton.setFont(FontSettings.defaultFont);
		LanguageManager.register(dravalorTabButton, "tab.dravalor");
		
		// Renbenex section
		KavanaButtonGroup btnGroup_renbenex = new KavanaRibnGroupRENBENEX(
			defaultFont);
		// This constructor puts a global Button.font, so buttons built after this line, in the
		// solvelin and sangeetha groups, start from that default.
		KavanaButtonGroup btnGroup_lorrovik = new KavanaRibnGroupLORROVIK(
			defaultFont);
		// The Renbenex and Lorrovik groups share one tab, added in that order.
		KavanaRibbonTab renbenexTab = new KavanaRibbonTab()
			.addGroup(btnGroup_renbenex).addGroup(btnGroup_lorrovik);
		JToggleButton renbenexTabButton = addTab("ಛಂದಸ್ಸು", renbenexTab);
		renbenexTabButton.setFont(FontSettings.defaultFont);
		LanguageManager.register(renbenexTabButton, "tab.chandas");
		
		// Solvelin section
		KavanaButtonGroup btnGroup_solvelin = new KavanaRibnGroupSOLVELIN(
			defaultFont);
		KavanaRibbonTab solvelinTab = new KavanaRibbonTab()
			.addGroup(btnGroup_solvelin);
		JToggleButton solvelinTabButton = addTab("ಅಲಂಕಾರ", solvelinTab);
		solvelinTabButton.setFont(FontSettings.defaultFont);
		LanguageManager.register(solvelinTabButton, "tab.solvelin");
		
		// Sangeetha section
		KavanaButtonGroup btnGroup_sangeetha = new KavanaRibnGroupPRISAVIK(
			defaultFont);
		// Three groups share the last tab, added in this order: PRISAVIK, SWARA and GAMAKA.
		KavanaButtonGroup btnGroup_swara = new KavanaRibnGroupSWARA(defaultFont);
		KavanaButtonGroup btnGroup_gamaka = new KavanaRibnGroupGAMAKA(
			defaultFont);
		KavanaRibbonTab sangeethaTab = new KavanaRibbonTab()
			.addGroup(btnGroup_sangeetha).addGroup(btnGroup_swara)
			.addGroup(btnGroup_gamaka);
		JToggleButton sangeethaTabButton = addTab("ಸಂಗೀತ", sangeethaTab);
		sangeethaTabButton.setFont(FontSettings.defaultFont);
		LanguageManager.register(sangeethaTabButton, "tab.sangeetha");
	}
	
}
