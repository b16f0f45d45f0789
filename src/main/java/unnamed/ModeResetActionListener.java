/*
 * Puts the editor pane in mode 2 and sets the new-node type to -1, the counterpart of
 * ModeOneActionListener.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ModeResetActionListener implements ActionListener {
    private MgtDesignMainPane2 mainPane;

    ModeResetActionListener(MgtDesignMainPane2 mainPane) {
        this.mainPane = mainPane;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        this.mainPane.editorPane.setMode(2);
        this.mainPane.editorPane.newNodeType = -1;
    }
}
