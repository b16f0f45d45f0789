/*
 * Handles uncaught thread exceptions by printing the thread to standard output and the stack trace
 * to standard error; the manager argument is not kept.
 */
package unnamed;

import com.vellelia.myerp.debug.DebugThreadManager;

public final class ThreadExceptionHandler implements Thread.UncaughtExceptionHandler {
   public ThreadExceptionHandler(DebugThreadManager manager) {
   }

   @Override
   public final void uncaughtException(Thread thread, Throwable e) {
      System.out.println(thread);
      e.printStackTrace();
   }
}
