/*
 * Listens to a grid's actions and responds only to a change of the current cell. On that event it
 * evaluates the grid's tag expression through the grid's uiExp. Every other callback is empty.
 */
package unnamed;

import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.grid2.IGridActionListener;
import com.vellelia.myerp.billform.grid2.IGridEmbeddable;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.StringUtil;

public final class GridCellChangeListener implements IGridActionListener {
    private ControlGrid2 grid;

    public GridCellChangeListener(ControlGrid2 grid) {
        this.grid = grid;
    }

    @Override
    public final void cellChanged(int startRow, int startColumn, int endRow, int endColumn) {
        try {
            if (!StringUtil.isBlankOrNull(this.grid.tag) && this.grid.uiExp != null) {
                this.grid.uiExp.evaluate(this.grid.tag, "单元格切换事件");
            }
        } catch (Throwable e) {
            DebugUtil.error(e);
        }
    }

    @Override
    public final void cellSpanChanged(int startRow, int startColumn, int endRow, int endColumn) {
    }

    @Override
    public final void rowChanged(int modifyRowIndex, int eventType) {
    }

    @Override
    public final void cellDataChanged(int row, int column) {
    }

    @Override
    public final void formulaCellDraged(int start_draged_row, int start_draged_col, int end_draged_row, int end_draged_col, boolean draged_left_to_right) {
    }

    @Override
    public final void fireButtonClick(int v, int r) {
    }

    @Override
    public final void fireTextButtonClick(int v, int r) {
    }

    @Override
    public final void fireEmbeddableChanged(IGridEmbeddable v, IGridEmbeddable v1) {
    }
}
