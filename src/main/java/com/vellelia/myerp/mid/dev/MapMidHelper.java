/*
 * Static facade that routes bill document persistence to a handler chosen by the linked meta
 * table. Dictionary tables go to BillDocumentOperations, and every other table type goes to
 * BillTableOperations. Each call builds a new handler, so no state is shared between calls. The
 * oid-based methods look the meta table up through the context instead of taking it from a
 * document.
 */
package com.vellelia.myerp.mid.dev;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.mid.BillMidLib.IMapContext;

import unnamed.BillTableOperations;
import unnamed.BillDocumentHandler;
import unnamed.BillDocumentOperations;

public class MapMidHelper {
	private MapMidHelper() {
		super();
	}
	
	public static void saveObject(IMapContext context, BillDocument doc) throws Throwable {
		BillDocumentHandler handler = selectHandler(doc.getMetaTable());
		
		handler.insertDocument(context, doc);
	}

	/**
	 * Unlike the document overload below, this path calls markDocument with the oid and posid
	 * rather than removeDocument.
	 */
	public static void deleteObject(IMapContext context, String oid, int posid) throws Throwable {
		BillDocumentHandler handler = selectHandler(context.getMetaTable(oid));
		handler.markDocument(context, oid, posid);
	}
	
	public static void deleteObject(IMapContext context, BillDocument doc) throws Throwable {
		BillDocumentHandler handler = selectHandler(doc.getMetaTable());
		handler.removeDocument(context, doc);
	}

	public static void loadObject(IMapContext context, BillDocument doc) throws Throwable {
		BillDocumentHandler handler = selectHandler(doc.getMetaTable());
		handler.updateDocument(context, doc);
	}
	
	public static BillDocument loadObjectByID(IMapContext context, String oid, int posid) throws Throwable {
		BillDocumentHandler handler = selectHandler(context.getMetaTable(oid));		
		return handler.loadDocument(context, oid, posid);
	}

	private static BillDocumentHandler selectHandler(BillMetaLinkedTable billMetaLinkedTable) {
		BillDocumentHandler handler = null;

		// A document without a linked meta table cannot be routed, so it fails with a
		// RuntimeException before any handler is created.
		if (billMetaLinkedTable == null) {
			throw new RuntimeException("BillDocument 结构错误。");
		}

		if (billMetaLinkedTable.TableType == EBillTableType.ebttDictionary)
			handler = new BillDocumentOperations();
		else
			handler = new BillTableOperations();
		return handler;
	}
	
}
