/*
 * Sets an audit group's action source in the opposite direction to the Rv listeners. A press on an
 * AuditGroup starts a rubber band, which movement extends. Releasing, or pressing again while
 * dragging, over a ConnectionLine calls setActionSource(group, line). Pressing elsewhere returns
 * control to the default handler.
 */
package unnamed;

import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputAdapter;

final class ZfTargetMouseListener extends MouseInputAdapter
{

	private BillDesignCanvas canvas;

	ZfTargetMouseListener(BillDesignCanvas pCanvas)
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
			if (canvas.selected instanceof AuditGroup)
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
		// The group is taken from selected before updateHover retargets it to the element under
		// the release point.
		AuditGroup mhb = (AuditGroup) canvas.selected;
		BillDesignCanvas.updateHover(canvas, evt.getPoint());
		if (canvas.selected instanceof ConnectionLine)
		{
			canvas.model.setActionSource(mhb, (ConnectionLine) canvas.selected);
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
