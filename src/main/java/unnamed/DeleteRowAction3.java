/*
 * Removes the currently selected row from the dialog's grid and redraws it.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 项目值对话框删除一行的动作处理接口实现类.
 */
final class DeleteRowAction3 implements ActionListener {
	// 项目值对话框对象
	private DropDownItemDialog2 dialog;

	/**
	 * 构造方法.
	 * 
	 * @param dialog
	 *            项目值对话框
	 */
	DeleteRowAction3(DropDownItemDialog2 dialog) {
		this.dialog = dialog;
	}

	/**
	 * 动作处理结果接口的实现.
	 */
	@Override
	public final void actionPerformed(ActionEvent event) {

		int selectedRow = this.dialog.grid.getSelectedRow();
		// Row 0 is never removed, and with no selection (a negative index) nothing happens.
		if (selectedRow > 0) {
			this.dialog.grid.removeRow(selectedRow);
			this.dialog.grid.redraw();
		}
	}
}
