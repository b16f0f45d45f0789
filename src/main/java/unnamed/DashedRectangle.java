/*
 * Draws a one-pixel black dashed rectangle between the start point given to the constructor and an
 * end point held by BaseShape. It opts out of control handles by returning 0 and null, and it
 * ignores the fill flag.
 */
package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * 内部虚线矩形<BR>
 */
public final class DashedRectangle extends BaseShape
{
    /**矩形左上角X坐标*/
    private int left;

    /**矩形左上角Y坐标*/
    private int top;

    /**矩形宽度*/
    private int width;

    /**矩形高度*/
    private int height;

    /**
     * 设置起点坐标
     *
     * @param x 起点坐标
     * @param y 起点坐标
     */
    public DashedRectangle(int x, int y)
    {
        super(x, y);
    }

    /**
     * 画虚线矩形<BR>
     *
     * @param g JAVA绘图
     */
    public final void draw(Graphics2D g)
    {
        // A single-element dash array means 5 pixels are drawn, then 5 are skipped.
        float[] dashPattern = {5};
        g.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dashPattern, 0));
        g.setPaint(Color.black);

        // The two corners are normalized so width and height are never negative; e.g. start
        // (30,40) and end (10,20) give left 10, top 20, width 20 and height 20.
        if (startX > endX)
        {
            left = endX;
            width = startX - endX;
        }
        else
        {
            left = startX;
            width = endX - startX;
        }

        if (startY > endY)
        {
            top = endY;
            height = startY - endY;
        }
        else
        {
            top = startY;
            height = endY - startY;
        }

        g.draw(new Rectangle(left, top, width, height));
    }

    /**
     * 没有控制点
     */
    public final int getHandle(Point point)
    {
        return 0;
    }

    /**
     * 没有控制点矩形
     */
    public final Rectangle[] getHandleRectangles()
    {
        return null;
    }

    /**
     * 不支持填充，忽略参数
     *
     * @param bFilled true填充，false不填充
     */
    public final void setFillColor(boolean bFilled)
    {
    }
}
