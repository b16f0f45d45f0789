/*
 * Handles confirmation of the add-menu-item dialog. It reads the property grid and rejects a blank
 * TEXT, a blank SubSysCode on the root item, or a sibling with the same text, command and
 * SubSysCode. Otherwise it builds a BillMenuItem under the current item and creates or updates the
 * named command in the per-SubSysCode command collection. It then appends a matching tree node
 * under the selected tree node and closes the dialog. The item model uses the node's current item
 * while the tree uses its current selection, so both describe the same parent only when they
 * agree.
 */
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

final class AddMenuItemListener implements ActionListener {
	private NodeAddDialog dialog;

	AddMenuItemListener(NodeAddDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		// Grid values sit in column 1, one property per row: 1 TEXT, 2 command name, 3 condition,
		// 4 ProgID, 5 command string, 6 SubSysCode.
		if (StringUtil.isBlankOrNull(this.dialog.formPanel.grid.getModel()
				.getValueAt(1, 1))) {
			JOptionPane.showMessageDialog(this.dialog,
					"TEXT属性值不能为空", "提示", JOptionPane.ERROR_MESSAGE);
			return;
		}
		BillFormGrid2 grid = this.dialog.formPanel.grid;
		BillFormTableModel2 model = grid
				.getModel();
		String text = model.getValueAt(1, 1).toString();
		String commandName = model.getValueAt(2, 1).toString();
		String subSysCode = model.getValueAt(6, 1).toString();
		boolean valid = true;
		// SubSysCode is required only when adding directly under the root menu; elsewhere a blank
		// value is inherited from the parent item further down, and the sibling check runs
		// instead.
		if ((this.dialog.node.getCurrentItem() == this.dialog.node.getAllMenu())
				&& (StringUtil.isBlankOrNull(subSysCode))) {
			valid = false;
			JOptionPane.showMessageDialog(this.dialog,
					"根节点SubSysCode属性值不能为空!", "提示", JOptionPane.ERROR_MESSAGE);
		} else {
			// The duplicate check goes through every existing child of the selected tree node and
			// compares case-insensitively, so text "Save", command "save", SubSysCode "fi" clashes
			// with a sibling holding "SAVE", "Save", "FI".
			DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) this.dialog.node
					.getCurrentSelection().getLastPathComponent();
			for (int i = 0; i < selectedNode.getChildCount(); i++) {
				DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) selectedNode
						.getChildAt(i);
				BillMenuItem sibling = (BillMenuItem) childNode
						.getUserObject();
				// The grid's own SubSysCode is compared here, before any inheritance from the
				// parent is applied.
				if ((text.equalsIgnoreCase(sibling.Text))
						&& (commandName.equalsIgnoreCase(sibling.Command))
						&& (subSysCode.equalsIgnoreCase(sibling.SubSysCode))) {
					valid = false;
					JOptionPaneEx.showMessageDialog(this.dialog,
							"相同节点下的菜单项的名称和命令不能全相同!\r\n请检查!", "提示", JOptionPane.INFORMATION_MESSAGE);
					break;
				}
			}
		}
		if (!valid)
			return;

		grid = this.dialog.formPanel.grid;
		model = grid
				.getModel();
		text = model.getValueAt(1, 1).toString();
		commandName = model.getValueAt(2, 1).toString();
		String condition = model.getValueAt(3, 1).toString();
		String progID = model.getValueAt(4, 1).toString();
		String commandString = model.getValueAt(5, 1).toString();
		subSysCode = model.getValueAt(6, 1).toString();
		// Commands are grouped per SubSysCode. This lookup uses the item's final SubSysCode, which
		// may be inherited, as does the registration below.
		BillCommandCollection commands = (BillCommandCollection) this.dialog.node
				.getCommandsBySubSys().get(StringUtil.isBlankOrNull(subSysCode)
						? this.dialog.node.getCurrentItem().SubSysCode : subSysCode);
		// A SubSysCode with no collection yet gets a fresh one, which is stored in the map further
		// down once the item has been added.
		if (commands == null)
			commands = new BillCommandCollection();
		BillMenuItem menuItem = new BillMenuItem();
		menuItem.Text = text;
		menuItem.Command = commandName;
		menuItem.Condition = condition;
		menuItem.SubSysCode = subSysCode;
		if (StringUtil.isBlankOrNull(menuItem.SubSysCode))
			menuItem.SubSysCode = this.dialog.node.getCurrentItem().SubSysCode;
		// The link is made from both sides, so the new item knows its parent and the parent lists
		// the new item.
		menuItem.setParentItem(this.dialog.node.getCurrentItem());
		this.dialog.node.getCurrentItem().Add(menuItem);
		// A blank command name adds the menu item without touching any command. Otherwise an
		// existing command with that name, found by findCommand, is overwritten in place, so the
		// grid's ProgID and command string replace its earlier values.
		if (!StringUtil.isBlankOrNull(commandName)) {
			BillCommand billCommand = BillMenuCommands.findCommand(
					commands, commandName);
			if (billCommand == null) {
				billCommand = new BillCommand();
				commands.Add(billCommand);
			}
			billCommand.Name = commandName;
			billCommand.ProgID = progID;
			billCommand.CommandString = commandString;
		}
		// Only a newly created collection needs storing, because an existing one was fetched from
		// this same map under the same key and was changed in place.
		if (!this.dialog.node.getCommandsBySubSys().containsKey(
				menuItem.SubSysCode)) {
			this.dialog.node.getCommandsBySubSys().put(
					menuItem.SubSysCode,
					commands);
		}
		DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(
				menuItem);
		newNode.setAllowsChildren(true);

		TreePath selectionPath = this.dialog.node.getCurrentSelection();
		DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) selectionPath
				.getLastPathComponent();

		// Index getChildCount() places the new node after all existing children of the selected
		// node.
		this.dialog.node.getTreeModel().insertNodeInto(
				newNode, parentNode,
				parentNode.getChildCount());
		this.dialog.node
				.scrollPathToVisible(new TreePath(
						newNode.getPath()));

		// The dialog closes only on success; every validation failure returns earlier and leaves
		// it open for correction.
		this.dialog.dispose();
	}
}
