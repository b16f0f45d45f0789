package unnamed;

import com.vellelia.myerp.billdesign.BillDesignMainPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 
 * 模板设计器新建按钮命令
 * 
 */
public final class NewConfigAction implements ActionListener {

	// 模板设计器对象
	private BillDesignMainPane pane;

	/**
	 * 
	 * 构造函数
	 * 
	 * @param mainPane 模板设计器主面板
	 */
	public NewConfigAction(BillDesignMainPane mainPane) {
		this.pane = mainPane;
	}

	/**
	 * 
	 * 执行命令
	 * 
	 */
	@Override
	public final void actionPerformed(ActionEvent e) {
		this.pane.newConfigFile();
	}
}
