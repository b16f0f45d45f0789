/*
 * Draws table cells centred and greyed out as disabled, then lets the default renderer apply the
 * value, selection and focus styling.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

final class CenterCellRenderer extends DefaultTableCellRenderer {
	final public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int rowIndex, int colIndex) {
		// Alignment and enabled state are set again on every call because the default renderer
		// returns itself as the component for every cell.
		this.setHorizontalAlignment(SwingConstants.CENTER);
		this.setEnabled(false);
		return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, rowIndex, colIndex);
	}
}
