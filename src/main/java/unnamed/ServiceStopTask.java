package unnamed;

/**
 * Runs on the event dispatch thread after the source is loaded: puts the saved breakpoints of the
 * class back into the editor.
 */
final class ServiceStopTask implements Runnable {

    private LoadingEditorPanel editor;

    ServiceStopTask(LoadingEditorPanel editor) {
        this.editor = editor;
    }

    @Override
    public final void run() {
        this.editor.editorTab.restoreBreakPoints();
    }
}
