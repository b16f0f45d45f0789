/*
 * Button listener that asks the dialog to toggle its maximized state on each action.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** 
 * @注释 展开列表监听器
 */
final class ExpandListener implements ActionListener {
	private EdgeSettingDialog dialog;

	/** 构造器 */
	ExpandListener(EdgeSettingDialog dlg) {
		this.dialog = dlg;
	}

	@Override
	public final void actionPerformed(ActionEvent evt) {
		this.dialog.toggleMaximized();
	}
}
