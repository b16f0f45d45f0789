/*
 * Recomputes the TransferFieldPanel's column widths whenever the watched component is resized.
 * Hide, move and show events are ignored.
 */
package unnamed;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

final class ResizeRelayoutListener2 implements ComponentListener
{

	ResizeRelayoutListener2(TransferFieldPanel panel)
	{
		frame = panel;
	}
	
	public final void componentHidden(ComponentEvent e)
	{
	}

	public final void componentMoved(ComponentEvent e)
	{
	}

	public final void componentResized(ComponentEvent e)
	{
        frame.resizeColumns();
	}

	public final void componentShown(ComponentEvent e)
	{
	}
	
	private TransferFieldPanel frame;

}
