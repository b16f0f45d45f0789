package com.vellelia.myerp.workflow.uiclient.resource;

import javax.swing.ImageIcon;

/**
 * 工作流“作废”图标（16x16），取自同目录的 DiscardImage16.png。
 */
class DiscardImage16 {
	static final ImageIcon Icon = new ImageIcon(DiscardImage16.class.getResource("DiscardImage16.png"));
}
