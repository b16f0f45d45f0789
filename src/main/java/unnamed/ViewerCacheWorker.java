/*
 * Runs a background loop that drains the strategy's pending viewer list. About once a second it
 * removes one viewer at random and passes it to the strategy's disk save, continuing through any
 * error.
 */
package unnamed;

import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.intf.IWebBillViewer;
import com.vellelia.myerp.mid.web.billui.DiskCacheStrategy;

public final class ViewerCacheWorker
  implements Runnable
{
  private DiskCacheStrategy strategy;

  public ViewerCacheWorker(DiskCacheStrategy strategy)
  {
    this.strategy = strategy;
  }

  @Override
  public final void run()
  {
    // Once a second, takes a random queued viewer and hands it to the strategy
    while (true) {
      try {
        IWebBillViewer viewer = null;
        // Picking and removing happen under the list's own lock, so other code that locks the same
        // list cannot change its size between the two steps.
        synchronized (DiskCacheStrategy.getPendingViewers(this.strategy)) {
          // The index falls in the range 0 to size minus 1. An empty list gives 0, which fails the
          // range check, so viewer stays null and null is passed to the save.
          int index = Double.valueOf(Math.random() * DiskCacheStrategy.getPendingViewers(this.strategy).size()).intValue();
          if ((index >= 0) && (index < DiskCacheStrategy.getPendingViewers(this.strategy).size())) {
            viewer = (IWebBillViewer)DiskCacheStrategy.getPendingViewers(this.strategy).remove(index);
          }
        }
        DiskCacheStrategy.saveViewerToDisk(this.strategy, viewer);
      } catch (Throwable e) {
        // Errors are logged and the loop continues, so one bad viewer does not stop the worker.
        DebugUtil.error(e);
      }
      try
      {
        Thread.sleep(1000L);
      } catch (Throwable e) {
        // An interrupted or failed sleep is only printed, and the loop never exits.
        e.printStackTrace();
      }
    }
  }
}
