package com.vellelia.myerp.workflow.uiclient.resource;

import javax.swing.ImageIcon;

/**
 * 工作流“保存”图标（24x24），取自同目录的 SaveImage24.png。
 */
class SaveImage24 {
	static final ImageIcon Icon = new ImageIcon(SaveImage24.class.getResource("SaveImage24.png"));
}
