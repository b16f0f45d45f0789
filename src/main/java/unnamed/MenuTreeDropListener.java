/*
 * Drop handler for a menu-item tree that moves a dragged node under the node at the drop point.
 * drop reads the node from the transfer and rejects the drop if the target is missing, is the
 * root, or fails canDrop. Otherwise it attaches the node in both the Swing tree and the
 * BillMenuItem hierarchy. When the subsystem codes differ, copyCommandToDest moves the commands
 * used by the dragged item and its descendants from the old subsystem's collection to the target's
 * in commandsBySubSys. setSubSysCodeRecursive then relabels the moved subtree.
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

public final class MenuTreeDropListener implements DropTargetListener
{
	/**
	 * Maps a subsystem code, looked up without regard to case, to that subsystem's
	 * BillCommandCollection; the constructor replaces it with the caller's map.
	 */
	HashMapKeyIgnoreCase commandsBySubSys = new HashMapKeyIgnoreCase();
	/**
	 * Root pane of the tree, used as the owner of the duplicate-item message in canDrop.
	 */
	private JComponent parentFrame = null;
	private BillMenuTree tree = null;
	public MenuTreeDropListener(HashMapKeyIgnoreCase commandsBySubSys,BillMenuTree tree)
	{
		this.tree = tree;
		this.parentFrame = SwingUtilities.getRootPane(tree);
		this.commandsBySubSys = commandsBySubSys;
	}

	public final void dragEnter(DropTargetDragEvent dtde)
	{
		//如果有拖动里的处理，可以在此添加
	}

	public final void dragOver(DropTargetDragEvent dtde)
	{
		//如果有拖动里的处理，可以在此添加
	}

	public final void dropActionChanged(DropTargetDragEvent e)
	{
		//如果有拖动里的处理，可以在此添加
	}

	public final void dragExit(DropTargetEvent e)
	{
		//如果有拖动里的处理，可以在此添加
	}
	
	public final void drop(DropTargetDropEvent dtde)
	{
		Transferable tr = dtde.getTransferable();
		DefaultMutableTreeNode childNode = null;
		if(tr.isDataFlavorSupported(NodeTransferable.dataFlavor))
		{
			try
			{
				// The drop is accepted as a move before the data is read; if reading fails,
				// childNode stays null and the drop is completed as failed.
				dtde.acceptDrop(DnDConstants.ACTION_MOVE);				
				childNode = ((DefaultMutableTreeNode) tr.getTransferData(NodeTransferable.dataFlavor));
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		if(childNode == null)
		{
			dtde.dropComplete(false);
			return;
		}
		DropTarget dt = (DropTarget)dtde.getSource();
		Component comp = dt.getComponent();
		
		if(!(comp instanceof JTree))
		{
			dtde.dropComplete(false);
			return;
		}
		JTree tree = (JTree)comp;
		TreePath tp = tree.getPathForLocation(dtde.getLocation().x,dtde.getLocation().y);
		if(tp == null)
		{
			dtde.dropComplete(false);
			return;
		}
		DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)tp.getLastPathComponent();
		//判断是否允许拖动
	    boolean bDropOK = canDrop(parentNode, childNode);
	    if (!bDropOK) 
	    {
	    	dtde.dropComplete(false);
	        return;
	    }
	    // Drops on the root node are refused, so moved items always land under a non-root node.
	    if (parentNode.getParent() == null) //根节点
	    {
	    	dtde.dropComplete(false);
	    	return;
	    }
		// DefaultMutableTreeNode.add first detaches the node from its old parent, and reload
		// refreshes only the target subtree.
		parentNode.add(childNode);
		DefaultTreeModel dtm = (DefaultTreeModel)tree.getModel();
		dtm.reload(parentNode);
		BillMenuItem childMenuItem = (BillMenuItem)childNode.getUserObject();
		BillMenuItem parentMenuItem = (BillMenuItem)parentNode.getUserObject();
		// Commands must be moved before the child's SubSysCode is overwritten, because
		// copyCommandToDest reads the child's old code to pick the source collection.
		this.copyCommandToDest(parentMenuItem, childMenuItem);
		childMenuItem.SubSysCode = parentMenuItem.SubSysCode;
		parentMenuItem.Add(childMenuItem);
		childMenuItem.setParentItem(parentMenuItem);
		setSubSysCodeRecursive(parentMenuItem, childMenuItem.iterator());
		dtde.dropComplete(true);
	}
	private void copyCommandToDest(BillMenuItem parentMenuItem,BillMenuItem childMenuItem)
	{
		// parentCode holds the dragged item's current subsystem and childCode the target's; when
		// they are equal there is nothing to move.
		String parentCode = childMenuItem.SubSysCode;
		String childCode = parentMenuItem.SubSysCode;
		if(parentCode.equalsIgnoreCase(childCode))
		{
			return;
		}
		BillCommandCollection srcCmds = (BillCommandCollection)commandsBySubSys.get(parentCode);
		BillCommandCollection destCmds = (BillCommandCollection)commandsBySubSys.get(childCode);
		BillCommandCollection tradeCmds = new BillCommandCollection();
		//复制到目标子系统
	
		List commandsToCopy = new List();
		if(parentCode.equalsIgnoreCase(childCode) == false)
		{
			// The dragged item's own command is kept only if it is non-blank, while
			// collectCommands adds every descendant's command without that filter.
			String myCommand = childMenuItem.Command;
			if(myCommand != null && StringUtil.isBlankOrNull(myCommand) == false)
			{
				commandsToCopy.add(myCommand);
			}
			commandsToCopy = collectCommands(childMenuItem.iterator(), commandsToCopy);
			
			// Each listed name is matched against the source collection, ignoring case and
			// skipping null slots. The first match is added to tradeCmds and removed from the
			// source through MenuCommandUtil.findAndRemoveCommand.
			int count = srcCmds.Count();
			for(int i = 0; i < commandsToCopy.getItemCount(); i ++)
			{
				for(int j = 0; j < count; j ++)
				{
					if(srcCmds.Item(j) == null)
					{
						continue;
					}
					if(commandsToCopy.getItem(i).equalsIgnoreCase(srcCmds.Item(j).Name))
					{
						tradeCmds.Add(srcCmds.Item(j));
						MenuCommandUtil.findAndRemoveCommand(this.tree, srcCmds, commandsToCopy.getItem(i));
						break;
					}
				}
			}
			if(parentMenuItem.SubSysCode.equalsIgnoreCase(childCode))
			{
				// Moved commands are added to the target collection unless it already holds one
				// with the same name, in which case the existing entry is kept.
				for(int i = 0; i < tradeCmds.Count(); i ++)
				{
					BillCommand cmd = MenuCommandUtil.findCommand(destCmds, tradeCmds.Item(i).Name);
					if(cmd == null)
					{
						destCmds.Add(tradeCmds.Item(i));
					}
				}
			}
		}
	}
	
	/**
	 * Depth-first walk that appends each item's Command, with nested items right after their
	 * parent, and returns the same list it was given.
	 */
	private List collectCommands(Iterator items,List commands)
	{
		while(items.hasNext())
		{
			BillMenuItem menuItem = (BillMenuItem)items.next();
			commands.add(menuItem.Command);
			if(menuItem.Count() > 0)
			{
				collectCommands(menuItem.iterator(), commands);
			}			
		}
		return commands;
	}
	/**
	 * Gives every item reachable from items, at any depth, the SubSysCode of rootItem.
	 */
	private void setSubSysCodeRecursive(BillMenuItem rootItem,Iterator items)
	{	
		while(items.hasNext())
		{
			BillMenuItem menuItem = (BillMenuItem)items.next();
			menuItem.SubSysCode = rootItem.SubSysCode;
			if(menuItem.Count() > 0)
			{
				setSubSysCodeRecursive(rootItem, menuItem.iterator());
			}			
		}
	}

	/**
	 * Each check compares SubSysCode, Text and Command as strings, ignoring case. The target must
	 * not equal the dragged item, and no ancestor of the target may equal it. No existing child of
	 * the target may share its Text and Command, and this last case shows a message. Dropping an
	 * item back onto its current parent fails this way, since the item is still one of that
	 * parent's children.
	 */
	private boolean canDrop(DefaultMutableTreeNode parentNode,DefaultMutableTreeNode childNode)
	{
		if(childNode == null)
		{
			return false;
		}
		if(parentNode == null)
		{
			return false;
		}
		BillMenuItem parentMenuItem = (BillMenuItem)parentNode.getUserObject();
		BillMenuItem childMenuItem = (BillMenuItem)childNode.getUserObject();
		if(	VariantConvertor.toString(parentMenuItem.SubSysCode).equalsIgnoreCase(VariantConvertor.toString(childMenuItem.SubSysCode)) &&
				VariantConvertor.toString(parentMenuItem.Text).equalsIgnoreCase(VariantConvertor.toString(childMenuItem.Text)) &&
				VariantConvertor.toString(parentMenuItem.Command).equalsIgnoreCase(VariantConvertor.toString(childMenuItem.Command))
		)
		{
			//不允许拖到与自身相同的节点之下
			return false;
		}
		// 有子节点指向自身或者上级节点的，不允许
		boolean bSuccess = true;
		// Starts at the target's parent because the target itself was checked above; nodes whose
		// user object is not a BillMenuItem are skipped.
		for(DefaultMutableTreeNode pNode = parentNode;(pNode = (DefaultMutableTreeNode)pNode.getParent()) != null;)
		{		
			if(pNode.getUserObject() instanceof BillMenuItem)
			{
				BillMenuItem menuItem = (BillMenuItem)pNode.getUserObject();
				if(VariantConvertor.toString(menuItem.SubSysCode).equalsIgnoreCase(VariantConvertor.toString(childMenuItem.SubSysCode)) &&
				   VariantConvertor.toString(menuItem.Text).equalsIgnoreCase(VariantConvertor.toString(childMenuItem.Text)) &&
				   VariantConvertor.toString(menuItem.Command).equalsIgnoreCase(VariantConvertor.toString(childMenuItem.Command))
			    )
				{
					bSuccess = false;
					break;
				}
			}
		}
		if(bSuccess == false)
		{
		    return false;
		}
	    //同一个节点下，不允许两个菜单项目的名称和命令相同
	    bSuccess = true;
	    BillMenuItem myMenu = (BillMenuItem)childNode.getUserObject();		
	    for(int n = 0; n < parentNode.getChildCount(); n++)
		{
	    	DefaultMutableTreeNode nodeRef = (DefaultMutableTreeNode)parentNode.getChildAt(n);
	    	BillMenuItem nodeRefMenu =(BillMenuItem) nodeRef.getUserObject();
	    	if(VariantConvertor.toString(myMenu.Text).equalsIgnoreCase(VariantConvertor.toString(nodeRefMenu.Text)))
	    	{
	    		if(VariantConvertor.toString(myMenu.Command).equalsIgnoreCase(VariantConvertor.toString(nodeRefMenu.Command)))
	    		{
	    			bSuccess = false;
	    			JOptionPaneEx.showMessageDialog(parentFrame, "相同节点下的菜单项的名称和命令不能全相同!\r\n请检查!", "提示", JOptionPane.INFORMATION_MESSAGE);
	    			break;
	    		}
	    	}
		}
	    if(bSuccess == false)
	    {
	    	return false;
	    }
		return true;//可以放心的移动
	}
	
}
