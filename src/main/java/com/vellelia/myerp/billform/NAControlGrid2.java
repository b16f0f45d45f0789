/*
 * A grid control whose grid is a ScrollingBillFormGrid over a BillFormTableModel2, with a
 * GridFocusListener2 attached for focus events. cloneControl builds a designer-mode copy from the
 * same control site, manager and column info.
 */
package com.vellelia.myerp.billform;

import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.intf.BillFormUnitListener;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IControlMgr;
import com.vellelia.myerp.billform.intf.IControlSite;
import com.vellelia.myerp.billform.intf.IUnitFocusListener;

import unnamed.GridFocusListener2;
import unnamed.ScrollingBillFormGrid;

public class NAControlGrid2 extends ControlGrid2 {
	// 表格焦点事件监听。
	private IUnitFocusListener focusListener = null;

	public NAControlGrid2(IControlSite controlSite, IControlMgr controlMgr, BillFormUnitListener listener, BillFormColInfo colInfo) {
		this(controlSite, controlMgr, listener, colInfo, false);
	}

	public NAControlGrid2(IControlSite controlSite, IControlMgr controlMgr, BillFormUnitListener listener, BillFormColInfo colInfo, boolean designer) {
		super(controlSite, controlMgr, listener, colInfo, designer);
		// Runs after super(...) returns and uses the inherited grid field, which the superclass
		// constructor must already have set.
		this.focusListener = new GridFocusListener2(this, this);
		grid.setUnitFocusListener(this.focusListener);
	}

	// 获得拷贝控件。
	@Override
	public IBillFormControl cloneControl() {
		// The clone passes designer true and no unit listener. Its grid's host listener is pointed at
		// the clone, and the position is copied.
		NAControlGrid2 newControl = new NAControlGrid2(controlSite, controlMgr, null, colInfo, true);
		BillFormGrid2 grid = newControl.getGrid();
		grid.setHostComponentListener(newControl);// 将事件处理对象指向本身
		newControl.setPosition(top, left, rowSpan, columnSpan);

		return newControl;
	}

	@Override
	public final BillFormGrid2 createGrid() {
		ScrollingBillFormGrid grid;

		BillFormTableModel2 tableModel = new BillFormTableModel2(gridDataSource, colInfo, tableFlag);

		grid = new ScrollingBillFormGrid(tableModel, null);
		grid.setDelegate(this);

		return grid;
	}
}
