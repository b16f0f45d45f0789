/*
 * Undoable command that pairs a LinkCmd with an EdgeCreator on the same editor, so both run and
 * roll back as one step.
 */
package unnamed;

import com.vellelia.myerp.billform.common.IBaseCmd;

public final class CompositeCmd
    implements IBaseCmd
{

    private IBaseCmd followCmd;
    private IBaseCmd leadCmd;

    public CompositeCmd(GraphScrollPane2 editor, String source, String target, String relationType, String relationData, boolean swap)
    {
        followCmd = null;
        leadCmd = null;
        if(swap)
            followCmd = new EdgeCreator(editor, relationData, target);
        else
            followCmd = new EdgeCreator(editor, source, relationData);
        leadCmd = new LinkCmd(editor, source, target, relationType);
    }

    public final boolean doCmd()
    {
        // The follow command runs only after the lead succeeds, and its own result is ignored;
        // undo goes in reverse order, follow first and then lead, and returns the follow's result.
        boolean success = leadCmd.doCmd();
        if(success)
            followCmd.doCmd();
        return success;
    }

    public final boolean undoCmd()
    {
        boolean success = followCmd.undoCmd();
        if(success)
            leadCmd.undoCmd();
        return success;
    }
}
