/*
 * Saves a WFAuditNode into an Audit node by deferring entirely to DecisionTaskNodeSaveImpl; the
 * override adds nothing.
 */
package com.vellelia.myerp.workflow.archiver.workflow;

import com.vellelia.myerp.workflow.element.wfnode.WFAuditNode;
import com.vellelia.myerp.workflow.model.node.Audit;

public class AuditNodeSaveImpl extends DecisionTaskNodeSaveImpl {

	public AuditNodeSaveImpl(Audit node, WFAuditNode element) {
		super(node, element);
	}

	@Override
	public void save() {
		super.save();
	}

}
