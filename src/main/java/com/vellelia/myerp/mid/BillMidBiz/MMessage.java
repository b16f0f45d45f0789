package com.vellelia.myerp.mid.BillMidBiz;

import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.intf.Factories;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.intf.IMMessageImpl;
import com.vellelia.myerp.common.datatype.BKDate;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.mid.BKMSysBase.SysAutoNumber;

import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * Short message entry points. Each public method hands off to the factory-supplied implementation
 * when there is one. Otherwise it falls back to the matching do* method, which works on the
 * SCM_MESSAGEHEAD (one row per message) and SCM_MESSAGEDTL (one row per receiver) tables.
 */
public class MMessage {

	/** Request types of GetMessageList, as the client sends them. */
	public static final int GML_SEND = 0;
	public static final int GML_RECEIVE = 1;
	public static final int GML_DELETE = 2;
	public static final int GML_UNRECEIVEDELETE = 4;

	private static final String SELECT_MSG = "select h.headid,h.senddate,h.senduserid,h.senddelete,h.messagetype,"
			+ "h.messagetopic,h.messagebody,d.dtlid,d.receiveuserid,d.receivereview,d.receiveviewdate,d.receivedelete"
			+ " from scm_messagehead h inner join scm_messagedtl d on h.headid=d.headid";

	private static final IMMessageImpl impl = Factories.createMMessage(null);

	/**
	 * Raised on every change to the message tables, so that polling clients know when to reload.
	 */
	private static int msgVersion = 0;

	private static synchronized void changed() {
		msgVersion++;
	}

	public static IMMessageImpl getMMessageImpl() {
		return impl;
	}

	public static boolean init(IContext context) throws Throwable {
		if (impl != null) {
			return impl.init(context);
		}
		return doInit(context);
	}

	public static boolean doInit(IContext context) throws Throwable {
		InitAuditNote.Instance.runInitDatabase(context);
		return true;
	}

	public static int getMsgVersion() throws Throwable {
		if (impl != null) {
			return impl.getMsgVersion();
		}
		return msgVersion;
	}

	public static int SendMessage(IContext context, Integer[] alReceiveUserID, BKDate dSendDate, Integer lMsgType,
			String sMsgTopic, String sMsgBody) throws Throwable {
		if (impl != null) {
			return impl.sendMessage(context, alReceiveUserID, dSendDate, lMsgType, sMsgTopic, sMsgBody);
		}
		return doSendMessage(context, alReceiveUserID, dSendDate, lMsgType, sMsgTopic, sMsgBody);
	}

	/**
	 * Writes one head row and one detail row per receiver and returns the new message ID. The send
	 * time is the server time, handed back in dSendDate.
	 */
	public static int doSendMessage(IContext context, Integer[] alReceiveUserID, BKDate dSendDate, Integer lMsgType,
			String sMsgTopic, String sMsgBody) throws Throwable {
		Timestamp now = DateUtil.getCurrTime();
		if (dSendDate != null) {
			dSendDate.refValue = now;
		}
		int nOperator = context.getEnv().getOperatorID();
		int nCorpID = context.getEnv().getCorpID();
		int lHeadID = SysAutoNumber.requestID(context, "scm_messagehead", 1);

		InitAuditNote.Instance.executePrepareUpdateFirst(context,
				"insert into scm_messagehead (headid,senddate,senduserid,senddelete,messagetype,messagetopic,messagebody)"
						+ " values (?,?,?,?,?,?,?)",
				new Object[] { lHeadID, now, nOperator, 0, lMsgType, sMsgTopic, sMsgBody });

		if (alReceiveUserID != null && alReceiveUserID.length > 0) {
			int lDtlID = SysAutoNumber.requestID(context, "scm_messagedtl", alReceiveUserID.length);
			for (Integer lUserID : alReceiveUserID) {
				context.getDBM().executePrepareUpdate(
						"insert into scm_messagedtl (headid,dtlid,receiveuserid,receivereview,receivedelete,corpid)"
								+ " values (?,?,?,?,?,?)",
						new Object[] { lHeadID, lDtlID++, lUserID, 0, 0, nCorpID });
			}
		}
		context.getDBM().setComplete();
		changed();
		return lHeadID;
	}

	public static boolean DeleteMessage(IContext context, Integer lHeadID, Boolean bPhysical, Object bSendItem)
			throws Throwable {
		if (impl != null) {
			return impl.deleteMessage(context, lHeadID, bPhysical, bSendItem);
		}
		return doDeleteMessage(context, lHeadID, bPhysical, bSendItem);
	}

