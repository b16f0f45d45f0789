/*
 * Runs bill UI message operations chosen by the option key: workflow audit notices, message links,
 * sending a message and replying to one. createSubOpt returns a new ChangePassword for that key
 * and this same instance for any other key, so the env field is shared and is reset from the
 * current document at the start of each doOpt. AuditMessage and SendLink first call pLogIn so the
 * message client session matches the current operator, DSN and corporation. The audit path removes
 * the old notice with the same body. Unless the option is reversed, it then finds the workflow
 * options still ahead of the current status, collects the users allowed to run them, and sends
 * those users a new notice.
 */
package com.vellelia.myerp.billui.BillUIBiz;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaStatus;
import com.vellelia.myerp.billmeta.BillMetaStatusCollection;
import com.vellelia.myerp.billmeta.BillMetaUIDictionary;
import com.vellelia.myerp.billmeta.BillMetaWorkFlow;
import com.vellelia.myerp.billmeta.BillMetaWorkFlowItem;
import com.vellelia.myerp.billmeta.BillNormal;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.BillUICondition;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.rights.CRights;
import com.vellelia.myerp.billui.subopt.SubOpt;
import com.vellelia.myerp.billui.uiopt.ISubOptFactory;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.EnumItemMatchMask;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKDate;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidBiz;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.itemservice.Dictionary;
import com.vellelia.myerp.itemservice.IDictionary;
import com.vellelia.myerp.ui.BillUIBiz.ClsMsgClient;
import com.vellelia.myerp.ui.BillUIBiz.ClsMsgItem;
import com.vellelia.myerp.ui.BillUIBiz.ClsMsgMng;
import com.vellelia.myerp.ui.BillUIBiz.ClsMsgNormal;
import com.vellelia.myerp.ui.BillUIBiz.IMessage;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Vector;

public class BillOptEntry implements SubOpt, ISubOptFactory {
	
	/**
	 * Environment of the document handled by the latest doOpt call. It is overwritten on every
	 * call, and because createSubOpt hands out this instance for most keys, all of those callers
	 * share it.
	 */
	private Env env;

	/**
	 * 判断某用户是否已登录小喇叭，若未登录，触发登录小喇叭命令
	 * 
	 * @param env
	 * @throws SQLException
	 */
	private void pLogIn(Env env) throws SQLException {
		// With no client yet, log in and start refreshing. With a client whose operator, DSN or
		// corporation differs from env, end that session and log in again. When all three match,
		// nothing is done.
		ClsMsgClient oClient = ClsMsgClient.getInstance(env);
		if (oClient == null) {
			ClsMsgMng.getInstance().login(env);
			ClsMsgMng.getInstance().startRefresh(env);
		} else {
			if (env.getOperatorID() != oClient.getUserID() || !env.getDSN().equals(oClient.getDsn())
			        || env.getCorpID() != oClient.getCorpID()) {
				// Logging off comes first so the previous session ends before the new login and
				// refresh start.
				ClsMsgMng.getInstance().logoff();
				ClsMsgMng.getInstance().login(env);
				ClsMsgMng.getInstance().startRefresh(env);
			}
		}
	}

	@Override
	public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
		String key = opt.getOptKey();
		Boolean bReverse = opt.isReverse();
		BillDocument doc = context.getCurDoc();
		// Taken from the current document on each call. SendLink, MsgSend and MsgReply read it,
		// while AuditMessage uses the viewer's environment through App.getEnv instead.
		this.env = doc.getEnv();
		
		// The keys are tested with separate ifs, not else-if. AuditMessage and SendLink match
		// ignoring case, while MsgSend and MsgReply must match exactly.
		if (key.equalsIgnoreCase("AuditMessage")) { // 消息,审核工作流信息
			pLogIn(App.getEnv(context.getBillViewer()));
			String sPara = opt.getParas();
			// A missing parameter string becomes empty, and splitting an empty string still yields
			// one empty element, so paras[0] always exists.
			sPara = sPara == null ? "" : sPara;

			String[] paras = sPara.split(",");
			String fieldKey;
			// A formula first parameter is evaluated against the viewer (the part taken by
			// StringUtil.mid from position 1) to compute the field key. Any other value is used as
			// the field key directly.
			if (BillNormal.IsFormula(paras[0])) {
				fieldKey = StringUtil.mid(paras[0], 1);
				fieldKey = VariantConvertor.toString(context.getBillViewer().evaluateUIExp(fieldKey));
			} else {
				fieldKey = paras[0];
			}

			// The field key selects which document field's text goes into the notice body, and
			// when the field exists, its value is also added to the topic.
			pAuditMessage(context.getBillViewer(), bReverse, fieldKey);
		}

