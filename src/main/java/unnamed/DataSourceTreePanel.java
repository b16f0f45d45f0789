/*
 * Shows a bill data source model as a two-level Swing tree inside a scroll pane: a fixed root, one
 * node per loader, and one leaf per column of that loader. The tree is rebuilt from the model
 * field each time execute is called through Handler2, so the model must be assigned before that
 * call.
 */
package unnamed;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ToolTipManager;

// 数据源树面板
public final class DataSourceTreePanel extends JScrollPane implements Handler2 {
	BillDataSourceModel model = null;
	private JTree tree = null;
	private LabeledTreeNode rootNode = new LabeledTreeNode("DataSource", "数据源", false);

	public DataSourceTreePanel() {
		super(20, 30);
		this.setFocusable(false);
		this.getVerticalScrollBar().setFocusable(false);
		this.getHorizontalScrollBar().setFocusable(false);
		this.setBorder(null);
		this.tree = new JTree(this.rootNode);
		ToolTipManager.sharedInstance().registerComponent(this.tree);
		super.setViewportView(this.tree);
	}

	public final void rebuildTree() {
		// Old children are dropped first, so repeated rebuilds never duplicate loader nodes; a
		// null model leaves only the root.
		rootNode.removeAllChildren();
		if (this.model != null) {
			for (int i = 0; i < this.model.getLoaderCount(); ++i) {
				ColumnLoader loader;
				LabeledTreeNode node = new LabeledTreeNode((loader = this.model.getLoader(i)).caption, loader.toString(), false);
				for (int j = 0; j < loader.columns.size(); ++j) {
					FieldDescriptor2 column = loader.getColumn(j);
					String columnName = column.name;
					node.add(new LabeledTreeNode(columnName, column.caption, true));
				}
				rootNode.add(node);
			}
		}

		// Children are changed on the root node directly without model events, so updateUI makes
		// the tree reread its structure.
		this.tree.updateUI();
	}

	@Override
	public final void execute() {
		this.rebuildTree();
	}
}
