/*
 * Undoable command that sets one entry of a panel's column-width table and redraws the panel.
 * doCmd finds the panel by name in the form's container, casts it to BillFormPanel and computes
 * columnMarks[row] plus delta, clamped at zero. It then saves the old columnWidths[row] and writes
 * the new width there; undoCmd writes the saved value back. Both methods relayout and then refresh
 * the panel.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.PanelContainer;
import com.vellelia.myerp.billform.common.IBaseCmd;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.lite.BillFormLitePaneModel;
import com.vellelia.myerp.billform.panel.BillFormPanel;

public final class AdjustValueCmd implements IBaseCmd 
{

    private BillForm form = null;

    private String panelName = null;

    private int row = -1;

    private int delta = 0;

    private double previousValue = 0D;

    public AdjustValueCmd(BillForm form, String panelName, int row, int delta) 
    {
        this.form = form;
        this.panelName = panelName;
        this.row      = row;
        this.delta    = delta;
    }

    public final boolean doCmd() 
    {

        PanelContainer panelContainer = form.getPanelContainer();
        IBillFormPanel panel = panelContainer.getPanel(this.panelName);
        BillFormPanel bfPanel = (BillFormPanel) panel;
        BillFormLitePaneModel panelModel = bfPanel.getModel();
        // Example: a mark of 40 with delta -55 gives -15, which the clamp turns into 0; a mark of
        // 40 with delta 10 gives 50.
        double width = panelModel.columnMarks[this.row] + this.delta;
        if (width < 0) {
            width = 0;
        }
        // Saved at execution time, so undo restores the width that was in place when the command
        // ran; undoing before any doCmd writes 0.
        this.previousValue = panelModel.columnWidths[this.row];
        panelModel.columnWidths[this.row] = width;
        bfPanel.relayout();
        bfPanel.refreshView();

        return true;

    }

    public final boolean undoCmd() 
    {

        PanelContainer panelContainer = form.getPanelContainer();
        IBillFormPanel panel = panelContainer.getPanel(this.panelName);
        BillFormPanel bfPanel = (BillFormPanel) panel;
        BillFormLitePaneModel panelModel = bfPanel.getModel();
        panelModel.columnWidths[this.row] = this.previousValue;
        bfPanel.relayout();
        bfPanel.refreshView();
        return true;

    }

}
