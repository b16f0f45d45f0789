/*
 * Marks its owner panel as changed by setting the owner's editable flag to true on every insert,
 * removal or attribute change in the document it listens to. It never sets the flag back to false.
 */
package unnamed;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * 脏标志更新器（文档的任何修改都会将宿主对象的标志置为 true）。
 */
final class DirtyFlagListener implements DocumentListener {
    private FormulaEditorPanel owner = null;

    /**
     * @param parent
     *            宿主对象
     */
    DirtyFlagListener(FormulaEditorPanel parent) {
        owner = parent;
    }

    /**
     * 文本内容删除时回调。
     */
    @Override
    public final void removeUpdate(DocumentEvent e) {
        owner.editable = true;
    }

    /**
     * 文本内容加入时回调
     */
    @Override
    public final void insertUpdate(DocumentEvent e) {
        owner.editable = true;
    }

    /**
     * 文本状态被修改时回调。
     */
    @Override
    public final void changedUpdate(DocumentEvent e) {
        owner.editable = true;
    }
}
