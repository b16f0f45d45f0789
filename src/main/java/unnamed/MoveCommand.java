package unnamed;

import com.vellelia.myerp.billform.common.IBaseCmd;

import java.awt.Point;

public final class MoveCommand implements IBaseCmd {

    private GraphScrollPane history;
    private LinkLine selection;
    private Point point;
    private boolean moveOnly;
    private int savedX;
    private int savedY;

    /**
     * With moveOnly, the current end is saved and the line unsplit. Otherwise the line splits at
     * point, and the end is saved only when it already has children.
     */
    @Override
    public final boolean doCmd() {
        if (this.moveOnly) {
            this.savedX = this.selection.endX;
            this.savedY = this.selection.endY;
            this.selection.unsplit();
        }
        else {
            if (this.selection.hasChildren()) {
                this.savedX = this.selection.endX;
                this.savedY = this.selection.endY;
            }
            this.selection.split(this.point.x, this.point.y);
        }
        this.history.refresh();
        return true;
    }

    @Override
    public final boolean undoCmd() {
        // Undo reverses doCmd: re-split at the saved end, or unsplit.
        if (this.moveOnly) {
            this.selection.split(this.savedX, this.savedY);
        }
        else {
            this.selection.unsplit();
        }
        this.history.refresh();
        return true;
    }

    public MoveCommand(final GraphScrollPane history, final LinkElement object, final LinkLine selection, final Point point, final boolean moveOnly) {
        this.history = null;
        this.selection = null;
        this.point = null;
        this.moveOnly = false;
        // -1 means no end point has been recorded by doCmd yet.
        this.savedX = -1;
        this.savedY = -1;
        this.history = history;
        this.selection = selection;
        this.point = point;
        this.moveOnly = moveOnly;
    }
}
