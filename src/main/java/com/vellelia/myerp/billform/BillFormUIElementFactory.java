/*
 * Creation contract for the bill form's UI objects: the form itself, its controls, its plain,
 * scrollable and tab panels, and a queue bill container. Implementations choose the concrete
 * classes, and callers depend only on these return types.
 */
package com.vellelia.myerp.billform;

import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.intf.BillFormUnitListener;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.intf.IControlMgr;
import com.vellelia.myerp.billform.intf.IControlSite;
import com.vellelia.myerp.billform.intf.IPanelContainer;
import com.vellelia.myerp.billform.intf.IPanelListener;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billform.panel.BillFormPanel;
import com.vellelia.myerp.billform.panel.BillFormTabPanel;
import com.vellelia.myerp.billui.container.IBillContainer;

import unnamed.BillFormPanelWrapper;

// factory for billui to create its components
public interface BillFormUIElementFactory {
	BillForm newBillForm();

	ControlUnit newControlUnit(String key, IUnitType type,
			BillFormUnitListener listener, boolean simple);

	/**
	 * Builds a grid control from column info; treeBand is passed straight to the implementation.
	 */
	ControlGrid2 newControlGrid(IControlSite site, IControlMgr controlMgr,
			BillFormUnitListener listener, BillFormColInfo tableInfo,
			boolean treeBand);

	BillFormPanel newBillFormPanel(IControlMgr controlMgr,
			IPanelListener panelListener, IControlSite controlSite,
			IPanelContainer container);

	/**
	 * Wraps an existing panel; BillExport reaches the inner panel again through panel() when the
	 * panel type is 1.
	 */
	BillFormPanelWrapper newBillFormScrollablePanel(IBillFormPanel panel);

	/**
	 * Takes the same four collaborators as a plain panel, so either kind can be created from one
	 * set of arguments.
	 */
	BillFormTabPanel newBillFormTabPanel(IControlMgr controlMgr,
			IPanelListener panelListener, IControlSite controlSite,
			IPanelContainer container);

	IBillContainer newQueueBillContainer();
}
