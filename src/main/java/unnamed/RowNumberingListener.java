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
			ParticipatorDialog tu = owner;
			TableModelEvent tme = e;
			
			/*
			 * 标记为忙碌。
			 */
			tu.updating = false;

			Object value = tu.dictTable.getValueAt(tme.getFirstRow(), tme.getColumn());
		
			if (value != null) {
				// When the last row's column 1 is also filled, a blank row numbered count+1 is
				// appended, which keeps one empty row at the end.
				value = tu.dictTable.getValueAt(tu.dictTableModel.getRowCount() - 1, 1);
				
				if (value != null) {
					tu.dictTableModel.addRow(new Object[] { tu.dictTableModel.getRowCount() + 1 + "", null });
				}
			} else {
				// Clearing a cell removes its row unless it is the last row. Column 0 is then
				// renumbered from 1. For example, deleting row 1 of 4 leaves rows 1, 2, 3.
				if (tme.getFirstRow() < tu.dictTableModel.getRowCount() - 1) {
					tu.dictTableModel.removeRow(tme.getFirstRow());	
				
					for (int i = 0; i < tu.dictTableModel.getRowCount(); i++) {
						tu.dictTableModel.setValueAt(i + 1, i, 0);
					}				
				}
			}
			
			/*
			 * 恢复空闲
			 */
			tu.updating = true;
		}
	}
}
