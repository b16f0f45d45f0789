/*
 * Copies the current bill into a newly created one built on the same meta table. After the "New"
 * UI operation, it copies pastable header fields, skipping sequence, number and status fields. It
 * then walks each grid row by row, copying pastable non-status detail fields and letting the form
 * process each row. The new viewer is neither returned nor stored in the context.
 */
package com.vellelia.myerp.billui.subopt;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.core.App;

public class CloneBill implements SubOpt {

    @Override
    public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
        this.pCloneBill(context.getBillViewer());

    }

    private void pCloneBill(BillViewer billViewer) throws Throwable {

        BillMetaLinkedTable oTable = billViewer.getBillDoc().getMetaTable();

        BillDocument oBillDoc = new BillDocument(App.getEnv(billViewer), oTable);

        BillViewer oViewer = new BillViewer(billViewer.getInstanceViewerMgr(), oBillDoc);

        oViewer.doUIOpteration("New");

        for (BillMetaField oHeadField : oTable.HeadFields.values()) {
            if (!oHeadField.CanPaste || oHeadField.getKey().equalsIgnoreCase("SequenceText")
                    || oHeadField.DBColumnName.equalsIgnoreCase("Sequence")
                    || oHeadField.DBColumnName.equalsIgnoreCase("No")
                    || oHeadField.FieldType == EBillFieldType.ebftStatus) {
                continue;
            }

            oViewer.setValue(oHeadField.getKey(), true, true, billViewer.getValue(oHeadField.getKey()));
        }

        int nGridCount = oTable.GetGridCount();
        // Grids are counted from 1 here, so every grid call uses i - 1.
        for (int i = 1; i <= nGridCount; i++) {
            oViewer.setActiveGrid(i - 1);
            billViewer.setActiveGrid(i - 1);

            int nTableIndex = oTable.getUIGrid(i - 1).TableIndex;
            // The number of copied rows equals the source record set size. For example, 3 records
            // fill grid rows 1 to 3, each offset by the grid's prefix row count.
            int nRstCount = billViewer.getBillDoc().getRst(nTableIndex).bkSize();
            int nRowCount = 1;
            int nGridRow = 1;

            while (true) {
                if (nRowCount > nRstCount) {
                    break;
                }

                // 以下两句为关键，必须要的
                oViewer.setActiveRow(nGridRow + oTable.getUIGrid(i - 1).rows.preFixRowCount());
                billViewer.setActiveRow(nGridRow + oTable.getUIGrid(i - 1).rows.preFixRowCount());

                // The flag is true only for the final row, when nRowCount equals nRstCount.
                oViewer.setActiveRowIsLastRow(nRowCount == nRstCount);

                for (BillMetaField oDtlField : oTable.getDtlFields(i - 1).values()) {
                    if (!oDtlField.CanPaste || oDtlField.FieldType == EBillFieldType.ebftStatus){
                        continue;
                    }
                    oViewer.setValue(oDtlField.getKey(), false, true, billViewer.getValue(oDtlField.getKey()));
                }

                oViewer.getBillUIForm().processRow();

                nRowCount++;
                nGridRow++;
            }
        }
    }

}
