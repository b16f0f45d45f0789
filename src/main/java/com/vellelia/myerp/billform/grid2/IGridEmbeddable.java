/*
 * Base for objects drawn over the grid, such as charts, positioned by pixel bounds in whole-grid
 * coordinates. setBounds stores the bounds and derives an enlarged copy used for picking. paint,
 * when asked, draws a selection frame with eight round handles. hitTestHandle maps a point to a
 * handle code using 11-pixel squares around the same eight positions. Subclasses supply the
 * content bytes, stream, control type and key.
 */
package com.vellelia.myerp.billform.grid2;

import com.vellelia.myerp.common.EControlType;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.InputStream;

/**
 * Grid上的其它控件。比如图形等。
 * 一般来说，绘制是按照坐标绘制到Grid上的。
 */
public abstract class IGridEmbeddable
{
    /**
     * 在表格中的位置。以象素为单位计算。
     */
    protected Rectangle bounds = null;

    /** 处理尺寸调整的矩形 */
    private Rectangle expandedBounds = new Rectangle( -1, -1, -1, -1 );

    /**
     * 取得 控件占用的表格的区域坐标（以像数为单位）。
     */
    public Rectangle getBounds()
    {
	// Null until setBounds has been called. paint with bFullPaint and hitTestHandle both need it
	// set.
	return bounds;
    }

    /**
     * 取得被扩大的表格区域坐标。用于进行图形的点选。
     */
    public final Rectangle getExpandedBounds()
    {
	return expandedBounds;
    }

    /**
     * 打开内容对应的流。
     * 
     * @return InputStream 流对象。
     */
    public abstract InputStream openInputStream();

    /**
     * 将内容转换成字节数组。
     * 
     * @return byte[] 字节数组。
     */
    public abstract byte[] toBytes();

    /**
     * 设置控件的绘制范围。
     * 
     * @param bounds 绘制范围，在表格中的位置。
     */
    public void setBounds(Rectangle bounds)
    {
	// Keeps the caller's rectangle itself, so later changes to it move the control, but
	// expandedBounds is only recomputed here.
	this.bounds = bounds;
	expandedBounds.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
	// Grows 5 pixels on every side: (10,20,100,50) becomes (5,15,110,60).
	expandedBounds.grow(5, 5);
    }

    /**
     * 控件类型。
     * 
     * @return 控件类型，参见 {@link EControlType}。
     */
    public abstract EControlType getControlType();

    public abstract String getKey();

    /**
     * 绘制控件。
     * 
     * @param g 图形上下文，有平台上下文给入。
     * @param deltaX X方向的相对偏移，表格的第一单元格的左上角的水平坐标（相对于表格整体）。
     * @param deltaY Y方向的相对偏移，表格的第一单元格的左上角的垂直坐标（相对于表格整体）。
     * @param bFullPaint 为 true 时绘制选中边框和拖动点。
     */
    public void paint(Graphics g, int deltaX, int deltaY,
	    boolean bFullPaint)
    {
	if ( bFullPaint )
	{
	    Color orgColor = g.getColor();
	    g.setColor( Color.blue );
	    // Shifted into visible coordinates the same way as the content, so the frame lines up with
	    // what a subclass draws.
	    int ul_x = this.bounds.x - deltaX;// 左
	    int ul_y = this.bounds.y - deltaY;// 上
	    int ul_x1 = ul_x + this.bounds.width;// 右
	    int ul_y1 = ul_y + this.bounds.height;// 下

	    // 绘制边框
	    g.fillRect( ul_x, ul_y, 1, this.bounds.height );
	    // Each edge is a 1-pixel filled strip. The right and bottom strips sit at x+width and
	    // y+height, just outside the width and height.
	    g.fillRect( ul_x, ul_y, this.bounds.width, 1 );
	    g.fillRect( ul_x, ul_y1, this.bounds.width, 1 );
	    g.fillRect( ul_x1, ul_y, 1, this.bounds.height );

	    // 绘制点
	    int cx = ul_x + this.bounds.width / 2;
	    int cy = ul_y + this.bounds.height / 2;
	    // Each handle is a 7-pixel circle whose centre is at the frame point, since it is offset
	    // by 3. It is filled white and outlined black so it shows on any background.
	    g.setColor( Color.white );
	    g.fillArc( ul_x - 3, ul_y - 3, 7, 7, 0, 360 );// 左上
	    g.fillArc( ul_x - 3, cy - 3, 7, 7, 0, 360 );// 左中
	    g.fillArc( ul_x - 3, ul_y1 - 3, 7, 7, 0, 360 );// 左下
	    g.fillArc( cx - 3, ul_y - 3, 7, 7, 0, 360 );// 中上
	    g.fillArc( cx - 3, ul_y1 - 3, 7, 7, 0, 360 );// 中下
	    g.fillArc( ul_x1 - 3, ul_y - 3, 7, 7, 0, 360 );// 右上
	    g.fillArc( ul_x1 - 3, cy - 3, 7, 7, 0, 360 );// 右中
	    g.fillArc( ul_x1 - 3, ul_y1 - 3, 7, 7, 0, 360 );// 右下

	    // 绘制点的轮廓
	    g.setColor( Color.black );
	    g.drawArc( ul_x - 3, ul_y - 3, 7, 7, 0, 360 );// 左上
	    g.drawArc( ul_x - 3, cy - 3, 7, 7, 0, 360 );// 左中
	    g.drawArc( ul_x - 3, ul_y1 - 3, 7, 7, 0, 360 );// 左下
	    g.drawArc( cx - 3, ul_y - 3, 7, 7, 0, 360 );// 中上
	    g.drawArc( cx - 3, ul_y1 - 3, 7, 7, 0, 360 );// 中下
	    g.drawArc( ul_x1 - 3, ul_y - 3, 7, 7, 0, 360 );// 右上
	    g.drawArc( ul_x1 - 3, cy - 3, 7, 7, 0, 360 );// 右中
	    g.drawArc( ul_x1 - 3, ul_y1 - 3, 7, 7, 0, 360 );// 右下

	    // Restores the caller's colour so later grid painting is unaffected.
	    g.setColor( orgColor );
	}
    }

