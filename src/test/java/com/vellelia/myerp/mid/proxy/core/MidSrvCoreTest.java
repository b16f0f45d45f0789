package com.vellelia.myerp.mid.proxy.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vellelia.myerp.common.SharedBundle;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.BKMSysBase;

import java.io.File;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.nio.SelectChannelConnector;
import org.mortbay.jetty.servlet.Context;
import org.mortbay.jetty.servlet.ServletHolder;

/** Client calls go over HTTP to MidSrvCore and the middle tier's answers come back. */
class MidSrvCoreTest {

    private static Server server;
    private static Env env;

    @BeforeAll
    static void startMiddleTier() throws Exception {
        // As MidSrvMain does: the middle tier finds its configuration under the web application.
        SharedBundle.setServerPath(new File("src/main/webapp").getCanonicalPath());
        server = new Server();
        SelectChannelConnector connector = new SelectChannelConnector();
        connector.setHost("localhost");
        connector.setPort(0);
        server.addConnector(connector);
        Context context = new Context(server, "/yigo");
        context.addServlet(new ServletHolder(new MidSrvCore()), "/srv.do");
        server.start();
        env = new Env();
        env.setServer("localhost:" + connector.getLocalPort());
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
}
