/*
 * Bill viewer whose child forms go through the manager from BillChildFormManager.getInstance2.
 * Constructors without an explicit manager pass that manager to the superclass, and
 * getInstanceViewerMgr always returns it. After the base init, the viewer's environment gets a
 * random UUID context ID if it has none, so each such viewer has a context of its own. Web display
 * goes through innerRealShowWeb, which assigns a view ID and shows the form through that same
 * manager.
 */
package com.vellelia.myerp.mid.web.billui;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billui.BillUIForm;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.IBillViewerMgr;
import com.vellelia.myerp.billui.IWebBillViewerMgr;
import com.vellelia.myerp.billui.container.IBillContainer;
import com.vellelia.myerp.common.ui.IChildForm;
import com.vellelia.myerp.core.App;

import java.util.ArrayList;
import java.util.UUID;

import unnamed.BillChildFormManager;

public class DevBillViewer extends BillViewer {

	public DevBillViewer(BillDocument aBillDocument) throws Throwable {
		super(BillChildFormManager.getInstance2(), aBillDocument);
	}
	
	public DevBillViewer(BillDocument aBillDocument, boolean isUseCache) throws Throwable {
		super(BillChildFormManager.getInstance2(), aBillDocument, isUseCache);
	}

	public DevBillViewer(ArrayList aBillOrgKeys,
			BillDocument aBillDocument, boolean isUseCache) throws Throwable {
		super(BillChildFormManager.getInstance2(), 
				aBillOrgKeys, aBillDocument, isUseCache);
	}

	public DevBillViewer(IBillViewerMgr aViewerMgr,
			BillDocument aBillDocument) throws Throwable {
		super(aViewerMgr, aBillDocument);
	}

	public DevBillViewer(IBillViewerMgr aViewerMgr,
			BillDocument aBillDocument, boolean isUseCache) throws Throwable {
		super(aViewerMgr, aBillDocument, isUseCache);
	}

	public DevBillViewer(IBillViewerMgr aViewerMgr,
			ArrayList aBillOrgKeys, BillDocument aBillDocument,
			boolean isUseCache) throws Throwable {
		super(aViewerMgr, aBillOrgKeys, aBillDocument, isUseCache);
	}
	
	@Override
	public void init() throws Throwable {
		super.init();
		// 没有ContextID时为此viewer分配一个独立的ContextID
		String newID = getEnv().getEnvContextID();
		// Only a null ID is replaced; an existing context ID is kept.
		if (newID == null) {
			getEnv().setContextID(UUID.randomUUID().toString());
		}
	}
	
	@Override
	public IBillViewerMgr getInstanceViewerMgr() {
		return BillChildFormManager.getInstance2();
	}
	
	@Override
	protected void innerRealShowWeb(IBillViewerMgr aViewerMgr,
			IBillContainer businessPanel, boolean isModal, boolean isShowTop,
			boolean isSaveHistory) throws Throwable {
		// The aViewerMgr argument is not used here. The manager always comes from
		// getInstanceViewerMgr, so viewers built with an explicit manager still display through
		// the getInstance2 manager.
		IBillViewerMgr viewMgr = getInstanceViewerMgr();
		if (viewMgr != null) {
			viewMgr.createViewID(this);
		}
		if (viewMgr != null) {
			// On this path history loading is turned off and the form is shown with the viewer's
			// own modal flag rather than isModal. The manager is then cast to IWebBillViewerMgr to
			// show the container form non-modally, and a manager that does not implement that
			// interface throws ClassCastException.
			setNoMoreLoadHistory(true);
			BillUIForm currentUIForm = getBillUIForm();
			viewMgr.showChildForm(currentUIForm, this.isMbModal());
			IWebBillViewerMgr webViewerMgr = (IWebBillViewerMgr) viewMgr;
			webViewerMgr.showContainerForm(currentUIForm, false);
		} else if (isModal && (!isShowTop)
				&& (BillParent != null)
				&& (BillParent.getBillUIForm() != null)) {
			assert (BillParent != null) : "父窗口一定存在";
			IChildForm parentForm = BillParent.getBillUIForm();
			assert ((BillParent.getBillUIForm() != null) && (parentForm != this.uiForm)) : "父界面和当前界面当然是两个不同的界面";

			String formCaption = App.t(parentForm.getCaption());
			this.uiForm.Caption = getCaption(
					App.t(this.uiForm
							.getMetaTableCaption()),
					formCaption);
			viewMgr.hideChildForm(parentForm);

			viewMgr.showChildForm(this.uiForm, false);
		} else if ((!isModal) && (viewMgr == null)) {
			// Reached only for a non-modal show with no manager. Nothing is shown, and it throws
			// only when history saving was requested.
			if (isSaveHistory)
				throw new RuntimeException("不应该的错误");
		} else {
			viewMgr.showChildForm(this.uiForm, isModal);
		}
	}

}
