package com.vellelia.myerp.mid.proxy.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vellelia.myerp.common.SharedBundle;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Base64;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mortbay.jetty.Server;

/** The web application's other doors as web.xml registers them: rfc.do, searchlist.do, macro.do and the search page. */
class MidSrvWebDoorsTest {

    private static Server server;
    private static String base;

    @BeforeAll
    static void startMiddleTier() throws Exception {
        // The login behind the licence check (only in tests).
        System.setProperty("3490134879492992357", "linux");
        server = MidSrvMain.start(0, "src/main/webapp");
        base = "http://localhost:" + server.getConnectors()[0].getLocalPort() + "/yigo/";
        // The session cookie of the web login goes with the next call.
        CookieHandler.setDefault(new CookieManager());
    }

    @AfterAll
    static void stopMiddleTier() throws Exception {
        server.stop();
    }

    private static String call(String path, String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(base + path).openConnection();
        if (body != null) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "text/plain");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        try (InputStream in = conn.getInputStream()) {
            in.transferTo(answer);
        }
        return answer.toString(StandardCharsets.UTF_8);
    }

    /** The RFC menu of a session logged in through an RFC expression is the shipped menu. */
    @Test
    void rfcMenuOfALoggedInSession() throws Exception {
        // The expression is URL-decoded once more by MidSrvRFC: its quotes go encoded twice.
        String sid = call("rfc.do?__out=1&__exp=WebLogin(%2522ADMINISTRATOR%2522,%2522test%2522)", null);
        assertTrue(sid.contains("|MYERP|") && !sid.endsWith("|0"), sid);
        String menu = call("rfc.do?__opt=getallmenu", null);
        call("rfc.do?__exp=WebLogout()", null);
        assertTrue(menu.contains("command=\"SaleOrder\"") && menu.contains("command=\"Material\""), menu);
    }

    /** The RFC answers non-ASCII text in UTF-8, the encoding it reads its parameters in. */
    @Test
    void rfcAnswersChineseInUtf8() throws Exception {
        // The expression "中文", URL-encoded twice as MidSrvRFC decodes it once more.
        assertEquals("中文", call("rfc.do?__out=1&__exp=%2522%25E4%25B8%25AD%25E6%2596%2587%2522", null));
    }

    /** The RFC convertBIConfig turns the cubes of BIReports/BIEap.xml into the analysis schema BISchema.xml beside it. */
    @Test
    void rfcConvertsTheBICubesIntoTheAnalysisSchema() throws Exception {
        Path schema = Path.of("src/main/webapp/WEB-INF/config/Module/SCM/BIReports/BISchema.xml");
        Files.deleteIfExists(schema);
        call("rfc.do?__out=1&__exp=WebLogin(%2522ADMINISTRATOR%2522,%2522test%2522)", null);
        String answer = call("rfc.do?__opt=convertBIConfig", null);
        call("rfc.do?__exp=WebLogout()", null);
        String cubes = Files.readString(schema);
        assertTrue(cubes.contains("<Cube") && cubes.contains("T_SALEORDERDTL") && cubes.contains("MATERIALID"), answer + cubes);
    }

    @Test
    void searchListAnswersRowsOfAShippedTable() throws Exception {
        String sql = Base64.getEncoder().encodeToString("select Code, Name from T_MATERIAL".getBytes());
        String table = call("searchlist.do?sql=" + sql + "&searchStr=&currpage=0&numperpage=10&fields=Code,Name"
                + "&names=Code,Name&widths=50,100", null);
        assertTrue(table.contains("<td width=\"50\">#</td><td width=\"100\">未指定</td>"), table);
    }

    /** The search page's tags (compiled by the JSP engine) render the search form and the rows of their query. */
    @Test
    void searchPageRendersTheSearchFormAndRows() throws Exception {
        String page = call("web/search/search.jsp", null);
        assertTrue(page.contains("<form id=\"searchForm\" action=\"/yigo/web/search/search.jsp\"")
                && page.contains("<td width=\"200\">未指定</td>"), page);
    }

    /** The macro door evaluates its body as a UI expression (the metadata loaded by WebFilter at start). */
    @Test
    void macroEvaluatesTheExpressionForItsEffect() throws Exception {
        try (Connection conn = DriverManager.getConnection(SharedBundle.getProperties("server.db.MYERP.url", false),
                SharedBundle.getProperties("server.db.MYERP.user", false),
                SharedBundle.getProperties("server.db.MYERP.pass", false))) {
            conn.createStatement().execute("create table if not exists t_macrotest (v varchar(20))");
            try {
                conn.createStatement().execute("delete from t_macrotest");
                call("macro.do", "DBSql(\"insert into t_macrotest values ('macro')\")");
                ResultSet rs = conn.createStatement().executeQuery("select v from t_macrotest");
                assertTrue(rs.next());
                assertEquals("macro", rs.getString(1));
            } finally {
                conn.createStatement().execute("drop table t_macrotest");
            }
        }
    }
}
