/*
 * Swing tree with a hidden ROOT node holding six category nodes, each built with a reference back
 * to this tree. The constructor builds the nodes before it installs the model. rebuildNodes can be
 * called again later to replace every category node.
 */
package unnamed;

import java.awt.event.MouseAdapter;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;

public final class MenuTree2 extends JTree {
   private TreeNodeBase rootNode;
   FormCatalogNode listNode;
   WorkflowRootNode tableNode;
   DataMapRootNode formNode;
   DataSourceRootNode chartNode;
   JavaSourceTreeNode reportNode;
   private DataRelationTreeLoader unitNode;
   private MouseAdapter mouseHandler;

   public MenuTree2() {
      this.setShowsRootHandles(true);
      this.rootNode = new TreeNodeBase(this, new NamedItem2("ROOT", "ROOT", 0));
      this.rebuildNodes();
      this.setModel(new DefaultTreeModel(this.rootNode));
      // The ROOT node stays hidden, and setShowsRootHandles lets its children still show expand
      // handles.
      this.setRootVisible(false);
      this.setCellRenderer(new IconTreeCellRenderer());
      this.setRowHeight(20);
   }

   public final void rebuildNodes() {
      // Clears the old children first, so repeated calls replace the six category nodes instead of
      // adding more.
      this.rootNode.removeAllChildren();
      this.listNode = new FormCatalogNode(this);
      this.rootNode.add(this.listNode);
      this.tableNode = new WorkflowRootNode(this);
      this.rootNode.add(this.tableNode);
      this.formNode = new DataMapRootNode(this);
      this.rootNode.add(this.formNode);
      this.chartNode = new DataSourceRootNode(this);
      this.rootNode.add(this.chartNode);
      this.reportNode = new JavaSourceTreeNode(this);
      this.rootNode.add(this.reportNode);
      this.unitNode = new DataRelationTreeLoader(this);
      this.rootNode.add(this.unitNode);
      // The click listener is added only on the first call, so rebuilding never registers a second
      // mouse handler.
      if (this.mouseHandler == null) {
         this.mouseHandler = new TreeNodeClickListener(this);
         this.addMouseListener(this.mouseHandler);
      }

      ((DefaultTreeModel)this.getModel()).reload(this.rootNode);
   }
}
