package com.vellelia.myerp.workflow.uiclient.resource;

import javax.swing.ImageIcon;

/**
 * 工作流“查找”图标（16x16），取自同目录的 SearchImage.png。
 */
class SearchImage {
	static final ImageIcon Icon = new ImageIcon(SearchImage.class.getResource("SearchImage.png"));
}
