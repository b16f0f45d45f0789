/*
 * Dialog for adding a menu item, either under the tree's selected node or, in root mode, under the
 * tree root. The editor grid holds the values in column 1: row 1 text, row 2 command, row 3
 * condition, row 4 command string, row 5 subsystem code. On OK the input is checked and a
 * BillMenuItem is built. Its subsystem's command collection is registered in the tree's
 * subSysCommands, the item is added to the parent's menu data, and a command entry is created or
 * updated. Finally a tree node is appended to the parent and scrolled into view.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billmeta.menu.BillCommand;
import com.vellelia.myerp.billmeta.menu.BillCommandCollection;
import com.vellelia.myerp.billmeta.menu.BillMenuItem;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.ui.JOptionPaneEx;
import com.vellelia.myerp.dialog.CustomDialog2;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * 新建节点对话框.
 */
@SuppressWarnings("serial")
public final class NewMenuItemDialog extends CustomDialog2 {
    private BillMenuItemEditor contentPanel = null;
    private MenuTreePanel menuTree = null;
    private boolean rootMode = false;

    /**
     * 构造函数.
     * 
     * @param owner  父窗口(未使用)
     * @param menuTree  菜单树面板
     */
    public NewMenuItemDialog(final Frame owner, MenuTreePanel menuTree) {
        this(null, menuTree, false);
    }

    /**
     * 构造函数.
     * 
     * @param owner  父窗口句柄
     * @param menuTree  菜单树面板
     * @param rootMode  是否根节点模式
     */
    public NewMenuItemDialog(final Frame owner, MenuTreePanel menuTree, boolean rootMode) {
        super(owner, "新增节点", true);
        this.menuTree = menuTree;
        this.rootMode = rootMode;
        this.contentPanel = new BillMenuItemEditor(null, true);
        this.contentPanel.treeNode = this.menuTree;
        if (!this.rootMode) {
	        // In child mode the subsystem code row becomes a read-only label preset to the
	        // selected item's code.
	        this.contentPanel.tableModel.setCellInternalType(5, 1, EControlType.etLABEL);
	        this.contentPanel.tableModel.setValueAt(this.menuTree.selectedItem.SubSysCode, 5, 1);
        }
        this.setSize(800, 600);
        this.setContentPanel(this.contentPanel);
        CustomDialog2.putToCenterScreen(this);
    }

