package unnamed;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

final class CenterCellRenderer extends DefaultTableCellRenderer {
	final public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int rowIndex, int colIndex) {
		this.setHorizontalAlignment(0);
		this.setEnabled(false);
		return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, rowIndex, colIndex);
	}
}