	/**
	 * bPhysical removes the message with all its receivers. Otherwise only the delete flag of the
	 * operator's side is set: the sent box when bSendItem is true, the inbox when it is not.
	 */
	public static boolean doDeleteMessage(IContext context, Integer lHeadID, Boolean bPhysical, Object bSendItem)
			throws Throwable {
		int nOperator = context.getEnv().getOperatorID();
		if (Boolean.TRUE.equals(bPhysical)) {
			InitAuditNote.Instance.executePrepareUpdateFirst(context, "delete from scm_messagedtl where headid=?",
					new Object[] { lHeadID });
			context.getDBM().executePrepareUpdate("delete from scm_messagehead where headid=?",
					new Object[] { lHeadID });
		} else if (Boolean.TRUE.equals(bSendItem) || "true".equalsIgnoreCase(String.valueOf(bSendItem))) {
			InitAuditNote.Instance.executePrepareUpdateFirst(context,
					"update scm_messagehead set senddelete=1 where headid=? and senduserid=?",
					new Object[] { lHeadID, nOperator });
		} else {
			InitAuditNote.Instance.executePrepareUpdateFirst(context,
					"update scm_messagedtl set receivedelete=1 where headid=? and receiveuserid=?",
					new Object[] { lHeadID, nOperator });
		}
		context.getDBM().setComplete();
		changed();
		return true;
	}

	public static int GetMessageID(IContext context, Integer lMsgType, String sMsgBody) throws Throwable {
		if (impl != null) {
			return impl.getMessageID(context, lMsgType, sMsgBody);
		}
		return doGetMessageID(context, lMsgType, sMsgBody);
	}

	/**
	 * The newest message of the type and body that is still in the operator's inbox, or 0 when
	 * there is none.
	 */
	public static int doGetMessageID(IContext context, Integer lMsgType, String sMsgBody) throws Throwable {
		BKRowSet rst = InitAuditNote.Instance.getPrepareResultSet(context,
				"select max(h.headid) as headid from scm_messagehead h inner join scm_messagedtl d on h.headid=d.headid"
						+ " where h.messagetype=? and h.messagebody=? and d.receiveuserid=? and d.receivedelete=0",
				new Object[] { lMsgType, sMsgBody, context.getEnv().getOperatorID() });
		if (rst.bkSize() == 0) {
			return 0;
		}
		rst.bkFirst();
		return rst.bkGetInt(1);
	}

	public static BKRowSet GetMessageList(IContext context, Integer lRequestType) throws Throwable {
		if (impl != null) {
			return impl.getMessageList(context, lRequestType);
		}
		return doGetMessageList(context, lRequestType);
	}

	/**
	 * One row per message and receiver: the operator's sent messages (GML_SEND), inbox
	 * (GML_RECEIVE), deleted inbox messages (GML_DELETE) or unread inbox messages
	 * (GML_UNRECEIVEDELETE).
	 */
	public static BKRowSet doGetMessageList(IContext context, Integer lRequestType) throws Throwable {
		String sWhere;
		switch (lRequestType.intValue()) {
		case GML_SEND:
			sWhere = " where h.senduserid=? and h.senddelete=0";
			break;
		case GML_RECEIVE:
			sWhere = " where d.receiveuserid=? and d.receivedelete=0";
			break;
		case GML_DELETE:
			sWhere = " where d.receiveuserid=? and d.receivedelete=1";
			break;
		case GML_UNRECEIVEDELETE:
			sWhere = " where d.receiveuserid=? and d.receivedelete=0 and d.receivereview=0";
			break;
		default:
			throw new RuntimeException("不支持的消息请求类型:" + lRequestType);
		}
		return InitAuditNote.Instance.getPrepareResultSet(context, SELECT_MSG + sWhere + " order by h.headid",
				new Object[] { context.getEnv().getOperatorID() });
	}

	public static int GetNewMessageNumber(IContext context) throws Throwable {
		if (impl != null) {
			return impl.getNewMessageNumber(context);
		}
		return doGetNewMessageNumber(context);
	}

	public static int doGetNewMessageNumber(IContext context) throws Throwable {
		BKRowSet rst = InitAuditNote.Instance.getPrepareResultSet(context,
				"select count(*) as amount from scm_messagedtl where receiveuserid=? and receivereview=0 and receivedelete=0",
				new Object[] { context.getEnv().getOperatorID() });
		if (rst.bkSize() == 0) {
			return 0;
		}
		rst.bkFirst();
		return rst.bkGetInt(1);
	}

	public static BKRowSet GetNewMessageList(IContext context) throws Throwable {
		if (impl != null) {
			return impl.getNewMessageList(context);
		}
		return doGetMessageList(context, GML_UNRECEIVEDELETE);
	}

	public static Integer[] GetSendMessageRela(IContext context, Long lHeadID, RefParameter<String> sMsgTopic,
			RefParameter<String> sMsgBody, BKDate[] dSendDate) throws Throwable {
		if (impl != null) {
			return impl.getSendMessageRela(context, lHeadID, sMsgTopic, sMsgBody, dSendDate);
		}
		return doGetSendMessageRela(context, lHeadID, sMsgTopic, sMsgBody, dSendDate);
	}

