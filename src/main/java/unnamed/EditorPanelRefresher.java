/*
 * Runnable, queued on the event thread by SourceLoaderThread, that swaps the loading panel's
 * contents for the created source editor component.
 */
package unnamed;

final class EditorPanelRefresher implements Runnable {

    private LoadingEditorPanel editor;

    EditorPanelRefresher(LoadingEditorPanel editor) {
        this.editor = editor;
    }

    @Override
    public final void run() {
        this.editor.panel.removeAll();
        this.editor.panel.add(this.editor.sourceEditor.getEditor(), "Center");
        this.editor.panel.updateUI();
    }
}
