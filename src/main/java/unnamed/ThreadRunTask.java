/*
 * Runnable that rebuilds the debug tree panel for one debug thread; any Throwable from the rebuild
 * is printed, so it does not escape run.
 */
package unnamed;

import com.vellelia.myerp.debug.DebugThread;

final class ThreadRunTask implements Runnable {
   private DebugThread thread;
   private DebugTreePanel owner;

   ThreadRunTask(DebugTreePanel owner, DebugThread thread) {
      super();
      this.owner = owner;
      this.thread = thread;
   }

   public final void run() {
      try {
         DebugTreePanel.rebuildTree(this.owner, this.thread);
      } catch (Throwable throwable) {
         throwable.printStackTrace();
      }

   }
}
