/*
 * Menu design pane for the IDesignPane contract. A split pane shows a BillDesignPanel3 menu tree
 * on the left and a MenuItemEditPanel on the right, and a toolbar holds five buttons, each wired
 * to a listener built with this pane. Unsaved changes are tracked in two places: the tree's form
 * panel dirty flag and the edit area's changed flag. isModified combines the two, and save and
 * cancel both clear them. save writes the whole menu to AllMenus.xml and, unless the menu data was
 * marked complete at construction, writes one sysdef.xml per subsystem key. Many IDesignPane
 * operations, such as copy, undo and doCmd, do nothing here.
 */
package unnamed;

import com.vellelia.myerp.billdesign.base.IDesignCallback;
import com.vellelia.myerp.billdesign.base.IDesignPane;
import com.vellelia.myerp.billdesign.bill.IDesignOptListener;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.dom.IXMLPropertyBag;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.billmeta.menu.BillAllMenu;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.IMetaResourceResolver;
import com.vellelia.myerp.common.KeyIngoreCase;
import com.vellelia.myerp.common.ui.BaseDesignToolBar;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

public final class MenuDesignPane2 extends JPanel implements IDesignPane {
   /**
    * This field is static and every constructor overwrites it, so all instances, including their
    * save calls, use the resolver passed most recently.
    */
   private static IMetaResourceResolver resolver = null;
   private IDesignCallback callback = null;
   private MenuItemEditPanel editArea = null;
   BillDesignPanel3 menuTree = null;
   private BillAllMenu menuData = null;
   private BaseDesignToolBar toolBar = null;
   /**
    * Case-insensitive map from subsystem key to its command bag; save replaces it with the form
    * panel's getCommandsBySubSys result.
    */
   private HashMapKeyIgnoreCase keyedMenus = new HashMapKeyIgnoreCase();
   private BillMetaData billMeta = null;
   private IDesignOptListener listener = null;
   /**
    * Read once in the constructor from billMeta2.MetaAllMenuData; when it is true, save skips
    * writing the per-subsystem files.
    */
   private boolean complete;

