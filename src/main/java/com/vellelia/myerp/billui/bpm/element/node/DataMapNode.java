/*
 * Sub node variant that passes type code 14, which also picks its icon.
 */
package com.vellelia.myerp.billui.bpm.element.node;

public class DataMapNode extends SubNode {

	public DataMapNode(String key, String caption) {
		super(key, caption, 14);
	}

}
