/*
 * Moves a CenteredPanel's content while the mouse is dragged. Each event computes offsets from the
 * popup's location and the pointer, minus extraWidth and extraHeight, stores them on the popup,
 * and moves the content to that point.
 */
package unnamed;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.SwingUtilities;

public final class DragMotionListener extends MouseMotionAdapter
{
	  private CenteredPanel popup;

 	   public DragMotionListener(CenteredPanel popup)
	    {
	      
	         this.popup = popup;
	    }

	    public final void mouseDragged(MouseEvent e)
	    {
	        int i = this.popup.getLocation().x;
	        int j = this.popup.getLocation().y;
	        CenteredPanel contentpanel;
	        ((contentpanel = this.popup)).offsetX = i + (e.getX() - this.popup.extraWidth);
	        ((contentpanel = this.popup)).offsetY = j + (e.getY() - this.popup.extraHeight);
	        Point point = new Point(this.popup.offsetX, this.popup.offsetY);
	        // The offsets are converted from the content's coordinate space into the popup's
	        // before the content is moved.
	        point = SwingUtilities.convertPoint(this.popup.content, point, this.popup);
	        this.popup.content.setLocation(point.x, point.y);
	    }

}
