/*
 * Routes double-clicks and right-clicks on an in-place text component to its unit listener's
 * callbacks; other mouse events are ignored.
 */
package unnamed;

import com.vellelia.myerp.common.DebugUtil;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

final class UnitMouseListener implements MouseListener {
  private InplaceTextComponent owner = null;

  UnitMouseListener(InplaceTextComponent text) {
     this.owner = text;
  }

  @Override
  public final void mouseClicked(MouseEvent e) {
     int clicks = e.getClickCount();
     // Exactly two clicks; a triple click reports 3 and is skipped.
     if(clicks == 2) {
        DebugUtil.debug("Double Clicked!");
        if(this.owner.unitListener != null) {
           this.owner.unitListener.cltDblClick();
        }
     }

     // The exact equality means a right-click while a modifier key
     // is held is ignored.
     if(e.getModifiers() == MouseEvent.BUTTON3_MASK) {
        DebugUtil.debug("UnitTEXT mouse right Clicked!");
        if(this.owner.unitListener != null) {
           this.owner.unitListener.cltRClick();
        }
     }

  }

  @Override
  public final void mousePressed(MouseEvent e) {
  }

  @Override
  public final void mouseReleased(MouseEvent e) {
  }

  @Override
  public final void mouseEntered(MouseEvent e) {
  }

  @Override
  public final void mouseExited(MouseEvent e) {
  }
}
