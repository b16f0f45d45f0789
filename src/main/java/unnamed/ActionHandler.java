/*
 * Turns a click on a CommandButton into a command: the event source is cast to CommandButton and
 * its command ID goes to dispatchCommand on the owner's owner.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ActionHandler
implements ActionListener {
    private DesignToolBarPanel3 owner;

    ActionHandler(DesignToolBarPanel3 owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent ev) {
        CommandButton cmd = (CommandButton)ev.getSource();
        this.owner.owner.dispatchCommand(cmd.getCmdID());
    }
}
