/*
 * Runnable that replaces the whole text of a TextEditorPanel's editor and moves the caret to the
 * start.
 */
package unnamed;

/**
 * 替换文本任务
 */
final class ReplaceTextTask implements Runnable {

    /**
     * 新文本
     */
    private String text;

    /**
     * 容器实例
     */
    private TextEditorPanel editor;

    /**
     * 构造方法
     * @param editor 容器实例
     * @param text 新文本
     */
    ReplaceTextTask(TextEditorPanel editor, String text) {
        this.editor = editor;
        this.text = text;
    }

    /**
     * 运行任务
     */
    @Override
    public final void run() {
        // Clearing the flag makes DocumentChangeHandler and UndoableEditHandler skip this replace;
        // afterwards the flag is set true regardless of its earlier value.
        this.editor.suppressEvents = false;
        this.editor.editor.replaceRange(this.text, 0, this.editor.editor.getText().length());
        this.editor.suppressEvents = true;
        this.editor.editor.setCaretPosition(0);
    }
}
