/*
 * Implements BillFormUIElementFactory with the base classes themselves, namely BillForm,
 * ControlUnit, ControlGrid2, BillFormPanel, BillFormPanelWrapper and BillFormTabPanel, plus a
 * ModelQueueBillContainer. Every method creates a new object on each call from its arguments,
 * passed unchanged, and the factory holds no fields. Code reaches it through
 * BillFormFactory.getInstance after it has been passed to setInstance.
 */
package com.vellelia.myerp.billform.factory;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.BillFormUIElementFactory;
import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.ControlUnit;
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
import com.vellelia.myerp.billui.container.ModelQueueBillContainer;

import unnamed.BillFormPanelWrapper;

/**
 * 
 * @comment Client 版本下的UI元素工厂
 */
public class ModelBillFormUIElementFactory implements BillFormUIElementFactory {

	/**
	 * Uses the no-argument BillForm constructor, while the applet factory builds DefaultBillForm
	 * with true.
	 */
	@Override
	public BillForm newBillForm() {
		return new BillForm();
	}

	@Override
	public ControlUnit newControlUnit(String pCaption, IUnitType pType,
			BillFormUnitListener pTaxCellListener, boolean pShowCautionIcon) {
		return new ControlUnit(pCaption, pType, pTaxCellListener,
				pShowCautionIcon);
	}

	@Override
	public ControlGrid2 newControlGrid(IControlSite pSite, IControlMgr mgr,
			BillFormUnitListener pUnitListener,
			BillFormColInfo pGridColInfoObject, boolean pBInGrid) {
		return new ControlGrid2(pSite, mgr, pUnitListener, pGridColInfoObject,
				pBInGrid);
	}

	@Override
	public BillFormPanel newBillFormPanel(IControlMgr mgr,
			IPanelListener pPanelListener, IControlSite pSite,
			IPanelContainer pBillPanel) {
		return new BillFormPanel(mgr, pPanelListener, pSite, pBillPanel);
	}

	/**
	 * Wraps the given panel in a plain BillFormPanelWrapper; the ScrollableBillFormPanel subclass
	 * comes only from the applet factory.
	 */
	@Override
	public BillFormPanelWrapper newBillFormScrollablePanel(IBillFormPanel pCompo) {
		return new BillFormPanelWrapper(pCompo);
	}

	@Override
	public BillFormTabPanel newBillFormTabPanel(IControlMgr mgr,
			IPanelListener pPanelListener, IControlSite pSite,
			IPanelContainer pBillPanel) {
		return new BillFormTabPanel(mgr, pPanelListener, pSite, pBillPanel);
	}

	/**
	 * Each call returns a new ModelQueueBillContainer; nothing is cached between calls.
	 */
	@Override
	public IBillContainer newQueueBillContainer() {
		return new ModelQueueBillContainer();
	}
}
