/*
 * Undoes pending batch changes on the current bill. It cancels the batch on each record set of the
 * updatable tables, at 1-based indices up to GetTableCount. It also cancels the map data when any
 * of those tables still has rows, and the record sets of the extra tables beyond that count. The
 * document is then stored back into the array at a slot chosen by whether rows remained, and row
 * bookmarks are cleared on grids bound to updatable tables.
 */
package com.vellelia.myerp.billui.subopt;

import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillDocumentArray;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTablePropItemCollection;
import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;

import java.sql.SQLException;

public class CancelBillChange implements SubOpt{

    @Override
    public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
       this.pCancelBillChange(context.getBillViewer(), context.getBillDocArray(), context.getCurDocIndex());
    }
    
    private void pCancelBillChange(BillViewer oViewer,BillDocumentArray oDocArray,int lCurDoc) throws SQLException{
        /*
         * 所有的RecordSet取消批次
         */
        boolean bBillHasData = false;
        BillDocument oDoc = oViewer.getBillDoc();
        BillMetaLinkedTable oTable = oDoc.getMetaTable();
        BillMetaTablePropItemCollection propItems=oTable.PropItems;
        
        int lTblIndex=0;
        for(lTblIndex=1;lTblIndex<=oTable.GetTableCount();lTblIndex++){
            if(propItems.Item(lTblIndex).ForUpdateDB){
                if (oDoc.getRst(lTblIndex) != null) {
                    oDoc.getRst(lTblIndex).bkCancelBatch();
                    // bkSize is read after bkCancelBatch, so the flag reflects the rows left once
                    // the changes are undone.
                    bBillHasData = bBillHasData || (oDoc.getRst(lTblIndex).bkSize() > 0);
                }
            }
        }
        if (bBillHasData && (oDoc.rstMapData != null)) {
            oDoc.rstMapData.bkCancelBatch();
        }
        for(lTblIndex=oTable.GetTableCount()+1;lTblIndex<=oTable.GetTableExCount();lTblIndex++){
            if (oDoc.getRst(lTblIndex) != null) {
                oDoc.getRst(lTblIndex).bkCancelBatch();
            }
        }
        
        if(bBillHasData){
            // With lCurDoc at 0, a bill that still has data goes to slot 1 and an empty bill goes
            // to slot 2.
            oDocArray.setDocument(lCurDoc+1, oDoc);
        }
        else{
            oDocArray.setDocument(lCurDoc+2, oDoc);
        }
        // bookMark
        int lGrid=0;
        for(lGrid=0;lGrid<oTable.GetGridCount();lGrid++){
            lTblIndex=oTable.MetaGrids.Item(lGrid).TableIndex;
            boolean bUpdateDB;
            // A grid whose table index falls outside 1 to GetTableCount is treated as updatable.
            if((1<=lTblIndex)&&(lTblIndex<=oTable.GetTableCount())){
                bUpdateDB=propItems.Item(lTblIndex).ForUpdateDB;
            }
            else{
                bUpdateDB=true;
            }
            if(bUpdateDB){
                
                BillFormTableModel2 tm=oViewer.getBillUIForm().getBillForm().getGrid(lGrid).getModel();
                int lRow=1;
                // The row loop starts at 1, so the row at index 0 keeps its bookmark.
                for (lRow=1;lRow<tm.getRowCount();lRow++){
                    tm.getRowByIndex(lRow).bookmark = null;
                }
            }
        }
    }    

}
