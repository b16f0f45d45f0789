package com.vellelia.myerp.mid.proxy.core;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vellelia.myerp.common.SharedBundle;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.nio.SelectChannelConnector;
import org.mortbay.jetty.servlet.Context;
import org.mortbay.jetty.servlet.ServletHolder;

/** A client call goes over HTTP to MidSrvCore and the middle tier's answer comes back. */
class MidSrvCoreTest {

    @Test
    void clientCallReachesMiddleTierAndAnswerComesBack() throws Exception {
        // As MidSrvMain does: the middle tier finds its configuration under the web application.
        SharedBundle.setServerPath(new File("src/main/webapp").getCanonicalPath());
        Server server = new Server();
        SelectChannelConnector connector = new SelectChannelConnector();
        connector.setHost("localhost");
        connector.setPort(0);
        server.addConnector(connector);
        Context context = new Context(server, "/yigo");
        context.addServlet(new ServletHolder(new MidSrvCore()), "/srv.do");
        server.start();
        try {
            Env env = new Env();
            env.setServer("localhost:" + connector.getLocalPort());
            env.setService("yigo");
            Request request = new Request("MidSrvCoreTest", "noSuchMethod", "no.such.MidDispatchImpl", env);
            request.addReturnString();
            RuntimeException e = assertThrows(RuntimeException.class, request::request);
            assertTrue(request.isServerResponse(), "the middle tier answered");
            StringBuilder chain = new StringBuilder();
            for (Throwable t = e; t != null; t = t.getCause()) {
                chain.append(t).append('\n');
            }
            assertTrue(chain.toString().contains("no.such.MidDispatchImpl"), chain.toString());
        } finally {
            server.stop();
        }
    }
}
