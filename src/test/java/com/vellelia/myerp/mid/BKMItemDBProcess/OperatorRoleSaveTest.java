package com.vellelia.myerp.mid.BKMItemDBProcess;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.itemservice.BKMItemDBProcess;
import com.vellelia.myerp.mid.proxy.core.MidSrvMain;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mortbay.jetty.Server;

/**
 * The operator form's saves (OperationSaveByID): an operator saved new without a role, then given one
 * on 修改 → 保存, whose role row comes from the client with an operator ID of the client's own (the form
 * had just saved a new item), has that row stored under the operator.
 */
class OperatorRoleSaveTest {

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
        env.setOperatorID(1);
        env.setRoleID(1);
        env.setRoleList("1");
    }

    @AfterAll
    static void stopMiddleTier() throws Exception {
        server.stop();
    }

    @Test
    void aRoleGivenOnALaterSaveIsStoredUnderTheOperator() throws Throwable {
        BillMidLib.MBillContext_DBQuery("delete from GP_OPERATOR where Code='ROLELATER'", env);
        RefParameter<BKRowSet[]> rst = new RefParameter<BKRowSet[]>();
        BKMItemDBProcess.operationOpenByID("Operator", -3, rst, env);
        BKRowSet operator = rst.getValue()[0];
        operator.bkInsertRow();
        operator.bkUpdateString("Code", "ROLELATER");
        operator.bkUpdateString("Name", "ROLELATER");
        operator.bkUpdateInt("NodeType", 0);
        int id = BKMItemDBProcess.operationSaveByID("Operator", rst, env);

        BKMItemDBProcess.operationOpenByID("Operator", id, rst, env);
        BKRowSet roles = rst.getValue()[1];
        roles.bkInsertRow();
        roles.bkUpdateInt("ID", id + 1000);
        roles.bkUpdateInt("OPTID", id - 1); // the client's own ID for the new item
        roles.bkUpdateInt("ROLEID", 1);
        BKMItemDBProcess.operationSaveByID("Operator", rst, env);

        BKRowSet saved = BillMidLib.MBillContext_DBQuery("select OPTID from GP_OPTROLE where ID=" + (id + 1000), env);
        saved.bkFirst();
        assertEquals(id, saved.bkGetInt("OPTID"));
    }
}
