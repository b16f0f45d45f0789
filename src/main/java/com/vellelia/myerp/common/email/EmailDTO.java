package com.vellelia.myerp.common.email;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Mail account settings of one operator: login, POP3 receiver and SMTP sender.
 */
public class EmailDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String mailName;
	private String mailPwd;
	private String receiverHost;
	private String senderHost;
	private int receiverPort;
	private int senderPort;
	private String mailAddress;
	private HashMap emailConfig;

	public String getMailName() {
		return mailName;
	}

	public void setMailName(String mailName) {
		this.mailName = mailName;
	}

	public String getMailPwd() {
		return mailPwd;
	}

	public void setMailPwd(String mailPwd) {
		this.mailPwd = mailPwd;
	}

	public String getReceiverHost() {
		return receiverHost;
	}

	public void setReceiverHost(String receiverHost) {
		this.receiverHost = receiverHost;
	}

	public String getSenderHost() {
		return senderHost;
	}

	public void setSenderHost(String senderHost) {
		this.senderHost = senderHost;
	}

	public int getReceiverPort() {
		return receiverPort;
	}

	public void setReceiverPort(int receiverPort) {
		this.receiverPort = receiverPort;
	}

	public int getSenderPort() {
		return senderPort;
	}

	public void setSenderPort(int senderPort) {
		this.senderPort = senderPort;
	}

	public String getMailAddress() {
		return mailAddress;
	}

	public void setMailAddress(String mailAddress) {
		this.mailAddress = mailAddress;
	}

	public HashMap getEmailConfig() {
		return emailConfig;
	}

	public void setEmailConfig(HashMap emailConfig) {
		this.emailConfig = emailConfig;
	}
}
