/*
 * Swing action that runs redo on the designer panel and reports any failure.
 */
package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * @注释 重做操作
 */
final class RedoAction4 extends AbstractAction {

    private FormDesignerPanel undoManager;

    RedoAction4(FormDesignerPanel undoManger) {
        this.undoManager = undoManger;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // Any Throwable is printed and shown in an error box, so it never escapes the event
        // handler.
        try {
            undoManager.redo();
        } catch (Throwable ex) {
            ex.printStackTrace();
            App.showErrorBox(ex);
        }
    }

    RedoAction4(FormDesignerPanel undoManager, byte b) {
        this(undoManager);
    }
}
