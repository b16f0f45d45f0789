/*
 * Diagram element that draws a fixed 24 by 24 icon: normalImage normally, hoverImage while it is
 * the global hover element, or a grey band behind normalImage when no hover image is set. It
 * cannot be linked, edited in place or grouped, reports primary type 2, and hands mouse-leave
 * events to its parent.
 */
package unnamed;

import com.vellelia.myerp.billform.exgraph.base.IElementClientSite;
import com.vellelia.myerp.billform.exgraph.base.IElementDrawAspect;
import com.vellelia.myerp.common.datatype.ColorUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

public final class IconElement2 extends DiagramElement {

	Image normalImage = null;
	Image hoverImage = null;
	public int anchorIndex = -1;

	public IconElement2(IElementClientSite clientSite) {
		super(clientSite);
	}

	/**
	 *识别一个元素本身能不能被链接,false表示不能
	 */
	@Override
	public final boolean isLinkable() {
		return false;
	}

	/**
	 * 处理鼠标离开事件
	 */
	@Override
	public final void mouseLeave(DiagramElement toElement) {
		parent.mouseLeave(toElement);
	}

	/**
	 * 画元素本身
	 */
	@Override
	public final void draw(Graphics graphics, boolean editflag, boolean selectflag, IElementDrawAspect aspect, int baseX, int baseY) {
		int x = this.x + baseX;
		int y = this.y + baseY;
		// Size is reset to 24 on every draw, so getBottom and getRight report a 24-pixel extent
		// only once the icon has been drawn.
		height = 24;
		width = 24;
		if (this == DiagramElement.hoverElement) {
			if (this.hoverImage != null) {
				graphics.drawImage(this.hoverImage, x, y, this.width, this.height, null);
			} else {
				// 没有悬停图片时先画灰色背景
				Color tp = graphics.getColor();
				graphics.setColor(ColorUtil.parseColor("da,da,da"));
				// The band spans the parent's width minus one pixel, centred on the icon, and
				// reaches 5 pixels above and below it; with parent width 100 it starts 37 pixels
				// left of the icon and is 99 wide and 34 tall.
				graphics.fillRect(x - (parent.getWidth() - width) / 2 + 1, y - 5, parent.getWidth() - 1, height + 10);
				// Restoring the previous colour keeps the grey from carrying over into later
				// drawing on the same Graphics.
				graphics.setColor(tp);
				graphics.drawImage(this.normalImage, x, y, this.width, this.height, null);
			}
		} else {
			graphics.drawImage(this.normalImage, x, y, this.width, this.height, null);
		}
	}

	/**
	 * 画浮动状态下元素本身
	 */
	@Override
	public final void drawHover(Graphics graphics, boolean editflag, IElementDrawAspect aspect, int baseX, int baseY) {
	}

	/**
	 * 取元素的主分类
	 */
	@Override
	public final int getPrimaryType() {
		// MultiElementCmd moves only type-0 elements, so a group move leaves this icon where it
		// is.
		return 2;
	}

	/**
	 * 取元素的次分类
	 */
	@Override
	public final int getSecondrayType() {
		return -1;
	}

	/**
	 * 取元素的最下边的y值
	 */
	@Override
	public final int getBottom() {
		return y + height;
	}

	/**
	 * 取元素的最右边的x值
	 */
	@Override
	public final int getRight() {
		return x + width;
	}

	/**
	 * 是否系统默认的元素
	 */
	@Override
	public final boolean isSystemElement() {
		return true;
	}

	/**
	 * 是否能直接编辑
	 */
	@Override
	public final boolean isInplaceEditable() {
		return false;
	}

	/**
	 * 是否需要优化连接点
	 */
	@Override
	public final boolean isNeedOptAnchor() {
		return false;
	}

	/**
	 * 分层标记,返回0表示没有分层标记
	 */
	@Override
	public final int getGroupingFlag() {
		return 0;
	}
}
