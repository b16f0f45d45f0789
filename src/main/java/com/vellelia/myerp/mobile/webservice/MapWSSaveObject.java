/*
 * Saves a bill document sent as a JSON string and returns the saved document as JSON. An existing
 * bill first has its bill lock number deleted, and that change is committed in a separate context
 * before the save. Every row set is then switched to show deleted rows, the document is saved
 * through MapMidHelper, and it is converted back to JSON.
 */
package com.vellelia.myerp.mobile.webservice;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.mid.BillMidLib.BillLockNumber;
import com.vellelia.myerp.mid.BillMidLib.IMapContext;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.dev.MapMidHelper;
import com.vellelia.myerp.mid.webservice.IWSInvoker;
import com.vellelia.myerp.mid.webservice.WebServiceUtil;

import net.sf.json.JSONObject;

/**
 * 保存单据
 */
public class MapWSSaveObject implements IWSInvoker {

	private static final long serialVersionUID = 1L;

	@Override
	public Object doInvoker(IMapContext context, Object[] paras) throws Throwable {
		// 第一个参数是JsonString
		String sJsonDoc = VariantConvertor.toString(paras[0]);
		// Only paras[0] is read; it must hold the document JSON.
		BillDocument doc = WebServiceUtil.json2Doc(context, sJsonDoc);
		// 非新单据时先删除单据锁
		if(!doc.getIsNewBill()) {
			int nBillID = doc.getBillID();
			MBillContext ctx = null;
			// The lock deletion runs and commits in its own MBillContext, so it is not part of the
			// save that follows.
			try {
				// 创建MBillContext
				ctx = new MBillContext(context.getEnv());
				BillLockNumber.deleteLockNum(ctx, nBillID);
				// 提交更新
				ctx.setComplete();
			}
			finally {
				ctx.close();
			}
		}// !doc.getIsNewBill()
		
		// 保存时必须处理删除行
		BillMetaLinkedTable metaTable = doc.getMetaTable();
		int tableCount = metaTable.GetTableCount();
		// Tables are numbered from 1 through GetTableCount inclusive.
		for(int i = 1; i <= tableCount; i++) {
			BKRowSet rowSet = doc.getRst(i);
			// Without this, rows deleted on the client would be hidden from the save and would
			// stay in storage.
			rowSet.bkSetShowDeleted(true);
		}
		
		MapMidHelper.saveObject(context, doc);
		
		// Converts after the save, so the reply shows the document as it was saved.
		JSONObject jsonObject = WebServiceUtil.doc2Json(doc);
		
		return jsonObject.toString();
		
	}

}
