/*
 * Plain node whose type number 9 picks its icon; it adds no properties of its own.
 */
package com.vellelia.myerp.workflow.element.wfnode;

import com.vellelia.myerp.billform.exgraph.base.IElementClientSite;

public class WFEndNode extends WFBaseNode{
	public WFEndNode(IElementClientSite clientSite) {
		super(clientSite);
	}
	
	@Override
	public int getSecondrayType() {
		return 9;
	}
}
