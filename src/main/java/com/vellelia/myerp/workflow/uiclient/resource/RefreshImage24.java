package com.vellelia.myerp.workflow.uiclient.resource;

import javax.swing.ImageIcon;

/**
 * 工作流“刷新”图标（24x24），取自同目录的 RefreshImage24.png。
 */
class RefreshImage24 {
	static final ImageIcon Icon = new ImageIcon(RefreshImage24.class.getResource("RefreshImage24.png"));
}
