/*
 * Tracks mouse movement for an autocomplete popup's hover description: it either hides a
 * description that is showing, or stamps the move time and starts one hover timer thread.
 */
package unnamed;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

final class HoverTipMotionListener extends MouseMotionAdapter
{
    private AutoCompletePopup tip;

    HoverTipMotionListener(AutoCompletePopup tip)
    {
        super();
        this.tip = tip;
    }

    public final void mouseMoved(MouseEvent mouseEvent)
    {
        mouseEvent.getPoint();
        // A move while the description is showing only hides it and clears the current completion;
        // no timer starts.
        if (this.tip.getDescWindow().isVisible())
        {
            this.tip.hideDescWindow();
            this.tip.currentCompletion = null;
            return;
        }
        this.tip.lastShown = mouseEvent.getWhen();
        // The flag is set before start, so while the thread runs later moves only refresh
        // lastShown; the thread resets the flag.
        if (!this.tip.visible)
        {
            Thread thread = new HoverTipTimer(this.tip);
            this.tip.visible = true;
            thread.start();
        }
    }
}
