/*
 * Draws dictionary tree rows as a check box plus label. Each row's check state comes from the
 * tree's selection state for that item, and its icon comes from the dictionary by item ID. One set
 * of components is reused for all rows, so each call resets text, font, colours and enabled state.
 */
package com.vellelia.myerp.billui.rights;

import com.vellelia.myerp.billform.State;
import com.vellelia.myerp.billform.diccombo.DicCellRenderer;
import com.vellelia.myerp.billform.diccombo.DicTreeItem;
import com.vellelia.myerp.billform.diccombo.DicTreeModel;
import com.vellelia.myerp.core.ImageLoader;
import com.vellelia.myerp.exception.BKException;

import java.awt.Color;
import java.awt.Component;

import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JTree;

/**
 * 树结点的处理
 * 
 */
class RightDicCellRenderer extends DicCellRenderer {

	private static final long serialVersionUID = 1L;

	RightDicCellRenderer() {
	}

	RightDicCellRenderer(boolean singleSelectionMode) {
		super(singleSelectionMode, true);
	}

	public static final Color BACKCOLOR = new Color(49, 106, 196);

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {
		try {
			RightDicTree t = (RightDicTree) tree;

			setEnabled(tree.isEnabled());

			DicTreeItem item = (DicTreeItem) value;

			Icon icon = null;
			icon = ((DicTreeModel) t.getModel()).getDictionary().getIcon(item.id);

			ButtonModel checkModel = check.getModel();
			boolean checked = false;

			// Three cases: selected gives a plain tick, not selected gives an empty box, and any
			// other state gives a pressed, armed tick that still counts as checked.
			if (t.getNodeSelectionState(item) == State.SELECTED) {
				checkModel.setPressed(false);
				checkModel.setArmed(false);
				checkModel.setSelected(true);
				checked = true;
			} else if (t.getNodeSelectionState(item) == State.NOT_SELECTED) {
				checkModel.setPressed(false);
				checkModel.setArmed(false);
				checkModel.setSelected(false);
				checked = false;
			} else {
				checkModel.setPressed(true);
				checkModel.setArmed(true);
				checkModel.setSelected(true);
				// Only the not-selected-with-selected-child state replaces the dictionary icon
				// with another image.
				if (t.getNodeSelectionState(item) == State.NOT_SELECTED_CHILD_SELECTED) {
					icon = ImageLoader.DELETED();// This is to show
													// semi-selected
				}
				checked = true;
			}

			// Unchecked items are struck through.
			if (checked) {// 选中
				label.setStrikeThrough(false);
			} else
				label.setStrikeThrough(true);
			label.setFont(tree.getFont());
			String stringValue = item.caption;
			label.setText(stringValue);
			label.setSelected(selected);
			label.setFocus(hasFocus);
			// With no dictionary icon, the label keeps the icon set by an earlier row.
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
			// The check box and label follow the tree's editable flag, which overrides the enabled
			// state set from isEnabled above.
			check.setEnabled(tree.isEditable());
			label.setEnabled(tree.isEditable());

			// Row height follows the renderer's preferred size on every paint.
			tree.setRowHeight(getPreferredSize().height);

			return this;

		} catch (Throwable e) {
			// Any error is rethrown as the exception that dealEx returns.
			throw BKException.dealEx(e);
		}

	}
}