	/**
	 * The receivers of a message; its topic, body and send date go back through the parameters.
	 * An unknown ID gives an empty array and leaves the parameters as they are.
	 */
	public static Integer[] doGetSendMessageRela(IContext context, Long lHeadID, RefParameter<String> sMsgTopic,
			RefParameter<String> sMsgBody, BKDate[] dSendDate) throws Throwable {
		BKRowSet rst = InitAuditNote.Instance.getPrepareResultSet(context,
				SELECT_MSG + " where h.headid=? order by d.dtlid", new Object[] { lHeadID.intValue() });
		ArrayList<Integer> receivers = new ArrayList<Integer>();
		rst.bkFirst();
		while (!rst.bkIsAfterLast()) {
			if (receivers.isEmpty()) {
				if (sMsgTopic != null) {
					sMsgTopic.refValue = rst.bkGetString("messagetopic");
				}
				if (sMsgBody != null) {
					sMsgBody.refValue = rst.bkGetString("messagebody");
				}
				if (dSendDate != null && dSendDate.length > 0) {
					dSendDate[0] = new BKDate(rst.bkGetTimestamp("senddate"));
				}
			}
			receivers.add(rst.bkGetInt("receiveuserid"));
			rst.bkNext();
		}
		return receivers.toArray(new Integer[receivers.size()]);
	}

	public static void OpenMessage(IContext context, Integer lHeadID) throws Throwable {
		if (impl != null) {
			impl.openMessage(context, lHeadID);
			return;
		}
		doOpenMessage(context, lHeadID);
	}

	/**
	 * Marks the operator's copy as read; a copy read before keeps its first view date.
	 */
	public static void doOpenMessage(IContext context, Integer lHeadID) throws Throwable {
		InitAuditNote.Instance.executePrepareUpdateFirst(context,
				"update scm_messagedtl set receivereview=1,receiveviewdate=? where headid=? and receiveuserid=? and receivereview=0",
				new Object[] { DateUtil.getCurrTime(), lHeadID, context.getEnv().getOperatorID() });
		context.getDBM().setComplete();
		changed();
	}

	public static boolean SendMessageAppend(IContext context, Integer lHeadID, RefParameter<String> sAppend)
			throws Throwable {
		if (impl != null) {
			return impl.sendMessageAppend(context, lHeadID, sAppend);
		}
		return doSendMessageAppend(context, lHeadID, sAppend);
	}

	/**
	 * Appends the text to the body of a message of the operator and marks it unread again for every
	 * receiver. The whole new body goes back in sAppend. False when the message is not found.
	 */
	public static boolean doSendMessageAppend(IContext context, Integer lHeadID, RefParameter<String> sAppend)
			throws Throwable {
		BKRowSet rst = InitAuditNote.Instance.getPrepareResultSet(context,
				"select messagebody from scm_messagehead where headid=? and senduserid=?",
				new Object[] { lHeadID, context.getEnv().getOperatorID() });
		if (rst.bkSize() == 0) {
			return false;
		}
		rst.bkFirst();
		String sBody = rst.bkGetString("messagebody");
		sBody = (sBody == null ? "" : sBody) + (sAppend.refValue == null ? "" : sAppend.refValue);
		context.getDBM().executePrepareUpdate("update scm_messagehead set messagebody=? where headid=?",
				new Object[] { sBody, lHeadID });
		context.getDBM().executePrepareUpdate(
				"update scm_messagedtl set receivereview=0,receiveviewdate=null where headid=? and receivedelete=0",
				new Object[] { lHeadID });
		context.getDBM().setComplete();
		sAppend.refValue = sBody;
		changed();
		return true;
	}

	public static BKRowSet GetMessageByID(IContext context, Integer lHeadID) throws Throwable {
		if (impl != null) {
			return impl.getMessageByID(context, lHeadID);
		}
		return doGetMessageByID(context, lHeadID);
	}

	public static BKRowSet doGetMessageByID(IContext context, Integer lHeadID) throws Throwable {
		return InitAuditNote.Instance.getPrepareResultSet(context, SELECT_MSG + " where h.headid=? order by d.dtlid",
				new Object[] { lHeadID });
	}

	public static BKRowSet SelectCheckID(IContext context, String sSQL) throws Throwable {
		if (impl != null) {
			return impl.selectCheckID(context, sSQL);
		}
		return doSelectCheckID(context, sSQL);
	}

	/**
	 * Runs the query the client built to pick candidate receiver IDs (first column).
	 */
	public static BKRowSet doSelectCheckID(IContext context, String sSQL) throws Throwable {
		return context.getDBM().getResultSet(sSQL);
	}
}
