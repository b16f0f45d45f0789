/*
 * Reacts to each kind of edit in the loaded source document by queuing a task built with this
 * listener on the Swing event thread, with one task class per event type.
 */
package unnamed;

import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class EditorDocumentListener implements DocumentListener {
    final LoadingEditorPanel editor;
    EditorDocumentListener(LoadingEditorPanel editor) {
        this.editor = editor;
    }

    @Override
    public final void insertUpdate(DocumentEvent event) {
        // invokeLater returns at once, so the task runs later on the event thread.
        SwingUtilities.invokeLater(new CacheRefreshTask(this));
    }

    @Override
    public final void removeUpdate(DocumentEvent event) {
        SwingUtilities.invokeLater(new CacheRefreshTaskAlt(this));
    }

    @Override
    public final void changedUpdate(DocumentEvent event) {
        SwingUtilities.invokeLater(new CacheRefreshTaskSecond(this));
    }
}
