/*
 * Directed line between two table nodes, running between their centres but trimmed at both ends,
 * with a two-stroke arrowhead at the end node. draw stores the trimmed end points in fields, and
 * contains uses them for hit testing, so hits reflect the position from the last draw. Selection
 * or highlighting makes the line blue and slightly thicker; only selection adds square handles at
 * both ends.
 */
package unnamed;

import com.vellelia.myerp.datamap.meta.MapMetaRelation;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.geom.Line2D;

/**
 * 关系连线
 *
 */
public final class RelationLine extends FormControl {

    public TableNode startElement;

    public TableNode endElement;
    /**
     * Trimmed end points from the last draw; all 0 until the first draw.
     */
    private int x1 = 0;
    private int y1 = 0;
    private int x2 = 0;
    private int y2 = 0;

    public MapMetaRelation relation;

    public boolean selected = false;

    boolean highlighted = false;

    /**
     * 构造函数
     *
     * @param startPart
     * @param endPart
     */
    public RelationLine(TableNode startPart, TableNode endPart) {
        super();
        this.startElement = startPart;
        this.endElement = endPart;
    }

    @Override
    public final boolean contains(Point cursorPos) {
        Line2D.Double line = new Line2D.Double(x1, y1, x2, y2);
        double distance = line.ptSegDist(cursorPos);
        // A point within 3 pixels of the segment counts as on the line.
        if(distance <= 3.0){
            return true;
        }
        return false;
    }

    public final void draw(Graphics2D g2d) {
        if (selected || highlighted) {
            g2d.setColor(Color.blue);
            g2d.setStroke(new BasicStroke(1.2f));
        } else {
            g2d.setColor(Color.LIGHT_GRAY); //设置同一图形内所有线条的颜色
            g2d.setStroke(new BasicStroke(1f)); //设置同一图形内所有线条的粗细
        }

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        int srcTX = startElement.bounds.x + startElement.bounds.width / 2, srcTY = startElement.bounds.y + startElement.bounds.height / 2; // 起点中心坐标

        int dstTX = endElement.bounds.x + endElement.bounds.width / 2, dstTY = endElement.bounds.y + endElement.bounds.height / 2; // 终结点 坐标
        double distance = Point.distance(srcTX, srcTY, dstTX, dstTY);
        double distance_delta = 27;

        // The start is moved 27 pixels from the start centre toward the end; e.g. centres (0,0)
        // and (100,0) give distance 100 and a start point of (27,0).
        double newX_src = distance_delta * (dstTX - srcTX) / distance; // x轴差值
        double newY_src = distance_delta * (dstTY - srcTY) / distance; // y轴差值
        double deltaX_src = Math.abs(newX_src); // 取绝对值
        double deltaY_src = Math.abs(newY_src); // 取绝对值

        // The absolute deltas are added or subtracted by comparing coordinates, which moves the
        // point toward the other centre on each axis.
        int x1 = srcTX < dstTX ? (int) (srcTX + deltaX_src) : (int) (srcTX - deltaX_src);
        int y1 = srcTY < dstTY ? (int) (srcTY + deltaY_src) : (int) (srcTY - deltaY_src);
        // 计算 截取直线终结点坐标(新终点)

        double newX_dst = 36 * (dstTX - x1) / distance;
        double newY_dst = 36 * (dstTY - y1) / distance;
        double deltaX_dst = Math.abs(newX_dst);
        double deltaY_dst = Math.abs(newY_dst);
        // The end is pulled back by 36 * (dst - x1) / distance, using the shifted start but the
        // full centre distance; in the example x2 = (int)(100 - 36 * 73 / 100) = (int)73.72 = 73,
        // so the line runs from (27,0) to (73,0).
        int x2 = dstTX < x1 ? (int) (dstTX + deltaX_dst) : (int) (dstTX - deltaX_dst);
        int y2 = dstTY < y1 ? (int) (dstTY + deltaY_dst) : (int) (dstTY - deltaY_dst);

        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;

        g2d.drawLine(x1, y1, x2, y2);

        x1 = this.x1;
        y1 = this.y1;
        x2 = this.x2;
        y2 = this.y2;
        // Each stroke is the line direction rotated by atan(4/9) and scaled to sqrt(97), which is
        // 9 pixels along the line and 4 across. Subtracting it from the end point makes both
        // strokes point back toward the start.
        double theta = Math.atan(4.0 / 9.0);
        double[] arrow1 = rotateScale(x2 - x1, y2 - y1, theta, true, Math.sqrt(97.0));//向量旋转theta角度;
        double[] arrow2 = rotateScale(x2 - x1, y2 - y1, -theta, true, Math.sqrt(97.0));//向量旋转-theta角度;
        double offsetAx = x2 - arrow1[0],
                offsetAy = y2 - arrow1[1];
        double offsetBx = x2 - arrow2[0],
                offsetBy = y2 - arrow2[1];
        int xa = new Double(offsetAx).intValue();
        int ya = new Double(offsetAy).intValue();
        int xb = new Double(offsetBx).intValue();
        int yb = new Double(offsetBy).intValue();
        g2d.drawLine(x2, y2, xa, ya);
        g2d.drawLine(x2, y2, xb, yb);

        if (selected)
        {
            // 6x6 handles centred on both trimmed end points.
            g2d.fillRect(x1 - 3, y1 - 3, 6, 6);
            g2d.fillRect(x2 - 3, y2 - 3, 6, 6);
        }

    }

    /**
     * 将向量旋转theta角度并缩放到指定长度
     *
     * @param dx
     * @param dy
     * @param theta
     * @param if_l
     * @param af_l
     * @return {double[]}
     */
    private static double[] rotateScale(int dx, int dy, double theta, boolean if_l, double af_l) {
        // Rotates (dx, dy) by theta with the standard rotation matrix, then divides by its length
        // and multiplies by af_l to give that exact length.
        double[] rotateScaleArray = new double[2];
        double distance = 1, VectorX, VectorY;
        double rotateX = dx * Math.cos(theta) - dy * Math.sin(theta);
        double rotateY = dx * Math.sin(theta) + dy * Math.cos(theta);
        distance = Math.sqrt(rotateX * rotateX + rotateY * rotateY);
        VectorX = rotateX / distance * af_l;
        VectorY = rotateY / distance * af_l;
        rotateScaleArray[0] = VectorX;
        rotateScaleArray[1] = VectorY;
        return rotateScaleArray;
    }

    @Override
    public final FormControl getChildAt(int index, int childsCount) {
        return null;
    }

}
