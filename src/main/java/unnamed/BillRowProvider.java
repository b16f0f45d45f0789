/*
 * Supplies field values and condition results from one bill row to the map source interface it
 * implements. The constructor finds the grid for the table and the row for the bookmark. It makes
 * that row active, checks the optional condition, then moves the table's row set to the bookmark
 * and selects the row in the grid. getValue and evaluateCondition read through the viewer, so they
 * see whichever row is active when they are called. Every failure is rethrown unchecked.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.datamap.trans.base.impl.IMapSourceRowProvider;

public final class BillRowProvider implements IMapSourceRowProvider {
    private BillViewer billViewer = null;
    private Boolean rowInvalid = null;

    public BillRowProvider(BillViewer viewer, int tableIndex, BKBookmark bookmark, String condition) {
        try {
            this.billViewer = viewer;
            int gridIndex = this.billViewer.getMetaTable().GetGridIndexByTableIndex(tableIndex);

            // With no grid for the table, or no bookmark, the flag is set to false and no row is
            // touched.
            if ((gridIndex == -1) || (bookmark == null)) {
                this.rowInvalid = Boolean.valueOf(false);
            } else {
                // Starts true; only a found row whose condition passes clears it, so a missing row
                // or a failed condition leaves it true.
                this.rowInvalid = Boolean.valueOf(true);

                int row = this.billViewer.getBillUIForm().getRowByBookmark(gridIndex, bookmark);

                // A row index of zero or below skips all positioning.
                if (row > 0) {
                    // The row is made active first, so evaluateBoolean runs with it active.
                    this.billViewer.setActiveGridAndRow(gridIndex, row);

                    // A blank or null condition counts as passing.
                    if (!(StringUtil.isBlankOrNull(condition)) && (!(this.billViewer.evaluateBoolean(condition, ""))))
                        return;
                    BKRowSet bkrst = this.billViewer.getBillDoc().getRst(tableIndex);
                    bkrst.setBookMark(bookmark);

                    BillFormGrid2 billGrid = this.billViewer.getGrid(gridIndex);
                    billGrid.setSelectedRow(row, true);

                    this.rowInvalid = Boolean.valueOf(false);
                }
            }
        } catch (Throwable t) {
            // Checked exceptions reach the caller unchanged though the constructor declares none.
            throw sneakyThrow(t);
        }
    }

    @Override
    public final Object getValue(String fieldOrExp) {
        try {
            // A name that is a meta-table field is read as a value; anything else is evaluated as
            // a UI expression.
            if (this.billViewer.getMetaTable().MetaFields.exists(fieldOrExp)) {
                return this.billViewer.getValue(fieldOrExp);
            }
            return this.billViewer.evaluateUIExp(fieldOrExp);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public final boolean evaluateCondition(String condition) {
        try {
            return this.billViewer.evaluateBoolean(condition, "");
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public final boolean isRowInvaild() {
        // Never null once the constructor finishes, because both branches set it before any later
        // step can fail.
        return this.rowInvalid.booleanValue();
    }

    // 不声明地重新抛出受检异常
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
