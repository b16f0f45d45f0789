/*
 * Toolbar action that, when exactly one print cell is selected, runs a PrintRowInsertCmd through
 * the manager's command invoker, then repaints the design pane.
 */
package unnamed;

import com.vellelia.myerp.printvo.JToolBarTableManage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 
 * 执行插入命令
 * 
 */
public final class PrintCellInsertListener implements ActionListener {

	// 报表管理对象
	private JToolBarTableManage manager;

	/**
	 * 
	 * 构造函数
	 * 
	 * @param manager 报表管理工具栏
	 */
	public PrintCellInsertListener(JToolBarTableManage manager) {
		this.manager = manager;
	}

	/**
	 * 
	 * 执行命令（仅在选中一个单元格时）
	 * 
	 */
	@Override
	public final void actionPerformed(ActionEvent ae) {
		// The null check comes first, so getSelectedPrintCell is never called without a table; a
		// selection of zero or several cells does nothing.
		if ((this.manager.table != null)
				&& (this.manager.table.getSelectedPrintCell().getCells().size() == 1)) {

			PrintRowInsertCmd cmd = new PrintRowInsertCmd(this.manager.table,
					1);
			this.manager.cmdInvoker.execute(cmd);
			this.manager.designPane.repaint();
		}
	}
}
