/*
 * Node with type number 12 holding a sub-workflow key and a sync flag, whose default true means
 * synchronous.
 */
package com.vellelia.myerp.workflow.element.wfnode;

import com.vellelia.myerp.billform.exgraph.base.IElementClientSite;

public class WFEmbbedNode extends WFBaseNode {

	public WFEmbbedNode(IElementClientSite clientSite) {
		super(clientSite);
		Object[][] matrix = { 
				{ "subWorkFlowKey", "" },
				{ "syncMode", true } };// true表示同步，false表示异步
		initProperties(matrix);
	}

	@Override
	public int getSecondrayType() {
		return 12;
	}
}
