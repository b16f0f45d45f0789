package com.vellelia.myerp.workflow.uiclient.resource;

import javax.swing.ImageIcon;

/**
 * 工作流“执行”图标（24x24），取自同目录的 ExecuteImage24.png。
 */
class ExecuteImage24 {
	static final ImageIcon Icon = new ImageIcon(ExecuteImage24.class.getResource("ExecuteImage24.png"));
}
