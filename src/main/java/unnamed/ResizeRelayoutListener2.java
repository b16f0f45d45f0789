package unnamed;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

/**
 * Recomputes the transfer panel's column widths whenever it is resized.
 */
final class ResizeRelayoutListener2 implements ComponentListener
{

	ResizeRelayoutListener2(TransferFieldPanel transferfieldpanel)
	{
		frame = transferfieldpanel;
	}
	
	/**
	 * Hide, move and show events need no new layout, so they do nothing.
	 */
	public final void componentHidden(ComponentEvent componentevent)
	{
	}

	public final void componentMoved(ComponentEvent componentevent)
	{
	}

	public final void componentResized(ComponentEvent componentevent)
	{
		TransferFieldPanel transferfieldpanel = frame;

        transferfieldpanel.resizeColumns();
	}

	public final void componentShown(ComponentEvent componentevent)
	{
	}
	
	private TransferFieldPanel frame;

}
