/*
 * Purges timed-out login sessions through the given bill context when run as a Callable. call()
 * delegates to cleanDeadSessions, which lets a login center intercept the job, reloads the
 * timeout, takes three SQL statements from the DBManager, logs the timed-out session IDs through
 * LoginLogger and runs the deletes. The context is closed on every exit.
 */
package unnamed;

import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EnvUtil;
import com.vellelia.myerp.common.intf.ILoginCenter;
import com.vellelia.myerp.common.intf.IntfType;
import com.vellelia.myerp.common.io.CloseUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BKMSysBase.SysLoginProduct;
import com.vellelia.myerp.mid.BKMSysBase.SysLoginV8;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class DeadSessionCleaner implements Callable {
  
  private MBillContext context;


   public DeadSessionCleaner (MBillContext context) {
    super();
    this.context = context;
  }

  private Throwable cleanDeadSessions() {
    try {
      ILoginCenter loginCenter = EnvUtil.getLoginCenter();
      if (loginCenter != null) {
        // An INTERCEPT result means the login center handled the cleanup: null is returned without
        // touching the database, and the finally block still closes the context.
        if (loginCenter.clearDeadSession(this.context) == IntfType.INTERCEPT) {
          return null;
        }
      }

      SysLoginV8.setOverTime(SysLoginV8.loadOverTime());
      DBManager dbm = this.context.getDBM();
      if (dbm.getEnumDBType() != EnumDBType.edbtOracle) {
        dbm.getConnection().setTransactionIsolation(1);
      }
      String[] sqls = dbm.getClearDeadSession(SysLoginV8.getOverTime());

      try {
        // sqls[2] lists the timed-out session IDs. Each one is removed from product logins and
        // collected for a single logSessionTimeout call, which runs even when the list is empty.
        BKRowSet resultSet = dbm.getResultSet(sqls[2]);
        resultSet.bkFirst();
        ArrayList sessionIds = new ArrayList();

        while (!resultSet.bkIsAfterLast()) {
          int i = resultSet.bkGetInt(1);
          SysLoginProduct.removeProductLogin(this.context, i);
          sessionIds.add(i);
          resultSet.bkNext();
        }

        LoginLogger.logSessionTimeout(this.context, (Integer[]) sessionIds.toArray(new Integer[0]));
      } catch (Throwable t) {
        t.printStackTrace();
      }

      if (dbm.isExistTable("S_ModuleLogin")) {
        dbm.executeUpdate(sqls[0]);
      }

      dbm.executeUpdate(sqls[1]);
      this.context.setComplete();
    } catch (BKError e) {
      if (this.context != null) {
        try {
          this.context.setFail();
        } catch (Throwable t) {
          t.printStackTrace();
        }
      }

      return e;
    } catch (Throwable t) {
      if (this.context != null) {
        try {
          this.context.setFail();
        } catch (Throwable ex) {
          ex.printStackTrace();
        }
      }

      DebugUtil.error(t);
      return null;
    } finally {
      CloseUtil.close(this.context);
    }

    return null;
  }

  @Override
  public Object call() {
    return cleanDeadSessions();
  }
}
