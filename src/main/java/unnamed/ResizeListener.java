/*
 * Passes resizes of a ScrollingBillFormGrid's component on by calling fireResize and then
 * notifyGridResize, and skips them entirely while App.canPaint returns false.
 */
package unnamed;

import com.vellelia.myerp.core.App;
import com.vellelia.myerp.exception.BKException;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

final class ResizeListener implements ComponentListener
{

    private ScrollingBillFormGrid owner;
    
    ResizeListener(ScrollingBillFormGrid grid) {
        super();
        this.owner = grid;
    }

    @Override
    public void componentHidden(ComponentEvent e) {
    }

    @Override
    public void componentMoved(ComponentEvent e) {
    }

    @Override
    public void componentResized(ComponentEvent event) {
        if(!App.canPaint()) {
            return;
        }
        // Any Throwable, errors included, is converted by BKException.dealEx and rethrown, so
        // callers get that exception instead of the original.
        try {
            this.owner.fireResize();
            this.owner.notifyGridResize();
        } catch (Throwable e) {
            throw BKException.dealEx(e);
        }
    }

    @Override
    public void componentShown(ComponentEvent e) {
    }
}
