/*
 * JTable over fixed row data and column names whose cells can never be edited.
 */
package unnamed;

import javax.swing.JTable;

/**
 * 只读Jtable
 */

final class ReadOnlyTable extends JTable {

		ReadOnlyTable(CyclostyleDialog owner, Object[][] rowData, Object[] columnNames) {
			super(rowData, columnNames);
		}
        
	 /**
	 * 重写父类方法，使表格禁止编辑
	 */
		public final boolean isCellEditable(int i, int j) {
			return false;
	   	}
	};
