/*
 * A 9 by 9 diagram element that draws a button image with a grey outline, whose alpha is 0.5
 * normally and 1 while the pointer is over the element. mouseEnter and mouseLeave replace
 * hoverColor and draw reads it, so the outline changes only on the next paint. The type queries
 * return constants: primary type 2, secondary -1, and a system element with no anchor, grouping,
 * in-place editing or links.
 */
package unnamed;

import com.vellelia.myerp.billform.classicgraph.resource.ResourceUtil;
import com.vellelia.myerp.billform.exgraph.base.IElementClientSite;
import com.vellelia.myerp.billform.exgraph.base.IElementDrawAspect;

import java.awt.Color;
import java.awt.Graphics;
import java.io.IOException;

/**
 * 小按钮元素，描画一张图片并加上边框。
 * 
 */
public final class SubOptionButtonElement extends DiagramElement
{
    // png图片的宽度和高度：
    private final static int IMG_WIDTH = 9;

    private final static int IMG_HEIGHT = 9;
    
    // 边框颜色，鼠标进入时不透明，离开时半透明
    private Color hoverColor = new Color(0.5F, 0.5F, 0.5F, 0.5F);

    public SubOptionButtonElement(IElementClientSite clientSite)
    {
        super(clientSite);
        // The size comes from the image constants, so getRight and getBottom return x + 9 and y +
        // 9.
        this.height = IMG_HEIGHT;
        this.width = IMG_WIDTH;
    }

    @Override
    public final int getPrimaryType()
    {
        return 2;
    }

    @Override
    public final int getSecondrayType()
    {
        return -1;
    }

    @Override
    public final boolean isNeedOptAnchor()
    {
        return false;
    }

    @Override
    public final int getRight()
    {
        return this.x + this.width;
    }

    @Override
    public final int getBottom()
    {
        return this.y + this.height;
    }

    @Override
    public final int getGroupingFlag()
    {
        return 0;
    }

    @Override
    public final boolean isInplaceEditable()
    {
        return false;
    }

    @Override
    public final boolean isLinkable()
    {
        return false;
    }

    @Override
    public final boolean isSystemElement()
    {
        return true;
    }

    /**
     * 描画按钮图片，并用当前的边框颜色画边框
     */
    @Override
    public final void draw(Graphics g, boolean isActive, boolean isAnimating,
            IElementDrawAspect drawAspect, int x, int y)
    {
        // 描画图片
        try
        {
            // The element position is added to the drawing offset. For example, an element at (10,
            // 20) drawn with offset (100, 50) is painted at (110, 70).
            x = this.x + x;
            y = this.y + y;
            // The caller's colour is saved and restored so the outline colour does not carry into
            // later drawing. If getImage throws, nothing is drawn and the colour has not been
            // changed yet.
            Color oldColor = g.getColor();
            g.drawImage(ResourceUtil.getImage("suboptbutton.png"), x, y,
                    IMG_WIDTH, IMG_HEIGHT, null);
            // 描画边框
            g.setColor(this.hoverColor);
            g.drawRect(x, y, IMG_WIDTH, IMG_HEIGHT);
            g.setColor(oldColor);
        } 
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 设置鼠标进入的亮色透明度
     */
    @Override
    public final void mouseEnter(DiagramElement element)
    {
        this.hoverColor = new Color(0.5F, 0.5F, 0.5F, 1);
    }

    /**
     * 恢复鼠标离开后的半透明颜色
     */
    @Override
    public final void mouseLeave(DiagramElement element)
    {
        this.hoverColor = new Color(0.5F, 0.5F, 0.5F, 0.5F);
    }

    /**
     * 按钮不描画悬停效果
     */
    @Override
    public final void drawHover(Graphics g, boolean isActive,
            IElementDrawAspect drawAspect, int x, int y)
    {
    }
}
