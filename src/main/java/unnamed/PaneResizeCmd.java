/*
 * Undoable command that adds a row to a panel's layout, either by splitting an existing row at a
 * target position or by adding one past the last row. doCmd saves the row heights and a snapshot
 * of the rows it shifts, inserts the row and refreshes the panel. undoCmd puts both saved values
 * back. The sign of delta decides which row is split and on which side the new row goes, and a
 * zero delta makes doCmd a no-op that returns false.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.PanelContainer;
import com.vellelia.myerp.billform.common.IBaseCmd;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.lite.BillFormLitePaneModel;
import com.vellelia.myerp.billform.panel.BillFormPanel;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;

public final class PaneResizeCmd implements IBaseCmd {
    private BillForm billForm = null;
    private String panelKey = null;
    private int rowIndex = -1;
    private int targetPos = 0;
    private int delta = 0;
    /**
     * Row heights as they were before doCmd; undoCmd restores them.
     */
    private double[] savedWidths = null;
    /**
     * Snapshot of the rows moved by the insertion; it stays null until doCmd inserts a row.
     */
    private HashMapKeyIgnoreCase savedCell = null;
    
    public PaneResizeCmd(BillForm billForm, String panelKey, int rowIndex, int targetPos, int delta) {
        this.billForm = billForm;
        this.panelKey = panelKey;
        this.rowIndex = rowIndex;
        this.targetPos = targetPos;
        this.delta = delta;
    }

    @Override
    public final boolean doCmd() {
        double height = 0.0D;
        double startSpan;
        double newHeight;
        int index;
        if (this.delta == 0) {
            return false;
        } else {
            PanelContainer container = this.billForm.getPanelContainer();
            container.getPanel(this.panelKey);
            IBillFormPanel panel = container.getPanel(this.panelKey);
            BillFormPanel component = (BillFormPanel) panel;
            BillFormLitePaneModel model = component.getModel();
            this.savedWidths = model.getRowHeights();
            index = this.rowIndex;
            int rowCount = model.getRowCount();
            // A positive delta splits the row after the given one, unless the given row is already
            // the last.
            if (this.delta > 0 && this.rowIndex != rowCount - 1 && this.delta > 0) {
                ++index;
            }

            // For a target past the last row, a new row is appended whose height is the distance
            // from the row's end to the target. For example, start 100, rowMarks 30 and target 150
            // give a height of 20.
            if (index == rowCount - 1) {
                int rowStart = model.getRowValue(index);
                int rowEnd = rowStart + model.rowMarks[index];
                newHeight = this.targetPos - rowEnd;
                // Heights of 1 or less are raised to 2.
                if (newHeight <= 1.0D) {
                    newHeight = 2.0D;
                }

                // The snapshot is taken before insertRow so that undo can move the later rows
                // back.
                this.savedCell = model.snapshotRowsFrom(index + 1);
                model.insertRow(index + 1, newHeight);
            } else {
                height = model.rowHeights[index];
                int rowStart = model.getRowValue(index);
                int rowEnd = rowStart + model.rowMarks[index];
                startSpan = this.targetPos - rowStart;
                double endSpan = rowEnd - this.targetPos;
                // The spans always sum to the row's rowMarks entry. For example, height 40, start
                // 100, rowMarks 50 and target 110 give spans of 10 and 40, so the two parts are 8
                // and 32.
                double totalSpan = startSpan + endSpan;
                double firstHeight = 0.0D;
                double secondHeight = 0.0D;
                // When the rowMarks entry is zero, both parts stay 0.
                if (totalSpan != 0.0D) {
                    // split the row height proportionally at the target position
                    firstHeight = height * startSpan / totalSpan;
                    secondHeight = height - firstHeight;
                    // The minimum of 2 applies only when the original row is taller than 1, and
                    // after clamping the two parts can add up to more than the original height.
                    if (height > 1.0D) {
                        if (firstHeight <= 1.0D) {
                            firstHeight = 2.0D;
                        }

                        if (secondHeight <= 1.0D) {
                            secondHeight = 2.0D;
                        }
                    }
                }

                // With a positive delta the first part is inserted before the split row, which
                // moves to index + 1 and takes the second part. Otherwise the split row keeps the
                // first part and the second part is inserted after it.
                if (this.delta > 0) {
                    this.savedCell = model.snapshotRowsFrom(index);
                    model.insertRow(index, firstHeight);
                    model.rowHeights[index + 1] = secondHeight;
                } else {
                    this.savedCell = model.snapshotRowsFrom(index + 1);
                    model.insertRow(index + 1, secondHeight);
                    model.rowHeights[index] = firstHeight;
                }
            }

            // These two calls follow every change so the panel shows the new rows; undoCmd repeats
            // them.
            component.updateLayout();
            component.refreshView();
            return true;
        }
    }

    @Override
    public final boolean undoCmd() {
        PanelContainer container = this.billForm.getPanelContainer();
        container.getPanel(this.panelKey);
        IBillFormPanel panel = container.getPanel(this.panelKey);
        BillFormPanel component = (BillFormPanel) panel;
        BillFormLitePaneModel model = component.getModel();
        // The heights go back to the array saved by doCmd, and row positions are restored only
        // when doCmd took a snapshot.
        model.setRowHeights(this.savedWidths);
        if (this.savedCell != null) {
            model.restorePositions(this.savedCell);
        }

        component.updateLayout();
        component.refreshView();
        return true;
    }
}
