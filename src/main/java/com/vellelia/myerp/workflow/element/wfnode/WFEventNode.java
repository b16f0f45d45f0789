/*
 * Node with type number 35 that waits on a source, none by default, and holds an action event
 * name.
 */
package com.vellelia.myerp.workflow.element.wfnode;

import com.vellelia.myerp.billform.exgraph.base.IElementClientSite;
import com.vellelia.myerp.workflow.model.enums.WaitSourceType;

public class WFEventNode extends WFBaseNode {

	public WFEventNode(IElementClientSite clientSite) {
		super(clientSite);
		
		Object[][] matrix = {
				{"WaitSource", WaitSourceType.NoSource },
				{"ActionEvent", ""}};
		initProperties(matrix);
	}

	@Override
	public int getSecondrayType() {
		return 35;
	}
}
