/*
 * Node with type number 7 holding a state value, an operation trigger flag that is off by default,
 * and an operation key.
 */
package com.vellelia.myerp.workflow.element.wfnode;

import com.vellelia.myerp.billform.exgraph.base.IElementClientSite;

public class WFStateNode extends WFBaseNode {

	public WFStateNode(IElementClientSite clientSite) {
		super(clientSite);
		Object[][] matrix = { 
				{ "state", "" },
				{ "optTrigger", false },
				{ "optKey", "" } };
		initProperties(matrix);
	}

	@Override
	public int getSecondrayType() {
		return 7;
	}

}
