/*
 * Closes the owning tab property dialog on cancel without touching tabMeta or applied.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 修改标题对话框点取消后响应
 */
final class TabCancelListener implements ActionListener {

	private TabPagePropertyDialog owner;

	TabCancelListener(TabPagePropertyDialog ownerDialog) {
		this.owner = ownerDialog;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		owner.dispose();
	}
}
