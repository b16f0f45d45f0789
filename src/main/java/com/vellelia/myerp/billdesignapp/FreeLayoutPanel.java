/*
 * Holds one inner component at a fixed size, centered horizontally and placed near the top, and
 * lets the user drag it with the mouse. setInnerPane must be called before layout or dragging has
 * any effect; it attaches the drag listeners. setLayoutInfo changes the size used on the next
 * layout.
 */
package com.vellelia.myerp.billdesignapp;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class FreeLayoutPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	private int PANE_WIDTH = 550;
	private int PANE_HEIGHT = 297;
	private int RIGHT_OFFSET = 150;
	private int BOTTOM_OFFSET = 150;
	/**
	 * Offset of the pointer from the press point, recomputed on each drag event.
	 */
	private int _x = -1;
	private int _y = -1;
	/**
	 * Pointer position, in inner-pane coordinates, at the last press or release. The drag listener
	 * reads it.
	 */
	int x = -1;
	int y = -1;
	private Component _innerPane = null;
	/**
	 * Upper limit on the top gap, so in a tall panel the pane stays near the top instead of being
	 * centered vertically.
	 */
	private static final int TOP_OFFSET = 80;
	
	/**
	 * 构造方法
	 */
	public FreeLayoutPanel()
	{
		
	}
	
	public void setLayoutInfo(int paneWidth, int paneHeight, int rightOffset, int bottomOffset)
	{
		this.PANE_WIDTH = paneWidth;
		this.PANE_HEIGHT = paneHeight;
		this.RIGHT_OFFSET = rightOffset;
		this.BOTTOM_OFFSET = bottomOffset;
	}
	
	private void initDrag(){
	       _innerPane.addMouseListener(new MouseAdapter() {
	           public void mouseReleased(MouseEvent e) {
	               int xx = e.getX();
	               int yy = e.getY();
	               x = xx;
	               y = yy;
	           }
	           public void mousePressed(MouseEvent e) {
	               int xx = e.getX();
	               int yy = e.getY();
	               x = xx;
	               y = yy;
	           }
	       } );
	       _innerPane.addMouseMotionListener(new MouseMotionAdapter() {
	    	   public void mouseDragged(MouseEvent e) {
	               // The new spot is the pane's own origin plus the pointer's movement since the
	               // press, converted to panel coordinates. The next doLayout puts the pane back.
	               _x = e.getX() - x;
	               _y = e.getY() - y;
	               Point p = new Point(_x, _y);
	               p = SwingUtilities.convertPoint(_innerPane, p, FreeLayoutPanel.this);
	               _innerPane.setLocation(p.x, p.y);
	           }
	       });
	}
	
	/**
	 * Only records the pane and attaches drag listeners; the pane is not added to this panel here.
	 */
	public void setInnerPane(Component pane) {
		_innerPane = pane;
		this.initDrag();
	}
	
	@Override
	public void doLayout() {
		if (_innerPane != null) {
			int width = this.getWidth();
			int height = this.getHeight();
			// Example: a 1000 by 800 panel with the default 550 by 297 pane gives x = 225 and y =
			// 251, which is clamped to 80. A panel narrower than the pane gives x = 0.
			int x = (width - PANE_WIDTH) >> 1;
			int y = (height - PANE_HEIGHT) >> 1;
			if (y > TOP_OFFSET) y = TOP_OFFSET;
			if (y < 0) y = 0;
			if (x < 0) x = 0;
			_innerPane.setBounds(x, y, PANE_WIDTH, PANE_HEIGHT);
		}
	}
}