   public MenuDesignPane2(IDesignOptListener listener2, BillMetaData billMeta2, IDesignCallback callBack, IMetaResourceResolver mres) {
      this.listener = listener2;
      this.billMeta = billMeta2;
      resolver = mres;
      this.callback = callBack;
      this.setLayout(new FormLayout("fill:pref:grow", "fill:pref:grow"));
      this.toolBar = new BaseDesignToolBar("general", true);
      this.toolBar.setFloatable(false);
      // The edit area is built before the tree because BillDesignPanel3 takes it as a constructor
      // argument.
      this.editArea = new MenuItemEditPanel((BillMenuTree)null, false);
      this.menuTree = new BillDesignPanel3(this.listener, this.billMeta, resolver, this.editArea);
      JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, this.menuTree, this.editArea);
      splitPane.setDividerLocation(250);
      splitPane.setDividerSize(10);
      splitPane.setOneTouchExpandable(true);
      this.add(splitPane, new CellConstraints(1, 1, 1, 1));
      // Each button's normal icon is loaded with true and its disabled icon with false, using the
      // same image name.
      ImageIcon icon = this.callback.loadImage("new_menu_item", true);
      JButton button = new JButton("新增菜单项", icon);
      button.setDisabledIcon(this.callback.loadImage("new_menu_item", false));
      button.setOpaque(false);
      this.toolBar.add(button);
      button.addActionListener(new OpenEditorActionListener(this));
      icon = this.callback.loadImage("delete_menu_item", true);
      button = new JButton("删除菜单项", icon);
      button.setDisabledIcon(this.callback.loadImage("delete_menu_item", false));
      button.setOpaque(false);
      this.toolBar.add(button);
      button.addActionListener(new DelegateRowAction(this));
      icon = this.callback.loadImage("move_up", true);
      button = new JButton("上移", icon);
      button.setOpaque(false);
      button.setDisabledIcon(this.callback.loadImage("move_up", false));
      this.toolBar.add(button);
      button.addActionListener(new DelegateColumnAction(this));
      icon = this.callback.loadImage("move_down", true);
      button = new JButton("下移", icon);
      button.setOpaque(false);
      button.setDisabledIcon(this.callback.loadImage("move_down", false));
      this.toolBar.add(button);
      button.addActionListener(new DelegateCellAction(this));
      icon = this.callback.loadImage("open_link_bill", true);
      button = new JButton("打开单据", icon);
      button.setOpaque(false);
      button.setDisabledIcon(this.callback.loadImage("open_link_bill", false));
      this.toolBar.add(button);
      button.addActionListener(new RefreshActionListener2(this));
      // billMeta2.MetaAllMenuData must be non-null here, or construction fails after the UI has
      // been built.
      this.complete = billMeta2.MetaAllMenuData.complete;
   }

   /**
    * Reloads the tree and then clears both dirty flags, so isModified returns false afterwards.
    */
   public final void cancel() {
      this.menuTree.refresh();
      this.menuTree.getFormPanel().resetDirty();
      this.editArea.changed = false;
   }

   public final void copy() {
   }

   public final void cut() {
   }

   public final void doCmd(int cmd) {
   }

   public final int getActiveToolID() {
      return 0;
   }

   public final Component getToolPane(int index) {
      // The same toolbar is returned for every index.
      return this.toolBar;
   }

   public final void paste() {
   }

   public final void redo() {
   }

   public final void resetStatus() {
   }

   public final void save() {
      // The current item is written back only if its Text is non-null; getCurrentItem itself must
      // be non-null, or this throws.
      if (this.menuTree.getFormPanel().getCurrentItem().Text != null) {
         this.editArea.saveItem(this.menuTree.getFormPanel());
      }

      this.menuTree.getFormPanel().notifyNodeChanged();
      MenuItemEditPanel editPanel = this.editArea;
      BillMenuTree formPanel = this.menuTree.getFormPanel();
      // Sub-commands are cleared across the whole menu before the menu and the per-subsystem
      // commands are read back for writing.
      editPanel.clearSubCommands(formPanel, formPanel.getAllMenu());
      // Both values are refreshed from the form panel just before writing, so the files reflect
      // edits made since construction.
      this.menuData = this.menuTree.getFormPanel().getAllMenu();
      this.keyedMenus = this.menuTree.getFormPanel().getCommandsBySubSys();
      XMLPropertyBag.writeObject(resolver, "AllMenus.xml", "all", "all", this.menuData, 0, 1);
      if (!this.complete) {
         for (KeyIngoreCase keyIgnoreCase : (Set<KeyIngoreCase>)this.keyedMenus.keySet()) {
            String key = keyIgnoreCase.getKey();
            // The path is built with backslash separators, so key "FI" gives
            // "FI\Headline\sysdef.xml".
            String path = key + "\\Headline\\sysdef.xml";
            // The file is created first, and its properties are then written into it.
            resolver.createNewFile(path, 2);
            XMLPropertyBag.writeProperties(resolver, path, "system", "commands", (IXMLPropertyBag)this.keyedMenus.get(key), 0, 2);
         }
      }

      // The dirty flags are cleared only after all writes; if a write throws, they stay set and
      // isModified keeps returning true.
      this.menuTree.getFormPanel().resetDirty();
      this.editArea.changed = false;
      JOptionPane.showMessageDialog(this, "保存成功！请重新设置添加修改项的权限！");
   }

   public final Component toComponent() {
      return this;
   }

   public final void togglePropPane() {
   }

   public final void undo() {
   }

   public final void fireIsViewPropertyChanged(String key, String property, boolean visible) {
   }

   public final boolean isModified() {
      // The pane counts as modified when either the tree or the edit area reports a change.
      return this.menuTree.getFormPanel().isDirty() || this.editArea.changed;
   }

   public final Component getSourcePanel() {
      return null;
   }

   public final void update() {
   }

   public final String getKey() {
      // Constant key, the same for every instance.
      return "##MenuDesignMainPane##";
   }

   public final void endEdit() {
   }

   public final String getTooltip() {
      return null;
   }
}
