/*
 * Turns attribute changes in a TextEditorPanel's document into change notifications of that panel,
 * after telling its unit listener that a change is starting; insertions and removals are ignored
 * here.
 */
package unnamed;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * 文档编辑处理器
 */
final class DocumentChangeHandler implements DocumentListener {

    /**
     * 容器实例
     */
    private TextEditorPanel editor;

    /**
     * 构造方法
     * @param editor 容器实例
     */
    DocumentChangeHandler(TextEditorPanel editor) {
        this.editor = editor;
    }

    /**
     * 插入文档更新
     * @param event 插入文档编辑事件
     */
    @Override
    public final void insertUpdate(DocumentEvent event) {

    }

    /**
     * 删除文档更新
     * @param event 删除文档编辑事件
     */
    @Override
    public final void removeUpdate(DocumentEvent event) {

    }

    /**
     * 变更文档更新
     * @param event 变更文档编辑事件
     */
    @Override
    public final void changedUpdate(DocumentEvent event) {
        // Acts only while suppressEvents is true and a unit listener is set; ReplaceTextTask
        // clears the flag during its replace. Any Throwable is printed and swallowed.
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
