/*
 * Closes the split-columns dialog when the cancel button fires, without running any command.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

//窗体点击事件-"取消"
final class CancelListener11 implements ActionListener {
	private SplitColumnsDialog dialog;

	CancelListener11(final SplitColumnsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed(final ActionEvent event) {
		this.dialog.dispose();
	}
}
