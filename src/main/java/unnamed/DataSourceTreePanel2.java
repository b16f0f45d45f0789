/*
 * Shows a scrollable tree whose root has one child per table from dataSourceProvider, each with
 * one leaf per column. refreshTree rebuilds every child from scratch, and refresh also reaches it.
 */
package unnamed;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.ToolTipManager;

@SuppressWarnings("serial")
public final class DataSourceTreePanel2 extends JScrollPane implements Refreshable {
	/**
	 * Package-visible and null until a caller assigns it. While it is null, refreshTree leaves the
	 * root with no children.
	 */
	BillMetaTableList dataSourceProvider = null;
	private JTree tree = null;

	private LabelTreeNode rootNode = new LabelTreeNode("DataSource", "\u6570\u636e\u6e90", false);

	public DataSourceTreePanel2() {
		super(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		
		// The pane and both scroll bars refuse focus, so only the tree inside can take keyboard
		// focus.
		this.setFocusable(false);
		this.getVerticalScrollBar().setFocusable(false);
		this.getHorizontalScrollBar().setFocusable(false);
		this.setBorder(null);

		this.tree = new JTree(this.rootNode);
		ToolTipManager.sharedInstance().registerComponent(this.tree);// 否则不显示tip
		this.setViewportView(this.tree);
	}

	public final void refreshTree() {
		this.rootNode.removeAllChildren();

		if (this.dataSourceProvider != null) {
			for (int i = 0; i < this.dataSourceProvider.getTableCount(); i++) {
				TableFieldCollector tf = this.dataSourceProvider.getTableAt(i);
				LabelTreeNode tfNode = new LabelTreeNode(tf.tableKey, tf.toString(), false);
				
				for(int j = 0; j < tf.columns.size(); j++) {
					BillFieldInfo bf = tf.getColumnAt(j);
					tfNode.add(new LabelTreeNode(bf.key, bf.caption, true));
				}
				
				this.rootNode.add(tfNode);
			}
		}

		// The nodes were changed directly rather than through tree model events, so reinstalling
		// the tree's UI delegate is what makes the rebuilt structure show.
		this.tree.updateUI();
	}

	@Override
	public void refresh() {
		refreshTree();
	}
}
