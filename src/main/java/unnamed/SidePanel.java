package unnamed;

import java.awt.BorderLayout;
import java.util.Enumeration;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Title strip above the plan model's property pane: shows the name of the active graph and keeps
 * the graph tree in step with it, finding a graph's tree node by its name and selecting it.
 */
public final class SidePanel extends JPanel {
	GraphTreePanel treeView;
	private JLabel titleLabel = new JLabel(" ");

	public SidePanel() {
		super(new BorderLayout());
		this.add(this.titleLabel, BorderLayout.CENTER);
	}

	/**
	 * The tree node shown with the given name, or null.
	 */
	public final DefaultMutableTreeNode findEntry(String name) {
		if (this.treeView == null || name == null) {
			return null;
		}
		Object root = this.treeView.getTree().getModel().getRoot();
		if (!(root instanceof DefaultMutableTreeNode)) {
			return null;
		}
		Enumeration nodes = ((DefaultMutableTreeNode) root).depthFirstEnumeration();
		while (nodes.hasMoreElements()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
			if (name.equals(String.valueOf(node))) {
				return node;
			}
		}
		return null;
	}

	public final DefaultMutableTreeNode findNode(String name) {
		return this.findEntry(name);
	}

	/**
	 * Selects the node in the graph tree and scrolls it into view; null changes nothing.
	 */
	public final void selectEntry(DefaultMutableTreeNode node) {
		if (this.treeView == null || node == null) {
			return;
		}
		JTree tree = this.treeView.getTree();
		TreePath path = new TreePath(node.getPath());
		tree.setSelectionPath(path);
		tree.scrollPathToVisible(path);
	}

	public final void selectNode(DefaultMutableTreeNode node) {
		this.selectEntry(node);
	}

	/**
	 * The graph name a tab title stands for; tabs are titled with the graph name.
	 */
	public final String resolveTitle(String tabTitle) {
		return tabTitle;
	}

	public final void setActiveTitle(String title) {
		this.titleLabel.setText(title == null || title.isEmpty() ? " " : title);
	}
}
