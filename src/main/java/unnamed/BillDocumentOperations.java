/*
 * Deletes, reloads, saves and loads bill documents through the mid-tier context, which each method
 * casts to MBillContext. markDocument and removeDocument both delete by object key and ID through
 * OperationDeleteByID. updateDocument and loadDocument rewrite the detail table filters with
 * filterByID before MBillDoc.loadObject reads the data. insertDocument points the context at the
 * document before saving it. Except markDocument, each method catches any Throwable and rethrows
 * it unchanged through sneakyThrow.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.mid.BKMItemDBProcess.OperationDeleteByID;
import com.vellelia.myerp.mid.BillMidLib.IMapContext;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MBillDoc;
import com.vellelia.myerp.mid.BillMidLib.MBillOperation;

public final class BillDocumentOperations implements BillDocumentHandler {

	public final void markDocument(final IMapContext context, final String objectKey, final int dicID) {
		// Whatever document the context holds after the delete, the finally block puts this
		// earlier one back, also when the delete throws.
		BillDocument prevBillDoc = context.getBillDoc();

		try {
			RefParameter ref = new RefParameter();
			OperationDeleteByID.deleteRows((MBillContext) context, objectKey, Integer.valueOf(dicID), ref, "", "", "");
		} finally {
			context.setBillDoc(prevBillDoc);
		}
	}

	public final void removeDocument(final IMapContext context, final BillDocument document) {
		try {
			RefParameter ref = new RefParameter();
			String key = document.getObjectKey();
			// The ID comes from the field the meta table names as bill ID, converted to int before
			// the delete.
			int id = VariantConvertor.toInt(document.GetFieldValueByObject(document.getMetaTable().getBillIDField()));
			OperationDeleteByID.deleteRows((MBillContext) context, key, Integer.valueOf(id), ref, "", "", "");
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	public final void updateDocument(final IMapContext context, final BillDocument document) {
		try {
			// MapWSLoadObject names the entry in the head filter "BillID=<id>"; a dictionary's tables
			// have no BillID and take "<id column> = <id>" instead, as in loadDocument.
			String head = document.getTableFilter(0);
			document.setTableFilter(0, "");
			// For a head filter of "BillID=42" the text after '=' gives 42. The head filter stays
			// empty because filterByID only rewrites tables 1 and up.
			filterByID(document, VariantConvertor.toInt(head.substring(head.indexOf('=') + 1).trim()));
			MBillDoc.loadObject((MBillContext) context, document);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	public final void insertDocument(final IMapContext context, final BillDocument document) {
		try {
			// The context is pointed at this document before the save is called and is not
			// restored afterwards.
			context.setBillDoc(document);
			MBillOperation.MidSubOperationWC((MBillContext) context, document, "saveObject", true);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	public final BillDocument loadDocument(final IMapContext context, final String rootFormKey, final int dicID) {
		try {
			BillDocument billdoc = new BillDocument(context.getEnv(), context.getMetaTable(rootFormKey));
			billdoc.clearFilters();
			billdoc.setBillID(dicID);
			filterByID(billdoc, dicID);
			MBillDoc.loadObject((MBillContext) context, billdoc);
			return billdoc;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Sets each table from 1 to the table count to "<dic ID column> = id" and keeps any existing
	 * filter as an and-ed group: column ID, id 7 and filter "Status=1" give "ID = 7 and (Status=1)
	 * ".
	 */
	private static void filterByID(final BillDocument billdoc, final int dicID) throws Throwable {
		for (int n = billdoc.getMetaTable().GetTableCount(), i = 1; i <= n; ++i) {
			BillMetaLinkedTable metaTable = billdoc.getMetaTable();
			BillMetaTablePropItem tablePropItem = metaTable.PropItems.Item(i);
			BillMetaField idCol = tablePropItem.getDicIDField();
			String curFilter = idCol.DBColumnName + " = " + dicID;
			String userFilter = billdoc.getTableFilter(i, false);
			if (!StringUtil.isBlankOrNull(userFilter)) {
				curFilter = curFilter + " and (" + userFilter + ") ";
			}

			billdoc.setTableFilter(i, curFilter);
		}
	}

	// 不声明受检异常而原样抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
		// The RuntimeException return type lets callers write throw sneakyThrow(t), so the
		// compiler treats the catch block as ending there.
		throw (T) thrown;
	}

}
