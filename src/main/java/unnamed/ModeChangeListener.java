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
		JFieldSelectDialog owner = dialog;
		// Events raised while the dialog is still being set up are ignored, so setup does not
		// trigger a reload.
		if (owner.initializing) {
			return;
		}
		if (owner.needsReload()) {
			// Fields are loaded by the meta table's key when that box is selected, and otherwise
			// by the meta object's key.
			if (owner.metaTableBox.isSelected()) {
				owner.loadFields(owner.metaObject.getMetaTable().Key);
			}
			else {
				owner.loadFields(owner.metaObject.Key);
			}
		}
		if (owner.isBatch() == false) {
			owner.setBatchMode(false);
			owner.fieldCombo.setEnabled(false);
			owner.singleSelectBox.setEnabled(true);
			owner.singleOptionBox.setEnabled(true);
		} else {
			owner.setBatchMode(true);
			owner.fieldCombo.setEnabled(true);
			// Batch mode unchecks and disables both single boxes. Leaving batch mode only enables
			// them again and does not re-check them.
			owner.singleSelectBox.setSelected(false);
			owner.singleSelectBox.setEnabled(false);
			owner.singleOptionBox.setSelected(false);
			owner.singleOptionBox.setEnabled(false);
		}
		// The field list is always shown from the first combo entry after a mode change.
		owner.fieldCombo.setSelectedIndex(0);
		int idx = owner.fieldCombo.getSelectedIndex();
		owner.showFields(idx);
	}
}
