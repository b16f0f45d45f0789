/*
 * Builds a new bill document for a target meta table's linked table, pre-filled from field/value
 * parameters. It stores the document one slot after the current index and hands a child viewer for
 * it back to the context. Parameters are comma-separated: the table key, colon-separated field
 * keys, colon-separated values and an optional condition. A value that begins with '=' is first
 * evaluated by the current viewer's expression engine. Each pair then adds to a table filter and
 * to the new document's parameter dictionary.
 */
package com.vellelia.myerp.billui.subopt;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillDocumentArray;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.om.ModCommon;

/**
 * QuoteMultiBill
 * 
 */
public class QuoteMultiBill implements SubOpt {

	@Override
	public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
		BillViewer viewer = this.pQuoteMultiBill(context.getBillViewer(), opt.getParas(), context.getCurDocIndex(),
				context.getBillDocArray());
		context.setBillViewer(viewer);
	}

	private BillViewer pQuoteMultiBill(BillViewer viewer, String paras, int lCurDoc, BillDocumentArray oDocArray)
			throws Throwable {
		BillViewer oNewUIDoc = null;
		String[] asPara = StringUtil.splitHasNVL(paras, ",");
		// With a fourth parameter only that condition is evaluated and null is returned, so doOpt
		// sets the context viewer to null.
		if (asPara.length > 3) {
			viewer.getUIExp().evaluateBoolean(asPara[3], "");
			return null; // 有第4个参数时，只计算该条件，不创建新单据
		}

		if (viewer.getMetaTable().GetGridCount() >= 1) { // 默认定焦位置
			// With no active grid, focus goes to grid 0 at the row after its last active-grid row.
			if (viewer.getActiveGrid() == -1) {
				viewer.setActiveGrid(0);
				viewer.setActiveRow(viewer.getActiveGridRows() + 1);
			}
		}
		String sExp;
		BillDocument oNewBillDoc;
		String sFldKey;
		String sFldValue;
		String sFilter = "";

		BillMetaTable oTgtTbl = BillUIHelp.getBillMetaData().MetaTables.Item(asPara[0]);
		String[] asFldKey = asPara[1].split(":");
		// Keys and values pair by position, so the value list needs at least as many entries as
		// the key list.
		String[] asFldValue = asPara[2].split(":");

		for (int i = 0; i < asFldValue.length; i++) {
			if (asFldValue[i].length() > 0 && asFldValue[i].charAt(0) == '=') {
				sExp = asFldValue[i];
				// For a date field the expression is wrapped, so "=X" becomes
				// "format(X,{yyyy-MM-dd})" and the stored value is a formatted date string.
				if (oTgtTbl.getLinkedTable().MetaFields
						.Item(asFldKey[i]).FieldType == EBillFieldType.ebftDate) {
					Object o  =viewer.getUIExp().evaluate("format(" +sExp.toString().substring(1)+ ",{yyyy-MM-dd})","执行公式" + viewer.getBillDoc().getMetaTable().Caption +"QuoteMultiBill");
					asFldValue[i] = VarUtil.toString(o);
				} else{
					Object o  =viewer.getUIExp().evaluate(sExp.toString().substring(1),viewer.getBillDoc().getMetaTable().Caption +"QuoteMultiBill");
					asFldValue[i] = VarUtil.toString(o);
				}
			}
		}

		// 创建新的单据
		oNewBillDoc = new BillDocument(App.getEnv(viewer), oTgtTbl.getLinkedTable());
		for (int i = 0; i < asFldKey.length; i++) {
			sFldKey = asFldKey[i];
			if (StringUtil.isBlankOrNull(sFldKey)) {
				continue;
			}
			sFldValue = asFldValue[i];
			String sTemp = ModCommon.getFldFilter(oTgtTbl.getLinkedTable(), sFldKey, sFldValue);
			if (!StringUtil.isBlankOrNull(sTemp)) {
				sFilter += sTemp + " and ";
			}
			// A key already in the dictionary keeps its first value, but later duplicates still
			// add to the filter.
			if (!oNewBillDoc.paraDictionary.exists(sFldKey)) {
				DebugUtil.asert(oTgtTbl.getLinkedTable().MetaFields
						.Item(sFldKey) == null);
				if (oTgtTbl.getLinkedTable().MetaFields
						.Item(sFldKey)
						.FieldType == EBillFieldType.ebftInt) {
					// Integer fields go through Double, so a value such as "12.0" is stored as
					// "12"; blank values are kept as they are.
					sFldValue = StringUtil.isBlankOrNull(sFldValue) ? sFldValue : (new Double(sFldValue)).intValue()
							+ "";
				}
				oNewBillDoc.paraDictionary.put(sFldKey, sFldValue);
			}
		}

		if (!StringUtil.isBlankOrNull(sFilter)) {
			// 去掉最后一个" and"
			sFilter = sFilter.substring(0, sFilter.length() - 4);
		}
		oNewBillDoc.setTableFilter(0, sFilter);
		oDocArray.setDocument(lCurDoc + 1, oNewBillDoc);

		oNewUIDoc = new BillViewer(viewer.getInstanceViewerMgr(), oNewBillDoc);
		oNewUIDoc.setBillParent(viewer);

		return oNewUIDoc;
	}
}
