/*
 * Adapts a BillViewer's live bill document to the IRefBillDocument serialization contract. toBytes
 * recalculates global formulas, detaches selected row sets into the shared oNoteRst map, then
 * writes a class name, a changed flag, a presence flag and the externalized document. parse reads
 * the flags and the document back and, if oNoteRst still holds detached row sets, reattaches them
 * to the viewer's document. newDoc and isChanged decide what getRealObject returns, while backup,
 * restore and clearBackup keep a serialized snapshot of the viewer's document in backupData.
 */
package com.vellelia.myerp.billui;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.SerializeUtil;
import com.vellelia.myerp.billmeta.billdocument.IRefBillDocument;
import com.vellelia.myerp.billmeta.billdocument.RefBillDocument;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.exception.BKException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

public class RefBillDocumentInBillViewer implements IRefBillDocument {

	private final BillViewer viewer;
	private BillDocument newDoc;
	private boolean isChanged = false;

	/**
	 * Row sets detached by toBytes, keyed "Rst" plus the table index or "SubRst" plus the grid
	 * index; it stays non-null from toBytes until the next parse reattaches the row sets and
	 * clears it.
	 */
	private HashMap<String, BKRowSet> oNoteRst;

    /**
     * Serialized snapshot taken by backup; while it is null, restore does nothing.
     */
    byte[] backupData;
	
