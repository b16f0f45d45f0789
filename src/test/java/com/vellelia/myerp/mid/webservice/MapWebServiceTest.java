package com.vellelia.myerp.mid.webservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vellelia.myerp.common.SharedBundle;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.core.PwdEncryptor;
import com.vellelia.myerp.mid.proxy.core.MidSrvMain;

import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.mortbay.jetty.Server;

/**
 * A small SOAP client of the mobile web service (/ws/MapWebService): login, a SaleOrder saved and saved
 * again after it is loaded (MapWSSaveObject, MapWSLoadObject) and deleted (MapWSDeleteObject), a service that is not
 * configured, a Material saved and loaded, and logout.
 */
class MapWebServiceTest {

    private static String url;

    private static String call(String operation, String args) throws Exception {
        String envelope = "<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
                + "<S:Body><m:" + operation + " xmlns:m=\"http://webservice.mid.myerp.vellelia.com/\">" + args + "</m:"
                + operation + "></S:Body></S:Envelope>";
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        conn.getOutputStream().write(envelope.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A service call; its JSON answer. */
    private static String invoke(String service, String... params) throws Exception {
        StringBuilder args = new StringBuilder("<arg0>" + service + "</arg0><arg1>zh</arg1>");
        for (String param : params) {
            args.append("<arg2 xsi:type=\"xs:string\">").append(param.replace("&", "&amp;").replace("<", "&lt;")).append("</arg2>");
        }
        String answer = call("invokeService", args.toString());
        Matcher m = Pattern.compile("<return[^>]*>(.*)</return>", Pattern.DOTALL).matcher(answer);
        assertTrue(m.find(), answer);
        return m.group(1).replace("&quot;", "\"");
    }

    @Test
    void loginThenSaveLoadAndSaveASaleOrder() throws Throwable {
        System.setProperty("3490134879492992357", "linux");
        Server server = MidSrvMain.start(0, "src/main/webapp");
        url = "http://localhost:" + server.getConnectors()[0].getLocalPort() + "/yigo/ws/MapWebService";
        CookieHandler.setDefault(new CookieManager());
        try {
            // The password as the client sends it (LogInUI.ini PwdType=0).
            Env env = new Env();
            env.setPWDType(0);
            String login = call("login", "<arg0>ADMINISTRATOR</arg0><arg1>" + PwdEncryptor.encryptPWD("test", env)
                    + "</arg1><arg2>test client</arg2><arg3></arg3>");
            assertTrue(login.contains("|MYERP|"), login);

            // A new order of the shipped corporation (the sale balance posts its date, corporation, line and amount).
            String saved = invoke("MapWSSaveObject", "{\"Key\":\"BillDocument\",\"m_sObjectKey\":\"SaleOrder\",\"BillID\":0,"
                    + "\"rstDatas\":[{\"Key\":\"RowSet\",\"tableIndex\":1,\"rows\":[{\"No\":\"WS-1\",\"BillDate\":\"2026-12-01\","
                    + "\"CorpID\":999,\"Customer\":\"first\",\"_RowFlag\":\"insert\"}]},{\"Key\":\"RowSet\",\"tableIndex\":2,"
                    + "\"rows\":[{\"MaterialID\":-1,\"Qty\":2,\"Price\":3,\"Amount\":6,\"_RowFlag\":\"insert\"}]}]}");
            Matcher m = Pattern.compile("\"BillID\":(\\d+)").matcher(saved);
            assertTrue(m.find(), saved);
            int billID = Integer.parseInt(m.group(1));

            String loaded = invoke("MapWSLoadObject", "SaleOrder", String.valueOf(billID), "");
            assertTrue(loaded.contains("\"CUSTOMER\":\"first\"") && loaded.contains("\"QTY\":\"2\""), loaded);
            invoke("MapWSSaveObject", loaded.replace("\"CUSTOMER\":\"first\"", "\"_RowFlag\":\"update\",\"CUSTOMER\":\"second\""));

            // A Material (its saved and loaded rows widen to the tree columns) lands in the tree as the client puts it.
            saved = invoke("MapWSSaveObject", "{\"Key\":\"BillDocument\",\"m_sObjectKey\":\"Material\",\"BillID\":0,"
                    + "\"rstDatas\":[{\"Key\":\"RowSet\",\"tableIndex\":1,\"rows\":[{\"Code\":\"" + billID + "\",\"Name\":\"ws\",\"_RowFlag\":\"insert\"}]}]}");
            m = Pattern.compile("\"BillID\":(\\d+)").matcher(saved);
            assertTrue(m.find(), saved);
            String material = invoke("MapWSLoadObject", "Material", m.group(1), "");
            assertTrue(material.contains("\"CODE\":\"" + billID + "\""), material);

            try (Connection conn = DriverManager.getConnection(SharedBundle.getProperties("server.db.MYERP.url", false),
                    SharedBundle.getProperties("server.db.MYERP.user", false),
                    SharedBundle.getProperties("server.db.MYERP.pass", false))) {
                ResultSet rs = conn.createStatement().executeQuery("select h.Customer, count(d.BillDtlID) from T_SALEORDERHEAD h"
                        + " join T_SALEORDERDTL d on d.BillID = h.BillID where h.BillID = " + billID + " group by h.Customer");
                assertTrue(rs.next());
                assertEquals("second", rs.getString(1));
                assertEquals(1, rs.getInt(2));
                rs = conn.createStatement().executeQuery("select Level, ParentID, TRight - TLeft from T_MATERIAL where ID = " + m.group(1));
                assertTrue(rs.next());
                assertEquals("1 0 1", rs.getInt(1) + " " + rs.getInt(2) + " " + rs.getInt(3));
            }
            // The order goes again (its sale balance posting with it).
            assertEquals("true", invoke("MapWSDeleteObject", "SaleOrder", String.valueOf(billID)));

            String unknown = call("invokeService", "<arg0>NoSuchService</arg0><arg1>zh</arg1>");
            assertTrue(unknown.contains("<faultstring>没有配置服务:NoSuchService</faultstring>"), unknown);
        } finally {
            // A session left open would refuse the operator's next login from another computer.
            assertTrue(call("logout", "<arg0></arg0>").contains(">true</return>"));
            server.stop();
        }
    }
}
