/*
 * Holds one BillDocument for transfer as an IRefPara. toBytes writes the class name, a changed
 * flag, a presence flag and the document, and parse reads the two flags and the document back in
 * that order. The changed flag, set by setBillDocument, tells parse whether to build a new
 * document or refill the existing one. backup keeps a serialized snapshot in backupData, restore
 * swaps it in as a new document, and clearBackup drops it.
 */
package com.vellelia.myerp.billmeta.billdocument;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.SerializeUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.exception.BKException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class RefBillDocument implements IRefBillDocument {

	public RefBillDocument() {

	}

	public RefBillDocument(BillDocument billDoc) {
		this.billDoc = billDoc;
	}

	@Override
	public byte[] toBytes() {

		ByteArrayOutputStream baos = null;
		BillDocument billDoc = null;
		try {
			billDoc = this.getBillDocument();
		} catch (Throwable e) {
			throw BKException.dealBKEx(e);
		}
		try {
			baos = new ByteArrayOutputStream();
			ObjectOutputStream os = new ObjectOutputStream(baos);
			os.writeUTF(RefBillDocument.class.getName());
			// The changed flag goes before the presence flag; parse reads them in this same order.
			os.writeBoolean(this.billDocChanged);
			boolean hasDoc = billDoc != null;
			os.writeBoolean(hasDoc);
			if (hasDoc) {
				billDoc.writeExternal(os);
			}
			os.flush();
			return baos.toByteArray();
		} catch (IOException e) {
			throw BKException.dealEx(e);
		}
	}

	@Override
	public BillDocument getBillDocument(Env env) throws Throwable {
		if (this.billDoc != null) {
			this.billDoc.setEnv(env);
		}
		return this.billDoc;
	}

	@Override
	public BillDocument getBillDocument() throws Throwable {
		return this.billDoc;
	}

	@Override
	public void setBillDocument(BillDocument doc) throws Throwable {
		// Assigning the same reference leaves billDocChanged untouched; only a different document
		// sets it.
		if (this.billDoc != doc) {
			this.billDoc = doc;
			this.billDocChanged = true;
		}
	}

	@Override
	public void parse(ObjectInputStream is) {
		try {
			this.billDocChanged = is.readBoolean();
			boolean notNull = is.readBoolean();
			if (notNull) {
				// The held document is refilled in place unless none exists or the sender marked
				// it replaced; a new document keeps the previous Env.
				if (this.billDoc == null || this.billDocChanged) {
					Env oldEnv = this.billDoc == null ? null : this.billDoc.getEnv();
					this.billDoc = new BillDocument(oldEnv);
				}
				if (notNull) {
					this.billDoc.readExternal(is);
				}
			} else {
				this.billDoc = null;
			}
		} catch (Throwable e) {
			throw BKException.dealBKEx(e);
		}
	}

	@Override
	public Object getRealObject() {
		return this.billDoc;
	}

	@Override
	public void updateStatusIfNeed() {
		if (this.billDoc != null && this.billDoc.ToUpdateStatus) {
			this.billDoc.updateStatus();
		}
	}

	@Override
	public void backup() {
		this.backupData = SerializeUtil.writeObject(this.billDoc);
	}

	@Override
	public void restore() {
		// Without a prior backup, restore leaves the current document as it is.
		if(this.backupData == null) {
			return;
		}
		this.billDoc = SerializeUtil.readBillDocument(this.backupData);
    }

	@Override
	public void clearBackup() {
		this.backupData = null;
	}

	///////////////////// fields /////////////////////////
	private BillDocument billDoc;
	private boolean billDocChanged = false;
	byte[] backupData;
}
