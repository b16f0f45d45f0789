/*
 * Renders table cells as a centered check box; the one instance is reconfigured and returned for
 * every cell it is asked to draw.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

final class CheckBoxCellRenderer5 extends JCheckBox implements TableCellRenderer {
	private CheckBoxCellRenderer5(BatchCreateStep2Dialog m) {
	}

	@Override
	public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// A null value throws here; parseBoolean ignores case, so "TRUE" ticks the box while "1"
		// or "yes" leave it clear.
		this.setSelected(Boolean.valueOf(Boolean.parseBoolean(value.toString())).booleanValue());
		this.setHorizontalAlignment(SwingConstants.CENTER);
		return this;
	}

	CheckBoxCellRenderer5(BatchCreateStep2Dialog m, byte b) {
		this(m);
	}
}
