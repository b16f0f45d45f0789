/*
 * Database debug hook that runs only on a debug thread. checkSQLBreakPoint pushes a SqlStackFrame
 * for the SQL about to run onto that thread's trace, suspends on it as a breakpoint, and returns
 * true; on other threads it returns false. clearTracNode pops an entry from the same debug
 * thread's trace, undoing that push.
 */
package unnamed;

import com.vellelia.myerp.db.IDBUtilDebug;
import com.vellelia.myerp.debug.DebugThread;
import com.vellelia.myerp.debug.DebugThreadManager;

import java.sql.Connection;

public class SqlBreakpointHook implements IDBUtilDebug {
	@Override
	public boolean checkSQLBreakPoint(String sql, Connection conn, StackTraceElement[] stackTrace) {
		if (DebugThreadManager.instance.isInDebugThread()) {
			DebugThread dt = DebugThreadManager.instance.getDebugThread();
			SqlStackFrame ss = new SqlStackFrame(dt, sql, conn, stackTrace);
			dt.pushTrace(ss);
			ss.suspendOnBreakPoint();
			return true;
		}
		return false;
	}

	@Override
	public void clearTracNode() {
		if (DebugThreadManager.instance.isInDebugThread()) {
			DebugThread dt = DebugThreadManager.instance.getDebugThread();
			dt.popTrace(null);
		}
	}
}
