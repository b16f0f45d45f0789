/*
 * Draws and hit-tests the eight square resize handles and the outline around a control's
 * rectangle. setArea stores the rectangle in bounds and lays out the handle rectangles; paintArea,
 * paintHandles and handleAt then work from that stored state, so setArea must come first.
 * paintGhostHandles lays out and draws hollow handles for any given area on a separate set of
 * rectangles. Handle size, offset and border color are static, so the shared instance and every
 * object from create() use the same values.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * 此类负责绘制控件的框体的Resize框
 */
public final class ResizeHandles {
	  private Rectangle bounds;                  // 8个点的包容块的大小,绘制一个这个矩形(长方形)
	  private Rectangle topLeftHandle;        //左上角
	  private Rectangle midLeftHandle;      //左中
	  private Rectangle bottomLeftHandle;  //左下
	  private Rectangle bottomMidHandle; //中下
	  private Rectangle bottomRightHandle; // 右下
	  private Rectangle midRightHandle;  //右中
	  private Rectangle topRightHandle;     //右上
	  private Rectangle topMidHandle;      //中上
 
	  /**
	   * Separate rectangles for paintGhostHandles, so drawing a ghost area never moves the handles
	   * that handleAt tests against.
	   */
	  private Rectangle ghostTopLeftHandle;
	  private Rectangle ghostMidLeftHandle;
	  private Rectangle ghostBottomLeftHandle;
	  private Rectangle ghostBottomMidHandle;
	  private Rectangle ghostBottomRightHandle;
	  private Rectangle ghostMidRightHandle;
	  private Rectangle ghostTopRightHandle;
	  private Rectangle ghostTopMidHandle;

	  /**
	   * A change through setHandleMetrics or setBorderColor reaches every instance, but handle
	   * rectangles already laid out keep their old size until setArea runs again.
	   */
	  private static Color m_borderColor = new Color(0, 234, 105);
	  private static int m_handleSize = 5; // 8个点的边长
	  private static int m_half = 2;  // 因为控制点是在矩形的8个角上，所以需要一个中间位置
	  private static final Color m_selectedColor = new Color(31, 104, 252); // RGB(31,104,252)//标记控件，边框深蓝色
	  private static final Color m_normalColor = Color.LIGHT_GRAY;

	  public static ResizeHandles instance = new ResizeHandles();
	  /**
	   * 构造函数
	   */
	  private ResizeHandles() {
	    // Until setArea runs, bounds is empty, so handleAt returns -1 for any point.
	    bounds = new Rectangle();

	    topLeftHandle = new Rectangle(-1, -1, -1, -1);
	    topRightHandle = new Rectangle(-1, -1, -1, -1);
	    midLeftHandle = new Rectangle(-1, -1, -1, -1);
	    midRightHandle = new Rectangle(-1, -1, -1, -1);
	    bottomLeftHandle = new Rectangle(-1, -1, -1, -1);
	    bottomRightHandle = new Rectangle(-1, -1, -1, -1);
	    topMidHandle = new Rectangle(-1, -1, -1, -1);
	    bottomMidHandle = new Rectangle(-1, -1, -1, -1);

	    ghostTopLeftHandle = new Rectangle(-1, -1, -1, -1);
	    ghostTopRightHandle = new Rectangle(-1, -1, -1, -1);
	    ghostMidLeftHandle = new Rectangle(-1, -1, -1, -1);
	    ghostMidRightHandle = new Rectangle(-1, -1, -1, -1);
	    ghostBottomLeftHandle = new Rectangle(-1, -1, -1, -1);
	    ghostBottomRightHandle = new Rectangle(-1, -1, -1, -1);
	    ghostTopMidHandle = new Rectangle(-1, -1, -1, -1);
	    ghostBottomMidHandle = new Rectangle(-1, -1, -1, -1);
	  }

	  /**
	   * Each call replaces the previous area; the handles are recomputed from the same numbers, so
	   * the outline, the handles and hit-testing stay aligned.
	   */
	  public final void setArea(int nX, int nY, int nWidth, int nHeight) {
	    bounds.setRect(nX, nY, nWidth, nHeight);
	    //调用函数依次计算各个节点的坐标
	    layoutHandles(nX, nY, nWidth, nHeight, topLeftHandle, topMidHandle, topRightHandle, midLeftHandle, midRightHandle, bottomLeftHandle, bottomMidHandle, bottomRightHandle);
	  }

