package com.vellelia.myerp.mid.BillMidLib;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillDocumentArray;
import com.vellelia.myerp.common.EnvUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.mid.proxy.core.MidSrvMain;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mortbay.jetty.Server;

/**
 * The report SaleOrderLine through the middle tier's part of its 查询 (MBillOperation.MidOperation from
 * LoadReport, after the client's SetDocTableFilter put the condition into the table filter): a saved
 * sale order's lines come back, and only those of the customer asked for.
 */
class SaleOrderLineReportTest {

    private static Server server;
    private static MBillContext context;

    @BeforeAll
    static void startMiddleTier() throws Throwable {
        // the licence check of the middle-tier operations (see DEVELOPERS.md)
        System.setProperty("3490134879492992357", "linux");
        server = MidSrvMain.start(0, "src/main/webapp");
        context = new MBillContext(EnvUtil.createEnv(EnvUtil.getDefaultDSN()));
        BKRowSet operator = context.getDBM().getResultSet("select ID from GP_OPERATOR where CODE='ADMINISTRATOR'");
        operator.bkFirst();
        context.getEnv().setOperatorID(operator.bkGetInt(1));
        context.getEnv().setRoleID(1);
    }

    @AfterAll
    static void stopMiddleTier() throws Exception {
        context.close();
        server.stop();
    }

    private static void run(String uiOptKey, int firstMidSubOpt, BillDocument doc) throws Throwable {
        BillDocumentArray docs = new BillDocumentArray(context.getEnv());
        docs.init(1);
        docs.setDocument(0, doc);
        MBillOperation.MidOperation(context, uiOptKey, firstMidSubOpt, docs);
    }

    @Test
    void queryShowsTheLinesOfTheCustomer() throws Throwable {
        String customer = "RPT" + System.currentTimeMillis();
        BillDocument order = new BillDocument(context.getEnv(), context.getMetaTable("SaleOrder"));
        order.reset();
        order.SetFieldValueByKey("Customer", customer);
        order.SetFieldValueByKey("BillDate", new java.sql.Date(System.currentTimeMillis()));
        order.SetFieldValueByKey("CorpID", 1);
        order.SetFieldValueByKey("Status", 0);
        for (int qty = 2; qty <= 3; qty++) {
            order.addNewDtl(0);
            order.SetFieldValueByKey("Material", -1);
            order.SetFieldValueByKey("Qty", qty);
            order.SetFieldValueByKey("Price", 10);
            order.SetFieldValueByKey("Amount", qty * 10);
        }
        run("Save", 0, order);
        context.getDBM().setComplete();

        // 查询 = DoEvaluateFormula(SetDocTableFilter()) on the client, then LoadReport here
        BillDocument report = new BillDocument(context.getEnv(), context.getMetaTable("SaleOrderLine"));
        report.setTableFilter(1, "Customer like '%" + customer + "%'");
        run("Query", 1, report);
        BKRowSet rows = report.getRst(1);
        assertEquals(2, rows.bkSize());
        rows.bkFirst();
        assertEquals(customer, rows.bkGetString("Customer"));
        assertEquals(order.GetFieldValueByKey("No"), rows.bkGetString("No"));

        run("Delete", 0, order);
        context.getDBM().setComplete();
    }
}
