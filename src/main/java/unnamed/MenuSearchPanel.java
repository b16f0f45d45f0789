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

   public final void findNode(String var1) {
      List var2;
      TreePath selectedPath;
      boolean var3 = (selectedPath = this.menuTree.getSelectionPath()) != null && selectedPath.getLastPathComponent() instanceof DefaultMutableTreeNode;
      this.collectNodes((DefaultMutableTreeNode)this.menuTree.getModel().getRoot(), var2 = new ArrayList<>());
      int var4 = 0;
      if(!this.firstSearch && var3) {
         var4 = var2.indexOf((DefaultMutableTreeNode)selectedPath.getLastPathComponent()) + 1;
      }

      var1 = var1.toUpperCase();

      int var6;
      for(var6 = var4; var6 < var2.size(); ++var6) {
         DefaultMutableTreeNode var8;
         NamedBillMenuItem var5 = (NamedBillMenuItem)(var8 = (DefaultMutableTreeNode)var2.get(var6)).getUserObject();
         String var7;
          if(var5.Text == null) {
            var7 = "";
         } else {
            var7 = var5.Text.toUpperCase();
         }

         if(var7.contains(var1.toUpperCase())) {
            selectedPath = new TreePath(var8.getPath());
            this.menuTree.setSelectionPath(selectedPath);
            this.menuTree.scrollPathToVisible(selectedPath);
            break;
         }
      }

      this.firstSearch = false;
   }

   private void collectNodes(DefaultMutableTreeNode var1, List var2) {
      for(int var3 = 0; var3 < var1.getChildCount(); ++var3) {
         DefaultMutableTreeNode var4;
         var2.add(var4 = (DefaultMutableTreeNode)var1.getChildAt(var3));
         if(var4.getChildCount() > 0) {
            this.collectNodes(var4, var2);
         }
      }

   }

   public final void addAllMenuItem(BillMetaLinkedTable var1) {
      this.menuTree.reloadMenu();
   }

   public final void deleteAllMenuItem(String var1) {
      this.menuTree.reloadMenu();
   }

   public final void modifyAllMenuItem(String var1, String var2, String var3) {
      this.menuTree.reloadMenu();
   }
}
