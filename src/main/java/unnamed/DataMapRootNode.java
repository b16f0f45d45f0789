/*
 * Builds the data-map branch of the resource tree. It holds a home-page child and one child per
 * map relation from MapRelationHelper, and a relation that the bill metadata reports as a vest
 * relation gets a caption prefix. A reload captures the selected rows first and reselects them
 * later on the event thread. A single right-click shows a popup built for action 12.
 * popupMenuItemAction sends codes 12 and 17 to form wizards and codes 1 and 3 to opening or
 * deleting the selected relation. A delete asks for confirmation, closes the relation's pane,
 * removes the relation and rebuilds this node.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.datamap.meta.MapMetaData;
import com.vellelia.myerp.datamap.meta.MapMetaRelation;
import com.vellelia.myerp.datamap.meta.MapMetaRelationCollection;
import com.vellelia.myerp.uicontroldesign.DesignerUtil;
import com.vellelia.myerp.uicontroldesign.explorer.node.INodeAction;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public final class DataMapRootNode extends TreeNodeBase implements INodeAction {

	/**
	 * Fetched lazily from the UIManager defaults by getOpenIcon.
	 */
	private Icon openIcon;
	
	public DataMapRootNode(MenuTree2 menuTree) {
		// Children carry type codes 301 and 310; deleteChild acts only on 310.
		super(menuTree, new NamedItem2("DATA_MAP_ROOT_NODE", "数据映射", 300));
		
		// Children are built at construction, so the node is already filled when it is added to
		// the tree.
		reloadNodes();
	}
	
	@Override
	public final Icon getOpenIcon() {
		if (openIcon == null) {
			openIcon = UIManager.getDefaults().getIcon("Tree.openIcon");
		}
		
		return openIcon;
	}
	
	@Override
	public final Icon getLeafIcon() {
		// Leaves show the same open-folder icon.
		return getOpenIcon();
	}	
	 
	@Override
	public final void reloadNodes() {
		beforeReload();  

		// Selected rows are taken before the children are removed, because rebuilding changes
		// them; SelectRowsTask restores them.
		int[] selectedRows = tree.getSelectionRows();
		
		this.removeAllChildren();
		
		Object mainPageNode = new NamedItem2("DATA_MAP_MAIN_PAGE_NODE", "主页", 301);

		FolderTreeNode dataMapMainPageNode = new FolderTreeNode(this, tree, (NamedItem2)mainPageNode);
		add(dataMapMainPageNode);
		
		// With no map metadata, only the home-page child is built.
		MapMetaData mm = MapRelationHelper.getMapMetaData();
		if (mm != null) {
			BillMetaData bm = BillUIHelp.getBillMetaData();
			MapMetaRelationCollection rs = mm.getMapRelations();
			
			String caption;
			
			if (rs != null) {
				for (int i = 0; i < rs.Count(); i++) {
					MapMetaRelation map = rs.Item(i);
	
					caption = map.Caption;
					// bm must be non-null whenever map metadata exists; a vest relation captioned
					// "Orders" is shown with the prefix before "Orders".
					if (bm.isVestMapRelation(map)) {
						caption = "[马甲] " + caption;
					}
					
					NamedItem2 item = new NamedItem2(map.getKey(), caption, 310);
					RelationTreeNode dataMapNode = new RelationTreeNode(this, tree, item);
					add(dataMapNode);
				}
			}
		}
		
		((DefaultTreeModel)(tree.getModel())).reload(this);
		afterReload();
		
		// Reselection is queued so it runs after the tree has handled the model reload.
		SwingUtilities.invokeLater(new SelectRowsTask(this, selectedRows));
	}
	
	@Override
	public final void handleMouse(MouseEventTarget target) {
		MouseEvent e = target.event;
		
		// Only a single right-click opens the menu; other clicks are ignored.
		if (e.getClickCount() == 1 && SwingUtilities.isRightMouseButton(e)) {
			JPopupMenu menu = ExplorerPopupMenus.buildMenu(new int[]{12}, this);
			menu.show((Component)(e.getSource()), e.getX(), e.getY());									
		}
	}
	
	@Override
	public final void popupMenuItemAction(int actionCode) {
		// The cast needs the selection to be a BreakPointTreeNode; with nothing selected, ni stays
		// null.
		BreakPointTreeNode selectedNode = (BreakPointTreeNode)(tree.getLastSelectedPathComponent());
		
		NamedItem2 ni;
		
		if (selectedNode != null) {
			ni = selectedNode.getDescriptor();
		} else {
			ni = null;
		}

		// Cases 1, 3 and 17 dereference ni, so they need a selected node.
		switch(actionCode) {
		case 12:
			try {
				// Wizard failures are printed and swallowed, so the menu action never throws.
				BillTableActions.showBillFormWizard(2, null);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			
			break;
		case 1:			
			openDataMap(ni);
			break;
		case 3:
			deleteDataMap(ni);
			break;
		case 17:				
			Hashtable mapParam = new Hashtable();
			mapParam.put("FORM_KEY", ni.getKey());																

			try {
				BillTableActions.showBillFormWizard(7, mapParam);
			} catch (Throwable e) {
				e.printStackTrace();
			}
						
			break;
		default:
			break;
		}
	}
	
	static void openDataMap(NamedItem2 ni) {
		try {
			// The pane key is "#DM#" plus the relation key, so key "M1" opens "#DM#M1";
			// deleteDataMap uses the same key to find the pane.
			PerspectiveManager.instance.openBillPane("#DM#" + ni.getKey(), true, null, null);	
		} catch(Throwable e) {
			e.printStackTrace();
		}
	}
	
	private static void deleteDataMap(NamedItem2 ni) {
		int choice = JOptionPane.showConfirmDialog(
			null,
			"确定删除",
			"提醒",
			JOptionPane.YES_NO_OPTION
		);
				
		if (choice == JOptionPane.YES_OPTION) {
			try {
				// The pane is fetched with false as the second argument, so it can be unregistered
				// and docked before the relation is removed.
				AbstractDesignPane bp = PerspectiveManager.instance.openBillPane("#DM#" + ni.getKey(), false, null, null);
												
				BillViewerRegistry.instance.removeComponent(bp);												
				PerspectiveManager.instance.dockPaneLater(bp);
				
				// After the relation is removed, the root node is rebuilt through the resource
				// tree manager so the deleted child disappears.
				MapRelationHelper.removeMapRelation(ni.getKey());
				DesignerUtil.getResourceTreeMgr().reloadDataMapRootNode();						
			} catch(Throwable e) {
				e.printStackTrace();
			}			
		}		
	}
	
	void reloadLater() {
		// The reload is deferred to the event thread through MpRefreshTask.
		SwingUtilities.invokeLater(new MpRefreshTask(this));
	}
			
	@Override
	public void deleteChild(TreePath delPath) {
		TreeNodeBase delNode = (TreeNodeBase)(delPath.getLastPathComponent());
		NamedItem2 ni = (NamedItem2)(delNode.getUserObject());
		int type = ni.getType();
		
		// Only relation nodes (type 310) are deleted; any other node type is ignored.
		if (type == 310) {
			deleteDataMap(ni);			
		}		
	}	
}
