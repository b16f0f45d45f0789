/*
 * Node with type number 32 that adds a MetaKey string and an empty participator collection to the
 * base properties.
 */
package com.vellelia.myerp.workflow.element.wfnode;

import com.vellelia.myerp.billform.exgraph.base.IElementClientSite;
import com.vellelia.myerp.workflow.property.object.ParticipatorCollection;

public class WFBillBindingNode extends WFBaseNode {

	public WFBillBindingNode(IElementClientSite clientSite) {
		super(clientSite);
		Object[][] matrix = { 
				{ "MetaKey", "" },
				{ "participatorCollection", new ParticipatorCollection() } };
		initProperties(matrix);
	}

	@Override
	public int getSecondrayType() {
		return 32;
	}

}
