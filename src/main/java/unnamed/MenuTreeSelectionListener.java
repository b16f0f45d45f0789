package unnamed;

import com.vellelia.myerp.billmeta.menu.BillCommandCollection;
import com.vellelia.myerp.billmeta.menu.BillMenuItem;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

final class MenuTreeSelectionListener implements TreeSelectionListener {
	private MenuTreePanel p;
	MenuTreeSelectionListener(MenuTreePanel p)
	{
		super();
		this.p = p;
	}
	public final void valueChanged(TreeSelectionEvent e)
	{
		TreePath l_selectPath = this.p.getSelectionPath();
		if (l_selectPath != null)
		{
			DefaultMutableTreeNode l_selectNode = (DefaultMutableTreeNode)l_selectPath.getLastPathComponent();
			// The "所有菜单" node maps to rootMenu; every other node must carry a BillMenuItem, or the
			// cast fails.
			if (l_selectNode.getUserObject().toString() == "所有菜单")
			{
				this.p.selectedItem = this.p.rootMenu;
			}
			else
			{
				this.p.selectedItem = (BillMenuItem)l_selectNode.getUserObject();
			}
			// The command collection is looked up by the selected item's SubSysCode.
			this.p.commandCollection = 
					(BillCommandCollection)this.p.subSysCommands.get(this.p.selectedItem.SubSysCode);
			this.p.menuHost.loadMenuItem(this.p, false);
		}
		// This runs even with no selection; the stored path comes from the event's new lead path.
		this.p.refreshSelectedNode();
		this.p.selectedPath = e.getNewLeadSelectionPath();
	}
}
