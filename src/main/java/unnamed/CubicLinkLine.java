/*
 * Draws a link between two flow nodes as a cubic Bézier curve that ends in a filled arrowhead, and
 * answers hit tests on it. calcAnchor must run first. It places the two control points beside the
 * facing sides of the node boxes and clips the end points to the box edges. It then caches the
 * anchors, arrow corners and curve that draw, ptInLine and the bounds getters read. Until then the
 * coordinates are -1, the anchors are empty and the curve is null.
 */
package unnamed;

import com.vellelia.myerp.billform.exgraph.base.IElementDrawAspect;
import com.vellelia.myerp.billform.exgraph.base.ILinkLine;
import com.vellelia.myerp.common.geometry.Geometry;
import com.vellelia.myerp.common.geometry.PointPair;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.CubicCurve2D;

public final class CubicLinkLine implements ILinkLine {
  // 连接线起始点的横坐标
  private int xBegin;
  // 连接线起始点的纵坐标
  private int yBegin;
  // 连接线结束点的横坐标
  private int xEnd;
  // 连接线结束点的纵坐标
  private int yEnd;
  // 第一个控制点的横坐标
  private int ctrl1X;
  // 第一个控制点的纵坐标
  private int ctrl1Y;
  // 第二个控制点的横坐标
  private int ctrl2X;
  // 第二个控制点的纵坐标
  private int ctrl2Y;
  // 箭头三角形的第一个点的横坐标
  private int arrowX1;
  // 箭头三角形的第一个点的纵坐标
  private int arrowY1;
  // 箭头三角形的第二个点的横坐标
  private int arrowX2;
  // 箭头三角形的第二个点的纵坐标
  private int arrowY2;
  /**
   * 7×7 squares centred on their points, reset by every calcAnchor call.
   */
  private Rectangle beginAnchor;
  private Rectangle endAnchor;
  private Rectangle ctrl1Anchor;
  private Rectangle ctrl2Anchor;
  // 贝塞尔轨迹
  private CubicCurve2D.Double curve;
  // 两个端口之间使用的函数类型
  private int transitionType;

  /**
   * -1 marks coordinates not yet computed. Zero-size rectangles contain no point, so hitTestArea
   * returns -1 until calcAnchor runs.
   */
  public CubicLinkLine() {
    this.xBegin = -1;
    this.yBegin = -1;
    this.xEnd = -1;
    this.yEnd = -1;
    this.ctrl1X = -1;
    this.ctrl1Y = -1;
    this.ctrl2X = -1;
    this.ctrl2Y = -1;
    this.arrowX1 = -1;
    this.arrowY1 = -1;
    this.arrowX2 = -1;
    this.arrowY2 = -1;
    this.beginAnchor = new Rectangle(0, 0, 0, 0);
    this.endAnchor = new Rectangle(0, 0, 0, 0);
    this.ctrl1Anchor = new Rectangle(0, 0, 0, 0);
    this.ctrl2Anchor = new Rectangle(0, 0, 0, 0);
    this.curve = null;
    this.transitionType = 0;
  }

  // 设置连接线的样式
  @Override
  public final void setTransitionFunctionType(final int transitionType) {
    // 入参 transitionType定义为成员变量this.transitionType
    this.transitionType = transitionType;
  }

