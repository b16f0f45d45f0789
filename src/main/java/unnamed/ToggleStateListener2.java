/*
 * Makes a toggle button paint its filled background only while selected, and moves keyboard focus
 * to the button when it becomes selected.
 */
package unnamed;

import com.vellelia.myerp.billform.classicgraph.toolbar.DefaultNodeToolBar;

import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class ToggleStateListener2
  implements ChangeListener
{
  public ToggleStateListener2(DefaultNodeToolBar toolBar)
  {
  }

  @Override
  public final void stateChanged(ChangeEvent e) {
    // Every source this listener is registered on must be a JToggleButton; any other source throws
    // ClassCastException.
    JToggleButton button = (JToggleButton)e.getSource();

    button.setContentAreaFilled(button.isSelected());

    if (button.isSelected())
      button.requestFocusInWindow();
  }
}
