/*
 * Computes and paints eight square resize handles around a rectangle and reports which handle a
 * point lies on. updateHandles must run first: it stores the rectangle padded by 2 pixels per side
 * and sets each handle at a corner or edge midpoint of it, and paint and getHandleAt both read
 * those stored rectangles. Before that, bounds is empty at the origin and no handle contains any
 * point, so getHandleAt gives 8 near the origin and -1 elsewhere. Instances come from create.
 */
package unnamed;

import com.vellelia.myerp.common.datatype.ColorUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

public final class SelectionHandles {
	private Rectangle bounds = new Rectangle();
	/**
	 * The (-1,-1,-1,-1) start has negative size, so Rectangle.contains is false for it until
	 * updateHandles sets real bounds.
	 */
	private Rectangle topLeftHandle = new Rectangle(-1, -1, -1, -1);
	private Rectangle middleLeftHandle = new Rectangle(-1, -1, -1, -1);
	private Rectangle bottomLeftHandle = new Rectangle(-1, -1, -1, -1);
	private Rectangle bottomMiddleHandle = new Rectangle(-1, -1, -1, -1);
	private Rectangle bottomRightHandle = new Rectangle(-1, -1, -1, -1);
	private Rectangle middleRightHandle = new Rectangle(-1, -1, -1, -1);
	private Rectangle topRightHandle = new Rectangle(-1, -1, -1, -1);
	private Rectangle topMiddleHandle = new Rectangle(-1, -1, -1, -1);
	/**
	 * Handles are HANDLE_SIZE square; HANDLE_OFFSET, half of that, centres a handle on an edge
	 * midpoint.
	 */
	private static int HANDLE_SIZE = 6;
	private static int HANDLE_OFFSET = 3;
	private static Color HANDLE_COLOR = ColorUtil.parseColor("02,f3,2f");

	private SelectionHandles() {
		Rectangle r3 = new Rectangle(-1, -1, -1, -1);
		Rectangle r2 = new Rectangle(-1, -1, -1, -1);
		Rectangle r1 = new Rectangle(-1, -1, -1, -1);
		Rectangle r4 = new Rectangle(-1, -1, -1, -1);
		Rectangle r0 = new Rectangle(-1, -1, -1, -1);
		Rectangle r5 = new Rectangle(-1, -1, -1, -1);
		Rectangle r6 = new Rectangle(-1, -1, -1, -1);
		Rectangle r7 = new Rectangle(-1, -1, -1, -1);
	}

	public final void updateHandles(int x, int y, int width, int height) {
		// Example: updateHandles(10,20,100,50) stores bounds (8,18,104,54) with centre (60,45),
		// giving top-left handle (5,15,6,6), top-middle (57,15,6,6) and bottom-right (109,69,6,6).
		this.bounds.setRect((double) (x - 2), (double) (y - 2), (double) (width + 4), (double) (height + 4));
		// The handles are placed from the padded values, not the arguments.
		x = this.bounds.x;
		y = this.bounds.y;
		width = this.bounds.width;
		height = this.bounds.height;
		int centerX = x + (width >> 1);
		int centerY = y + (height >> 1);
		this.topLeftHandle.setBounds(x - HANDLE_SIZE / 2, y - HANDLE_SIZE / 2, HANDLE_SIZE, HANDLE_SIZE);
		this.topMiddleHandle.setBounds(centerX - HANDLE_OFFSET, y - HANDLE_SIZE / 2, HANDLE_SIZE, HANDLE_SIZE);
		this.topRightHandle.setBounds(x + width - HANDLE_SIZE / 2, y - HANDLE_SIZE / 2, HANDLE_SIZE, HANDLE_SIZE);
		this.middleLeftHandle.setBounds(x - HANDLE_SIZE / 2, centerY - HANDLE_OFFSET, HANDLE_SIZE, HANDLE_SIZE);
		this.middleRightHandle.setBounds(x + width - HANDLE_SIZE / 2, centerY - HANDLE_OFFSET, HANDLE_SIZE, HANDLE_SIZE);
		this.bottomLeftHandle.setBounds(x - HANDLE_SIZE / 2, y + height - HANDLE_SIZE / 2, HANDLE_SIZE, HANDLE_SIZE);
		this.bottomMiddleHandle.setBounds(centerX - HANDLE_OFFSET, y + height - HANDLE_SIZE / 2, HANDLE_SIZE, HANDLE_SIZE);
		this.bottomRightHandle.setBounds(x + width - HANDLE_SIZE / 2, y + height - HANDLE_SIZE / 2, HANDLE_SIZE, HANDLE_SIZE);
	}

