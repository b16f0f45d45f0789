/*
 * Puts the editor pane in mode 1 with new-node type 1; ModeResetActionListener undoes this by
 * setting mode 2 and type -1.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ModeOneActionListener implements ActionListener {
    private MgtDesignMainPane2 mainPane;

    ModeOneActionListener(MgtDesignMainPane2 mainPane) {
        this.mainPane = mainPane;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        this.mainPane.editorPane.setMode(1);
        this.mainPane.editorPane.newNodeType = 1;
    }
}
