package com.vellelia.myerp.tools.UpgradeFromB9;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.mid.proxy.core.MidSrvMain;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mortbay.jetty.Server;

/**
 * 操作员, 科目, 结算方式, 往来户, 项目 and 现金流量 of the B9 upgrade (frmUpgrade.commit), from an Access file into GP_OPERATOR,
 * ERA_Account (an account's 往来 analysis into ERA_AccountAna), GP_SETTLEMODE, CP_DLR (with its detail tables), CP_Item and ERA_CashItem.
 */
class ModUpgradeTest {

    @Test
    void importsOperatorsAndSettleModes(@TempDir Path dir) throws Throwable {
        // the licence check that the middle tier runs on a count of calls
        System.setProperty("3490134879492992357", "linux");
        Env env = App.getLocalGlobalEnv(); // the client's env, which its login fills
        Server server = MidSrvMain.start(0, "src/main/webapp");
        DataConstant.STARTWITHAPP = true; // as in the client's JVM (the middle tier's start cleared it)
        env.setServer("localhost:" + server.getConnectors()[0].getLocalPort());
        env.setService("yigo");
        env.setCorpID(999);
        env.setOperatorID(1);
        env.setRoleID(1);
        env.setRoleList("1");
        String mdb = dir.resolve("b9.mdb").toString();
        try (Connection c = DriverManager.getConnection("jdbc:ucanaccess://" + mdb + ";newDatabaseVersion=V2000");
                Statement s = c.createStatement()) {
            s.execute("create table czy (CZY_CodeID varchar(20), Name varchar(40), Name1 varchar(40), Password varchar(20))");
            s.execute("insert into czy values ('*','系统',null,null), ('B9T1','张三',null,'abc')");
            s.execute("create table JSFF (JSFFID varchar(20), Name varchar(40), Name1 varchar(40))");
            s.execute("insert into JSFF values ('B9T1','现金','Cash')");
            s.execute("create table FZHSWLH (FZHSWLH_CodeID varchar(20), Name varchar(40), Name1 varchar(40), Address varchar(40),"
                    + " PostCode varchar(10), TaxCode varchar(20), HZBZ yesno)");
            s.execute("insert into FZHSWLH values ('B9T1','华东公司',null,null,null,'T1',false)");
            s.execute("create table FZHSXM (FZHSXM_CodeID varchar(20), Name varchar(40), Name1 varchar(40), HZBZ yesno)");
            s.execute("insert into FZHSXM values ('B9T1','厂房',null,false)");
            s.execute("create table CashItem (CashItemID varchar(20), Name varchar(40), Name1 varchar(40), JBBZ varchar(1),"
                    + " CashTypeID int, Flow varchar(1))");
            s.execute("insert into CashItem values ('B9T1','销售收到的现金',null,'0',1,'0')");
            s.execute("create table CashItem_KM (CashItemID varchar(20), KM_CodeID varchar(20))");
            s.execute("create table km (KM_CodeID varchar(20), NAME varchar(40), NAME1 varchar(40), JBBZ varchar(2), KMLBID int,"
                    + " YEFX varchar(2), WLFZZ yesno, WBHS yesno, SLHS yesno, XMFZZ yesno, TaxFZZ yesno, FPHS yesno, TRType varchar(10))");
            s.execute("insert into km values ('B9T1','银行存款',null,'0',1,'借',false,true,false,false,true,false,'1'),"
                    + " ('B9T2','应收账款',null,'0',1,'借',true,false,false,false,false,false,null)");
        }
        try {
            modUpgrade.InitForUpgrade(mdb, "");
            modUpgrade.ImportOperator();
            modUpgrade.ImportAccount(env);
            modUpgrade.ImportSettleMode();
            modUpgrade.ImportDealer();
            modUpgrade.ImportItem();
            modUpgrade.ImportCashItem(env);
            BKRowSet rows = BillMidLib.MBillContext_DBQuery("select o.Name, m.Name, d.Name, a.ADRNAME, i.Name, c.Name, c.Direction,"
                    + " k.ForeignCurrencyFix, k.IsSellOperator from GP_OPERATOR o, GP_SETTLEMODE m, CP_DLR d, CP_DLRADR a, CP_Item i,"
                    + " ERA_CashItem c, ERA_Account k where o.Code='B9T1' and m.Code='B9T1' and d.Code='B9T1' and a.ID=d.ID"
                    + " and i.Code='B9T1' and c.Code='B9T1' and k.Code='B9T1'", env);
            assertEquals(1, rows.bkSize());
            rows.bkFirst();
            assertEquals("张三", rows.bkGetString(1));
            assertEquals("现金", rows.bkGetString(2));
            assertEquals("华东公司", rows.bkGetString(3));
            assertEquals("升级未设置地址", rows.bkGetString(4)); // the address the upgrade gives an empty one
            assertEquals("厂房", rows.bkGetString(5));
            assertEquals("销售收到的现金", rows.bkGetString(6));
            assertEquals(1, rows.bkGetInt(7)); // Flow 0: inflow
            assertEquals(1, rows.bkGetInt(8)); // WBHS: foreign currency
            assertEquals(1, rows.bkGetInt(9)); // TaxFZZ with TRType 1: sales tax
            rows = BillMidLib.MBillContext_DBQuery("select a.Ana, a.DealerID from ERA_AccountAna a, ERA_Account k where a.ID=k.ID"
                    + " and k.Code='B9T2' and k.IsDealer=1", env);
            assertEquals(1, rows.bkSize()); // WLFZZ: one dealer row
            rows.bkFirst();
            assertEquals(1, rows.bkGetInt(1));
            assertEquals(-1, rows.bkGetInt(2));
        } finally {
            modDBAccess.Close();
            BillMidLib.MBillContext_DBQuery("delete from GP_OPERATOR where Code='B9T1'", env);
            BillMidLib.MBillContext_DBQuery("delete from GP_SETTLEMODE where Code='B9T1'", env);
            for (String table : new String[] { "CP_DLRDTL", "CP_DLRADR", "CP_DLRBANK" }) {
                BillMidLib.MBillContext_DBQuery("delete from " + table + " where ID in (select ID from CP_DLR where Code='B9T1')", env);
            }
            BillMidLib.MBillContext_DBQuery("delete from ERA_AccountAna where ID in (select ID from ERA_Account where Code='B9T2')", env);
            BillMidLib.MBillContext_DBQuery("delete from ERA_Account where Code='B9T2'", env);
            for (String table : new String[] { "CP_DLR", "CP_Item", "ERA_CashItem", "ERA_Account" }) {
                BillMidLib.MBillContext_DBQuery("delete from " + table + " where Code='B9T1'", env);
            }
            server.stop();
        }
    }
}
