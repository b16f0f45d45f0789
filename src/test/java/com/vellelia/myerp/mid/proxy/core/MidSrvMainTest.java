package com.vellelia.myerp.mid.proxy.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vellelia.myerp.common.SharedBundle;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;
import org.mortbay.jetty.Server;

/** The middle tier's start creates the tables of the shipped solution in the database that .ci/db.sh loads. */
class MidSrvMainTest {

    @Test
    void startCreatesTheSolutionTables() throws Exception {
        // the licence check that the middle tier runs on a count of calls
        System.setProperty("3490134879492992357", "linux");
        Server server = MidSrvMain.start(0, "src/main/webapp");
        assertNotNull(server, "the web application started");
        try (Connection conn = DriverManager.getConnection(SharedBundle.getProperties("server.db.MYERP.url", false),
                SharedBundle.getProperties("server.db.MYERP.user", false),
                SharedBundle.getProperties("server.db.MYERP.pass", false))) {
            // The dictionary Material gets its default row.
            ResultSet rs = conn.createStatement().executeQuery("select Code, Name from T_MATERIAL where ID = -1");
            assertTrue(rs.next());
            assertEquals("#", rs.getString(1));
            assertEquals("未指定", rs.getString(2));
            // The bill SaleOrder: its detail table with the lookup column of the dictionary field Material.
            rs = conn.createStatement().executeQuery("select BillID, MaterialID, Qty from T_SALEORDERDTL");
            assertEquals(3, rs.getMetaData().getColumnCount());
        } finally {
            server.stop();
        }
    }
}
