package com.vellelia.myerp.tools.UpgradeFromOpen9K;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.mid.proxy.core.MidSrvMain;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.mortbay.jetty.Server;

/**
 * The Open9000 upgrade's writes (frmSetting.commit): 币种, 部门, 人员, 项目类别, 项目, 结算方式, 仓库, 科目, 凭证类别, 银行账号,
 * 计量单位 and 期初余额 into GP_Currency, CP_Department, CP_EMPLOYEE, CP_ITEMTYPE, CP_Item, GP_SETTLEMODE, CP_WAREHOUSE,
 * ERA_Account (with its analysis rows ERA_AccountAna), ERA_VoucherType, ERA_FundDic, CP_MEASUREUNIT and ERA_GLInitHead/ERA_GLInitDtl.
 * No DB2 runs here: the DB2 driver loads and its connection is refused; an H2 database then stands in for the source.
 */
class ModUpgradeTest {

    @Test
    void importsDictionariesAndOpeningBalances() throws Throwable {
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
        assertFalse(modDBFunction.Init("O9K", 0, "", "")); // jcc loads; nothing listens on localhost:50000
        Connection src = DriverManager.getConnection("jdbc:h2:mem:o9k;MODE=DB2", "sa", "");
        try (Statement s = src.createStatement()) {
            s.execute("create table cp_baseinf (corpid int, subsyscode varchar(10), code varchar(40), \"VALUE\" varchar(40))");
            String dict = "(id int, corpid int, code varchar(20), name varchar(40), foreignname varchar(40), notes varchar(40),"
                    + " foreignnotes varchar(40)";
            for (String table : new String[] { "GP_CURRENCY", "GP_SETTLEMODE", "CP_Department", "CP_ITEMTYPE", "CP_WAREHOUSE" }) {
                s.execute("create table " + table + dict + ")");
                s.execute("insert into " + table + " values (1, 1, 'O9T1', '一号', null, null, null)");
            }
            s.execute("create table CP_VOUCHERTYPE " + dict + ", shortname varchar(20), voucherformat varchar(1))");
            s.execute("insert into CP_VOUCHERTYPE values (1, 1, 'O9T1', '记', null, null, null, null, 'V')");
            s.execute("create table CP_EMPLOYEE " + dict + ", departmentid int)");
            s.execute("insert into CP_EMPLOYEE values (1, 1, 'O9T1', '张三', null, null, null, 1)");
            s.execute("create table CP_BANKACCOUNT (id int, corpid int, code varchar(20), name varchar(40), foreignname varchar(40),"
                    + " bankaccountnum varchar(40), currencyid int)");
            s.execute("insert into CP_BANKACCOUNT values (1, 1, 'O9T1', '工行', null, '6222', 0)");
            s.execute("create table cp_materialunit (id int, name varchar(20), foreignname varchar(20), notes varchar(20),"
                    + " foreignnotes varchar(20))");
            s.execute("insert into cp_materialunit values (1, 'O9箱', null, null, null)");
            s.execute("create table CP_ITEM " + dict + ", shortname varchar(20), nodetype int, itemtypeid int)");
            s.execute("insert into CP_ITEM values (1, 1, 'O9T1', '厂房', null, null, null, '厂', 0, 1)");
            s.execute("create table CP_Account " + dict + ", nodetype int, type varchar(1), direction varchar(1), assist_hs varchar(6),"
                    + " typefc_hs varchar(1), isquantity varchar(1), assistinf varchar(4))");
            s.execute("insert into CP_Account values (1, 1, 'O9T1', '库存现金', null, null, null, 0, 'A', 'D', '000000', 'N', 'N', '0000'),"
                    + " (2, 1, 'O9T2', '应收账款', null, null, null, 0, 'A', 'D', '100000', 'N', 'N', '0000')");
            s.execute("create table GL_BALANCE (periodid int, corpid int, accountid int, debitmoneybal decimal(16,2),"
                    + " creditmoneybal decimal(16,2), departmentid int, dealerid int, itemid int, employeeid int, materialid int,"
                    + " warehouseid int, currencyid int)");
            s.execute("insert into GL_BALANCE values (-1, 1, 1, 500, 0, 0, 0, 0, 0, 0, 0, 0), (-1, 1, 2, 300, 100, 1, 0, 0, 0, 0, 0, 0)");
        }
        Field cnn = modDBFunction.class.getDeclaredField("m_cnn"); // the open connection that Init keeps for its name
        cnn.setAccessible(true);
        cnn.set(null, src);
        try {
            modUpgradeGL.InitForUpgrade("O9K", 1, 1, 0, "", "", env); // codeset 1: UTF-8, as H2 hands out its text
            modUpgradeBiz.InitForUpgrade(1);
            modUpgradeGL.ImportCurrency(env);
            modUpgradeGL.ImportDepartment(env);
            modUpgradeGL.ImportEmployee(env);
            modUpgradeGL.ImportItemType(env);
            modUpgradeGL.ImportItem(env);
            modUpgradeGL.ImportSettleMode(env);
            modUpgradeGL.ImportWareHouse(env);
            modUpgradeGL.ImportAccount(env);
            modUpgradeGL.ImportVoucherType(env);
            modUpgradeGL.ImportBankAccount(env);
            modUpgradeBiz.ImportUnit(env);
            modUpgradeGL.ImportQCYE(env);
            BKRowSet rows = BillMidLib.MBillContext_DBQuery("select d.Name, t.Name, w.Name, b.BankAccountNum, u.Code, d.ID, v.ShortName"
                    + " from CP_Department d, CP_EMPLOYEE e, CP_ITEMTYPE t, CP_WAREHOUSE w, ERA_FundDic b, CP_MEASUREUNIT u,"
                    + " GP_Currency c, GP_SETTLEMODE m, ERA_VoucherType v where d.Code='O9T1' and e.Code='O9T1'"
                    + " and e.DEPARTMENTID=d.ID and t.Code='O9T1' and w.Code='O9T1' and b.Code='O9T1' and u.Name='O9箱'"
                    + " and c.Code='O9T1' and m.Code='O9T1' and v.Code='O9T1'", env);
            assertEquals(1, rows.bkSize());
            rows.bkFirst();
            assertEquals("一号", rows.bkGetString(1));
            assertEquals("一号", rows.bkGetString(2));
            assertEquals("一号", rows.bkGetString(3));
            assertEquals("6222", rows.bkGetString(4));
            assertEquals("0502", rows.bkGetString(5)); // the first unit's code
            int department = rows.bkGetInt(6);
            assertEquals("记", rows.bkGetString(7)); // an empty short name: the name
            rows = BillMidLib.MBillContext_DBQuery("select i.ShortName, a.Ana, a.DepartmentID from CP_Item i, CP_ITEMTYPE t,"
                    + " ERA_Account k, ERA_AccountAna a where i.Code='O9T1' and t.Code='O9T1' and i.ItemTypeID=t.ID and k.Code='O9T2'"
                    + " and k.IsDepartment=1 and a.ID=k.ID", env);
            assertEquals(1, rows.bkSize());
            rows.bkFirst();
            assertEquals("厂", rows.bkGetString(1));
            assertEquals(5, rows.bkGetInt(2)); // ASSIST_HS 100000: a department row
            assertEquals(-1, rows.bkGetInt(3));
            rows = BillMidLib.MBillContext_DBQuery("select h.Source, l.NativeMoney, l.VDirection, l.PeriodID, l.DepartmentID"
                    + " from ERA_GLInitHead h, ERA_GLInitDtl l where l.BillID=h.BillID and h.CorpID=999 order by h.Source", env);
            assertEquals(2, rows.bkSize());
            rows.bkFirst();
            assertEquals(0, rows.bkGetInt(1)); // no analysis: GLInit
            assertEquals(500, rows.bkGetInt(2));
            assertEquals(-1, rows.bkGetInt(4));
            rows.bkNext();
            assertEquals(1, rows.bkGetInt(1)); // by department: GLInitEx
            assertEquals(200, rows.bkGetInt(2));
            assertEquals(1, rows.bkGetInt(3));
            assertEquals(department, rows.bkGetInt(5));
        } finally {
            modDBFunction.Close();
            BillMidLib.MBillContext_DBQuery("delete from ERA_GLInitDtl where BillID in (select BillID from ERA_GLInitHead where CorpID=999)", env);
            BillMidLib.MBillContext_DBQuery("delete from ERA_GLInitHead where CorpID=999", env);
            BillMidLib.MBillContext_DBQuery("delete from ERA_AccountAna where ID in (select ID from ERA_Account where Code='O9T2')", env);
            BillMidLib.MBillContext_DBQuery("delete from ERA_Account where Code in ('O9T1','O9T2')", env);
            for (String table : new String[] { "GP_Currency", "GP_SETTLEMODE", "ERA_VoucherType", "CP_Department", "CP_EMPLOYEE",
                    "CP_ITEMTYPE", "CP_Item", "CP_WAREHOUSE", "ERA_FundDic" }) {
                BillMidLib.MBillContext_DBQuery("delete from " + table + " where Code='O9T1'", env);
            }
            BillMidLib.MBillContext_DBQuery("delete from CP_MEASUREUNIT where Name='O9箱'", env);
            server.stop();
        }
    }
}
