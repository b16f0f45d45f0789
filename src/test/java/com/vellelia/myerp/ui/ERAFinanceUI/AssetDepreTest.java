package com.vellelia.myerp.ui.ERAFinanceUI;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.mid.proxy.core.MidSrvMain;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mortbay.jetty.Server;

/**
 * 计提折旧 for the asset module's current period: a new card of 12000 over 60 months depreciates by
 * 200, its history records the change, and a second run in the same period leaves it alone.
 */
class AssetDepreTest {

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

    private static BKRowSet card(int id) throws Exception {
        BKRowSet rows = BillMidLib.MBillContext_DBQuery("select DepreTotal, RemainValue, RemainLife, LastDeprePeriodID"
                + " from Era_AssetCard where BillID=" + id, env);
        rows.bkFirst();
        return rows;
    }

    @Test
    void cardDepreciatesOnceInAPeriod() throws Throwable {
        for (String sql : new String[] { "delete from ERA_SysInfo where CorpID=999", "delete from ERA_AssetAddMinus where ID=9921",
                "insert into ERA_SysInfo (ID, Code, Name, CorpID, AssetCurrentPeriodID) values (9906, '999', '999', 999, 202603)",
                "insert into ERA_AssetAddMinus (ID, Code, Name, CorpID) values (9921, '03009', '资产折旧', 999)" }) {
            BillMidLib.MBillContext_DBQuery(sql, env);
        }
        BillDocument card = new BillDocument(env, BillUIHelp.getMetaTable("AssetCard"));
        card.reset();
        card.SetFieldValueByKey("CardNo", "FA-" + System.nanoTime());
        card.SetFieldValueByKey("AssetName", "机床");
        card.SetFieldValueByKey("NativeValue", 12000);
        card.SetFieldValueByKey("RemainValue", 12000);
        card.SetFieldValueByKey("MaxLife", 60);
        card.SetFieldValueByKey("RemainLife", 60);
        card.SetFieldValueByKey("LastDeprePeriodID", 0);
        card.SetFieldValueByKey("CorpID", 999);
        BillMidLib.MBillContext_MidSubOperation(card, "SaveObject", env);
        int id = card.getBillID();

        BillViewer depre = new BillViewer(null, null, new BillDocument(env, BillUIHelp.getMetaTable("AssetDepre")), false);
        depre.getBillDoc().reset();
        // what 计提 runs, but the refresh of its grid (RefreshControlByDataTable): the form is not built here
        String depreciate = "and(ExtraValueSet({CurDepPeriod},ERAF_GetSysInfo({AssetCurrentPeriodID})),ExtraValueSet({EntryKey},{AssetDepre}),"
                + "LoadDataTable(1),MidEvalExp({and(AssetDepreAdjust(),AssetDepreUpdateCard())}))";
        depre.getUIExp().evaluate(depreciate, "");
        BKRowSet after = card(id);
        assertEquals(200, after.bkGetDouble("DepreTotal"), 0.001);
        assertEquals(11800, after.bkGetDouble("RemainValue"), 0.001);
        assertEquals(59, after.bkGetInt("RemainLife"));
        assertEquals(202603, after.bkGetInt("LastDeprePeriodID"));
        BKRowSet history = BillMidLib.MBillContext_DBQuery("select Pre_DepreTotal, DepreTotal from Era_AssetCardHistory"
                + " where CardID=" + id + " and PeriodID=202603", env);
        assertEquals(1, history.bkSize());

        depre.getUIExp().evaluate(depreciate, "");
        assertEquals(200, card(id).bkGetDouble("DepreTotal"), 0.001);
    }
}
