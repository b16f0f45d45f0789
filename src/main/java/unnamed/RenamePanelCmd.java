/*
 * Applies integer-keyed panel property changes as one undoable command. Key 0 renames the panel;
 * keys 3 and 4 give new row and column counts, with 5 and 6 giving heights and widths; any other
 * key goes to a BillFormPanelPropertyAccessor. doCmd checks the new name, then records each old
 * value in savedValues while applying the new one. undoCmd feeds savedValues back through the same
 * path and restores controls listed in changedControls. The panel is looked up by panelName, which
 * follows the rename.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.PanelContainer;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.lite.BillFormLitePaneModel;
import com.vellelia.myerp.billform.panel.BillFormPanel;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public final class RenamePanelCmd implements IBaseCmd {

	private BillForm form = null;
	private String panelName = null;
	private HashMap params = null;
	private HashMap savedValues = null;
	private ArrayList changedControls = null;

	public RenamePanelCmd(BillForm form0, IBillFormPanel panel, HashMap params0) {
		this(form0, panel.getPanelName(), params0);
	}

	private RenamePanelCmd(BillForm form0, String panelName0, HashMap params0) {
		this.form = form0;
		this.panelName = panelName0;
		this.params = params0;
	}

	@Override
	public final boolean doCmd() {
		BillFormPanelPropertyAccessor bfppa;
		BillFormPanel panel;
		// savedValues is reused and emptied on each doCmd, so only the latest run can be undone.
		if (this.savedValues == null)
			this.savedValues = new HashMap();
		else {
			this.savedValues.clear();
		}
		Set keySet = this.params.keySet();
		// Only key 0 is validated, and a rejected name returns false before anything on the form
		// changes.
		for (Integer key : (Integer[]) keySet.toArray(new Integer[keySet.size()])) {
			if (key.intValue() != 0) {
				continue;
			}
			PanelContainer panelContainer = this.form.getPanelContainer();
			String newPanelName = (String) this.params.get(key);
			// the new name must be non-blank and unused, unless it is the current name
			if ((StringUtil.isBlankOrStrNull(newPanelName) || (panelContainer.getPanel(newPanelName) != null))
					&& !this.panelName.equalsIgnoreCase(newPanelName)) {
				return false;
			}
		}
		PanelContainer panelContainer = this.form.getPanelContainer();
		panel = (BillFormPanel) panelContainer.getPanel(this.panelName);

		bfppa = new BillFormPanelPropertyAccessor(panel);

		applyParams(bfppa, this.params, false);

		adjustLayout(panel);

		panel.updateLayout();
		panel.refreshView();

		return true;
	}

	private void adjustLayout(BillFormPanel panel) {
		IBillFormControl control;
		// The layout changes only when both counts are given, and the current heights and widths
		// are saved under keys 5 and 6 first so undo can restore them.
		if ((this.params.containsKey(Integer.valueOf(3))) && (this.params.containsKey(Integer.valueOf(4)))) {
			int newRowCount = ((Integer) this.params.get(Integer.valueOf(3))).intValue();
			int newColCount = ((Integer) this.params.get(Integer.valueOf(4))).intValue();
			double[] rhs = (double[]) this.params.get(Integer.valueOf(5));
			double[] lhs = (double[]) this.params.get(Integer.valueOf(6));
			BillFormLitePaneModel model = panel.getModel();

			this.savedValues.put(Integer.valueOf(5), model.getRowHeights());
			this.savedValues.put(Integer.valueOf(6), model.getColumnWidths());
			// Shrinking either dimension walks every control. A control whose top-left cell stays
			// inside the new grid but reaches past its edge is clipped, with its old spans saved
			// in a slot. A control whose top-left lies outside gets a slot made with the true
			// flag. Example: with 3 new rows, a control at top 1 whose bottom is row 4 gets a row
			// span of 3 - 1 = 2.
			if ((newRowCount < panel.getRowCount()) || (newColCount < panel.getColumnCount())) {
				if (this.changedControls == null)
					this.changedControls = new ArrayList();
				else {
					this.changedControls.clear();
				}

				Iterator iter = model.iterator();
				while (iter.hasNext()) {
					control = (IBillFormControl) iter.next();
					if ((control.getTop() < newRowCount) && (control.getLeft() < newColCount)) {
						if ((control.getBottom() >= newRowCount) || (control.getRight() >= newColCount)) {
							this.changedControls.add(new ControlSlot(this, control, control.getRowSpan(), control.getColumnSpan()));
							if (control.getBottom() >= newRowCount) {
								control.setRowSpan(newRowCount - control.getTop());
							}
							if (control.getRight() >= newColCount) {
								control.setColumnSpan(newColCount - control.getLeft());
							}
						}
					} else {
						this.changedControls.add(new ControlSlot(this, control, true));
					}
				}

				// Slots marked enabled are removed only after the model iteration ends, so the
				// model is not changed while its iterator is in use.
				ControlSlot slot;
				for (iter = this.changedControls.iterator(); iter.hasNext();) {
					slot = (ControlSlot) iter.next();
					if (slot.enabled) {
						panel.removeControl(slot.control);
					}
				}
			}
			model.setRowHeights(rhs);
			model.setColumnWidths(lhs);
			model.updateCachedPosition(0, 0, 0, 0);
		}
	}

	private boolean applyParams(BillFormPanelPropertyAccessor binding, HashMap params0, boolean isUndo) {
		boolean result = true;
		Set set = params0.keySet();
		Integer key;
		for (Iterator iter = set.iterator(); iter.hasNext();) {
			key = (Integer) iter.next();
			// Keys 3 to 6 are handled by the layout code, so saved heights and widths are never
			// replayed as accessor properties.
			if ((key.intValue() == 3) || (key.intValue() == 4) || (key.intValue() == 5) || (key.intValue() == 6)) {
				continue;
			}
			Object value = params0.get(key);

			if (!isUndo) {
				this.savedValues.put(key, binding.getValue(key));
			}
			// The rename goes through the container, and panelName is updated so that later
			// lookups, undo included, find the panel.
			if (key.intValue() == 0) {
				PanelContainer panelContainer = this.form.getPanelContainer();
				IBillFormPanel panel = panelContainer.getPanel(this.panelName);
				panelContainer.renamePanel(panel, (String) value);
				this.panelName = ((String) value);
			} else {
				binding.setValue(key, value);
			}
		}
		return result;
	}

	@Override
	public final boolean undoCmd() {
		boolean result = true;
		PanelContainer panelContainer = this.form.getPanelContainer();
		BillFormPanel panel = (BillFormPanel) panelContainer.getPanel(this.panelName);

		BillFormPanelPropertyAccessor panelBinding = new BillFormPanelPropertyAccessor(panel);
		applyParams(panelBinding, this.savedValues, true);
		BillFormLitePaneModel model = panel.getModel();
		if (this.savedValues.containsKey(Integer.valueOf(5))) {
			model.setRowHeights((double[]) this.savedValues.get(Integer.valueOf(5)));
			model.setColumnWidths((double[]) this.savedValues.get(Integer.valueOf(6)));
		}
		if ((this.changedControls != null) && (this.changedControls.size() > 0)) {
			Iterator iter;
			for (iter = this.changedControls.iterator(); iter.hasNext();) {
				ControlSlot slot = (ControlSlot) iter.next();
				IBillFormControl ctrl = slot.control;
				// Enabled slots are controls that doCmd removed, and they are added back at their
				// own position and spans; the other slots get their original spans back.
				if (slot.enabled)
					panel.addControl(ctrl.getTop(), ctrl.getLeft(), ctrl.getRowSpan(), ctrl.getColumnSpan(), ctrl);
				else {
					ctrl.setRowSpan(slot.row);
					ctrl.setColumnSpan(slot.column);
				}
			}
		}
		panel.updateLayout();
		panel.refreshView();

		return result;
	}
}
