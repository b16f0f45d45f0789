package com.vellelia.myerp.mid.BKMSysBase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.vellelia.myerp.common.EnvUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.proxy.core.MidSrvMain;
import com.vellelia.myerp.workflow.db.DBUtil;

import org.junit.jupiter.api.Test;
import org.mortbay.jetty.Server;

/**
 * GS_Lock through utilLock.addLock and freeLock, as GData.DBLock and DBUnlock and GNTPeriod.OpenAll take them.
 */
class UtilLockTest {

    @Test
    void aLockHeldByAnotherSessionNamesItsMachineAndOperatorAndAnOwnLockIsFreed() throws Throwable {
        // the licence check of the middle-tier calls (see DEVELOPERS.md)
        System.setProperty("3490134879492992357", "linux");
        Server server = MidSrvMain.start(0, "src/main/webapp");
        MBillContext context = new MBillContext(EnvUtil.createEnv(EnvUtil.getDefaultDSN()));
        boolean own = !DBUtil.isTableExist("GS_LOCK", context.getDBM());
        String[] cleanUp = { "delete from S_Login where SessionID in (-7301, -7302)", "delete from GS_Lock where SessionID in (-7301, -7302)" };
        try {
            if (own) {
                context.getDBM().executeUpdate("create table GS_Lock (SessionID int, CorpID int, LockObject varchar(100), LockID int, LockCount int)");
            }
            for (String sql : cleanUp) {
                context.getDBM().executeUpdate(sql);
            }
            context.getDBM().executeUpdate("insert into S_Login (SessionID, SessionMode, ComputerName, OperatorID) values"
                    + " (-7301, 1, 'PC-A', 1), (-7302, 1, 'PC-B', 2)");
            context.getDBM().executeUpdate("insert into GS_Lock (SessionID, CorpID, LockObject, LockID, LockCount) values (-7301, 1, 'ITEM', 5, 1)");
            context.getDBM().setComplete();
            context.getEnv().setSessionID(-7302);
            context.getEnv().setCorpID(1);
            BKError e = assertThrows(BKError.class, () -> new utilLock().addLock(context, "Item", 5, false));
            assertEquals(107, e.getErrCode());
            assertEquals("PC-A user on the machine and ADMINISTRATOR all data has been locked", e.getMessage());
            // a lock of its own is taken, then freed (its row deleted)
            new utilLock().addLock(context, "Item", 6, false);
            new utilLock().freeLock(context, "Item", 6, false);
            BKRowSet rst = context.getDBM().getResultSet("select count(*) from GS_Lock where SessionID=-7302");
            rst.bkFirst();
            assertEquals(0, rst.bkGetInt(1));
        } finally {
            for (String sql : cleanUp) {
                context.getDBM().executeUpdate(sql);
            }
            if (own) {
                context.getDBM().executeUpdate("drop table GS_Lock");
            }
            context.getDBM().setComplete();
            context.close();
            server.stop();
        }
    }
}
