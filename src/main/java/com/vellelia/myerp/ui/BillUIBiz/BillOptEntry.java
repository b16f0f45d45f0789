/*
 * Provides the named functions that bill-viewer expressions call for the messaging screens. These
 * include logging the message client in, filling a message form, moving between messages,
 * deleting, sending, and opening the bill, report or view a message links to. Each constructor
 * call fills the static mapFuncImpl with lower-cased names. eval then dispatches to those entries.
 * Filling a form pushes each value into the viewer through ExtraValueSet expressions. The static
 * nonce carries the ID of the last message shown to MsgDeleteUpdate, which deletes that row from
 * the parent list.
 */
package com.vellelia.myerp.ui.BillUIBiz;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillNormal;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.right.MetaRight;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.IBillViewerMgr;
import com.vellelia.myerp.billui.function.IUIFunction;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.billui.rights.CRights;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKDate;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidBiz;
import com.vellelia.myerp.exception.BKError;

import java.sql.SQLException;
import java.util.TreeMap;

public class BillOptEntry implements IUIFunction {

	private static final long serialVersionUID = 1L;
	/**
	 * ID of the message last shown outside the NEWMSG state. It is set by pRefreshMsg, reset to 0
	 * by loadMsgBoxByID, and used as the BILLID filter by MsgDeleteUpdate.
	 */
	private static int nonce = 0;

