/*
 * Undoable designer command that moves one bill-form control to a new grid position. steps holds
 * position snapshots and stepIndex selects one. The first doCmd stores the pre-move snapshot at
 * index 0, and the first undoCmd stores the post-move snapshot at index 1. Later undo and redo
 * calls only move stepIndex and replay a snapshot through applyStep.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.intf.BaseBillFormSelectionModel;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.intf.IControlMgr;
import com.vellelia.myerp.billform.lite.BillFormLitePane;
import com.vellelia.myerp.billform.panel.BillFormPanel;
import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * @注释 控件移动命令
 */
public final class ControlMoveCommand implements IBaseCmd {
    private BillForm form = null;
    private IBillFormControl control = null;
    private int top = -1;
    private int left = -1;
    private int rowSpan = -1;
    private int columnSpan = -1;
    /**
     * stepIndex equals steps.size() only before the first doCmd and between it and the first
     * undoCmd. Those are the moments when each method records a new snapshot.
     */
    private int stepIndex = 0;
    private ArrayList steps = new ArrayList();

    public ControlMoveCommand(BillForm bf, IBillFormControl control, int top, int left, int rowSpan, int columnSpan) {
        this.form = bf;
        this.control = control;
        this.top = top;
        this.left = left;
        this.rowSpan = rowSpan;
        this.columnSpan = columnSpan;
    }

    @Override
    public final boolean doCmd() {
        NamedSetHolder holder;
        String panelName;
        if (this.stepIndex == this.steps.size()) {
            LinkedHashSet controls = new LinkedHashSet();
            ArrayList clones = new ArrayList();
            controls.add(this.control);
            // The clone is taken before the setters below, so it keeps the old position that undo
            // restores.
            clones.add(this.control.cloneControl());
            this.control.setLeft(this.left);
            this.control.setTop(this.top);
            this.control.setRowSpan(this.rowSpan);
            this.control.setColumnSpan(this.columnSpan);
            // The owner panel is assumed to be a BillFormPanel; any other type throws
            // ClassCastException.
            BillFormPanel ownerPanel = (BillFormPanel) this.control.getOwnerPanel();
            panelName = ownerPanel.getDefaultKey();
            holder = new NamedSetHolder(panelName, controls, clones);
            this.steps.add(holder);
            // After this, stepIndex is 1 and equals steps.size(), so the first undoCmd records the
            // post-move state before stepping back.
            ++this.stepIndex;
            ownerPanel.onBlur();
            ownerPanel.updateLayout();
            return true;
        } else {
            // This is the redo path: after one undo, stepIndex goes from 0 to 1 and the post-move
            // snapshot is reapplied.
            ++this.stepIndex;
            return this.applyStep();
        }
    }

    @Override
    public final boolean undoCmd() {
        NamedSetHolder holder;
        // On the first undo only, every currently selected control on the active panel is
        // snapshotted, so a later redo has the moved positions to restore.
        if (this.stepIndex == this.steps.size()) {
            IBillFormPanel activePanel = this.form.getActivePanel();
            BillFormLitePane pane = (BillFormLitePane) activePanel;
            IControlMgr controlMgr = pane.getControlMgr();
            BaseBillFormSelectionModel selectionModel = controlMgr.getSelectionModel();
            Iterator iterator = selectionModel.iterator();
            LinkedHashSet controls = new LinkedHashSet();
            ArrayList clones = new ArrayList();

            while (iterator.hasNext()) {
                IBillFormControl selected = (IBillFormControl) iterator.next();
                controls.add(selected);
                clones.add(selected.cloneControl());
            }

            holder = new NamedSetHolder(activePanel.getPanelName(), controls, clones);
            this.steps.add(holder);
        }

        // On the first undo this goes from 1 to 0, which replays the pre-move clone taken in
        // doCmd.
        --this.stepIndex;
        return this.applyStep();
    }

    private boolean applyStep() {
        NamedSetHolder holder;
        String panelName = (holder = (NamedSetHolder) this.steps.get(this.stepIndex)).name;
        IBillFormPanel panel = this.form.getPanelContainer().getPanel(panelName);
        BillFormLitePane pane = (BillFormLitePane) panel;
        // Controls and clones were added in the same order, and LinkedHashSet keeps insertion
        // order, so the nth control is paired with the nth saved clone.
        Iterator controlIterator = holder.values.iterator();
        Iterator cloneIterator = holder.items.iterator();

        // 按保存的副本恢复各控件位置
        while (controlIterator.hasNext()) {
            IBillFormControl target = (IBillFormControl) controlIterator.next();
            IBillFormControl saved = (IBillFormControl) cloneIterator.next();
            target.setPosition(saved.getTop(), saved.getLeft(), saved.getRowSpan(), saved.getColumnSpan());
        }

        IControlMgr controlMgr = pane.getControlMgr();
        BaseBillFormSelectionModel selectionModel = controlMgr.getSelectionModel();
        pane.onBlur();
        this.form.repaint();
        selectionModel.setPanel(panel);
        return true;
    }
}
