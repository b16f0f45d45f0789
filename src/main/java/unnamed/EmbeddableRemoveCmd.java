/*
 * Undoable command that removes the grid element selected when the command was built, then
 * redraws. Undo adds that same element back. The selection is captured in the constructor, so
 * later selection changes do not affect doCmd, and a null selection makes doCmd return false.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.IGridEmbeddable;
import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;

/**
 * GridEmbeddable的删除
 */
public final class EmbeddableRemoveCmd implements IBaseCmd
{
    private BillFormGrid2 grid = null;
    private IGridEmbeddable embeddable = null;

    public EmbeddableRemoveCmd(BillFormGrid2 grid)
    {
        this.grid = grid;
        this.embeddable = grid.getSelectedEmbeddable();
    }

    public final boolean doCmd()
    {
        if (this.embeddable == null)
        {
            return false;
        }
        this.grid.removeEmbeddable(this.embeddable);
        this.grid.redraw();
        return true;
    }

    public final boolean undoCmd()
    {
        grid.addEmbeddable(this.embeddable);
        grid.redraw();
        return true;
    }
}
