/*
 * Builds a Swing designer pane for the menu tree. A toolbar sits on top, and below it a split pane
 * shows the tree on the left and the item editor on the right. The editor and the tree hold
 * references to each other, and both share the modify callback. save writes the root menu to
 * AllMenus.xml through XMLPropertyBag, but only when the callback reports changes, and then clears
 * the modified flag. Most other IDesignPane methods are empty or return null, 0 or false.
 */
package unnamed;

import com.vellelia.myerp.billdesignapp.DesignerImageBroker;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.billmeta.menu.BillAllMenu;
import com.vellelia.myerp.common.ui.BaseDesignToolBar;
import com.vellelia.myerp.uicontroldesign.base.BillDesignSetting;
import com.vellelia.myerp.uicontroldesign.base.IDesignPane;
import com.vellelia.myerp.uicontroldesign.base.ModifyStatusCallback;
import com.vellelia.myerp.uicontroldesign.editorpane.IConfigChangedListener;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

public final class MenuDesignPane extends JPanel implements IDesignPane{
	private BillMenuItemEditor menuEditor = null;
	MenuTreePanel menuTree = null;
	private BaseDesignToolBar toolBar = null;
	private ModifyStatusCallback modifyCallback = null;
	/**
	 * The actions receive this during field initialisation, before the constructor body runs.
	 */
	private javax.swing.Action addRootAction = new OpenDialogAction(this);
	private javax.swing.Action addItemAction = new AddChildNodeAction(this);
	/**
	 * The delete, move up and move down buttons all share this one action.
	 */
	private javax.swing.Action menuItemAction = new ForwardingAction2(this);
	
	public MenuDesignPane(ModifyStatusCallback modifyCallback) {
		super();
		this.modifyCallback = modifyCallback;
		// There is one growing column. The first row is sized to the toolbar, and the second row
		// grows to hold the split pane.
		this.setLayout(new FormLayout("fill:pref:grow", "P,fill:pref:grow"));

		this.toolBar = new BaseDesignToolBar("normal", false);
		this.toolBar.setFloatable(false);
		JButton button = createToolButton("添加总节点", "new_menu_item", addRootAction);
		this.toolBar.add(button);
		button = createToolButton("添加菜单项", "new_menu_item", addItemAction);
		this.toolBar.add(button);
		button = createToolButton("删除菜单项", "delete_menu_item", menuItemAction);
		this.toolBar.add(button);
		button = createToolButton("上移", "move_up", menuItemAction);
		this.toolBar.add(button);
		button = createToolButton("下移", "move_down", menuItemAction);
		this.toolBar.add(button);
		this.add(this.toolBar, new CellConstraints(1, 1));

		// The editor is created before the tree because MenuTreePanel takes the editor in its
		// constructor.
		this.menuEditor = new BillMenuItemEditor(this.modifyCallback, false);
		this.menuTree = new MenuTreePanel(this.modifyCallback, this.menuEditor);
		// The back-reference is set only after both objects exist, closing the link between editor
		// and tree.
		this.menuEditor.treeNode = this.menuTree;
		JSplitPane sp = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
				new JScrollPane(this.menuTree), this.menuEditor); 
		// The tree side starts 250 pixels wide.
		sp.setDividerLocation(250); 
		sp.setDividerSize(10); 
		sp.setOneTouchExpandable(true); 
		this.add(sp, new CellConstraints(1, 2));
	}

	private static JButton createToolButton(String title,
			String iconName, javax.swing.Action action) {
		// The disabled icon is looked up under the same name with "_disable" appended.
		javax.swing.ImageIcon icon = DesignerImageBroker.getImage(iconName);
		JButton button = new JButton(title, icon);
		javax.swing.ImageIcon disableIcon = DesignerImageBroker
				.getImage(iconName + "_disable");
		button.setDisabledIcon(disableIcon);
		button.setOpaque(false);
		button.setToolTipText(title);
		button.setHorizontalTextPosition(JButton.RIGHT);
		button.setMargin(new Insets(0, 0, 0, 0));
		button.addActionListener(action);
		return button;
	}

	/**
	 * The panel itself is returned here, while getComponent returns null.
	 */
	public Component toComponent() {
		return this;
	}

	public JComponent getComponent() {
		return null;
	}

	public Component getToolPane(int paneID) {
		return null;
	}

	public int getActiveToolID() {
		return 0;
	}

	public void cancel() {
	}

	public void doCmd(int nCmd) {
	}

	public void fireIsViewPropertyChanged(String key, String name, boolean value) {
	}

	@Override
	public void cut() {
		
	}

	@Override
	public void copy() {
		
	}

	@Override
	public void paste() {
		
	}

	@Override
	public void endEdit() {
		
	}

	@Override
	public boolean isModified() {
		
		return false;
	}

	@Override
	public void redo() {
		
	}

	@Override
	public void undo() {
		
	}

	@Override
	public boolean save() {
		// Without recorded modifications nothing is written, but the flag is still cleared below.
		if (this.modifyCallback.isModified()) {
			// The edited item is copied back only when a selected item with non-null Text exists,
			// before the tree node is refreshed.
			if (this.menuTree.selectedItem != null && this.menuTree.selectedItem.Text != null) {
				this.menuEditor.saveMenuItem(this.menuTree);
			}
			this.menuTree.refreshSelectedNode();
			this.menuEditor.clearChildCommands(this.menuTree, this.menuTree.rootMenu);
			BillAllMenu menu = this.menuTree.rootMenu; 
			// The root is marked complete before it is written to the all-menus resource.
			menu.complete = true;
			XMLPropertyBag.writeObject(BillDesignSetting.getAllmenuResourceResolver(), "AllMenus.xml",
					"all",
					"all", menu, 0, 1);
		}
		// The flag is cleared on every call, and the result is always false, even after a write.
		this.modifyCallback.setModified(false);
		return false;
	}

	@Override
	public void resetStatus() {
		
	}

	@Override
	public void togglePropPane() {
		
	}

	@Override
	public void setConfigChangedListener(IConfigChangedListener listener) {
		
	}

	@Override
	public Component getSourcePanel() {
		
		return null;
	}

	@Override
	public void update() {
		
	}

	@Override
	public String getKey() {
		
		return null;
	}

	@Override
	public String getTooltip() {
		
		return null;
	}

}
