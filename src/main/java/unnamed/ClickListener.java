package unnamed;

import com.vellelia.myerp.common.DebugUtil;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * Mouse Event Processor for the UnitTEXT
 */
final class ClickListener implements MouseListener {

    private TextUnitEditor panel = null;       // the unit

    /**
     * Constructor method for listener
     * @param unit TextUnitEditor
     */
    ClickListener(TextUnitEditor unit) {
	panel = unit;
    }
    
    /**
     * 
     * @param me MouseEvent
     */
    public final void mouseClicked(MouseEvent me) {
	final int clickCount = me.getClickCount();
	if (clickCount == 2) {
	    DebugUtil.debug("Double Clicked!");
	    if (panel.unitListener != null) {
		panel.unitListener.cltDblClick();
	    }
	}
	if (me.getModifiers() == InputEvent.BUTTON3_MASK) {
	    DebugUtil.debug("UnitTEXT mouse right Clicked!");
	    if (panel.unitListener != null) {
		panel.unitListener.cltRClick();
	    }
	}
    }

    /**
     * 
     * @param me MouseEvent
     */
    public final void mousePressed(MouseEvent me) {
    }

    /**
     * 
     * @param me MouseEvent
     */
    public final void mouseReleased(MouseEvent me) {
    }

    /**
     * 
     * @param me MouseEvent
     */
    public final void mouseEntered(MouseEvent me) {
    }

    /**
     * 
     * @param me MouseEvent
     */
    public final void mouseExited(MouseEvent me) {
    }

}
