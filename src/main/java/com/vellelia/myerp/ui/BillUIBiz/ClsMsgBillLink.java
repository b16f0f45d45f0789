/*
 * Builds and parses a semicolon-joined name/value message that points at the bill shown in a
 * BillViewer. getText produces Key;<table key>;BillID;<id>;No;<field value>;CommandString;<viewer
 * meta key>. pAnalyzeMsg walks such a string in pairs to fill msKey, mlBillID and msNo.
 */
package com.vellelia.myerp.ui.BillUIBiz;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.rowset.BKRowSet;

public  class ClsMsgBillLink implements IMessage {
	 /**'内部使用的分割符*/
    private static String C_SEP = ";";
	
	private String msKey;
	private int mlBillID;
	private String msNo;
	
	@Override
	public String getCaption(){
		return "Bill";
	}
	
	@Override
	@SuppressWarnings("deprecation")
	public String getText(BillViewer oui,String fieldKey){
		 BKRowSet rst = null;
		 BillDocument  oDoc = oui.getBillDoc();
		 BillMetaLinkedTable  oTbl = oDoc.getMetaTable();
		 String key=null;
         String sRet = "Key" + C_SEP + oTbl.Key + C_SEP;
		 // Table indexes run from 1 to GetTableCount, and only ForUpdateDB tables are read. The
		 // scan stops at the first non-empty one whose BillID reads as true; otherwise rst stays
		 // on the last updatable table visited.
		 for(int i = 1 ; i<=oTbl.GetTableCount();i++){
			 if(oDoc.getMetaTable().getTablePropItem(i).ForUpdateDB){
				 rst = oDoc.getRst(i);
				try{
					 if(rst.bkSize()>0){
						 if(rst.bkGetBoolean("BillID")){
							 break;
						 }
					 }
				}catch(Throwable e){
					e.printStackTrace();
				}
			 }
		 }
			try {
				if(rst.bkSize() == 0)
					return null;
				// A cursor on its last row is moved back to the first, so BillID comes from the
				// first row.
				if (rst.bkIsLast()) {
					rst.bkFirst();
				}
				String  value = rst.bkGetString("BillID")==null?"-1":rst.bkGetString("BillID");
				sRet += "BillID" + C_SEP + value + C_SEP;
				 // The No value uses fieldKey when given, else the field keyed No, and is added
				 // only when that key exists in MetaFields.
				 if(fieldKey!=null&&!fieldKey.isEmpty()){
					 key=fieldKey;
				 }else {
					 key="No";
				 }
				if(oTbl.MetaFields.exists(key)){
					try{
						sRet += "No" + C_SEP + oDoc.GetFieldValueByKey(key);
					}catch(Throwable e){
						e.printStackTrace();
					}
				}
				sRet += C_SEP + "CommandString"+ C_SEP + oui.getMetaKey();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		return  sRet;
	}
	
	
	 /** 解析以分割符连接的键值对消息 */
    protected void pAnalyzeMsg(String sMsg) {
       String[] asPiece = StringUtil.split(sMsg, C_SEP);
        int lCount;
         int i;
        lCount = asPiece.length;
        String  value=null;
        // Pieces are read as name/value pairs at even indexes; a split giving 6 pieces runs i over
        // 0 and 1, reading pieces 0-1 and 2-3.
        for (i = 0; i < (lCount/2) - 1; i++) {
        	 value = asPiece[i * 2];
            if (value.equals("Key")) {
                msKey = asPiece[i * 2 + 1];
            } else if (value.equals("BillID")) {
                mlBillID = (VariantConvertor.toInt(asPiece[i * 2 + 1]));
            } else if (value.equals("No")) {
                msNo = asPiece[i * 2 + 1];
            }
        }
    }
}
