/*
 * A logging adapter: info and warn print to standard output, and the error methods print to
 * standard error. testInfo appends timestamped lines to testInfo.log in the application temp path.
 * recordCall forwards call timings to App.recordMidCall.
 */
package unnamed;

import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.IFileResolver;
import com.vellelia.myerp.common.intf.IStubAdapter;
import com.vellelia.myerp.core.App;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

public final class StubLogAdapter extends IStubAdapter {
	public StubLogAdapter(IFileResolver fileResolver) {
		
	}

	public final void info(Object msg) {
		System.out.println(msg);
	}

	public final void error(Object msg) {
		System.err.println(msg);
	}

	public final void warn(Object msg) {
		System.out.println(msg);
	}

	public final void error(Object msg, Throwable cause) {
		// The stack trace is printed before the message.
		cause.printStackTrace();
		System.err.println(msg);
	}

	public final void testInfo(Object msg) {
		try {
			String nowStr = DateUtil.getCurrTimeStr("yyyy-MM-dd HH.mm.ss");
			// Each line holds the formatted time, a tab, the epoch milliseconds, a tab and the
			// message.
			String logText = nowStr + "\t" + System.currentTimeMillis() + "\t" + msg.toString();
			// Locking on this adapter keeps concurrent appends from this instance from
			// interleaving within the file.
			synchronized (this) {
				// The true flag opens the file in append mode, so earlier lines are kept.
				PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(App.getTmpPath() + File.separator + "testInfo.log", true)));
				pw.println(logText);
				pw.close();
			}
		} catch (Throwable ex) {
			// Write failures are reported and swallowed, so testInfo never throws.
			DebugUtil.error(ex);
		}

	}

	public final void recordCall(int accuracy, int depth, long methodNameId, long time) {
		App.recordMidCall(accuracy, depth, methodNameId, time);
	}
}
