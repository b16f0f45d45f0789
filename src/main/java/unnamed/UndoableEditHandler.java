/*
 * Turns each undoable edit of a TextEditorPanel into a change notification of that panel, after
 * telling its unit listener that a change is starting.
 */
package unnamed;

import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;

/**
 * 撤销编辑处理器
 */
final class UndoableEditHandler implements UndoableEditListener {

    /**
     * 容器实例
     */
    private TextEditorPanel editor;

    /**
     * 构造方法
     * @param editor 容器实例
     */
    UndoableEditHandler(TextEditorPanel editor) {
        this.editor = editor;
    }

    /**
     * 可撤销编辑发生之后触发
     * @param event 可撤销编辑事件
     */
    @Override
    public final void undoableEditHappened(UndoableEditEvent event) {
        // Skipped while suppressEvents is false, as during ReplaceTextTask, or when no unit
        // listener is set. A Throwable is printed, and fireChange is skipped if unitOnChanging
        // threw.
        if (this.editor.suppressEvents && this.editor.unitListener != null) {
            try {
                this.editor.unitListener.unitOnChanging();
                this.editor.fireChange();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
