package unnamed;

import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputAdapter;

/**
 * Mouse mode 3: drags from the selected operation line to a status group and makes it the status the operation reaches when approval fails.
 * A press during a drag ends it like a release, so two clicks work as well as a drag. The canvas
 * returns to its default handler afterwards.
 */
final class RetargetSourceMouseListener extends MouseInputAdapter
{
	private BillDesignCanvas canvas;

	RetargetSourceMouseListener(BillDesignCanvas canvas)
	{
		this.canvas = canvas;
	}

	@Override
	public final void mousePressed(MouseEvent evt)
	{
		if (canvas.dragging)
		{
			mouseReleased(evt);
			return;
		}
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

	@Override
	public final void mouseDragged(MouseEvent evt)
	{
		canvas.dragEnd = evt.getPoint();
		canvas.repaint();
	}

	@Override
	public final void mouseMoved(MouseEvent evt)
	{
		canvas.dragEnd = evt.getPoint();
		canvas.repaint();
	}

	@Override
	public final void mouseReleased(MouseEvent evt)
	{
		if (canvas.dragging && evt.getID() == MouseEvent.MOUSE_RELEASED && evt.getPoint().equals(canvas.dragStart))
		{
			return;
		}
		// The source is read before updateHover replaces selected with the item under the drop point.
		ConnectionLine source = (ConnectionLine) canvas.selected;
		BillDesignCanvas.updateHover(canvas, evt.getPoint());
		if (canvas.selected instanceof AuditGroup)
		{
			canvas.model.setActionFailStatus(source, (AuditGroup) canvas.selected);
		}
		canvas.dragging = false;
		canvas.repaint();
		canvas.currentMouse = canvas.defaultMouseHandler;
	}
}
