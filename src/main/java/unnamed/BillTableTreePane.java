/*
 * Shows bill metadata tables as a Swing tree, grouped under category nodes below one root.
 * addTable picks a category from the table's type through getParentNode, appends a node through
 * the tree model and records it in nodeMap by key. The returned path can then be passed to
 * selectPath or scrollToPath. Each node's user object is a TableChoiceItem whose table field
 * getTable and getSelectedTable read back, and searchTree walks the same nodes to select the first
 * text match.
 */
package unnamed;

import com.vellelia.myerp.billdesign.base.IBillListListener;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public final class BillTableTreePane extends JScrollPane {
   public BillMetaData billMetaData = null;
   public JTree tree = null;
   /**
    * Maps table key to tree node, ignoring case; a second table with the same key replaces the map
    * entry, but both nodes stay in the tree.
    */
   public HashMapKeyIgnoreCase nodeMap = null;
   public DefaultTreeModel treeModel = null;
   public DefaultMutableTreeNode rootNode = null;
   boolean autoSelect = true;
   IBillListListener listener = null;
   /**
    * The category nodes start null and the constructor does not set them; getParentNode returns
    * them as they are, so any category addTable can reach must be assigned and attached under
    * rootNode before tables are added.
    */
   public DefaultMutableTreeNode dataNode = null;
   public DefaultMutableTreeNode groupNode = null;
   public DefaultMutableTreeNode processNode = null;
   public DefaultMutableTreeNode reportNode = null;
   public DefaultMutableTreeNode conditionNode = null;
   public DefaultMutableTreeNode viewNode = null;
   public DefaultMutableTreeNode defaultNode = null;

   public BillTableTreePane(IBillListListener listener) {
      this.listener = listener;
      this.nodeMap = new HashMapKeyIgnoreCase();
      // The root item carries a null table, so getTable on the root path yields null.
      this.rootNode = new DefaultMutableTreeNode(new TableChoiceItem("所有单据", (BillMetaTable)null));
      this.treeModel = new DefaultTreeModel(this.rootNode);
      this.tree = new JTree(this.treeModel);
      this.tree.setShowsRootHandles(true);
      this.tree.addTreeSelectionListener(new TreeSelectionHandler(this));
      this.tree.addMouseListener(new TreeDoubleClickListener3(this));
      this.setViewportView(this.tree);
   }

   public static BillMetaTable getTable(TreePath path) {
      BillMetaTable table = null;
      DefaultMutableTreeNode node;
      // A null path, or a last component that is null, gives null; a node whose user object is not
      // a TableChoiceItem throws ClassCastException.
      if (path != null && (node = (DefaultMutableTreeNode)path.getLastPathComponent()) != null) {
         table = ((TableChoiceItem)node.getUserObject()).table;
      }

      return table;
   }

   public DefaultMutableTreeNode getParentNode(BillMetaTable table) {
      DefaultMutableTreeNode parent;
      // Maps each table type to its category node: const bills go to dataNode, views to viewNode,
      // reports to processNode, dictionaries to groupNode, and multi-bills to reportNode or
      // conditionNode.
      switch(table.TableType.get()) {
      case EBillTableType.ebttConstBill:
         parent = this.dataNode;
         break;
      case EBillTableType.ebttConstView:
         parent = this.viewNode;
         break;
      case EBillTableType.ebttConstReport:
         parent = this.processNode;
         break;
      case EBillTableType.ebttConstDictionary:
         parent = this.groupNode;
         break;
      case EBillTableType.ebttConstMultiBill:
         parent = this.reportNode;
         // Needs more than four characters, so a key of exactly "cond" stays under reportNode
         // while "CondSale" moves to conditionNode.
         if (table.Key.length() > 4 && table.Key.substring(0, 4).equalsIgnoreCase("cond")) {
            parent = this.conditionNode;
         }
         break;
      default:
         parent = this.defaultNode;
      }

      return parent;
   }

   public final TreePath addTable(BillMetaTable table) {
      DefaultMutableTreeNode parent = this.getParentNode(table);
      DefaultMutableTreeNode node = new DefaultMutableTreeNode(new TableChoiceItem((String)null, table));
      this.nodeMap.put(table.Key, node);
      // Going through the model fires the insert event the JTree needs to redraw; the node is
      // appended after the parent's existing children.
      this.treeModel.insertNodeInto(node, parent, parent.getChildCount());
      return new TreePath(node.getPath());
   }

   public final void selectPath(TreePath path) {
      this.tree.setSelectionPath(path);
   }

   public final void scrollToPath(TreePath path) {
      this.tree.scrollPathToVisible(path);
   }

   public final BillMetaTable getSelectedTable() {
      BillMetaTable table = null;
      TreePath path;
      if ((path = this.tree.getSelectionPath()) != null) {
         table = getTable(path);
      }

      return table;
   }

   // Walks the tree from the given node and selects the first table whose caption or key contains the text.
   public boolean searchTree(DefaultMutableTreeNode node, String text, boolean skipCurrent) {
      search:
      while(true) {
         if (node != null) {
            // Descends to the first leaf; the non-leaf nodes passed on the way down are not tested
            // themselves.
            if (!node.isLeaf()) {
               node = (DefaultMutableTreeNode)node.getFirstChild();
               skipCurrent = false;
               continue;
            }

            DefaultMutableTreeNode current = node;
            if (skipCurrent) {
               current = node.getNextSibling();
            }

            TreePath path;
            while(current != null) {
               BillMetaTable table;
               // Caption is tested before key; a node with a null table or a null caption is
               // skipped entirely, including its key.
               if ((table = ((TableChoiceItem)current.getUserObject()).table) != null && table.Caption != null) {
                  if (table.Caption.toLowerCase().indexOf(text) >= 0) {
                     path = new TreePath(current.getPath());
                     this.tree.setSelectionPath(path);
                     this.tree.scrollPathToVisible(path);
                     return true;
                  }

                  if (table.Key.toLowerCase().indexOf(text) >= 0) {
                     path = new TreePath(current.getPath());
                     this.tree.setSelectionPath(path);
                     this.tree.scrollPathToVisible(path);
                     return true;
                  }
               }

               // A non-leaf sibling is tested first and then searched from its first child.
               if (!current.isLeaf()) {
                  node = (DefaultMutableTreeNode)current.getFirstChild();
                  skipCurrent = false;
                  continue search;
               }

               current = current.getNextSibling();
            }

            DefaultMutableTreeNode parent;
            if ((parent = (DefaultMutableTreeNode)node.getParent()) == null) {
               return false;
            }

            skipCurrent = false;
            // After the last sibling, the search moves to the parent's next sibling. If that is
            // null, the loop ends with false without climbing higher.
            node = parent.getNextSibling();
            continue;
         }

         return false;
      }
   }
}
