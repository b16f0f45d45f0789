/*
 * Loads an Audit workflow node into its AuditNode model element by running the decision-task
 * loader chain, which ends at the base loader. The model only gets the id, key and caption.
 */
package com.vellelia.myerp.billui.bpm.archiver.workflow;

import com.vellelia.myerp.billui.bpm.element.node.AuditNode;
import com.vellelia.myerp.workflow.model.node.Audit;

public class AuditNodeLoadImpl extends DecisionTaskNodeLoadImpl {
	private Audit audit = null;
	private AuditNode modelAudit = null;

	public AuditNodeLoadImpl(Audit audit, AuditNode modelAudit) {
		super(audit, modelAudit);
		this.audit = audit;
		this.modelAudit = modelAudit;
	}

	public void load() {
		super.load();
	}
}
