/*
 * Links a connection line to an audit group as its pass target. A press on a ConnectionLine starts
 * a rubber band, which mouse movement extends. The release, or a second press while dragging,
 * hit-tests the point and calls setActionPassStatus when an AuditGroup is hit. Either way,
 * dragging ends and the default handler takes over.
 */
package unnamed;

import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputAdapter;

final class RvTargetMouseListener extends MouseInputAdapter
{

	private BillDesignCanvas canvas;

	RvTargetMouseListener(BillDesignCanvas pCanvas)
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
		// The cast must happen before updateHover replaces selected with whatever lies under the
		// release point.
		ConnectionLine arc = (ConnectionLine) canvas.selected;
		BillDesignCanvas.updateHover(canvas, evt.getPoint());
		if (canvas.selected instanceof AuditGroup)
		{
			canvas.model.setActionPassStatus(arc, (AuditGroup) canvas.selected);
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
