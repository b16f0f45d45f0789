/*
 * Builds or refreshes a target bill from a source bill for a web mobile client, using detail rows
 * the client sends as JSON. First, the client rows are copied into the detail row set of a second
 * loaded source object. That row set then replaces the real source document's table at
 * dtlTableIndex. If a target whose source-bill column equals srcBillID already exists and
 * isCreateNewEveryTime is false, the first such target has its detail rows deleted and is
 * regenerated in place; otherwise a new target is created. Next, client columns unknown to the
 * source detail are copied onto the target rows by position. Finally, the target is saved.
 */
package com.vellelia.myerp.mobile.webservice;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.mid.BillMidLib.IMapContext;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MBillMap;
import com.vellelia.myerp.mid.dev.MapMidHelper;
import com.vellelia.myerp.mid.webservice.IWSInvoker;
import com.vellelia.myerp.mid.webservice.WebServiceUtil;

import java.sql.SQLException;

/** 由源单自动生成目标单据
 */
public class MapWSAutoCreateBill  implements IWSInvoker{
	private static final long	serialVersionUID	= 1L;
	
	/**
	 * @see com.vellelia.myerp.mid.webservice.IWSInvoker#doInvoker(com.vellelia.myerp.mid.BillMidLib.IMapContext, java.lang.Object[])
	 * 功能: 将源单生成指定的目标单据，目的是提供给Web移动端进行生单操作
	 */
	@Override
	public Object doInvoker(IMapContext context, Object[] paras)
			throws Throwable {
		/**
		 * 以下为方法的参数信息
		 *     srcBillID         源单BillID
		 *     srcBillKey        源单的ObjectKey
		 *     SrcBillIDKeyInTgt 将源单的BillID生成时转换到何处
		 *     SrcBillDTLIDKeyInTgt 将源单的BillDTLID信息生成到目标单的什么位置
		 *     tgtBillKey        目标单据的ObjectKey
		 *     edgeKey           转换规则的ObjectKey;
		 *     sJsonRstDtl       客户端传入的表体行记录；
		 *     dtlTableIndex     表体所在的表页号，
		 *     isCreateNewEveryTime 按源单重新生成目标，true-表示不检查源单是否生成过目标，false-检查是否生成过目标结果，生成过则更新第一张单据的表体;
		 */
		int srcBillID = VariantConvertor.toInt(paras[0]);
		String srcBillKey = VariantConvertor.toString(paras[1]);
		String SrcBillIDKeyInTgt = VariantConvertor.toString(paras[2]);
		String SrcBillDTLIDKeyInTgt = VariantConvertor.toString(paras[3]);
		String tgtBillKey = VariantConvertor.toString(paras[4]);
		String edgeKey = VariantConvertor.toString(paras[5]);
		
		String sJsonRstDtl = VariantConvertor.toString(paras[6]);
		BKRowSet rstDtlTgtClient = WebServiceUtil.Json2RowSet(sJsonRstDtl); 
		
		int dtlTableIndex = VariantConvertor.toInt(paras[7]);
		boolean isCreateNewEveryTime = VariantConvertor.toBoolean(paras[8]);
		
		//查询目前存在的目标单据
		BillMetaLinkedTable tgtMetaTable=context.getMetaTable(tgtBillKey);
		String sTgtHeadTableName = tgtMetaTable.PropItems.Item(1).getTableName();
		String srcBillIDColInTgt = tgtMetaTable.MetaFields.Item(SrcBillIDKeyInTgt).getDBColumnName();
		String srcBillDtlIDColInTgt = tgtMetaTable.MetaFields.Item(SrcBillDTLIDKeyInTgt).getDBColumnName();
		
		// Finds existing targets by comparing the target header column mapped from
		// SrcBillIDKeyInTgt with srcBillID. Table and column names come from the target's
		// metadata, and only the row at the cursor's start is used below.
		BKRowSet rstTgtHead = context.executeSQL("select billid,"+srcBillIDColInTgt+" from "+ sTgtHeadTableName + " where "+srcBillIDColInTgt + "="+srcBillID);
		// Kept so the context's bill document can be put back after the loads and the save below.
		BillDocument oldBillDoc = context.getBillDoc();
		
		//目前已生成的单据
		BillDocument  tgtDoc = null;
		//源单单据
		BillDocument  srcDoc = MapMidHelper.loadObjectByID(context, srcBillKey, srcBillID);
		
		BillDocument srcDocTmp = MapMidHelper.loadObjectByID(context, srcBillKey, -9999);
		//客户端传入的行， 在虚新的源单中增加行id信息
		BKRowSet rstDtlSrc = srcDocTmp.getRst(dtlTableIndex);
		// Note the argument order: the client rows act as the source and are appended to
		// rstDtlSrc, with billid and billdtlid left out.
		mergeRstRow(rstDtlTgtClient, rstDtlSrc);
		if(rstDtlSrc.existColumn("BillDTLID")){
			// mergeRstRow leaves both cursors on their first rows, so client row i feeds copy row
			// i. The client's value in the target-side detail ID column becomes the copy's
			// BillDTLID; for example, a client row holding 57 there gives BillDTLID 57.
			for(int i=0;i< rstDtlTgtClient.bkSize();i++){
				rstDtlSrc.bkUpdateInt("BillDTLID", rstDtlTgtClient.bkGetInt(srcBillDtlIDColInTgt));
				rstDtlTgtClient.bkNext();
				rstDtlSrc.bkNext();
			}
		}
		// The loop above leaves both cursors past their last rows, so they are rewound before
		// later steps read them from the start.
		rstDtlSrc.bkFirst();
		rstDtlTgtClient.bkFirst();
		srcDoc.setRst(dtlTableIndex, rstDtlSrc);
		//已生成目标，则更新表体
		if(rstTgtHead.bkSize() !=0 && isCreateNewEveryTime ==false){
			tgtDoc = MapMidHelper.loadObjectByID(context, tgtBillKey, rstTgtHead.bkGetInt("BillID"));
			BKRowSet rstDtlTgt = tgtDoc.getRst(dtlTableIndex);
			int bksize = rstDtlTgt.bkSize();
			// Each pass moves to the first row and deletes it. The count is taken before the loop,
			// so bksize passes remove every row present at the start.
			for(int i=0;i<bksize;i++){
				rstDtlTgt.bkFirst();
				rstDtlTgt.bkDeleteRow();
			}
			rstDtlTgt.bkUpdateBatch();
			
			// The emptied existing target is passed in, so the conversion fills that document
			// instead of a new one.
			tgtDoc = MBillMap.autoCreateBill((MBillContext)context, srcDoc, tgtDoc, edgeKey, false); 
		} else {
			tgtDoc = MBillMap.autoCreateBill((MBillContext)context, srcDoc,null, edgeKey, false); 
		}
		
		BKRowSet rstDtlTgt = tgtDoc.getRst(dtlTableIndex);
		// Target rows are paired with client rows by position, not by key.
		mergeRstColumn(rstDtlTgtClient, rstDtlTgt, rstDtlSrc);
		MapMidHelper.saveObject(context, tgtDoc);
		context.setBillDoc(oldBillDoc);
		return true;
	}
	
