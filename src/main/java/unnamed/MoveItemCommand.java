/*
 * An undoable command that moves a column within its table figure's column list. doCmd reinserts
 * the item at newIndex, and undoCmd puts it back at oldIndex.
 */
package unnamed;

import com.vellelia.myerp.billform.common.IBaseCmd;

public final class MoveItemCommand implements IBaseCmd {
    private BillFieldNode item = null;
    private EntityTableFigure container = null;
    private int oldIndex = -1;
    private int newIndex = -1;

    public MoveItemCommand(BillFieldNode item, int oldIndex, int newIndex) {
        this.item = item;
        // The container is captured once here, so undo works on this figure even if the item's
        // parent changes later. The parent must be an EntityTableFigure.
        this.container = (EntityTableFigure)item.getParent();
        this.oldIndex = oldIndex;
        this.newIndex = newIndex;
    }

    @Override
    public final boolean doCmd() {
        // Removing the item first shifts later items down, so newIndex counts positions in the
        // list without the item. For example, moving index 1 to 3 in A,B,C,D gives A,C,D,B.
        this.container.columns.remove(this.item);
        this.container.columns.add(this.newIndex, this.item);
        return true;
    }

    @Override
    public final boolean undoCmd() {
        this.container.columns.remove(this.item);
        this.container.columns.add(this.oldIndex, this.item);
        return true;
    }
}
