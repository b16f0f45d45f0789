/*
 * Wraps one bill, loaded by its BillID, as a workflow document. Field and status edits change the
 * in-memory bill and set a dirty flag, and saveDoc writes only when that flag is set, then
 * reloads. Each load builds a new BillDocument and makes it the context's current bill, so objects
 * taken earlier from getBillDoc go stale.
 */
package com.vellelia.myerp.workflow.document.mid;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaWorkFlow;
import com.vellelia.myerp.billmeta.TBillFieldTrigger;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MBillDoc;
import com.vellelia.myerp.mid.dev.MapMidHelper;
import com.vellelia.myerp.workflow.common.EDocType;
import com.vellelia.myerp.workflow.mid.base.InternalInstanceTransData;

import java.sql.SQLException;

public class WFBillDocument implements DocumentMid {
	private BillDocument billDoc = null;
	private int billID = -1;
	private String metaKey = null;
	private int docID = -1;
	/**
	 * Set by setFieldValue and setState; cleared only after a save succeeds.
	 */
	private boolean dirty = false;
	
	public WFBillDocument(MBillContext _ctx,String metaKey,int billID){
		this.billID = billID;
		int index = -1;
		
		// Cuts the key at the first "|", so "Order|2" becomes "Order"; a key that starts with "|"
		// (index 0) is kept whole.
		if((index = metaKey.indexOf("|")) > 0)
			this.metaKey = metaKey.substring(0,index);
		else
			this.metaKey = metaKey;

		// Construction already reads the database, and throws if the bill key is not defined.
		this.loadBillDoc(_ctx);
		
	}

	/**
	 * 加载单据文档
	 */
	private void loadBillDoc(MBillContext _ctx){
		try {
			BillMetaTable table = _ctx.getBillMetaData().MetaTables.Item(metaKey);
			if (table == null)
				throw new BKError("\u6d41\u7a0b\u4e2d\u5f15\u7528\u7684\u5355\u636e" + metaKey + "\u672a\u5b9a\u4e49");
			// Database rights are ignored for this load only.
			_ctx.setIgnoreDBRights(true);
			this.billDoc = new BillDocument(_ctx.getEnv(),table.getLinkedTable());
			String filter = "BillID=" + this.billID;
			// The filter on table 0 restricts the load to rows whose BillID equals this bill's ID.
			this.billDoc.setTableFilter(0, filter);
			// This also makes this bill the context's current one, replacing any earlier bill
			// document.
			_ctx.setBillDoc(billDoc);
			MBillDoc.loadObject(_ctx, this.billDoc);
		} catch (Throwable e) {
			 throw sneakyThrow(e);
		} finally {
			// Runs on failure too, so a load that throws still turns rights checks back on.
			_ctx.setIgnoreDBRights(false);
		}
	}
	
	
	public int getBillID() {
		return this.billID;
	}

	public void setDocID(int docID) {
		this.docID = docID;
	}

	public int getDocID() {
		return this.docID;
	}

	public int getDocType() {
		return EDocType.BILL;
	}

	public Object getFieldValue(String fieldKey) {
		try {
			return billDoc.GetFieldValueByKey(fieldKey);
		} catch (Throwable e) {
			 throw sneakyThrow(e);
		}
	}

	public String getMetaKey() {
		return this.metaKey;
	}

	public void setFieldValue(MBillContext _ctx,String fieldKey, Object value) {
		try {
			billDoc.SetFieldValueByKey(fieldKey, value);
			this.dirty = true;
		} catch (Throwable e) {
			 throw sneakyThrow(e);
		}
	}

	public int getState() {
		int retValue = 0;
		try {
			// A null status fails on unboxing and a non-Integer status fails on the cast; both
			// errors are rethrown unwrapped.
			retValue = (Integer) this.billDoc.GetFieldValueByKey (this.getStatusKey());
		} catch (Throwable e) {
			 throw sneakyThrow(e);
		}
		return retValue;
	}

	public void setState(MBillContext _ctx, int newStatu) {
		try {
			int state = ((Integer) this.billDoc.GetFieldValueByKey (this.getStatusKey())).intValue();
			this.billDoc.SetFieldValueByKey(this.getStatusKey(), newStatu);
			this.dirty = true;
		} catch (Throwable e) {
			 throw sneakyThrow(e);
		}
	}
	
	/**
	 * 获取状态字段
	 * @return
	 */
	private String getStatusKey(){
		String key = null;
		BillMetaLinkedTable table = this.billDoc.getMetaTable();
		BillMetaWorkFlow workflow = table.MetaWorkFlow;
		// A bill without workflow metadata falls back to the field key "Status".
		if (workflow == null)
			key = "Status";
		else
			key = workflow.StatusFieldKey;
		return key;
	}

	public void transData(MBillContext _ctx,int instanceID) throws SQLException {
		InternalInstanceTransData trans = new InternalInstanceTransData(_ctx,this.billDoc,instanceID);
		trans.doJob();
	}
	
	public BillDocument getBillDoc(){
		return this.billDoc;
	}


	public void saveDoc(MBillContext _ctx) {
		try {
			if(!this.dirty)
				return;
			
			MapMidHelper.saveObject(_ctx, this.billDoc);
			this.loadBillDoc(_ctx);	
			// If saving or reloading throws, dirty stays true, so a later save tries again.
			this.dirty = false;
		} catch (Throwable e) {
			 throw sneakyThrow(e);
		}
	}
	
	/**
	 * 根据公式/事件触发器，保存文档数据
	 * @param _ctx
	 * @param beforeTriggers
	 * @param afterTriggers
	 */
	public void saveDoc(MBillContext _ctx,TBillFieldTrigger[] beforeTriggers, TBillFieldTrigger[] afterTriggers) {
		try {
			if(!this.dirty)
				return;
			
			// 保存之前计算
			_ctx.setBillDoc(this.billDoc);
			if (beforeTriggers != null)
				for (TBillFieldTrigger trigger : beforeTriggers)
					_ctx.evaluate(trigger.Trigger, "");
			// 保存
			MapMidHelper.saveObject(_ctx, this.billDoc);
			// 重新加载
			this.loadBillDoc(_ctx);	
			//再保存之后计算
			if (afterTriggers != null) {
				int len = afterTriggers.length;
				// After-triggers run on the reloaded bill. A second reload then makes the object
				// match the database after they ran; it is skipped when the array is empty.
				if (len > 0) {
					for (int i = 0; i < len; i++) {
						TBillFieldTrigger t = afterTriggers[i];
						_ctx.evaluate(t.Trigger, "");
					}
					this.loadBillDoc(_ctx);
				}
			}
			this.dirty = false;
		} catch (Throwable e) {
			 throw sneakyThrow(e);
		}
	}

	public void resetStatus() throws SQLException {
		if(this.billDoc != null){
			BillMetaLinkedTable billTable = this.billDoc.getMetaTable();
			int tableCount = billTable.GetTableCount();
			BKRowSet rst;
			// Moves each table's rowset, indices 1 to GetTableCount, back to its first row; a
			// document that was never loaded is left alone.
			for(int i = 1;i <= tableCount;i++){
				rst = this.billDoc.getRst(i);
				rst.bkFirst();
			}
		}
	}


	public void reloadDoc(MBillContext _ctx) {
		// Replaces the bill object with a fresh load from the database, so unsaved edits are lost
		// while the dirty flag keeps its value.
		this.loadBillDoc(_ctx);
	}

	/**
	 * 原样抛出异常，不做包装
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
