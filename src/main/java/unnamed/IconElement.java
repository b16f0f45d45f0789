/*
 * Fixed-size diagram icon drawn at its position plus the drawing offset. It swaps in a hover
 * image, or a light-blue rounded highlight, while it is the hovered element shared by all diagram
 * elements. It reports itself as a system element with primary type 2 that cannot be linked,
 * anchored or edited in place, and it forwards mouse-leave to its parent.
 */
package unnamed;

import com.vellelia.myerp.billform.exgraph.base.IElementClientSite;
import com.vellelia.myerp.billform.exgraph.base.IElementDrawAspect;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

/**
 * 图标
 *
 */
public final class IconElement extends DiagramElement {

	private Image image = null;
	private Image hoverImage = null;
	/**
	 * Caller-defined key, -1 until setTag is called; this class only stores and returns it.
	 */
	private int tag = -1;
	private static final Color HOVER_COLOR = new Color(185, 220, 255);

	/**
	 * 构造图标实例
	 *
	 * @param clientSite
	 */
	public IconElement(IElementClientSite clientSite) {
		super(clientSite);
	}

	/**
	 * 设置图片
	 *
	 * @param newImage
	 */
	public final void setImage(Image newImage) {
		this.image = newImage;
	}

	/**
	 * 设置悬浮图片
	 *
	 * @param newHoverImage
	 */
	public final void setHoverImage(Image newHoverImage) {
		this.hoverImage = newHoverImage;
	}

	/**
	 * 设置预定义键
	 *
	 * @param newTag
	 */
	public final void setTag(int newTag) {
		this.tag = newTag;
	}

	/**
	 * 获取预定义键
	 *
	 * @return
	 */
	public final int getTag() {
		return this.tag;
	}

	/**
	 * Side length in pixels. draw forces width and height to it, so getRight and getBottom only
	 * use this size after the first draw.
	 */
	static final int DIMENSION = 18;

	@Override
	public final void mouseLeave(DiagramElement hoveredElement) {
		this.parent.mouseLeave(hoveredElement);
	}

	@Override
	public final void draw(Graphics g, boolean isSelected, boolean isActive, IElementDrawAspect drawAspect, int dx,
			int dy) {
		// Screen position: the model position shifted by the offset passed in.
		int dw = this.x + dx;
		int dh = this.y + dy;
		this.height = DIMENSION;
		this.width = DIMENSION;
		// Hover is decided by identity against the static hoverElement, so at most one element is
		// highlighted at a time.
		if (this == DiagramElement.hoverElement) {
			if (this.hoverImage != null) {
				g.drawImage(this.hoverImage, dw, dh, DIMENSION, DIMENSION, null);
			} else {
				Color oldColor = g.getColor();
				g.setColor(HOVER_COLOR);
				// Without a hover image, a 28x28 block with 10-pixel rounded corners (5 pixels
				// larger on each side) is filled behind the normal image, and the previous colour
				// is restored before the image is drawn.
				g.fillRoundRect(dw - 5, dh - 5, this.width + 10, this.height + 10, 10, 10);
				g.setColor(oldColor);
				g.drawImage(this.image, dw, dh, DIMENSION, DIMENSION, null);
			}
		} else {
			g.drawImage(this.image, dw, dh, DIMENSION, DIMENSION, null);
		}
	}

	@Override
	public final int getBottom() {
		return this.y + this.height;
	}

	@Override
	public final int getRight() {
		return this.x + this.width;
	}

	@Override
	public final int getPrimaryType() {
		return 2;
	}

	@Override
	public final boolean isLinkable() {
		return false;
	}

	@Override
	public final boolean isSystemElement() {
		return true;
	}

	@Override
	public final void drawHover(Graphics g, boolean isSelected, IElementDrawAspect drawAspect, int dx, int dy) {
	}

	@Override
	public final int getSecondrayType() {
		return -1;
	}

	@Override
	public final int getGroupingFlag() {
		return 0;
	}

	@Override
	public final boolean isNeedOptAnchor() {
		return false;
	}

	@Override
	public final boolean isInplaceEditable() {
		return false;
	}
}
