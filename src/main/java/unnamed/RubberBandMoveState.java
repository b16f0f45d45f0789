/*
 * Designer state that moves one control by dragging. A press records the control and the start
 * point, each drag redraws an outline at the dragged offset clamped to non-negative coordinates,
 * and a release fires a move to the last outline before returning the owner to its select state.
 */
package unnamed;

import com.vellelia.myerp.common.RubberTool;
import com.vellelia.myerp.datamap.designer.state.IOptState;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/**
 * 描述: 移动搬移状态
 */
public final class RubberBandMoveState implements IOptState
{
	private OptStateMouseListener owner = null;
 
	private boolean dragging = false;

	private int pressX = -1;

	private int pressY = -1;

	private Rectangle rubberRect = null;

	private FormControl target = null;
 

	public RubberBandMoveState(OptStateMouseListener owner)
	{
		this.owner = owner;
	}
 
	public final void mouseClicked(Object source, MouseEvent e)
	{
	}
 
	public final void mouseDragged(Object source, MouseEvent e)
	{
		dragging = true;
		
		Point p = e.getPoint();
		// The offset is measured from the press point and added to the control's unchanged bounds,
		// so press (10,10), drag to (25,5) and bounds at (3,8) give an outline at (18,3).
		int dx = p.x - pressX;
		int dy = p.y - pressY;
		int cx = target.getBounds().x + dx;
		int cy = target.getBounds().y + dy;

		int cw = target.getBounds().width;
		int ch = target.getBounds().height;

		// Only the left and top edges are clamped; the outline may still extend past the right or
		// bottom of the host.
		if (cx < 0)
		{
			cx = 0;
		}
		if (cy < 0)
		{
			cy = 0;
		}
		Rectangle newRect = new Rectangle(cx, cy, cw, ch);
		
		Graphics graphics = owner.host.getGraphics();
		Color background = owner.host.getBackground();
		// The second argument is true once an earlier outline exists, and that outline is passed
		// as the previous rectangle.
		RubberTool.drawRubberRectangle(graphics, rubberRect != null, background, rubberRect, newRect
				, 1);
		rubberRect = newRect;
	}
 
	public final void mouseEntered(Object source, MouseEvent e)
	{
	}
 
	public final void mouseExited(Object source, MouseEvent e)
	{
	}
 
	public final void mouseMoved(Object source, MouseEvent e)
	{
	}
 
	public final void mousePressed(Object source, MouseEvent e)
	{
		// Each press clears the drag flag, so a click without movement never fires a move.
		dragging = false;
		Point p = e.getPoint();
		this.pressX = p.x;
		this.pressY = p.y;
		this.target = (FormControl) source;
		
	}
 
	public final void mouseReleased(Object source, MouseEvent e)
	{
		// rubberRect holds the last drawn outline; a release without dragging just repaints and
		// resets.
		if (dragging)
		{
			int x = rubberRect.x;
			int y = rubberRect.y;
			int w = rubberRect.width;
			int h = rubberRect.height;
			owner.host.getGraph().fireMoveEntity(target, x, y, w, h);
		}
		owner.host.revalidate();
		owner.host.repaint();
		reset();
	}
 
	/**
	 * Clears the drag data but keeps target, which the next press overwrites.
	 */
	public final void reset()
	{
		owner.currentState = owner.selectState;
		dragging = false;
		pressX = -1;
		pressY = -1;
		rubberRect = null;
	}
   
}
