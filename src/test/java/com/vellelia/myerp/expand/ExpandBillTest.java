package com.vellelia.myerp.expand;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.mid.proxy.core.MidSrvMain;

import org.junit.jupiter.api.Test;
import org.mortbay.jetty.Server;

/**
 * The report SaleOrderExpand as its 查询 shows it after LoadReport: ExpandBill makes one column per
 * material (the header's query) and one grid row per customer, each cell the sum of that
 * customer's lines of that material.
 */
class ExpandBillTest {

    @Test
    void oneRowPerCustomerAndOneColumnPerMaterial() throws Throwable {
        // the licence check that the middle tier runs on a count of calls
        System.setProperty("3490134879492992357", "linux");
        Server server = MidSrvMain.start(0, "src/main/webapp");
        try {
            Env env = new Env();
            env.setServer("localhost:" + server.getConnectors()[0].getLocalPort());
            env.setService("yigo");
            env.setCorpID(999);
            env.setOperatorID(1);
            BillMidLib.MBillContext_DBQuery("delete from T_MATERIAL where ID in (9961, 9962)", env);
            BillMidLib.MBillContext_DBQuery("insert into T_MATERIAL (ID, Code, Name) values (9961, 'EXP1', 'ExpBolt'),"
                    + " (9962, 'EXP2', 'ExpNut')", env);

            BillDocument report = new BillDocument(env, BillUIHelp.getMetaTable("SaleOrderExpand"));
            report.reset();
            // the lines LoadReport reads from V_SALEORDERLINE
            BKRowSet lines = report.getRst(1, true);
            Object[][] rows = { { "C1", "ExpBolt", 5 }, { "C1", "ExpNut", 3 }, { "C2", "ExpBolt", 7 }, { "C1", "ExpBolt", 2 } };
            for (Object[] row : rows) {
                lines.bkInsertRow();
                lines.bkUpdateObject("Customer", row[0]);
                lines.bkUpdateObject("MaterialName", row[1]);
                lines.bkUpdateObject("Qty", row[2]);
            }
            BillViewer viewer = new BillViewer(null, null, report, false);
            viewer.expandBill = new ExpandBill();
            viewer.expandBill.expandBill(viewer);

            BillMetaLinkedTable table = viewer.getMetaTable();
            BKRowSet grid = report.getRst(table.getUIGrid(0).ExpandTblIndex);
            assertEquals(2, grid.bkSize());
            grid.bkFirst();
            assertEquals("C1", report.GetFieldValueByKey("Customer"));
            assertEquals(7, qty(viewer, table, "ExpBolt"));
            assertEquals(3, qty(viewer, table, "ExpNut"));
            grid.bkNext();
            assertEquals("C2", report.GetFieldValueByKey("Customer"));
            assertEquals(7, qty(viewer, table, "ExpBolt"));
            assertEquals(0, qty(viewer, table, "ExpNut"));

            BillMidLib.MBillContext_DBQuery("delete from T_MATERIAL where ID in (9961, 9962)", env);
        } finally {
            server.stop();
        }
    }

    /** The grid row's value in the column of the material. */
    private static int qty(BillViewer viewer, BillMetaLinkedTable table, String material) throws Throwable {
        for (BillMetaField field : table.MetaFields.values()) {
            if (field.Expand && material.equals(viewer.expandBill.getExpandSrcColValue(field, "MaterialName"))) {
                return VariantConvertor.toInt(viewer.getBillDoc().GetFieldValueByObject(field));
            }
        }
        throw new AssertionError("no column for " + material);
    }
}
