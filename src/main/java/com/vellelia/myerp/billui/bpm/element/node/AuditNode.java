/*
 * Decision task node that passes type code 11, which also picks its icon.
 */
package com.vellelia.myerp.billui.bpm.element.node;

public class AuditNode extends DecisionTaskNode {

	public AuditNode(String key, String caption) {
		super(key, caption, 11);
	}

}