	  /**
	   * 计算各个节点的坐标
	   */
	  private static void layoutHandles(int nX, int nY, int nWidth, int nHeight, Rectangle topLeftHandle, Rectangle topMidHandle, Rectangle topRightHandle, Rectangle midLeftHandle, Rectangle midRightHandle, Rectangle bottomLeftHandle, Rectangle bottomMidHandle, Rectangle bottomRightHandle) {
	    // Worked example with size 5 and half 2: area (10, 20, 100, 50) gives midpoints 60 and 45,
	    // so the top-middle handle sits at (58, 20), the top-right at (105, 20) and the bottom row
	    // at y 65, all inside the area. Odd sizes round down, e.g. width 101 halves to 50.
	    int nMidPointX = nX + (nWidth >> 1);//矩形中间点X坐标
	    int nMidPointY = nY + (nHeight >> 1);//矩形中间点Y坐标

	    topLeftHandle.setBounds(nX, nY, m_handleSize, m_handleSize);//左上
	    topMidHandle.setBounds(nMidPointX - m_half, nY, m_handleSize, m_handleSize);//中上
	    topRightHandle.setBounds(nX + nWidth - m_handleSize, nY, m_handleSize, m_handleSize);//右上

	    midLeftHandle.setBounds(nX, nMidPointY - m_half, m_handleSize, m_handleSize);//左中
	    midRightHandle.setBounds(nX + nWidth - m_handleSize, nMidPointY - m_half, m_handleSize, m_handleSize);//中右

	    bottomLeftHandle.setBounds(nX, nY + nHeight - m_handleSize, m_handleSize, m_handleSize);//左下
	    bottomMidHandle.setBounds(nMidPointX - m_half, nY + nHeight - m_handleSize, m_handleSize, m_handleSize);//中下
	    bottomRightHandle.setBounds(nX + nWidth - m_handleSize, nY + nHeight - m_handleSize, m_handleSize, m_handleSize);//右下
	  }

	  //将m_handleSize, m_half设置为较小的尺寸, 参数未使用
	  public static void setHandleMetrics(int nHandleSize, int nHalfP) {
	    m_handleSize = 3;
	    m_half = 1;
	  }
	  //设置边框颜色
	  public static void setBorderColor(Color color) {
	    ResizeHandles.m_borderColor = color;
	  }
	  /**
	   * 绘制单个控制点, solid为true时先用边框颜色填充
	   */
	  private static void drawHandle(Graphics g, int nX, int nY, int nWidth, int nHeight, boolean solid) {
	    // With solid false only the black outline is drawn, which gives the hollow ghost handles.
	    // drawRect covers width + 1 pixels, so a 5-pixel handle's outline spans 6 pixels, one
	    // beyond the fill.
	    if (solid) {
	      g.setColor(m_borderColor);
	      g.fillRect(nX, nY, nWidth, nHeight);
	    }

	    g.setColor(Color.BLACK);//参数边框颜色
	    g.drawRect(nX, nY, nWidth, nHeight);//绘制控制点边框
	  }

	  public final void paintArea(Graphics g) {
	    int nX = bounds.x;
	    int nY = bounds.y;
	    int nWidth = bounds.width;
	    int nHeight = bounds.height;

	    Color saveColor = g.getColor();
	    g.setColor(m_borderColor);  //设置画笔颜色为边框颜色
	    // drawRect spans width + 1 pixels, so subtracting 1 makes the outline exactly nWidth by
	    // nHeight pixels, matching the area that handleAt tests.
	    g.drawRect(nX, nY, nWidth - 1, nHeight - 1);
	    g.setColor(saveColor);
	  }

	  /**
	   * Draws the handles from the last setArea call; each of the eight is filled with the border
	   * color and outlined in black.
	   */
	  public final void paintHandles(Graphics g, boolean isSelected) {
	    Color saveColor = g.getColor();
	    g.setColor(m_borderColor);  //设置画笔颜色为边框颜色
	    //依次绘制各个框体的位置及粗细
	    drawHandle(g, topLeftHandle.x, topLeftHandle.y, topLeftHandle.width, topLeftHandle.height, true);
	    drawHandle(g, topMidHandle.x, topMidHandle.y, topMidHandle.width, topMidHandle.height, true);
	    drawHandle(g, topRightHandle.x, topRightHandle.y, topRightHandle.width, topRightHandle.height, true);
	    drawHandle(g, midLeftHandle.x, midLeftHandle.y, midLeftHandle.width, midLeftHandle.height, true);
	    drawHandle(g, midRightHandle.x, midRightHandle.y, midRightHandle.width, midRightHandle.height, true);
	    drawHandle(g, bottomLeftHandle.x, bottomLeftHandle.y, bottomLeftHandle.width, bottomLeftHandle.height, true);
	    drawHandle(g, bottomMidHandle.x, bottomMidHandle.y, bottomMidHandle.width, bottomMidHandle.height, true);
	    drawHandle(g, bottomRightHandle.x, bottomRightHandle.y, bottomRightHandle.width, bottomRightHandle.height, true);
	    g.setColor(saveColor);//将前画笔颜色设置为原来的画笔颜色
	  }

