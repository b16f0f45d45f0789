/*
 * Disposes the given slider frame as soon as a window-closing event reaches the window this
 * adapter is registered on.
 */
package unnamed;

import com.vellelia.myerp.billui.common.SliderFrame;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public final class FrameCloseListener
  extends WindowAdapter
{
  private SliderFrame frame;
  
  public FrameCloseListener(SliderFrame sliderFrame)
  {
    this.frame = sliderFrame;
  }
  
  @Override
  public final void windowClosing(final WindowEvent e)
  {
    this.frame.dispose();
  }
}
