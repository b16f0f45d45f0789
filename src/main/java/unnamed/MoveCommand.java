/*
 * Undoable command that splits or unsplits a LinkLine and refreshes the graph pane afterwards.
 * With moveOnly, doCmd unsplits and undoCmd splits again at the saved end point. Otherwise doCmd
 * splits at the given point and undoCmd unsplits.
 */
package unnamed;

import com.vellelia.myerp.billform.common.IBaseCmd;

import java.awt.Point;

public final class MoveCommand implements IBaseCmd {

    private GraphScrollPane graphPane;
    private LinkLine line;
    private Point point;
    private boolean moveOnly;
    private int savedX;
    private int savedY;

    @Override
    public final boolean doCmd() {
        if (this.moveOnly) {
            // The end point is read before unsplit so undoCmd can pass it back to split.
            this.savedX = this.line.endX;
            this.savedY = this.line.endY;
            this.line.unsplit();
        }
        else {
            // Without children, savedX and savedY keep their earlier values, which are -1 on a
            // fresh command; undoCmd in this branch does not read them.
            if (this.line.hasChildren()) {
                this.savedX = this.line.endX;
                this.savedY = this.line.endY;
            }
            this.line.split(this.point.x, this.point.y);
        }
        this.graphPane.refresh();
        return true;
    }

    @Override
    public final boolean undoCmd() {
        if (this.moveOnly) {
            this.line.split(this.savedX, this.savedY);
        }
        else {
            this.line.unsplit();
        }
        this.graphPane.refresh();
        return true;
    }

    public MoveCommand(final GraphScrollPane graphPane, final LinkElement link, final LinkLine line, final Point point, final boolean moveOnly) {
        this.graphPane = null;
        this.line = null;
        this.point = null;
        this.moveOnly = false;
        this.savedX = -1;
        this.savedY = -1;
        this.graphPane = graphPane;
        this.line = line;
        this.point = point;
        this.moveOnly = moveOnly;
    }
}
