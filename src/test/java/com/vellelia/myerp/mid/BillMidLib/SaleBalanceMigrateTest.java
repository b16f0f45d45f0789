package com.vellelia.myerp.mid.BillMidLib;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.datatype.BKDate;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.mid.proxy.core.MidSrvMain;

import java.math.BigDecimal;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mortbay.jetty.Server;

/**
 * An audited sale order saved through the middle tier posts its lines to the shipped balance table
 * SaleBalance (T_SALEBALANCE); taking it back to its initial status takes them out again.
 */
class SaleBalanceMigrateTest {

    private static Server server;
    private static Env env;

    @BeforeAll
    static void startMiddleTier() throws Exception {
        // the licence check that the middle tier runs on a count of calls
        System.setProperty("3490134879492992357", "linux");
        server = MidSrvMain.start(0, "src/main/webapp");
        env = new Env();
        env.setServer("localhost:" + server.getConnectors()[0].getLocalPort());
        env.setService("yigo");
        env.setCorpID(999);
        env.setOperatorID(1);
    }

    @AfterAll
    static void stopMiddleTier() throws Exception {
        server.stop();
    }

    private static BigDecimal balance(int material) throws Exception {
        BKRowSet rows = BillMidLib.MBillContext_DBQuery("select sum(Qty) from T_SALEBALANCE where CorpID=999 and MaterialID="
                + material, env);
        rows.bkFirst();
        Object qty = rows.bkGetObject(1);
        return qty == null ? BigDecimal.ZERO : new BigDecimal(qty.toString());
    }

    /** An audited sale order of corporation 999 with one line of the material "#". */
    private static BillDocument order(int qty) throws Throwable {
        BillDocument doc = new BillDocument(env, MBillMetaData.getBillMetaData().MetaTables.Item("SaleOrder").getLinkedTable());
        doc.reset();
        doc.SetFieldValueByKey("No", "SB-" + System.nanoTime());
        doc.SetFieldValueByKey("BillDate", new BKDate("2026-03-05").getValue());
        doc.SetFieldValueByKey("CorpID", 999);
        doc.SetFieldValueByKey("Status", 30); // Audited
        doc.addNewDtl(0);
        doc.SetFieldValueByKey("Material", -1);
        doc.SetFieldValueByKey("Qty", qty);
        doc.SetFieldValueByKey("Amount", qty * 10);
        return doc;
    }

    @Test
    void auditedOrderPostsItsLinesAndGoingBackTakesThemOut() throws Throwable {
        int material = -1; // the material dictionary's own row "#"
        BigDecimal before = balance(material);
        BillDocument doc = order(3);
        BillMidLib.MBillContext_MidSubOperation(doc, "SaveObject", env);
        assertEquals(0, before.add(new BigDecimal(3)).compareTo(balance(material)));

        doc.SetFieldValueByKey("Status", 0);
        BillMidLib.MBillContext_MidSubOperation(doc, "SaveObject", env);
        assertEquals(0, before.compareTo(balance(material)));
        BillMidLib.MBillContext_MidSubOperation(doc, "DeleteObject", env);
    }

    /** ReMigrate (the statements ReMigrateFrame runs) rebuilds the balance from the saved orders. */
    @Test
    void reMigrateRebuildsTheBalanceFromTheSavedOrders() throws Throwable {
        BillDocument doc = order(4);
        BillMidLib.MBillContext_MidSubOperation(doc, "SaveObject", env);
        try {
            BillMidLib.MBillContext_DBQuery("delete from T_SALEBALANCE", env);
            for (String sql : BillMidLib.MBillMigrate_ReMigrate("SaleBalance", env)) {
                BillMidLib.MBillContext_DBQuery(sql, env);
            }
            assertEquals(0, sold().compareTo(balance(-1)));
        } finally {
            BillMidLib.MBillContext_MidSubOperation(doc, "DeleteObject", env);
        }
    }

    /** BalanceMigrate rolls the balance forward: two days on, the material opens with all it sold. */
    @Test
    void balanceRollsForwardToALaterDay() throws Throwable {
        BillDocument doc = order(5);
        BillMidLib.MBillContext_MidSubOperation(doc, "SaveObject", env);
        try {
            BKRowSet p = BillMidLib.MBillContext_DBQuery("select BillDate from T_SALEBALANCE_P where CorpID=999", env);
            p.bkFirst();
            String to = DateUtil.format(DateUtil.dateAdd(p.bkGetDate(1), 2), "yyyy-MM-dd");
            BillMidLib.MBillBalanceMigrate_BalanceMigrate(DateUtil.getDate(to), "SaleBalance", env);
            BKRowSet rolled = BillMidLib.MBillContext_DBQuery("select Qty_c, Qty from T_SALEBALANCE where CorpID=999"
                    + " and MaterialID=-1 and BillDate='" + to + "'", env);
            rolled.bkFirst();
            assertEquals(0, sold().compareTo(rolled.bkGetBigDecimal(1)));
            assertEquals(0, BigDecimal.ZERO.compareTo(rolled.bkGetBigDecimal(2)));
        } finally {
            BillMidLib.MBillContext_MidSubOperation(doc, "DeleteObject", env);
        }
    }

    /** A balance kept by month keys its rows year*100+month: March 2024 is 202403. */
    @Test
    void aMonthPeriodIsTheYearTimes100PlusTheMonth() throws Throwable {
        assertEquals(202403, MBillDate2Period.date2Period(null, DateUtil.getDate("2024-03-15"), "Month"));
        assertEquals("202403", MBillDate2Period.date2PeriodStr(null, DateUtil.getDate("2024-03-15"), "Month"));
    }

    /** What the audited orders of corporation 999 sold of the material "#". */
    private static BigDecimal sold() throws Exception {
        BKRowSet lines = BillMidLib.MBillContext_DBQuery("select sum(d.Qty) from T_SALEORDERDTL d join T_SALEORDERHEAD h"
                + " on d.BillID=h.BillID where h.CorpID=999 and h.Status>=30 and d.MaterialID=-1", env);
        lines.bkFirst();
        return new BigDecimal(lines.bkGetObject(1).toString());
    }
}
