/*
 * Swing action that runs a CommandGroup built from the graph model's current selection through the
 * designer, then clears the shared hover element and the selection.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class HoverResetAction extends AbstractAction {
    private WorkFlowDesigner owner;

    private HoverResetAction(WorkFlowDesigner owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        CommandGroup command = new CommandGroup(this.owner.graphPane, this.owner.graphPane.getModel().selected);
        this.owner.execCmd(command);
        DiagramElement.hoverElement = null;
        this.owner.graphPane.getModel().setSelection(null);
    }

    /**
     * Package-visible entry to the private constructor; the byte argument is ignored.
     */
    HoverResetAction(WorkFlowDesigner owner, byte ignored) {
        this(owner);
    }
}
