/*
 * Keeps the owner's dictionary table ending in one blank row, with row numbers in column 0. When a
 * cell gets a non-null value and the last row's column 1 is filled, a row numbered count+1 is
 * appended. When a cell is cleared on any row except the last, that row is removed and all rows
 * are renumbered from 1. owner.updating being true means idle; it is false while a change is
 * handled, so the model events caused by this listener's own edits pass through untouched.
 */
package unnamed;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
* 行号显示器。
*
*/
final class RowNumberingListener implements TableModelListener {
	private ParticipatorDialog owner;
	
	RowNumberingListener(ParticipatorDialog owner) {
		this.owner = owner;
	}
	
	@Override
	public final void tableChanged(TableModelEvent e) {
		/*
		 * 防止重入。
		 */
		if (owner.updating) {
			/*
			 * 标记为忙碌。
			 */
			owner.updating = false;

			// The value is read at the edited cell, for example row 2, column 1.
			Object value = owner.dictTable.getValueAt(e.getFirstRow(), e.getColumn());
		
			if (value != null) {
				// The check is on column 1 of the last row; with 3 rows, a new row numbered "4"
				// with an empty second column is appended.
				value = owner.dictTable.getValueAt(owner.dictTableModel.getRowCount() - 1, 1);
				
				if (value != null) {
					owner.dictTableModel.addRow(new Object[] { owner.dictTableModel.getRowCount() + 1 + "", null });
				}
			} else {
				// The last row is never removed, so the blank trailing row stays; with 5 rows,
				// clearing index 4 changes nothing and clearing index 1 removes it.
				if (e.getFirstRow() < owner.dictTableModel.getRowCount() - 1) {
					owner.dictTableModel.removeRow(e.getFirstRow());	
				
					for (int i = 0; i < owner.dictTableModel.getRowCount(); i++) {
						// Renumbering writes Integer values, while appended rows carry String
						// numbers.
						owner.dictTableModel.setValueAt(i + 1, i, 0);
					}				
				}
			}
			
			/*
			 * 恢复空闲
			 */
			owner.updating = true;
		}
	}
}
