/*
 * Turns clicks on the unit text into unit listener calls. A double click calls cltDblClick and a
 * plain right click calls cltRClick. Each call is skipped when no unit listener is set.
 */
package unnamed;

import com.vellelia.myerp.common.DebugUtil;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

final class UnitTextMouseListener2 implements MouseListener

{
  private InplaceTextEditor owner;

  UnitTextMouseListener2(InplaceTextEditor owner)
  {
    this.owner = owner;
  }

  /**
   * Only mouseClicked does anything; the other four handlers are empty.
   */
  public final void mouseClicked(MouseEvent evt)
  {
    int in1 = evt.getClickCount();
    // Only a click count of exactly 2 counts, so a triple click does not fire the double-click
    // call again.
    if (in1 == 2) {
      DebugUtil.debug("Double Clicked!");

      if (this.owner.unitListener != null)
        this.owner.unitListener.cltDblClick();
    }
    in1 = evt.getModifiers();
    // Modifiers equal to BUTTON3_MASK alone are a right click with no keys held; both checks can
    // fire on one event.
    if (in1 == MouseEvent.BUTTON3_MASK) {
      DebugUtil.debug("UnitTEXT mouse right Clicked!");

      if (this.owner.unitListener != null)
        this.owner.unitListener.cltRClick();
    }
  }

  public final void mousePressed(MouseEvent evt)
  {
  }

  public final void mouseReleased(MouseEvent evt)
  {
  }

  public final void mouseEntered(MouseEvent evt)
  {
  }

  public final void mouseExited(MouseEvent evt)
  {
  }
}
