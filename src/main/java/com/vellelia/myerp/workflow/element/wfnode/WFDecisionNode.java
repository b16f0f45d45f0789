/*
 * Routing node with type number 3 holding a judge condition and a fork-mode flag, false by
 * default.
 */
package com.vellelia.myerp.workflow.element.wfnode;

import com.vellelia.myerp.billform.exgraph.base.IElementClientSite;
import com.vellelia.myerp.workflow.property.object.TJudgeCondition;

public class WFDecisionNode extends WFBaseNode {

	public WFDecisionNode(IElementClientSite clientSite) {
		super(clientSite);
		Object[][] matrix = { 
				{ "judge", new TJudgeCondition() },// 判断条件
				{ "isForkModel", false } };// 路由模式
		initProperties(matrix);
	}

	@Override
	public int getSecondrayType() {
		return 3;
	}
}
