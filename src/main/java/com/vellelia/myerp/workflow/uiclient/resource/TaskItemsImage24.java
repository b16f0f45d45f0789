package com.vellelia.myerp.workflow.uiclient.resource;

import javax.swing.ImageIcon;

/**
 * 工作流“任务项”图标（24x24），取自同目录的 TaskItemsImage24.png。
 */
class TaskItemsImage24 {
	static final ImageIcon Icon = new ImageIcon(TaskItemsImage24.class.getResource("TaskItemsImage24.png"));
}
