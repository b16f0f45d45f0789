/*
 * Empties the dialog's path text field on any state change of the watched component, whatever its
 * new state is.
 */
package unnamed;

import com.vellelia.myerp.billui.common.JFieldSelectDialog;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 清空文本域事件
 */
public final class ClearTextListener implements ChangeListener {
	
	private JFieldSelectDialog dialog;

	public ClearTextListener(JFieldSelectDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public final void stateChanged(ChangeEvent e) {
		dialog.pathField.setText("");
	}
}
