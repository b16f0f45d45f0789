/*
 * When run, it asks the debug thread to update its viewer, passing true, and does nothing else.
 */
package unnamed;

import com.vellelia.myerp.debug.DebugThread;

public final class DebugThreadResumer implements Runnable {
   private DebugThread debugThread;

   public DebugThreadResumer(DebugThread debugThread) {
      this.debugThread = debugThread;
   }

   @Override
   public final void run() {
      this.debugThread.updateViewer(true);
   }
}
