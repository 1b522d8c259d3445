package gui;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import gui.KavanaTree.KavanaNodes;

/**
 * Draws each verse of the tree under its name, in the colour its node keeps: red when its last
 * analysis failed.
 */
public class KavanaTreeRenderer extends DefaultTreeCellRenderer {

	private static final long serialVersionUID = 1L;
	/**
	 * The outcome of the analysis just run; each node is drawn in its own colour, which already
	 * records it.
	 */
	public KavanaTreeRenderer(boolean isSuccess) {
	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {
		super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
		Object data = ((DefaultMutableTreeNode) value).getUserObject();
		if (data instanceof KavanaNodes node) {
			setText(node.getName());
			if (!selected)
				setForeground(node.get_nodeColor());
		}
		return this;
	}
}
