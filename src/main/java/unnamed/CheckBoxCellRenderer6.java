/*
 * Draws a table cell as a centered check box, ticked only when the value's string form parses as
 * true. One instance is reused for every cell it renders.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

final class CheckBoxCellRenderer6 extends JCheckBox implements
		TableCellRenderer {

	CheckBoxCellRenderer6(GraphFilterDialog owner) {
	}

	@Override
	public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// "TRUE" ticks the box and "yes" does not. A null value throws on toString.
		boolean b = Boolean.parseBoolean(value.toString());
		setSelected(b);
		setHorizontalAlignment(SwingConstants.CENTER);
		return this;
	}

	/**
	 * The marker is ignored, and the owner is ignored by both constructors.
	 */
	CheckBoxCellRenderer6(GraphFilterDialog owner, byte marker) {
		this(owner);
	}

}
