package com.vellelia.myerp.ui.ERAUIBiz2Vch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.BillUIHandle;
import com.vellelia.myerp.common.datatype.BKDate;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.mid.proxy.core.MidSrvMain;

import java.awt.HeadlessException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mortbay.jetty.Server;

/**
 * A voucher generated from a saved sale order through the voucher model of its bill type (the steps
 * of ERAF_GenVchDefault): the model's one-voucher check passes, the voucher is made and saved with
 * its relation to the order, and the check then refuses a second voucher. A saved voucher posts to the
 * account balances (VoucherNBalance).
 */
class CGenVoucherTest {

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
        env.setRoleID(1); // the role ADMIN of the shipped operator
        env.setRoleList("1");
        // what the user types first: bill type, accounts, voucher type, period, account set, model
        sql("delete from CP_BillType where ID=9951", "delete from ERA_Account where ID in (9902,9903)",
                "delete from ERA_VoucherType where ID=9904", "delete from ERA_ModelVoucherHead where BillID=9905",
                "delete from ERA_ModelVoucherDtl where BillID=9905", "delete from CP_Period where ID=202603",
                "delete from ERA_SysInfo where CorpID=999",
                "insert into CP_BillType (ID, Code, Name) values (9951, 'XS', '销售')",
                "insert into ERA_Account (ID, Code, Name, Direction, CorpID) values (9902, '1122', '应收账款', 1, 999),"
                        + " (9903, '6001', '主营业务收入', -1, 999)",
                "insert into ERA_VoucherType (ID, Code, Name, LimitMode, CorpID) values (9904, 'J', '记', 0, 999)",
                "insert into CP_Period (ID, Code, Name, CorpID, StartDate, EndDate) values (202603, '202603', '2026-03',"
                        + " 999, '2026-03-01', '2026-03-31')",
                "insert into ERA_SysInfo (ID, Code, Name, CorpID, IsGLStart, StartPeriodID, CurrentPeriodID)"
                        + " values (9906, '999', '999', 999, 1, 202603, 202603)",
                "insert into ERA_ModelVoucherHead (BillID, CorpID, BillTypeID, ModelKey, ModelName, VoucherTypeID,"
                        + " VoucherDate, Attachment, TableIndex, IsMonopolize) values (9905, 999, 9951, 'XS', '销售',"
                        + " 9904, '', '1', 2, 1)",
                "insert into ERA_ModelVoucherDtl (BillDtlID, BillID, FromHead, AccountID, Resume, MoneyD, MoneyC)"
                        + " values (99051, 9905, 0, '1122;应收账款', '销售', '=Amount', ''),"
                        + " (99052, 9905, 0, '6001;主营业务收入', '销售', '', '=Amount')");
    }

    @AfterAll
    static void stopMiddleTier() throws Exception {
        server.stop();
    }

    private static void sql(String... statements) {
        for (String statement : statements) {
            BillMidLib.MBillContext_DBQuery(statement, env);
        }
    }

    private static Request era(String className, String methodName) {
        return new Request(className, methodName, "com.vellelia.myerp.midera.MidDispatchERA", env);
    }

    private static boolean oneVoucherCheck(int billID) {
        Request check = era("ERAMidBiz2Vch_MVchMonopolize", "Check");
        check.addPara(0, billID);
        check.addPara(1, "9951");
        check.addPara(2, "XS");
        check.addReturnBoolean();
        check.request();
        return (Boolean) check.getReturnValue();
    }

    @Test
    void orderGivesOneVoucherAndASecondIsRefused() throws Throwable {
        BillDocument order = new BillDocument(env, BillUIHelp.getMetaTable("SaleOrder"));
        order.reset();
        BillViewer orderViewer = new BillViewer(null, null, order, false);
        // the corporation that the form gives a new order: its field's default, the login's
        Object corpID = orderViewer.getUIExp().FldDefaultValue(order.getMetaTable().MetaFields.Item("CorpID"));
        assertEquals(999, corpID);
        order.SetFieldValueByKey("CorpID", corpID);
        order.SetFieldValueByKey("No", "VC-" + System.nanoTime());
        order.SetFieldValueByKey("BillDate", new BKDate("2026-03-05").getValue());
        order.SetFieldValueByKey("BillTypeID", 9951);
        order.addNewDtl(0);
        order.SetFieldValueByKey("Material", -1);
        order.SetFieldValueByKey("Qty", 3);
        order.SetFieldValueByKey("Amount", 30);
        BillMidLib.MBillContext_MidSubOperation(order, "SaveObject", env);
        int billID = order.getBillID();
        assertTrue(oneVoucherCheck(billID));

        try {
            // ERAF_GenVchDefault on the order's form: the voucher is made and saved; only the closing
            // message needs a screen
            Throwable shown = assertThrows(Throwable.class, () -> orderViewer.evaluateUIExp("ERAF_GenVchDefault()"));
            while (shown.getCause() != null) {
                shown = shown.getCause();
            }
            assertTrue(shown instanceof HeadlessException, String.valueOf(shown));
            BKRowSet relation = BillMidLib.MBillContext_DBQuery("select VoucherHeadID from GP_ExternalVoucher where BillID="
                    + billID, env);
            relation.bkFirst();
            int voucherID = relation.bkGetInt(1);
            BKRowSet entries = BillMidLib.MBillContext_DBQuery("select AccountID, VDirection, NativeMoney from ERA_VoucherDtl"
                    + " where BillID=" + voucherID + " order by VDirection desc", env);
            assertEquals(2, entries.bkSize());
            entries.bkFirst();
            assertEquals(9902, entries.bkGetInt(1));
            assertEquals(30, entries.bkGetDouble(3), 0.001);
            assertFalse(oneVoucherCheck(billID));
            Throwable refused = assertThrows(Throwable.class, () -> orderViewer.evaluateUIExp("ERAF_GenVchDefault()"));
            assertTrue(refused.getMessage().contains("当前单据已经生成过凭证"), refused.getMessage());
        } finally {
            BillMidLib.MBillContext_MidSubOperation(order, "DeleteObject", env); // MRP reads every order
        }
    }

    /** A voucher typed and saved posts its debit and credit to the accounts' balances of its period. */
    @Test
    void savedVoucherPostsToTheAccountBalances() throws Throwable {
        BillDocument voucher = new BillDocument(env, BillUIHelp.getMetaTable("Voucher"));
        voucher.reset();
        voucher.SetFieldValueByKey("BillDate", new BKDate("2026-03-10").getValue());
        voucher.SetFieldValueByKey("PeriodID", 202603);
        voucher.SetFieldValueByKey("CorpID", 999);
        voucher.SetFieldValueByKey("VoucherTypeID", 9904);
        for (int direction : new int[] { 1, -1 }) {
            voucher.addNewDtl(1);
            voucher.SetFieldValueByKey("AccountID", direction == 1 ? 9903 : 9902);
            voucher.SetFieldValueByKey("VDirection", direction);
            voucher.SetFieldValueByKey("NativeMoney", 12);
            voucher.SetFieldValueByKey("CurrencyID", 0); // the entry's 币种, a group of the account balance
        }
        double credited = balance(9902, "NativeMoney_o");
        double closing = balance(9902, "NativeMoney_e");
        double debited = balance(9903, "NativeMoney_i");
        BillMidLib.MBillContext_MidSubOperation(voucher, "BeforeSaveMid", env); // the form's 保存 runs it first
        BillMidLib.MBillContext_MidSubOperation(voucher, "SaveObject", env);
        assertEquals(credited + 12, balance(9902, "NativeMoney_o"), 0.001);
        assertEquals(closing - 12, balance(9902, "NativeMoney_e"), 0.001);
        assertEquals(debited + 12, balance(9903, "NativeMoney_i"), 0.001);
    }

    /**
     * A saved voucher is listed (凭证列表, VoucherView), opens by its ID (LoadObject, as OpenBillByID runs
     * it) and is offered for the bill it was made from (SelVchHasGen, filtered by the bill's ID).
     */
    @Test
    void savedVoucherIsListedAndOpensByItsID() throws Throwable {
        BillDocument voucher = new BillDocument(env, BillUIHelp.getMetaTable("Voucher"));
        voucher.reset();
        voucher.SetFieldValueByKey("BillDate", new BKDate("2026-03-11").getValue());
        voucher.SetFieldValueByKey("PeriodID", 202603);
        voucher.SetFieldValueByKey("CorpID", 999);
        voucher.SetFieldValueByKey("VoucherTypeID", 9904);
        voucher.addNewDtl(1);
        voucher.SetFieldValueByKey("AccountID", 9902);
        voucher.SetFieldValueByKey("VDirection", 1);
        voucher.SetFieldValueByKey("NativeMoney", 5);
        voucher.SetFieldValueByKey("CurrencyID", 0);
        BillMidLib.MBillContext_MidSubOperation(voucher, "BeforeSaveMid", env);
        BillMidLib.MBillContext_MidSubOperation(voucher, "SaveObject", env);
        int id = voucher.getBillID();
        sql("delete from GP_ExternalVoucher where BillID=9907",
                "insert into GP_ExternalVoucher (ID, VoucherHeadID, BillID) values (9907, " + id + ", 9907)");

        BillDocument list = new BillDocument(env, BillUIHelp.getMetaTable("VoucherView"));
        BillMidLib.MBillContext_MidSubOperation(list, "LoadObject", env);
        BKRowSet listed = list.getRst(1);
        listed.setFilter("BillID=" + id);
        assertEquals(1, listed.bkSize());

        BillDocument opened = new BillDocument(env, BillUIHelp.getMetaTable("Voucher"));
        opened.setTableFilter(0, "BillID=" + id);
        BillMidLib.MBillContext_MidSubOperation(opened, "LoadObject", env);
        assertEquals(1, opened.getRst(3).bkSize());

        BillDocument generated = new BillDocument(env, BillUIHelp.getMetaTable("SelVchHasGen"));
        BillViewer picker = new BillViewer(null, null, generated, false);
        picker.evaluateUIExp("ExtraValueSet({VchBillID},9907)");
        BillUIHandle.setTableFilter(picker, null); // its entry's SetTableFilter
        BillMidLib.MBillContext_MidSubOperation(generated, "LoadObject", env);
        BKRowSet offered = generated.getRst(1);
        assertEquals(1, offered.bkSize());
        offered.bkFirst();
        assertEquals(id, offered.bkGetInt("VoucherHeadID"));
    }

    /** A column of an account's balance in period 202603. */
    private static double balance(int account, String column) throws Exception {
        BKRowSet rows = BillMidLib.MBillContext_DBQuery("select coalesce(sum(" + column + "),0) from ERA_NBalance"
                + " where CorpID=999 and PeriodID=202603 and AccountID=" + account, env);
        rows.bkFirst();
        return rows.bkGetDouble(1);
    }
}
