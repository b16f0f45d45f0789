/*
 * Moves the canvas's selected element while the mouse drags, then records the move on the model as
 * a MovePointEdit when the button is released, and hands mouse control back to the default
 * handler.
 */
package unnamed;

import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputAdapter;

final class DragMoveListener extends MouseInputAdapter
{

	private BillDesignCanvas canvas;

	DragMoveListener(BillDesignCanvas pCanvas)
	{
		canvas = pCanvas;
	}
	@Override
	public final void mouseDragged(final java.awt.event.MouseEvent evt)
	{
		if (canvas.selected != null)
		{
			// The new position is the mouse point minus model.lastPoint, clamped to at least 8 on
			// each axis; a mouse x of 5 with lastPoint.x of 10 gives -5, which is clamped to 8.
			int dX = evt.getX() - canvas.model.lastPoint.x;
			int dY = evt.getY() - canvas.model.lastPoint.y;
			canvas.selected.location.setLocation(dX < 8 ? 8 : dX, dY < 8 ? 8 : dY);
			canvas.connecting = true;
			canvas.revalidate();
			canvas.repaint();
		}
	}

	@Override
	public final void mouseReleased(final java.awt.event.MouseEvent evt)
	{
		canvas.releasePoint.setLocation(canvas.selected.location);
		// connecting is set only in mouseDragged, so a click with no drag pushes no edit.
		if (canvas.connecting)
		{
			canvas.model
					.pushOperation(new MovePointEdit(canvas, canvas.selected, canvas.pressPoint, canvas.releasePoint));
		}
		canvas.currentMouse = canvas.defaultMouseHandler;
	}
}
