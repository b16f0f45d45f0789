package com.vellelia.myerp.workflow.uiclient.resource;

import javax.swing.ImageIcon;

/**
 * 工作流“接收并执行”图标（16x16），取自同目录的 ReceiveExecImage16.png。
 */
class ReceiveExecImage16 {
	static final ImageIcon Icon = new ImageIcon(ReceiveExecImage16.class.getResource("ReceiveExecImage16.png"));
}
