package com.vellelia.myerp.mid.BillBaseMid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillDocumentArray;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MBillDoc;
import com.vellelia.myerp.mid.BillMidLib.MBillOperation;
import com.vellelia.myerp.common.EnvUtil;
import com.vellelia.myerp.mid.proxy.core.MidSrvMain;
import com.vellelia.myerp.midera.MidDispatchERA;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mortbay.jetty.Server;

/**
 * Stock bills saved through their UI operation Save (SaveObject) and audited through Audit (after the
 * UI's dialog: AuditedSave with its check rule B_InventoryHook, then ConvertStatus to Status 10, the
 * status the cost run reads): a stock-out draws on the stock-in, and the stock on hand drops. A
 * stock-taking makes its gain and loss bills of the shipped types 1 and 2 (myerp-init.sql) and its undo deletes
 * them (MidDispatchERA).
 */
class StockBillTest {

    private static Server server;
    private static MBillContext context;

    @BeforeAll
    static void startMiddleTier() throws Throwable {
        // the licence check of the middle-tier operations (see DEVELOPERS.md)
        System.setProperty("3490134879492992357", "linux");
        server = MidSrvMain.start(0, "src/main/webapp");
        context = new MBillContext(EnvUtil.createEnv(EnvUtil.getDefaultDSN()));
        // the shipped operator, as the login sets it
        BKRowSet operator = context.getDBM().getResultSet("select ID from GP_OPERATOR where CODE='ADMINISTRATOR'");
        operator.bkFirst();
        context.getEnv().setOperatorID(operator.bkGetInt(1));
        context.getEnv().setRoleID(1); // ADMIN
    }

    @AfterAll
    static void stopMiddleTier() throws Exception {
        context.close();
        server.stop();
    }

    private static void sql(String sql, Object... params) throws Throwable {
        context.getDBM().executePrepareUpdate(sql, params);
    }

    private static BillDocument saveAndAudit(int billTypeID, int inStock, int outStock, String qty) throws Throwable {
        BillDocument doc = new BillDocument(context.getEnv(), context.getMetaTable("StockBill"));
        doc.reset();
        doc.SetFieldValueByKey("Month", "202612");
        doc.SetFieldValueByKey("BillTypeID", billTypeID);
        doc.SetFieldValueByKey("CorpAwID", 1);
        doc.SetFieldValueByKey("Status", 0);
        doc.addNewDtl(0);
        doc.SetFieldValueByKey("ItemID", 9901);
        doc.SetFieldValueByKey("Qty", qty);
        doc.SetFieldValueByKey("BasicQty", qty);
        doc.SetFieldValueByKey("IStockID", inStock);
        doc.SetFieldValueByKey("OStockID", outStock);
        doc.SetFieldValueByKey("BatchNo", "");
        BillDocumentArray docs = new BillDocumentArray(context.getEnv());
        docs.init(1);
        docs.setDocument(0, doc);
        MBillOperation.MidOperation(context, "Save", 0, docs);
        // the saved bill as the form shows it again, then Audit after the UI's dialog
        BillDocument saved = new BillDocument(context.getEnv(), context.getMetaTable("StockBill"));
        saved.setFilter("BillID=" + doc.getBillID());
        MBillDoc.loadObject(context, saved);
        docs.setDocument(0, saved);
        MBillOperation.MidOperation(context, "Audit", 1, docs);
        return saved;
    }

    private static double onHand() throws Throwable {
        BKRowSet rst = context.getDBM().getPrepareResultSet(
                "select sum(UnHookQty) from V_InventoryHookQuery where ItemID=? and IStockID=?", new Object[] { 9901, 7 });
        rst.bkFirst();
        return rst.bkGetDouble(1);
    }

    @Test
    void stockOutDrawsOnStockIn() throws Throwable {
        sql("delete from SCM_InventoryHook where ISBDetailID in (select BillDtlID from SCM_StockBillDtl where ItemID=?)", 9901);
        sql("delete from SCM_StockBill where BillID in (select BillID from SCM_StockBillDtl where ItemID=?)", 9901);
        sql("delete from SCM_StockBillDtl where ItemID=?", 9901);
        sql("delete from CP_BillType where ID in (9901, 9902)");
        sql("delete from CP_MaterialAW where ID=9901");
        sql("delete from T_MATERIAL where ID=9901");
        sql("insert into T_MATERIAL (ID, Code, Name) values (9901, 'M9901', 'Bolt')");
        sql("insert into CP_MaterialAW (ID, Code, Name, ItemID, CorpAwID, StockMananged, IsMinus, DeliverStyle) values (9901, 'M9901', 'Bolt', 9901, 1, 1, 0, 0)");
        // the site the bills name (地点 picks it from the CorporationAccountWrap dictionary, so it must exist)
        sql("delete from CP_CorporationAccountWrap where ID=1");
        sql("insert into CP_CorporationAccountWrap (ID, Code, Name, CurrencyID) values (1, 'W1', 'Store', 1)");
        // a stock-in type (Essence 1) and a stock-out type (Essence -1) of stock bills (BillClass 0)
        sql("insert into CP_BillType (ID, Code, Name, BillClass, Essence, BussType) values (9901, 'IN', 'In', 0, 1, 0), (9902, 'OUT', 'Out', 0, -1, 0)");
        assertEquals(10, saveAndAudit(9901, 7, -1, "10").GetFieldValueByKey("Status"));
        assertEquals(10, onHand(), 1e-9);
        saveAndAudit(9902, -1, 7, "4");
        assertEquals(6, onHand(), 1e-9);
        context.getDBM().setComplete();
    }

