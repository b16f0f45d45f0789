/*
 * Shows a table cell as a centred check box, reusing this one component for every cell, and ticks
 * it only when the cell value's text parses as true, so "TRUE" ticks but "1" or "yes" do not.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

final class CheckBoxCellRenderer3 extends JCheckBox implements TableCellRenderer {
	private CheckBoxCellRenderer3(final MultiPropertyDialog dialog) {
		super();
		this.dialog = dialog;
		// The listener is handed this renderer, so it sees every setSelected call made while cells
		// are painted.
		this.addChangeListener(new SettingsChangeListener(this));
	}
	
	@Override
	public final Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus,
			final int row, final int column) {
		// The same instance is returned for every cell, so its state must be fully reset here on
		// each call.
		setSelected(Boolean.parseBoolean(value.toString()));
		this.setHorizontalAlignment(SwingConstants.CENTER);
		return this;
	}
	
	CheckBoxCellRenderer3(final MultiPropertyDialog dialog, final byte accessTag) {
		this(dialog);
	}
	
	final MultiPropertyDialog dialog;
}
