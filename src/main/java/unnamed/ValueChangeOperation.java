package unnamed;

import com.vellelia.myerp.billdesign.audit.UIOperation;

/**
 * @注释 值变化操作
 */
final class ValueChangeOperation implements UIOperation {
    String oldValue;
    String newValue;
    private FieldSettingDialog target;

    ValueChangeOperation(FieldSettingDialog field) {
        this.target = field;
        this.oldValue = null;
        this.newValue = null;
    }

    @Override
    public final void redo() {
        this.target.statusLabel.text = this.newValue;
    }

    @Override
    public final void undo() {
        this.target.statusLabel.text = this.oldValue;
    }
}
