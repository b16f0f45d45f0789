/*
 * Wraps the current selection in one composite undoable command. Each element of primary type 0
 * becomes a LinkCommand and each of type 1 becomes a ConnectionRemoveCmd, and every child then
 * runs in list order on both do and undo.
 */
package unnamed;

import com.vellelia.myerp.billform.common.IBaseCmd;

import java.util.ArrayList;

public final class CommandGroup
implements IBaseCmd {
    private ArrayList commands = new ArrayList<>();

    public CommandGroup(GraphScrollPane owner, ArrayList selected) {
        for (DiagramElement element : (ArrayList<DiagramElement>) selected) {
            Object obj = null;
            if (element.getPrimaryType() == 0) {
                obj = new LinkCommand(owner, (FlowNode) element);
            } else if (element.getPrimaryType() == 1) {
                obj = new ConnectionRemoveCmd(owner, (AbstractLinkElement) element);
            }
            this.commands.add(obj);
        }
    }

    @Override
    public final boolean doCmd() {
        // Only the last child's result is returned, and an empty group returns false.
        boolean b = false;
        for (IBaseCmd cmd : (ArrayList<IBaseCmd>) this.commands) {
            b = cmd.doCmd();
        }
        return b;
    }

    @Override
    public final boolean undoCmd() {
        boolean b = false;
        for (IBaseCmd cmd : (ArrayList<IBaseCmd>) this.commands) {
            b = cmd.undoCmd();
        }
        return b;
    }
}
