/*
 * Tree UI delegate that lets a mouse press change the tree's selection only when it lands inside
 * the clicked row's node bounds. In multi-select mode those bounds are cut to the check box width,
 * so only clicks on the check box count.
 */
package com.vellelia.myerp.billui.common;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.TreePath;

import unnamed.MultiSelectTreeCellRenderer;

/**
 * 重写树UI的特殊选择处理 
 *
 */
class MultiSelectTreeUI extends BasicTreeUI{
	
	private MultiSelectTree treeOwner = null;
	
	/**
	 * 构造函数
	 * @param tree 属主单候选树类
	 */
	public MultiSelectTreeUI(MultiSelectTree tree) {
		this.treeOwner = tree;
	}
	
	@Override
	protected void selectPathForEvent(TreePath path, MouseEvent e) {
		// 仅当点击位置落在节点的有效区域内时才触发选择
		int x = e.getX();
		int y = e.getY();
		int selectedRow = -1;
		TreePath clickedPath = null;
		// The closest path is returned even for a click beside or below the rows, which is why the
		// bounds test follows.
		clickedPath = tree.getClosestPathForLocation(x, y);
		
		if (clickedPath != null) {
			Rectangle pathBounds = tree.getPathBounds(clickedPath);
			if (pathBounds != null) {
				if (!treeOwner.isSingleSelect()) {
					// 非单选状态下，那么仅在复选框上点击才有效
					pathBounds.width = ((MultiSelectTreeCellRenderer) treeOwner.getCellRenderer()).getCheckBoxSize().width;
				}

				if (x >= pathBounds.x && x < pathBounds.x + pathBounds.width && y >= pathBounds.y
						&& y < pathBounds.y + pathBounds.height) {
					selectedRow = tree.getRowForPath(clickedPath);
				}
			}
		}
		
		if (selectedRow != -1) {
			super.selectPathForEvent(path, e);
		}
	}
}
