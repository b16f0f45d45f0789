/*
 * Decision task node whose only change is type number 11, which picks its 40-pixel icon.
 */
package com.vellelia.myerp.workflow.element.wfnode;

import com.vellelia.myerp.billform.exgraph.base.IElementClientSite;

public class WFAuditNode extends WFDecisionTaskNode {

	public WFAuditNode(IElementClientSite clientSite) {
		super(clientSite);
	}

	@Override
	public int getSecondrayType() {
		return 11;
	}
}