  @Override
  public final void draw(final Graphics graphics, final boolean isSelected, final boolean isSignal, final IElementDrawAspect elementDrawAspect, final String linkDescription) {
    // Saved so the last line of draw can give the caller back its stroke; otherwise a dashed
    // stroke would carry into later painting.
    final Stroke stroke = ((Graphics2D) graphics).getStroke();
    // 设置外框线宽度为 1.0f
    ((Graphics2D) graphics).setStroke(new BasicStroke(1.0f));
    // Type 1 and type 2 pick dashed strokes built from the two dash arrays; any other value keeps
    // the solid 1.0 stroke set just above.
    if (this.transitionType == 1) {
      // 虚线
      final BasicStroke dashStroke = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 3.5f, CubicLinkLine.SIGNAL_STROKE_CUT, 0.0f);
      ((Graphics2D) graphics).setStroke(dashStroke);
    } else if (this.transitionType == 2) {
      // 虚线
      final BasicStroke dashStroke = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 3.5f, CubicLinkLine.LINK_STROKE_CUT, 0.0f);
      ((Graphics2D) graphics).setStroke(dashStroke);
    }
    ((Graphics2D) graphics).draw(this.curve);
    // 填充三角形
    graphics.fillPolygon(new int[] { this.arrowX1, this.arrowX2, this.xEnd }, new int[] { this.arrowY1, this.arrowY2, this.yEnd }, 3);
    // When isSelected is true, the begin and end anchor squares are filled. The previous colour is
    // then restored.
    if (isSelected) {
      final Color color = graphics.getColor();
      graphics.setColor(CubicLinkLine.ANCHOR_COLOR);
      graphics.fillRect(this.beginAnchor.x, this.beginAnchor.y, this.beginAnchor.width, this.beginAnchor.height);
      graphics.fillRect(this.endAnchor.x, this.endAnchor.y, this.endAnchor.width, this.endAnchor.height);
      graphics.setColor(color);
    }
    // The text is drawn while the link stroke is still set; the caller's stroke is put back only
    // after it.
    this.drawDescription(graphics, linkDescription);
    ((Graphics2D) graphics).setStroke(stroke);
  }

  /**
   * Chooses the control points by where the target lies: right, left, below, then above, tested in
   * that order, so horizontal separation wins when the boxes are apart on both axes. If the boxes
   * overlap on both axes no branch runs, and the control points keep their earlier values, -1 on
   * the first call.
   */
  @Override
  public final void calcAnchor(final FlowNode sourceNode, final FlowNode targetNode) {
    final Rectangle sourceBounds = sourceNode.getBoundsRect();
    final Rectangle targetBounds = targetNode.getBoundsRect();
    if (sourceBounds.x + sourceBounds.width <= targetBounds.x) {
      // Each control point is pushed outward by the gap. For a source spanning x 0..100 and a
      // target at x=160, gap=60, so ctrl1X=160 and ctrl2X=100.
      final int gap = targetBounds.x - (sourceBounds.x + sourceBounds.width);
      this.ctrl1X = sourceBounds.x + sourceBounds.width + gap;
      this.ctrl1Y = sourceBounds.y + sourceBounds.height / 2;
      this.ctrl2X = targetBounds.x - gap;
      this.ctrl2Y = targetBounds.y + targetBounds.height / 2;
    } else if (targetBounds.x + targetBounds.width <= sourceBounds.x) {
      // Mirror of the first case: ctrl1 lands on the target's right edge, level with the source
      // centre, and ctrl2 on the source's left edge, level with the target centre.
      final int gap = sourceBounds.x - (targetBounds.x + targetBounds.width);
      this.ctrl1X = sourceBounds.x - gap;
      this.ctrl1Y = sourceBounds.y + sourceBounds.height / 2;
      this.ctrl2X = targetBounds.x + targetBounds.width + gap;
      this.ctrl2Y = targetBounds.y + targetBounds.height / 2;
    } else if (sourceBounds.y + sourceBounds.height <= targetBounds.y) {
      // Vertical case. For a source spanning y 0..40 and a target at y=100, gap=60, so ctrl1Y=100
      // (the target's top) and ctrl2Y=40 (the source's bottom).
      final int gap = targetBounds.y - (sourceBounds.y + sourceBounds.height);
      this.ctrl1X = sourceBounds.x + sourceBounds.width / 2;
      this.ctrl1Y = sourceBounds.y + sourceBounds.height + gap;
      this.ctrl2X = targetBounds.x + targetBounds.width / 2;
      this.ctrl2Y = targetBounds.y - gap;
    } else if (targetBounds.y + targetBounds.height <= sourceBounds.y) {
      final int gap = sourceBounds.y - (targetBounds.y + targetBounds.height);
      this.ctrl1X = sourceBounds.x + sourceBounds.width / 2;
      this.ctrl1Y = sourceBounds.y - gap;
      this.ctrl2X = targetBounds.x + targetBounds.width / 2;
      this.ctrl2Y = targetBounds.y + targetBounds.height + gap;
    }
    // Geometry.calcPointOfIntersectionRect gets the segment from the source centre to ctrl1
    // together with the source bounds; a null result falls back to the source centre.
    Point pointOfIntersectionRect = new Point(sourceNode.getCenterX(), sourceNode.getCenterY());
    pointOfIntersectionRect = Geometry.calcPointOfIntersectionRect(pointOfIntersectionRect, new Point(this.ctrl1X, this.ctrl1Y), sourceBounds, 0);
    if (pointOfIntersectionRect == null) {
      pointOfIntersectionRect = new Point(sourceNode.getCenterX(), sourceNode.getCenterY());
    }
    Object endPoint = new Point(this.ctrl2X, this.ctrl2Y);
    // Works the same way for the end, on the segment from ctrl2 to the target centre with the
    // target bounds, falling back to the target centre on null.
    endPoint = Geometry.calcPointOfIntersectionRect((Point)endPoint, new Point(targetNode.getCenterX(), targetNode.getCenterY()), targetBounds, 2);
    if (endPoint == null) {
      endPoint = new Point(targetNode.getCenterX(), targetNode.getCenterY());
    }
    this.xBegin = pointOfIntersectionRect.x;
    this.yBegin = pointOfIntersectionRect.y;
    this.xEnd = ((Point)endPoint).x;
    this.yEnd = ((Point)endPoint).y;
    // Each square is centred on its point: for xBegin=100 it starts at 97 with width 7, so
    // Rectangle.contains accepts x from 97 to 103.
    this.beginAnchor.setBounds(this.xBegin - 3, this.yBegin - 3, 7, 7);
    this.endAnchor.setBounds(this.xEnd - 3, this.yEnd - 3, 7, 7);
    this.ctrl1Anchor.setBounds(this.ctrl1X - 3, this.ctrl1Y - 3, 7, 7);
    this.ctrl2Anchor.setBounds(this.ctrl2X - 3, this.ctrl2Y - 3, 7, 7);
    // The arrow is aimed along ctrl2→end, the direction a cubic Bézier curve has as it reaches its
    // end point, so the head lines up with the curve.
    final PointPair calcArrow = Geometry.calcArrow(this.ctrl2X, this.ctrl2Y, this.xEnd, this.yEnd, 10, 5);
    this.arrowX1 = calcArrow.firstPoint.x;
    this.arrowY1 = calcArrow.firstPoint.y;
    this.arrowX2 = calcArrow.secondPoint.x;
    this.arrowY2 = calcArrow.secondPoint.y;
    // The curve is built on the first call and reshaped in place after that; draw and ptInLine
    // read it, so neither may run before calcAnchor.
    if (this.curve == null) {
      this.curve = new CubicCurve2D.Double(this.xBegin, this.yBegin, this.ctrl1X, this.ctrl1Y, this.ctrl2X, this.ctrl2Y, this.xEnd, this.yEnd);
    } else {
      this.curve.setCurve(this.xBegin, this.yBegin, this.ctrl1X, this.ctrl1Y, this.ctrl2X, this.ctrl2Y, this.xEnd, this.yEnd);
    }
  }

  /**
   * The text goes at the midpoint of the two control points, using integer halves: ctrl1=(160,50)
   * and ctrl2=(100,80) put it at (130,65). Antialiasing is left on afterwards, whatever it was
   * before.
   */
  @Override
  public final void drawDescription(final Graphics graphics, final String str) {
    // 关闭抗锯齿后绘制描述文字，绘制完再打开
    ((Graphics2D) graphics).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
    // 在两个控制点的中点处绘制文本
    graphics.drawString(str, this.ctrl2X + (this.ctrl1X - this.ctrl2X) / 2, this.ctrl2Y + (this.ctrl1Y - this.ctrl2Y) / 2);
    ((Graphics2D) graphics).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
  }

  /**
   * The four bounds getters use the box around the begin, end and both control points. A Bézier
   * curve stays inside the hull of those four points, so this box holds the whole curve.
   */
  @Override
  public final int getBottom() {
    // 获取连接线的底部
    return Math.max(Math.max(Math.max(this.yBegin, this.ctrl1Y), this.ctrl2Y), this.yEnd);
  }

  @Override
  public final int getRight() {
    // 获取连接线的右侧
    return Math.max(Math.max(Math.max(this.xBegin, this.ctrl1X), this.ctrl2X), this.xEnd);
  }

  @Override
  public final int getTop() {
    // 获取连接线的上方
    return Math.min(Math.min(Math.min(this.yBegin, this.ctrl1Y), this.ctrl2Y), this.yEnd);
  }

  @Override
  public final int getLeft() {
    // 获取连接线的左侧
    return Math.min(Math.min(Math.min(this.xBegin, this.ctrl1X), this.ctrl2X), this.xEnd);
  }

  /**
   * Returns 0 on the begin anchor, 1 on the end anchor and -1 elsewhere. Begin is tested first, so
   * it wins where the squares overlap. On a hit, this link is stored in valueHolder when one is
   * given.
   */
  @Override
  public final int hitTestArea(final int x, final int y, final ValueHolder valueHolder) {
    int hitPart = -1;
    if (this.beginAnchor.contains(x, y)) {
      if (valueHolder != null) {
        valueHolder.value = this;
      }
      hitPart = 0;
    } else if (this.endAnchor.contains(x, y)) {
      if (valueHolder != null) {
        valueHolder.value = this;
      }
      hitPart = 1;
    }
    return hitPart;
  }

  @Override
  public final boolean ptInLine(final int x, final int y) {
    // A hit is a distance under 3 from the curve, as for the other link lines.
    return new BasicStroke(6.0f).createStrokedShape(this.curve).contains(x, y);
  }

  /**
   * -1 until calcAnchor has run.
   */
  @Override
  public final int getXBegin() {
    return this.xBegin;
  }

  @Override
  public final int getYBegin() {
    return this.yBegin;
  }

  @Override
  public final void restore(final LinkMemento linkMemento) {
  }

  @Override
  public final LinkMemento backupMeno() {
    return null;
  }
}
