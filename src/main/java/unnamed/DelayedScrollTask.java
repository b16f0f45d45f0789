/*
 * Timer task that scrolls a drag's current cell into view; when ensureVisible returns true it
 * redraws at once and rebuilds any rubber-band rectangle from scratch.
 */
package unnamed;

import java.util.TimerTask;

final class DelayedScrollTask extends TimerTask {

  private FormulaDragState target = null;

  public DelayedScrollTask(FormulaDragState ignoredState, FormulaDragState dragState) {
    target = dragState;
  }

  @Override
  public final void run() {
    // A value of -1 in either coordinate means there is no current cell.
    if (target.currentRow != -1 && target.currentColumn != -1) {
      if (target.optContext.ensureVisible(target.currentRow, target.currentColumn, true, false)) {
        target.optContext.redrawImm();
        if (target.rubberRect != null) {
          target.rubberRect = null;
          target.updateRubberRect();
        }
      }
    }
  }
}
