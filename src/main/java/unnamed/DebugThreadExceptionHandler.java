/*
 * Uncaught-exception handler that prints the thread to standard output and the throwable's stack
 * trace to standard error; the manager argument is ignored.
 */
package unnamed;

import com.vellelia.myerp.debug.DebugThreadManager;

public final class DebugThreadExceptionHandler implements Thread.UncaughtExceptionHandler {
	public DebugThreadExceptionHandler(DebugThreadManager debugThreadManager) {
	}

	@Override
	public final void uncaughtException(Thread thread, Throwable e) {
		System.out.println(thread);
		e.printStackTrace();
	}
}
