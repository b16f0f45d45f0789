/*
 * Component listener that passes each resize of the watched component to the owning toolbar's
 * handleChevron and ignores hide, move and show events.
 */
package unnamed;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

final class ChevronResizeListener implements ComponentListener
{
    private BillFormToolBar owner;


    ChevronResizeListener(BillFormToolBar owner)
    {


        this.owner = owner;
    }

    public void componentHidden(ComponentEvent e)
    {

    }

    public void componentMoved(ComponentEvent e)
    {
    }

    public void componentResized(ComponentEvent e)
    {

        owner.handleChevron();

    }

    public void componentShown(ComponentEvent e)
    {
    }
}
