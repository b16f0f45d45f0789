/*
 * Table renderer for the multi-property dialog that centres text drawn as disabled, highlights the
 * selected row, shows column 3 as a colour swatch and gives column 4 a tooltip.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

final class ColorCellRenderer extends DefaultTableCellRenderer {

	private ColorCellRenderer(MultiPropertyDialog dialog) {
	}

	public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		setHorizontalAlignment(CENTER);
		setEnabled(false);
		// Column 3 passes null so no number is printed; its colour comes from the background set
		// further down.
		super.getTableCellRendererComponent(table, column == 3 ? null : value, isSelected, hasFocus, row, column);
		if (row == table.getSelectedRow()) {
			// The six-digit hex string is parsed as an RGB value for the selected-row background.
			this.setBackground(new Color(Integer.parseInt("0066a7", 16)));
		} else {
			this.setBackground(Color.white);
		}

		// Long values in column 4 can be read in full from the tooltip.
		if (column == 4) {
			this.setToolTipText(this.getText());
		}
		// column 3 holds an RGB value: show it as the cell background instead of text
		if(column == 3) {
			// Set after the row background, so the swatch colour shows even on the selected row;
			// the cell value must be decimal integer text.
			int color = Integer.parseInt(value.toString());
			this.setBackground(new Color(color));
		}

		return this;
	}

	ColorCellRenderer(MultiPropertyDialog dialog, byte unused) {
		this(dialog);
	}
}
