/*
 * Handles mouse input while the user is selecting cells in a bill-form grid. A press sets the
 * anchor cell and the focus, or acts as a row or column header when the fixed heads cannot be
 * selected. A drag stretches the selection from that anchor and starts one repeating redraw timer.
 * A release stops the timer, reports the selection if it is a single span, and returns the grid to
 * its normal state. A press that misses every cell also returns to the normal state.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.grid2.CellID;
import com.vellelia.myerp.billform.grid2.CellSpan2;
import com.vellelia.myerp.billform.grid2.GridSelectDelegate;
import com.vellelia.myerp.billform.grid2.IGridOptContext;
import com.vellelia.myerp.billform.grid2.IGridState;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Timer;

import javax.swing.SwingUtilities;

public final class GridSelectState implements IGridState {
    IGridOptContext gridContext = null;
    /**
     * The timer runs a RedrawTask on its own thread while a drag is in progress; timerRunning
     * makes sure only one timer runs per drag.
     */
    private Timer repeatTimer = null;
    private boolean timerRunning = false;
    /**
     * The cell where the press landed; each drag stretches the selection from here to the cell
     * under the pointer.
     */
    private CellID anchorCell = new CellID(-1, -1);
    /**
     * The last cell a drag reached in a selectable area; both stay -1 until that first happens.
     */
    int lastRow = -1;
    int lastColumn = -1;

    public GridSelectState(IGridOptContext gridcontext) {
        gridContext = gridcontext;
    }

    public void mouseClicked(GridArea area, MouseEvent e) {
    }

    public void mouseEntered(GridArea area, MouseEvent e) {
    }

    public void mouseExited(GridArea area, MouseEvent e) {
    }

    public void mousePressed(GridArea area, MouseEvent e) {

        anchorCell.setCellID(gridContext.getPressedCell());
        GridSelectDelegate selectDelegate = gridContext.getSelectDelegate();
        if (anchorCell.rowIndex >= 0 && anchorCell.columnIndex >= 0) {
            BillFormTableModel2 model = gridContext.getModel();
            // When fixed-row heads cannot be selected, a press in the fixed top rows works like a
            // column header. For example, a press at row 0, column 5 with focus row 7 selects and
            // focuses cell (7,5).
            if (!gridContext.isFixedRowHeadEnabled() && anchorCell.rowIndex < model.getFixedRowCount()) {
                // pressing a fixed header row moves the focus to that column on the focus row
                int columnIndex = anchorCell.columnIndex;
                BillFormTableModel2 currentModel = gridContext.getModel();
                int focusRow = selectDelegate.getFocusRow();
                // The column must lie past the fixed columns and a focus row must exist; if not,
                // the press changes nothing.
                if (!gridContext.isFixedColumnHeadEnabled() && columnIndex >= currentModel.getFixedColumnCount()
                        && focusRow >= 0 && columnIndex >= 0) {
                    selectDelegate.clear();
                    CellID cell = new CellID(focusRow, columnIndex);
                    selectDelegate.addCellSpan(cell, cell, cell);
                    gridContext.setFocusCellDele(cell);
                    gridContext.redraw();
                }
            } else if (!gridContext.isFixedColumnHeadEnabled()
                    && anchorCell.columnIndex < model.getFixedColumnCount()) {
                // pressing a fixed header column moves the focus to that row on the focus column
                int rowIndex = anchorCell.rowIndex;
                int focusColumn = selectDelegate.getFocusColumn();
                if (rowIndex >= 0 && focusColumn >= 0) {
                    selectDelegate.clear();
                    CellID cell = new CellID(rowIndex, focusColumn);
                    selectDelegate.addCellSpan(cell, cell, cell);
                    gridContext.setFocusCellDele(cell);
                    gridContext.redraw();
                }
            } else {
                selectDelegate.clear();
                selectDelegate.addCellSpan(anchorCell, anchorCell, anchorCell);
                // The focus row is read before and after the focus moves, so the
                // active-row-changed event fires only when the row really changes.
                int oldFocusRow = selectDelegate.getFocusRow();
                gridContext.setFocusCellDele(anchorCell);
                int newFocusRow = selectDelegate.getFocusRow();
                gridContext.redraw();
                if (oldFocusRow != newFocusRow) {
                    gridContext.fireActiveRowChanged(oldFocusRow, newFocusRow);
                }
            }

        } else {
            // A press outside every cell ends the selection at once.
            gridContext.setState(gridContext.getNormalState());
        }
    }

    public void mouseReleased(GridArea area, MouseEvent e) {
        // Stops the repeat timer that the drag started, so no more redraws run after the button is
        // released.
        if (timerRunning) {
            repeatTimer.cancel();
            timerRunning = false;
        }
        GridSelectDelegate selectDelegate = gridContext.getSelectDelegate();
        // Only a selection made of one span is reported; when getSoleCellSpan returns null, no
        // span-changed event fires.
        CellSpan2 cellSpan = selectDelegate.getSoleCellSpan();
        if (cellSpan != null) {
            gridContext.fireCellSpanChanged(cellSpan.left, cellSpan.top, cellSpan.right, cellSpan.bottom);
        }
        gridContext.setState(gridContext.getNormalState());
    }

    public void mouseDragged(GridArea area, MouseEvent e) {
        Point point = e.getPoint();
        CellID cell = gridContext.hitTestCell(point, false);
        int rowIndex = -1;
        int columnIndex = -1;
        if (cell != null) {
            rowIndex = cell.rowIndex;
            columnIndex = cell.columnIndex;
        }
        // When column swapping is on, a drag with any button except the right one never selects
        // cells. It switches to the column-drag state if a drag column is found, and otherwise
        // does nothing.
        if (gridContext.isEnableSwapColumn() && !SwingUtilities.isRightMouseButton(e)) {
            int cindex = gridContext.getDragColumn(area, point, columnIndex);
            if (cindex != -1) {
                gridContext.setState(gridContext.getColumnDragState());
            }
            return;
        }
        if (cell == null)
            return;
        GridSelectDelegate selectDelegate = gridContext.getSelectDelegate();
        if (rowIndex < 0 || columnIndex < 0)
            return;
        boolean enableSelect = true;
        BillFormTableModel2 model = gridContext.getModel();
        // A drag over fixed header rows or columns that cannot be selected does not stretch the
        // selection, but it still reaches the timer start below.
        if (!gridContext.isFixedRowHeadEnabled() && rowIndex < model.getFixedRowCount())
            enableSelect = false;
        if (!gridContext.isFixedColumnHeadEnabled() && columnIndex < model.getFixedColumnCount())
            enableSelect = false;
        if (enableSelect) {
            // The span runs from the press anchor to the current cell. Select modes 1 and 2 both
            // move the focus to the current cell; other modes leave the focus where it is.
            selectDelegate.addCellSpan(anchorCell, cell, cell);
            int selectMode = selectDelegate.getSelectMode();
            if (selectMode == 1) {
                gridContext.setFocusCellDele(cell);
            } else if (selectMode == 2) {
                gridContext.setFocusCellDele(cell);
            }
            gridContext.redraw();
            lastRow = rowIndex;
            lastColumn = columnIndex;
        }
        if (timerRunning)
            return;
        // The first drag event starts the timer: a RedrawTask runs after 100 ms and then every 300
        // ms, until the mouse is released.
        timerRunning = true;
        repeatTimer = new Timer();
        repeatTimer.schedule(new RedrawTask(this, this), 100L, 300L);
    }

    public void mouseMoved(GridArea area, MouseEvent e) {
    }

    public void init() {
    }

}
