/*
 * Operator participators need no lookup: their configured IDs are returned as they are, one entry
 * per participator, duplicates included. The workflow-context decode reuses the bill-context
 * version, which never touches the context.
 */
package com.vellelia.myerp.workflow.engine.participator.item;

import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.workflow.common.WorkFlowDics;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.model.attribute.Participator;

import java.util.ArrayList;
import java.util.Iterator;

public class PI4Operator extends AbstractParticipatorDecodeItem {
	@Override
	public ArrayList decode(MBillContext context) {
		ArrayList ids = new ArrayList();
		Iterator it = this.participators.iterator();
		while (it.hasNext()) {
			Participator participator = (Participator) it.next();
			ids.add(participator.getId());
		}
		return ids;
	}
	
	@Override
	public ArrayList decode(MWorkflowExecContext exeContext) {
		return decode(exeContext.getMidBillContext());
	}

	@Override
	public String getDicKey() {
		return WorkFlowDics.OPERATOR;
	}
}
