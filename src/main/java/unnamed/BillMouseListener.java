/*
 * Turns mouse clicks on an InplaceCheckBoxComponent into calls on its unitListener: a double click
 * calls cltDblClick and a right click calls cltRClick, each only when a listener is set; press,
 * release, enter and exit events do nothing.
 */
package unnamed;

import com.vellelia.myerp.common.DebugUtil;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

final class BillMouseListener implements MouseListener {
    
    @Override
    public final void mouseClicked(final MouseEvent aEvent) {
		// Anything thrown, including from the listener, is printed instead of reaching the event
		// dispatch thread.
		try {
			int lClickCount = aEvent.getClickCount();
			// The two checks are independent, so a right-button double click calls cltDblClick and
			// then cltRClick.
			if (lClickCount == 2) {
				DebugUtil.debug("Double Clicked！");
				if (this.component.unitListener != null) {
					this.component.unitListener.cltDblClick();
				}
			}
			int modifier = aEvent.getModifiers();
			// The comparison is exact, so a right click with a modifier key held gives a different
			// mask and is not treated as a right click.
			if (modifier == InputEvent.BUTTON3_MASK) {
				DebugUtil.debug("mouseClicked 右键！");
				if (this.component.unitListener != null) {
					this.component.unitListener.cltRClick();
				}
			}
		}
		catch (Throwable x) {
			x.printStackTrace();
		}
    }
    
    
    @Override
    public final void mouseEntered(final MouseEvent aEvent) {
    }
    
    
    @Override
    public final void mouseExited(final MouseEvent aEvent) {
    }

    
    @Override
    public final void mousePressed(final MouseEvent aEvent) {
    }
    
    
    @Override
    public final void mouseReleased(final MouseEvent aEvent) {
    }
    
    
    private InplaceCheckBoxComponent component;
	
    BillMouseListener(final InplaceCheckBoxComponent comp) {
		this.component = comp;
	}
}
