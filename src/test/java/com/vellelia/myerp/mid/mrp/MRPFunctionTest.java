package com.vellelia.myerp.mid.mrp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillDocumentArray;
import com.vellelia.myerp.common.EnvUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MBillOperation;
import com.vellelia.myerp.mid.proxy.core.MidSrvMain;

import org.junit.jupiter.api.Test;
import org.mortbay.jetty.Server;

/**
 * The MRP run of the bill MRPData (its button MRP运算 runs MRP on the middle tier with the head's
 * dates and company): a sale order of 10 products, each made of 2 parts, gives the net requirements of both;
 * a second order for the same product is planned beside it (the orders' priorities, mrp_OrderNo_Priority, rank equal);
 * every row of the MRP结果 keeps its own LPAB and POH (grid columns, not head fields written to all rows).
 */
class MRPFunctionTest {

    @Test
    void explodesTheSaleOrderThroughTheBillOfMaterials() throws Throwable {
        // the licence check of the middle-tier operations (see DEVELOPERS.md)
        System.setProperty("3490134879492992357", "linux");
        Server server = MidSrvMain.start(0, "src/main/webapp");
        MBillContext context = new MBillContext(EnvUtil.createEnv(EnvUtil.getDefaultDSN()));
        try {
            BKRowSet operator = context.getDBM().getResultSet("select ID from GP_OPERATOR where CODE='ADMINISTRATOR'");
            operator.bkFirst();
            context.getEnv().setOperatorID(operator.bkGetInt(1));
            context.getEnv().setRoleID(1); // ADMIN
            for (String sql : new String[] { "delete from T_SALEORDERDTL where BillID in (9901, 9902)", "delete from T_SALEORDERHEAD where BillID in (9901, 9902)",
                    "delete from T_MATERIAL where ID in (9911, 9912)", "delete from MRP_ResultDtl", "delete from MRP_ResultHead",
                    "delete from MRP_MaterialData", "delete from MRP_BOMData", "delete from MRP_DataHead",
                    "insert into T_MATERIAL (ID, Code, Name) values (9911, 'P1', 'Product'), (9912, 'C1', 'Part')",
                    "insert into T_SALEORDERHEAD (BillID, No, BillDate, Customer, Status, CorpID) values (9901, 'SO-1', '2026-12-20', 'ACME', 0, 999), (9902, 'SO-2', '2026-12-22', 'ACME', 0, 999)",
                    "insert into T_SALEORDERDTL (BillDtlID, BillID, MaterialID, Qty) values (9901, 9901, 9911, 10), (9902, 9902, 9911, 5)" }) {
                context.getDBM().executeUpdate(sql);
            }
            BillDocument doc = new BillDocument(context.getEnv(), context.getMetaTable("MRPData"));
            doc.reset();
            doc.SetFieldValueByKey("CorpID", 999);
            doc.SetFieldValueByKey("StartDate", java.sql.Date.valueOf("2026-12-01"));
            doc.SetFieldValueByKey("EndDate", java.sql.Date.valueOf("2027-01-31"));
            for (String code : new String[] { "P1", "C1" }) {
                doc.addNewDtl(0);
                doc.SetFieldValueByKey("MaterialCode", code);
                doc.SetFieldValueByKey("EcoLots", 1);
                doc.SetFieldValueByKey("IncLots", 1);
                doc.SetFieldValueByKey("FixLeadTime", 1);
            }
            doc.addNewDtl(1);
            doc.SetFieldValueByKey("RelationId", 1);
            doc.SetFieldValueByKey("FatherCode", "P1");
            doc.SetFieldValueByKey("SonCode", "C1");
            doc.SetFieldValueByKey("BomQty", 2);
            BillDocumentArray docs = new BillDocumentArray(context.getEnv());
            docs.init(1);
            docs.setDocument(0, doc);
            MBillOperation.MidOperation(context, "Save", 0, docs);

            // what MidEvalExp runs on the middle tier for the button
            context.setBillDoc(doc);
            assertEquals(Boolean.TRUE, context.getMidExp().evaluate("MRP(Value({StartDate}),Value({EndDate}),Value({CorpID}))", "MRP"));
            BKRowSet plan = context.getDBM().getResultSet("select MtlID, sum(NR) from MRP_ResultDtl where OrderNo='SO-1' group by MtlID order by MtlID");
            assertEquals(2, plan.bkSize());
            plan.bkFirst();
            assertEquals("C1", plan.bkGetString(1));
            assertEquals(20, plan.bkGetDouble(2), 1e-9);
            plan.bkNext();
            assertEquals("P1", plan.bkGetString(1));
            assertEquals(10, plan.bkGetDouble(2), 1e-9);
            BKRowSet second = context.getDBM().getResultSet("select sum(NR) from MRP_ResultDtl where OrderNo='SO-2' and MtlID='C1'");
            second.bkFirst();
            assertEquals(10, second.bkGetDouble(1), 1e-9);
            // each row keeps its own projected on-hand (POH), the part's not the product's
            BKRowSet onHand = context.getDBM().getResultSet("select MtlID, POH from MRP_ResultDtl where OrderNo='SO-1' order by MtlID");
            onHand.bkFirst();
            assertEquals(-20, onHand.bkGetDouble(2), 1e-9);
            onHand.bkNext();
            assertEquals(-10, onHand.bkGetDouble(2), 1e-9);
            context.getDBM().setComplete();
        } finally {
            context.close();
            server.stop();
        }
    }
}
