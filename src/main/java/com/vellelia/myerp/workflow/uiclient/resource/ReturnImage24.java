package com.vellelia.myerp.workflow.uiclient.resource;

import javax.swing.ImageIcon;

/**
 * 工作流“退回”图标（24x24），取自同目录的 ReturnImage24.png。
 */
class ReturnImage24 {
	static final ImageIcon Icon = new ImageIcon(ReturnImage24.class.getResource("ReturnImage24.png"));
}
