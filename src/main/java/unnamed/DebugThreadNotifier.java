/*
 * Wakes every thread waiting on the debug thread's thread object; the monitor is taken first
 * because notifyAll without it throws IllegalMonitorStateException.
 */
package unnamed;

import com.vellelia.myerp.debug.DebugThread;

public final class DebugThreadNotifier implements Runnable {
   private DebugThread debugThread;

   public DebugThreadNotifier(DebugThread debugThread) {
      this.debugThread = debugThread;
   }

   @Override
   public final void run() {
      synchronized(this.debugThread.thread) {
         this.debugThread.thread.notifyAll();
      }
   }
}
