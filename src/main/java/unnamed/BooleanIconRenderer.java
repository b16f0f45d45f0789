/*
 * Table cell renderer that shows one icon for a Boolean true value and returns null for any other
 * value, including false and null.
 */
package unnamed;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class BooleanIconRenderer implements TableCellRenderer {
	/**
	 * Static, so one label is built lazily on the first true cell and then shared by every
	 * instance and every table.
	 */
	private static JLabel iconLabel;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
		if ((value instanceof Boolean) && ((Boolean) value).booleanValue()) {
			if (iconLabel == null) {
				ImageIcon icon = MainApplet.loadIcon("CurrentPoint.png");
				iconLabel = new JLabel(icon);
				iconLabel.setOpaque(false);
			}
			return iconLabel;
		}
		return null;
	}
}
