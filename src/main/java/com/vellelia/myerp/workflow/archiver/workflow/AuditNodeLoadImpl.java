/*
 * Loads a WFAuditNode from an Audit node by deferring entirely to DecisionTaskNodeLoadImpl; the
 * override adds nothing of its own.
 */
package com.vellelia.myerp.workflow.archiver.workflow;

import com.vellelia.myerp.workflow.element.wfnode.WFAuditNode;
import com.vellelia.myerp.workflow.model.node.Audit;

/**
 * 汇签审批节点
 *
 */
public class AuditNodeLoadImpl extends DecisionTaskNodeLoadImpl {
	
	public AuditNodeLoadImpl(Audit node, WFAuditNode element) {
		super(node, element);
	}

	@Override
	public void load() {
		super.load();
	}

}