	public RefBillDocumentInBillViewer(BillViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public byte[] toBytes() {
		BillDocument billDoc = null;
		try {
			// Goes through getBillDocument so that global formulas are recalculated before the
			// document is written.
			billDoc = this.getBillDocument(null);
		} catch (Throwable _ex) {
			throw BKException.dealBKEx(_ex);
		}

		// 先处理rst
		oNoteRst = new HashMap<String, BKRowSet>();
		// Row sets are nulled on the document before writeExternal, so they are left out of the
		// bytes; they stay detached until parse puts them back.
		this.pNoteBillDocRst(billDoc, oNoteRst);

		ByteArrayOutputStream baos = null;

		try {
			baos = new ByteArrayOutputStream();
			ObjectOutputStream os = new ObjectOutputStream(baos);

			// 将类名写入
			os.writeUTF(RefBillDocument.class.getName());

			// 写入是否修改过的标记
			os.writeBoolean(false);
			
			// Because the changed flag written above is false, parse will read these bytes into
			// the viewer's existing document rather than into a new one.
			boolean hasBillDoc = billDoc != null;
			os.writeBoolean(hasBillDoc);
			if (hasBillDoc) {
				billDoc.writeExternal(os);
			}
			os.flush();
			return baos.toByteArray();
		} catch (IOException e) {
			throw BKException.dealEx(e);
		}
	}

	@Override
	public void parse(ObjectInputStream is) {
		BillDocument billDoc = null;
		try {
			//先读2个标记
			isChanged = is.readBoolean();//是否修改过
			// Reading starts at the changed flag; the class name that toBytes writes first is not
			// read here, so the stream must already be past it.
			boolean notNull = is.readBoolean();//billDoc是否为null
			if (notNull) {
				// A changed stream builds a fresh document in newDoc, while an unchanged one is
				// read in place over the viewer's current document.
				if (isChanged) {
					newDoc = new BillDocument(this.viewer.getEnv());
					billDoc = newDoc;
				} else {
					billDoc = this.viewer.getBillDoc();
				}
				billDoc.readExternal(is);
				
			} else {
				if (isChanged) {
					newDoc = null;
				} else {
					billDoc = null;
				}
			}
		} catch (Throwable _ex) {
			throw BKException.dealBKEx(_ex);
		}
				
		// Row sets are reattached only if toBytes ran earlier on this instance, and always into
		// the viewer's document, even when the stream's data went into newDoc.
		if (oNoteRst != null) {
			this.pResumeBillDocRst(this.viewer.getBillDoc(), oNoteRst);
			oNoteRst = null;
			
			this.viewer.getBillDoc().markUnUpdateDBHasSerialed();
		}
	}

	@Override
	public BillDocument getBillDocument(Env env) throws Throwable {
		return this.getBillDocument();
	}
	
	@Override
	public BillDocument getBillDocument() throws Throwable {
		BillUIForm billUIForm = this.viewer.getBillUIForm();
		if (billUIForm != null) {
			billUIForm.calcAllGlobalFormula();
		}
		return this.viewer.getBillDoc();
	}

	@Override
	public void setBillDocument(BillDocument doc) throws Throwable {
		// The document is marked even when it is already the viewer's document, in which case
		// newDoc is left as it was.
		doc.markUnUpdateDBHasSerialed();
		if (this.viewer.getBillDoc() == doc)
			return;
		newDoc = doc;
	}

	private void pNoteBillDocRst(BillDocument oBillDoc,
			HashMap<String, BKRowSet> oNoteRst) {
		if (oBillDoc == null)
			return;

		BillMetaLinkedTable oTable = oBillDoc.getMetaTable();
		// BillDocument
		for (int i = 1; i <= oTable.GetTableCount(); i++) {
			BillMetaTablePropItem tablePropItem = oTable.getTablePropItem(i);
			if (tablePropItem == null)
				continue;

			// Only tables flagged as serialized without a database update are detached; for
			// example, if table 2 is flagged, its row set goes under "Rst2" and is nulled on the
			// document.
			if (oBillDoc.getUnUpdateDBHasSerialed(i)) {
				oNoteRst.put("Rst" + i, oBillDoc.getRst(i));
				oBillDoc.setRst(i, null);
			}
		}

		// BillDocument's SubBillDocument
		boolean bUpdateDB = false;
		boolean bLoadDataEveryTime = false;
		// Grids are indexed from 0 while tables start at 1; each grid's TableIndex picks the table
		// whose flags apply to it.
		for (int i = 0; i < oTable.GetTableCount(); i++) {

			BillMetaUIGrid uiGrid = oTable.getUIGrid(i);

			if (uiGrid != null) {
				int nTableIndex = oTable.getUIGrid(i).TableIndex;
				if (1 <= nTableIndex && nTableIndex <= oTable.GetTableCount()) {
					BillMetaTablePropItem tablePropItem = oTable
							.getTablePropItem(nTableIndex);
					if (tablePropItem != null) {
						bUpdateDB = tablePropItem.ForUpdateDB;
						bLoadDataEveryTime = tablePropItem.LoadDataEveryTime;
					}
				} else {
					// A TableIndex outside 1..count is treated as updating the database, so that
					// grid's sub row set stays on the document.
					bUpdateDB = true;
				}
				// bUpdateDB and bLoadDataEveryTime are not reset for each grid, so a grid whose
				// table prop item is null reuses the previous grid's values.
				if ((!bUpdateDB) && (!bLoadDataEveryTime)) {
					oNoteRst.put("SubRst" + i, oBillDoc.getSubRst(i));
					oBillDoc.setSubRst(i, null);
				}
			}
		}
	}

	private void pResumeBillDocRst(BillDocument oBillDoc,
			HashMap<String, BKRowSet> oNoteRst) {
		if (oBillDoc == null)
			return;

		BillMetaLinkedTable oTable = oBillDoc.getMetaTable();
		// BillDocument
		for (int i = 1; i <= oTable.GetTableCount(); i++) {
			BillMetaTablePropItem tablePropItem = oTable.getTablePropItem(i);
			if (tablePropItem == null) {
				continue;
			}
			// Restoring checks the table's ForUpdateDB and LoadDataEveryTime flags plus whether
			// the key is present, not the serialized flag that was used when noting.
			if (!(tablePropItem.ForUpdateDB)
					&& !(tablePropItem.LoadDataEveryTime)
					&& oNoteRst.containsKey("Rst" + i)) {
				oBillDoc.setRst(i, oNoteRst.get("Rst" + i));
			}
		}
		// BillDocument's SubBillDocument
		boolean bUpdateDB = false;
		boolean bLoadDataEveryTime = false;
		for (int i = 0; i < oTable.GetTableCount(); i++) {

			BillMetaUIGrid uiGrid = oTable.getUIGrid(i);

			if (uiGrid != null) {
				int nTableIndex = oTable.getUIGrid(i).TableIndex;
				if (1 <= nTableIndex && nTableIndex <= oTable.GetTableCount()) {
					BillMetaTablePropItem tablePropItem = oTable
							.getTablePropItem(nTableIndex);
					if (tablePropItem != null) {
						bUpdateDB = tablePropItem.ForUpdateDB;
						bLoadDataEveryTime = tablePropItem.LoadDataEveryTime;
					}
				} else {
					bUpdateDB = true;
				}

				if (!(bUpdateDB) && !(bLoadDataEveryTime)) {
					// A missing "SubRst" key yields null, and that null is set as the sub row set.
					oBillDoc.setSubRst(i, oNoteRst.get("SubRst" + i));
				}
			}
		}
	}

	@Override
	public Object getRealObject() {
		// isChanged is set only by parse; setBillDocument records newDoc without setting it.
		return this.isChanged ? this.newDoc : this.viewer.getBillDoc();
	}

	@Override
	public void updateStatusIfNeed() {
		BillDocument tmp = this.viewer.getBillDoc();
		if (tmp != null && tmp.ToUpdateStatus)
			tmp.updateStatus();
		
		if (newDoc != null && newDoc.ToUpdateStatus)
			newDoc.updateStatus();
		
	}

	@Override
	public void backup() {
        this.backupData = SerializeUtil.writeObject(this.viewer.getBillDoc());
	}

	@Override
	public void restore() {
        if (this.backupData == null) { 
            return;//没有备份的数据
        }
        
        Env env = this.viewer.getEnv();
        
        BillDocument tmp = SerializeUtil.readBillDocument(this.backupData);
        // The deserialized copy gets the viewer's current Env before it replaces the viewer's
        // document; backupData is kept, so restore can be repeated until clearBackup is called.
        tmp.setEnv(env);
        this.viewer.setBillDoc(tmp);
	}

	@Override
	public void clearBackup() {
	    this.backupData = null;
	}
}
