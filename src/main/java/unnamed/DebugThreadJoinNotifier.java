/*
 * Blocks until the joined thread ends, then calls notifyAll on the debug thread's thread object
 * while holding its monitor. An interrupted join only prints its stack trace and still sends the
 * wake-up.
 */
package unnamed;

import com.vellelia.myerp.debug.DebugThread;

public final class DebugThreadJoinNotifier implements Runnable {
   private Thread joinedThread;
   private DebugThread debugThread;

   public DebugThreadJoinNotifier(DebugThread debugThread, Thread joinedThread) {
      this.debugThread = debugThread;
      this.joinedThread = joinedThread;
   }

   @Override
   public final void run() {
      try {
         this.joinedThread.join();
      } catch (InterruptedException ex) {
         ex.printStackTrace();
      }

      synchronized(this.debugThread.thread) {
         this.debugThread.thread.notifyAll();
      }
   }
}
