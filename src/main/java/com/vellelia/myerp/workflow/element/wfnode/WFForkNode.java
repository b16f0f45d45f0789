/*
 * Node with type number 5 holding a fork type, All by default, and a group key.
 */
package com.vellelia.myerp.workflow.element.wfnode;

import com.vellelia.myerp.billform.exgraph.base.IElementClientSite;
import com.vellelia.myerp.workflow.model.enums.ForkType;

public class WFForkNode extends WFBaseNode {
	public WFForkNode(IElementClientSite clientSite) {
		super(clientSite);
		Object[][] matrix = { 
				{ "forkType", ForkType.All },
				{ "groupkey", "" } };
		initProperties(matrix);
	}

	@Override
	public int getSecondrayType() {
		return 5;
	}

}
