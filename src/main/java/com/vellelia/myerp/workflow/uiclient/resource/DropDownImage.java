package com.vellelia.myerp.workflow.uiclient.resource;

import javax.swing.ImageIcon;

/**
 * 工作流“下拉”图标（16x16），取自同目录的 DropDownImage.png。
 */
class DropDownImage {
	static final ImageIcon Icon = new ImageIcon(DropDownImage.class.getResource("DropDownImage.png"));
}
