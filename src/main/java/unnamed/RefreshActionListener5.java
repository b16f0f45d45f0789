package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 刷新事件监听器
 */
@SuppressWarnings("nls")
final class RefreshActionListener5 implements ActionListener {
	/** 业务单据窗口 */
	private BillFormDesignPane owner;

	/**
	 * 构造器
	 * 
	 * @param owner
	 *            业务单据窗口
	 */
	RefreshActionListener5(final BillFormDesignPane owner) {
		this.owner = owner;
	}

	/**
	 * 动作事件
	 * 
	 * @param actionEvent
	 *            动作事件
	 */
	@Override
	public final void actionPerformed(final ActionEvent actionEvent) {
		// 刷新窗口
		this.owner.openConditionTable();
	}
}
