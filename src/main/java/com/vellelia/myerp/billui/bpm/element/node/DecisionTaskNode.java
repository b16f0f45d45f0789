/*
 * Task node variant with default type code 3 4; its second constructor lets subclasses such as the
 * audit node pass their own code.
 */
package com.vellelia.myerp.billui.bpm.element.node;

public class DecisionTaskNode extends TaskNode {

	public DecisionTaskNode(String key, String caption) {
		this(key, caption, 4);
	}
	
	public DecisionTaskNode(String key, String caption, int nodeType) {
		super(key, caption, nodeType);
	}
}
