/*
 * Toolbar action that puts the manager's design pane into the DRAW_TEXT operation state on each
 * click.
 */
package unnamed;

import com.vellelia.myerp.printvo.IOptContext;
import com.vellelia.myerp.printvo.JToolBarTableManage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 
 * 【3】设置表选取图标
 * 
 */
public final class ManagerStateThreeListener implements ActionListener {

	// 报表管理工具栏
	private JToolBarTableManage manager;

	/**
	 * 
	 * 构造函数
	 * 
	 * @param manager 报表管理工具栏
	 */
	public ManagerStateThreeListener(JToolBarTableManage manager) {
		this.manager = manager;
	}

	/**
	 * 
	 * 执行命令
	 * 
	 */
	@Override
	public final void actionPerformed(ActionEvent ae) {
		// Only the main state is set, so an extended state set earlier by the picture listeners
		// stays as it was.
		this.manager.designPane.setOptState(IOptContext.DRAW_TEXT);
	}
}