		if (key.equalsIgnoreCase("SendLink")) { // 在需要进行消息通知的时候，若存在多条通知，则在消息发送小程序时选择前，先进行中间展现。
			pLogIn(env);

			IMessage oMsg = ClsMsgMng.getInstance().getMsgBodyByUIDoc(context.getBillViewer());
			ClsMsgItem oItem = ClsMsgClient.getInstance(env).messageEnumNew();

			String caption;
			// A null caption or a null text becomes a single space, so the body always has the
			// shape caption:text.
			if (oMsg.getCaption() == null) {
				caption = " ";
			} else {
				caption = oMsg.getCaption();
			}

			String sPara = opt.getParas();
			sPara = sPara == null ? "" : sPara;

			String[] paras = sPara.split(",");
			String fieldKey;
			if (BillNormal.IsFormula(paras[0])) {
				fieldKey = StringUtil.mid(paras[0], 1);
				fieldKey = VariantConvertor.toString(context.getBillViewer().evaluateUIExp(fieldKey));
			} else {
				fieldKey = paras[0];
			}
			String viewer;
			if (oMsg.getText(context.getBillViewer(), fieldKey) == null) {
				viewer = " ";
			} else {
				viewer = oMsg.getText(context.getBillViewer(), fieldKey);
			}
			oItem.setMsgBody(true, caption + ":" + viewer);

			oItem.setMsgTopic("消息连接");
			String sUserExps = "";
			// An optional second parameter is passed to showSth as user expressions. With only one
			// parameter, an empty string is used.
			if (paras.length > 1) {
				sUserExps = VariantConvertor.toString(paras[1]);
			}
			oItem.showSth(context.getBillViewer(), sUserExps, false);
		}

		// 消息发送
		if (key.equals("MsgSend")) {
			String[] asPara = StringUtil.split(opt.getParas(), ",");
			if (opt.getParas() != null) {
				// The parameters are: the field whose value picks the receivers, the field holding
				// the topic, and the field holding the body. Fewer than three raise BKError 12345.
				if (asPara.length < 3) {
					throw new BKError(12345, "", App.t("消息发送命令参数设置不正确"));
				} else {
					String ret = GetFilterByMultiDicValue(context.getBillViewer(), asPara[0]);
					ArrayList<Integer> allID;
					// A numeric result is a single user ID. "15" becomes 15 through Double.valueOf
					// and intValue, and "15.0" also gives 15.
					if (StringUtil.isNumeric(ret)) {
						allID = new ArrayList<Integer>();
						allID.add(Double.valueOf("" + ret).intValue());
					} else {
						// Any other result, including an empty string, is passed as query text to
						// getAlReceiveUserID together with the field's dictionary item key.
						BillMetaField metaFielde = context.getBillViewer().getMetaTable().MetaFields.Item(asPara[0]);
						String itemKey = context.getBillViewer().getItemKey(metaFielde);
						allID = getAlReceiveUserID(env, itemKey, ret);
					}
					Integer[] alReceiveUserIDs = allID.toArray(new Integer[0]);

					// 发送消息，消息主题在第二个参数
					ClsMsgMng.getInstance().SendMessage(env, alReceiveUserIDs, // 接收消息者
							0, // 消息时限
							context.getBillViewer().getValue(asPara[1]).toString(), // 消息主题
							context.getBillViewer().getValue(asPara[2]).toString());// 消息正文
				}
			}

		}

