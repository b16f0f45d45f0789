/*
 * Uncaught exception handler that only prints the throwable's stack trace.
 */
package unnamed;

public final class PrintingExceptionHandler implements Thread.UncaughtExceptionHandler {

	@Override
	public final void uncaughtException(Thread t, Throwable e) {
		e.printStackTrace();
	}

}
