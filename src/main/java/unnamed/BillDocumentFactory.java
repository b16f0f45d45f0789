/*
 * Builds a BillDocument for the metadata table named by the key group and loads it. Table 0 is
 * filtered to the bill id, taken from the key group's type. The table at tableIndex is filtered so
 * filterField falls within the group's joined item ids. Both filters are set before the
 * "LoadObject" mid-layer operation runs.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MBillOperation;

public final class BillDocumentFactory {
  public static BillDocument buildBillDocument(MBillContext mBillContext, KeyGroupInfo keyGroup, int tableIndex, String filterField) throws Throwable {
    // 创建子表操作document
    BillMetaLinkedTable metaTable = mBillContext.getMetaTable(keyGroup.name);
    BillDocument opDoc = new BillDocument(mBillContext.getEnv(), metaTable);

    int billId = keyGroup.type;
    String itemIds = keyGroup.joinItemIds();
    opDoc.setTableFilter(0, "billid=" + billId);
    opDoc.setTableFilter(tableIndex, filterField + " in (" + itemIds + ")");

    // LoadObject
    MBillOperation.MidSubOperationWC(mBillContext, opDoc, "LoadObject", null);
    return opDoc;
  }
}
