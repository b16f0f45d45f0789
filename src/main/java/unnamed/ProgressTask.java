/*
 * Runnable that fills a plan diagram's graph through GraphLoader.fillGraph, passing on the items,
 * label, progress bar and dialog it was built with.
 */
package unnamed;

import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JProgressBar;

final class ProgressTask
  implements Runnable
{
  private PlanDiagramPanel context;
  private ArrayList items;
  private String label;
  private JProgressBar progressBar;
  private JDialog dialog;
  
  ProgressTask(PlanDiagramPanel context1, ArrayList items, String label, JProgressBar progressBar, JDialog dialog)
  {
    this.context = context1;
    this.items = items;
    this.label = label;
    this.progressBar = progressBar;
    this.dialog = dialog;
  }
  
  @Override
  public final void run()
  {
    try
    {
      // A one-millisecond pause comes before loading; an interrupt is only printed and loading
      // still goes ahead.
      Thread.sleep(1L);
    }
    catch (InterruptedException ex)
    {
      ex.printStackTrace();
    }
    GraphLoader.fillGraph(this.context, this.items, this.label, this.progressBar, this.dialog);
  }
}
