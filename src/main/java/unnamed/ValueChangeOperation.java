/*
 * Undo record for a status field key. undo writes oldValue and redo writes newValue into the
 * designer reached through the FormulaDialog.
 */
package unnamed;

import com.vellelia.myerp.billdesign.audit.UIOperation;

/**
 * @注释 值变化操作
 */
final class ValueChangeOperation implements UIOperation {
    /**
     * Both start null, and callers set them before the operation is undone or redone.
     */
    String oldValue;
    String newValue;
    private FormulaDialog target;

    ValueChangeOperation(FormulaDialog field) {
        this.target = field;
        this.oldValue = null;
        this.newValue = null;
    }

    @Override
    public final void redo() {
        this.target.designer.statusFieldKey = this.newValue;
    }

    @Override
    public final void undo() {
        this.target.designer.statusFieldKey = this.oldValue;
    }
}
