/*
 * Runs undo on the main pane's editor. Any Throwable is printed and shown in an error box instead
 * of escaping the event handler.
 */
package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ErrorHandlingActionListener implements ActionListener {
    private MgtDesignMainPane2 mainPane;

    ErrorHandlingActionListener(MgtDesignMainPane2 mainPane) {
        this.mainPane = mainPane;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        try {
            this.mainPane.editorPane.undo();
        } catch (Throwable ex) {
            ex.printStackTrace();
            App.showErrorBox(ex);
        }
    }
}