		// 消息回复
		if (key.equals("MsgReply")) {
			String[] asPara = StringUtil.split(opt.getParas(), ",");

			// The receiver is the first element of the Integer[] value held in the first
			// parameter's field.
			ClsMsgItem oReply = ClsMsgClient.getInstance(env).messageEnumNew();
			oReply.msgBodyObj = new ClsMsgNormal();

			// 添加消息接收用户
			oReply.letReceiveUserID(((Integer[]) context.getBillViewer().getValue(asPara[0]))[0],
					ClsMsgMng.getInstance().getOperator());

			// 强壮性：若主题不以Re:打头，则强加
			String sTopic = context.getBillViewer().getValue(asPara[1]).toString();
			// Compares the first four characters with "Re: ". "Hello" becomes "Re: Hello", while
			// "Re: Hello" stays as it is.
			if (!StringUtil.left(sTopic, 4).equals("Re: ")) {
				sTopic = "Re: " + sTopic;
			}
			oReply.setMsgTopic(sTopic);
			oReply.setMsgBody(false, "");
			// 获取缺省的回复单据风格,或者由命令参数指定
			String sUserExps = "";
			// An optional third parameter gives the user expressions for showSth. Without it, an
			// empty string is used.
			if (asPara.length > 2) {
				sUserExps = VariantConvertor.toString(asPara[2]);
			}
			oReply.showSth(context.getBillViewer(), sUserExps, false);
		}

	}

	/**
	 * 根据字典多选字段的字典字段的值，然后形成其过滤条件
	 * 当多选字段的Key只映射一个数据字段值Key(如MultiRef_People对应的映射数据字段项)，则其对应的字典字段增加过滤条件如：|Key=1,2,3,| 当多选字段的Key对应多个字段值Key(如
	 * MultiRef_Share对应的两个映射数据字段项)，则需要在字典字段增加过滤条件Key=1,.... And Key2=2,..
	 * 
	 * @param ui
	 * @param sKey
	 *            ：BillViewer上控件值 得Key
	 * @return 返回Key对应的字典字段的值字符串 一般来说返回值不为空
	 * @throws Throwable
	 */

	public static String GetFilterByMultiDicValue(BillViewer ui, String sKey) throws Throwable {
		BillMetaField oFld = ui.getMetaTable().MetaFields.Item(sKey);
		// 为了存储各个数据字段名及对应的远程显示字段名
		BillMetaUIDictionary oUIDic = oFld.getMetaUIDictionary();
		IDictionary oDic = ui.getDictionary(oFld); // 取得字段 的字典接口

		Object vValue = ui.getValue(sKey);
		String sDicID = VariantConvertor.toString(vValue);
		int iValue = 0;

		Boolean bIsSingleNode = false; // 是否单节点
		// A numeric value whose dictionary node is a leaf is returned unchanged: value 42 on a
		// leaf gives "42". A non-numeric value or a non-leaf ID falls through to the multi-select
		// check.
		if (StringUtil.isNumeric(vValue)) {
			iValue = VariantConvertor.toInt(vValue); // 取得值的ID
			// 不忽略不可选单节点
			if (oDic.getNodeType(iValue) == Dictionary.LEAF) {
				bIsSingleNode = true;
			}
		}
		if (bIsSingleNode) {
			return sDicID; // 如果能够取到单值而且 为单个叶子节点，则不进行处理直接返回单节点字段内容
		}

		// In multi-select mode, the selected left values and the chain flag from the field's
		// linked table build the returned condition string.
		if (oUIDic.MultiSelected) { // 多选模式
			Vector<Integer[]> sLeft = ui.getMultDicLeftValue(oFld);
			boolean bChainDataItem = BillUIHelp.getBillMetaData().MetaTables
					.Item(oFld.getItemKey()).getLinkedTable().DicChainDataItem; // 数据项是否链
			// 返回多选项所对应的所选的字典的各个字段的值, 形如：|10,11,12,】如果为附加对象如人员则为：Key=10,11,12,
			// Key2=13,14,12 ...
			return BillUICondition.getDicMultValue(oFld, sLeft, ui, bChainDataItem, sDicID);
		}

		// A value that is neither a single leaf nor multi-selected yields an empty string.
		return "";
	}

	// 取得接收人的ID列表
	private ArrayList<Integer> getAlReceiveUserID(Env env, String sItemKey, String sSQL) throws Throwable {
		IDictionary dic = BKDictionarys.INSTANCE.getDictionaryInstance(env, sItemKey);
		BKRowSet rst = BillMidBiz.MMessage_SelectCheckID(env, sSQL);
		ArrayList<Integer> aIDs = new ArrayList<Integer>();
		// Walks the rowset from the first row until it is past the last row. Column 1 is read as
		// the ID, and only IDs the dictionary accepts with the normal-select mask are kept.
		// Duplicates stay in the list, and an empty result gives an empty list.
		rst.bkFirst();
		while (!rst.bkIsAfterLast()) {
			int nID = rst.bkGetInt(1);
			if (dic.checkID(nID, null, EnumItemMatchMask.eimmNormalSelect)) {
				aIDs.add(nID);
			}
			rst.bkNext();
		}
		return aIDs;
	}

	private void pAuditMessage(BillViewer BillUIDoc, boolean bReverse, String fieldKey) throws Throwable {
		// 判断是否使用工作流
		BillMetaLinkedTable oTable;
		BillMetaWorkFlow oMetaWorkFlow;

		oTable = BillUIDoc.getBillDoc().getMetaTable();
		// Bills without a workflow get no notice and no cleanup.
		if (oTable.MetaWorkFlow == null) {
			return;
		}

		// 在恢复操作时，除了清除消息外不会再产生新消息
		IMessage oMsg = ClsMsgMng.getInstance().getMsgBodyByUIDoc(BillUIDoc);
		String sBody = oMsg.getCaption() + ":" + oMsg.getText(BillUIDoc, fieldKey);

		// The old notice with the same body is removed before the reverse check. A reverse
		// therefore only clears messages, and a new notice replaces the previous one with this
		// body.
		pAuditMessage_RemoveMessage(App.getEnv(BillUIDoc), sBody);
		if (bReverse) {
			return;
		}

		// 根据是否到审批保存状态，决定是否继续发送消息
		oMetaWorkFlow = oTable.MetaWorkFlow;
		String sStatusFldKey = oMetaWorkFlow.StatusFieldKey;
		int nStatus = VariantConvertor.toInt(BillUIDoc.getBillDoc().GetFieldValueByKey(sStatusFldKey));

		// 确认当前保存状态对应的状态Key
		BillMetaStatusCollection statusCol = oTable.getParentMetaData().getStatusCollection();

		// Statuses at or past Audited send nothing, since no option can qualify there.
		if (nStatus >= statusCol.Item("Audited").Value) {
			return;
		}

		// Below Audited, the current value is mapped back to its status key, which multi-entry
		// workflow items are matched against.
		String sStatusKey = statusCol.ItemByValue(nStatus).Key;

		// 获得Status对应的有效的可执行的操作（判断条件、小于审批状态等）
		ArrayList<String> opts = pAuditMessage_GetAvailableOpts(BillUIDoc, oMetaWorkFlow, sStatusKey, nStatus);

		// 调用消息接口进行消息发送
		Integer[] userID = pAuditMessage_GetCapableUsers(BillUIDoc, opts);

		String key = null;

		// Nothing is sent when no user qualifies.
		if (userID.length > 0) {

			BKDate dTime = new BKDate();
			dTime.refValue = DateUtil.getCurrTime();

			String sTopic = App.t("待审批单据") + " " + App.t(BillUIDoc.getMetaTable().Caption);
			if (fieldKey == null || (fieldKey != null && fieldKey.isEmpty())) {
				key = "No";
			} else {
				key = fieldKey;
			}
			if (BillUIDoc.getMetaTable().MetaFields.exists(fieldKey)) {
				sTopic = sTopic + " " + BillUIDoc.getBillDoc().GetFieldValueByKey(fieldKey);
			}

			// Type 2 and the body text match what pAuditMessage_RemoveMessage looks up, so the
			// next call for this bill can find and delete this notice.
			BillMidBiz.MMessage_SendMessage(App.getEnv(BillUIDoc), userID, dTime, 2, sTopic,
			        sBody);

		}
	}

	/**
	 * / 获得Status对应的有效的可执行的操作（判断条件、小于审批状态等）
	 * 
	 * @param BillUIDoc
	 * @param oWorkFlow
	 * @param sStatusKey
	 * @param nStatus
	 * @return
	 * @throws Throwable
	 * 
	 */
	private ArrayList<String> pAuditMessage_GetAvailableOpts(BillViewer BillUIDoc,
			BillMetaWorkFlow oWorkFlow, String sStatusKey, int nStatus) throws Throwable {
		ArrayList<String> oRet = new ArrayList<String>();

		BillMetaStatusCollection statusCol = BillUIDoc.getMetaTable().getParentMetaData()
		        .getStatusCollection();
		BillMetaStatus oStatus = statusCol.Item("Audited");
		int nAudit = oStatus.Value;
		for (BillMetaWorkFlowItem oWFItem : oWorkFlow.values()) {
			// Only items with at least one entry, whose condition is blank or evaluates to true,
			// are considered.
			if (oWFItem.Count() > 0
					&& (StringUtil.isBlankOrNull(oWFItem.Condition) || (BillUIDoc.getUIExp()
					        .evaluateBoolean(oWFItem.Condition, "")))) {
				// 避免对下面先前状态的判断，同时避免对下面单个状态的数据条目检查时抛错
				if (oWFItem.Count() == 1) {
					// A single-entry item qualifies by its next status alone, without comparing
					// its own StatusKey with the current one.
					oStatus = statusCol.Item(oWFItem.Item(0).NextStatusKey);
					if (oStatus == null) {
						throw new BKError("审批状态[" + oWFItem.Item(0).NextStatusKey
						        + "]不存在，请检查配置。");
					}

					// The next status must lie after the current one and not past Audited. With
					// current 10 and Audited 30, a next status of 20 qualifies, while 10 or 40 do
					// not.
					if (oStatus.Value <= nAudit && oStatus.Value > nStatus) {
						oRet.add(oWFItem.OptKey);
					}

					continue;
				}

				// 针对Rewrite的特殊处理，需要获得两个成功状态中先进行的那个
				if (oWFItem.Item(0).ResultCondition.equalsIgnoreCase("ResultCode()=1")) {
					// For a multi-entry item whose first entry has the result condition
					// ResultCode()=1, that entry's next status is the one checked.
					oStatus = statusCol.Item(oWFItem.Item(0).NextStatusKey);
				}

				if (oStatus == null) {
					throw new BKError("审批状态[" + oWFItem.Item(0).NextStatusKey
					        + "]不存在，请检查配置。");
				}

				if (oStatus.Value <= nAudit && oStatus.Value > nStatus) {
					// Multi-entry items also need their StatusKey to equal the current status key,
					// ignoring case.
					if (oWFItem.StatusKey.equalsIgnoreCase(sStatusKey)) {
						oRet.add(oWFItem.OptKey);
					}
				}
			}
		}

		return oRet;
	}

	/**
	 * 根据传入的操作，判断本单据的所有操作权限，并处理。
	 * 
	 * @param BillUIDoc
	 * @param colOpt
	 * @return
	 * @throws Throwable
	 * 
	 */
	private Integer[] pAuditMessage_GetCapableUsers(BillViewer BillUIDoc,
			ArrayList<String> colOpt) throws Throwable {
		// 根据操作权限判断相关人员
		// 调用服务函数获得能处理本操作的所有人员,对于各个操作，需要添加到消息接收者的列表上

		String sBillKey = BillUIDoc.getBillDoc().getMetaTable().Key;

		// 根据单据得部分， 如果为视图得话， 由于其单据权限未设置，故需要此处稍微处理一下
		if (BillUIDoc.getBillDoc().getMetaTable().TableType == EBillTableType.ebttView) {
			// A view uses the key of its underlying table for the rights lookup.
			sBillKey = BillUIDoc.getBillDoc().getMetaTable().getMetaTable().Key;
		}

		Integer[] IDs = null;// 根据单据操作权限取得的待接收消息的人
		HashSet<Integer> set = new HashSet<Integer>();// 可接收人的集合
		// With no qualifying options, the users for operation "" on the bill are returned at once,
		// without passing through the set.
		if (colOpt.size() == 0) {
			// 所有人则为使用此单据的人
			IDs = CRights.getOperationOperatorIDs(sBillKey, "", BillUIDoc);
			return IDs;// 强制返回
		}
		// Users from every option are merged into a set, so each ID appears once. Options giving
		// [1,2] and [2,3] yield 1, 2 and 3, in no fixed order.
		for (int i = 0; i < colOpt.size(); i++) {
			// 获得权限的人
			IDs = CRights.getOperationOperatorIDs(sBillKey, colOpt.get(i), BillUIDoc);
			if (IDs.length > 0) {
				for (int j = 0; j < IDs.length; j++) {
					set.add(IDs[j]);
				}
			}
		}

		// Set转化成Array
		Integer[] ret = set.toArray(new Integer[0]);
		return ret;
	}

	/**
	 * 清除单据/单据所有行相关的某消息
	 * 
	 * @param env
	 * @param body
	 */
	private void pAuditMessage_RemoveMessage(Env env, String body) {
		int lID = BillMidBiz.MMessage_GetMessageID(env, 2, body);
		// An ID of zero or less means there is no such message, so nothing is deleted.
		if (lID <= 0) {
			return;
		}

		BillMidBiz.MMessage_DeleteMessage(env, lID, false, false);
	}

	@Override
	public SubOpt createSubOpt(String subOptKey) {
		// Only ChangePassword, matched ignoring case, gets a fresh object. Every other key gets
		// this shared instance.
		if(subOptKey.equalsIgnoreCase("ChangePassword")) {
			return new ChangePassword();
		}
		return this;
	}
}
