package com.vellelia.myerp.workflow.uiclient.resource;

import javax.swing.ImageIcon;

/**
 * 工作流“上一工作项”图标（24x24），取自同目录的 PrevWorkItemImage24.png。
 */
class PrevWorkItemImage24 {
	static final ImageIcon Icon = new ImageIcon(PrevWorkItemImage24.class.getResource("PrevWorkItemImage24.png"));
}
