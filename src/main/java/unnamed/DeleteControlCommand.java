/*
 * Undoable command that deletes the selected controls from a bill form panel and can put them
 * back. The first doCmd removes each selected control, plus the inner label of a non-buddy
 * control. It records them in a history entry keyed by the panel and can roll back formulas that
 * reference the deleted fields. undoCmd steps the history index back and re-adds the recorded
 * controls. A later doCmd with the index behind the history end replays the stored removal instead
 * of reading the selection again.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.ControlUnit;
import com.vellelia.myerp.billform.ElementContainer;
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

import javax.swing.JOptionPane;

public final class DeleteControlCommand implements IBaseCmd {
	
	private BillForm form = null;
	
	private IBillFormPanel panel = null;
	
	/**
	 * When false, each control is checked for formulas that reference its key, and the user is
	 * asked whether to remove them.
	 */
	private boolean confirmReferences = false;
	
	/**
	 * Formula trackers the user agreed to remove; they are rolled back on redo and applied again
	 * on undo.
	 */
	private ArrayList referenceCommands = new ArrayList();
	
	/**
	 * Position in history; it equals history.size() only when nothing is left to redo, and only
	 * then does doCmd read the live selection.
	 */
	private int historyIndex = 0;
	
	private ArrayList history = new ArrayList();
		
	public DeleteControlCommand(final BillForm form, final IBillFormPanel panel, final boolean confirmReferences) {
		this.form = form;
		this.panel = panel;
		this.confirmReferences = confirmReferences;
	}

	public final boolean doCmd() {
		if (this.historyIndex == this.history.size()) {
			BillFormPanel panel = (BillFormPanel)this.panel;
			ElementContainer container = form.getElementContainer();
			BaseBillFormSelectionModel m = container.getSelectionModel();
			if (m.isEmpty()) {
				return false;
			}
			IBillFormControl c = null;
			Iterator iterator = m.iterator();
			LinkedHashSet set = new LinkedHashSet();
			while(iterator.hasNext()) {
				c = (IBillFormControl)iterator.next();
				if (!this.confirmReferences) {
					FormulaChangeTracker f = new FormulaChangeTracker(this.form, c.getKey(), "");
					if (!f.isEmpty()) {
						// Yes records the tracker and rolls back the referencing formulas. Cancel
						// skips this control, so it stays on the form. No deletes the control but
						// keeps the formulas.
						int ret = JOptionPane.showConfirmDialog(this.form.toComponent(), "发现有引用字段" + c.getKey() + "的表达式，是否删除该表达式？", "提示", JOptionPane.YES_NO_CANCEL_OPTION);
						if (ret == JOptionPane.YES_OPTION) {
							this.referenceCommands.add(f);
							f.rollback();
						} else if (ret == JOptionPane.CANCEL_OPTION) {
							continue;
						}
					}
				}
				// For a buddy control the major control loses its inner label link. For any other
				// non-grid control its inner label is added to the set and removed with it, so
				// undo restores both.
				if (!c.isGrid()) {
					if (((ControlUnit)c).isBuddyControl()) {
						((ControlUnit)c).getMajorControl().setInnerLabel(null);
					} else {
						ControlUnit innerLabel = ((ControlUnit)c).getInnerLabel();
						if (!c.isBuddyControl() && innerLabel != null) {
							set.add(innerLabel);
							panel.removeControl(innerLabel);
						}
					}
				}
				set.add(c);
				panel.removeControl(c);
			}
			// The entry stores the panel key so applyState can find the same panel later.
			this.history.add(new NamedSetHolder(panel.getDefaultKey(), set, null));
			this.historyIndex += 1;
			panel.refresh();
			m.clear();
			return true;
		} else {
			// Redo path: replays the entry at historyIndex without reading the selection or asking
			// the user again.
			this.applyState(false);
			this.historyIndex += 1;
			return true;
		}
	}

	public final boolean undoCmd() {
		// Decrement first so applyState reads the entry that the last doCmd added or replayed.
		this.historyIndex -= 1;
		return this.applyState(true);
	}
	
	/**
	 * Finds the panel by the stored key and treats it as a lite pane. Undo re-adds each control at
	 * its stored top, left, row span and column span and reselects it. Redo removes the controls.
	 * Either way, every formula tracker is applied or rolled back to match.
	 */
	private boolean applyState(boolean isUndo) {
		NamedSetHolder holder = (NamedSetHolder)this.history.get(this.historyIndex);
		String key = holder.name;
		IBillFormPanel panel = this.form.getPanelContainer().getPanel(key);
		BillFormLitePane pane = (BillFormLitePane)panel;
		IControlMgr controlMgr = pane.getControlMgr();
		BaseBillFormSelectionModel m = controlMgr.getSelectionModel();
		m.clear();
		LinkedHashSet values = holder.values;
		Iterator iterator = values.iterator();
		IBillFormControl c = null;
		while(iterator.hasNext()) {
			c = (IBillFormControl)iterator.next();
			if(isUndo) {
				// Restores the label link that doCmd cleared, before the control goes back on the
				// pane.
				if (c.isBuddyControl()) {
					((ControlUnit)c).getMajorControl().setInnerLabel((ControlUnit)c);
				}
				pane.addControl(c.getTop(), c.getLeft(), c.getRowSpan(), c.getColumnSpan(), c);
				m.addControl(c);
			} else {
				pane.removeControl(c);
			}
		}
		for (Iterator it = this.referenceCommands.iterator(); it.hasNext();) {
			FormulaChangeTracker f = (FormulaChangeTracker)it.next();
			if (isUndo) {
				f.apply();
			} else {
				f.rollback();
			}
		}
		m.setPanel(panel);
		this.form.repaint();
		return true;
	}
}
