package com.vellelia.myerp.common.intf;

/**
 * Sends a short message through an SMS gateway account, set with the "intf.ISMSSender" key. After
 * send, getError is "" on success and the gateway's message otherwise.
 */
public interface ISMSSender {

	/** Receiving phone numbers. */
	public void setPhoneStr(String phoneStr);

	public void setUserName(String userName);

	public void setPassWord(String passWord);

	public void setCodeID(String codeID);

	/** Returns the gateway's answer. */
	public String send() throws Throwable;

	public String getError();
}
