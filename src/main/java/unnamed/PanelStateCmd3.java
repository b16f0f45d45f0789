/*
 * Undoable command that removes one row from a bill form panel's layout model and can restore it.
 * Before any change, doCmd saves the row height array, a snapshot of the rows from the index
 * onward, and the controls it removes from that row. It then removes the row, clears the control
 * selection and redraws. undoCmd replays those saved values and redraws.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.PanelContainer;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.lite.BillFormLitePaneModel;
import com.vellelia.myerp.billform.panel.BillFormPanel;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;

import java.util.LinkedList;

public final class PanelStateCmd3 implements IBaseCmd {

    private BillForm form = null;
    private String panelKey = null;
    /**
     * Index of the row that doCmd removes and undoCmd restores.
     */
    private int column = -1;
    private double[] savedWidths = null;
    private LinkedList savedSelections = null;
    private HashMapKeyIgnoreCase savedFilters = null;

    public PanelStateCmd3(BillForm form, String panelKey, int column) {
        this.form = form;
        this.panelKey = panelKey;
        this.column = column;
    }

    @Override
    public boolean doCmd() {
        PanelContainer pc = this.form.getPanelContainer();
        IBillFormPanel panel = pc.getPanel(this.panelKey);
        BillFormPanel billFormPanel = (BillFormPanel) panel;
        BillFormLitePaneModel model = billFormPanel.getModel();
        this.savedWidths = model.getRowHeights();
        this.savedFilters = model.snapshotRowsFrom(this.column);
        this.savedSelections = model.removeRowControls(this.column);
        model.removeRow(this.column);
        // Cleared so that no removed control stays selected.
        billFormPanel.getControlMgr().getSelectionModel().clear();

        billFormPanel.updateLayout();
        billFormPanel.refreshView();
        return true;
    }

    @Override
    public boolean undoCmd() {
        PanelContainer pc = this.form.getPanelContainer();
        IBillFormPanel panel = pc.getPanel(this.panelKey);
        BillFormPanel billFormPanel = (BillFormPanel) panel;
        BillFormLitePaneModel model = billFormPanel.getModel();

        // Heights go back first, then the removed controls, then the positions from the snapshot;
        // all three come from doCmd, so undoCmd needs it to have run.
        model.setRowHeights(this.savedWidths);
        model.addControls(this.savedSelections);
        model.restorePositions(this.savedFilters);

        billFormPanel.updateLayout();
        billFormPanel.refreshView();
        return true;
    }
}
