/*
 * Fills a bill's number field from configured numbering rules by asking the middle tier for a new
 * number. GetNo reads CP_OBJECTRULEAPPLICATION once into static fields and finds the first row
 * whose object key matches the bill's table. It takes the rule ID either directly or from a lookup
 * on a type table. GetNoByType works only on dictionary-type bills and reads the rule type and
 * rule ID from the dictionary row the bill points to. Both paths leave a non-empty number
 * untouched and pass the rule ID to mdlRunMidProgram.
 */
package com.vellelia.myerp.ui.BKPPUIExt;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.EnumRuleStyle;
import com.vellelia.myerp.billmeta.TypeObjectRuleApplication;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;

public class mdlUIObjectRule {
	/**
	 * 依据对象自动生成单号编号规则
	 */
	public static final String STR_Opt_GetNo = "GetNo"; // 依据配置功能自动生成业务对象的编号

	/**
	 * Rule rows cached for all viewers in the process. The count stays 0 when the table is empty,
	 * so each GetNo call then queries the table again.
	 */
	private static TypeObjectRuleApplication[] tObjectRuleApplication = null;
	private static int lObjectRuleApplicationCount = 0;

	public static void GetNo(BillViewer oUIDoc) throws Throwable {
		Env env = App.getEnv(oUIDoc);
		int i;

		if (lObjectRuleApplicationCount == 0) {
			pLoadObjectRuleSetting(env);
		}

		BillDocument oDoc = oUIDoc.getBillDoc();
		for (i = 0; i < lObjectRuleApplicationCount; i++) {
			// Rows are scanned in query order. The first row whose object key matches the bill
			// table key, ignoring case, decides the outcome, and the loop stops after it.
			TypeObjectRuleApplication t = tObjectRuleApplication[i];

			// 匹配业务对象
			if (!(t.getObjectKey().equalsIgnoreCase(oDoc.getMetaTable().Key))) {
				continue;
			}

			// 只有单号值为空才获取
			String sCode = VariantConvertor.toString(oUIDoc.getValue(t.getObjectCodeFieldKey())).trim();
			// An existing number ends the search without generating, so a number already entered
			// is kept.
			if (sCode.length() != 0) {
				break;
			}

			int lRuleID = 0;

			// Style 0 uses the stored rule ID and style 1 reads it from a type table. Any other
			// style leaves lRuleID at 0, so no number is generated.
			switch (t.getObjectRuleStyle().get()) {
			case 0:
				lRuleID = t.getDirectRuleID();
				break;
			case 1:
				int iTypeFieldKey = VariantConvertor.toInt(oUIDoc.getValue(t.getTypeRuleTypeFieldKey()));

				// A missing or non-positive type value on the bill counts as unset and aborts with
				// an error.
				if (iTypeFieldKey <= 0) {
					throw new RuntimeException("请设置业务对象中的类型字段");
				}
				String sSQL = "Select " + t.getTypeRuleTypeFieldName() + "," + t.getTypeRuleIDFieldName() + " From "
						+ t.getTypeRuleTypeTableName() + " WHERE ID = " + iTypeFieldKey;

				BKRowSet oRst = BillMidLib.MBillContext_DBQuery(sSQL, env);
				// A rule ID is taken only when the first selected column, the type field, equals
				// 1; a row holding 1 and 7 yields rule 7, while any other type value leaves
				// lRuleID at 0.
				if (oRst.bkGetInt(1) == 1) {
					lRuleID = oRst.bkGetInt(2);
				}
				break;
			}

			// A non-positive rule ID means no rule applies, and the number field stays empty.
			if (lRuleID > 0) {
				int v = lRuleID;
				oUIDoc.setValue(t.getObjectCodeFieldKey(), mdlRunMidProgram.CMidFormula_GetNo(App.getEnv(oUIDoc),
						oUIDoc.getBillDoc(), v));
			}

			break;
		}
	}

