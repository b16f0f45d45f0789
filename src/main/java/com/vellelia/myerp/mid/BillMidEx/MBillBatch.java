/*
 * Checks each material row of the current bill against cp_mtldtl: the material must exist, and
 * optional batch-number and batch-code fields must be filled exactly when the material's settings
 * call for them. The first parameter holds the material field key, then optional batch-amount and
 * batch-code keys, comma-separated. It gathers row bookmarks from the material's grid, loads all
 * listed materials in one query, then filters that result per row, collecting errors into the
 * document's Log.
 */
package com.vellelia.myerp.mid.BillMidEx;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.util.Iterator;
import java.util.Vector;

public class MBillBatch {
	public static boolean MtlStockCheck(MBillContext context,Object[] paras) throws Throwable
	{
		String[] aPara = StringUtil.splitVB(paras[0].toString(), ",");
		String sMtlKey = aPara[0].toString();
		BillDocument oDoc = context.getBillDoc();
		
		int lTblIndex = oDoc.getMetaTable().MetaFields.Item(sMtlKey).getDBLocation();
		int nOutGrid = oDoc.getMetaTable().MetaFields.Item(sMtlKey).GridIndex;
		// An empty detail table passes without any checks.
		if(oDoc.getRst(lTblIndex).bkSize()==0) return true;
		String sBAKey="",sBCKey="";
		if(aPara.length>1){
			sBAKey = aPara[1].toString();
			if(aPara.length>2)
				sBCKey = aPara[2].toString();
		}
		String sBatchCodeID = "1,6";
		String sRstStatus = oDoc.getRst(lTblIndex).getRowSetStatus();
		int lOldTableIndex = oDoc.getTableIndex();
		// The table index is switched to the material's grid here and set back to lOldTableIndex
		// at the end, together with the saved row-set status.
		oDoc.setTableIndexByGridIndex(nOutGrid);
		
		String sGridFilter = oDoc.getMetaTable().getUIGrid(nOutGrid).Filter;
		// The grid filter is blanked while bookmarks and IDs are gathered and put back once the
		// material query has run.
		if(StringUtil.len(sGridFilter)>0) oDoc.getMetaTable().getUIGrid(nOutGrid).Filter = "";
		Vector<BKBookmark> aBkmk = oDoc.getAllBkmk(nOutGrid,false,false);
		int lCount = aBkmk.size();
		String sIDs = "";
		Iterator<BKBookmark> itBkmk = aBkmk.iterator();
		while(itBkmk.hasNext()){
			BKBookmark bkmk = itBkmk.next();
			oDoc.setBookmarkAndGridIndex(nOutGrid,bkmk);
			Object vRet = oDoc.GetFieldValueByKey(sMtlKey);
			// IDs are appended with a trailing comma, so materials 5 and 7 give 5,7, before the
			// last comma is cut off below.
			if( StringUtil.instr(sIDs, "," + vRet.toString() + ",")==-1)
				sIDs += vRet.toString()+",";
		}
		if(sIDs.length()==0) throw new BKError(12345,"MtlStockCheck", "请选择物料");
		String sSql = "";
		// A lone comma means the single value was empty, so the 1=2 query returns no rows and that
		// row reports a missing material.
		if(sIDs.equals(",")){
			sSql = "select id as " + sMtlKey + ",isminus,isbatchmanaged,hsmodetype from cp_mtldtl where 1=2";
		}
		else if(sIDs.length()>0){
			sIDs = StringUtil.mid(sIDs, 0, sIDs.length()-1);
			sSql = "select id as " + sMtlKey + ",isminus,isbatchmanaged,hsmodetype from cp_mtldtl where id in(" + sIDs + ")" ;
		}
		else{
			sSql = "select id as " + sMtlKey + ",isminus,isbatchmanaged,hsmodetype from cp_mtldtl where id=-1" ;
		}
		BKRowSet rstMtl = context.getDBM().getResultSet(sSql);
		if(StringUtil.len(sGridFilter)>0) oDoc.getMetaTable().getUIGrid(nOutGrid).Filter = sGridFilter;
		if(lCount == 0){
			oDoc.getRst(lTblIndex).setRowSetStatus(sRstStatus);
			return true;
		}
		boolean bBatchAmount = sBAKey.length()>0;
		boolean bBatchCode = sBCKey.length()>0;
		String sErr = "";
		for(int i=0;i<lCount;i++){
			oDoc.setBookmark(lTblIndex, aBkmk.get(i));
			Object vRet = oDoc.GetFieldValueByKey(sMtlKey);
			// Only a positive material ID narrows rstMtl to that material's row.
			if(VariantConvertor.toInt(vRet)>0)
				rstMtl.setFilter(sMtlKey + "=" + vRet);
			// When no settings row is found, the message replaces any text gathered so far rather
			// than adding to it.
			if( rstMtl.bkSize()>0){
				rstMtl.bkFirst();
				if(bBatchAmount){
					if( rstMtl.bkGetInt("isbatchmanaged") == 1){
						if(oDoc.GetFieldValueByKey(sBAKey).toString().length()==0)
							sErr += "%" + sMtlKey + "=" + vRet + context.T("%使用了批号管理，需要提供批号") +"\n";
					}else{
						if(oDoc.GetFieldValueByKey(sBAKey).toString().length()>0)
							sErr += "%" + sMtlKey + "=" + vRet + context.T("%未使用批号管理，不应提供批号") +"\n";
					}
				}
				if(bBatchCode){
					// Batch-code rules apply when hsmodetype is in the list 1,6; the comma
					// wrapping makes type 6 match as ,6, while 16 does not.
					if(StringUtil.instr("," + sBatchCodeID + ",","," + rstMtl.bkGetInt("hsmodetype") + ",")>-1){
						if(oDoc.GetFieldValueByKey(sBCKey).toString().length()==0)
							sErr += "%" + sMtlKey + "=" + vRet + context.T("%使用了批次核算，需要提供批次") +"\n";
					}else if(oDoc.getMetaTable().MetaFields.exists(sBCKey) &&
							oDoc.GetFieldValueByKey(sBCKey).toString().length()>0)
						sErr += "%" + sMtlKey + "=" + vRet + context.T("%未使用批次核算，不应提供批次") +"\n";
					
				}
			}
			else
				sErr = context.T("不存在物料'") + vRet + "'";
		}
		oDoc.getRst(lTblIndex).setRowSetStatus(sRstStatus);
		oDoc.setTableIndex(lOldTableIndex);
		if(sErr.length()>0)
			oDoc.Log = sErr;
		return sErr.length()>0 ?false:true;
	}
}
