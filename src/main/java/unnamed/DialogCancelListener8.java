/*
 * Cancel handler that marks the dictionary dialog as not confirmed and hides it.
 */
package unnamed;

import com.vellelia.myerp.workflow.uiclient.oldui.BaseDicSelectDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// 取消
public final class DialogCancelListener8 implements ActionListener {

	private BaseDicSelectDialog dialog;

	public DialogCancelListener8(BaseDicSelectDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		// confirmed is cleared before hiding, so anything reading it once the dialog closes sees a
		// cancel.
		dialog.confirmed = false;
		dialog.setVisible(false);
	}
}
