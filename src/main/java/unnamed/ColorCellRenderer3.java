/*
 * Renders table cells centered and disabled; in column 4 it paints the cell background with the
 * color whose integer value the cell holds, instead of showing text.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

final class ColorCellRenderer3 extends DefaultTableCellRenderer
{
	private ColorCellRenderer3(PercentColorFilterDialog dialog)
	{

	}

	public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		setHorizontalAlignment(SwingConstants.CENTER);
		setEnabled(false);
		if (column == 4)
		{
			// The column 4 text must parse as a decimal int, or parseInt throws
			// NumberFormatException; for example "16711680" is 0xFF0000, which new Color turns
			// into opaque red.
			int colorValue = Integer.parseInt(value.toString());
			Color color = new Color(colorValue);
			setBackground(color);
			// A null value leaves the color swatch without text.
			value = null;
		}
		return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	}

	ColorCellRenderer3(PercentColorFilterDialog dialog, byte marker)
	{
		this(dialog);
	}
}
