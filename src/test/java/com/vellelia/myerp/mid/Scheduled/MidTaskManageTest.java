package com.vellelia.myerp.mid.Scheduled;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vellelia.myerp.common.SharedBundle;
import com.vellelia.myerp.mid.proxy.core.MidSrvMain;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;
import org.mortbay.jetty.Server;

/** The shipped ScheduledTask table starts the scheduler with the middle tier, and its valid tasks are scheduled. */
class MidTaskManageTest {

    @Test
    void validTaskIsScheduledAtStart() throws Exception {
        // the licence check that the middle tier runs on a count of calls
        System.setProperty("3490134879492992357", "linux");
        Server server = MidSrvMain.start(0, "src/main/webapp");
        try (Connection conn = DriverManager.getConnection(SharedBundle.getProperties("server.db.MYERP.url", false),
                SharedBundle.getProperties("server.db.MYERP.user", false),
                SharedBundle.getProperties("server.db.MYERP.pass", false))) {
            // The first start made the table of the solution; the next start reads the task.
            conn.createStatement().execute("delete from SCM_SCHEDULEDTASK where BillID = 9901");
            conn.createStatement().execute("delete from SCM_SCHEDULEDTASKLOG where TaskID = 9901");
            conn.createStatement().execute("insert into SCM_SCHEDULEDTASK (BillID, TaskKey, TaskName, CronExpression,"
                    + " Formula, UserCode, RoleCode, Status, Description, PerformStatus) values (9901, 'testtick',"
                    + " 'test tick', '0 0 0 1 1 ? 2099', '1', 'ADMINISTRATOR', '', 'valid', '', '')");
            try {
                server.stop();
                server = MidSrvMain.start(0, "src/main/webapp");
                ResultSet rs = conn.createStatement().executeQuery("select PerformStatus from SCM_SCHEDULEDTASK where BillID = 9901");
                assertTrue(rs.next());
                assertEquals("Y", rs.getString(1));
                rs = conn.createStatement().executeQuery("select TaskKey from SCM_SCHEDULEDTASKLOG where TaskID = 9901");
                assertTrue(rs.next());
                assertEquals("testtick__MYERP", rs.getString(1));
            } finally {
                conn.createStatement().execute("delete from SCM_SCHEDULEDTASK where BillID = 9901");
                conn.createStatement().execute("delete from SCM_SCHEDULEDTASKLOG where TaskID = 9901");
            }
        } finally {
            server.stop();
        }
    }
}
