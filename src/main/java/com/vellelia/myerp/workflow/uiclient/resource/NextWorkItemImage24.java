package com.vellelia.myerp.workflow.uiclient.resource;

import javax.swing.ImageIcon;

/**
 * 工作流“下一工作项”图标（24x24），取自同目录的 NextWorkItemImage24.png。
 */
class NextWorkItemImage24 {
	static final ImageIcon Icon = new ImageIcon(NextWorkItemImage24.class.getResource("NextWorkItemImage24.png"));
}
