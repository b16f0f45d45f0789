package unnamed;

import com.vellelia.myerp.billform.exgraph.tool.IMouseEvent;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class MouseReleaseDispatcher extends MouseAdapter
{
  MouseReleaseDispatcher(ToolGroupPanel paramToolGroupPanel)
  {
  }

  @Override
  public final void mouseReleased(MouseEvent paramMouseEvent)
  {
    // The source must be a GradientButton. The release is forwarded with its index and text only
    // when it has an IMouseEvent.
    GradientButton gradientbutton = (GradientButton)paramMouseEvent.getSource();
    IMouseEvent localIMouseEvent = gradientbutton.getMouseEvent();
    if (localIMouseEvent != null)
      localIMouseEvent.fireMouseReleased(paramMouseEvent, gradientbutton.getIndex(), gradientbutton.getText());
  }
}
