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

/** 操作员 and 结算方式 of the B9 upgrade (frmUpgrade.commit), from an Access file into GP_OPERATOR and GP_SETTLEMODE. */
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
        }
        try {
            modUpgrade.InitForUpgrade(mdb, "");
            modUpgrade.ImportOperator();
            modUpgrade.ImportSettleMode();
            BKRowSet rows = BillMidLib.MBillContext_DBQuery("select o.Name, m.Name from GP_OPERATOR o, GP_SETTLEMODE m"
                    + " where o.Code='B9T1' and m.Code='B9T1'", env);
            assertEquals(1, rows.bkSize());
            rows.bkFirst();
            assertEquals("张三", rows.bkGetString(1));
            assertEquals("现金", rows.bkGetString(2));
        } finally {
            modDBAccess.Close();
            BillMidLib.MBillContext_DBQuery("delete from GP_OPERATOR where Code='B9T1'", env);
            BillMidLib.MBillContext_DBQuery("delete from GP_SETTLEMODE where Code='B9T1'", env);
            server.stop();
        }
    }
}
