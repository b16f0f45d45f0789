package com.vellelia.myerp.billui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.mid.proxy.core.MidSrvMain;

import org.junit.jupiter.api.Test;
import org.mortbay.jetty.Server;

/**
 * 金额 of a sale order line is its global formula Qty*Price, as the form works it out for the line
 * (BillUIForm.getFldDefaultValue, and again when 数量 or 单价 changes).
 */
class SaleOrderAmountTest {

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
            BillDocument order = new BillDocument(env, BillUIHelp.getMetaTable("SaleOrder"));
            order.reset();
            order.addNewDtl(0);
            order.SetFieldValueByKey("Qty", 3);
            order.SetFieldValueByKey("Price", 2.5);
            BillViewer viewer = new BillViewer(null, null, order, false);
            Object amount = viewer.getGlobalFormulaManager().calcGlobalFormulaForDefaultValue(0, order.getMetaTable().MetaFields.Item("Amount"));
            assertEquals(7.5, VariantConvertor.toDouble(amount), 1e-9);
        } finally {
            server.stop();
        }
    }
}
