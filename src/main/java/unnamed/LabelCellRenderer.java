/*
 * Renders a table cell by returning the cell value itself, which must be a JLabel. Selection and
 * focus state are not applied, and a value of any other type throws ClassCastException.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**直接以单元格值中的JLabel作为渲染组件.*/
final class LabelCellRenderer extends JLabel implements TableCellRenderer {
	public LabelCellRenderer() {
		super();
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		JLabel L = (JLabel) value;
		return L;
	}

}
