/*
 * Creates a link between two nodes from a numeric type code: only 1 is recognised, giving a
 * TransitionLink from srcNode to decNode, and any other code returns null.
 */
package com.vellelia.myerp.billui.bpm;

import com.vellelia.myerp.billform.classicgraph.element.BaseAbstractNode;
import com.vellelia.myerp.billform.classicgraph.element.BaseLink;
import com.vellelia.myerp.billui.bpm.element.TransitionLink;

public class LinkCreateFactory {
	public static BaseLink getNodeByType(int type, BaseAbstractNode srcNode, BaseAbstractNode decNode){
		switch (type) {
		case 1:
			return new TransitionLink(srcNode,decNode);
		default:
            return null;
       }
	}
}
