package unnamed;

import com.vellelia.myerp.billdesign.push.PushDesignMainPane;
import com.vellelia.myerp.billform.common.IBaseCmd;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Deletes the selected element of the push designer through the command history: a table node
 * with all its links, or a single link.
 */
public final class PushDesignAction2 extends AbstractAction {
    private PushDesignMainPane pane;

    private PushDesignAction2(PushDesignMainPane instance) {
        this.pane = instance;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        BillGraphListener panel = PushDesignMainPane.getDesignPanel(this.pane);
        DrawableItem element = panel.canvas.getGraphModel().getSelected();
        // Nothing is selected: nothing to delete.
        if (element == null) {
            return;
        }
        IBaseCmd cmd;
        // Kind 0 is a table node; anything else is a link between two nodes.
        if (element.getKind() == 0) {
            cmd = new RelationCmd(panel.canvas, element.getText());
        } else {
            ConnectorEdge edge = (ConnectorEdge) element;
            cmd = new LinkCmd(panel.canvas, edge.getSource().getText(), edge.getTarget().getText(), edge.getText());
        }
        panel.commandHistory.execute(cmd, panel);
    }

    public PushDesignAction2(PushDesignMainPane instance, byte ignored) {
        this(instance);
    }
}
