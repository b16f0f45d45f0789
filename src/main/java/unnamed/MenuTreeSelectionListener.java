/*
 * On each tree selection change, resolves the selected node to a menu item and looks up the
 * command collection for its subsystem code. It then has the menu host load that item into the
 * panel, refreshes the selected node and records the new lead path.
 */
package unnamed;

import com.vellelia.myerp.billmeta.menu.BillCommandCollection;
import com.vellelia.myerp.billmeta.menu.BillMenuItem;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

final class MenuTreeSelectionListener implements TreeSelectionListener {
	private MenuTreePanel panel;
	MenuTreeSelectionListener(MenuTreePanel panel)
	{
		super();
		this.panel = panel;
	}
	public final void valueChanged(TreeSelectionEvent e)
	{
		TreePath l_selectPath = this.panel.getSelectionPath();
		if (l_selectPath != null)
		{
			DefaultMutableTreeNode l_selectNode = (DefaultMutableTreeNode)l_selectPath.getLastPathComponent();
			// Only the root node is matched by its label; the user object of any other node must
			// be a BillMenuItem, or the cast throws.
			if (l_selectNode.getUserObject().toString() == "所有菜单")
			{
				this.panel.selectedItem = this.panel.rootMenu;
			}
			else
			{
				this.panel.selectedItem = (BillMenuItem)l_selectNode.getUserObject();
			}
			this.panel.commandCollection = 
					(BillCommandCollection)this.panel.subSysCommands.get(this.panel.selectedItem.SubSysCode);
			this.panel.menuHost.loadMenuItem(this.panel, false);
		}
		// These steps run even when the selection was cleared, and in that case selectedPath can
		// become null.
		this.panel.refreshSelectedNode();
		this.panel.selectedPath = e.getNewLeadSelectionPath();
	}
}