	/**
	 * Writes every field of oItem into the viewer's extra values and marks received messages as
	 * opened. When type is true it also redraws the viewer; SendLink and loadMsgBoxByID pass
	 * false, MsgPre/MsgNext pass true.
	 */
	private static void pRefreshMsg(BillViewer oViewer, ClsMsgItem oItem, boolean type) throws Throwable {
		if (oItem == null) {
			throw new BKError(12345, "", App.t("不存在这样的消息对象，请确认"));
		}
		Env env = App.getEnv(oViewer);

		String sCaption = ClsMsgClient.getInstance(env).getUserName();
		// Only received items are reported as opened on the server. A new one also raises its view
		// count by one and lowers the client's unread counter by one, so the badge count stays in
		// step.
		if (oItem.sendItem == false) {
			BillMidBiz.MMessage_OpenMessage(env, oItem.getMsgID());
			if (oItem.isNewMessage()) {
				oItem.setReciverView(oItem.getReciverView() + 1);
				ClsMsgClient.getInstance(env).setNewMsgCount(env, ClsMsgClient.getInstance(env).getNewMsgCount() - 1);
			}
		}

		oViewer.getUIExp().evaluate("ExtraValueSet({MsgBodyStyle},{" + oItem.getMsgBodyObj().getCaption() + "})", "");
		oViewer.getUIExp().evaluate("ExtraValueSet({MsgTopic}," + ClsMsgItem.expString(oItem.getMsgTopic()) + ")", "");
		oViewer.getUIExp().evaluate("ExtraValueSet({MsgBody}," + ClsMsgItem.expString(oItem.getMsgBody(true)) + ")", "");

		// Joins the receiver IDs with ';', so receivers 3 and 7 give "3;7".
		String receiveUserID = "";
		for (int i = 0; i < oItem.getMalReceiveUserID().size(); i++) {
			if (receiveUserID == "") {
				receiveUserID = oItem.getMalReceiveUserID().get(i) + "";

			}else{
				receiveUserID = receiveUserID + ";" + oItem.getMalReceiveUserID().get(i) + "";
			}
		}

		oViewer.getUIExp().evaluate("ExtraValueSet({Receiver},{" + receiveUserID + "})", "");
		oViewer.getUIExp().evaluate("ExtraValueSet({Sender},{" + oItem.getMlSendUserID() + "})", "");
		oViewer.getUIExp().evaluate("ExtraValueSet({SendTime},{" + oItem.getSendDateEx() + "})", "");
		oViewer.getUIExp().evaluate("ExtraValueSet({MsgKey},{" + oItem.getMsgID() + "})", "");

		// Out parameters that getMsgShowingContent fills with the linked bill ID and key, pushed
		// below as BillID and BillKey.
		RefParameter<String> sKey = new RefParameter<String>();
		RefParameter<Integer> lBillID = new RefParameter<Integer>();
		// The body caption picks the content kind passed on: Bill 0, Normal 1, Report 2, View 3.
		// Any other caption raises an error before any later field is set.
		if (oItem.getMsgBodyObj().getCaption().equals("Bill")) {
			oViewer.getUIExp().evaluate(
					"ExtraValueSet({MsgContent},"
							+ ClsMsgItem.expString(ClsMsgMng.getInstance().getMsgShowingContent(oItem.getMsgBody(false), 0, lBillID, sKey)) + ")",
					"");
		} else if (oItem.getMsgBodyObj().getCaption().equals("Normal")) {
			oViewer.getUIExp().evaluate(
					"ExtraValueSet({MsgContent},"
							+ ClsMsgItem.expString(ClsMsgMng.getInstance().getMsgShowingContent(oItem.getMsgBody(false), 1, lBillID, sKey)) + ")",
					"");
		} else if (oItem.getMsgBodyObj().getCaption().equals("Report")) {
			oViewer.getUIExp().evaluate(
					"ExtraValueSet({MsgContent},"
							+ ClsMsgItem.expString(ClsMsgMng.getInstance().getMsgShowingContent(oItem.getMsgBody(false), 2, lBillID, sKey)) + ")",
					"");
		} else if (oItem.getMsgBodyObj().getCaption().equals("View")) {
			oViewer.getUIExp().evaluate(
					"ExtraValueSet({MsgContent},"
							+ ClsMsgItem.expString(ClsMsgMng.getInstance().getMsgShowingContent(oItem.getMsgBody(false), 3, lBillID, sKey)) + ")",
					"");
		} else {
			throw new BKError(12345, "", App.t("未知的消息类型"));
		}

		oViewer.getUIExp().evaluate("ExtraValueSet({BillID},{" + lBillID + "})", "");
		oViewer.getUIExp().evaluate("ExtraValueSet({BillKey},{" + sKey + "})", "");

		// A sent item with no receivers is shown as a message being composed (NEWMSG). Every other
		// message gets previous/next keys for navigation and the SENDBOX or INBOX status.
		if (oItem.getReceiveUserID().size() == 0 && oItem.sendItem == true) {
			oViewer.getUIExp().evaluate("ExtraValueSet({MsgStatus},{NEWMSG})+ExtraValueSet({MsgCaption},{" + sCaption + "})", "");
		} else {
			RefParameter<String> strPreKey = new RefParameter<String>();
			RefParameter<String> strNextKey = new RefParameter<String>();
			// Fills strPreKey and strNextKey with the neighbouring messages in the same box.
			// MsgPre/MsgNext later receive these keys.
			ClsMsgMng.getInstance().checkMsgPreviousNext(env, oItem, oItem.sendItem, strPreKey, strNextKey);
			oViewer.getUIExp().evaluate("ExtraValueSet({MsgPreKey},{" + strPreKey.refValue + "})", "");
			oViewer.getUIExp().evaluate("ExtraValueSet({MsgNextKey},{" + strNextKey.refValue + "})", "");

			VariantConvertor.toInt(strPreKey.refValue);
			VariantConvertor.toInt(strNextKey.refValue);
			nonce = oItem.getMsgID();

			if (oItem.sendItem) {
				oViewer.getUIExp().evaluate("ExtraValueSet({MsgStatus},{SENDBOX})+ExtraValueSet({MsgCaption},{" + sCaption + "})", "");
			} else {
				oViewer.getUIExp().evaluate("ExtraValueSet({MsgStatus},{INBOX})+ExtraValueSet({MsgCaption},{" + sCaption + "})", "");
			}
		}

		if (type == true) {
			oViewer.showBill(false, false);
		}
	}

