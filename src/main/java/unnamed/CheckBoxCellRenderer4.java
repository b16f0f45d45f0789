package unnamed;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

//
// Cell renderer subclass for checkbox
//
final class CheckBoxCellRenderer4 extends JCheckBox implements TableCellRenderer {
    // Constructor
    // @param container owning dialog
    CheckBoxCellRenderer4(BatchCreateStep1Dialog container) {
        super();
    }

	// GetTableCellRendererComponent function for obtaining cell renderer component
	// @param table table data
	// @param value value object
	// @param isSelected selected flag
	// @param hasFocus focus exist
	// @param row row index
	// @param column column index
	@Override
	public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// Value must be a non-null Boolean: any other type throws ClassCastException and null
		// throws NullPointerException.
		this.setSelected(((Boolean) value).booleanValue());
		// 0 is SwingConstants.CENTER, which centres the box in the cell.
		this.setHorizontalAlignment(SwingConstants.CENTER);
		// The same component is returned for every cell, so its state is set on each call.
		return this;
	}

	CheckBoxCellRenderer4(BatchCreateStep1Dialog container, byte unused) {
		this(container);
	}
}
