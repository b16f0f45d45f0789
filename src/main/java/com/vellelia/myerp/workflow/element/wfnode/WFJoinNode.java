/*
 * Node with type number 6 holding a join condition object and a group key, empty by default.
 */
package com.vellelia.myerp.workflow.element.wfnode;

import com.vellelia.myerp.billform.exgraph.base.IElementClientSite;
import com.vellelia.myerp.workflow.property.object.TJoinCondition;

public class WFJoinNode extends WFBaseNode {
	public WFJoinNode(IElementClientSite clientSite) {
		super(clientSite);
		Object[][] matrix = { { "joinCondition", new TJoinCondition() },
				{ "groupkey", "" } };
		initProperties(matrix);

	}

	@Override
	public int getSecondrayType() {
		return 6;
	}

}