	/**
	 * Makes sure the shared message client is logged in as the operator, DSN and corporation of
	 * env. If it is not registered, this logs in and starts refreshing. If it is registered under
	 * a different user, DSN or corporation, it logs off first and then logs in again. It does
	 * nothing when all three match.
	 */
	private static void pLogIn(Env env) throws SQLException {
		ClsMsgClient oClient = ClsMsgClient.getInstance(env);
		if (!oClient.isRegister()) {
			ClsMsgMng.getInstance().login(env);
			ClsMsgMng.getInstance().startRefresh(env);
		} else {
			if (oClient.getUserID() != env.getOperatorID() || !oClient.getDsn().equals(env.getDSN())
					|| oClient.getCorpID() != env.getCorpID()) {

				ClsMsgMng.getInstance().logoff();

				ClsMsgMng.getInstance().login(env);
				ClsMsgMng.getInstance().startRefresh(env);
			}
		}
	}

	/**
	 * Function table shared by every instance, keyed by lower-cased function name. TreeMap
	 * ordering makes getNames return the names sorted.
	 */
	private static TreeMap<String, IUIFunctionImpl> mapFuncImpl = new TreeMap<String, IUIFunctionImpl>();

	@Override
	public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
		// Lower-casing here and at registration makes lookups ignore case. For example, "MsgNext"
		// and "msgnext" reach the same entry. An unregistered name throws.
		f = f.toLowerCase();
		IUIFunctionImpl impl = mapFuncImpl.get(f);
		if (impl == null) {
			throw new RuntimeException("unkown function:" + f);
		}
		return impl.eval(ui, f, paras);
	}

	@Override
	public String[] getNames() {
		return mapFuncImpl.keySet().toArray(new String[0]);
	}

	public BillOptEntry() {
		init();
	}

	/**
	 * Registers one implementation per function name. Because the map is static, constructing
	 * another instance replaces the existing entries with new objects under the same keys.
	 */
	private void init() {

		class StartMessageImpl implements IUIFunctionImpl {
			@Override
			public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
				pLogIn(App.getEnv(ui));
				return true;
			}
		}
		mapFuncImpl.put("StartMessage".toLowerCase(), new StartMessageImpl());

		class HasRightExImpl implements IUIFunctionImpl {
			@Override
			public Object eval(BillViewer ui, String f, Object[] paras) {
				return pHasRightEx(paras);
			}
		}
		mapFuncImpl.put("HasRightEx".toLowerCase(), new HasRightExImpl());

		class SetAllMenuVisibleByDBImpl implements IUIFunctionImpl {
			@Override
			public Object eval(BillViewer ui, String f, Object[] paras) {
				// Returns true and does nothing else.
				return true;
			}
		}
		mapFuncImpl.put("SetAllMenuVisibleByDB".toLowerCase(), new SetAllMenuVisibleByDBImpl());

		// paras[0] names the box ("SENDBOX" or any other value for the inbox), and paras[1] is the
		// key of the message to delete. After deleting, the viewer closes itself through
		// UIClose().
		class MsgDeleteImpl implements IUIFunctionImpl {
			@Override
			public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
				ClsMsgItem oMsgItem = new ClsMsgItem();
				ClsMsgItem oNext = null;
				ClsMsgItem oPre = null;

				Env env = App.getEnv(ui);
				if (paras[0].toString().equals("SENDBOX")) {
					oMsgItem = ClsMsgClient.getInstance(env).getMessageSendItem(env).get(paras[1]);
					if (paras[2] != null)
						oPre = ClsMsgClient.getInstance(env).getMessageSendItem(env).get(paras[2]);
					if (paras[3] != null)
						oNext = ClsMsgClient.getInstance(env).getMessageSendItem(env).get(paras[3]);
				} else {
					oMsgItem = ClsMsgClient.getInstance(env).getMessageInbox(env).get(paras[1]);
					if (paras[2] != null)
						oPre = ClsMsgClient.getInstance(env).getMessageInbox(env).get(paras[2]);
					if (paras[3] != null)
						oNext = ClsMsgClient.getInstance(env).getMessageInbox(env).get(paras[3]);
				}

				ClsMsgClient.getInstance(env).DeleteItem(env, oMsgItem, paras[0].toString().equals("SENDBOX") ? true : false);

				ui.doUIOpteration("UIClose()");
				return true;
			}
		}
		mapFuncImpl.put("MsgDelete".toLowerCase(), new MsgDeleteImpl());

		// Builds a new message whose body links to the document open in ui, then shows it in ui as
		// a draft. paras[0] is the field key whose text goes into the body. Login runs first so
		// the client used for messageEnumNew matches the current operator.
		class SendLinkImpl implements IUIFunctionImpl {
			@Override
			public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
				Env env = App.getEnv(ui);
				BillOptEntry.pLogIn(env);
				IMessage oMsg = ClsMsgMng.getInstance().getMsgBodyByUIDoc(ui);

				ClsMsgItem oItem = ClsMsgClient.getInstance(env).messageEnumNew();
				String caption;
				// A null caption or text becomes a single space. For example, a null caption with
				// text "K1" gives the body " :K1", and caption "Bill" with text "K1" gives
				// "Bill:K1".
				if (oMsg.getCaption() == null) {
					caption = " ";
				} else {
					caption = oMsg.getCaption();
				}

				String fieldKey = VariantConvertor.toString(paras[0]);
				String viewer;
				if (oMsg.getText(ui, fieldKey) == null) {
					viewer = " ";
				} else {
					viewer = oMsg.getText(ui, fieldKey);
				}

				// Only an empty caption falls back to the "Normal" type. The space substituted for
				// a null caption does not trigger this fallback.
				if ("".equals(caption)) {
					oItem.setMsgBody(true, "Normal:" + viewer);
				} else {
					oItem.setMsgBody(true, caption + ":" + viewer);
				}
				oItem.setMsgTopic("消息连接");
				BillOptEntry.pRefreshMsg(ui, oItem, false);
				return true;
			}
		}
		mapFuncImpl.put("SendLink".toLowerCase(), new SendLinkImpl());

		// Shared by MsgPre and MsgNext. The target is chosen only by the key in paras[1], normally
		// a MsgPreKey or MsgNextKey value, and the function name is not consulted. paras[0]
		// selects the send box or the inbox.
		class MsgNextImpl implements IUIFunctionImpl {
			@Override
			public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
				ClsMsgItem oMsgItem = null;
				Env env = App.getEnv(ui);
				if (paras[0].toString().equals("SENDBOX")) {
					oMsgItem = ClsMsgClient.getInstance(env).getMessageSendItem(env).get(paras[1]);
				} else {
					oMsgItem = ClsMsgClient.getInstance(env).getMessageInbox(env).get(paras[1]);
				}

				if (oMsgItem != null) {
					BillOptEntry.pRefreshMsg(ui, oMsgItem, true);
				} else {
					throw new BKError(12345, "", App.t("未能找到该消息，请确认"));
				}

				return true;
			}
		}
		IUIFunctionImpl impl = new MsgNextImpl();
		mapFuncImpl.put("MsgPre".toLowerCase(), impl);
		mapFuncImpl.put("MsgNext".toLowerCase(), impl);

		class MsgOpenBillImpl implements IUIFunctionImpl {
			@Override
			public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
				return pMsgOpenBill(paras[0].toString(), ui);
			}

			/**
			 * Parses a command string of '|'-separated pieces. With three or more pieces, such as
			 * "x|exp|T", piece 1 is an entry expression and piece 2 a bill type. With two pieces,
			 * such as "x|T", piece 1 is only the bill type. The first piece is never used.
			 */
			private BillViewer setCommand(IBillViewerMgr viewerMgr, String commandString, BillDocument oDoc) throws Throwable {
				String[] keys = StringUtil.split(commandString, "|");

				BillViewer ui = new BillViewer(viewerMgr, null, oDoc, false);
				String exp = null;
				String billType = null;
				if (keys.length > 2) {
					exp = keys[1];
					billType = keys[2];
				} else if (keys.length == 2) {
					billType = keys[1];
				}

				if (BillNormal.IsFormula(exp)) {
					// The first character of the formula is dropped before it is evaluated in the
					// new viewer.
					ui.getUIExp().evaluate(exp.substring(1), "入口表达式");
				}

				if (StringUtil.isBlankOrNull(billType) == false) {
					ui.getUIExp().evaluate("SetBillTypeString({" + billType + "})", "入口单据类型");
				}

				return ui;
			}

			/**
			 * Opens the object a message body points to. The body is split on ':' into a type and
			 * a payload and must yield at least two pieces. AnalyzeMsg fills the key, number, bill
			 * ID, filter and command string from the payload. A missing or negative bill ID is
			 * refused before any viewer is built.
			 */
			private Boolean pMsgOpenBill(String sMsgBody, BillViewer ui) throws Throwable {
				Env env = App.getEnv(ui);

				boolean hasMenu = false;
				String[] asPiece = StringUtil.split(sMsgBody, ":");
				String sMsgType = asPiece[0];
				String sMsg = asPiece[1];
				RefParameter<String> sKey = new RefParameter<String>();
				RefParameter<String> sNo = new RefParameter<String>();
				RefParameter<Integer> lBillID = new RefParameter<Integer>();
				RefParameter<String> sFilter = new RefParameter<String>();
				RefParameter<String> sCommandString = new RefParameter<String>();

				ClsMsgMng.getInstance().AnalyzeMsg(sMsg, sKey, sNo, lBillID, sFilter, sCommandString);
				if (lBillID.refValue == null || lBillID.refValue < 0) {
					throw new BKError(12345, "", App.t("该单据不存在，不能执行该操作。"));
				}
				BillDocument oDoc = new BillDocument(env, BillUIHelp.getMetaTable(sKey.refValue));
				// newUI is built only to obtain the entry's meta key, for the rights check, and
				// its bill type string. The viewer that is actually shown is created later from
				// the same oDoc.
				BillViewer newUI;
				if (!StringUtil.isBlankOrNull(sCommandString.refValue)) {
					newUI = setCommand(ui.getInstanceViewerMgr(), sCommandString.refValue, oDoc);
				} else {
					newUI = new BillViewer(ui.getInstanceViewerMgr(), null, oDoc, false);
				}

				int roleID = env.getRoleID();

				BillMetaData metaData = BillUIHelp.getBillMetaData();
				MetaRight metaRight = App.getMetaRight(env, metaData.MergeRoleRights);

				// Entry rights are checked for the current role against the merged role rights.
				// Without them, an error is raised and nothing is opened.
				hasMenu = CRights.hasEntryRight(env, metaRight, newUI.getMetaKey(), metaData.MergeRoleRights, roleID);

				if (!hasMenu) {
					throw new BKError(12345, "", App.t("当前角色无权查看此单据,请切换至其他角色。"));
				}

				BillViewer oUI = null;
				// A Bill filters table 0 to its BillID and a View uses the message's filter; both
				// are shown modeless with newUI's bill type. A Report uses the filter and the
				// report-from-message operation. Any other type is an error.
				if (sMsgType.equals("Bill")) {
					oDoc.setTableFilter(0, "BillID=" + lBillID.refValue);
					oUI = new BillViewer(ui.getInstanceViewerMgr(), oDoc);
					if (!StringUtil.isBlankOrNull(newUI.getBillTypeString())) {
						oUI.getUIExp().evaluate("SetBillTypeString({" + newUI.getBillTypeString() + "})", "入口单据类型");
					}
					oUI.doUIOpteration("ShowBillModeless");
				} else if (sMsgType.equals("Report")) {
					oDoc.setTableFilter(0, sFilter.refValue);
					oUI = new BillViewer(ui.getInstanceViewerMgr(), oDoc);
					oUI.doUIOpteration("NewViewReportFromMsg");
				} else {
					if (sMsgType.equals("View")) {
						oDoc.setTableFilter(0, sFilter.refValue);
						oUI = new BillViewer(ui.getInstanceViewerMgr(), oDoc);
						if (!StringUtil.isBlankOrNull(newUI.getBillTypeString())) {
							oUI.getUIExp().evaluate("SetBillTypeString({" + newUI.getBillTypeString() + "})", "入口单据类型");
						}
						oUI.doUIOpteration("ShowBillModeless");
					} else {
						throw new BKError(12345, "", App.t("未知的消息类型"));
					}
				}

				if (oUI != null && (App.isWebMid())) {
				}
				return true;

			}
		}
		mapFuncImpl.put("MsgOpenBill".toLowerCase(), new MsgOpenBillImpl());

		// Ensures login the same way pLogIn does, then opens a message by ID. paras[0] is the ID.
		// Optional paras[1] overrides the send/inbox choice, which defaults to true only when the
		// current table key is "MsgSendbox". Optional paras[2] holds user expressions and optional
		// paras[3] the read-only flag.
		class OpenMsgByIDImpl implements IUIFunctionImpl {
			@Override
			public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
				Env env = App.getEnv(ui);
				ClsMsgClient oClient = ClsMsgClient.getInstance(env);

				if (!oClient.isRegister()) {
					ClsMsgMng.getInstance().login(env);
					ClsMsgMng.getInstance().startRefresh(env);
				} else {
					if (oClient.getUserID() != env.getOperatorID()
							|| !oClient.getDsn().equals(env.getDSN())
							|| oClient.getCorpID() != env.getCorpID()) {
					
						ClsMsgMng.getInstance().logoff();

						ClsMsgMng.getInstance().login(env);
						ClsMsgMng.getInstance().startRefresh(env);
					} 
				}

				String TalbeKey = ui.getBillDoc().getMetaTable().Key;
				boolean bSend;
				if (TalbeKey.equals("MsgSendbox")) {
					bSend = true;
				} else {
					bSend = false;
				}

				if (paras.length > 1) {
					bSend = VariantConvertor.toBoolean(paras[1]);
				}

				String sUserExps = "";
				if (paras.length > 2) {
					sUserExps = VariantConvertor.toString(paras[2]);

				}

				boolean isReadOnly = false;
				if (paras.length > 3) {
					isReadOnly = VariantConvertor.toBool(paras[3]);

				}

				oClient.openMsgByID(ui, VariantConvertor.toInt(paras[0]), sUserExps, bSend, isReadOnly);

				return true;
			}
		}
		mapFuncImpl.put("openMsgByID".toLowerCase(), new OpenMsgByIDImpl());

		// Loads message paras[0] into ui without redrawing it. The nonce is cleared first, so a
		// draft, which pRefreshMsg leaves without setting it, keeps 0. The send-box default comes
		// from the parent viewer's table key "MsgSendboxView", and optional paras[1] overrides it.
		class LoadMsgBoxByIDImpl implements IUIFunctionImpl {
			@Override
			public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {

				Env env = App.getEnv(ui);
				BillOptEntry.nonce = 0;

				ClsMsgClient oClient = ClsMsgClient.getInstance(env);

				if (!oClient.isRegister()) {
					ClsMsgMng.getInstance().login(env);
					ClsMsgMng.getInstance().startRefresh(env);
				} else {
					if (oClient.getUserID() != env.getOperatorID()|| !oClient.getDsn().equals(env.getDSN())
							|| oClient.getCorpID() != env.getCorpID()) {
						ClsMsgMng.getInstance().logoff();
						ClsMsgMng.getInstance().login(env);
						ClsMsgMng.getInstance().startRefresh(env);
					} 
				}

				String TalbeKey = ui.getBillParent().getMetaTable().Key;
				boolean bSend;

				if (TalbeKey.equals("MsgSendboxView")) {
					bSend = true;
				} else {
					bSend = false;
				}

				if (paras.length > 1) {
					bSend = VariantConvertor.toBoolean(paras[1]);

				}
   
				ClsMsgItem oItem = oClient.getMsgByID(env, VariantConvertor.toInt(paras[0]), bSend);
				if (oItem != null) {
					BillOptEntry.pRefreshMsg(ui, oItem, false);
				} else {
					throw new BKError(12345, "", App.t("未能找到该消息，请确认"));
				}

				return true;
			}
		}
		mapFuncImpl.put("loadMsgBoxByID".toLowerCase(), new LoadMsgBoxByIDImpl());

		// paras[0] holds receiver IDs split on ',' or ';', so "3,7;9" gives [3,7,9]. paras[1] is
		// converted to an int, and paras[2] and paras[3] are passed as strings. It returns true
		// only for a positive result. Any exception is printed and yields false.
		class MsgSendImpl implements IUIFunctionImpl {
			@Override
			public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
				int iRet = -1;
				try {

					String[] asID = StringUtil.splitEx(paras[0].toString(), ",;", false);
					Integer[] alID = new Integer[asID.length];

					int l = 0;
					for (l = 0; l < asID.length; l++) {
						alID[l] = VariantConvertor.toInt(asID[l]);
					}
					BKDate dTime = new BKDate();
					dTime.refValue = DateUtil.getCurrTime();
					iRet = BillMidBiz.MMessage_SendMessage(App.getEnv(ui), alID, dTime, VariantConvertor.toInt(paras[1]), paras[2].toString(), paras[3].toString());

				} catch (Exception e) {
					e.printStackTrace();
				}
				return iRet > 0;
			}
		}
		mapFuncImpl.put("MsgSend".toLowerCase(), new MsgSendImpl());

		// Looks up a message by the key in paras[0]. A non-positive ID means nothing was found,
		// and that still counts as success.
		class AuditMsgDeleteImpl implements IUIFunctionImpl {
			@Override
			public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
				int lID = BillMidBiz.MMessage_GetMessageID(App.getEnv(ui), 2, paras[0].toString());
				if (lID <= 0) {
					return true;
				}
				BillMidBiz.MMessage_DeleteMessage(App.getEnv(ui), lID, false, false);
				return true;
			}
		}
		mapFuncImpl.put("AuditMsgDelete".toLowerCase(), new AuditMsgDeleteImpl());

		// Removes the message last shown (nonce) from the parent list viewer without reloading it.
		// It only acts when a parent exists and its table is a view. Rowset 2 is filtered to that
		// BILLID, its first row is deleted and the deletion is written in a batch. The old filter
		// is then restored so the parent shows its full list again, and the parent is redrawn.
		class MsgDeleteUpdateImpl implements IUIFunctionImpl {
			@Override
			public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
				if (ui.getBillParent() == null)
					return true;
				VariantConvertor.toInt(paras[0]);
				if (ui.getBillParent().getBillDoc().getMetaTable().TableType == EBillTableType.ebttView) {
					BKRowSet rowset = ui.getBillParent().getBillDoc().getRst(2);
					String sOldFilter = rowset.getStrFilter();

					rowset.setFilter("BILLID=" + BillOptEntry.nonce);
					rowset.bkFirst();
					rowset.bkDeleteRow();
					rowset.bkUpdateBatch();
					rowset.setFilter(sOldFilter);
					ui.getBillParent().getBillDoc().setRst(2, rowset);

					ui.getBillParent().evaluateUIExp("ShowBill(True,False)");
				}
				return true;
			}
		}
		mapFuncImpl.put("MsgDeleteUpdate".toLowerCase(), new MsgDeleteUpdateImpl());

	}

	/**
	 * Returns null.
	 */
	public Object pSetAllMenuVisibleByDB(Object[] paras) {

		return null;
	}

	/**
	 * Returns null; HasRightEx passes this result straight back.
	 */
	public Object pHasRightEx(Object[] paras) {

		return null;
	}
}
