/*
 * Keeps an audit trail of bill status changes in SCM_AUDITNOTES, a table created by
 * InitAuditNotes. addNotes reads the bill ID and the optional AuditNotes and Action values from
 * the document's paraDictionary. It gets the from and to status keys from pGetStatusKey and
 * inserts one row stamped with the database time. remove1Notes deletes the bill's most recent
 * rows.
 */
package com.vellelia.myerp.mid.BillMidBiz;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaWFResult;
import com.vellelia.myerp.billmeta.BillMetaWorkFlow;
import com.vellelia.myerp.billmeta.BillMetaWorkFlowItem;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.db.DBManager;

import java.util.ArrayList;

public class MAuditMng {
	private static final String TBL_NAME = "SCM_AUDITNOTES";

	public static void init(IContext context) throws Throwable {
		InitAuditNotes.Instance.runInitDatabase(context);
	}

	public void addNotes(IContext context, BillDocument oDoc, Boolean bReverse)
			throws Throwable {
		Integer lBillID = VariantConvertor.toInt(oDoc
				.GetFieldValueByKey("ID"));

		// Missing dictionary entries fall back to empty strings.
		String sNotes = "";
		if (oDoc.paraDictionary.exists("AuditNotes")) {
			sNotes = oDoc.paraDictionary.get("AuditNotes");
		}
		String sAction = "";
		if (oDoc.paraDictionary.exists("Action")) {
			sAction = oDoc.paraDictionary.get("Action");
		}

		RefParameter<String> refFrom = new RefParameter<String>();
		RefParameter<String> refTo = new RefParameter<String>();
		this.pGetStatusKey(context, oDoc, refFrom, refTo, bReverse);

		String sSQL = "insert into "
				+ TBL_NAME
				+ " (billid,userid,optdate,fromstatus,tostatus,notes,action) values ("
				+ lBillID + "," + context.getEnv().getOperatorID() + ","
				+ context.getDBM().SQLCurrentTimeStamp(false) + "," + "'"
				+ refFrom.getValue() + "'" + "," + "'" + refTo.getValue() + "'"
				+ "," + "'" + escapeSql(sNotes) + "'" + "," + "'" + escapeSql(sAction) + "')";

		// The row is written through the InitAuditNotes instance rather than the context's DB
		// manager.
		InitAuditNotes.Instance.executeUpdateFirst(context, sSQL);
	}

	// 转义单引号, 防止用户输入破坏SQL语句
	private static String escapeSql(String s) {
		// Doubles each quote, turning O'Neil into O''Neil; null is returned unchanged.
		return s == null ? null : s.replace("'", "''");
	}

	/**
	 * The from key is the status-collection key whose value matches the bill's current status
	 * field. The workflow item is looked up by UIOptKey and that from key.
	 */
	private void pGetStatusKey(IContext context, BillDocument oDoc,
			RefParameter<String> sFrom, RefParameter<String> sTo,
			Boolean bReverse) throws Throwable {
		BillMetaWorkFlow oMetaWorkFlow = oDoc.getMetaTable().MetaWorkFlow;
		BillMetaData oMetaData = oDoc.getMetaTable().getParentMetaData();
		String sStatusFldKey = oMetaWorkFlow.StatusFieldKey;
		Integer lOldStatus = VariantConvertor.toInt(oDoc
				.GetFieldValueByKey(sStatusFldKey));

		sFrom.setValue(oMetaData.getStatusCollection()
				.ItemByValue(lOldStatus).Key);

		String sUIOptKey = oDoc.paraDictionary.get("UIOptKey");
		BillMetaWorkFlowItem oMetaWFItem = oMetaWorkFlow.GetWFItemByKey(
				sUIOptKey, sFrom.getValue());
		if (!bReverse) {
			ArrayList<BillMetaWFResult> aItems = new ArrayList<BillMetaWFResult>();
			if (null != oMetaWFItem) {
				Integer lItemCount = oMetaWFItem.getAllWFResult(aItems);
				// With a single result, its next status is taken without evaluating its condition.
				if (lItemCount == 1) {
					sTo.setValue(aItems.get(0).NextStatusKey);
					return;
				}

				// Otherwise the first result whose condition evaluates true wins; if none does, or
				// no workflow item exists, sTo is left unset.
				for (Integer l = 0; l < lItemCount; l += 1) {
					if (context
							.evaluateBoolean(
									aItems.get(l).ResultCondition,
									"\u8ba1\u7b97"
											+ oDoc.getMetaTable().Caption
											+ "\u5ba1\u6279\u6d41\u4e2d\u7684\u7ed3\u679c\u6761\u4ef6")) {
						sTo.setValue(aItems.get(l).NextStatusKey);
						return;
					}
				}
			}
		} else {
			// In reverse mode the to key is the workflow item's own StatusKey.
			sTo.setValue(oMetaWFItem.StatusKey);
		}
	}

	public void remove1Notes(DBManager dbm, BillDocument oDoc)
			throws Throwable {
		Integer lBillID = VariantConvertor.toInt(oDoc
				.GetFieldValueByKey("ID"));

		// Deletes every row of the bill whose optdate equals its latest one, so two notes with the
		// same timestamp are both removed.
		String sSQL = "delete from "
				+ TBL_NAME
				+ " where billid="
				+ lBillID
				+ " and optdate=(select max(optdate) from "
				+ TBL_NAME + " where billid=" + lBillID + ")";

		dbm.executeUpdate(sSQL);
	}
}
