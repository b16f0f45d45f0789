/*
 * Task node with type number 2 that seeds the largest property table. It covers action and UI
 * options, conditions, triggers, participators, bill info, time-outs and auto-submit settings.
 * Changing autoTask also updates the run mark, and getNodeBill returns the nodeBill property
 * typed.
 */
package com.vellelia.myerp.workflow.element.wfnode;

import com.vellelia.myerp.billform.exgraph.base.IElementClientSite;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.workflow.property.object.ParticipatorCollection;
import com.vellelia.myerp.workflow.property.object.TChartAttribute;
import com.vellelia.myerp.workflow.property.object.TCustomExecuteWorkItem;
import com.vellelia.myerp.workflow.property.object.TNodeBill;
import com.vellelia.myerp.workflow.property.object.WFBillInfoCollection;

import java.util.ArrayList;

public class WFTaskNode extends WFBaseNode {

	public WFTaskNode(IElementClientSite clientSite) {
		super(clientSite);
		// Each node builds fresh collection objects here, so no two nodes share a default
		// instance.
		Object[][] matrix = { 
				{ "action", "" },
				{ "customUIOpt", "" },
				{ "enableWhen", "ReadOnly()" },
				{ "preCondition", "" },
				{ "desc4WorkItem", "" },
				{ "customExecuteWorkItemWrap", new TCustomExecuteWorkItem() },
				{ "resultInfoTable", "" },
				{ "nodeBill", new TNodeBill() },
				{ "mobileTask", false },
				{ "autoTask", false },
				{ "postCreateWorkItemTrigger", "" },
				{ "postFinishWorkItemTrigger", "" },
				{ "billInfoCollection", new WFBillInfoCollection() },
				{ "participatorCollection", new ParticipatorCollection() }, 
				{ "timeOutCollection", new ArrayList<>() },
				{ "nodeChartAttribute", new TChartAttribute() }, 
				{ "mainButtonVisable", false }, 
				{ "assistanceAction", "" },
				{ "multipleInstance", false }, 
				{ "CommitCondition", "" },
				{ "ActiveCondition", "" },
				{ "IsOutsideTask", false }, 
				{ "autoSubmit", false },
				{ "buttonIcon", "" },
				{ "autoSubmitUserInfoFormula", "" } };
		initProperties(matrix);
	}

	@Override
	public void setPropertyValue(String name, Object value) {
		// The run mark follows autoTask: the value is converted to a boolean and applied first,
		// then stored as usual.
		if ("autoTask".equals(name)) {
			this.setRunMark(VariantConvertor.toBool(value));
		}
		super.setPropertyValue(name, value);
	}
	
	@Override
	public boolean isNeedSubOptButton() {
		return true;
	}

	@Override
	public int getSecondrayType() {
		return 2;
	}

	/**
	 * Casts whatever is stored under nodeBill; a value of another type set through
	 * setPropertyValue would throw ClassCastException here.
	 */
	public TNodeBill getNodeBill() {
		return (TNodeBill) this.getPropertyValue("nodeBill");
	}
}
