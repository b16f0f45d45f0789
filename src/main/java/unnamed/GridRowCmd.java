package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.common.IBaseCmd;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;

import java.util.ArrayList;

/**
 * 网格行操作命令 — 支持撤销/重做
 * 
 * 首次执行 doCmd() 时记录行，撤销时删除记录中的行，重做时聚焦到记录中的行。
 */
public final class GridRowCmd implements IBaseCmd, com.vellelia.myerp.uicontroldesign.base.IBaseCmd
{
    /** 网格表格模型 */
    private BillFormTableModel2 tableModel = null;

    /** 操作的行索引 */
    private int rowIndex = -1;

    /** 为 true 时记录递增后的行索引，且 rowIndex 保持不变 */
    private boolean descending = true;

    /** 是否首次执行 — true 时在 doCmd() 中记录行 */
    private boolean firstRun = true;

    /** 行操作记录 */
    private GridChangeRecorder rowOperations = null;

    /** 所属的单据表单 */
    private BillForm form = null;

    /** 所属的 ControlGrid2 控件 */
    private ControlGrid2 grid = null;

    /**
     * 构造函数 — 记录行操作参数，行记录延迟到 doCmd() 首次调用时生成
     *
     * @param form 所属单据表单
     * @param grid 网格控件
     * @param rowIdx 操作的行索引
     * @param descending 为 true 时记录递增后的行索引，且 rowIndex 保持不变
     */
    public GridRowCmd(BillForm form, ControlGrid2 grid, int rowIdx, boolean descending)
    {
        this.form = form;
        this.grid = grid;
        BillFormGrid2 billGrid = grid.getGrid();
        this.tableModel = billGrid.getModel();
        this.rowIndex = rowIdx;
        this.descending = descending;
        this.rowOperations = new GridChangeRecorder(grid);
    }

    /**
     * 执行命令 — 首次调用时在 rowOperations 中记录行，随后调用 applyRowChanges(false)
     */
    @Override
    public final boolean doCmd()
    {
        // The row is recorded only on the first run, so a redo after an undo replays the same
        // record instead of adding another.
        if (this.firstRun)
        {
            // Post-increment, then post-decrement when descending. With rowIndex 5, descending
            // records 6 and leaves rowIndex at 5; otherwise it records 5 and rowIndex becomes 6.
            int rowIdx = rowIndex++;
            if (descending)
            {
                rowIdx = rowIndex--;
            }
            this.rowOperations.addRowRecord(rowIdx, false);
            firstRun = false;
        }

        return applyRowChanges(false);
    }

    /**
     * 撤销命令 — 删除记录中的行
     * 
     * @return 始终为 true
     */
    @Override
    public final boolean undoCmd()
    {
        return applyRowChanges(true);
    }

    /**
     * 应用行变更
     * 
     * undo=true 时从网格中删除记录中的每一行；undo=false 时取得每条记录对应的行并聚焦。
     * 最后更新网格并重绘表单。
     * 
     * @param undo 是否为撤销操作
     * @return 始终为 true
     */
    private boolean applyRowChanges(boolean undo)
    {
        ArrayList<RowHolder> holderList = this.rowOperations.rowRecords;

        for (RowHolder holder : holderList)
        {
            if (undo)
            {
                BillFormGrid2 theGrid = this.grid.getGrid();
                // Removes at the recorded index, which is where the forward step inserts its row.
                theGrid.removeRow(holder.rowIndex);
            }
            else
            {
                BillGridHelper2 helper = BillGridHelper2.getInstanceForModel(this.tableModel);
                // The forward step inserts a fixed row at the recorded index. It then focuses the
                // index the helper returns, not the recorded one.
                int newRowIndex = helper.insertFixedRow(holder.rowIndex);

                int colIndex = this.grid.getGrid().getSelectedColumn();
                // With no selected column (-1), focus falls back to the first column.
                if (colIndex < 0)
                {
                    colIndex = 0;
                }
                this.grid.getGrid().setFocusCell(newRowIndex, colIndex);
            }
        }

        // Runs after every pass, even when the record list is empty.
        BillGridHelper2.updateLockRowCount(this.grid);
        this.form.repaint();

        return true;
    }
}
