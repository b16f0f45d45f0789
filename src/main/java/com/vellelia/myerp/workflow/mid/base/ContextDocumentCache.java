/*
 * Caches the document objects used while executing a workflow instance. Entries are keyed by
 * instance ID and node ID, loaded on first request, and kept for the cache's life. Node lookups
 * resolve through the instance's data cache to a bill row and then through getDocument.
 * reloadDocument and lightweightCommit then apply a reload or a save to every document cached so
 * far.
 */
package com.vellelia.myerp.workflow.mid.base;

import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.workflow.data.row.DInstanceDoc;
import com.vellelia.myerp.workflow.document.mid.DocumentMid;
import com.vellelia.myerp.workflow.document.mid.DocumentMidManager;
import com.vellelia.myerp.workflow.engine.WFInstance;

import java.util.Iterator;
import java.util.Map;

/**
 * 工作流单据缓存
 */
public class ContextDocumentCache {
	
	/**
	 * Keys have the form instanceID*nodeID. Entries are added by getDocument and never removed
	 * here.
	 */
	private HashMapKeyIgnoreCase documentMap = new HashMapKeyIgnoreCase();
	
	/**
	 * 获得文档
	 */
	public DocumentMid getDocument(MWorkflowExecContext context,DInstanceDoc doc) {
		// For example, instance 42 and node 7 give the key "42*7", so each node of an instance
		// caches its own document.
		String key = doc.getInstanceID() + "*" + doc.getNodeID();
		DocumentMid mid = (DocumentMid)documentMap.get(key);
		if (mid == null) {
			MBillContext bc = context.getMidBillContext();
			// Only a miss reaches the manager. The loaded document is then stamped with the row's
			// document ID before it is cached.
			mid = DocumentMidManager.getDocunment(bc, doc.getDocType(), doc.getDocKey(), doc.getBillID());
			mid.setDocID(doc.getDocID());
			documentMap.put(key, mid);
		}
		return mid;
	}
	
	public DocumentMid getExistDocument(MWorkflowExecContext context,int billID) {
		// Bill ID 0 is never looked up and always yields null.
		if (billID == 0) {
			return null;
		}
		
		// Linear scan over cached documents only; the first match in map iteration order wins, and
		// nothing is loaded on a miss.
		Iterator it = this.documentMap.values().iterator();
		DocumentMid doc = null;
		while (it.hasNext()) {
			doc = (DocumentMid)it.next();
			if (doc.getBillID() == billID) {
				return doc;
			}
		}
		return null;
	}
	
	/**
	 * 获得流程关联的主单据
	 */
	public DocumentMid getMainDocument(MWorkflowExecContext context,WFInstance inst) {
		// Node ID -1 is the key the instance's document table uses for the main bill.
		return getNodeDocument(context, inst, -1);
	}
	
	/**
	 * 获取传入节点对应的节点单据
	 */
	public DocumentMid getNodeDocument(MWorkflowExecContext context,WFInstance inst,int nodeID) {
		return getDocument(context, inst.getDataCache().getInstanceDoc().getBillByNodeID(nodeID));
	}
	
	/**
	 * 重载所有文档
	 */
	public void reloadDocument(MWorkflowExecContext context) {
		MBillContext bc = context.getMidBillContext();
		Iterator it = documentMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			DocumentMid mid = (DocumentMid)entry.getValue();
			// Every cached document is reloaded with the same bill context, in map iteration
			// order.
			mid.reloadDoc(bc);
		}
	}
	
	/**
	 * 轻量化提交
	 */
	public void lightweightCommit(MWorkflowExecContext context) {
		MBillContext mid = context.getMidBillContext();
		Iterator it = this.documentMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			DocumentMid docmid = (DocumentMid)entry.getValue();
			// Saves every cached document, including ones only read, in map iteration order.
			docmid.saveDoc(mid);
		}
	}
}
