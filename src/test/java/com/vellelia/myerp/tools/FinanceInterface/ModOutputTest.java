package com.vellelia.myerp.tools.FinanceInterface;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.datatype.BKDate;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.mid.proxy.core.MidSrvMain;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mortbay.jetty.Server;

/**
 * 电子账簿, 科目余额 and 记帐凭证 of the accounting export (frmOutput.commit) from a voucher saved as the 凭证 form saves it, in a
 * period made through 会计期间, which the export lists as year and period.
 */
class ModOutputTest {

    @Test
    void writesBalancesAndVoucherLines(@TempDir Path dir) throws Throwable {
        // the licence check that the middle tier runs on a count of calls
        System.setProperty("3490134879492992357", "linux");
        Env env = App.getLocalGlobalEnv(); // the client's env, which its login fills
        Server server = MidSrvMain.start(0, "src/main/webapp");
        DataConstant.STARTWITHAPP = true; // as in the client's JVM (the middle tier's start cleared it)
        env.setServer("localhost:" + server.getConnectors()[0].getLocalPort());
        env.setService("yigo");
        env.setCorpID(997);
        env.setOperatorID(1);
        env.setRoleID(1);
        env.setRoleList("1");
        String[] cleanUp = { "delete from ERA_VoucherDtl where AccountID in (9951,9952)",
                "delete from ERA_VoucherHead where CorpID=997", "delete from ERA_NBalance where CorpID=997",
                "delete from ERA_BalAssProperty where AccountID in (9951,9952)",
                "delete from ERA_Account where ID in (9951,9952)", "delete from CP_Period where CorpID=997",
                "delete from ERA_SysInfo where CorpID=997", "delete from GP_Currency where ID=9953",
                "delete from ERA_VoucherType where ID=9954", "delete from CP_CorporationAccountWrap where ID=10000" };
        try {
            for (String sql : cleanUp) {
                BillMidLib.MBillContext_DBQuery(sql, env);
            }
            for (String sql : new String[] {
                    "insert into ERA_Account (ID, Code, Name, Direction, CorpID, Level) values (9951, '1001', '库存现金', 1, 997, 1),"
                            + " (9952, '4001', '实收资本', -1, 997, 1)",
                    "insert into GP_Currency (ID, Code, Name) values (9953, 'RMB', '人民币')",
                    "insert into ERA_VoucherType (ID, Code, Name, CorpID) values (9954, 'J', '记账凭证', 997)",
                    "insert into ERA_SysInfo (ID, Code, Name, CorpID, IsGLStart, StartPeriodID, CurrentPeriodID, CurrentCurrencyID)"
                            + " values (9955, '997', '997', 997, 1, 202607, 202607, 9953)",
                    "insert into CP_CorporationAccountWrap (ID, Code, Name) values (10000, 'SYS', 'SYS')" }) {
                BillMidLib.MBillContext_DBQuery(sql, env);
            }
            // 账套信息's 单位名称 and 组织机构代码 of the 地点 row 10000 as their forms save them: 修改, the box, 保存
            for (Object[] box : new Object[][] { { "SysInfo", 9955, "CorpName", "示例公司" },
                    { "CorporationAccountWrap", 10000, "UnitCode", "91-997" } }) {
                BillViewer dic = new BillViewer(null, null, new BillDocument(env, BillUIHelp.getMetaTable((String) box[0])), false);
                dic.evaluate("DicLoad(true,false," + box[1] + ")", "载入数据");
                dic.UIOperation("DicModify");
                dic.setValue((String) box[2], box[3]);
                dic.UIOperation("DicSave");
            }
            // the period as 会计期间 makes it: 新增, 代码, 名称, dates, 保存
            BillViewer period = new BillViewer(null, null, new BillDocument(env, BillUIHelp.getMetaTable("Period")), false);
            period.UIOperation("DicNew");
            period.setValue("Code", "202607");
            period.setValue("Name", "2026-07");
            period.setValue("StartDate", new BKDate("2026-07-01").getValue());
            period.setValue("EndDate", new BKDate("2026-07-31").getValue());
            period.UIOperation("DicSave");
            assertArrayEquals(new String[] { "2026年第07会计期" }, modFunction.GetAllPeriods(period, 997, new RefParameter<Integer>(0)));
            BillDocument voucher = new BillDocument(env, BillUIHelp.getMetaTable("Voucher"));
            voucher.reset();
            voucher.SetFieldValueByKey("BillDate", new BKDate("2026-07-10").getValue());
            voucher.SetFieldValueByKey("PeriodID", 202607);
            voucher.SetFieldValueByKey("CorpID", 997);
            voucher.SetFieldValueByKey("VoucherTypeID", 9954);
            voucher.SetFieldValueByKey("VoucherTypeNo", 1);
            for (int direction : new int[] { 1, -1 }) {
                voucher.addNewDtl(1);
                voucher.SetFieldValueByKey("AccountID", direction == 1 ? 9951 : 9952);
                voucher.SetFieldValueByKey("VDirection", direction);
                voucher.SetFieldValueByKey("NativeMoney", 500);
                voucher.SetFieldValueByKey("CurrencyID", 9953);
            }
            // the form's 保存 (BeforeSaveMid;SaveObject)
            BillMidLib.MBillContext_MidSubOperation(voucher, "BeforeSaveMid", env);
            BillMidLib.MBillContext_MidSubOperation(voucher, "SaveObject", env);

            modOutput.SplitMCurrency(202607, 202607, "工业", dir.toString(), "0;1;2;3", env, null);
            assertTrue(modOutput.GSSMTxtFile() && modOutput.KMYETxtFile(env) && modOutput.JZPZTxtFile(env)
                    && modOutput.DZZBTxtFile(env, null));
            String dzzb = Files.readString(dir.resolve("DZZB.TXT"), StandardCharsets.UTF_8);
            // 电子账簿名称, 会计核算单位 and 组织机构代码
            assertTrue(dzzb.contains("\"示例公司\"\t\"示例公司\"\t\"91-997\"\t"), dzzb);
            String kmye = Files.readString(dir.resolve("KMYE.TXT"), StandardCharsets.UTF_8);
            assertTrue(kmye.contains("\"1001\"\t\"人民币\"\t\"\"\t0.00\t0.00\t0.00\t500.00\t"), kmye);
            String jzpz = Files.readString(dir.resolve("JZPZ.TXT"), StandardCharsets.UTF_8);
            // date, type, number, row, summary, account (its SubCode comes over the wire only), debit, credit,
            // currency, foreign debit and credit, rate (0 in the home currency)
            assertTrue(jzpz.startsWith("\"20260710\"\t\"记账凭证\"\t\"1\"\t0\t\"\"\t\""), jzpz);
            assertTrue(jzpz.contains("\t500.0\t0.0\t\"人民币\"\t0.0\t0.0\t0\t"), jzpz);
        } finally {
            for (String sql : cleanUp) {
                BillMidLib.MBillContext_DBQuery(sql, env);
            }
            server.stop();
        }
    }
}