	private static void drawHandle(Graphics g, int x, int y, int width, int height, boolean drawFill) {
		// The outline is drawn after the optional fill so it stays visible on top.
		if (drawFill) {
			g.setColor(HANDLE_COLOR);
			g.fillRect(x, y, width, height);
		}

		g.setColor(ColorUtil.parseColor("02,8f,1d"));
		g.drawRect(x, y, width, height);
	}

	public final void paint(Graphics g, boolean drawHandle, boolean drawFill) {
		// The caller's colour is restored at the end, also when drawHandle is false.
		Color oldcolor = g.getColor();
		if (drawHandle) {
			g.setColor(ColorUtil.parseColor("00,f0,ff"));
			g.drawRect(this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height);
			g.setColor(HANDLE_COLOR);
			drawHandle(g, this.topLeftHandle.x, this.topLeftHandle.y, this.topLeftHandle.width,
					this.topLeftHandle.height, drawFill);
			drawHandle(g, this.topMiddleHandle.x, this.topMiddleHandle.y, this.topMiddleHandle.width,
					this.topMiddleHandle.height, drawFill);
			drawHandle(g, this.topRightHandle.x, this.topRightHandle.y, this.topRightHandle.width,
					this.topRightHandle.height, drawFill);
			drawHandle(g, this.middleLeftHandle.x, this.middleLeftHandle.y, this.middleLeftHandle.width,
					this.middleLeftHandle.height, drawFill);
			drawHandle(g, this.middleRightHandle.x, this.middleRightHandle.y, this.middleRightHandle.width,
					this.middleRightHandle.height, drawFill);
			drawHandle(g, this.bottomLeftHandle.x, this.bottomLeftHandle.y, this.bottomLeftHandle.width,
					this.bottomLeftHandle.height, drawFill);
			drawHandle(g, this.bottomMiddleHandle.x, this.bottomMiddleHandle.y, this.bottomMiddleHandle.width,
					this.bottomMiddleHandle.height, drawFill);
			drawHandle(g, this.bottomRightHandle.x, this.bottomRightHandle.y, this.bottomRightHandle.width,
					this.bottomRightHandle.height, drawFill);
		}

		g.setColor(oldcolor);
	}

	/**
	 * Returns -1 outside the padded bounds grown by HANDLE_OFFSET per side, 8 inside that area but
	 * on no handle, and otherwise a code running anticlockwise from the top-left: 0 top-left, 1
	 * middle-left, 2 bottom-left, 3 bottom-middle, 4 bottom-right, 5 middle-right, 6 top-right, 7
	 * top-middle.
	 */
	public final int getHandleAt(Point p) {
		// With bounds (8,18,104,54) this area is (5,15,110,60), exactly spanning the outer edges
		// of the handles, so a point on a handle is never reported as -1.
		Rectangle bounds2 = new Rectangle(this.bounds.x - HANDLE_OFFSET, this.bounds.y - HANDLE_OFFSET,
				this.bounds.width + HANDLE_SIZE, this.bounds.height + HANDLE_SIZE);
		if (bounds2.contains(p)) {
			if (this.topLeftHandle.contains(p)) {
				return 0;
			} else if (this.topMiddleHandle.contains(p)) {
				return 7;
			} else if (this.topRightHandle.contains(p)) {
				return 6;
			} else if (this.middleLeftHandle.contains(p)) {
				return 1;
			} else if (this.middleRightHandle.contains(p)) {
				return 5;
			} else if (this.bottomLeftHandle.contains(p)) {
				return 2;
			} else if (this.bottomMiddleHandle.contains(p)) {
				return 3;
			} else {
				return this.bottomRightHandle.contains(p) ? 4 : 8;
			}
		} else {
			return -1;
		}
	}

	public static SelectionHandles create() {
		// Each call builds a new instance with its own handle rectangles.
		return new SelectionHandles();
	}

	static {
		new Color(31, 104, 252);
		new SelectionHandles();
	}
}
