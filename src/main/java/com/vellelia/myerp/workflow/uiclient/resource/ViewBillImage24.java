package com.vellelia.myerp.workflow.uiclient.resource;

import javax.swing.ImageIcon;

/**
 * 工作流“查看单据”图标（24x24），取自同目录的 ViewBillImage24.png。
 */
class ViewBillImage24 {
	static final ImageIcon Icon = new ImageIcon(ViewBillImage24.class.getResource("ViewBillImage24.png"));
}
