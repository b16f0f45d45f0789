/*
 * Switches the field selection dialog between single and batch mode when the mode control changes.
 * It first reloads the fields if the dialog needs it, then sets which controls are enabled, and
 * then shows the fields for the first combo entry.
 */
package unnamed;

import com.vellelia.myerp.billui.common.JFieldSelectDialog;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 批量模式切换事件
 */
public final class ModeChangeListener implements ChangeListener {

	private JFieldSelectDialog dialog;

	public ModeChangeListener(JFieldSelectDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void stateChanged(ChangeEvent e) {
		// Changes fired while the dialog is still initializing are ignored.
		if (dialog.initializing) {
			return;
		}
		if (dialog.needsReload()) {
			// Fields are loaded by the meta table's key when the meta table box is checked, and by
			// the meta object's own key otherwise.
			if (dialog.metaTableBox.isSelected()) {
				dialog.loadFields(dialog.metaObject.getMetaTable().Key);
			}
			else {
				dialog.loadFields(dialog.metaObject.Key);
			}
		}
		if (dialog.isBatch() == false) {
			dialog.setBatchMode(false);
			dialog.fieldCombo.setEnabled(false);
			dialog.singleSelectBox.setEnabled(true);
			dialog.singleOptionBox.setEnabled(true);
		} else {
			// In batch mode the field combo is enabled, and both single boxes are unchecked and
			// disabled.
			dialog.setBatchMode(true);
			dialog.fieldCombo.setEnabled(true);
			dialog.singleSelectBox.setSelected(false);
			dialog.singleSelectBox.setEnabled(false);
			dialog.singleOptionBox.setSelected(false);
			dialog.singleOptionBox.setEnabled(false);
		}
		// The combo is reset to its first entry, and the field list is shown for it.
		dialog.fieldCombo.setSelectedIndex(0);
		int idx = dialog.fieldCombo.getSelectedIndex();
		dialog.showFields(idx);
	}
}
