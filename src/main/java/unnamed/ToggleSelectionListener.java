/*
 * Selects or clears every entry of the field list when the toggle button is pressed.
 */
package unnamed;

import com.vellelia.myerp.billui.common.JFieldSelectDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 切换选择框按钮监听
 */
public final class ToggleSelectionListener implements ActionListener {

	private JFieldSelectDialog dialog;

	public ToggleSelectionListener(JFieldSelectDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		// A checked toggle box clears every entry, and an unchecked one selects every entry.
		if (dialog.toggleBox.isSelected()) {
			dialog.setAllSelected(dialog.fieldList, false);
		}
		else {
			dialog.setAllSelected(dialog.fieldList, true);
		}
	}
}