    // 以下用于图形拉伸检测。
    /** 左上角可拖动的点 */
    private Rectangle topLeftHandle = new Rectangle( -1, -1, -1, -1 );

    /** 右上角可拖动的点 */
    private Rectangle topRightHandle = new Rectangle( -1, -1, -1, -1 );

    /** 左下角可拖动的点 */
    private Rectangle bottomLeftHandle = new Rectangle( -1, -1, -1, -1 );

    /** 右下角可拖动的点 */
    private Rectangle bottomRightHandle = new Rectangle( -1, -1, -1, -1 );

    /** 中上点 */
    private Rectangle topMiddleHandle = new Rectangle( -1, -1, -1, -1 );

    /** 左中点 */
    private Rectangle leftMiddleHandle = new Rectangle( -1, -1, -1, -1 );

    /** 中下点 */
    private Rectangle bottomMiddleHandle = new Rectangle( -1, -1, -1, -1 );

    /** 右中点 */
    private Rectangle rightMiddleHandle = new Rectangle( -1, -1, -1, -1 );

    /**
     * 检测指定点落在哪个拖动点上。
     * 
     * <pre>
     *   5 左上  6 右上  7 左下  8 右下
     *   2 中上  1 左中  4 中下  3 右中
     *   0 控件内部  -1 不在控件上
     * </pre>
     * 
     * @param p 检测的点
     * @return 拖动点编号
     */
    public final int hitTestHandle( Point p )
    {
	// Handle squares are rebuilt on every call from the current bounds, in unshifted grid
	// coordinates. Callers must pass p in those coordinates too.
	int iHandle = -1;
	int left = bounds.x;
	int top = bounds.y;

	int right = bounds.x + bounds.width;
	int bottom = bounds.y + bounds.height;

	int xmid = left + bounds.width / 2;
	int ymid = top + bounds.height / 2;

	// Each square is 11 pixels wide, centred on the point by the -5 offset. With bounds
	// (100,100,200,80), the top-left square covers x and y 95 to 105, since contains is half-open.
	topLeftHandle.setBounds( left - 5, top - 5, 11, 11 );
	bottomLeftHandle.setBounds( left - 5, bottom - 5, 11, 11 );
	topRightHandle.setBounds( right - 5, top - 5, 11, 11 );
	bottomRightHandle.setBounds( right - 5, bottom - 5, 11, 11 );
	leftMiddleHandle.setBounds( left - 5, ymid - 5, 11, 11 );
	topMiddleHandle.setBounds( xmid - 5, top - 5, 11, 11 );
	bottomMiddleHandle.setBounds( xmid - 5, bottom - 5, 11, 11 );
	rightMiddleHandle.setBounds( right - 5, ymid - 5, 11, 11 );

	// Corners are tested before middles, so where squares overlap on a small control the corner
	// wins. Bounds (100,100,200,80): point (100,100) gives 5, (200,102) gives 2, (150,150) gives
	// 0, and (400,400) gives -1.
	if ( topLeftHandle.contains( p ) )
	{
	    iHandle = 5;
	}
	else if ( topRightHandle.contains( p ) )
	{
	    iHandle = 6;
	}
	else if ( bottomLeftHandle.contains( p ) )
	{
	    iHandle = 7;
	}
	else if ( bottomRightHandle.contains( p ) )
	{
	    iHandle = 8;
	}
	else if ( topMiddleHandle.contains( p ) )
	{
	    iHandle = 2;
	}
	else if ( leftMiddleHandle.contains( p ) )
	{
	    iHandle = 1;
	}
	else if ( bottomMiddleHandle.contains( p ) )
	{
	    iHandle = 4;
	}
	else if ( rightMiddleHandle.contains( p ) )
	{
	    iHandle = 3;
	}
	// 0 - 正中 无方向。
	else if ( bounds.contains( p ) )
	{
	    iHandle = 0;
	}

	return iHandle;
    }
}
