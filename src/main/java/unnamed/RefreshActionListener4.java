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
        // When the executor reports it cannot execute, this action does nothing.
        if (this.host.editor.commandExecutor.canExecute()) {
            this.host.editor.commandExecutor.execute(this.host.editor.cmdCallback);
        }

    }
}
