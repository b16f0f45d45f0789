/*
 * Undoable move and resize of one bill-form control, backed by a list of layout snapshots. Each
 * snapshot is a NamedSetHolder with a panel name, the live controls, and a clone of each control
 * taken before any change, paired by iteration order. The first doCmd records the control, applies
 * the new top, left and spans, and relays out its panel. The first undoCmd records the selected
 * controls of the active panel and then steps back. After that, both calls only move step and
 * reapply the snapshot at that index through restoreLayout.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.common.IBaseCmd;
import com.vellelia.myerp.billform.intf.BaseBillFormSelectionModel;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.intf.IControlMgr;
import com.vellelia.myerp.billform.lite.BillFormLitePane;
import com.vellelia.myerp.billform.panel.BillFormPanel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;

public final class ControlMoveCmd
    implements IBaseCmd
{


    private BillForm billForm = null;
    private IBillFormControl control = null;

    private int top = -1;

    private int left = -1;

    private int rowSpan = -1;

    private int columnSpan = -1;

    /**
     * With one move: step is 1 after doCmd, 0 after undo and 1 again after redo; once undo has
     * run, history holds the before snapshot at index 0 and the after snapshot at index 1.
     */
    private int step = 0;

    private ArrayList history = new ArrayList();

    public ControlMoveCmd(BillForm billForm, IBillFormControl control, int top,
        int left, int rowSpan, int columnSpan)
    {
        this.billForm = billForm;
        this.control = control;
        this.top = top;
        this.left = left;
        this.rowSpan = rowSpan;
        this.columnSpan = columnSpan;
    }

    public final boolean doCmd()
    {
        boolean bSearious = true;

        // When step is at the end of history, a new before snapshot is taken and the move applied;
        // otherwise this is a redo that advances step and reapplies the snapshot found there.
        if (step == history.size())
        {

            LinkedHashSet lastLayout = new LinkedHashSet();
            ArrayList newLayout = new ArrayList();

            BillFormPanel panel = (BillFormPanel) control.getOwnerPanel();

            lastLayout.add(control);
            // The clone keeps the old position while the live control is changed below.
            newLayout.add(control.cloneControl());



            control.setLeft(left);
            control.setTop(top);
            control.setRowSpan(rowSpan);
            control.setColumnSpan(columnSpan);

            NamedSetHolder holder = new NamedSetHolder(panel.getPanelName(),
                 lastLayout, newLayout);

            history.add(holder);
            ++step;
            panel.relayout();
            panel.updateView();
        }
        else
        {
            ++step;
            bSearious = this.restoreLayout();

        }

        return bSearious;
    }

    public final boolean undoCmd()
    {
        boolean bSearious = true;

        // At the end of history, the current positions of the selected controls are saved first,
        // as the after snapshot that a later redo reapplies.
        if (step == history.size())
        {

            BillFormLitePane pane = (BillFormLitePane) billForm.getActivePanel();
            IControlMgr ctrlMgr = pane.getControlMgr();
            BaseBillFormSelectionModel model = ctrlMgr.getSelectionModel();
            Iterator iterator = model.iterator();

            LinkedHashSet lastLayout = new LinkedHashSet();
            ArrayList newLayout = new ArrayList();

            while (iterator.hasNext())
            {
                IBillFormControl ctrl = (IBillFormControl) iterator.next();
                lastLayout.add(ctrl);
                newLayout.add(ctrl.cloneControl());
            }
            NamedSetHolder holder = new NamedSetHolder(pane.getBillFormPanel().getPanelName(),
                 lastLayout, newLayout);
            history.add(holder);
        }

        // Stepping back to index 0 reapplies the before snapshot and so puts the control back at
        // its old position.
        --step;
        bSearious = this.restoreLayout();

        return bSearious;
    }

    /**
     * Copies each clone's top, left and spans onto its paired live control, walking both
     * collections in the same order. Then it blurs the pane, repaints the form and points the
     * selection model at the panel. The panel is looked up by its saved name, so it must still
     * exist in the form's panel container.
     */
    private boolean restoreLayout()
    {
        boolean bSerious = true;

        NamedSetHolder holder = (NamedSetHolder) history.get(step);
        String panelName = holder.name;

        IBillFormPanel item = billForm.getPanelContainer().getPanel(panelName);
        BillFormLitePane pane = (BillFormLitePane) item;

        LinkedHashSet lastLayout = holder.values;

        Iterator lastItorator = lastLayout.iterator();
        Iterator newItorator = holder.items.iterator();
        while (lastItorator.hasNext())
        {
            IBillFormControl lastctrl = (IBillFormControl) lastItorator.next();
            IBillFormControl newctrl = (IBillFormControl) newItorator.next();

            lastctrl.setPosition(newctrl.getTop(), newctrl.getLeft(),
                newctrl.getRowSpan(), newctrl.getColumnSpan());

        }

        IControlMgr ctrlMgr = pane.getControlMgr();
        BaseBillFormSelectionModel model = ctrlMgr.getSelectionModel();
        pane.onBlur();

        this.billForm.repaint();

        model.setPanel(item);

        return bSerious;
    }
}
