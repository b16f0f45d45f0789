/*
 * Waits until a watched thread ends or appears among the manager's waiting threads, checking about
 * once a second. It then wakes the thread registered for the form and removes that form's entry.
 */
package unnamed;

import com.vellelia.myerp.common.ui.IChildForm;
import com.vellelia.myerp.uicontroldesign.editorpane.RunBillViewerMgr;

public final class ViewerWaitTask implements Runnable {
   private Thread thread;
   private IChildForm form;
   private RunBillViewerMgr manager;

   public ViewerWaitTask(RunBillViewerMgr manager, Thread thread, IChildForm form) {
      this.manager = manager;
      this.thread = thread;
      this.form = form;
   }

   public final void run() {
      while(this.thread.isAlive() && !RunBillViewerMgr.getWaitingThreads(this.manager).containsValue(this.thread)) {
         try {
            Thread watched = this.thread;
            synchronized(this.thread) {
               // Waiting on the thread's own monitor also returns early when the thread ends,
               // because a finishing thread notifies all waiters on itself.
               watched.wait(1000L);
            }
         } catch (InterruptedException e) {
            e.printStackTrace();
         }
      }

      Thread waitingThread;
      // Requires an entry for the form; a null lookup throws when the lock is taken.
      synchronized(waitingThread = (Thread)RunBillViewerMgr.getWaitingThreads(this.manager).get(this.form)) {
         waitingThread.notify();
      }

      RunBillViewerMgr.getWaitingThreads(this.manager).remove(this.form);
   }
}
