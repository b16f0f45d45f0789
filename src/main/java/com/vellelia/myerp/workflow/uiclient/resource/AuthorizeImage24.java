package com.vellelia.myerp.workflow.uiclient.resource;

import javax.swing.ImageIcon;

/**
 * 工作流“授权”图标（24x24），取自同目录的 AuthorizeImage24.png。
 */
class AuthorizeImage24 {
	static final ImageIcon Icon = new ImageIcon(AuthorizeImage24.class.getResource("AuthorizeImage24.png"));
}
