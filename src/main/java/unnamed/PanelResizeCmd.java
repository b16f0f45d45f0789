/*
 * Undoable command that sets one panel's row count (mode 3) or column count (mode 4) to a given
 * size. doCmd records the current row heights and column widths. It removes controls that would
 * lie wholly outside the new grid, cuts the spans of those crossing its edge, and keeps
 * ControlCell entries for what it changed. undoCmd replays those entries and restores the sizes.
 * Both methods look the panel up by name in the form's container on each call.
 */
package unnamed;

import com.vellelia.myerp.billdesign.base.BillDesignSetting;
import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.PanelContainer;
import com.vellelia.myerp.billform.common.IBaseCmd;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.lite.BillFormLitePaneModel;
import com.vellelia.myerp.billform.panel.BillFormPanel;

import java.util.ArrayList;
import java.util.Iterator;

public final class PanelResizeCmd implements IBaseCmd {
	private BillForm form = null;
	private String panelName = null;
	private int mode = 0;
	private int size = 0;
	private double[] savedRowSizes = null;
	private double[] savedColumnSizes = null;
	/**
	 * One entry per control the last doCmd touched: a removed control flagged enabled, or a
	 * clipped one with its old row and column spans.
	 */
	private ArrayList controlStates = null;

	public PanelResizeCmd(BillForm form, IBillFormPanel panel, int mode, int size) {
		this(form, panel.getPanelName(), mode, size);
	}

	private PanelResizeCmd(BillForm form, String panelName, int mode, int size) {
		this.form = form;
		this.panelName = panelName;
		this.mode = mode;
		this.size = size;
	}

	@Override
	public final boolean doCmd() {
		PanelContainer v_pc = null;
		BillFormPanel v_panel = null;
		int v_mode = this.mode;
		int v_size = this.size;
		v_pc = this.form.getPanelContainer();
		v_panel = (BillFormPanel) v_pc.getPanel(this.panelName);
		int v_rowCount = v_panel.getRowCount();
		int v_columnCount = v_panel.getColumnCount();
		// Only the changed dimension takes the new size; for other modes both counts stay current,
		// so no control is touched and only the accessor call acts.
		if (v_mode == 3) {
			v_rowCount = v_size;
		} else if (v_mode == 4) {
			v_columnCount = v_size;
		}


		// Cleared on each run so that undo reflects only the latest doCmd.
		if (this.controlStates == null) {
			this.controlStates = new ArrayList();
		} else {
			this.controlStates.clear();
		}
		BillFormLitePaneModel m = v_panel.getModel();
		this.savedRowSizes = m.getRowHeights();
		this.savedColumnSizes = m.getColumnWidths();
		Iterator v_controls = m.iterator();

		while (v_controls.hasNext()) {
			IBillFormControl v_control = (IBillFormControl) v_controls.next();
			// A control whose top or left is at or past the new count lies wholly outside and is
			// removed.
			if (v_control.getTop() >= v_rowCount || v_control.getLeft() >= v_columnCount) {
				this.controlStates.add(new ControlCell(v_control, true));
			} else if (v_control.getBottom() < v_rowCount && v_control.getRight() < v_columnCount) {
				continue;
			} else {
				// Old spans are saved, then each span that crosses the edge is cut to end there;
				// with 6 rows, a control with top 4 and bottom 7 gets row span 6 − 4 = 2.
				this.controlStates.add(new ControlCell(v_control, v_control.getRowSpan(), v_control.getColumnSpan()));
				if (v_control.getBottom() >= v_rowCount) {
					v_control.setRowSpan(v_rowCount - v_control.getTop());
				}

				if (v_control.getRight() >= v_columnCount) {
					v_control.setColumnSpan(v_columnCount - v_control.getLeft());
				}
			}
		}

		// Removal is a second pass so that the model is not changed while its iterator is still
		// walking it.
		Iterator v_states = this.controlStates.iterator();

		while (v_states.hasNext()) {
			ControlCell v_cc = (ControlCell) v_states.next();
			if (v_cc.enabled) {
				v_panel.removeControl(v_cc.control);
			}
		}

		// The size change itself goes to the accessor, with the mode as index and the new size as
		// value.
		BillFormPanelAccessor acc = new BillFormPanelAccessor(BillDesignSetting.getResourceResolver(), v_panel);
		acc.setByIndex( v_mode, v_size);
		return true;
	}

	@Override
	public final boolean undoCmd() {
		PanelContainer v_pc = null;
		BillFormPanel v_panel = null;
		v_pc = this.form.getPanelContainer();
		v_panel = (BillFormPanel) v_pc.getPanel(this.panelName);
		BillFormLitePaneModel m = v_panel.getModel();
		// Sizes are restored before controls are re-added, so the grid again has the rows and
		// columns those controls occupy.
		m.setRowHeights(this.savedRowSizes);
		m.setColumnWidths(this.savedColumnSizes);
		if (this.controlStates != null) {
			Iterator v_states = this.controlStates.iterator();

			while (v_states.hasNext()) {
				ControlCell v_cc = (ControlCell) v_states.next();
				IBillFormControl control = v_cc.control;
				if (v_cc.enabled) {
					// A removed control goes back at its own top, left and spans, which doCmd did
					// not alter.
					v_panel.addControl(control.getTop(), control.getLeft(), control.getRowSpan(), control.getColumnSpan(), control);
				} else {
					control.setRowSpan(v_cc.row);
					control.setColumnSpan(v_cc.column);
				}
			}
		}

		v_panel.refreshLayout();
		v_panel.repaintPanel();
		return true;
	}
}
