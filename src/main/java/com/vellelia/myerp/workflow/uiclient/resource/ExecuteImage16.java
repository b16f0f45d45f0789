package com.vellelia.myerp.workflow.uiclient.resource;

import javax.swing.ImageIcon;

/**
 * 工作流“执行”图标（16x16），取自同目录的 ExecuteImage16.png。
 */
class ExecuteImage16 {
	static final ImageIcon Icon = new ImageIcon(ExecuteImage16.class.getResource("ExecuteImage16.png"));
}
