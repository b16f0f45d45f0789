/*
 * Runnable that pauses for one millisecond, then runs the dialog's computeFilter with the given
 * progress bar and progress dialog.
 */
package unnamed;

import javax.swing.JDialog;
import javax.swing.JProgressBar;

final class ProgressCloseTask
  implements Runnable
{
  private JProgressBar progressBar;
  private JDialog progressDialog;
  private GraphFilterDialog task;

  ProgressCloseTask(GraphFilterDialog task, JProgressBar progressBar, JDialog progressDialog)
  {
    this.task = task;
    this.progressBar = progressBar;
    this.progressDialog = progressDialog;
  }

  @Override
  public final void run()
  {
    try {
      // An interrupt during the pause is only printed; computeFilter runs either way.
      Thread.sleep(1L);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }

    this.task.computeFilter(this.progressBar, this.progressDialog);
  }
}
