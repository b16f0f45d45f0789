package com.vellelia.myerp.mid.BillMidLib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
 * The sale order through the middle tier's part of its UI operations (MBillOperation.MidOperation,
 * as the form's Save, Audit and Delete call it): the save numbers it (Sequence), it loads again,
 * the audit moves its status (convertStatus) and the delete removes it.
 */
class SaleOrderOperationTest {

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

    private static BillDocumentArray run(String uiOptKey, int firstMidSubOpt, BillDocument doc) throws Throwable {
        BillDocumentArray docs = new BillDocumentArray(context.getEnv());
        docs.init(1);
        docs.setDocument(0, doc);
        MBillOperation.MidOperation(context, uiOptKey, firstMidSubOpt, docs);
        return docs;
    }

    private static int count(String sql, int billID) throws Throwable {
        BKRowSet rst = context.getDBM().getPrepareResultSet(sql, new Object[] { billID });
        rst.bkFirst();
        return rst.bkGetInt(1);
    }

    @Test
    void saveNumbersLoadAuditAndDelete() throws Throwable {
        BillDocument doc = new BillDocument(context.getEnv(), context.getMetaTable("SaleOrder"));
        doc.reset();
        doc.SetFieldValueByKey("Customer", "ACME");
        doc.SetFieldValueByKey("BillDate", new java.sql.Date(System.currentTimeMillis()));
        doc.SetFieldValueByKey("CorpID", 1);
        doc.SetFieldValueByKey("Status", 0);
        doc.addNewDtl(0);
        doc.SetFieldValueByKey("Material", -1);
        doc.SetFieldValueByKey("Qty", 2);
        doc.SetFieldValueByKey("Price", 10);
        doc.SetFieldValueByKey("Amount", 20);
        doc.addNewDtl(0);
        doc.SetFieldValueByKey("Material", -1);
        doc.SetFieldValueByKey("Qty", 3);
        doc.SetFieldValueByKey("Price", 1);
        doc.SetFieldValueByKey("Amount", 3);
        // Save: SaveChecksMid (its trigger gives the number) and SaveObject
        run("Save", 0, doc);
        int billID = doc.getBillID();
        String no = (String) doc.GetFieldValueByKey("No");
        assertTrue(no.matches("SO\\d+"), no);
        context.getDBM().setComplete();

        BillDocument loaded = new BillDocument(context.getEnv(), context.getMetaTable("SaleOrder"));
        loaded.setFilter("BillID=" + billID);
        MBillDoc.loadObject(context, loaded);
        assertEquals(no, loaded.GetFieldValueByKey("No"));
        assertEquals(2, loaded.getRst(2).bkSize());

        // Audit: after the UI's Audit dialog, ConvertStatus takes the workflow item Init -> Audited
        run("Audit", 1, loaded);
        context.getDBM().setComplete();
        assertEquals(30, count("select Status from T_SALEORDERHEAD where BillID=?", billID));

        run("Delete", 0, loaded);
        context.getDBM().setComplete();
        assertEquals(0, count("select count(*) from T_SALEORDERHEAD where BillID=?", billID));
        assertEquals(0, count("select count(*) from T_SALEORDERDTL where BillID=?", billID));
    }
}
