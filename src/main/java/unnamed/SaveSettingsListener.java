package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SaveSettingsListener implements ActionListener
{
    private StatusRecordSettingDialog owner;

    SaveSettingsListener(final StatusRecordSettingDialog dialog) {
        this.owner = dialog;
    }

    /**
     * Adds an undo step only when the operator or operate time changed. The dialog is hidden in
     * either case.
     */
    @Override
    public final void actionPerformed(final ActionEvent event) {
        // Created before the fields are overwritten, with captureAfter after, so the two bracket
        // the change.
        final HtUndoOperation operation = new HtUndoOperation(this.owner.statusSetting);
        final String operator = this.owner.operatorFieldInput.getText();
        final String operateTime = this.owner.operateTimeFieldInput.getText();
        // statusSetting.operator and operateTime must not be null here, or equals throws.
        if (!(this.owner.statusSetting.operator.equals(operator) && this.owner.statusSetting.operateTime.equals(operateTime))) {
            this.owner.statusSetting.operator = operator;
            this.owner.statusSetting.operateTime = operateTime;
            operation.captureAfter();

            final GraphEditorController controller = this.owner.controller;
            controller.addUndoOperation(operation);
        }
        this.owner.setVisible(false);
    }

}
