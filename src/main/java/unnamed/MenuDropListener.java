/*
 * Handles drops of menu-tree nodes onto another node of a JTree, moving the node and keeping the
 * BillMenuItem model in step. Only drop does any work; the other listener callbacks are empty. A
 * drop is refused when there is no transferable node or no tree path at the drop point. It is also
 * refused when the target is the root or when checkNodeValid rejects it. An accepted drop relinks
 * the tree node and the menu item. When the subsystem changes, the affected BillCommands are moved
 * between the per-subsystem collections held in commandCollections.
 */
package unnamed;

import com.vellelia.myerp.billmeta.menu.BillCommand;
import com.vellelia.myerp.billmeta.menu.BillCommandCollection;
import com.vellelia.myerp.billmeta.menu.BillMenuItem;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.ui.JOptionPaneEx;

import java.awt.Component;
import java.awt.List;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public final class MenuDropListener implements DropTargetListener {

	/**
	 * Command collections looked up by a menu item's SubSysCode; moveCommands casts each value to
	 * BillCommandCollection.
	 */
	HashMapKeyIgnoreCase commandCollections = new HashMapKeyIgnoreCase();

	/**
	 * Root pane of the menu tree panel, used as the parent for the conflict dialog.
	 */
	private JComponent frameComponent = null;
	
	/**
	 * Passed to BillCommandUtil.removeCommand when commands leave their old subsystem.
	 */
	private MenuTreePanel menuTree = null;
	public MenuDropListener(HashMapKeyIgnoreCase commandCollections, MenuTreePanel commandTreePanel) {
		this.menuTree = commandTreePanel;
		this.frameComponent = SwingUtilities.getRootPane(commandTreePanel);
		this.commandCollections = commandCollections;
	}

	/**
	 * Drag feedback callbacks are left empty; all checks happen on drop.
	 */
	@Override
	public final void dragEnter(DropTargetDragEvent e) {

	}

	@Override
	public final void dragOver(DropTargetDragEvent e) {

	}

	@Override
	public final void dropActionChanged(DropTargetDragEvent e) {

	}

	@Override
	public final void dragExit(DropTargetEvent e) {

	}

	/**
	 * Each early exit calls dropComplete(false), so the drag source is told that the move did not
	 * happen.
	 */
	@Override
	public final void drop(DropTargetDropEvent e) {
		DefaultMutableTreeNode droppedObject = null;
		Transferable trans = e.getTransferable();
		if (trans.isDataFlavorSupported(NodeTransferable.dataFlavor)) {
			try {
				// The drop must be accepted before getTransferData is called; if reading the data
				// throws, droppedObject stays null and the drop fails below.
				e.acceptDrop(DnDConstants.ACTION_MOVE);
				droppedObject = (DefaultMutableTreeNode) trans.getTransferData(NodeTransferable.dataFlavor);
			} catch (Exception eu) {
				eu.printStackTrace();
			}
		}
		if (droppedObject == null) {
			e.dropComplete(false);
			return;
		}

		Component comp = null;
		DropTarget target = (DropTarget) e.getSource();
		if (!((comp = target.getComponent()) instanceof JTree)) {
			e.dropComplete(false);
			return;
		}
		JTree tree = (JTree) comp;
		TreePath path = tree.getPathForLocation((int) e.getLocation().getX()
				, (int) e.getLocation().getY());
		if (path == null) {
			e.dropComplete(false);
			return;
		}
		DefaultMutableTreeNode target2 = (DefaultMutableTreeNode) path.getLastPathComponent();
		boolean canDrop = this.checkNodeValid(droppedObject, target2);
		if (!canDrop) {
			e.dropComplete(false);
			return;
		}
		// A target without a parent is the tree root, and items may not be dropped directly under
		// it.
		if (target2.getParent() == null) {
			e.dropComplete(false);
			return;
		}

		// DefaultMutableTreeNode.add first detaches the node from its old parent, so this single
		// call moves the node in the tree.
		target2.add(droppedObject);
		((DefaultTreeModel) tree.getModel()).reload(target2);
		BillMenuItem menu2 = (BillMenuItem) droppedObject.getUserObject();
		BillMenuItem menu3 = (BillMenuItem) target2.getUserObject();

		// moveCommands must run before SubSysCode is overwritten, because it compares the old and
		// new subsystem codes to decide whether anything moves.
		this.moveCommands(menu2, menu3);

		menu2.SubSysCode = menu3.SubSysCode;
		menu3.Add(menu2);
		menu2.setParentItem(menu3);
		// Descendants of the moved item take the target's subsystem code, as the moved item itself
		// did above.
		this.setSubSysCode(menu3, menu2.iterator());
		e.dropComplete(true);
	}

	/**
	 * Menu items are compared by SubSysCode, Text and Command, ignoring case, instead of by
	 * identity. A different item with the same three values therefore counts as the same item.
	 */
	private boolean checkNodeValid(final DefaultMutableTreeNode node1, final DefaultMutableTreeNode node2) {
		if (node1 == null || node2 == null) {
			return false;
		}
		BillMenuItem menu1 = (BillMenuItem) node2.getUserObject();
		BillMenuItem menu2 = (BillMenuItem) node1.getUserObject();
		// 不能拖到与自身相同的菜单项上
		if (VariantConvertor.toString(menu1.SubSysCode).equalsIgnoreCase(VariantConvertor.toString(menu2.SubSysCode))
				&& VariantConvertor.toString(menu1.Text)
						.equalsIgnoreCase(VariantConvertor.toString(menu2.Text))
				&& VariantConvertor.toString(menu1.Command)
						.equalsIgnoreCase(VariantConvertor.toString(menu2.Command))) {
			return false;
		}

		// 不能拖到自身的下级节点中
		DefaultMutableTreeNode temp = node2;
		boolean targetIsDescendant = false;
		// Walking up from the target and finding the dragged item among its ancestors means the
		// drop would place the item inside its own subtree.
		while ((temp = (DefaultMutableTreeNode) temp.getParent()) != null) {
			if (temp.getUserObject() instanceof BillMenuItem) {
				final BillMenuItem menu3 = (BillMenuItem) temp.getUserObject();
				if (VariantConvertor.toString(menu3.SubSysCode).equalsIgnoreCase(VariantConvertor.toString(menu2.SubSysCode))
						&& VariantConvertor.toString(menu3.Text)
								.equalsIgnoreCase(VariantConvertor.toString(menu2.Text))
						&& VariantConvertor.toString(menu3.Command)
								.equalsIgnoreCase(VariantConvertor.toString(menu2.Command))) {
					targetIsDescendant = true;
					break;
				}
			}
		}
		if (targetIsDescendant) {
			return false;
		}
		
		// Passing this check can still fail if the target already has a child with the same text
		// and command; that case shows a dialog.
		return checkNodeConflict(node1, node2, frameComponent);
	}

	/**
	 * Depth-first; appends each descendant's Command to the given AWT List and returns that same
	 * list.
	 */
	private List collectCommandNames(final Iterator i, List parents) {
		while (i.hasNext()) {
			BillMenuItem curMenu = (BillMenuItem) i.next();
			parents.add(curMenu.Command);
			if (curMenu.Count() > 0) {
				this.collectCommandNames(curMenu.iterator(), parents);
			}
		}
		return parents;
	}

	/**
	 * Does nothing when both items share a subsystem. Otherwise it gathers the dragged item's
	 * command (if not blank) and all descendant commands. For each name, the first matching
	 * command in the old collection is moved into the new one.
	 */
	private void moveCommands(BillMenuItem menu1, BillMenuItem menu2) {
		BillCommandCollection old = (BillCommandCollection) this.commandCollections.get(menu1.SubSysCode);
		BillCommandCollection cur = (BillCommandCollection) this.commandCollections.get(menu2.SubSysCode);
		BillCommandCollection moveList = new BillCommandCollection();
		List parents = new List();
		if (!menu1.SubSysCode.equalsIgnoreCase(menu2.SubSysCode)) {
			if (menu1.Command != null && !StringUtil.isBlankOrNull(menu1.Command))
				parents.add(menu1.Command);

			parents = this.collectCommandNames(menu1.iterator(), parents);

			// The count is taken once before the loop, while removeCommand shrinks the old
			// collection inside it; the null check on Item(j) guards those lookups.
			final int subCmdCount = old.Count();
			for (int i = 0; i < parents.getItemCount(); ++i) {
				for (int j = 0; j < subCmdCount; ++j) {
					if (old.Item(j) != null
							&& parents.getItem(i).equalsIgnoreCase(old.Item(j).Name)) {
						moveList.Add(old.Item(j));
						// The break stops after the first match by name, so only one command per
						// collected name leaves the old collection.
						BillCommandUtil.removeCommand(menuTree, old, parents.getItem(i));
						break;
					}
				}
			}
			if (menu2.SubSysCode.equalsIgnoreCase(menu2.SubSysCode))
				for (int i = 0; i < moveList.Count(); ++i) {
					// A command is added to the new collection only if none with that name is
					// already there, so duplicate names are not created.
					final BillCommand oneCmd = BillCommandUtil.findCommand(cur, moveList.Item(i).Name);
					if (oneCmd == null)
						cur.Add(moveList.Item(i));
				}
		}
	}

	/**
	 * Recursively sets every descendant of the iterated items to the subsystem code of menu1.
	 */
	private void setSubSysCode(final BillMenuItem menu1, final Iterator i) {
		while (i.hasNext()) {
			final BillMenuItem menu2 = (BillMenuItem) i.next();
			menu2.SubSysCode = menu1.SubSysCode;
			if (menu2.Count() > 0) {
				this.setSubSysCode(menu1, menu2.iterator());
			}
		}
	}
	
	/**
	 * Returns false and shows a message dialog when any direct child of node2 has the same Text
	 * and Command as node1, compared ignoring case; SubSysCode is not compared here.
	 */
	static boolean checkNodeConflict(final DefaultMutableTreeNode node1, final DefaultMutableTreeNode node2, Component frameComponent) {
		BillMenuItem menu1 = (BillMenuItem) node1.getUserObject();
		for (int i = 0, n = node2.getChildCount(); i < n; i++) {
			DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) node2.getChildAt(i);
			BillMenuItem childMenu = (BillMenuItem) childNode.getUserObject();
			if (VariantConvertor.toString(menu1.Text).equalsIgnoreCase(VariantConvertor.toString(childMenu.Text))
					&& VariantConvertor.toString(menu1.Command).equalsIgnoreCase(VariantConvertor.toString(childMenu.Command))) {
				JOptionPaneEx.showMessageDialog(frameComponent, 
						"相同节点下的菜单项的名称和命令不能全相同!\r\n请检查!", "提示",
	                    JOptionPane.INFORMATION_MESSAGE);
				return false;
			}
		}
		return true;
	}
}
