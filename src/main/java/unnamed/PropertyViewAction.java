package unnamed;

import com.vellelia.myerp.billdesign.BillDesignMainPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 
 * 显示/隐藏属性面板命令
 * 
 */
public final class PropertyViewAction implements ActionListener {

	// 模板设计器对象
	private BillDesignMainPane pane;

	/**
	 * 
	 * 构造函数
	 * 
	 * @param mainPane 模板设计器主面板
	 */
	public PropertyViewAction(BillDesignMainPane mainPane) {
		this.pane = mainPane;
	}

	/**
	 * 
	 * 执行命令
	 * 
	 */
	@Override
	public final void actionPerformed(ActionEvent ae) {
		this.pane.togglePropPane();
	}
}
