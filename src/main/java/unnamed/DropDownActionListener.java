/*
 * On each combo action, marks the owner as changed unless it is still preparing, then commits the
 * value if a combo box exists.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DropDownActionListener implements ActionListener {
	private ComboBoxInplaceComponent owner;

	DropDownActionListener(ComboBoxInplaceComponent b) {
		owner = b;
	}

	public final void actionPerformed(ActionEvent e) {

		// Actions fired while preparing commit the value but do not raise the changed flag.
		if (!owner.preparing) {
			owner.changed = true;
		}

		if (owner.comboBox == null)
			return;

		owner.commitValue();
	}
}
