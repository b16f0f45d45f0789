package com.vellelia.myerp.workflow.uiclient.resource;

import javax.swing.ImageIcon;

/**
 * 工作流“收回”图标（16x16），取自同目录的 RetrieveImage16.png。
 */
class RetrieveImage16 {
	static final ImageIcon Icon = new ImageIcon(RetrieveImage16.class.getResource("RetrieveImage16.png"));
}
