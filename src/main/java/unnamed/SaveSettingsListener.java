/*
 * OK handler for the status record settings dialog. It copies the operator and time inputs into
 * categoryName and categoryNote and pushes an undo operation onto the designer's history only when
 * either value differs from the stored one. The dialog is hidden in every case.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SaveSettingsListener implements ActionListener
{
    private StatusRecordSettingDialog owner;

    SaveSettingsListener(final StatusRecordSettingDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public final void actionPerformed(final ActionEvent event) {
        // The operation is created before any field changes, so it can hold the state before the
        // edit; captureAfter then records the new state.
        final HtUndoOperation operation = new HtUndoOperation(this.owner.statusSetting);
        final String operator = this.owner.operatorFieldInput.getText();
        final String operateTime = this.owner.operateTimeFieldInput.getText();
        // statusSetting.categoryName and operateTime must not be null here, or equals throws.
        if (!(this.owner.statusSetting.categoryName.equals(operator) && this.owner.statusSetting.categoryNote.equals(operateTime))) {
            this.owner.statusSetting.categoryName = operator;
            this.owner.statusSetting.categoryNote = operateTime;
            operation.captureAfter();

            final WorkFlowDesigner2 controller = this.owner.controller;
            controller.pushHistory(operation);
        }
        this.owner.setVisible(false);
    }

}
