package com.vellelia.myerp.workflow.uiclient.resource;

import javax.swing.ImageIcon;

/**
 * 工作流“重新加载”图标（24x24），取自同目录的 ReloadImage24.png。
 */
class ReloadImage24 {
	static final ImageIcon Icon = new ImageIcon(ReloadImage24.class.getResource("ReloadImage24.png"));
}
