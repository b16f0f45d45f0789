/*
 * Sends info and warn messages to standard output and error messages to standard error. Test
 * entries are appended to testInfo.log in the temp path, and call records are forwarded to
 * App.recordMidCall.
 */
package unnamed;

import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.PathUtil;
import com.vellelia.myerp.common.intf.IStubAdapter;
import com.vellelia.myerp.core.App;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

public final class DebugLogAdapter extends IStubAdapter {
	@Override
	public final void info(Object info) {
		System.out.println(info);
	}

	@Override
	public final void error(Object info) {
		System.err.println(info);
	}

	@Override
	public final void warn(Object info) {
		System.out.println(info);
	}

	@Override
	public final void error(Object info, Throwable ex) {
		ex.printStackTrace();
		System.err.println(info);
	}

	@Override
	public final void testInfo(Object info) {
		try {
			// Each line holds the formatted time, the epoch milliseconds and the message,
			// separated by tabs.
			String time = DateUtil.getCurrTimeStr("yyyy-MM-dd HH.mm.ss");
			String tmp = time + "\t" + System.currentTimeMillis() + "\t" + info.toString();
			// The lock serialises appends from threads that share this instance. The file is
			// reopened in append mode and closed for each entry.
			synchronized (this) {
				PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(PathUtil.getTmpPath() + File.separator + "testInfo.log", true)));
				out.println(tmp);
				out.close();
			}
		}
		catch (Throwable ex) {
			// Failures, including a null info, are reported through DebugUtil and are not thrown
			// to the caller.
			DebugUtil.error(ex);
		}
	}

	@Override
	public final void recordCall(int srcID, int tgtID, long inLength, long outLength) {
		App.recordMidCall(srcID, tgtID, inLength, outLength);
	}
}
