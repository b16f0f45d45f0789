package com.vellelia.myerp.workflow.uiclient.resource;

import javax.swing.ImageIcon;

/**
 * 工作流“处理”图标（24x24），取自同目录的 ProcessImage24.png。
 */
class ProcessImage24 {
	static final ImageIcon Icon = new ImageIcon(ProcessImage24.class.getResource("ProcessImage24.png"));
}
