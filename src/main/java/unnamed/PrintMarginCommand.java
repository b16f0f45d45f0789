/*
 * An undoable print-layout command that copies one pair of margins from a source position onto an
 * AppendInfo. The constructor takes a snapshot of all four current margins of the info so that
 * undoCmd can put them back. Mode 9 acts on left and right, and mode 10 acts on top and bottom.
 * With any other mode both doCmd and undoCmd change nothing, although doCmd still returns true.
 */
package unnamed;

import com.vellelia.myerp.printvo.AppendInfo;
import com.vellelia.myerp.printvo.IPrintCmd;
import com.vellelia.myerp.printvo.PrintTable;

public final class PrintMarginCommand
    implements IPrintCmd
{

    /**
     * The snapshot is taken at construction time, so undo restores these values even if the info
     * changed in between. The table argument is not used.
     */
    public PrintMarginCommand(PrintTable table, AppendInfo info, PrintPosition position, int i)
    {
        marginData = new PrintPosition();
        sourceData = null;
        sourceData = position;
        mode = i;
        marginData.info = info;
        marginData.left = info.getLeft();
        marginData.top = info.getTop();
        marginData.right = info.getRight();
        marginData.bottom = info.getBottom();
    }

    /**
     * The source position is read when the command runs, not when it is built. Each applied pair
     * also sets the wrap text height to -1.
     */
    public final boolean doCmd()
    {
        if(mode == 9)
        {
            marginData.info.setLeft(sourceData.left);
            marginData.info.setRight(sourceData.right);
            marginData.info.setWrapTextHeight(Integer.valueOf(-1));
        } else
        if(mode == 10)
        {
            marginData.info.setTop(sourceData.top);
            marginData.info.setBottom(sourceData.bottom);
            marginData.info.setWrapTextHeight(Integer.valueOf(-1));
        }
        return true;
    }

    /**
     * This restores only the pair chosen by mode, using the snapshot from the constructor.
     */
    public final void undoCmd()
    {
        if(mode == 9)
        {
            marginData.info.setLeft(marginData.left);
            marginData.info.setRight(marginData.right);
        } else
        if(mode == 10)
        {
            marginData.info.setTop(marginData.top);
            marginData.info.setBottom(marginData.bottom);
            return;
        }
    }

    private PrintPosition marginData;
    private PrintPosition sourceData;
    private int mode;
}
