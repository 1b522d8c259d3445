/*
 * Shows the verses of the shared KavanaTextPane as a tree of KavanaNodes and runs text operations
 * on the chosen ones. RefreshTree scans the pane's plain text, cuts it into blocks that end at a
 * line carrying a verse-number marker, and hangs one node per block, holding tracked start and end
 * positions, under a single root. Picking a node moves the pane's caret to its start and scrolls
 * there. The popup menu and the F2 key act on the current selection, and most menu actions select
 * each node's range in the pane, call a KavanaAramba method and colour the node by the result.
 */
package gui;

import commons.FontSettings;

import gui.KavanaTextPane.TrackedPosition;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import textProcessor.KavanaAramba;

public class KavanaTree extends JTree {
	private static final long serialVersionUID = 1L;

	// Singleton instance
	private static KavanaTree instance;

	/**
	 * Lazily creates the one tree on first call; synchronized so two threads can't each build one.
	 */
	public static synchronized KavanaTree getInstance() {
		if (instance == null) {
			instance = new KavanaTree();
		}
		return instance;
	}

	/**
	 * Converts the configured point size to pixels at 96 per 72 points, so a size of 12 gives 16.
	 */
	private Font defaultFont = new Font(FontSettings.defaultFontName, Font.PLAIN,
			(int)(FontSettings.defaultFontSize  * 96.0/ 72.0));
	private JPopupMenu popupMenu;
	private JMenuItem item_ತೆರವು,item_ವಾಸ್ತವೀಕರಣ,item_ಪ್ರಸ್ತಾರ,item_ಸ್ವಚ್ಛ,item_ನಾಮಕರಣ, item_ಆಯ್ಕೆ;
	private JMenuItem item_ವೈದಿಕ_ಪ್ರಸ್ತಾರ,item_ಅಲಂಕಾರ,item_ಪ್ರಾಸ;
	/**
	 * Maps each block title built by RefreshTree (marker plus first line) to its start offset; a
	 * repeated title overwrites the earlier offset.
	 */
	private Map<String, Integer> sectionOffsets = new HashMap<>();
	DefaultTreeModel model;
	private  DefaultMutableTreeNode root;
	/**
	 * Kept current by the selection listener in the constructor; the menu actions loop over these
	 * paths instead of asking the tree again.
	 */
	private TreePath[] selectedPaths; 
	/**
	 * Matches a line whose tail is a verse marker, captured as group 1: ॥digits॥, ॥ ಪ ॥, bare
	 * digits, or a run of characters in U+0CE6 to U+0CEF, with or without ॥ around it. Here \d
	 * means only ASCII digits, since no Unicode flag is set; the lazy prefix makes group 1 start
	 * at the earliest place where a marker can run to the end of the line.
	 */
	private final Pattern matchEnd = Pattern.compile(".*?(॥\\s*\\d+\\s*॥|॥\\s*ಪ\\s*॥|\\d+|॥\\s*[\\u0CE6-\\u0CEF]+\\s*॥|[\\u0CE6-\\u0CEF]+)$");