	private static void pLoadObjectRuleSetting(Env env) throws Throwable {
		String sSQL = " SELECT BUSSOBJECT,BUSSCODEFIELD,APPRULE,BUSSTYPEFIELD,BUSSTYPEOBJECTNAME,FIELDRULETYPE,FIELDRULEID,RULEID"
				+ " FROM CP_OBJECTRULEAPPLICATION WHERE ID > 0 ";

		BKRowSet oRst = BillMidLib.MBillContext_DBQuery(sSQL, env);
		// Starts at the first row; the loop then reads bkSize rows in order, advancing with bkNext
		// after each one.
		oRst.bkFirst();
		lObjectRuleApplicationCount = oRst.bkSize();
		if (lObjectRuleApplicationCount <= 0) {
			return;
		}

		tObjectRuleApplication = new TypeObjectRuleApplication[lObjectRuleApplicationCount];

		for (int i = 0; i < lObjectRuleApplicationCount; i++) {
			TypeObjectRuleApplication t = new TypeObjectRuleApplication();

			t.setObjectKey(oRst.bkGetString(1));
			t.setObjectCodeFieldKey(oRst.bkGetString(2));
			t.setObjectRuleStyle(new EnumRuleStyle(oRst.bkGetInt(3)));

			// Columns four to seven feed the style 1 lookup: the bill field that holds the type
			// ID, then the table and the two column names that GetNo queries.
			t.setTypeRuleTypeFieldKey(oRst.bkGetString(4));
			t.setTypeRuleTypeTableName(oRst.bkGetString(5));
			t.setTypeRuleTypeFieldName(oRst.bkGetString(6));
			t.setTypeRuleIDFieldName(oRst.bkGetString(7));
			t.setDirectRuleID(oRst.bkGetInt(8));
			oRst.bkNext();

			tObjectRuleApplication[i] = t;
		}
	}

	// 依据配置功能，自动生成业务对象的编号
	// 参数格式:字典类型字段:编号字段[:规则类型字段[:规则ID字段]]
	public static void GetNoByType(BillViewer oUIDoc, String sPara) throws Throwable {

		// With "DocType:Code" the method checks dictionary field DocType and fills Code from the
		// dictionary's RuleType and RuleID columns; "DocType:Code:RT:RID" names those columns
		// explicitly. A non-dictionary bill, fewer than two parts or an unknown type field returns
		// without error.
		BillMetaLinkedTable oTable = oUIDoc.getMetaTable();
		if (oTable.TableType != EBillTableType.ebttDictionary) {
			return;
		}

		String[] aPara = StringUtil.split(sPara, ":");
		if (aPara.length < 2) {
			return;
		}

		Env env = App.getEnv(oUIDoc);

		String sDicTypeKey = aPara[0];
		String sMCode = aPara[1];

		String sRuleTypeKey = "RuleType";
		String sRuleIDKey = "RuleID";
		if (aPara.length >= 3) {
			sRuleTypeKey = aPara[2];
		}
		if (aPara.length >= 4) {
			sRuleIDKey = aPara[3];
		}

		BillMetaField oItemFld = oTable.getItemFlds().Item(sDicTypeKey);
		if (oItemFld == null) {
			return;
		}

		// The value check runs before the type check, so an empty field reports it is missing
		// before a wrong-type field reports its type.
		int lDicValue = VariantConvertor.toInt(oUIDoc.getValue(oItemFld.Key));
		if (lDicValue <= 0) {
			throw new RuntimeException("'" + oItemFld.Caption + "'字段不能为空");
		}

		if (oItemFld.FieldType != EBillFieldType.ebftItemID) {
			throw new RuntimeException(oItemFld.Caption + "必须是字典类型!");
		}

		// The dictionary's metadata is found through the field's item key, and its rule fields are
		// then resolved by key to database column names.
		BillMetaLinkedTable oDic = BillUIHelp.getBillMetaData().MetaTables.Item(oItemFld.getItemKey()).getLinkedTable();
		if (oDic == null) {
			throw new RuntimeException("字典'" + oItemFld.Caption + "'不存在");
		}

		BillMetaField oRuleType = oDic.MetaFields.Item(sRuleTypeKey);
		BillMetaField oRuleID = oDic.MetaFields.Item(sRuleIDKey);

		if (oRuleType == null || oRuleID == null) {
			throw new RuntimeException(oDic.Caption + " 字典中不存在" + sRuleTypeKey + "字段或" + sRuleIDKey + "字段!");
		}

		// Reads the rule type and rule ID of the dictionary row selected on the bill from the
		// dictionary's ID table.
		String sSQL = "select " + oRuleType.DBColumnName + "," + oRuleID.DBColumnName + " from "
				+ oDic.getTablePropItem(oDic.getBillIDTableIndex()).TableName + " where id=" + lDicValue;
		BKRowSet oRst = BillMidLib.MBillContext_DBQuery(sSQL, env);
		// Rule type 0 produces no number. Any other type fills an empty number field with one
		// generated under the row's rule ID, so type 2 with rule ID 5 asks for a number under rule
		// 5.
		if (oRst.bkGetInt(1) == 0) {
			if ((VariantConvertor.toString(oUIDoc.getValue(sMCode))).length() == 0) {
			}
		} else if ((VariantConvertor.toString(oUIDoc.getValue(sMCode))).length() == 0) {
			// 规则类型不为0且编号为空时，按规则ID生成编号
			int v = oRst.bkGetInt(2);
			oUIDoc.setValue(sMCode, mdlRunMidProgram.CMidFormula_GetNo(
					App.getEnv(oUIDoc), oUIDoc.getBillDoc(), v));
		}

	}
}