    /**
     * 确认.
     */
    @Override
    public final void okButtonActionPerformed(ActionEvent e) {
    	// Text in row 1 is required in both modes; the dialog stays open when it is blank.
    	if (StringUtil.isBlankOrNull(contentPanel.grid.getModel().getValueAt(1, 1))) {
    		JOptionPane.showMessageDialog(this, "TEXT属性值不能为空", "提示", JOptionPane.ERROR_MESSAGE);
    		return;
    	}
    	
    	String nodeText = contentPanel.grid.getModel().getValueAt(1, 1).toString();
        String nodeCmd = contentPanel.grid.getModel().getValueAt(2, 1).toString();
        String subSysCode = contentPanel.grid.getModel().getValueAt(5, 1).toString();
    	
        // 判断名字与命令是否重复. 
        boolean success = true;
        // Root mode requires a subsystem code, while child mode can fall back to the selected
        // item's code further down.
        if (this.rootMode && StringUtil.isBlankOrNull(subSysCode)) {
        	JOptionPane.showMessageDialog(this, "根节点SubSysCode属性值不能为空!", "提示", JOptionPane.ERROR_MESSAGE);
        	success = false;
        } else {
	        DefaultMutableTreeNode parentNode = null;
	        if (this.rootMode) { // 根节点模式.
	        	parentNode = (DefaultMutableTreeNode) this.menuTree.getModel().getRoot();
	        } else { // 子节点模式. 
	        	parentNode = (DefaultMutableTreeNode) menuTree.getSelectionPath().getLastPathComponent();
	        }
	        for (int i = 0; i < parentNode.getChildCount(); i++) {
	        	DefaultMutableTreeNode curNode = (DefaultMutableTreeNode) parentNode.getChildAt(i);
	        	BillMenuItem curItem = (BillMenuItem) curNode.getUserObject();
	        	// A sibling blocks the new item only when text, command and subsystem code all
	        	// match ignoring case; e.g. "Save" against "save" with the same command and code
	        	// is rejected, but a different command is allowed.
	        	if (nodeText.equalsIgnoreCase(curItem.Text) && nodeCmd.equalsIgnoreCase(curItem.Command) && subSysCode.equalsIgnoreCase(curItem.SubSysCode)) {
	            	JOptionPaneEx.showMessageDialog(this, "相同节点下的菜单项的名称和命令不能全相同!\r\n请检查!", "提示", JOptionPane.INFORMATION_MESSAGE);
	            	success = false;
	            	break;
	        	}
	        }
        }
    	if (!success) return;

    	// 生成数据.
        String menuItemText = this.contentPanel.grid.getModel().getValueAt(1, 1).toString();
        String menuItemCommand = this.contentPanel.grid.getModel().getValueAt(2, 1).toString();
        String menuItemCondition = this.contentPanel.grid.getModel().getValueAt(3, 1).toString();
        String menuItemCommandString = this.contentPanel.grid.getModel().getValueAt(4, 1).toString();
        String menuItemSubSysCode = this.contentPanel.grid.getModel().getValueAt(5, 1).toString();

        // 新建BillMenuItem，并加入当前选中项中.
        BillCommandCollection commands = (BillCommandCollection) this.menuTree.subSysCommands.get(menuItemSubSysCode);
        if (commands == null) {
        	commands = new BillCommandCollection();
        }
        BillMenuItem menuItem = new BillMenuItem();
        menuItem.Text = menuItemText;
        menuItem.Command = menuItemCommand;
        menuItem.Condition = menuItemCondition;
        menuItem.CommandStr = menuItemCommandString;
        menuItem.SubSysCode = menuItemSubSysCode;
        // A blank code falls back to the selected item's code, and that final code is the key
        // checked and stored below.
        if (StringUtil.isBlankOrNull(menuItem.SubSysCode)) {
        	menuItem.SubSysCode = this.menuTree.selectedItem.SubSysCode;
        }
        if (!this.menuTree.subSysCommands.containsKey(menuItem.SubSysCode)) {
        	// Stored only when the key is new, so an existing collection is never replaced.
        	this.menuTree.subSysCommands.put(menuItem.SubSysCode, commands); // 将该SubSysCode管理的节点对应的BillCommandCollection保存在subSysCommands中.
        }
        DefaultMutableTreeNode newChild = new DefaultMutableTreeNode(menuItem);
        newChild.setAllowsChildren(true);
        
        //# 将新节点加入树中. 
        TreePath nodePath = this.menuTree.getSelectionPath();
        DefaultMutableTreeNode parentNode = null;
        if (this.rootMode) { // 根节点模式.
        	parentNode = (DefaultMutableTreeNode) this.menuTree.getModel().getRoot();
        } else { // 子节点模式. 
        	parentNode = (DefaultMutableTreeNode) nodePath.getLastPathComponent();
        }
        // In root mode the data model gets a separate NamedBillMenuItem with the same fields while
        // the tree node keeps menuItem; in child mode menuItem itself goes into the selected item.
        if (this.rootMode) {
			BillMenuItem mi = (BillMenuItem)parentNode.getUserObject();
        	NamedBillMenuItem newItem = new NamedBillMenuItem();
        	newItem.Text = menuItemText;
        	newItem.Command = menuItemCommand;
        	newItem.CommandStr = menuItemCommandString;
        	newItem.Condition = menuItemCondition;
        	newItem.SubSysCode = menuItemSubSysCode;
        	newItem.setParentItem(mi);
        	mi.Add(newItem);
        } else {
        	menuItem.setParentItem(this.menuTree.selectedItem);
        	this.menuTree.selectedItem.Add(menuItem);
        }
        // Commands are matched by name within the subsystem: an existing one is updated in place,
        // otherwise a new one is appended; a blank command adds nothing.
        if (!StringUtil.isBlankOrNull(menuItemCommand)) {
        	BillCommand cmd = BillCommandUtil.findCommand(commands, menuItemCommand);
        	if (cmd == null) {
	            cmd = new BillCommand();
	            commands.Add(cmd);
        	}
            cmd.Name = menuItemCommand;
            cmd.CommandString = menuItemCommandString;
        }
        
        //# 将新创建的节点加入树中.
        DefaultTreeModel treeModel = (DefaultTreeModel) this.menuTree.getModel();
        // Inserting at the current child count appends the node last, and insertNodeInto notifies
        // the tree's listeners of the insertion.
        int insertIndex = parentNode.getChildCount();
        treeModel.insertNodeInto(newChild, parentNode, insertIndex);
        this.menuTree.scrollPathToVisible(new TreePath(newChild.getPath()));
        dispose();
    }

    /**
     * 取消以后触发.
     */
    @Override
    public final void cancelButtonActionPerformed(ActionEvent e) {
        // Runs the base cancel handling, then closes without changing the menu.
        super.cancelButtonActionPerformed(e);
        dispose();
    }
}
