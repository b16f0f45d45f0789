/*
 * Link between two diagram nodes that hands the source and target nodes to the base link
 * unchanged.
 */
package com.vellelia.myerp.billui.bpm.element;

import com.vellelia.myerp.billform.classicgraph.element.BaseAbstractNode;
import com.vellelia.myerp.billform.classicgraph.element.BaseLink;

public class TransitionLink extends BaseLink {

	public TransitionLink(BaseAbstractNode fromNode, BaseAbstractNode toNode) {
		super(fromNode, toNode);
	}
	
	public void setValueBack() {
	}
    
}
