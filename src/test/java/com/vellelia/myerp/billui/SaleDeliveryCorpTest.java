package com.vellelia.myerp.billui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.mid.proxy.core.MidSrvMain;

import org.junit.jupiter.api.Test;
import org.mortbay.jetty.Server;

/**
 * A new delivery bill takes the login's company: its CorpID defaults to GetCorpID(), which answers
 * the company of the client's Env, as the sale order's CorpID() does.
 */
class SaleDeliveryCorpTest {

    @Test
    void corpIdDefaultsToTheLoginCompany() throws Throwable {
        // the licence check that the middle tier runs on a count of calls
        System.setProperty("3490134879492992357", "linux");
        Server server = MidSrvMain.start(0, "src/main/webapp");
        try {
            Env env = new Env();
            env.setServer("localhost:" + server.getConnectors()[0].getLocalPort());
            env.setService("yigo");
            env.setDSN("MYERP");
            env.setCorpID(999);
            env.setOperatorID(1);
            BillDocument delivery = new BillDocument(env, BillUIHelp.getMetaTable("SaleDelivery"));
            delivery.reset();
            BillViewer viewer = new BillViewer(null, null, delivery, false);
            Object corp = viewer.getUIExp().FldDefaultValue(delivery.getMetaTable().MetaFields.Item("CorpID"));
            assertEquals(999, VariantConvertor.toInt(corp));
        } finally {
            server.stop();
        }
    }
}
