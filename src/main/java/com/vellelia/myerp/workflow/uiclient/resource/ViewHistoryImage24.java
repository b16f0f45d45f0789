package com.vellelia.myerp.workflow.uiclient.resource;

import javax.swing.ImageIcon;

/**
 * 工作流“查看历史”图标（24x24），取自同目录的 ViewHistoryImage24.png。
 */
class ViewHistoryImage24 {
	static final ImageIcon Icon = new ImageIcon(ViewHistoryImage24.class.getResource("ViewHistoryImage24.png"));
}
