/*
 * Base for items drawn on a surface, holding the shared position, size, text and a free userData
 * slot. Subclasses supply painting, preferred size, name matching and a title, while containsPoint
 * does hit-testing from the stored bounds.
 */
package unnamed;

import java.awt.Graphics;

public abstract class DrawableItem {
	// 通用属性
	protected int height = 20;

	protected int width = 30;

	protected int x = 0;

	protected int y = 0;

	protected String text = null;
	// 通用属性userData
	public Object userData = null;

	public abstract int getKind();

	public final void setHeight(int h) {
		this.height = h;
	}

	public final int getHeight() {
		return height;
	}

	public final void setWidth(int w) {
		this.width = w;

	}

	public final int getWidth() {
		return this.width;
	}

	public final void setX(int v) {
		this.x = v;
	}

	public final int getX2() {
		return this.x;
	}

	public final void setY(int v) {
		this.y = v;
	}

	public final int getY() {
		return this.y;
	}

	public final void setText(String text) {
		this.text = text;

	}

	public final String getText() {
		return this.text;
	}

	/**
	 * 判断该点是否在组件区域内
	 */
	public boolean containsPoint(int pointx2, int pointy2) {
		// The box is half-open: with x=0 and width=30, point 0 is inside and point 30 is outside;
		// y and height behave the same way.
		if (x <= pointx2 && x + width > pointx2 && y <= pointy2 && y + height > pointy2) {
			return true;
		}
		return false;
	}

	public abstract void paint(Graphics g, boolean selected);

	public abstract int getPreferredHeight();

	public abstract int getPreferredWidth();

	public abstract boolean matchesName(String name);

	public abstract String getTitle();

}
