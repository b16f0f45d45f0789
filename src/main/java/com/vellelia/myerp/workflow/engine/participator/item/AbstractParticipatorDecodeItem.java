/*
 * Base for decode items: participators are collected with addParticipator, then decode turns them
 * into a list of user IDs through either a bill or a workflow context, and getDicKey names the
 * grouping key.
 */
package com.vellelia.myerp.workflow.engine.participator.item;

import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.model.attribute.Participator;

import java.util.ArrayList;

public abstract class AbstractParticipatorDecodeItem {
	protected ArrayList	participators	= new ArrayList();

	abstract public String getDicKey();
	abstract public ArrayList decode(MBillContext context);
	abstract public ArrayList decode(MWorkflowExecContext exeContext);
	
	public void addParticipator(Participator participator){
		this.participators.add(participator);
	}
}
