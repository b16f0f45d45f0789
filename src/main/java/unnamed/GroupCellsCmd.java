/*
 * Undoable grid command that merges a rectangular cell range into one group. doCmd first refuses
 * ranges whose rows have different row types, showing a message; multi-report tables skip this
 * check. It then records every merged group whose head cell lies inside the range, groups the
 * range and redraws. undoCmd ungroups the range and re-creates the recorded groups, so it depends
 * on doCmd having run on this instance first.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.grid2.BillFormCell2;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.grid2.CellSpan2;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.common.ERowType;
import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;

import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JOptionPane;

public final class GroupCellsCmd implements IBaseCmd
{
    private BillForm billForm;

    private BillFormGrid2 grid;

    private CellSpan2 cellSpan;

    private LinkedList mergedSpans;

    private BillMetaLinkedTable linkedTable;

    public GroupCellsCmd(BillMetaLinkedTable linkedTable, BillForm billForm, BillFormGrid2 grid, CellSpan2 cellSpan)
    {
        this.billForm = null;
        this.grid = null;
        this.cellSpan = null;
        this.mergedSpans = null;
        this.linkedTable = null;

        this.linkedTable = linkedTable;
        this.billForm = billForm;
        this.grid = grid;
        this.cellSpan = cellSpan;
    }

    @Override
    public final boolean doCmd()
    {
        BillFormTableModel2 model = grid.getModel();
        if (linkedTable.TableType != EBillTableType.ebttMultiReport)
        {
            // rowType keeps the type of the first row whose column-0 cell has a RowDefinition.
            // Rows without one are skipped and never block grouping; for example, types T, none, T
            // pass, while T followed by U fails.
            ERowType rowType = null;
            for (int r = cellSpan.top; r <= cellSpan.bottom; r++)
            {
                BillFormCell2 headCell = model.getCell(r, 0);
                RowDefinition rowDef;
                if ((rowDef = (RowDefinition)headCell.userData) != null)
                {
                    ERowType currRowType = rowDef.rowType;

                    if (rowType != null)
                    {
                        if (rowType != currRowType)
                        {
                            JOptionPane.showMessageDialog(billForm.toComponent(), "分组不能跨越不同的行类型");
                            // Returning false here leaves the grid unchanged, since no grouping
                            // has happened yet.
                            return false;
                        }
                    }

                    rowType = currRowType;
                }
            }

        }

        for (int i = cellSpan.top; i <= cellSpan.bottom; i++)
        {
            for (int j = cellSpan.left; j <= cellSpan.right; j++)
            {
                BillFormCell2 cell;
                // Only the head cell of an existing merge is recorded, so each old group is stored
                // once rather than once for every cell it covers.
                if (!(cell = model.getCell(i, j)).isMerged() || !cell.isMergedHead())
                {
                    continue;
                }

                // The list is created lazily. It stays null when the range holds no merged heads,
                // and undoCmd then only ungroups.
                if (mergedSpans == null)
                {
                    mergedSpans = new LinkedList<>();
                }

                CellSpan2 span;
                span = cell.getSpan(i, j);
                span.bottom--;
                span.right--;

                mergedSpans.add(span);
            }
        }

        grid.groupCell(cellSpan.top, cellSpan.left, cellSpan.getRowCount(), cellSpan.getColumnCount());
        grid.redraw();
        return true;
    }

    @Override
    public final boolean undoCmd()
    {
        // unGroupCells takes left, top, right, bottom, while groupCell takes top, left, row count
        // and column count.
        grid.unGroupCells(cellSpan.left, cellSpan.top, cellSpan.right, cellSpan.bottom);

        if (mergedSpans != null)
        {
            // Old groups are re-created in the order they were recorded, row by row and then
            // column by column.
            for (Iterator it = mergedSpans.iterator(); it.hasNext();)
            {
                CellSpan2 span = (CellSpan2)it.next();
                grid.groupCell(span.top, span.left, span.getRowCount(), span.getColumnCount());
            }

        }

        grid.redraw();
        return true;
    }
}
