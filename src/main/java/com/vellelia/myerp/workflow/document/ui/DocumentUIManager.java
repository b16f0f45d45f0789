/*
 * Resolves the UI proxy for a workflow document type from a singleton registry. The registry is
 * built once from the workflow setting of the BillMetaData passed on the first call. Each
 * configured extension type gets an instance of its UIProxyClassPath class, and the bill and
 * dictionary proxies are added last under keys 0 and 100.
 */
package com.vellelia.myerp.workflow.document.ui;

import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaWorkflowDocumentItem;
import com.vellelia.myerp.billmeta.BillMetaWorkflowSetting;
import com.vellelia.myerp.common.RttiUtil;
import com.vellelia.myerp.exception.BKError;

import com.vellelia.myerp.workflow.common.EDocType;
import java.util.HashMap;

public class DocumentUIManager {
		
	private HashMap proxies;
	
	private static DocumentUIManager instance = null;
	
	/**
	 * Overwritten on every getDocunment call but read only by the constructor, so data passed on
	 * later calls never changes the registry.
	 */
	private static BillMetaWorkflowSetting workflowSetting;
	
	private synchronized static void ensureInstance(){
		if(instance == null){
			instance = new DocumentUIManager();
		}
	}
	
	public static DocumentUIProxy getDocunment(int docType,BillMetaData data) throws Throwable{
		workflowSetting = data.getWorkflowSetting();
		
		// The unsynchronized check avoids locking once the registry is built, and ensureInstance
		// checks again under the lock. A failed build leaves instance null, so the next call
		// retries.
		if(instance == null)
			ensureInstance();
		
		return instance.getExtendDocunment(docType);
	}
	
	private DocumentUIManager(){
		proxies = new HashMap();
		try {
			for(BillMetaWorkflowDocumentItem item : workflowSetting.DocExtends.Elements){
				if(item.DocType == EDocType.BILL || item.DocType == EDocType.DIC){
					throw new BKError("\u5de5\u4f5c\u6d41\u6587\u6863\u7c7b\u578b" + item.DocType + "\u5df2\u7ecf\u88ab\u5e73\u53f0\u4f7f\u7528\uff01\u8bf7\u5c06\u6269\u5c55\u6587\u6863\u7684\u7c7b\u578b\u66f4\u6362\u4e3a\u5176\u5b83\u6570\u503c\u3002");
				}else{
					Object obj = RttiUtil.instance(item.UIProxyClassPath);
					if(obj instanceof DocumentUIProxy){
						DocumentUIProxy proxy = (DocumentUIProxy)RttiUtil.instance(item.UIProxyClassPath);
						proxies.put(item.DocType,proxy);
					}else{
						 throw new BKError(item.UIProxyClassPath+"\u4e0d\u662f\u6709\u6548\u7684\u8def\u5f84");
					}
				}
			}
			//为扩展自动处理的文档和单据文档设置UIProxy
			proxies.put(0, new BillUIProxy());
			proxies.put(100, new DicUIProxy());
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}
	
	public DocumentUIProxy getExtendDocunment(int docType){
		DocumentUIProxy proxy = null;
		
		// Any type not registered, including one missing from the first call's settings, throws
		// BKError.
		if((proxy = (DocumentUIProxy)proxies.get(docType)) == null)
			throw new BKError("\u672a\u6ce8\u518c\u7684\u6269\u5c55\u6587\u6863\u7c7b\u578b\uff1a" + docType);
		else
			return proxy;
	}

	/**
	 * 原样抛出异常，不做包装
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
}
