/*
 * Saves one viewer to disk through the strategy. Whether that succeeds or fails, it then lowers
 * the strategy's shared count of running threads by one and logs the new value.
 */
package unnamed;

import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.intf.IWebBillViewer;
import com.vellelia.myerp.mid.web.billui.DiskCacheStrategy;

public final class ViewerCacheTask
  implements Runnable
{
  private IWebBillViewer viewer;
  private DiskCacheStrategy strategy;

  public ViewerCacheTask(DiskCacheStrategy strategy, IWebBillViewer viewer)
  {
    this.strategy = strategy;
    this.viewer = viewer;
  }

  @Override
  public final void run()
  {
    try
    {
      DiskCacheStrategy.saveViewerToDisk(this.strategy, this.viewer);
    } catch (Throwable e) {
      // Failures are only logged, and the count is still decremented in the finally block.
      DebugUtil.error(e);
    } finally {
      // The read and write of the counter are locked on the class object, so they cannot
      // interleave with other code that locks the same class.
      synchronized (DiskCacheStrategy.class) {
        DiskCacheStrategy.setGcThreadCount(Integer.valueOf(DiskCacheStrategy.getGcThreadCount().intValue() - 1));
        DebugUtil.debug("%%%%%% 当前gc线程数:" + DiskCacheStrategy.getGcThreadCount());
      }
    }
  }
}
