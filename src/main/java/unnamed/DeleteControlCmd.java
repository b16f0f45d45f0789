/*
 * Undoable command that deletes the selected controls of a bill form panel. Each doCmd at the end
 * of history deletes the current selection and records the removed controls, with the panel key,
 * as one history entry. Before each control is removed, the user is asked whether expressions that
 * reference it should also be removed. The cursor marks how many entries are applied: doCmd below
 * the end redoes the entry at the cursor, and undoCmd steps back and restores it. Both paths go
 * through restore, which also replays the accepted expression changes.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.ControlUnit;
import com.vellelia.myerp.billform.ElementContainer;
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

import javax.swing.JOptionPane;

public final class DeleteControlCmd implements IBaseCmd {
    private BillForm form = null;

    private IBillFormPanel panel = null;

    /**
     * Expression changes the user accepted. Restore reverses them on undo by calling redo, and
     * applies them again on redo by calling undo.
     */
    private ArrayList cmdRecords = new ArrayList();

    /**
     * Number of applied history entries. When it equals history.size() there is nothing left to
     * redo, and doCmd performs a fresh delete.
     */
    private int cursor = 0;

    /**
     * One NamedSetHolder per fresh delete, pairing the panel's default key with the controls
     * removed, in removal order.
     */
    private ArrayList history = new ArrayList();

    public DeleteControlCmd(BillForm form, IBillFormPanel panel) {
        this.form = form;
        this.panel = panel;
    }

    @Override
    public final boolean doCmd() {
        if (this.cursor == this.history.size()) {
            BillFormPanel billFormPanel = (BillFormPanel) this.panel;
            ElementContainer elementContainer = this.form.getElementContainer();
            BaseBillFormSelectionModel selectionModel;
            // An empty selection does nothing and returns false, so history and cursor stay
            // unchanged.
            if (!(selectionModel = elementContainer.getSelectionModel()).isEmpty()) {
                Iterator iterator = selectionModel.iterator();
                // The LinkedHashSet keeps removal order for the later re-add. An inner label that
                // is also selected is stored only once.
                LinkedHashSet removed = new LinkedHashSet();
                while (iterator.hasNext()) {
                    IBillFormControl control = (IBillFormControl) iterator.next();
                    // A change goes into cmdRecords only when the user answers yes and it is
                    // applied.
                    FormulaRelationChange change = new FormulaRelationChange(this.form, control.getKey(), "");
                    // An empty change shows no dialog, and the control is deleted directly.
                    if (!change.isEmpty()) {
                        int choice;
                        // Yes (0) undoes the expressions. Cancel (2) keeps this control. No
                        // deletes the control but leaves the expressions.
                        if ((choice = JOptionPane.showConfirmDialog(this.form.toComponent(), "发现有引用字段" +
                                control.getKey() + "的表达式，是否删除该表达式？", "提示", JOptionPane.YES_NO_CANCEL_OPTION)) == 0) {
                            this.cmdRecords.add(change);
                            change.undo();
                        } else if (choice == 2) {
                            continue;
                        }
                    }
                    // Grids are skipped here. A buddy control is only detached from its major
                    // control, so that control stays on the panel. Any other control has its inner
                    // label removed along with it.
                    if (!control.isGrid()) {
                        if (((ControlUnit) control).isBuddyControl()) {
                            ((ControlUnit) control)
                                    .getMajorControl().setInnerLabel(null);
                        } else {
                            ControlUnit innerLabel = ((ControlUnit) control).getInnerLabel();
                            if (!control.isBuddyControl() && innerLabel != null) {
                                removed.add(innerLabel);
                                billFormPanel.removeControl(innerLabel);
                            }
                        }
                    }
                    removed.add(control);
                    billFormPanel.removeControl(control);
                }
                // The key is stored so restore can find the panel again through the panel
                // container, not through the panel field.
                this.history.add(new NamedSetHolder(billFormPanel.getDefaultKey(), removed, null));
                this.cursor++;
                billFormPanel.refreshPanel();
                // The selection is cleared after the removal so it no longer holds the deleted
                // controls.
                selectionModel.clear();
                return true;
            }
            return false;
        }
        // Redo path: the recorded controls are removed again, and the cursor moves past the entry.
        // For example, after delete and undo the cursor is 0, so redo replays history[0] and the
        // cursor becomes 1.
        restore(false);
        this.cursor++;
        return true;
    }

    @Override
    public final boolean undoCmd() {
        // The cursor is stepped back first so restore reads the entry the last doCmd applied.
        this.cursor--;
        return restore(true);
    }

    // Puts the recorded controls back (undo) or removes them again (redo).
    private boolean restore(boolean undo) {
        NamedSetHolder holder;
        // The panel found by the stored key is cast to BillFormLitePane, so that key must still
        // name a lite pane when undo or redo runs.
        String key = (holder = (NamedSetHolder) this.history.get(this.cursor)).name;
        IBillFormPanel billFormPanel = this.form.getPanelContainer().getPanel(key);
        BillFormLitePane litePane = (BillFormLitePane) billFormPanel;
        IControlMgr controlMgr = litePane.getControlMgr();
        BaseBillFormSelectionModel selectionModel = controlMgr.getSelectionModel();
        selectionModel.clear();
        LinkedHashSet controls;
        Iterator iterator = (controls = holder.values).iterator();

        while (iterator.hasNext()) {
            IBillFormControl control;
            if (undo) {
                // Giving a buddy label back to its major control reverses the detach done in
                // doCmd. Each control is then re-added at its own top, left and spans and selected
                // again.
                if ((control = (IBillFormControl) iterator.next()).isBuddyControl()) {
                    ((ControlUnit) control).getMajorControl().setInnerLabel((ControlUnit) control);
                }
                litePane.addControl(control.getTop(), control.getLeft(), control.getRowSpan(), control.getColumnSpan(), control);
                selectionModel.addControl(control);
                continue;
            }
            litePane.removeControl((IBillFormControl) iterator.next());
        }

        // Every accepted expression change is replayed on both paths, after the controls
        // themselves.
        Iterator recordIterator = this.cmdRecords.iterator();
        while (recordIterator.hasNext()) {
            FormulaRelationChange change = (FormulaRelationChange) recordIterator.next();
            if (undo) {
                change.redo();
                continue;
            }
            change.undo();
        }

        // The selection is pointed at the panel that now holds the restored controls.
        selectionModel.setPanel(billFormPanel);
        this.form.repaint();
        return true;
    }
}
