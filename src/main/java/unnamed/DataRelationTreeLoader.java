/*
 * Explorer tree node that lists data relations and legacy multi-level dictionaries and handles
 * their mouse and popup-menu actions. reload2 rebuilds the children from freshly loaded layer
 * metadata, which it stores in LayerMetaHolder, plus every bill meta table of type
 * ebttMultiDictionary, then restores the previous selection. The popup offers action 2, which
 * creates a relation and opens its bill pane, and action 3, which deletes the selected relation
 * and reloads the resource tree. Double clicks on children are handled by the static
 * handleNodeMouseEvent.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.layer.LayerMetaData;
import com.vellelia.myerp.billmeta.layer.LayerMetaRelation;
import com.vellelia.myerp.billmeta.layer.LayerMetaRelationCollection;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.ui.JOptionPaneEx;
import com.vellelia.myerp.core.BillMetaRemoteResolver;
import com.vellelia.myerp.uicontroldesign.DesignerConfigUtil;
import com.vellelia.myerp.uicontroldesign.DesignerUtil;
import com.vellelia.myerp.uicontroldesign.explorer.node.INodeAction;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.Iterator;

import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public final class DataRelationTreeLoader extends TreeNodeBase implements INodeAction {
   public DataRelationTreeLoader(MenuTree2 menuTree) {
      super(menuTree, new NamedItem2("DATA_RELATION_ROOT_NODE", "数据关系图"));
      this.reload2();
   }

   @Override
   public final void reload2() {
      this.prepareReload();
      // Row indices are saved before the children are removed and reapplied by SelectRowsRunnable2
      // on a later turn of the event queue.
      int[] selectionRows = this.tree.getSelectionRows();
      this.removeAllChildren();
      LayerMetaData layerData;
      (layerData = LayerMetaData.newInstance()).load(BillUIHelp.RESOLVER_INSTANCE);
      // The delete action reads the metadata back from LayerMetaHolder, so it works on what the
      // latest reload stored there.
      LayerMetaHolder.setMetaData(layerData);
      LayerMetaRelationCollection relations;
      if ((relations = layerData.getLayerRelations()) != null) {
         Iterator relationIterator = relations.iterator();

         while(relationIterator.hasNext()) {
            LayerMetaRelation relation = (LayerMetaRelation)relationIterator.next();
            NamedItem2 relationItem;
            (relationItem = new NamedItem2(relation.getKey(), relation.Caption, 600)).setValue(relation);
            this.add(new ForwardingEventAdapter(this, this.tree, relationItem));
         }
      }

      BillMetaData billMetaData = BillUIHelp.getBillMetaData();
      Iterator tableIterator = billMetaData.MetaTables.values().iterator();

      while(tableIterator.hasNext()) {
         BillMetaTable table;
         // Only multi-dictionary tables are listed; the caption suffix sets them apart from
         // relations.
         if ((table = (BillMetaTable)tableIterator.next()).TableType == EBillTableType.ebttMultiDictionary) {
            NamedItem2 tableItem;
            (tableItem = new NamedItem2(table.getKey(), table.Caption + "(原多层字典)", 600)).setValue(table);
            this.add(new EventForwarder(this, this.tree, tableItem));
         }
      }

      ((DefaultTreeModel)this.tree.getModel()).reload(this);
      this.finishReload();
      SwingUtilities.invokeLater(new SelectRowsRunnable2(this, selectionRows));
   }

   @Override
   public final void popupMenuItemAction(int action) {
      super.popupMenuItemAction(action);
      // Needs a selected node; onTreeMouseEvent selects the node under the cursor before showing
      // the menu.
      BreakPointTreeNode selectedNode = (BreakPointTreeNode)this.tree.getLastSelectedPathComponent();
      NamedItem2 descriptor = selectedNode.getDescriptor();
      switch(action) {
      case 2:
         DataRelationDialog relationDialog;
         (relationDialog = new DataRelationDialog()).setVisible(true);
         if (relationDialog.confirmed) {
            String code = relationDialog.code;
            String name = relationDialog.name;

            try {
               // The pane key is "#DataRelation#" plus the entered code; failures are printed
               // rather than shown to the user.
               PerspectiveManager.instance.openBillPane("#DataRelation#" + code, true, null, new RelationParams(code, name, 0));
               return;
            } catch (Throwable e) {
               e.printStackTrace();
               return;
            }
         }
         break;
      case 3:
         String key = descriptor.getKey();
         BillMetaRemoteResolver resolver = BillUIHelp.getDefaultResolver();
         LayerMetaData layerData;
         (layerData = LayerMetaHolder.getMetaData()).removeRelation(key);
         resolver.delete(key + ".xml", 0);
         String menuKey = "subsys_SCM_" + key;
         DesignerConfigUtil.removeMenuItem(menuKey);
         layerData.save(resolver);
         DesignerUtil.getResourceTreeMgr().reloadTree();
      }

   }

   @Override
   public final void deleteChild(TreePath path) {
   }

   @Override
   public final void onTreeMouseEvent(MouseEventTarget target) {
      // Only a single right click opens the menu; the clicked path is selected first so
      // popupMenuItemAction acts on it, and clicking empty space clears the selection.
      if (SwingUtilities.isRightMouseButton(target.event) && target.event.getClickCount() == 1) {
         JTree source;
         TreePath path = (source = (JTree)target.event.getSource()).getPathForLocation(target.event.getX(), target.event.getY());
         source.setSelectionPath(path);
         JPopupMenu menu = ExplorerPopupMenus.buildMenu(new int[]{2, 3}, this);
         menu.show((Component)target.event.getSource(), target.event.getX(), target.event.getY());
      }

   }

   /**
    * A left double click on a relation always passes it on; a dictionary table is passed on only
    * when BillViewerRegistry has no component for its key, else a message asks to close it first.
    * A right single click shows the same menu as onTreeMouseEvent.
    */
   static void handleNodeMouseEvent(DataRelationTreeLoader loader, MouseEventTarget target) {
      MouseEvent event = target.event;
      BreakPointTreeNode node = target.target;
      if (SwingUtilities.isLeftMouseButton(event)) {
         if (target.event.getClickCount() == 2) {
            Object value;
            if (!((value = node.getDescriptor().getValue()) instanceof LayerMetaRelation)) {
               if (value instanceof BillMetaTable) {
                  BillMetaTable table = (BillMetaTable)value;
                  // a legacy multi-level dictionary may only be edited once at a time
                  if (!BillViewerRegistry.instance.hasComponent(table.getKey())) {
                     DataRelationLogger.log(new RelationParams(table.getKey(), table.Caption, 1));
                     return;
                  }

                  JOptionPaneEx.showMessageDialog(PerspectiveManager.instance, "请先关闭已经打开的原多层字典:" + table.Caption + ",然后进行编辑。", "提示", JOptionPane.INFORMATION_MESSAGE);
               }

               return;
            }

            LayerMetaRelation relation = (LayerMetaRelation)value;
            DataRelationLogger.log(new RelationParams(relation.getKey(), relation.Caption, 1));
         }
      } else if (SwingUtilities.isRightMouseButton(event) && event.getClickCount() == 1) {
         JTree source;
         TreePath path = (source = (JTree)event.getSource()).getPathForLocation(event.getX(), event.getY());
         source.setSelectionPath(path);
         JPopupMenu menu = ExplorerPopupMenus.buildMenu(new int[]{2, 3}, loader);
         menu.show((Component)event.getSource(), event.getX(), event.getY());
      }

   }
}
