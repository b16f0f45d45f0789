/*
 * Copies the current bill into a new document on the same table. The parameter dictionary is
 * shared by reference, and data is carried over only from grids and tables not marked for database
 * update. The copy goes into the slot after the current document and becomes the viewer's
 * document.
 */
package com.vellelia.myerp.billui.subopt;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;

public class CopyNew
implements SubOpt {
    @Override
    public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
        BillDocument oBillDoc = new BillDocument(context.getEnv(), context.getCurDoc().getMetaTable());
        BillDocument billDocument = context.getBillViewer().getBillDoc();
        if (billDocument.paraDictionary != null) {
            oBillDoc.paraDictionary = billDocument.paraDictionary;
        }
        BillMetaLinkedTable metaTable = billDocument.getMetaTable();
        boolean bUpdateDB = false;
        boolean bLoadDataEveryTime = false;
        BillMetaTablePropItem tablePropItem = null;
        // A table index outside 1..table count counts as updatable; grids marked for update or
        // loaded every time get no copied sub-result.
        for (int i = 0; i < oBillDoc.getMetaTable().GetGridCount(); ++i) {
            int nTableIndex = metaTable.getUIGrid(i).TableIndex;
            if (1 <= nTableIndex && nTableIndex <= metaTable.GetTableCount()) {
                tablePropItem = metaTable.getTablePropItem(nTableIndex);
                if (tablePropItem != null) {
                    bUpdateDB = tablePropItem.ForUpdateDB;
                    bLoadDataEveryTime = tablePropItem.LoadDataEveryTime;
                }
            } else {
                bUpdateDB = true;
            }
            if (bUpdateDB || bLoadDataEveryTime) continue;
            oBillDoc.setSubRst(i, billDocument.getSubRst(i));
        }
        // The serialization flag is copied for each table visited from index 1, the result set
        // only for tables not marked ForUpdateDB.
        for (int i = 1; i < billDocument.getMetaTable().GetTableCount(); ++i) {
            oBillDoc.setUnUpdateDBHasSerialed(i, billDocument.getUnUpdateDBHasSerialed(i));
            bUpdateDB = metaTable.getTablePropItem(i).ForUpdateDB;
            if (bUpdateDB) continue;
            oBillDoc.setRst(i, billDocument.getRst(i));
        }
        oBillDoc.setStream(context.getCurDoc().getStream());
        // Index cur+1 places the copy right after the current document.
        context.getBillDocArray().setDocument(context.getCurDocIndex() + 1, oBillDoc);
        context.getBillViewer().setBillDoc(oBillDoc);
    }
}