    private static BKRowSet takingBills(int takingID) throws Throwable {
        BKRowSet rst = context.getDBM().getPrepareResultSet("select d.IStockID, d.OStockID, d.Qty, d.GoodsMoney, h.BillTypeID, t.CostEssence"
                + " from SCM_StockBillDtl d join SCM_StockBill h on d.BillID=h.BillID join CP_BillType t on t.ID=h.BillTypeID where d.DSourceID in"
                + " (select BillDtlID from SCM_StockTakingListDtl where BillID=?) order by h.BillTypeID", new Object[] { takingID });
        rst.bkFirst();
        return rst;
    }

    @Test
    void stockTakingMakesItsGainAndLossBillsAndUndoDeletesThem() throws Throwable {
        sql("delete from CP_MaterialAW where ID=9902");
        sql("delete from T_MATERIAL where ID=9902");
        sql("insert into T_MATERIAL (ID, Code, Name) values (9902, 'M9902', 'Nut')");
        sql("delete from CP_CorporationAccountWrap where ID=2");
        sql("delete from CP_ObjectRuleApplication where ID=9901");
        // the stock bills it makes take no number rule (direct, rule 0)
        sql("insert into CP_ObjectRuleApplication (ID, Code, Name, BussObject, AppRule, RuleID) values (9901, 'SB', 'StockBill', 'StockBill', 0, 0)");
        sql("insert into CP_MaterialAW (ID, Code, Name, ItemID, CorpAwID, StockMananged, IsMinus, EstimationPrice, OCostStyle) values (9902, 'M9902', 'Nut', 9902, 2, 1, 0, 2.5, 1)");
        sql("insert into CP_CorporationAccountWrap (ID, Code, Name, CurrencyID) values (2, 'W2', 'Plant', 1)");
        BillDocument doc = new BillDocument(context.getEnv(), context.getMetaTable("StockTakingList"));
        doc.reset();
        doc.SetFieldValueByKey("Month", 202612);
        doc.SetFieldValueByKey("CorpAwID", 2);
        String[][] lines = { { "7", "6", "8" }, { "8", "3", "1" } }; // warehouse, book, counted
        for (String[] line : lines) {
            doc.addNewDtl(0);
            doc.SetFieldValueByKey("ItemID", 9902);
            doc.SetFieldValueByKey("StockID", line[0]);
            doc.SetFieldValueByKey("BasicQty", line[1]);
            doc.SetFieldValueByKey("StockTakingBasicQty", line[2]);
            doc.SetFieldValueByKey("IsChecked", 1);
        }
        BillDocumentArray docs = new BillDocumentArray(context.getEnv());
        docs.init(1);
        docs.setDocument(0, doc);
        MBillOperation.MidOperation(context, "Save", 0, docs);

        MidDispatchERA era = new MidDispatchERA();
        assertEquals(true, era.dispatch(context, "BillBaseMid_CMidEntry", "B_CreateStockTaking", new Object[] { doc.saveToStr(), 1, 2 }));
        BKRowSet bills = takingBills(doc.getBillID());
        assertEquals(2, bills.bkSize());
        // the gain of 2 into warehouse 7 at the estimation price (a stock-in to the cost run), the loss of 2 out of
        // warehouse 8 (a stock-out)
        assertEquals(7, bills.bkGetInt("IStockID"));
        assertEquals(0, bills.bkGetInt("CostEssence"));
        assertEquals(2, bills.bkGetDouble("Qty"), 1e-9);
        assertEquals(5, bills.bkGetDouble("GoodsMoney"), 1e-9);
        bills.bkNext();
        assertEquals(2, bills.bkGetInt("BillTypeID"));
        assertEquals(1, bills.bkGetInt("CostEssence"));
        assertEquals(8, bills.bkGetInt("OStockID"));
        assertEquals(2, bills.bkGetDouble("Qty"), 1e-9);

        assertEquals(true, era.dispatch(context, "BillBaseMid_CMidEntry", "B_CreateStockTakingReserve", new Object[] { doc.saveToStr(), 1, 2 }));
        assertTrue(takingBills(doc.getBillID()).bkSize() <= 0);
        context.getDBM().setComplete();
    }
}
