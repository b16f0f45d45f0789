package com.vellelia.myerp.dev.mid;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vellelia.myerp.mid.proxy.core.MidSrvMain;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.mortbay.jetty.Server;

/** The solution's custom Java (Module/SCM/Java/source) is compiled at the middle tier's start and called by an expression. */
class MidInvokeDynamicMethodTest {

    @Test
    void customClassIsCompiledAtStartAndCalled() throws Exception {
        // the licence check that the middle tier runs on a count of calls
        System.setProperty("3490134879492992357", "linux");
        Server server = MidSrvMain.start(0, "src/main/webapp");
        try (InputStream in = new URL("http://localhost:" + server.getConnectors()[0].getLocalPort()
                + "/yigo/rfc.do?__out=1&__exp=custom.Greeting.hello(%2522Yigo%2522)").openStream()) {
            assertEquals("Hello, Yigo!", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } finally {
            server.stop();
        }
    }
}
