package com.vellelia.myerp.mid.BillMidEx;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.datatype.BKDate;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.mid.proxy.core.MidSrvMain;

import org.junit.jupiter.api.Test;
import org.mortbay.jetty.Server;

/**
 * 凭证号: the voucher's 保存 (BeforeSaveMid;SaveObject) numbers a voucher saved without one, per corporation, period
 * and 凭证类别 (the pre-trigger of BeforeSaveMid in BillMeta.xml).
 */
class VoucherNumberTest {

    @Test
    void numbersVouchersOfAPeriodAndType() throws Throwable {
        // the licence check that the middle tier runs on a count of calls
        System.setProperty("3490134879492992357", "linux");
        Server server = MidSrvMain.start(0, "src/main/webapp");
        Env env = new Env();
        env.setServer("localhost:" + server.getConnectors()[0].getLocalPort());
        env.setService("yigo");
        env.setCorpID(996);
        env.setOperatorID(1);
        env.setRoleID(1);
        env.setRoleList("1");
        String[] cleanUp = { "delete from ERA_VoucherDtl where AccountID=9961",
                "delete from ERA_VoucherHead where CorpID=996", "delete from ERA_NBalance where CorpID=996",
                "delete from ERA_Balance where CorpID=996", "delete from ERA_Account where ID=9961",
                "delete from ERA_VoucherType where ID=9964",
                "delete from SCM_Sequence where `key`='996Voucher202608,9964'" };
        try {
            for (String sql : cleanUp) {
                BillMidLib.MBillContext_DBQuery(sql, env);
            }
            BillMidLib.MBillContext_DBQuery("insert into ERA_Account (ID, Code, Name, Direction, CorpID)"
                    + " values (9961, '1001', '库存现金', 1, 996)", env);
            BillMidLib.MBillContext_DBQuery("insert into ERA_VoucherType (ID, Code, Name, CorpID)"
                    + " values (9964, 'J', '记账凭证', 996)", env);
            for (int i = 0; i < 2; i++) {
                BillDocument voucher = new BillDocument(env, BillUIHelp.getMetaTable("Voucher"));
                voucher.reset();
                voucher.SetFieldValueByKey("BillDate", new BKDate("2026-08-10").getValue());
                voucher.SetFieldValueByKey("PeriodID", 202608);
                voucher.SetFieldValueByKey("CorpID", 996);
                voucher.SetFieldValueByKey("VoucherTypeID", 9964);
                voucher.addNewDtl(1);
                voucher.SetFieldValueByKey("AccountID", 9961);
                voucher.SetFieldValueByKey("VDirection", 1);
                voucher.SetFieldValueByKey("NativeMoney", 100);
                voucher.SetFieldValueByKey("CurrencyID", 0);
                BillMidLib.MBillContext_MidSubOperation(voucher, "BeforeSaveMid", env);
                BillMidLib.MBillContext_MidSubOperation(voucher, "SaveObject", env);
            }
            BKRowSet rows = BillMidLib.MBillContext_DBQuery(
                    "select VoucherTypeNo from ERA_VoucherHead where CorpID=996 order by BillID", env);
            rows.bkFirst();
            assertEquals(1, rows.bkGetInt(1));
            rows.bkNext();
            assertEquals(2, rows.bkGetInt(1));
        } finally {
            for (String sql : cleanUp) {
                BillMidLib.MBillContext_DBQuery(sql, env);
            }
            server.stop();
        }
    }
}
