package com.vellelia.myerp.workflow.uiclient.resource;

import javax.swing.ImageIcon;

/**
 * 工作流“接收”图标（16x16），取自同目录的 ReceiveImage16.png。
 */
class ReceiveImage16 {
	static final ImageIcon Icon = new ImageIcon(ReceiveImage16.class.getResource("ReceiveImage16.png"));
}
