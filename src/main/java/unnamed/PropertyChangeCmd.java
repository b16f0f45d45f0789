/*
 * Undoable command that changes one property of a linked-table definition in the bill designer.
 * The previous value is captured when the command is built. doCmd and undoCmd then just write the
 * new or old value back, give the grid a chance to refresh, and refresh the property pane.
 */
package unnamed;

import com.vellelia.myerp.billdesign.bill.prop.EBillProperty;
import com.vellelia.myerp.billdesign.bill.prop.IPropPane;
import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.common.IBaseCmd;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;

public final class PropertyChangeCmd implements IBaseCmd {
    private IPropPane propPane = null;

    private BillMetaLinkedTable linkedTable = null;

    private EBillProperty property = null;

    private Object newValue = null;

    private Object oldValue = null;

    /**
     * 界面表单
     */
    private BillForm form = null;

    public PropertyChangeCmd(BillForm form, IPropPane propPane, BillMetaLinkedTable table, EBillProperty property, Object newValue) {
        this.form = form;
        this.propPane = propPane;
        this.linkedTable = table;
        this.property = property;
        this.newValue = newValue;
        // The old value is read here, so the command has to be created before the property is
        // changed; otherwise undo restores the new value.
        this.oldValue = BillMetaLinkedTableAccessor.getProperty(this.linkedTable, this.property);
    }

    @Override
    public final boolean doCmd() {
        BillMetaLinkedTableAccessor.setProperty(this.linkedTable, this.property, this.newValue);
        this.refreshGrid(false, this.newValue);
        this.propPane.refresh();

        return true;
    }

    @Override
    public final boolean undoCmd() {
        BillMetaLinkedTableAccessor.setProperty(this.linkedTable, this.property, this.oldValue);
        this.refreshGrid(true, this.oldValue);
        this.propPane.refresh();

        return true;
    }

    private void refreshGrid(boolean undo, Object value) {
        // Only property code 13 touches the form, fetching the first grid of the main panel; other
        // properties need no grid work.
        switch (this.property.get()) {
            case 13 : {
                IBillFormPanel mainPanel = this.form.getPanelContainer().getMainPanel();
                mainPanel.getControlMgr().getGrid(0);

                break;
            }
            default:
                break;
        }
    }
}
