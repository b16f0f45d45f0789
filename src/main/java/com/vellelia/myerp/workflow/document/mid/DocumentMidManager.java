/*
 * Builds workflow documents by type. The bill and dictionary types map straight to their own
 * classes, and any other type goes to a creator registered from the workflow setting's document
 * extensions. The registry is a lazily created singleton, filled once from the context passed on
 * the first call, and every call returns a new document object.
 */
package com.vellelia.myerp.workflow.document.mid;

import com.vellelia.myerp.billmeta.BillMetaWorkflowDocumentItem;
import com.vellelia.myerp.billmeta.BillMetaWorkflowSetting;
import com.vellelia.myerp.common.RttiUtil;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import com.vellelia.myerp.workflow.common.EDocType;
import java.util.HashMap;

public class DocumentMidManager {
	/**
	 * Maps each extension document type to its creator; it is filled only by the constructor.
	 */
	private HashMap creaters;
	
	private static DocumentMidManager instance = null;
	
	private synchronized static void ensureInstance(MBillContext _ctx){
		if(instance == null){
			instance = new DocumentMidManager(_ctx);
		}
	}
	
	public static DocumentMid getDocunment(MBillContext _ctx,int docType,String metaKey,int billID){
		MidDocumentCreater creater = null;
		
		// This runs even for bill and dictionary types, so a faulty extension entry makes every
		// request fail. After a failed build, instance stays null and the next call tries again.
		if(instance == null)
			ensureInstance(_ctx);
		
		// 0为单据文档，100为字典文档
		if(docType == EDocType.BILL)
			return new WFBillDocument(_ctx,metaKey,billID);
		else if(docType == EDocType.DIC)
			return new WFDicDocument(_ctx,metaKey,billID);
		else if((creater = (MidDocumentCreater)instance.creaters.get(docType)) != null)
			return creater.getNewDocument(_ctx,metaKey,billID);
		else
			throw new BKError("\u6307\u5b9a\u7684\u6269\u5c55\u6587\u6863\u7c7b\u578b\u672a\u505a\u6269\u5c55\u8bbe\u7f6e");
	}
	
	private DocumentMidManager(MBillContext _ctx){
		creaters = new HashMap();
		
		try {
			BillMetaWorkflowSetting setting = _ctx.getBillMetaData().getWorkflowSetting();

			for(BillMetaWorkflowDocumentItem item : setting.DocExtends.Elements){
				// An entry using the built-in bill or dictionary type is rejected with BKError, as
				// is a class that does not implement MidDocumentCreater.
				if(item.DocType == EDocType.BILL || item.DocType == EDocType.DIC){
					throw new BKError("\u5de5\u4f5c\u6d41\u6587\u6863\u7c7b\u578b" + item.DocType + "\u5df2\u7ecf\u88ab\u5e73\u53f0\u4f7f\u7528\uff01\u8bf7\u5c06\u6269\u5c55\u6587\u6863\u7684\u7c7b\u578b\u66f4\u6362\u4e3a\u5176\u5b83\u6570\u503c\u3002");
				}else{
					Object obj = RttiUtil.instance(item.MidDocCreaterClassPath);
					if(obj instanceof MidDocumentCreater){
						MidDocumentCreater creater = (MidDocumentCreater)RttiUtil.instance(item.MidDocCreaterClassPath);
							creaters.put(item.DocType,creater);
					}else{
						 throw new BKError(item.MidDocCreaterClassPath+"\u4e0d\u662f\u6709\u6548\u7684\u8def\u5f84");
					}
				}
			}
		} catch (Throwable e) {
			// Rethrows the original error unwrapped, checked exceptions included.
			throw sneakyThrow(e);
		}
	}

	/**
	 * 原样抛出异常，不做包装
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
