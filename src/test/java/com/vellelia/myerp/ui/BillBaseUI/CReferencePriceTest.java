package com.vellelia.myerp.ui.BillBaseUI;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.RttiUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.mid.proxy.core.MidSrvMain;

import org.junit.jupiter.api.Test;
import org.mortbay.jetty.Server;

/**
 * 暂估 by the estimation type BillBaseUI.CReferencePrice: each pending line gets its material's
 * estimation price (CP_MaterialAW.EstimationPrice) of the line's account.
 */
class CReferencePriceTest {

    @Test
    void linesGetTheEstimationPriceOfTheirMaterial() throws Throwable {
        // the licence check that the middle tier runs on a count of calls
        System.setProperty("3490134879492992357", "linux");
        Server server = MidSrvMain.start(0, "src/main/webapp");
        try {
            Env env = new Env();
            env.setServer("localhost:" + server.getConnectors()[0].getLocalPort());
            env.setService("yigo");
            env.setCorpID(999);
            env.setOperatorID(1);
            BillMidLib.MBillContext_DBQuery("delete from CP_MaterialAW where ID=9938", env);
            BillMidLib.MBillContext_DBQuery("insert into CP_MaterialAW (ID, Code, Name, ItemID, CorpAwID, EstimationPrice)"
                    + " values (9938, '9938', '9938', 9938, 10000, 12.5)", env);
            BillDocument doc = new BillDocument(env, BillUIHelp.getMetaTable("StockBill"));
            // the pending lines in the head rowset, as mdlEstimation's LoadData puts them there
            doc.setRst(doc.getMetaTable().pHeadTableIndex(), BillMidLib.MBillContext_DBQuery(
                    "select CorpAwID, ItemID, 0.0 as BasicPrice from CP_MaterialAW where ID=9938", env));
            BillViewer viewer = new BillViewer(null, null, doc, false);

            // made as mdlEstimation makes the account's estimation type
            ((IEstimationType) RttiUtil.instance("com.vellelia.myerp.ui.BillBaseUI.CReferencePrice")).SetPrices(viewer);

            BKRowSet lines = doc.rstHead();
            lines.bkFirst();
            assertEquals(12.5, lines.bkGetDouble("BasicPrice"), 1e-9);
        } finally {
            server.stop();
        }
    }
}
