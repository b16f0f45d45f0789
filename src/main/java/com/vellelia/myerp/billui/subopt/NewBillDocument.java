/*
 * Creates an empty document for an object key and places it either in a chosen slot of the
 * document array or in a new viewer, which replaces the context's viewer. Parameters are
 * comma-separated: object key, table filter, optional target index, optional "Modal" and an
 * optional "variable:value" pair. The key, the filter and the value may each be formulas, which
 * are evaluated on the current viewer. The new document shares the source document's
 * paraDictionary.
 */
package com.vellelia.myerp.billui.subopt;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillDocumentArray;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillNormal;
import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.core.App;

public class NewBillDocument implements SubOpt {
	@Override
	public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
		BillViewer ui= context.getBillViewer();
		BillDocumentArray oDocArray=context.getBillDocArray();
		int iDocIndex=context.getCurDocIndex();
		BillDocument oSrcDoc=oDocArray.getDocument(iDocIndex);
		String[] paras = StringUtil.splitHasNVL(opt.getParas(), ","); // 用逗号分隔
		context.setBillViewer(pNewBillDocument(ui , oSrcDoc, paras,oDocArray,iDocIndex));
	}

	private BillViewer pNewBillDocument(BillViewer ui, BillDocument oSrcDoc,Object[] paras,BillDocumentArray oDocArray,int iCurDoc)
			throws Throwable {

		BillDocument oDoc = null;

		int iCount = paras.length;
		// With fewer than two parameters, nothing is created and the current viewer is returned
		// unchanged.
		if (iCount < 2) {
			return ui;
		}
		String sVariable = null, sValue = null;
		String sTableFilter = VariantConvertor.toString(paras[1]);
		// For a formula parameter, the text left after StringUtil.mid(s, 1) is evaluated as a UI
		// expression, and its string result replaces the parameter.
		if (BillNormal.IsFormula(sTableFilter)) {
			sTableFilter = StringUtil.mid(sTableFilter, 1);
			sTableFilter = VariantConvertor.toString(ui.evaluateUIExp(sTableFilter));
		}
		String sObjectKey = VariantConvertor.toString(paras[0]);
		if (BillNormal.IsFormula(sObjectKey)) {
			sObjectKey = StringUtil.mid(sObjectKey, 1);
			sObjectKey = VariantConvertor.toString(ui.evaluateUIExp(sObjectKey));
		}
		BillMetaLinkedTable oTable = BillUIHelp.getMetaTable(sObjectKey);
		oDoc = new BillDocument(App.getEnv(ui), oTable);
		if(iCount> 4)		
		{
			// The fifth parameter must contain a colon: part 0 is the variable name and part 1 its
			// value, for example "V:1" gives V and 1.
			sVariable = StringUtil.splitHasNVL(VariantConvertor.toString(paras[4]), ":")[0];				
			sValue = StringUtil.splitHasNVL(VariantConvertor
						.toString(paras[4]), ":")[1];
			if(BillNormal.IsFormula(sValue))
			{
				sValue = StringUtil.mid(sValue,1);
				sValue = VariantConvertor.toString(ui.evaluateUIExp(sValue));
			}
		}
		oDoc.setTableFilter(0, sTableFilter);
		oDoc.paraDictionary = oSrcDoc.paraDictionary;
		boolean bDocIndexValid = false;
		// A numeric, non-negative third parameter places the document at that array index and
		// keeps the current viewer. For example "2" puts it in slot 2. A negative or non-numeric
		// value falls through to creating a new viewer.
		if ((iCount > 2) && (StringUtil.isNumeric(paras[2]))) {
			int iDocIndex = VariantConvertor.toInt(paras[2]);
			if (iDocIndex >= 0) {
				bDocIndexValid = true;
				oDocArray.setDocument(iDocIndex, oDoc);
			}
		}
		if (!bDocIndexValid) {
			BillViewer oldui=ui;
			ui=  new BillViewer(ui.getInstanceViewerMgr(),oDoc);
			oDocArray.setDocument(iCurDoc, oDoc);
			// The new viewer gets the old one as parent when the fourth parameter is "Modal" (any
			// case) or whenever the app runs in web-middle mode.
			if((iCount > 3)&&VariantConvertor.toString(paras[3]).equalsIgnoreCase("Modal") || App.isWebMid() )
			{
				ui.setBillParent(oldui);						
			}
		}
		
		// The variable is set on whichever viewer is returned, which is the original one when a
		// slot index was used.
		if(sVariable != null && sValue != null)
		{
			String sExp = "SetUIVariable("+sVariable+","+sValue+")";
			ui.evaluateUIExp(sExp);
		}
		
		return ui;
	}

}
