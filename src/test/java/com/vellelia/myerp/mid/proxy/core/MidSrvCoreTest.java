package com.vellelia.myerp.mid.proxy.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.midproxy.RequestFactory;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.BKMSysBase;
import com.vellelia.myerp.exception.BKError;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mortbay.jetty.Server;

/** Client calls go over HTTP to MidSrvCore and the middle tier's answers come back. */
class MidSrvCoreTest {

    private static Server server;
    private static Env env;

    @BeforeAll
    static void startMiddleTier() throws Exception {
        // the licence check that the middle tier runs on a count of calls
        System.setProperty("3490134879492992357", "linux");
        // The middle tier as MidSrvMain starts it: the web application with its start-up listener.
        server = MidSrvMain.start(0, "src/main/webapp");
        // This JVM is the client too: the desktop client's mode and request factory (the web application
        // start set the in-process ones), so calls go over HTTP.
        DataConstant.STARTWITHAPP = true;
        Request.FACTORY = new RequestFactory();
        env = new Env();
        env.setServer("localhost:" + server.getConnectors()[0].getLocalPort());
        env.setService("yigo");
    }

    @AfterAll
    static void stopMiddleTier() throws Exception {
        server.stop();
    }

    @Test
    void clientCallReachesMiddleTierAndAnswerComesBack() {
        Request request = new Request("MidSrvCoreTest", "noSuchMethod", "no.such.MidDispatchImpl", env);
        request.addReturnString();
        RuntimeException e = assertThrows(RuntimeException.class, request::request);
        assertTrue(request.isServerResponse(), "the middle tier answered");
        StringBuilder chain = new StringBuilder();
        for (Throwable t = e; t != null; t = t.getCause()) {
            chain.append(t).append('\n');
        }
        assertTrue(chain.toString().contains("no.such.MidDispatchImpl"), chain.toString());
    }

    /** The login's role query (core.Login) is answered from the database that .ci/db.sh loads. */
    @Test
    void loginRolesComeFromTheDatabase() throws Throwable {
        BKRowSet rows = BKMSysBase.SysLoginV8_Query("select distinct r.id as id, r.code as code from GP_OPTRole p"
                + " left join GP_Roles r on p.roleid=r.id where p.optid in (select id from gp_operator"
                + " where upper(code)=upper('Administrator')) and r.status in(0,1)", env);
        assertEquals(1, rows.bkSize());
        rows.bkAbsolute(1);
        assertEquals("ADMIN", rows.bkGetString(2));
    }

    /** A request to the voucher module, dispatched by the class the voucher forms name. */
    private static Request era(String className, String methodName) {
        return new Request(className, methodName, "com.vellelia.myerp.midera.MidDispatchERA", env);
    }

    private static void execute(String... sqls) {
        Request request = era("VelleliaERADBSource_OdbcActivity", "Execute");
        request.addPara(0, sqls);
        request.request();
    }

    /**
     * The voucher calls of CGenVoucher: IN values (a String[], Integers) reach the server method,
     * and its REF Integer, OUT row sets and return value come back. The String[] call puts a bill's
     * voucher and a voucher model into the shipped voucher tables.
     */
    @Test
    void voucherCallsCarryInAndOutValuesBothWays() throws Exception {
        execute("delete from gp_externalvoucher where billid=7", "delete from ERA_ModelVoucherHead where BillID=5",
                "delete from ERA_ModelVoucherDtl where BillID=5",
                "insert into gp_externalvoucher (id, billid, voucherheadid) values (7, 7, 42)",
                "insert into ERA_ModelVoucherHead (BillID, IsDefault, BillTypeID, corpid, ModelName) values (5, 0, 3, 0, 'Sale')",
                "insert into ERA_ModelVoucherDtl (BillDtlID, BillID, AccountID) values (51, 5, '1122'), (52, 5, '6001')");
        try {
            Request count = era("ERAMidBiz2Vch_MBillData", "GetVchCountByBillID");
            count.addPara(0, 7);
            count.addPara(1, 0, (byte) 2);
            count.addReturnInt();
            count.request();
            assertEquals(42, count.getParaValue(1));
            assertEquals(1, count.getReturnValue());

            Request model = era("ERAMidBiz2Vch_MBillData", "GetVchModel");
            model.addPara(0, 0);
            model.addPara(1, new BKRowSet(), (byte) 1);
            model.addPara(2, new BKRowSet(), (byte) 1);
            model.addPara(3, -1);
            model.addPara(4, 5);
            model.addReturnBoolean();
            model.request();
            assertEquals(Boolean.TRUE, model.getReturnValue());
            BKRowSet head = (BKRowSet) model.getParaValue(1);
            BKRowSet dtl = (BKRowSet) model.getParaValue(2);
            head.bkFirst();
            assertEquals("Sale", head.bkGetString("ModelName"));
            assertEquals(2, dtl.bkSize());
        } finally {
            execute("delete from gp_externalvoucher where billid=7", "delete from ERA_ModelVoucherHead where BillID=5",
                    "delete from ERA_ModelVoucherDtl where BillID=5");
        }
    }

    /**
     * An error of the server side comes back in the error frame as the client's BKError with its
     * text and code; the Env that the call asks back (as the login does) is read past it.
     */
    @Test
    void serverErrorComesBackAsClientError() {
        Env callEnv = new Env();
        callEnv.setServer(env.getServer());
        callEnv.setService(env.getService());
        Request request = new Request("ERAMidBiz2Vch_MBillData", "NoSuchMethod",
                "com.vellelia.myerp.midera.MidDispatchERA", callEnv, true);
        request.addReturnInt();
        BKError e = assertThrows(BKError.class, request::request);
        assertEquals("没有找到实现类", e.getMessage());
        assertEquals(12345, e.getErrCode());
    }
}
