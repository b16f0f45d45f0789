/*
 * Undoable command that sets one column's width in a panel of a bill form, found by panel key.
 * doCmd records the current width before applying the new one, and undoCmd puts that recorded
 * width back, so undoCmd depends on doCmd having run first.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.PanelContainer;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;

public final class ColumnWidthCmd3 implements IBaseCmd {

    private BillForm form = null;
    private String panelKey = null;
    private int column = -1;
    private double width = 0;
    /**
     * Stays 0 until doCmd runs; an undoCmd called before that would set the column to 0.
     */
    private double oldWidth = 0;

    public ColumnWidthCmd3(BillForm form, String panelKey, int column, double width) {
        this.form = form;
        this.panelKey = panelKey;
        this.column = column;
        this.width = width;
    }

    @Override
    public boolean doCmd() {
        PanelContainer pc = this.form.getPanelContainer();
        IBillFormPanel panel = pc.getPanel(this.panelKey);
        this.oldWidth = panel.getColumnWidth(this.column);
        panel.setColumnWidth(this.column, this.width);
        return true;
    }

    @Override
    public boolean undoCmd() {
        PanelContainer pc = this.form.getPanelContainer();
        IBillFormPanel panel = pc.getPanel(this.panelKey);
        panel.setColumnWidth(this.column, this.oldWidth);
        return true;
    }
}
