package com.vellelia.myerp.tools.GLBalanceMigrate;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.datatype.BKDate;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.mid.proxy.core.MidSrvMain;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mortbay.jetty.Server;

/**
 * 更新迁移表 as frmMain.commit runs it: VoucherBalance and then VoucherNBalance are cleared and rebuilt
 * from the saved vouchers, from the start of the account set's current period.
 */
class GLBalanceRebuildTest {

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
        env.setCorpID(998);
        env.setOperatorID(1);
        env.setRoleID(1); // the role ADMIN of the shipped operator
        env.setRoleList("1");
    }

    @AfterAll
    static void stopMiddleTier() throws Exception {
        server.stop();
    }

    private static double balance(String table) throws Exception {
        BKRowSet rows = BillMidLib.MBillContext_DBQuery("select coalesce(sum(NativeMoney_i),0) from " + table
                + " where CorpID=998 and AccountID=9941 and PeriodID=202605", env);
        rows.bkFirst();
        return rows.bkGetDouble(1);
    }

    @Test
    void rebuildsBothBalancesFromTheVouchers() throws Throwable {
        for (String sql : new String[] { "delete from ERA_Account where ID in (9941,9942)",
                "delete from CP_Period where ID=202605", "delete from ERA_SysInfo where CorpID=998",
                "insert into ERA_Account (ID, Code, Name, Direction, CorpID) values (9941, '1001', '库存现金', 1, 998),"
                        + " (9942, '4001', '实收资本', -1, 998)",
                "insert into CP_Period (ID, Code, Name, CorpID, StartDate, EndDate) values"
                        + " (202605, '202605', '2026-05', 998, '2026-05-01', '2026-05-31')",
                "insert into ERA_SysInfo (ID, Code, Name, CorpID, IsGLStart, StartPeriodID, CurrentPeriodID)"
                        + " values (9907, '998', '998', 998, 1, 202605, 202605)" }) {
            BillMidLib.MBillContext_DBQuery(sql, env);
        }
        BillDocument voucher = new BillDocument(env, BillUIHelp.getMetaTable("Voucher"));
        voucher.reset();
        voucher.SetFieldValueByKey("BillDate", new BKDate("2026-05-10").getValue());
        voucher.SetFieldValueByKey("PeriodID", 202605);
        voucher.SetFieldValueByKey("CorpID", 998);
        for (int direction : new int[] { 1, -1 }) {
            voucher.addNewDtl(1);
            voucher.SetFieldValueByKey("AccountID", direction == 1 ? 9941 : 9942);
            voucher.SetFieldValueByKey("VDirection", direction);
            voucher.SetFieldValueByKey("NativeMoney", 300);
            voucher.SetFieldValueByKey("CurrencyID", 0); // the entry's 币种, a group of the account balance
        }
        BillMidLib.MBillContext_MidSubOperation(voucher, "BeforeSaveMid", env); // the form's 保存 runs it first
        BillMidLib.MBillContext_MidSubOperation(voucher, "SaveObject", env);
        BillMidLib.MBillContext_DBQuery("delete from ERA_Balance where CorpID=998", env);

        for (String table : new String[] { "VoucherBalance", "VoucherNBalance" }) {
            for (String sql : BillMidLib.MBillMigrate_ReMigrate(table, env)) {
                BillMidLib.MBillContext_DBQuery(sql, env);
            }
            BillMidLib.MBillBalanceMigrate_BalanceMigrate(new BKDate("2026-05-01").getValue(), table, env);
        }
        assertEquals(300, balance("ERA_Balance"), 0.001);
        assertEquals(300, balance("ERA_NBalance"), 0.001);
        BillMidLib.MBillContext_DBQuery("delete from ERA_VoucherDtl where AccountID in (9941,9942)", env);
        BillMidLib.MBillContext_DBQuery("delete from ERA_VoucherHead where CorpID=998", env);
    }
}
