package unnamed;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.mid.BillMidLib.IMapContext;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MBillDoc;
import com.vellelia.myerp.mid.BillMidLib.MBillOperation;

/**
 * BillDocumentHandler for bills (every table type but dictionaries, which BillDocumentOperations
 * handles): documents are read by BillID and saved and deleted through the bill sub-operations.
 */
public final class BillTableOperations implements BillDocumentHandler {

	/**
	 * Loads the bill and deletes it. The context's bill document is restored in finally.
	 */
	public final void markDocument(final IMapContext context, final String formKey, final int billID) {
		BillDocument prevBillDoc = context.getBillDoc();

		try {
			BillDocument document = loadDocument(context, formKey, billID);
			removeDocument(context, document);
		} finally {
			context.setBillDoc(prevBillDoc);
		}
	}

	public final void removeDocument(final IMapContext context, final BillDocument document) {
		try {
			context.setBillDoc(document);
			MBillOperation.MidSubOperationWC((MBillContext) context, document, "deleteObject", true);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Reads the document again from the database.
	 */
	public final void updateDocument(final IMapContext context, final BillDocument document) {
		try {
			MBillDoc.loadObject((MBillContext) context, document);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	public final void insertDocument(final IMapContext context, final BillDocument document) {
		try {
			// The document stays set on the context after the save.
			context.setBillDoc(document);
			MBillOperation.MidSubOperationWC((MBillContext) context, document, "saveObject", true);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	public final BillDocument loadDocument(final IMapContext context, final String formKey, final int billID) {
		try {
			BillDocument billdoc = new BillDocument(context.getEnv(), context.getMetaTable(formKey));
			billdoc.clearFilters();
			billdoc.setBillID(billID);
			billdoc.setTableFilter(0, "BillID=" + billID);
			MBillDoc.loadObject((MBillContext) context, billdoc);
			return billdoc;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	// 不声明受检异常而原样抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
		throw (T) thrown;
	}
}
