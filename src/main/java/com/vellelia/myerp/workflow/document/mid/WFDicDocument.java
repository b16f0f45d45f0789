/*
 * Dictionary-type document that keeps only its meta key, bill ID and doc ID. Field reads return
 * null and the state is always 0, while every write, transfer, save, reset and reload does
 * nothing.
 */
package com.vellelia.myerp.workflow.document.mid;

import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.workflow.common.EDocType;

public class WFDicDocument implements DocumentMid {
	private int billID = -1;
	private String metaKey = null;
	private int docID = -1;
	
	public WFDicDocument(MBillContext _ctx,String metaKey,int billID){
		this.billID = billID;
		// Unlike the bill document, the key is stored whole, with no cutting at "|".
		this.metaKey = metaKey;
	}
	
	public int getBillID() {
		return this.billID;
	}

	public int getDocID() {
		return this.docID;
	}

	public int getDocType() {
		return EDocType.DIC;
	}

	public Object getFieldValue(String filedKey) {
		return null;
	}

	public String getMetaKey() {
		return this.metaKey;
	}

	public void setFieldValue(MBillContext _ctx,String filedKey, Object value) {

	}

	public int getState() {
		return 0;
	}

	public void setState(MBillContext _ctx, int newState) {

	}

	public void transData(MBillContext _ctx,int instanceID) {

	}


	public void saveDoc(MBillContext _ctx) {
	}

	public void resetStatus() {
		
	}

	public void reloadDoc(MBillContext _ctx) {
		
	}

	public void setDocID(int docID) {
		this.docID = docID;
	}
}
