package com.vellelia.myerp.workflow.uiclient.resource;

import javax.swing.ImageIcon;

/**
 * 工作流“展开工作区”图标（16x16），取自同目录的 ExpandWorkspaceImage16.png。
 */
class ExpandWorkspaceImage16 {
	static final ImageIcon Icon = new ImageIcon(ExpandWorkspaceImage16.class.getResource("ExpandWorkspaceImage16.png"));
}
