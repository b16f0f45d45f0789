/*
 * Copies rowsets from the current bill into another document of the document array and merges the
 * current parameter dictionary into it. Parameters are the target document index, colon-separated
 * source rowset indexes and optional target indexes that default to the source ones; "2,1:3"
 * copies rowsets 1 and 3 into document 2 at indexes 1 and 3.
 */
package com.vellelia.myerp.billui.subopt;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;
import com.vellelia.myerp.common.ParaCollection;
import com.vellelia.myerp.common.datatype.VariantConvertor;

public class GetNewRstData implements SubOpt {

	@Override
	public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
		BillViewer ui = context.getBillViewer();
		String[] asPara = opt.getParas().split(",");
		BillDocument oDoc = context.getBillDocArray().getDocument(VariantConvertor.toInt(asPara[0]));
		String[] aRstIndexFrom = asPara[1].toString().split(":");
		String[] aRstIndexTo = null;
		if(asPara.length > 2){
			aRstIndexTo = asPara[2].toString().split(":");
		}else{
			aRstIndexTo = asPara[1].toString().split(":");
		}
		// The target index list is read by position, so it needs at least as many entries as the
		// source list.
		for (int i = 0; i < aRstIndexFrom.length; i++) {
			oDoc.setRst(VariantConvertor.toInt(aRstIndexTo[i]), ui.getBillDoc().getRst(VariantConvertor.toInt(aRstIndexFrom[i])));
		}
		ParaCollection oDicPara = ui.getBillDoc().paraDictionary;
		// Existing keys are overwritten with set, new ones added with put; keys present only in
		// the target are kept.
		for (String sKey : oDicPara.keySet()) {
			if (oDoc.paraDictionary.exists(sKey + "")) {
				oDoc.paraDictionary.set(sKey + "", oDicPara.get(sKey));
			} else {
				oDoc.paraDictionary.put(sKey + "", oDicPara.get(sKey));
			}
		}
	}
}
