package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billmeta.menu.BillCommand;
import com.vellelia.myerp.billmeta.menu.BillCommandCollection;
import com.vellelia.myerp.billmeta.menu.BillMenuItem;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.ui.JOptionPaneEx;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Adds a menu item under the selected tree node. Values come from grid column 1: row 1 Text, 2
 * Command, 3 Condition, 4 ProgID, 5 CommandString, 6 SubSysCode.
 */
final class AddMenuItemListener implements ActionListener {
	private NodeAddDialog dialog;

	AddMenuItemListener(NodeAddDialog paramXMLAddDialog) {
		this.dialog = paramXMLAddDialog;
	}

	@Override
	public final void actionPerformed(ActionEvent paramActionEvent) {
		// A blank Text keeps the dialog open so the user can correct it.
		if (StringUtil.isBlankOrNull(this.dialog.formPanel.grid.getModel()
				.getValueAt(1, 1))) {
			JOptionPane.showMessageDialog(this.dialog,
					"TEXT属性值不能为空", "提示", 0);
			return;
		}
		BillFormGrid2 localBillFormGrid2 = this.dialog.formPanel.grid;
		BillFormTableModel2 localBillFormTableModel2 = (BillFormTableModel2) localBillFormGrid2
				.getModel();
		String str1 = localBillFormTableModel2.getValueAt(1, 1).toString();
		String str2 = localBillFormTableModel2.getValueAt(2, 1).toString();
		String str3 = localBillFormTableModel2.getValueAt(6, 1).toString();
		boolean bool = true;
		// The root item requires a SubSysCode. Elsewhere, a sibling with the same Text, Command
		// and SubSysCode, ignoring case, is rejected.
		if ((this.dialog.node.getCurrentItem() == this.dialog.node.getAllMenu())
				&& (StringUtil.isBlankOrNull(str3))) {
			bool = false;
			JOptionPane.showMessageDialog(this.dialog,
					"根节点SubSysCode属性值不能为空!", "提示", 0);
		} else {
			DefaultMutableTreeNode localDefaultMutableTreeNode1 = (DefaultMutableTreeNode) this.dialog.node
					.getCurrentSelection().getLastPathComponent();
			for (int i = 0; i < localDefaultMutableTreeNode1.getChildCount(); i++) {
				DefaultMutableTreeNode localDefaultMutableTreeNode2 = (DefaultMutableTreeNode) localDefaultMutableTreeNode1
						.getChildAt(i);
				BillMenuItem localBillMenuItem1 = (BillMenuItem) localDefaultMutableTreeNode2
						.getUserObject();
				if ((str1.equalsIgnoreCase(localBillMenuItem1.Text))
						&& (str2.equalsIgnoreCase(localBillMenuItem1.Command))
						&& (str3.equalsIgnoreCase(localBillMenuItem1.SubSysCode))) {
					bool = false;
					JOptionPaneEx.showMessageDialog(this.dialog,
							"相同节点下的菜单项的名称和命令不能全相同!\r\n请检查!", "提示", 1);
					break;
				}
			}
		}
		if (!bool)
			return;

		localBillFormGrid2 = this.dialog.formPanel.grid;
		localBillFormTableModel2 = (BillFormTableModel2) localBillFormGrid2
				.getModel();
		str1 = localBillFormTableModel2.getValueAt(1, 1).toString();
		str2 = localBillFormTableModel2.getValueAt(2, 1).toString();
		String str4 = localBillFormTableModel2.getValueAt(3, 1).toString();
		String str5 = localBillFormTableModel2.getValueAt(4, 1).toString();
		String str6 = localBillFormTableModel2.getValueAt(5, 1).toString();
		str3 = localBillFormTableModel2.getValueAt(6, 1).toString();
		String str7 = str3;
		// Commands are grouped per SubSysCode. This lookup uses the grid value, while the
		// registration below uses the item's final SubSysCode, which may be inherited.
		BillCommandCollection localBillCommandCollection = (BillCommandCollection) this.dialog.node
				.getCommandsBySubSys().get(str7);
		if (localBillCommandCollection == null)
			localBillCommandCollection = new BillCommandCollection();
		BillMenuItem localBillMenuItem2 = new BillMenuItem();
		localBillMenuItem2.Text = str1;
		localBillMenuItem2.Command = str2;
		localBillMenuItem2.Condition = str4;
		localBillMenuItem2.SubSysCode = str3;
		// A blank SubSysCode is inherited from the parent item.
		if (StringUtil.isBlankOrNull(localBillMenuItem2.SubSysCode))
			localBillMenuItem2.SubSysCode = this.dialog.node.getCurrentItem().SubSysCode;
		localBillMenuItem2.setParentItem(this.dialog.node.getCurrentItem());
		this.dialog.node.getCurrentItem().Add(localBillMenuItem2);
		if (!StringUtil.isBlankOrNull(str2)) {
			// An existing command with that name is updated in place rather than duplicated.
			BillCommand localBillCommand = BillMenuCommands.findCommand(
					localBillCommandCollection, str2);
			if (localBillCommand == null) {
				localBillCommand = new BillCommand();
				localBillCommandCollection.Add(localBillCommand);
			}
			localBillCommand.Name = str2;
			localBillCommand.ProgID = str5;
			localBillCommand.CommandString = str6;
		}
		// An existing collection is never replaced.
		if (!this.dialog.node.getCommandsBySubSys().containsKey(
				localBillMenuItem2.SubSysCode)) {
			this.dialog.node.getCommandsBySubSys().put(
					localBillMenuItem2.SubSysCode,
					localBillCommandCollection);
		}
		DefaultMutableTreeNode localDefaultMutableTreeNode2 = new DefaultMutableTreeNode(
				localBillMenuItem2);
		localDefaultMutableTreeNode2.setAllowsChildren(true);

		TreePath localTreePath = this.dialog.node.getCurrentSelection();
		DefaultMutableTreeNode localDefaultMutableTreeNode3 = (DefaultMutableTreeNode) localTreePath
				.getLastPathComponent();

		// Inserting through the tree model notifies the view. The new item is appended as the last
		// child.
		this.dialog.node.getTreeModel().insertNodeInto(
				localDefaultMutableTreeNode2, localDefaultMutableTreeNode3,
				localDefaultMutableTreeNode3.getChildCount());
		this.dialog.node
				.scrollPathToVisible(new TreePath(
						localDefaultMutableTreeNode2.getPath()));

		// Closes only after a successful add, since every failed check returns earlier.
		this.dialog.dispose();
	}
}
