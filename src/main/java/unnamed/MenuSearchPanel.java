/*
 * Panel with a search field and a button above a menu tree, shared through the lazily created
 * getInstance object. findNode flattens the tree in depth-first order and selects the first node
 * after the current selection whose menu text contains the search text, ignoring case, so repeated
 * searches step through the matches. Each of the three IAllMenuMgr callbacks simply reloads the
 * whole menu tree.
 */
package unnamed;

import com.vellelia.myerp.billdesignapp.DesignerImageBroker;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.uicontroldesign.intf.IAllMenuMgr;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public final class MenuSearchPanel extends JPanel implements IAllMenuMgr {
   JTextField searchField;
   private JButton serachButton;
   public MenuTree menuTree;
   /**
    * findNode clears this after every search; while it is true, a search starts from the top even
    * if a node is already selected.
    */
   boolean firstSearch = true;
   public AbstractDesignChildPane currentMenu;
   private static MenuSearchPanel instance;

   public static MenuSearchPanel getInstance() {
      if(instance == null) {
         instance = new MenuSearchPanel();
      }

      return instance;
   }

   public MenuSearchPanel() {
      // Two columns hold the field (at least 100px and growing) and the button at its preferred
      // width; the tree in row 2 spans both columns.
      this.setLayout(new FormLayout("100px:G,P,", "30px,fill:P:G"));
      this.searchField = new JTextField();
      this.searchField.addKeyListener(new EnterKeyListener5(this));

      this.searchField.getDocument().addDocumentListener(new DirtyDocumentListener(this));
      this.serachButton = new JButton();
      this.serachButton.setIcon(DesignerImageBroker.loadImage("search", true));
      this.serachButton.addActionListener(new EnterActionListener(this));
      this.add(this.searchField, new CellConstraints(1, 1));
      this.add(this.serachButton, new CellConstraints(2, 1));
      this.menuTree = new MenuTree();
      this.add(new JScrollPane(this.menuTree), new CellConstraints(1, 2, 2, 1));
   }

   public final void findNode(String text) {
      List nodes;
      TreePath selectedPath;
      boolean hasSelection = (selectedPath = this.menuTree.getSelectionPath()) != null && selectedPath.getLastPathComponent() instanceof DefaultMutableTreeNode;
      // Only the root's descendants are collected, so the root itself can never be matched.
      this.collectNodes((DefaultMutableTreeNode)this.menuTree.getModel().getRoot(), nodes = new ArrayList<>());
      int startIndex = 0;
      if(!this.firstSearch && hasSelection) {
         // If the selected node is not in the list (for example the root), indexOf returns -1 and
         // the search starts at 0.
         startIndex = nodes.indexOf((DefaultMutableTreeNode)selectedPath.getLastPathComponent()) + 1;
      }

      // Upper-casing both the search text and each caption makes the contains test
      // case-insensitive.
      text = text.toUpperCase();

      int i;
      // There is no wrap-around. With nodes A, B and C, B selected and only A matching, nothing is
      // found and the selection stays on B, so every later search behaves the same way.
      for(i = startIndex; i < nodes.size(); ++i) {
         DefaultMutableTreeNode node;
         // Every tree node's user object must be a NamedBillMenuItem, or this cast throws.
         NamedBillMenuItem menuItem = (NamedBillMenuItem)(node = (DefaultMutableTreeNode)nodes.get(i)).getUserObject();
         String caption;
          // Null menu text is treated as empty, which matches only an empty search string.
          if(menuItem.Text == null) {
            caption = "";
         } else {
            caption = menuItem.Text.toUpperCase();
         }

         if(caption.contains(text.toUpperCase())) {
            selectedPath = new TreePath(node.getPath());
            this.menuTree.setSelectionPath(selectedPath);
            this.menuTree.scrollPathToVisible(selectedPath);
            break;
         }
      }

      this.firstSearch = false;
   }

   /**
    * Appends each child before its descendants, in child order, giving the pre-order that findNode
    * steps through.
    */
   private void collectNodes(DefaultMutableTreeNode parent, List nodes) {
      for(int i = 0; i < parent.getChildCount(); ++i) {
         DefaultMutableTreeNode child;
         nodes.add(child = (DefaultMutableTreeNode)parent.getChildAt(i));
         if(child.getChildCount() > 0) {
            this.collectNodes(child, nodes);
         }
      }

   }

   public final void addAllMenuItem(BillMetaLinkedTable table) {
      this.menuTree.reloadMenu();
   }

   public final void deleteAllMenuItem(String tableKey) {
      this.menuTree.reloadMenu();
   }

   public final void modifyAllMenuItem(String oldKey, String newKey, String name) {
      this.menuTree.reloadMenu();
   }
}
