package com.vellelia.myerp.mid.BKGNTPP;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.vellelia.myerp.common.EnvUtil;
import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.proxy.core.MidSrvMain;

import org.junit.jupiter.api.Test;
import org.mortbay.jetty.Server;

/**
 * The production plan run as the button 计划运算 of the bill MRPData sends it (RunMRP → BKPPEx →
 * CPlanInfo.Run on the middle tier, plan config 2 = MRP): an audited sale order of 10 products, each
 * made of 2 parts, each part of 3 raw pieces, gives the plan rows of all three levels. The company
 * has no calendar yet, so the run makes its default one first (ModMRPUpdating.UpdateCalenar, BKPPExInit);
 * a start before that calendar is refused with a readable message.
 */
class PlanRunTest {

    @Test
    void explodesTheSaleOrderThroughATwoLevelBillOfMaterials() throws Throwable {
        // the licence check of the middle-tier operations (see DEVELOPERS.md)
        System.setProperty("3490134879492992357", "linux");
        Server server = MidSrvMain.start(0, "src/main/webapp");
        MBillContext context = new MBillContext(EnvUtil.createEnv(EnvUtil.getDefaultDSN()));
        try {
            for (String sql : new String[] { "delete from T_SALEORDERDTL where BillID=9931", "delete from T_SALEORDERHEAD where BillID=9931",
                    "delete from T_MATERIAL where ID in (9931, 9932, 9933)", "delete from MRP_MaterialData", "delete from MRP_BOMData",
                    "delete from MRP_DataHead", "delete from PP_CALENDARDAY where CorpID=999", "delete from PP_CALENDAR where CorpID=999",
                    "insert into T_MATERIAL (ID, Code, Name) values (9931, 'PP1', 'Product'), (9932, 'PC1', 'Part'), (9933, 'PR1', 'Raw')",
                    "insert into T_SALEORDERHEAD (BillID, No, BillDate, Customer, Status, CorpID) values (9931, 'SO-PP', '2026-12-21', 'ACME', 30, 999)",
                    "insert into T_SALEORDERDTL (BillDtlID, BillID, MaterialID, Qty) values (9931, 9931, 9931, 10)",
                    "insert into MRP_DataHead (BillID, No, CorpID, StartDate, EndDate, Status) values (9931, 'PP', 999, '2026-12-01', '2027-01-31', 0)",
                    "insert into MRP_MaterialData (BillDtlID, BillID, MaterialCode, Inventory, SafetyStock, EcoLots, IncLots, FixLeadTime, VarLeadTime, isOutSource, isDedicate)"
                            + " values (9931, 9931, 'PP1', 0, 0, 0, 0, 1, 0, 0, 0), (9932, 9931, 'PC1', 0, 0, 0, 0, 1, 0, 0, 0), (9933, 9931, 'PR1', 0, 0, 0, 0, 1, 0, 1, 0)",
                    "insert into MRP_BOMData (BillDtlID, BillID, RelationId, FatherCode, SonCode, Qty) values (9931, 9931, 1, 'PP1', 'PC1', 2), (9932, 9931, 2, 'PC1', 'PR1', 3)" }) {
                context.getDBM().executeUpdate(sql);
            }
            context.getDBM().setComplete();

            Env env = new Env();
            env.setServer("localhost:" + server.getConnectors()[0].getLocalPort());
            env.setService("yigo");
            env.setCorpID(999);
            env.setOperatorID(1);
            env.setDBType(context.getDBType()); // as the client's login sets it
            String start = String.valueOf(VariantConvertor.toInt(java.sql.Date.valueOf("2026-12-01")));
            String end = String.valueOf(VariantConvertor.toInt(java.sql.Date.valueOf("2027-01-31")));
            // the options BKPPEx.pRunPlan sends for RunMRP(StartDate, EndDate, CorpID)
            Request r = new Request(MidClassName.BKGNTPPPlanModel_CPlanInfo, MidMethodName.Run, env);
            r.addPara(0, Integer.valueOf(2));
            r.addPara(1, new String[] { "0", start, start, end, "0", "999", "-1", "-1", "-1", "-1" });
            r.request();

            // the plan rows of the run (Senddown drops the earlier runs' rows)
            BKRowSet plan = context.getDBM().getResultSet("select ItemID, ItemLevel, RequirementAll from PP_PlanMRPDetail"
                    + " where ItemID in (9931, 9932, 9933) order by ItemID");
            assertEquals(3, plan.bkSize());
            double[] requirement = { 10, 20, 60 };
            plan.bkFirst();
            for (int level = 0; level < 3; level++, plan.bkNext()) {
                assertEquals(level, plan.bkGetInt(2));
                assertEquals(requirement[level], plan.bkGetDouble(3), 1e-9);
            }

            // a start before the calendar is refused in words
            String early = String.valueOf(VariantConvertor.toInt(java.sql.Date.valueOf("2000-01-03")));
            Request refused = new Request(MidClassName.BKGNTPPPlanModel_CPlanInfo, MidMethodName.Run, env);
            refused.addPara(0, Integer.valueOf(2));
            refused.addPara(1, new String[] { "0", early, early, end, "0", "999", "-1", "-1", "-1", "-1" });
            // the middle tier's error, as the client shows it
            Throwable e = assertThrows(RuntimeException.class, refused::request).getCause();
            assertEquals("Calendar information [2000-01-03] has not been correctly set.", e.getMessage());
        } finally {
            context.close();
            server.stop();
        }
    }
}