	/** 
	 * 将rstDtlSrc 的行合并到rstDtlTgt中
	 * @param rstDtlSrc
	 * @param rstDtlTgt
	 */
	private void mergeRstRow(BKRowSet rstDtlSrc,BKRowSet rstDtlTgt){
		// For each row of rstDtlSrc, a new row is inserted in rstDtlTgt. Every target column whose
		// lowercased name exists in the source, except billid and billdtlid, gets the source
		// value. An SQLException is only printed, so a failure leaves the target partly filled and
		// the caller carries on.
		String tmpColName=null;
		try {
			for(int i=0;i<rstDtlSrc.bkSize();i++){
				rstDtlTgt.bkInsertRow();
				for(int j=1;j<=rstDtlTgt.getColumnCount();j++){
					tmpColName = rstDtlTgt.getColumnName(j).toLowerCase();
					if(rstDtlSrc.existColumn(tmpColName)&& !("billid".equals(tmpColName)) && !("billdtlid".equals(tmpColName))){
						rstDtlTgt.bkUpdateObject(j,rstDtlSrc.bkGetObject(rstDtlTgt.getColumnName(j)));
					}
				}
				rstDtlSrc.bkNext();
			}
			rstDtlSrc.bkFirst();
			rstDtlTgt.bkFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 将rstDtlSrc中rstDtlBase没有的列的值写入rstDtlTgt
	 */
	private void mergeRstColumn(BKRowSet rstDtlSrc,BKRowSet rstDtlTgt, BKRowSet rstDtlBase){
		// Collects the names of rstDtlSrc columns that rstDtlBase lacks, then writes those columns
		// into rstDtlTgt row by row, advancing both cursors together. For example, client columns
		// Qty and Memo with only Qty in the base copy just Memo. Unlike mergeRstRow, this method
		// rethrows an SQLException as RuntimeException, so doInvoker stops before saving.
		String tmpColName=null;
		String stmp ="";
		try {
			for(int col =1;col<= rstDtlSrc.getColumnCount();col++){
				tmpColName=rstDtlSrc.getColumnName(col);
				if(rstDtlBase.existColumn(tmpColName)==false){
					stmp += "," + tmpColName;
				}
			}
			// An empty list means the source detail already has every client column, so nothing is
			// written.
			if(stmp.length()>0){
				stmp = StringUtil.mid(stmp, 1);
				String[] colNames = StringUtil.split(stmp,",",false);
				
				for(int i=0;i< rstDtlSrc.bkSize();i++){
					for(String colName : colNames){
						rstDtlTgt.bkUpdateObject(colName,rstDtlSrc.bkGetObject(colName));
					}
					rstDtlTgt.bkNext();
					rstDtlSrc.bkNext();
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	

}