	private KavanaTree() {
		// The root is created by buildTree before the model exists, so RefreshTree can refill that
		// same root later.
		model = new DefaultTreeModel(buildTree()) {
			private static final long serialVersionUID = 1L;

			// An edited name goes into the node's KavanaNodes; the default would put the String there.
			@Override
			public void valueForPathChanged(TreePath path, Object newValue) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
				((KavanaNodes) node.getUserObject()).setName(newValue.toString());
				nodeChanged(node);
			}
		};
		this.setModel(model);
		// Contiguous mode means a multi-selection is always one run of adjacent rows, which the
		// batch menu actions then walk in order.
		getSelectionModel().setSelectionMode(TreeSelectionModel.CONTIGUOUS_TREE_SELECTION);
		// Row count is read again on each pass, so rows that appear when a parent expands are
		// expanded too.
		expandAllRows();
		this.setEditable(true);
		setFont(defaultFont);
		setupContextMenu();
		setupMouseListener();
        setupSelectionListener();
        setupNodeRename();
		this.getSelectionModel().addTreeSelectionListener(tse->{
			this.selectedPaths = getSelectionPaths();
		});
	}
	/**
	 * KavanaNodes is the nodes of Kavana tree.
	 *
	 */
	public class KavanaNodes{
		/**
		 * start and end are only the offsets captured at construction; getStart and getEnd read
		 * the TrackedPositions instead.
		 */
		int start;
		int end;
		TrackedPosition _startPosition;
		TrackedPosition _endPosition;
		String name;
		/**
		 * Set by the analysis actions and paired with _nodeColor: black after success, red after
		 * failure.
		 */
		boolean _isSuccess = true;
		Color _nodeColor = Color.BLACK;

		public String getName() {
			return name;
		}
		public TrackedPosition get_startPosition() {
			return _startPosition;
		}
		public void set_startPosition(TrackedPosition _startPosition) {
			this._startPosition = _startPosition;
		}
		public TrackedPosition get_endPosition() {
			return _endPosition;
		}
		public void set_endPosition(TrackedPosition _endPosition) {
			this._endPosition = _endPosition;
		}
		public void setStart(int start) {
			this.start = start;
		}
		public void setName(String name) {
			this.name = name;
		}
		/**
		 * Needs a start position to be set; the root is built with the int constructor, and every
		 * caller in this class skips the root before calling this.
		 */
		public int getStart() {
			return _startPosition.getOffset();
		}
		public int getEnd() {
			return _endPosition.getOffset();
		}
		public boolean get_isSuccess() {
			return _isSuccess;
		}
		public void set_isSuccess(boolean _isSuccess) {
			this._isSuccess = _isSuccess;
		}
		public Color get_nodeColor() {
			return _nodeColor;
		}
		public void set_nodeColor(Color _nodeColor) {
			this._nodeColor = _nodeColor;
		}
		public KavanaNodes(String name, TrackedPosition startPosition,TrackedPosition endPosition) {
			_startPosition = startPosition;
			_endPosition = endPosition;
			this.name = name;
			this.start = _startPosition.getOffset();
			this.end = _endPosition.getOffset();
		}
		public KavanaNodes(String name, int start,int end) {
			this.name = name;
			this.start = start;
			this.end = end;
		}
		@Override
		public String toString() {
			return this.name;
		}
		private String nodename(String name,int pos){
			return name +" "+ String.valueOf(pos);
		}
		public String KavanaNode(){
			String padyaString = null;
			return padyaString;
		}
	}

	private void setupContextMenu() {
		popupMenu = new JPopupMenu();
		item_ವಾಸ್ತವೀಕರಣ = new JMenuItem("ವಾಸ್ತವೀಕರಣ");
		item_ಪ್ರಸ್ತಾರ= new JMenuItem("ಪ್ರಸ್ತಾರ");
		item_ಸ್ವಚ್ಛ= new JMenuItem("ಸ್ವಚ್ಛ");
		item_ತೆರವು = new JMenuItem("ತೆರವು");
		item_ನಾಮಕರಣ = new JMenuItem("ನಾಮಕರಣ");
		item_ಆಯ್ಕೆ= new JMenuItem("ಆಯ್ಕೆ");	
		item_ವೈದಿಕ_ಪ್ರಸ್ತಾರ= new JMenuItem("ವೈದಿಕ ಪ್ರಸ್ತಾರ");
		item_ಅಲಂಕಾರ= new JMenuItem("ಅಲಂಕಾರ");
		item_ಪ್ರಾಸ= new JMenuItem("ಪ್ರಾಸ");
		// Separators group the items: refresh; select, rename, delete; the two ಪ್ರಸ್ತಾರ/ಸ್ವಚ್ಛ
		// actions; ವೈದಿಕ ಪ್ರಸ್ತಾರ; then ಅಲಂಕಾರ and ಪ್ರಾಸ.
		popupMenu.add(item_ವಾಸ್ತವೀಕರಣ);
		popupMenu.addSeparator();
		popupMenu.add(item_ಆಯ್ಕೆ);
		popupMenu.add(item_ನಾಮಕರಣ);
		popupMenu.add(item_ತೆರವು);
		popupMenu.addSeparator();
		popupMenu.add(item_ಪ್ರಸ್ತಾರ);
		popupMenu.add(item_ಸ್ವಚ್ಛ);
		popupMenu.addSeparator();
		popupMenu.add(item_ವೈದಿಕ_ಪ್ರಸ್ತಾರ);
		popupMenu.addSeparator();
		popupMenu.add(item_ಅಲಂಕಾರ);
		popupMenu.add(item_ಪ್ರಾಸ);
		
		// Add actions
		item_ತೆರವು.addActionListener(e -> deleteSelectedNode());
		item_ಸ್ವಚ್ಛ.addActionListener(e -> clearAllVishleshane());
		item_ಪ್ರಸ್ತಾರ.addActionListener(e -> addPrastara());
		item_ವಾಸ್ತವೀಕರಣ.addActionListener(e -> RefreshTree());
		item_ನಾಮಕರಣ.addActionListener(e -> renameSelectedNode());
		item_ಆಯ್ಕೆ.addActionListener(e -> selectPadya());
		item_ವೈದಿಕ_ಪ್ರಸ್ತಾರ.addActionListener(e -> addLorrovikPrastara());
		item_ಅಲಂಕಾರ.addActionListener(e -> addSolvelin());
		item_ಪ್ರಾಸ.addActionListener(e -> addPrasa());

	}
	private void setupNodeRename() {
		// Binds F2 in the tree's focused input map to the same editing path the ನಾಮಕರಣ menu item
		// uses; the edited text reaches the node through the model's valueForPathChanged.
		getInputMap().put(KeyStroke.getKeyStroke("F2"), "ನಾಮಕರಣ");
		getActionMap().put("ನಾಮಕರಣ", new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				TreePath selectedPath = getSelectionPath();
				if (selectedPath != null) {
					DefaultMutableTreeNode selectedNode = 
							(DefaultMutableTreeNode) selectedPath.getLastPathComponent();
					if (selectedNode.getUserObject() instanceof KavanaNodes) {
						startEditingAtPath(selectedPath);
					}
				}
			}
		});

	}
	private void setupSelectionListener() {
		addTreeSelectionListener(e -> {
			DefaultMutableTreeNode selectedNode = 
					(DefaultMutableTreeNode) getLastSelectedPathComponent();
			// Clearing the selection or choosing the root does nothing, since the root has no
			// tracked positions.
			if (selectedNode == null || selectedNode.isRoot()) {
				return;
			}
				KavanaNodes data = (KavanaNodes) selectedNode.getUserObject();
				Integer offset = data.getStart();
				TrackedPosition position = data.get_startPosition();
				if (offset != null) {
					KavanaTextPane.getInstance().setCaretOffset(offset);
					KavanaTextPane.getInstance().requestFocusInWindow();
					scrollPositionToTop(position);
				}
			
		});
	}
	//Scroll to position of Padya
	private void scrollPositionToTop(TrackedPosition position) {
	    // Scrolls by the tracked position's current offset, so it lands on the verse's present
	    // location in the pane.
	    KavanaTextPane textPane = KavanaTextPane.getInstance();
	    textPane.scrollToTop(position.getOffset());
	}
	private DefaultMutableTreeNode buildTree() {
		this.root = new DefaultMutableTreeNode(new KavanaNodes("ಕಾವ್ಯ",0,0));
		return this.root;
	}
	private  void expandAllRows() {
		for (int i = 0; i < this.getRowCount(); i++) {
			this.expandRow(i);
		}
	}
	/**
	 * For each selected verse node, puts the caret at its start before cleaning, then resets the
	 * node to black; root and foreign nodes are skipped.
	 */
	private void clearAllVishleshane() {
		for(TreePath path:selectedPaths) {
			DefaultMutableTreeNode selectedNode = 
					(DefaultMutableTreeNode) path.getLastPathComponent();
			if (selectedNode == null || selectedNode.isRoot() || !(selectedNode.getUserObject() instanceof KavanaNodes)) {
				continue;
			}
			KavanaNodes data = (KavanaNodes) selectedNode.getUserObject();
			Integer offset = data.getStart();
			if (offset != null) {
				KavanaTextPane.getInstance().setCaretOffset(offset);
				KavanaTextPane.getInstance().requestFocusInWindow();
			}
			clearRenbenexVishleshane();
			data.set_nodeColor(Color.BLACK);
			// Replaces the renderer on each pass; the last one installed is the one the whole tree
			// is drawn with.
			this.setCellRenderer(new KavanaTreeRenderer(true));
		}
	}
	private void clearRenbenexVishleshane() {
		KavanaAramba kavanaAramba = new KavanaAramba();
		try {
			kavanaAramba.cleanVishleshane();
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}
	/**
	 * For each selected verse, selects its range in the pane, calls AddRenbenex, and records the
	 * result as colour and success flag. The counter in the status text counts only processed
	 * nodes, so skipped ones leave no gap. A BadLocationException ends the loop, leaving the
	 * remaining nodes untouched.
	 */
	private void addPrastara() {
		int i = 1;
		try{
			KavanaAramba kavanaAramba = new KavanaAramba();
			for(TreePath path:selectedPaths) {
				DefaultMutableTreeNode selectedNode = 
						(DefaultMutableTreeNode) path.getLastPathComponent();
				if (selectedNode == null || selectedNode.isRoot() || !(selectedNode.getUserObject() instanceof KavanaNodes)) {
					continue;
				}
				KavanaNodes data = (KavanaNodes) selectedNode.getUserObject();
				int start = data.getStart();			
				int end = data.getEnd();
				KavanaStatusBar.getInstance().setStatusPane("ಛಂದಸ್ಸಿಗೆ ಪ್ರಸ್ತಾರ, ಚರಣ "+String.valueOf(i));
				// The KavanaAramba call below works on the pane, so the verse's range is selected
				// there first.
				KavanaTextPane.getInstance().setSelection(start,end);
				boolean isSuccess = kavanaAramba.AddRenbenex();
				if (isSuccess) {
					data.set_nodeColor(Color.BLACK);
				} else {
					data.set_nodeColor(Color.RED);
				}
				data.set_isSuccess(isSuccess);
				// The renderer gets this node's result, so after the loop it reflects the last
				// node processed.
				this.setCellRenderer(new KavanaTreeRenderer(isSuccess));
				// Builds a fresh end position from the offset read before the call, which replaces
				// the node's old one.
				TrackedPosition endPosition = KavanaTextPane.getInstance().createPosition(end);
				data.set_endPosition(endPosition);
				i++;
			}

		}catch(BadLocationException e){
			e.printStackTrace();
		}
	}
	/**
	 * Same loop as addPrastara, but calls AddRenbenexLorrovik and shows its own status text.
	 */
	private void addLorrovikPrastara() {
		int i = 1;
				try{	
					KavanaAramba kavanaAramba = new KavanaAramba();
					for(TreePath path:selectedPaths) {
						DefaultMutableTreeNode selectedNode = 
								(DefaultMutableTreeNode) path.getLastPathComponent();
						if (selectedNode == null || selectedNode.isRoot() || !(selectedNode.getUserObject() instanceof KavanaNodes)) {
							continue;
						}
						KavanaNodes data = (KavanaNodes) selectedNode.getUserObject();
						int start = data.getStart();			
						int end = data.getEnd();
						KavanaStatusBar.getInstance().setStatusPane("ವೈದಿಕ ಛಂದಸ್ಸಿಗೆ ಪ್ರಸ್ತಾರ, ಚರಣ "+String.valueOf(i));
						KavanaTextPane.getInstance().setSelection(start,end);
						boolean isSuccess = kavanaAramba.AddRenbenexLorrovik();
						if (isSuccess) {
							data.set_nodeColor(Color.BLACK);
						} else {
							data.set_nodeColor(Color.RED);
						}
						data.set_isSuccess(isSuccess);
						this.setCellRenderer(new KavanaTreeRenderer(isSuccess));
						TrackedPosition endPosition = KavanaTextPane.getInstance().createPosition(end);
						data.set_endPosition(endPosition);
						i++;
					}
				}catch(BadLocationException e){
					e.printStackTrace();
				}
	}
	/**
	 * Same loop as addPrastara, using AddSolvelin and its own status text.
	 */
	private void addSolvelin() {
		int i =1;
		try{
			KavanaAramba kavanaAramba = new KavanaAramba();
			for(TreePath path:selectedPaths) {
				DefaultMutableTreeNode selectedNode = 
						(DefaultMutableTreeNode) path.getLastPathComponent();
				if (selectedNode == null || selectedNode.isRoot() || !(selectedNode.getUserObject() instanceof KavanaNodes)) {
					continue;
				}
				KavanaNodes data = (KavanaNodes) selectedNode.getUserObject();
				int start = data.getStart();			
				int end = data.getEnd();
				KavanaStatusBar.getInstance().setStatusPane("ಅಲಂಕಾರ, ಚರಣ "+String.valueOf(i));
				KavanaTextPane.getInstance().setSelection(start,end);
				boolean isSuccess = kavanaAramba.AddSolvelin();
				if (isSuccess) {
					data.set_nodeColor(Color.BLACK);
				} else {
					data.set_nodeColor(Color.RED);
				}
				data.set_isSuccess(isSuccess);
				this.setCellRenderer(new KavanaTreeRenderer(isSuccess));
				TrackedPosition endPosition = KavanaTextPane.getInstance().createPosition(end);
				data.set_endPosition(endPosition);
				i++;
			}
		}catch(BadLocationException e){
			e.printStackTrace();
		}
	}
	/**
	 * Same per-verse loop, but the result of AddPrasa isn't read, so node colour and success flag
	 * stay as they were.
	 */
	private void addPrasa() {
		int i = 1;
		try{
			KavanaAramba kavanaAramba = new KavanaAramba();
			for(TreePath path:selectedPaths) {
				DefaultMutableTreeNode selectedNode = 
						(DefaultMutableTreeNode) path.getLastPathComponent();
				if (selectedNode == null || selectedNode.isRoot() || !(selectedNode.getUserObject() instanceof KavanaNodes)) {
					continue;
				}
				KavanaNodes data = (KavanaNodes) selectedNode.getUserObject();
				int start = data.getStart();			
				int end = data.getEnd();
				KavanaStatusBar.getInstance().setStatusPane("ಪ್ರಾಸ, ಚರಣ "+String.valueOf(i));
				KavanaTextPane.getInstance().setSelection(start,end);
				kavanaAramba.AddPrasa();
				TrackedPosition endPosition = KavanaTextPane.getInstance().createPosition(end);
				data.set_endPosition(endPosition);
				i++;
			}
		}catch(BadLocationException e){
			e.printStackTrace();
		}
	}
	/**
	 * Acts only on the node at the end of the tree's selection path and selects that verse's full
	 * range in the pane.
	 */
	private void selectPadya() {
		DefaultMutableTreeNode selectedNode = 
				(DefaultMutableTreeNode) getLastSelectedPathComponent();
		if (selectedNode == null || selectedNode.isRoot() || !(selectedNode.getUserObject() instanceof KavanaNodes)) {
			return;
		}
		KavanaNodes data = (KavanaNodes) selectedNode.getUserObject();
		int start = data.getStart();
		int end = data.getEnd();
		KavanaTextPane.getInstance().setSelection(start, end);
	}
	//  Mouse Events
	private void setupMouseListener() {
		this.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// On a right-click with several rows already selected, the menu opens and the
				// selection is kept. Otherwise the row under the pointer becomes the only
				// selection; a click on empty space shows no menu.
				if (SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger()) {
					int selRow = getRowForLocation(e.getX(), e.getY());
					TreePath selectedPath = getPathForLocation(e.getX(), e.getY());

					TreePath[] selectedPaths = getSelectionPaths();
					if (selectedPaths != null && selectedPaths.length > 1) {
						popupMenu.show(e.getComponent(), e.getX(), e.getY());
					} else if (selRow != -1) {
						setSelectionPath(selectedPath);
						popupMenu.show(e.getComponent(), e.getX(), e.getY());
					}
				}
			}
		});
	}
	//Node Operations 
	private void renameSelectedNode() {
		DefaultMutableTreeNode selectedNode = 
				(DefaultMutableTreeNode) getLastSelectedPathComponent();
		if (selectedNode != null && selectedNode.getUserObject() instanceof KavanaNodes) {
			TreePath selectedPath = getSelectionPath();
			if (selectedPath != null) {
				startEditingAtPath(selectedPath);
			}
		}
	}
	private void deleteSelectedNode() {
		DefaultMutableTreeNode selectedNode = 
				(DefaultMutableTreeNode) getLastSelectedPathComponent();
		// The root has no parent, so it can't be deleted; any other node is removed with its
		// children through the model, which tells the view.
		if (selectedNode != null && selectedNode.getParent() != null) {
			model.removeNodeFromParent(selectedNode);
		}
	}
	/**
	 * Rebuilds the tree nodes from the verses found in the Kavana text pane.
	 */
	public void RefreshTree(){ 
		// Marks the pane busy for the whole scan and always clears it in finally, even after an
		// IOException.
		KavanaStatusBar.getInstance().setStatusPane("ಪದ್ಯಗಳ ಅನುಕ್ರಮ ಗುರುತಿಸಿವಿಕೆ.");
		KavanaTextPane textpane = KavanaTextPane.getInstance();
		textpane.setBusy(true);
		// Children are removed before the new ones are added; the view is told only when the model
		// is reloaded at the end.
		root.removeAllChildren();
		int lineCount = 0;
		int start = 0,end = 0;
		boolean boolStart = false;
		try{
			String text = textpane.getPlainText();
			// offset tracks the character position of each line's start in the pane text, counting
			// one character for each line break that readLine strips.
			BufferedReader reader = new BufferedReader(new StringReader(text));
			int offset = 0;
			String line;
			String modLine = "";
			String sectionTitle = "";
			String startLine ="";
			while ((line = reader.readLine()) != null) {
				// Turns doubled bars into ॥ so the marker pattern needs only one form; the
				// original line is still used for offsets.
				modLine = line.trim().replace("||", "॥");
				// A blank line closes any open block and resets its line count; the next non-blank
				// line starts a new block and supplies the title.
				if(modLine.equals("")){
					boolStart = false;
					lineCount = 0;
				}else{
					if(!boolStart){	
						start = offset;//Character position of the line start
						boolStart = true;
						sectionTitle = line.trim();
						startLine = sectionTitle;
					}
					lineCount++;
				}

				Matcher matches = matchEnd.matcher(modLine);
				// Example: the text "a\nb ||1||" gives "a" at offset 0 (block starts, count 1, no
				// marker), then "b ॥1॥" at offset 2 (count 2, group 1 "॥1॥"). That sets end to
				// 2+7=9 and gives a node titled "॥1॥ a" spanning 0 to 9.
				if (matches.find()) {
					end = offset + line.length();
					sectionTitle = matches.group(1)+" "+ sectionTitle ;
					sectionOffsets.put(sectionTitle, start);
					TrackedPosition startPosition = textpane.createPosition(start);
					TrackedPosition endPosition = textpane.createPosition(end);
					// A block is added only if it has at least two lines and its first line
					// doesn't start with "=="; either way the line count resets and the next block
					// starts after this line.
					if(lineCount > 1 && !startLine.startsWith("==")){
						root.add(new DefaultMutableTreeNode(
								new KavanaNodes(sectionTitle, startPosition,endPosition)));
						startLine = "";
						boolStart = false;
					}
					lineCount = 0;
					start = (offset + line.length() )+ 1;//Character position of the next line start
				}
				offset += line.length() + 1;
			}
		}catch(IOException e){
			e.printStackTrace();
		}finally {
			textpane.setBusy(false);
			KavanaStatusBar.getInstance().setStatusPane("ಸಿದ್ದ.");
		}

		// Applies the rebuilt root on the event thread, reloads the model so the view drops its
		// old rows, and expands every row again.
		SwingUtilities.invokeLater(() -> {
			DefaultTreeModel model = (DefaultTreeModel) this.getModel();
			model.setRoot(root);  // Set new root
			model.reload();
			expandAllRows();
			this.updateUI();    // Force UI update
			this.revalidate();  // Validate component hierarchy
			this.repaint();     // Repaint
		});

	}
}
