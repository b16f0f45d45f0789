/*
 * Redoes the next command through the host panel's editor, passing the editor's callback, and does
 * nothing when there is nothing to redo.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RefreshActionListener4 implements ActionListener {
    private ButtonPanel host;

    RefreshActionListener4(ButtonPanel pane) {
        this.host = pane;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        if (this.host.editor.commandExecutor.canRedo()) {
            this.host.editor.commandExecutor.redo(this.host.editor.cmdCallback);
        }

    }
}
