package com.vellelia.myerp.billui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.mid.proxy.core.MidSrvMain;

import org.junit.jupiter.api.Test;
import org.mortbay.jetty.Server;

/**
 * 金额 of a delivery line follows its 数量 (the global formula Qty*Price, as on the sale order): a push
 * by edge (SaleOrderToDelivery) brings quantity and price, and the line's amount is worked out from them.
 */
class SaleDeliveryAmountTest {

    @Test
    void amountIsQuantityTimesPrice() throws Throwable {
        // the licence check that the middle tier runs on a count of calls
        System.setProperty("3490134879492992357", "linux");
        Server server = MidSrvMain.start(0, "src/main/webapp");
        try {
            Env env = new Env();
            env.setServer("localhost:" + server.getConnectors()[0].getLocalPort());
            env.setService("yigo");
            env.setCorpID(999);
            env.setOperatorID(1);
            BillDocument delivery = new BillDocument(env, BillUIHelp.getMetaTable("SaleDelivery"));
            delivery.reset();
            delivery.addNewDtl(0);
            delivery.SetFieldValueByKey("Qty", 4);
            delivery.SetFieldValueByKey("Price", 3);
            BillViewer viewer = new BillViewer(null, null, delivery, false);
            Object amount = viewer.getGlobalFormulaManager().calcGlobalFormulaForDefaultValue(0, delivery.getMetaTable().MetaFields.Item("Amount"));
            assertEquals(12, VariantConvertor.toDouble(amount), 1e-9);
        } finally {
            server.stop();
        }
    }
}
