/*
 * On every caret move, refreshes the debug console's run state through
 * DebugConsolePanel.getInstance(); the constructor argument is not kept.
 */
package unnamed;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

final class CaretUpdateListener implements CaretListener
{
  CaretUpdateListener(DebugConsolePanel panel)
  {
  }
  
  @Override
  public final void caretUpdate(CaretEvent event)
  {
    DebugConsolePanel.getInstance().updateRunState();
  }
}
