/*
 * Task node with type number 4 that adds a decision node's judge condition and fork flag. It also
 * adds settings for the route, state and operation button used after an audit is denied.
 */
package com.vellelia.myerp.workflow.element.wfnode;

import com.vellelia.myerp.billform.exgraph.base.IElementClientSite;
import com.vellelia.myerp.workflow.property.object.TJudgeCondition;

public class WFDecisionTaskNode extends WFTaskNode {

	public WFDecisionTaskNode(IElementClientSite clientSite) {
		super(clientSite);
		Object[][] matrix = {
				{ "judge", new TJudgeCondition() },
				{ "isForkModel", false },
				{ "AuditDenyRouteNode", "" },
				/**
				 * 审核拒绝后状态
				 */
				{ "auditdenystate", "" },
				/**
				 * 审核拒绝后状态按钮是否生效
				 * 
				 */
				{ "auditdenystateoptTrigger", true },
				/**
				 * 审核拒绝后操作按钮名称
				 */
				{ "auditdenystateoptKey", "" }
		};

		initProperties(matrix);

	}

	@Override
	public int getSecondrayType() {
		return 4;
	}

}
