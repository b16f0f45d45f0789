package com.vellelia.myerp.workflow.uiclient.resource;

import javax.swing.ImageIcon;

/**
 * 工作流“查看流程”图标（24x24），取自同目录的 ViewWorkflowImage24.png。
 */
class ViewWorkflowImage24 {
	static final ImageIcon Icon = new ImageIcon(ViewWorkflowImage24.class.getResource("ViewWorkflowImage24.png"));
}
