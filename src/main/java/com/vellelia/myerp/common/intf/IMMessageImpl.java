package com.vellelia.myerp.common.intf;

import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.datatype.BKDate;
import com.vellelia.myerp.common.rowset.BKRowSet;

/**
 * Replacement for the built-in message service of MMessage (SCM_MESSAGEHEAD/SCM_MESSAGEDTL),
 * registered under the key "intf.IMMessageImpl".
 */
public interface IMMessageImpl {

	public boolean init(IContext context) throws Throwable;

	public int sendMessage(IContext context, Integer[] receiveUserIDs, BKDate sendDate, Integer messageType,
			String messageTopic, String messageBody) throws Throwable;

	public int getMsgVersion() throws Throwable;

	public boolean deleteMessage(IContext context, Integer headID, Boolean bPhysical, Object bSendItem)
			throws Throwable;

	public int getMessageID(IContext context, Integer messageType, String messageBody) throws Throwable;

	public BKRowSet getMessageList(IContext context, Integer requestType) throws Throwable;

	public int getNewMessageNumber(IContext context) throws Throwable;

	public BKRowSet getNewMessageList(IContext context) throws Throwable;

	public Integer[] getSendMessageRela(IContext context, Long headID, RefParameter<String> messageTopic,
			RefParameter<String> messageBody, BKDate[] sendDate) throws Throwable;

	public void openMessage(IContext context, Integer headID) throws Throwable;

	public boolean sendMessageAppend(IContext context, Integer headID, RefParameter<String> appendText)
			throws Throwable;

	public BKRowSet getMessageByID(IContext context, Integer headID) throws Throwable;

	public BKRowSet selectCheckID(IContext context, String sql) throws Throwable;
}
