/*
 * Listens for bill form designer events but acts on just one of them. fireSelectionChanged keeps
 * the tool panel's search combo in step with the control selected on the form. Every other
 * callback has an empty body, and isNewControlState always returns false, so drags, resizes,
 * moves, deletes, right clicks and tab events reach this listener and change nothing. The pane
 * passed to the constructor is kept only to reach its billFormTool panel.
 */
package unnamed;

import com.vellelia.myerp.billform.IBillFormOptListener;
import com.vellelia.myerp.billform.grid2.IGridEmbeddable;
import com.vellelia.myerp.billform.intf.BaseBillFormSelectionModel;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IBillFormPanel;

import java.awt.Point;

final class BillFormOptAdapter implements IBillFormOptListener {

	private BillFormDesignPane target;

	BillFormOptAdapter(BillFormDesignPane billForm) {
		super();
		this.target = billForm;
	}

	@Override
	public final void fireControlActivated(IBillFormControl control) {
	}

	@Override
	public final void fireControlDragDrop(IBillFormPanel fromPanel,
			IBillFormPanel toPanel, Point fromPt, Point toPt) {
	}

	@Override
	public final void fireControlResize(IBillFormPanel panel,
			IBillFormControl control, int orgRowSpace, int orgColSpace,
			int newRowSpace, int newColSpace, int type) {
	}

	@Override
	public final void fireGridEmbeddableChanged(int column, IGridEmbeddable oldEmbeddable,
			IGridEmbeddable newEmbeddable) {
	}

	@Override
	public final void fireGridSelectionChanged(int strtRowNo, int strtColNo, int endRowNo, int endColNo, int type) {
	}
	
	public final void firePanelRowDragDrop(IBillFormPanel panel, int startRow, int newRow, int rowCount, boolean alone, boolean isCopy) {
	}
	public final void firePanelColumnDrapDrop(IBillFormPanel panel, int startCol, int newCol, int colCount, boolean alone, boolean isCopy) {
	}
	public final void firePanelDragDrop(IBillFormPanel oldPnl, int rowIdx, int colIdx, int rowCount, int colCount) {
	}
	public final void firePanelControlMoveDown(IBillFormPanel panel) {
	}

	public final void firePanelControlMoveLeft(IBillFormPanel panel) {
	}

	public final void firePanelControlMoveRight(IBillFormPanel panel) {
	}

	public final void firePanelControlMoveUp(IBillFormPanel panel) {
	}

	@Override
	public final void firePanelControlDelete(IBillFormPanel panel) {
	}

	@Override
	public final void firePanelActivated(IBillFormPanel panel, boolean activated) {
	}

	/**
	 * Always false, so callers asking this listener are told the designer is never placing a new
	 * control.
	 */
	public final boolean isNewControlState() {
		return false;
	}
	
	public final void firePanelRightClick(IBillFormPanel panel, IBillFormPanel tempBillPanel, int row, int col, int x, int y) {
	}	

	public final void fireTabItemDraged(IBillFormPanel panel, int startIdx, int newIdx) {
	}

	public final void fireTabItemRightMouseClick(IBillFormPanel panel, int x, int y, int idx) {
	}

	/**
	 * The selection is read again from the tool panel's own bill form, not from the event, because
	 * this callback has no arguments.
	 */
	public final void fireSelectionChanged() {
		BillFormDesignPane pane = this.target;
		ControlListPanel rc = pane.billFormTool;
		BaseBillFormSelectionModel selectModel = rc.billForm.getElementContainer().getSelectionModel();
		int selectCount = selectModel.getSelectedCount();
		// With nothing selected the combo keeps whatever it showed before.
		if (selectCount <= 0) {
			return;
		}
		// Only the first selected control is shown, even when several are selected.
		IBillFormControl control = selectModel.getControl(0);
		// Buddy controls are skipped. For other controls the combo value is the key and the search
		// text is the key and caption joined by a comma, e.g. key "amount" with caption "Amount"
		// gives "amount,Amount".
		if (control != null && control.isBuddyControl() == false) {
			rc.combo.setSelectedValue(control.getKey());
			rc.combo.setSearchText(control.getKey() + "," + control.getCaption());
		}
	}
}
