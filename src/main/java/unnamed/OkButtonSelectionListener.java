/*
 * On OK, copies the dictionary entry chosen in the owner's combo box into the owner's callback,
 * then hands the event to the owner's own OK handling.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * “确定”按钮动作监听器
 * 
 * 
 */
final class OkButtonSelectionListener implements ActionListener {

	/** 所属选择框 */
	private DictionarySelectDialog owner;

	/**
	 * 构造函数
	 * 
	 * @param owner
	 *            所属选择框
	 */
	OkButtonSelectionListener(DictionarySelectDialog owner) {
		super();
		this.owner = owner;
	}

	/**
	 * 按钮被按下时的动作定义
	 * 
	 * @param e
	 *            事件对象
	 */
	@Override
	public final void actionPerformed(ActionEvent e) {
		Object selectedItem = owner.dictCombo.getSelectedItem();
		if (selectedItem == null) {
			return;
		} // 如果选择为空，什么都不做
		// The cast requires every combo item to be a NamedValue2. nodeCode takes the entry's
		// toString text and typeCode takes its value field.
		NamedValue2 entry = (NamedValue2) selectedItem;
		owner.callback.nodeCode = entry.toString();
		owner.callback.typeCode = entry.value;
		// The callback fields are set before okButtonActionPerformed runs, so they are already
		// filled when the owner handles OK.
		owner.callback.nodeKind = "NORMAL";// 普通节点
		owner.okButtonActionPerformed(e);
	}
}