	  //在指定区域绘制空心的控制点
	  public final void paintGhostHandles(Graphics g, int nX, int nY, int nWidth, int nHeight, boolean isSelected) {
	    Color saveColor = g.getColor();
	    g.setColor(m_borderColor);  //设置画笔颜色为边框颜色

	    // Lays out the ghost set from the passed rectangle rather than from bounds, so it can
	    // preview an area without changing the stored one.
	    layoutHandles(nX, nY, nWidth, nHeight, ghostTopLeftHandle, ghostTopMidHandle, ghostTopRightHandle, ghostMidLeftHandle, ghostMidRightHandle, ghostBottomLeftHandle, ghostBottomMidHandle, ghostBottomRightHandle);

	    drawHandle(g, ghostTopLeftHandle.x, ghostTopLeftHandle.y, ghostTopLeftHandle.width, ghostTopLeftHandle.height, false);
	    drawHandle(g, ghostTopMidHandle.x, ghostTopMidHandle.y, ghostTopMidHandle.width, ghostTopMidHandle.height, false);
	    drawHandle(g, ghostTopRightHandle.x, ghostTopRightHandle.y, ghostTopRightHandle.width, ghostTopRightHandle.height, false);
	    drawHandle(g, ghostMidLeftHandle.x, ghostMidLeftHandle.y, ghostMidLeftHandle.width, ghostMidLeftHandle.height, false);
	    drawHandle(g, ghostMidRightHandle.x, ghostMidRightHandle.y, ghostMidRightHandle.width, ghostMidRightHandle.height, false);
	    drawHandle(g, ghostBottomLeftHandle.x, ghostBottomLeftHandle.y, ghostBottomLeftHandle.width, ghostBottomLeftHandle.height, false);
	    drawHandle(g, ghostBottomMidHandle.x, ghostBottomMidHandle.y, ghostBottomMidHandle.width, ghostBottomMidHandle.height, false);
	    drawHandle(g, ghostBottomRightHandle.x, ghostBottomRightHandle.y, ghostBottomRightHandle.width, ghostBottomRightHandle.height, false);
	    g.setColor(saveColor);
	  }

	  //返回点击处在哪一个框体的位置, -1表示不在区域内, 8表示在区域内但不在控制点上
	  public final int handleAt(Point point) {
	    // Codes run counterclockwise from the top-left: 0 top-left, 1 mid-left, 2 bottom-left, 3
	    // bottom-mid, 4 bottom-right, 5 mid-right, 6 top-right, 7 top-mid.
	    int nHandleCode = -1;

	    if (bounds.contains(point)) {//判断矩形中是否包含当前鼠标指针位置点
	      // Handles lie inside bounds, and when handles overlap on a small area the first match in
	      // the chain wins. For area (10, 20, 100, 50), point (12, 22) gives 0, (60, 40) gives 8
	      // and (5, 5) gives -1.
	      nHandleCode = 8;

	    /*
	     * 依次检查各个框体
	     */
	      if (topLeftHandle.contains(point))
	        nHandleCode = 0;
	      else if (topMidHandle.contains(point))
	        nHandleCode = 7;
	      else if (topRightHandle.contains(point))
	        nHandleCode = 6;
	      else if (midLeftHandle.contains(point))
	        nHandleCode = 1;
	      else if (midRightHandle.contains(point))
	        nHandleCode = 5;
	      else if (bottomLeftHandle.contains(point))
	        nHandleCode = 2;
	      else if (bottomMidHandle.contains(point))
	        nHandleCode = 3;
	      else if (bottomRightHandle.contains(point))
	        nHandleCode = 4;
	    }

	    return nHandleCode;
	  }

	/**
	 * Thin wrapper that passes the coordinates straight to Graphics.drawLine in the current color.
	 */
	public static void drawLine(Graphics graphics, int x1, int y1, int x2, int y2)
	{
	    graphics.drawLine(x1, y1, x2, y2);
	}
	
	//绘制选中的矩形边框，选中颜色为深兰色
	public static void drawSelectedRect(Graphics g0, int x, int y, int width, int height)
    {	

		Color saveColor = g0.getColor();
		g0.setColor(m_selectedColor);
        // Drawn at g0's origin from width and height alone; x and y do not affect placement.
        g0.drawRect(0, 0, width, height);//宽，高
        g0.setColor(saveColor);
    
    }

	/**
	 * Same as drawSelectedRect but in light gray, also anchored at g0's origin.
	 */
	public static void drawGrayRect(Graphics g0, int x, int y, int width, int height){
    	   Color saveColor = g0.getColor();
           g0.setColor(m_normalColor);
           g0.drawRect(0, 0, width, height);//宽，高
           g0.setColor(saveColor);
    	}
	
	/**
	 * Returns a new object with its own bounds and handles, separate from instance.
	 */
	public static ResizeHandles create(){
		ResizeHandles _this = new ResizeHandles();
	    return _this;
	}
}
