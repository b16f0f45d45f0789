package com.vellelia.myerp.ui.ERAFinanceUI;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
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
 * 结账 on the account set: the ledger's current period 2026-03 is closed, its account balances open
 * 2026-04 and 2026-04 becomes the current period.
 */
class GLCloseTest {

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
    }

    @AfterAll
    static void stopMiddleTier() throws Exception {
        server.stop();
    }

    private static double balance(int period, String column) throws Exception {
        BKRowSet rows = BillMidLib.MBillContext_DBQuery("select coalesce(sum(" + column + "),0) from ERA_NBalance"
                + " where CorpID=999 and AccountID=9931 and PeriodID=" + period, env);
        rows.bkFirst();
        return rows.bkGetDouble(1);
    }

    @Test
    void closingOpensTheNextPeriodWithTheBalances() throws Throwable {
        for (String sql : new String[] { "delete from ERA_Account where ID in (9931,9932)",
                "delete from CP_Period where ID in (202603,202604)", "delete from ERA_SysInfo where CorpID=999",
                "delete from ERA_NBalance where CorpID=999", "delete from ERA_NBalance_P where CorpID=999",
                "insert into ERA_Account (ID, Code, Name, Direction, CorpID) values (9931, '1001', '库存现金', 1, 999),"
                        + " (9932, '4001', '实收资本', -1, 999)",
                "insert into CP_Period (ID, Code, Name, CorpID, StartDate, EndDate) values"
                        + " (202603, '202603', '2026-03', 999, '2026-03-01', '2026-03-31'),"
                        + " (202604, '202604', '2026-04', 999, '2026-04-01', '2026-04-30')",
                "insert into ERA_SysInfo (ID, Code, Name, CorpID, IsGLStart, StartPeriodID, CurrentPeriodID)"
                        + " values (9906, '999', '999', 999, 1, 202603, 202603)" }) {
            BillMidLib.MBillContext_DBQuery(sql, env);
        }
        BillDocument voucher = new BillDocument(env, BillUIHelp.getMetaTable("Voucher"));
        voucher.reset();
        voucher.SetFieldValueByKey("BillDate", new BKDate("2026-03-10").getValue());
        voucher.SetFieldValueByKey("PeriodID", 202603);
        voucher.SetFieldValueByKey("CorpID", 999);
        for (int direction : new int[] { 1, -1 }) {
            voucher.addNewDtl(1);
            voucher.SetFieldValueByKey("AccountID", direction == 1 ? 9931 : 9932);
            voucher.SetFieldValueByKey("VDirection", direction);
            voucher.SetFieldValueByKey("NativeMoney", 500);
            voucher.SetFieldValueByKey("CurrencyID", 0); // the entry's 币种, a group of the account balance
        }
        BillMidLib.MBillContext_MidSubOperation(voucher, "BeforeSaveMid", env); // the form's 保存 runs it first
        BillMidLib.MBillContext_MidSubOperation(voucher, "SaveObject", env);

        BillViewer sysInfo = new BillViewer(null, null, new BillDocument(env, BillUIHelp.getMetaTable("SysInfo")), false);
        sysInfo.getUIExp().evaluate("DicLoad(true,false,9906)", "载入数据");
        sysInfo.UIOperation("GLClose");

        BKRowSet current = BillMidLib.MBillContext_DBQuery("select CurrentPeriodID from ERA_SysInfo where ID=9906", env);
        current.bkFirst();
        assertEquals(202604, current.bkGetInt(1));
        assertEquals(500, balance(202604, "NativeMoney_c"), 0.001);
        assertEquals(0, balance(202604, "NativeMoney_i"), 0.001);
    }
}
