/*
 * Tree cell editor for a JDicTree that starts editing only when a mouse press in a multi-selection
 * tree lands on a row's check box. The editor component is the shared renderer, reconfigured for
 * the row, with one item listener and one mouse listener attached to its check box. The editor
 * value is always null, and both static helpers end editing by firing editingStopped.
 */
package com.vellelia.myerp.billform.diccombo;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.EventObject;

import javax.swing.AbstractButton;
import javax.swing.AbstractCellEditor;
import javax.swing.JTree;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreePath;

import unnamed.DicCellCheckBoxListener;
import unnamed.DicCellMouseListener;

/**
 * 说明:字典树单元编辑器
 */
public class DicCellEditor extends AbstractCellEditor implements TreeCellEditor {

	public JDicTree tree = null;
	public DicCellRenderer editorRenderer = null; // 编辑器
	private DicCellRenderer defaultRenderer = null;
	public TreePath editingPath = null;

	private ItemListener itemListener = null;
	private MouseListener mouseListener = null;

	/**
	 * Cleared while the renderer is being configured for the row and set again right after.
	 */
	public boolean rendered = true;

	public DicCellEditor(JDicTree tree, DicCellRenderer renderer) {
		this.tree = tree;
		this.defaultRenderer = renderer;
	}

	/*
	 * 检定是否是编辑单元
	 * 
	 * @see javax.swing.CellEditor#isCellEditable(java.util.EventObject)
	 */

	@Override
	public boolean isCellEditable(EventObject evt) {

		boolean result = false;

		// Single-selection trees are never editable.
		if (tree.isSingleSelection()) {
			return result;
		}

		if (evt instanceof MouseEvent) {

			MouseEvent mouseEvent = (MouseEvent) evt;
			TreePath path = tree.getPathForLocation(mouseEvent.getX(), mouseEvent.getY());

			if (path != null) {

				Rectangle r = tree.getPathBounds(path);

				// Measures the click's x from the row's left edge and accepts it only strictly
				// inside the check box's preferred width, with the box text cleared first. With a
				// box 18 wide, a click 5 pixels into the row edits and one 25 pixels in does not.
				int pointx = mouseEvent.getX() - r.x;

				AbstractButton multiCheckBox = defaultRenderer.getCheckBox();
				multiCheckBox.setText("");

				result = (pointx > 0 && pointx < multiCheckBox.getPreferredSize().width) ? true : false;
			}

		}
		return result;
	}

	@Override
	public Object getCellEditorValue() {
		return null;
	}

	/*
	 * 动态生成控件
	 * 
	 * @see javax.swing.tree.TreeCellEditor#getTreeCellEditorComponent(javax.swing.
	 * JTree, java.lang.Object, boolean, boolean, boolean, int)
	 */

	@Override
	public Component getTreeCellEditorComponent(JTree tree, Object value, boolean selected, boolean expanded,
			boolean leaf, int row) {

		rendered = false;

		// DicCellRenderer returns itself, so the editor component is the default renderer object,
		// drawn as selected and focused.
		editorRenderer = (DicCellRenderer) defaultRenderer.getTreeCellRendererComponent(tree, value, true, expanded,
				leaf, row, true);

		// The path comes from the JDicTree field, not from the tree parameter.
		editingPath = this.tree.getPathForRow(row);

		rendered = true;

		if (itemListener == null) {
			itemListener = new DicCellCheckBoxListener(this);
		}

		if (mouseListener == null) {
			mouseListener = new DicCellMouseListener(this);
		}

		// 增加监听
		editorRenderer.getCheckBox().removeMouseListener(mouseListener);
		// Because the same listener instances are removed before being added, repeated editing of
		// rows leaves at most one copy of each on the check box.
		editorRenderer.getCheckBox().addMouseListener(mouseListener);
		editorRenderer.getCheckBox().removeItemListener(itemListener);
		editorRenderer.getCheckBox().addItemListener(itemListener);

		return editorRenderer;
	}

	/**
	 * Both helpers do the same thing; fireEditingStopped is protected in AbstractCellEditor and
	 * reachable from this subclass's static methods.
	 */
	public static void stopEditing(DicCellEditor editor) {
		editor.fireEditingStopped();
	}

	public static void finishEditing(DicCellEditor editor) {
		editor.fireEditingStopped();
	}

}
