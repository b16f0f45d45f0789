/*
 * Renders a dictionary tree row as the inherited check box and label. Each call reads the item's
 * icon from the model, maps the tree's selection state onto the check box model in multi-selection
 * mode, and sets the colours, font, text and focus. The method returns this same component for
 * every row, so each call fully overwrites the previous row's settings. It can optionally resize
 * the tree's rows to its preferred height.
 */
package com.vellelia.myerp.billform.diccombo;

import com.vellelia.myerp.billform.AbstractTreeCellRenderer;
import com.vellelia.myerp.billform.State;
import com.vellelia.myerp.billform.TreeLabel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JTree;

/**
 * 说明:字典树内容控件
 */
public class DicCellRenderer extends AbstractTreeCellRenderer {

	private static final long serialVersionUID = 1L;
	private boolean _resetHeight = false;

	public DicCellRenderer() {
		super();
	}

	/**
	 * Passes the single-selection flag to the superclass and makes both the panel and the check
	 * box non-focusable.
	 */
	public DicCellRenderer(boolean isSingle, boolean resetHeight) {
		super(isSingle);

		this._resetHeight = resetHeight;
		setFocusable(false);
		check.setFocusable(false);
	}

	public Dimension getCheckBoxSize() {
		return check.getSize();
	}

	public AbstractButton getCheckBox() {
		return check;
	}

	public void setShowCheck(boolean showCheck) {
		check.setVisible(showCheck);
	}

	/**
	 * Multi selection shows the check box, single selection hides it.
	 */
	public void setSingleSelectionMode(boolean singleSelectionMode) {
		this.singleSelectionMode = singleSelectionMode;
		setShowCheck(!singleSelectionMode);
	}

	protected JCheckBox createCheck() {
		return new JCheckBox();
	}

	protected TreeLabel createLabel() {
		return new TreeLabel();
	}

	public static final Color D_GCOLOR = new Color(0, 0, 0xFF);
	public static final Color D_BCOLOR = new Color(0x0A, 0x24, 0x6A);

	/*
	 * 取单元格渲染行为
	 * 
	 * @see javax.swing.tree.TreeCellRenderer#getTreeCellRendererComponent(javax.
	 * swing.JTree, java.lang.Object, boolean, boolean, boolean, int, boolean)
	 */
	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
			boolean isLeaf, int row, boolean hasFocus) {

		// The tree must be a JDicTree with a DicTreeModel and the value a DicTreeItem; otherwise
		// these casts throw ClassCastException.
		JDicTree dt = (JDicTree) tree;
		DicTreeModel model = (DicTreeModel) dt.getModel();

		setEnabled(tree.isEnabled());

		DicTreeItem itm = (DicTreeItem) value;

		Icon icon = model.getIcon(itm.id);

		// 多选模式下设置复选框状态
		if (singleSelectionMode == false) {
			State state = dt.getNodeSelectionState(itm);

			ButtonModel modelx = check.getModel();

			// Unselected clears pressed, armed and selected. Every other state sets pressed and
			// selected, and only the partial state, where children are selected but the node is
			// not, also sets armed.
			if (state == State.NOT_SELECTED) {
				modelx.setPressed(false);
				modelx.setArmed(false);
				modelx.setSelected(false);
			} else {
				modelx.setPressed(true);

				if (state == State.NOT_SELECTED_CHILD_SELECTED) {
					modelx.setArmed(true);
				} else {
					modelx.setArmed(false);
				}

				modelx.setSelected(true);
			}
		}

		// 设置控件外观，
		Color background = null;

		int rolloverRowIndex = -1;

		if (row == rolloverRowIndex) {
			background = RCOLOR;
		} else {
			background = Color.WHITE;
		}
		// 设置控件样式
		label.setFont(tree.getFont());

		// 设置控件文本
		String txt = itm.caption;
		label.setText(txt);

		label.setSelected(selected);

		Color foreground = null;

		// Selected rows get white text on D_BCOLOR; other rows get black text on white.
		if (selected) {
			foreground = Color.WHITE;

			background = D_BCOLOR;
		}

		// 设置颜色值
		if (foreground == null) {
			foreground = Color.BLACK;
		}
		if (background == null) {
			background = Color.WHITE;
		}

		label.setForeground(foreground);

		setBackground(background);

		label.setFocus(hasFocus);
		label.setIcon(icon);

		// 调整行高
		if (_resetHeight) {
			// Each render sets the tree's row height to this renderer's preferred height, so rows
			// take the height of the most recently rendered row.
			int h = getPreferredSize().height;
			tree.setRowHeight(h);
		}

		return this;
	}
}
