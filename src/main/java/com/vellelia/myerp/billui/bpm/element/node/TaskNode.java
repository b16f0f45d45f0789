/*
 * Task node with default type code 2; its second constructor lets subclasses such as the decision
 * task node supply their own code.
 */
package com.vellelia.myerp.billui.bpm.element.node;

public class TaskNode extends BaseNode {

	public TaskNode(String key, String caption) {
		this(key, caption, 2);
	}
	
	public TaskNode(String key, String caption, int nodeType) {
		super(key, caption, nodeType);
	}
}
