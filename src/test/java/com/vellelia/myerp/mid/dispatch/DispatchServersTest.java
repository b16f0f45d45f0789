package com.vellelia.myerp.mid.dispatch;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.BKMSysBase;
import com.vellelia.myerp.mid.web.util.MidUIStub;
import com.vellelia.myerp.mid.web.util.WebContext;

import java.io.File;
import java.net.ServerSocket;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import unnamed.RequestFactoryImpl;

/**
 * The RMI and socket middle tiers as their main methods start them (server path from the setting
 * server.path), and a client whose setting server.method chooses the transport (Request.TYPE):
 * the login's role list comes back through each.
 */
class DispatchServersTest {

    @BeforeAll
    static void settings() throws Exception {
        // the licence check that the middle tier runs on a count of calls
        System.setProperty("3490134879492992357", "linux");
        System.setProperty("server.path", new File("src/main/webapp").getCanonicalPath());
    }

    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** The client as the web tier sets it up: its constants, request factory and stub. */
    private static String loginRole(String method, String server) throws Throwable {
        System.setProperty("server.method", method);
        WebContext.initConstant();
        Request.FACTORY = new RequestFactoryImpl();
        ContextUtil.stub = new MidUIStub();
        Env.setGServer(server);
        Env env = new Env();
        BKRowSet rows = BKMSysBase.SysLoginV8_Query("select distinct r.id as id, r.code as code from GP_OPTRole p"
                + " left join GP_Roles r on p.roleid=r.id where p.optid in (select id from gp_operator"
                + " where upper(code)=upper('Administrator')) and r.status in(0,1)", env);
        assertEquals(1, rows.bkSize());
        rows.bkAbsolute(1);
        return rows.bkGetString(2);
    }

    @Test
    void loginRolesThroughRMI() throws Throwable {
        int port = freePort();
        RMIDispatchServer.main(new String[] { String.valueOf(port) });
        assertEquals("ADMIN", loginRole("RMI", "localhost:" + port));
    }

    @Test
    void loginRolesThroughSocket() throws Throwable {
        int port = freePort();
        BIODispatchServer.main(new String[] { "localhost", String.valueOf(port) });
        assertEquals("ADMIN", loginRole("BIO", "localhost:" + port));
    }
}
