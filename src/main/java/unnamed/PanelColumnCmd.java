/*
 * An undoable command that inserts a 75.0-wide column at a given index in one panel's table model
 * of a bill form. doCmd records the column widths and a snapshot of column positions from the
 * target index onward, then inserts the column; undoCmd restores both and lays out the panel
 * again. undoCmd depends on doCmd having run first, because it reads the saved state.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.PanelContainer;
import com.vellelia.myerp.billform.common.IBaseCmd;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.lite.BillFormLitePaneModel;
import com.vellelia.myerp.billform.panel.BillFormPanel;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;

public final class PanelColumnCmd implements IBaseCmd, com.vellelia.myerp.uicontroldesign.base.IBaseCmd
{
    private BillForm billForm = null;
    private String strPanelKey = null;
    private int nColIndex = -1;

    // for undo
    private double[] saveWidths = null;
    private HashMapKeyIgnoreCase savePos = null;

    public PanelColumnCmd(BillForm billForm, String strPanelKey, int nColIndex)
    {
        this.billForm = billForm;
        this.strPanelKey = strPanelKey;
        this.nColIndex = nColIndex;
    }

    @Override
    public boolean doCmd()
    {
        PanelContainer panelCnt = this.billForm.getPanelContainer();
        IBillFormPanel formPanel = panelCnt.getPanel(this.strPanelKey);
        // The panel is looked up by key on each call and must be a BillFormPanel, or the cast
        // fails.
        BillFormPanel panel = (BillFormPanel) formPanel;
        BillFormLitePaneModel tableModel = panel.getModel();

        // save for undo
        this.saveWidths = tableModel.getColumnWidths();
        // The snapshot is taken before the insert, so it holds the positions that the new column
        // will shift.
        this.savePos = tableModel.snapshotColumnsFrom(this.nColIndex);

        // do it
        double defaultWidth = 75.0;
        tableModel.insertColumn(nColIndex, defaultWidth);
        panel.updateLayout();
        panel.refreshView();

        return true;
    }

    @Override
    public boolean undoCmd()
    {
        PanelContainer panelCnt = this.billForm.getPanelContainer();
        IBillFormPanel formPanel = panelCnt.getPanel(this.strPanelKey);
        BillFormPanel panel = (BillFormPanel) formPanel;
        BillFormLitePaneModel tableModel = panel.getModel();

        // from doCmd
        tableModel.setColumnWidths(saveWidths);
        // Widths are restored first, then positions, both from the state saved by doCmd.
        tableModel.restorePositions(savePos);

        panel.updateLayout();
        panel.refreshView();

        return true;
    }
}
