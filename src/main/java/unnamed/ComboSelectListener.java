/*
 * Shows the fields for the combo entry that has just been selected.
 */
package unnamed;

import com.vellelia.myerp.billui.common.JFieldSelectDialog;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * 选择框项目事件监听
 */
public final class ComboSelectListener implements ItemListener {

	private JFieldSelectDialog dialog;

	public ComboSelectListener(JFieldSelectDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void itemStateChanged(ItemEvent e) {
		// Only SELECTED events are handled, so changing the choice runs showFields once, not once
		// more for the deselected item.
		if (e.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
			JFieldSelectDialog owner = dialog;
			int idx = owner.fieldCombo.getSelectedIndex();
			owner.showFields(idx);
		}
	}
}
