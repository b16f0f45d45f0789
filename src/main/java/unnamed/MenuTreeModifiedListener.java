/*
 * Marks the panel's status frame as modified when tree nodes are inserted or removed or when the
 * tree structure changes; treeNodesChanged is ignored.
 */
package unnamed;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

final class MenuTreeModifiedListener implements TreeModelListener
{
	private MenuTreePanel panel;
	
	public final void treeNodesChanged(TreeModelEvent e){}
	
	MenuTreeModifiedListener(MenuTreePanel panel)
	{
		super();
		this.panel = panel;
	}
	
	public final void treeStructureChanged(TreeModelEvent p_e)
	{
		this.panel.statusFrm.setModified(true);
	}
	
	public final void treeNodesRemoved(TreeModelEvent p_e)
	{
		this.panel.statusFrm.setModified(true);
	}
	
	public final void treeNodesInserted(TreeModelEvent p_e)
	{
		this.panel.statusFrm.setModified(true);
	}
}
