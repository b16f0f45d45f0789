package com.vellelia.myerp.billui.function;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.midproxy.RequestFactory;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.mid.proxy.core.MidSrvMain;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mortbay.jetty.Server;

/**
 * The operator list of a chosen server and data source (GetOperatorList and the like), read through
 * the client's Env against a real middle tier.
 */
class OperatorTest {

    private static Server server;
    private static int port;
    private static Env env;

    @BeforeAll
    static void startMiddleTier() throws Exception {
        // the licence check that the middle tier runs on a count of calls
        System.setProperty("3490134879492992357", "linux");
        // the client's shared Env, made before the middle tier's start, as in SystemMenuTest
        env = App.getLocalGlobalEnv();
        server = MidSrvMain.start(0, "src/main/webapp");
        DataConstant.STARTWITHAPP = true;
        Request.FACTORY = new RequestFactory();
        port = server.getConnectors()[0].getLocalPort();
        env.setService("yigo");
    }

    @AfterAll
    static void stopMiddleTier() throws Exception {
        server.stop();
    }

    @Test
    void theEnvKeepsItsServerAndDBTypeAfterListingAnotherServer() throws Throwable {
        env.setServer("127.0.0.1:" + port);
        env.setDSN("MYERP");
        env.setDBType(0);

        assertEquals(1, Operator.getInstance("localhost:" + port, "MYERP", env).getIdByCode("administrator"));
        assertEquals(-1, Operator.getInstance("localhost:" + port, "MYERP", env).getIdByCode("o'brien"), "a code with an apostrophe is looked up");

        assertEquals("MYERP", env.getDSN());
        assertEquals("127.0.0.1:" + port, env.getServer());
        assertEquals(0, env.getDBType());
    }
}
