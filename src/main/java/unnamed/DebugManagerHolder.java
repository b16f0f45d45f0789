/*
 * Singleton that registers a DebugTraceListener with the debug thread manager and gives code in
 * the package a static way to write trace text to the "NewDesigner" log4j logger.
 */
package unnamed;

import com.vellelia.myerp.debug.DebugThreadManager;

import org.apache.log4j.Logger;

public final class DebugManagerHolder {

	public static final DebugManagerHolder instance = new DebugManagerHolder();
	static Logger logger = Logger.getLogger("NewDesigner");

	private DebugManagerHolder() {
	}

	public final void startDebugThread() {
		// Each call adds another listener, so calling twice registers two.
		DebugThreadManager.instance.addDebugThreadListener(new DebugTraceListener(this));
	}

	/**
	 * Writes one trace line to the designer log.
	 */
	static void printTrace(String text) {
		logger.info(text);
	}

}
