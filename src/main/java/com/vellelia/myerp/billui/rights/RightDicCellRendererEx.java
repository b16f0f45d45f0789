/*
 * Renders each node of a RightDicTree as a checkbox beside a label. The checkbox shows the item's
 * exclude flag, and the label's strike-through and icon show the tree's selection state for that
 * node. The same check and label serve every row, so each call resets their text, colours,
 * visibility and enabled state before returning this component.
 */
package com.vellelia.myerp.billui.rights;

import com.vellelia.myerp.billform.State;
import com.vellelia.myerp.billform.diccombo.DicTreeItem;
import com.vellelia.myerp.billform.diccombo.DicTreeModel;
import com.vellelia.myerp.core.ImageLoader;
import com.vellelia.myerp.exception.BKException;

import java.awt.Color;
import java.awt.Component;

import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.UIManager;

/**
 * 带排除勾选渲染
 * 
 */
public class RightDicCellRendererEx extends RightDicCellRenderer {

	private static final long serialVersionUID = 1L;

	/**
	 * 构造
	 * 
	 * @param _singleSelection
	 */
	public RightDicCellRendererEx(boolean _singleSelection){
		// With a null layout, no layout manager positions the check and label.
		this.singleSelectionMode = _singleSelection;
		setLayout(null);
		add(check = createCheck());
		check.setBackground(UIManager.getColor("Tree.textBackground")); //$NON-NLS-1$
		add(label = createLabel());
		label.setForeground(UIManager.getColor("Tree.textForeground")); //$NON-NLS-1$
	}

	/**
	 * 
	 * @param tree
	 * @param value
	 * @param selected
	 * @param expanded
	 * @param leaf
	 * @param row
	 * @param hasFocus
	 * @return
	 * @see javax.swing.tree.TreeCellRenderer#getTreeCellRendererComponent(javax.swing.JTree,
	 *      java.lang.Object, boolean, boolean, boolean, int, boolean)
	 */
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {
		try {
			// A tree of any other class fails this cast, and the failure is rethrown through
			// BKException.dealEx in the catch block.
			RightDicTree t = (RightDicTree) tree;
			setEnabled(t.isEnabled());// 当树控件被disable时，设置enabled为false，从而导致checkbox会显示不可见
			DicTreeItem item = (DicTreeItem) value;
			// 获得图标
			Icon icon = null;
			icon = ((DicTreeModel) t.getModel()).getDictionary().getIcon(item.id);
			// 设置check状态
			ButtonModel checkModel = check.getModel();
			// Pressed and armed are set when the item is not excluded, and selected is set only
			// when it is excluded.
			boolean isExclude = item.isExclude();
			checkModel.setPressed(!isExclude);
			checkModel.setArmed(!isExclude);
			checkModel.setSelected(isExclude);

			boolean groupRight = false;
			// SELECTED gives true and NOT_SELECTED gives false. Every other state gives true, and
			// NOT_SELECTED_CHILD_SELECTED also swaps the dictionary icon for the deleted image.
			if (t.getNodeSelectionState(item) == State.SELECTED) {// 在表中
				groupRight = true;
			} else if (t.getNodeSelectionState(item) == State.NOT_SELECTED) {
				// 未勾选
				groupRight = false;
			} else {
				if (t.getNodeSelectionState(item) == State.NOT_SELECTED_CHILD_SELECTED) {
					icon = ImageLoader.DELETED();
				}
				groupRight = true;
			}
			// Nodes outside the granted set are drawn struck through.
			if (groupRight) {
				label.setStrikeThrough(false);
			} else {
				label.setStrikeThrough(true);
			}

			label.setFont(t.getFont());
			String stringValue = item.caption;
			label.setText(stringValue);
			label.setSelected(selected);
			label.setFocus(hasFocus);
			if (icon != null) {
				label.setIcon(icon);
			}
			label.setOpaque(true);
			label.setOnwnerDraw(true);
			if (selected) {
				label.setForeground(Color.white);
				label.setBackground(BACKCOLOR);
			} else {
				label.setForeground(Color.black);
				label.setBackground(Color.white);
			}
			// The check is shown only for nodes inside the granted set, and never on row 0.
			check.setVisible(groupRight);
	
			if(row==0){
				check.setVisible(false);
			}
		
			check.setEnabled(t.isEditable());
			// Excluded rows below row 0 turn orange, replacing the background chosen just above,
			// even on a selected row.
			if(isExclude&&row>0){
				label.setBackground(Color.ORANGE);
			}
			label.setEnabled(t.isEditable());	//设置label的编辑态
			// The row height is reset to this renderer's preferred height on every paint.
			t.setRowHeight(getPreferredSize().height);
			return this;
		} catch (Throwable e) {
			throw BKException.dealEx(e);
		}
	}

}
