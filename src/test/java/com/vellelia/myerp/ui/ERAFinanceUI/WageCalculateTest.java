package com.vellelia.myerp.ui.ERAFinanceUI;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.mid.proxy.core.MidSrvMain;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mortbay.jetty.Server;

import java.util.Arrays;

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

    @Test
    void stripPrintPrintsTheVisibleColumnsFromTheStartField() throws Throwable {
        env.setDSN("MYERP"); // as the client's login sets them
        env.setDBType(3);
        DataConstant.STARTWITHAPP = true; // as in the client's JVM (the middle tier's start cleared it)
        DataConstant.isWebCall.set(true); // the in-memory form: no Swing form is built headless
        try {
            // a shown sale order's detail grid (选择, 物料, 数量, 单价, 金额, 已发货数量), no line yet
            BillDocument order = new BillDocument(env, BillUIHelp.getMetaTable("SaleOrder"));
            BillViewer viewer = new BillViewer(null, null, order, false);
            viewer.setMbShowed(true);
            viewer.execEntryuiOperation(null, order);

            ModWageItem.WageStripPrint(viewer, 0, "Qty", 0);

            assertEquals(Arrays.asList(2, 3, 4, 5), viewer.getPrintColIndexes());
            assertNull(viewer.getPrintRowIndexes());
        } finally {
            DataConstant.isWebCall.remove();
            DataConstant.STARTWITHAPP = false;
        }
    }
}
