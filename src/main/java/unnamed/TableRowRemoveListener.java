/*
 * Delete-row action for SubOpInputDialog that removes the grid's selected row, renumbers the rows,
 * then redraws the grid.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 
 * 【SubOpInputDialog】删除行命令
 * 
 */
final class TableRowRemoveListener implements ActionListener{

	// 子操作输入对话框
	private SubOpInputDialog table;
	
	/**
	 * 
	 * 构造函数
	 * 
	 * @param table 子操作输入对话框
	 */
	TableRowRemoveListener(SubOpInputDialog table){
		this.table = table;
	}
	
	/**
	 * 
	 * 执行命令（第0行不删除）
	 * 
	 * @param e 事件句柄
	 * 
	 */
	@Override
	public final void actionPerformed(ActionEvent e){
		int row = this.table.grid.getSelectedRow();
		// Row 0 is never removed, and a negative selection index is also skipped, so the click
		// then does nothing.
		if(row > 0){
			this.table.grid.removeRow(row);
			this.table.numberRows();
			this.table.grid.redraw();
		}
	}
}
