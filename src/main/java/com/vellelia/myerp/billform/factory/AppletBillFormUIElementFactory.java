/*
 * Implements BillFormUIElementFactory by returning subclasses of the base UI types, namely
 * DefaultBillForm, HostedControlUnit, NAControlGrid2, LiteGridPanel, ScrollableBillFormPanel and
 * ControlTabPanel, plus a plain QueueBillContainer. Each method forwards its arguments unchanged
 * to a newly constructed object, and the factory has no fields. Once this factory is passed to
 * BillFormFactory.setInstance, code calling getInstance receives these types instead of the ones
 * ModelBillFormUIElementFactory builds.
 */
package com.vellelia.myerp.billform.factory;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.BillFormUIElementFactory;
import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.ControlUnit;
import com.vellelia.myerp.billform.NAControlGrid2;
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
import com.vellelia.myerp.billui.container.QueueBillContainer;

import unnamed.DefaultBillForm;
import unnamed.BillFormPanelWrapper;
import unnamed.LiteGridPanel;
import unnamed.ScrollableBillFormPanel;
import unnamed.ControlTabPanel;
import unnamed.HostedControlUnit;

/**
 * 
 * @comment Applet 环境的UI元素工厂
 */
public class AppletBillFormUIElementFactory implements
		BillFormUIElementFactory {

	/**
	 * Passes true to the DefaultBillForm constructor, whereas ModelBillFormUIElementFactory builds
	 * a plain BillForm with no argument.
	 */
	@Override
	public BillForm newBillForm() {
		return new DefaultBillForm(true);
	}

	@Override
	public ControlUnit newControlUnit(String pCaption, IUnitType pType,
			BillFormUnitListener pTaxCellListener, boolean pShowCautionIcon) {
		return new HostedControlUnit(pCaption, pType, pTaxCellListener,
				pShowCautionIcon);
	}

	/**
	 * The arguments go to the constructor in the same order ModelBillFormUIElementFactory uses for
	 * ControlGrid2, so callers see the same parameters from either factory.
	 */
	@Override
	public ControlGrid2 newControlGrid(IControlSite pSite, IControlMgr mgr,
			BillFormUnitListener pUnitListener,
			BillFormColInfo pGridColInfoObject, boolean pBInGrid) {
		return new NAControlGrid2(pSite, mgr, pUnitListener,
				pGridColInfoObject, pBInGrid);
	}

	@Override
	public BillFormPanel newBillFormPanel(IControlMgr mgr,
			IPanelListener pPanelListener, IControlSite pSite,
			IPanelContainer pBillPanel) {
		return new LiteGridPanel(mgr, pPanelListener, pSite, pBillPanel);
	}

	@Override
	public BillFormPanelWrapper newBillFormScrollablePanel(IBillFormPanel pCompo) {
		return new ScrollableBillFormPanel(pCompo);
	}

	@Override
	public BillFormTabPanel newBillFormTabPanel(IControlMgr mgr,
			IPanelListener pPanelListener, IControlSite pSite,
			IPanelContainer pBillPanel) {
		return new ControlTabPanel(mgr, pPanelListener, pSite, pBillPanel);
	}

	/**
	 * Returns a plain QueueBillContainer where the model factory returns ModelQueueBillContainer;
	 * every call creates a new container and none is cached.
	 */
	@Override
	public IBillContainer newQueueBillContainer() {
		return new QueueBillContainer();
	}
}
