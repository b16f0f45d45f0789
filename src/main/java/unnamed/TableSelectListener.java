/*
 * Action for SubOpInputDialog that passes the grid's selected row to the static moveRowUp, then
 * renumbers the dialog's rows.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 
 * 【SubOpInputDialog】选取行数据
 * 
 */
final class TableSelectListener implements ActionListener {

	// 子操作输入对话框
	private SubOpInputDialog table;

	/**
	 * 
	 * 构造函数
	 * 
	 * @param table 子操作输入对话框
	 */
	TableSelectListener(SubOpInputDialog table) {
		this.table = table;
	}

	/**
	 * 
	 * 执行命令
	 * 
	 * @param e 事件句柄
	 * 
	 */
	@Override
	public final void actionPerformed(ActionEvent e) {
		int row = this.table.grid.getSelectedRow();
		// The row is passed without any check here, including 0 or a negative index.
		SubOpInputDialog.moveRowUp(this.table, row);
		this.table.numberRows();
	}
}
