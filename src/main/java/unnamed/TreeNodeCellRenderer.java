/*
 * Renders the tree column of a table whose model is a TreeTableModel, drawing each row's node as
 * an indented arrow, icon and text. A single LabelPairPanel is reused for every cell and fully
 * reset on each call.
 */
package unnamed;

import com.vellelia.myerp.uicontroldesign.debug.IIconProvider;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * 一个用来渲染Tree节点的简单渲染器
 * 
 */
class TreeNodeCellRenderer implements TableCellRenderer {

	/**
	 * Both icons are read from UIManager once, when the class loads; if the look and feel has no
	 * "Tree.expandedIcon", the width and height lookups below fail.
	 */
	private static Icon expandedIcon = (Icon) UIManager.get("Tree.expandedIcon");
	private static Icon collapsedIcon = (Icon) UIManager.get("Tree.collapsedIcon");

	/**
	 * Indentation per level is the arrow width, but never less than 16 pixels.
	 */
	public static int indentWidth = Math.max(expandedIcon.getIconWidth(), 16);
	public static int iconHeight = expandedIcon.getIconHeight();;


	public TreeNodeCellRenderer() {
		cellPanel = new LabelPairPanel();
	}

	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {

		table.convertColumnIndexToModel(column);
		
		// The view row is passed straight to nodeAt, so sorting or filtering the table would show
		// the wrong nodes.
		TreeTableModel treeModel = (TreeTableModel) table.getModel();
		TreeNode6 node = treeModel.nodeAt(row);

		// 计算出Level
		int level = node.getDepth();
		// Example in non-flat view: a branch of depth 2 gets level 1 and a gap of one indentWidth,
		// while a leaf of depth 2 gets level 2; the extra level stands in for the missing arrow.
		if (!treeModel.flatView) {
			level -= 1;
		}

		// 默认箭头和图标
		Icon arrow = null;
		Icon icon = null;

		// 如果不是叶子节点，显示一个箭头
        if (!node.isLeaf()) {

			// 如果是展开的，显示一个展开箭头，否则显示一个合拢箭头
			if (node.enabled) {
				arrow = expandedIcon;
			} else {
				arrow = collapsedIcon;
			}
		}else{
			level+=1;
		}

		// 如果节点提供图标，那么显示该图标
		if (node instanceof IIconProvider) {
			icon = ((IIconProvider) node).getIcon();
		} 
		
		// Every property is set again here, because the shared panel still carries the state of
		// the previously rendered cell.
		cellPanel.setOpaque(true);
		String text = node.toString();
		cellPanel.iconLabel.setIcon(arrow);
		cellPanel.textLabel.setIcon(icon);
		cellPanel.textLabel.setText(text);
		cellPanel.gap = level * indentWidth;
		cellPanel.setBackground(node.getColor());

		return cellPanel;
	}

	private LabelPairPanel cellPanel;
}
