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
        AutoCompletePopup autoCompletePopup = this.tip;
        mouseEvent.getPoint();
        // While a tip is showing, a move only hides it and clears the completion. No timer is
        // started.
        if (autoCompletePopup.getDescWindow().isVisible())
        {
            autoCompletePopup.hideDescWindow();
            autoCompletePopup.currentCompletion = null;
            return;
        }
        // The timer measures rest time from this event timestamp.
        autoCompletePopup.lastShown = mouseEvent.getWhen();
        if (!autoCompletePopup.visible)
        {
            Thread thread = new HoverTipTimer(autoCompletePopup);
            // Set before starting, so later moves only refresh lastShown and do not spawn a second
            // timer.
            autoCompletePopup.visible = true;
            thread.start();
        }
    }
}
