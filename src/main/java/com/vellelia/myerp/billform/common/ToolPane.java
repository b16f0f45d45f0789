/*
 * Data holder pairing a button title with optional content and a flag that stops ToolGroup from
 * adding its own JScrollPane.
 */
package com.vellelia.myerp.billform.common;

import javax.swing.JComponent;

/**
 * 说明:工具面板元素
 */
public class ToolPane {

	public String title = null;
	public JComponent component = null;

	public boolean ownerScrollPane = false; // 拥有自己的滚动条

	public ToolPane(String title, JComponent component) {
		this.title = title;
		this.component = component;
	}

}
