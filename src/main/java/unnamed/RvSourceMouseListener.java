/*
 * Links a connection line to an audit group as its fail target in two steps. A press on a
 * ConnectionLine starts a rubber band from dragStart to dragEnd, which moving or dragging updates.
 * A release, or a second press while dragging, hit-tests through updateHover and calls
 * setActionFailStatus if an AuditGroup is there. Pressing anything else hands control back to the
 * default handler.
 */
package unnamed;

import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputAdapter;

final class RvSourceMouseListener extends MouseInputAdapter
{

	private BillDesignCanvas canvas;

	RvSourceMouseListener(BillDesignCanvas pCanvas)
	{
		canvas = pCanvas;
	}
	@Override
	public final void mousePressed(final java.awt.event.MouseEvent evt)
	{
		if (canvas.dragging)
		{
			mouseReleased(evt);
		}
		else
		{
			canvas.dragStart = evt.getPoint();
			BillDesignCanvas.updateHover(canvas, canvas.dragStart);
			if (canvas.selected instanceof ConnectionLine)
			{
				canvas.dragEnd = canvas.dragStart;
				canvas.dragging = true;
			}
			else
			{
				canvas.currentMouse = canvas.defaultMouseHandler;
			}
		}
	}

	@Override
	public final void mouseDragged(final java.awt.event.MouseEvent evt)
	{
		canvas.dragEnd = evt.getPoint();
		canvas.repaint();
	}

	@Override
	public final void mouseReleased(final java.awt.event.MouseEvent evt)
	{
		// The line is read before updateHover changes selected, so it still refers to the element
		// chosen at press time.
		ConnectionLine arc = (ConnectionLine) canvas.selected;
		BillDesignCanvas.updateHover(canvas, evt.getPoint());
		if (canvas.selected instanceof AuditGroup)
		{
			canvas.model.setActionFailStatus(arc, (AuditGroup) canvas.selected);
		}
		canvas.dragging = false;
		canvas.repaint();
		canvas.currentMouse = canvas.defaultMouseHandler;
	}

	@Override
	public final void mouseMoved(final MouseEvent evt)
	{
		canvas.dragEnd = evt.getPoint();
		canvas.repaint();
	}

}
