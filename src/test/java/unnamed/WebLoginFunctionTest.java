package unnamed;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vellelia.myerp.mid.proxy.core.MidSrvMain;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.mortbay.jetty.Server;

/** The RFC web login (WebLogin) checks the password against the operator's (APPROVER, password test). */
class WebLoginFunctionTest {

    private static String login(String base, String password) throws Exception {
        // The expression is URL-decoded once more by MidSrvRFC: its quotes go encoded twice.
        try (InputStream in = new URL(base + "rfc.do?__out=1&__exp=WebLogin(%2522APPROVER%2522,%2522" + password + "%2522)").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    void aWrongPasswordIsRefusedAndTheRightOneLogsIn() throws Exception {
        // The login behind the licence check (only in tests).
        System.setProperty("3490134879492992357", "linux");
        Server server = MidSrvMain.start(0, "src/main/webapp");
        try {
            String base = "http://localhost:" + server.getConnectors()[0].getLocalPort() + "/yigo/";
            String wrong = login(base, "wrong");
            assertTrue(wrong.contains("wrong password"), wrong);
            String right = login(base, "test");
            assertTrue(right.contains("|MYERP|") && !right.endsWith("|0"), right);
        } finally {
            server.stop();
        }
    }
}
