/*
 * Forwards mouse releases on a GradientButton to that button's IMouseEvent handler, passing the
 * event together with the button's index and text.
 */
package unnamed;

import com.vellelia.myerp.billform.exgraph.tool.IMouseEvent;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class MouseReleaseDispatcher extends MouseAdapter
{
  /**
   * The panel argument is not stored or read.
   */
  MouseReleaseDispatcher(ToolGroupPanel panel)
  {
  }

  @Override
  public final void mouseReleased(MouseEvent e)
  {
    // The event source must be a GradientButton, otherwise the cast throws ClassCastException.
    GradientButton button = (GradientButton)e.getSource();
    IMouseEvent handler = button.getMouseEvent();
    if (handler != null)
      handler.fireMouseReleased(e, button.getIndex(), button.getText());
  }
}
