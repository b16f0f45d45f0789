package com.vellelia.myerp.workflow.uiclient.resource;

import javax.swing.ImageIcon;

/**
 * 工作流“刷新”图标（16x16），取自同目录的 RefreshImage16.png。
 */
class RefreshImage16 {
	static final ImageIcon Icon = new ImageIcon(RefreshImage16.class.getResource("RefreshImage16.png"));
}
