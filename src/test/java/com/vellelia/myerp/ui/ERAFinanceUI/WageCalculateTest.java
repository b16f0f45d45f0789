package com.vellelia.myerp.ui.ERAFinanceUI;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.mid.proxy.core.MidSrvMain;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mortbay.jetty.Server;

/**
 * A payroll run on the wage input: 计算工资 reads the wage items and computes the one with a
 * formula (应发工资 = 基本工资 + 奖金); the saved input keeps it.
 */
class WageCalculateTest {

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

    @Test
    void calculateComputesTheWageItemsWithAFormula() throws Throwable {
        for (String sql : new String[] { "delete from ERA_WageItem where ID in (9911,9912,9913)",
                "insert into ERA_WageItem (ID, Code, Name, CalFormula, Status, LocationIndex, CorpID) values"
                        + " (9911, 'JBGZ', '基本工资', '', 1, 1, 999), (9912, 'JJ', '奖金', '', 1, 2, 999),"
                        + " (9913, 'YFGZ', '应发工资', 'JBGZ+JJ', 1, 3, 999)" }) {
            BillMidLib.MBillContext_DBQuery(sql, env);
        }
        BillDocument wage = new BillDocument(env, BillUIHelp.getMetaTable("WageInput"));
        wage.reset();
        wage.SetFieldValueByKey("PeriodID", 202603);
        wage.SetFieldValueByKey("EmployeeID", 1);
        wage.SetFieldValueByKey("CorpID", 999);
        wage.SetFieldValueByKey("JBGZ", 5000);
        wage.SetFieldValueByKey("JJ", 800);
        BillViewer viewer = new BillViewer(null, null, wage, false);
        viewer.UIOperation("Calculate");
        assertEquals(5800, VariantConvertor.toDouble(wage.GetFieldValueByKey("YFGZ")), 0.001);

        BillMidLib.MBillContext_MidSubOperation(wage, "SaveObject", env);
        BKRowSet saved = BillMidLib.MBillContext_DBQuery("select YFGZ from ERA_WageInput where BillID=" + wage.getBillID(), env);
        saved.bkFirst();
        assertEquals(5800, saved.bkGetDouble(1), 0.001);
    }
}
