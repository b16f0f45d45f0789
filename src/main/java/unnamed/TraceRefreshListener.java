/*
 * Merges bursts of debug events into one delayed refresh: each push, pop, thread add or removal
 * cancels the pending timer and schedules a DebugTimerTask 300 ms out, for the last event's
 * thread, or for null after a removal.
 */
package unnamed;

import com.vellelia.myerp.debug.DebugThread;
import com.vellelia.myerp.debug.IDebugThreadListener;
import com.vellelia.myerp.uicontroldesign.debug.ITraceNode;

import java.util.Timer;

final class TraceRefreshListener implements IDebugThreadListener {
   private Timer timer;

   final DebugTreePanel owner;

   TraceRefreshListener(DebugTreePanel owner) {
      super();
      this.owner = owner;
   }

   public final void pushTrace(DebugThread thread, ITraceNode node) {
      this.rescheduleRefresh(thread);
   }

   public final void popTrace(DebugThread thread, String name, ITraceNode node) {
      this.rescheduleRefresh(thread);
   }

   public final void addDebugThread(DebugThread thread) {
      this.rescheduleRefresh(thread);
   }

   public final void removeDebugThread(DebugThread thread) {
      this.rescheduleRefresh((DebugThread)null);
   }

   private synchronized void rescheduleRefresh(DebugThread thread) {
      if (this.timer != null) {
         this.timer.cancel();
      }

      // A new Timer is made each time because a cancelled java.util.Timer cannot schedule again;
      // synchronization leaves a single pending timer when events arrive from several threads.
      this.timer = new Timer();
      this.timer.schedule(new DebugTimerTask(this, thread), 300L);
   }
}
