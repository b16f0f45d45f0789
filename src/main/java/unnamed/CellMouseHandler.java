/*
 * Mouse handler bound to one day cell of the date picker grid. It keeps that cell's row and
 * column, shows a line border while hovered, and on release passes the cell to the grid and
 * refreshes the month view.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

final class CellMouseHandler extends MouseAdapter{
		private int row;

		private int column;

		private DatePickerPanel owner;

		CellMouseHandler(final DatePickerPanel d, final int row, final int column) {
			super();
			this.owner = d;
			this.row = row;
			this.column = column;
		}

		public final void mouseReleased(final MouseEvent e) {
			// The owner's selectEnabled flag is held false for the whole update and set back
			// afterwards.
			owner.selectEnabled = false;
			owner.dayGrid.addCalendarField(this.row, this.column);
			DatePickerPanel.updateMonthView(owner);
			owner.selectEnabled = true;
		}

		public final void mouseEntered(final MouseEvent e) {
			final JComponent source = (JComponent) e.getComponent();
			source.setBorder(DatePickerPanel.lineBorder);
		}

		public final void mouseExited(final MouseEvent e) {
			final JComponent source = (JComponent) e.getComponent();
			source.setBorder(DatePickerPanel.emptyBorder);
		}
	}
