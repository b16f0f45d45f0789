/*
 * Paints and measures one tab of a custom tab strip, using geometry, colors and selection from the
 * EclipseTabbedPaneUI in ui, which must be set before painting or sizing. paintComponent splits on
 * whether this panel is the UI's selected tab. That tab fills the content strip below the tabs,
 * fills and outlines a polygon made of the tab outline and right curve, then adds a gradient
 * border, icon, title and close button. Other tabs go to paintDecorations, whose outline depends
 * on their index relative to the selected one. Both paths cache the clipped title in displayText,
 * which getToolTipText compares with the full title.
 */
package unnamed;

import com.vellelia.myerp.uicontroldesign.docking.EclipseTabbedPaneUI;
import com.vellelia.myerp.uicontroldesign.docking.ITabTitleInfoProvider;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.geom.Rectangle2D;
import java.text.AttributedString;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.ToolTipManager;

import sun.swing.SwingUtilities2;

/**
 * 一个自定义的tab，由EclipseTabbedPaneUI渲染
 */
public final class EclipseTabPanel extends JPanel {
    /**
     * 选项卡在父面板的位置
     */
    public int tabX;

    /**
     * 选项卡在父面板占的空间-y
     */
    public int tabY;

    /**
     * 选项卡在父面板占的空间-w
     */
    private int tabWidth;

    /**
     * 选项卡在父面板占的空间-h
     */
    public int tabHeight = 0;

    /**
     * 显示用 最终渲染后显示的字符串
     */
    public String displayText;

    /**
     * displayText 截断时所用的可用宽度
     */
    public int displayWidth;

    /** 每一个tab的关闭按钮是否可见 */
    public boolean closeButtonVisible = true;

    /**
     * 选项卡是否渲染
     */
    public boolean active = false;

    /**
     * Supplies the caption, modified flag and icon; when null, getTitleText returns an empty
     * string and getTitleIcon returns null.
     */
    private final ITabTitleInfoProvider titleInfo;

    /** 同步 charBuffer 所用的锁 */
    private final static Object lock = new Object();

    /**
     * Scratch copy of the text being clipped, shared by every instance and touched only under
     * lock; it is replaced by a larger array when a longer text arrives, so its length never
     * shrinks.
     */
    private static char[] charBuffer = new char[100];

    /** 所属的选项卡面板UI */
    public EclipseTabbedPaneUI ui;

    /** 用来渲染x所使用的区域位置 */
    public Rectangle closeButtonBounds = new Rectangle(0, 0, 18, 18);

    /** 0-没有x，1-鼠标经过，2-鼠标摁下，3-该tab被选中 */
    public int closeButtonState = 0;

    /** 关闭按钮摁下时显示的颜色 */
    private static Color alertColor = new Color(252, 160, 160);

    /** 与该选项卡关联的组件 */
    Component focusComponent = null;

    /** 获取当前组件的宽度 */
    @Override
    public final int getWidth() {
        // Returns the width set through setTabWidth instead of the component bounds, so code
        // reading getWidth sees the tab width even when setBounds gave another size.
        return tabWidth;
    }

    /**
     * Only this setter changes tabWidth; setBounds leaves it alone.
     */
    public final void setTabWidth(int w) {
        tabWidth = w;
    }

    @Override
    public final void setBounds(int x, int y, int w, int h) {
        super.setBounds(x, y, w, h);
    }

    /** 构造函数，创建 */
    public EclipseTabPanel(boolean _ui, ITabTitleInfoProvider _titleInfo) {
        titleInfo = _titleInfo;
        // One handler instance receives both button and motion events for this tab.
        TabMouseHandler2 tabMouseHandler = new TabMouseHandler2(this);
        addMouseListener(tabMouseHandler);
        addMouseMotionListener(tabMouseHandler);
        // Registering here is what makes Swing ask getToolTipText for this panel's tooltip.
        ToolTipManager.sharedInstance().registerComponent(this);
    }

    /**
     * 获取当前tab的tooltip
     */
    @Override
    public final String getToolTipText(MouseEvent event) {
        // There is no tooltip until a paint has produced displayText. After that, the full title,
        // including any "*" modified prefix, is offered only when the clipped text differs, for
        // example displayText "Ord" against title "Orders".
        if (displayText != null) {
            String tip = getTitleText();
            if (!(displayText.equals(tip))) {
                return tip;
            }
        }

        // 标题已完整显示，不需要提示
        return null;
    }

    /**
     * 按可用宽度截断字符串
     */
    private static String clipText(JComponent c, FontMetrics metrics, String text, int availTextWidth) {
        // Cuts text to the longest prefix that fits availTextWidth pixels. For plain text it adds
        // per-character widths and stops before the first character that overflows: with 7-pixel
        // characters and 20 pixels free, the sum reaches 21 at the third character, so two
        // characters remain. Text needing complex layout is measured by a LineBreakMeasurer
        // instead, whose nextOffset gives the count of characters that fit.
        int textSize = text.length();
        // A zero or negative width yields an empty string before any measuring.
        if (availTextWidth <= 0) {
            return "";
        }

        boolean isComplex = false;
        // The static buffer is shared across instances and threads, so copying into it and
        // measuring from it happen under one lock.
        synchronized (lock) {
            if (charBuffer == null || charBuffer.length < textSize) {
                charBuffer = text.toCharArray();
            } else {
                text.getChars(0, textSize, charBuffer, 0);
            }
            // Decides which measuring path applies; the per-character sum is used only when no
            // complex layout is needed.
            isComplex = SwingUtilities2.isComplexLayout(charBuffer, 0, textSize);
            if (!isComplex) {
                int width = 0;
                for (int i = 0; i < textSize; i++) {
                    width += metrics.charWidth(charBuffer[i]);
                    if (width > availTextWidth) {
                        text = text.substring(0, i);
                        break;
                    }
                }
            }
        }

        // Runs outside the lock because it works on the String, not the shared buffer.
        if (isComplex) {
            FontRenderContext frc = SwingUtilities2.getFontRenderContext(c);
            AttributedString vStr = new AttributedString(text);
            LineBreakMeasurer measurer = new LineBreakMeasurer(vStr.getIterator(), frc);
            int nChars = measurer.nextOffset(availTextWidth);
            text = text.substring(0, nChars);
        }

        return text;
    }

    /**
     * Turns a flat array of alternating x and y values into a Polygon, e.g. {1,2,3,4} into points
     * (1,2) and (3,4). A trailing odd element is ignored, and null yields null.
     */
    private static Polygon toPolygon(int[] VertexIndexes) {
        if (VertexIndexes == null) {
            return null;
        }
        int count = VertexIndexes.length / 2;
        int[] xv = new int[count];
        int[] yv = new int[count];
        for (int i = 0; i < count; i++) {
            xv[i] = VertexIndexes[(i << 1)];
            yv[i] = VertexIndexes[(i << 1) + 1];
        }
        return new Polygon(xv, yv, count);
    }

    /**
     * 渲染X
     */
    private void paintCloseButton(Graphics g) {
        // A zero-sized button area means nothing is painted.
        if ((this.closeButtonBounds.width == 0) || (this.closeButtonBounds.height == 0)) {
            return;
        }

        int buttonLeft = closeButtonBounds.x;
        int buttonTop = closeButtonBounds.y;

        // With padding 4, the glyph origin lies 4 pixels right and 5 pixels down from the button
        // area's top-left corner.
        int padding = 4 * 1;
        int realWidth = Math.max(1, padding);
        // x图形约十个像素，距按钮区域边缘留4个像素
        int wLeft = buttonLeft + realWidth;
        int wTop = buttonTop + realWidth + 1;

        Graphics2D g2d = (Graphics2D) g;
        Color cloLine = EclipseTabbedPaneUI.darkIconColor;
        // Each drawn state fills its outline and then strokes it in the dark icon color; state 0
        // paints nothing.
        switch (closeButtonState) {
        case 0:
            break;
        case 1:
            // 鼠标移到按钮上
            int[] hoverIndexes = new int[] {//
                    wLeft + 0, wTop + 0, wLeft + 2, wTop + 0, wLeft + 4, wTop + 2, wLeft + 5, wTop + 2, wLeft + 7,
                    wTop + 0, wLeft + 9, wTop + 0,

                    wLeft + 9, wTop + 2, wLeft + 7, wTop + 4, wLeft + 7, wTop + 5, wLeft + 9, wTop + 7, wLeft + 9,
                    wTop + 9, wLeft + 7, wTop + 9,

                    wLeft + 5, wTop + 7, wLeft + 4, wTop + 7, wLeft + 2, wTop + 9, wLeft + 0, wTop + 9, wLeft + 0,
                    wTop + 7, wLeft + 2, wTop + 5,

                    wLeft + 2, wTop + 4, wLeft + 0, wTop + 2 };
            // Hover fills with the light icon color.
            g2d.setPaint(EclipseTabbedPaneUI.lightIconColor);
            {
                Polygon p = toPolygon(hoverIndexes);
                g2d.fillPolygon(p);
                g2d.setPaint(cloLine);
                g2d.drawPolygon(p);
            }
            break;
        case 2:
            // 鼠标摁下X，颜色转为红色
            int[] downIndexes = new int[] {//
                    wLeft + 0, wTop + 0, wLeft + 2, wTop + 0, wLeft + 4, wTop + 2, wLeft + 5, wTop + 2, wLeft + 7,
                    wTop + 0, wLeft + 9, wTop + 0,

                    wLeft + 9, wTop + 2, wLeft + 7, wTop + 4, wLeft + 7, wTop + 5, wLeft + 9, wTop + 7, wLeft + 9,
                    wTop + 9, wLeft + 7, wTop + 9,

                    wLeft + 5, wTop + 7, wLeft + 4, wTop + 7, wLeft + 2, wTop + 9, wLeft + 0, wTop + 9, wLeft + 0,
                    wTop + 7, wLeft + 2, wTop + 5,

                    wLeft + 2, wTop + 4, wLeft + 0, wTop + 2 };
            g2d.setPaint(alertColor);
            {
                Polygon p = toPolygon(downIndexes);
                g2d.fillPolygon(p);
                g2d.setPaint(cloLine);
                g2d.drawPolygon(p);
            }
            break;
        case 3:
            // 选中状态，比其他状态右下偏移一个像素
            int[] activeIndexes = new int[] {//
                    wLeft + 1, wTop + 1, wLeft + 3, wTop + 1, wLeft + 5, wTop + 3, wLeft + 6, wTop + 3, wLeft + 8,
                    wTop + 1, wLeft + 10, wTop + 1,

                    wLeft + 10, wTop + 3, wLeft + 8, wTop + 5, wLeft + 8, wTop + 6, wLeft + 10, wTop + 8, wLeft + 10,
                    wTop + 10, wLeft + 8, wTop + 10,

                    wLeft + 6, wTop + 8, wLeft + 5, wTop + 8, wLeft + 3, wTop + 10, wLeft + 1, wTop + 10, wLeft + 1,
                    wTop + 8, wLeft + 3, wTop + 6,

                    wLeft + 3, wTop + 5, wLeft + 1, wTop + 3 };
            // Selected uses the same fill color as hover; only the position differs.
            g2d.setPaint(EclipseTabbedPaneUI.lightIconColor);
            {
                Polygon p = toPolygon(activeIndexes);
                g2d.fillPolygon(p);
                g2d.setPaint(cloLine);
                g2d.drawPolygon(p);
            }
            break;
        }
    }

    /**
     * 渲染tab边框
     */
    private void paintTabBorder(Graphics2D g2d, int adjustLeftInset) {
        // Draws the selected tab's border pixel by pixel so each pixel takes the gradient color of
        // its row. It draws the left edge from selectedTabOutlineB, then a vertical run, then the
        // small curve, a diagonal run and the round curve on the right. Each segment stops once
        // the row reaches the gradient's height. Without tabBackgroundPaint nothing is drawn.
        GradientPaint tabBackGradientPaint = ui.tabBackgroundPaint;
        if (tabBackGradientPaint == null) {
            return;
        }

        // 画边框的上边框
        g2d.setPaint(tabBackGradientPaint.getColor1());
        // The top edge runs at y 1, from just right of the first outline point to where the right
        // curves begin, at adjustLeftInset minus tabOverlap.
        g2d.drawLine(EclipseTabbedPaneUI.selectedTabOutlineB[0] + 1, 1, adjustLeftInset - ui.tabOverlap, 1);

        int[] vertexIndexes = EclipseTabbedPaneUI.selectedTabOutlineB;
        int straightOffset = ui.tabAreaHeight - ui.roundCurvePoints.length / 2;

        int x1 = 0, y1 = 0,T = 0;
        int x2 = 0, y2 = 0;

        // 循环渲染左边框
        for (int i = 0; i < vertexIndexes.length / 2; i++) {
            x1 = vertexIndexes[(i << 1)];
            y1 = vertexIndexes[(i << 1) + 1];
            x2 = x1;
            y2 = y1;
            T = y1 - 1;
            g2d.setPaint(tabBackGradientPaint.getColor1());
            g2d.drawLine(x2, y2, x2, y2);
        }

        // Gradient height in pixels, used as the row limit for every later segment; e.g. points at
        // y 0 and 24 give 24.
        int endPointY = (int) (tabBackGradientPaint.getPoint2().getY() - tabBackGradientPaint.getPoint1().getY());
        // 如果到这里没画到头，则继续画
        for (int i = T; i < endPointY; i++) {
            Color vp = interpolateColor(tabBackGradientPaint, i);
            g2d.setPaint(vp);
            g2d.drawLine(x2, ++y2, x2, y2);
        }

        // Offset that places the right-hand curves at the end of the top edge.
        int dx = adjustLeftInset - ui.tabOverlap;
        // Curve points are shifted by dx and tabY; the loop stops at the first point whose row
        // reaches endPointY.
        for (int i = 0; i < ui.smallCurvePoints.length / 2; i++) {
            x1 = ui.smallCurvePoints[(i << 1)];
            y1 = ui.smallCurvePoints[(i << 1) + 1];
            x2 = x1 + dx;
            y2 = y1 + tabY;
            T = y1 - 1;
            if (T >= endPointY) {
                break;
            }
            Color vp = interpolateColor(tabBackGradientPaint, T);
            g2d.setPaint(vp);
            g2d.drawLine(x2, y2, x2, y2);
        }

        // Diagonal run that moves one pixel right and one down per row for straightOffset rows,
        // i.e. tabAreaHeight less the round curve's point count; with height 24 and 10 points that
        // is 14 rows.
        for (int i = T; (i < T + straightOffset) && (i < endPointY); i++) {
            Color vp = interpolateColor(tabBackGradientPaint, i);
            g2d.setPaint(vp);
            g2d.drawLine(++x2, ++y2, x2, y2);
        }

        // The round curve closes the border, using the same row limit as the small curve.
        for (int i = 0; i < ui.roundCurvePoints.length / 2; i++) {
            x1 = ui.roundCurvePoints[(i << 1)];
            y1 = ui.roundCurvePoints[(i << 1) + 1];
            x2 = x1 + dx;
            y2 = y1 + tabY;
            T = y1 - 1;
            if (T >= endPointY) {
                break;
            }
            Color vp = interpolateColor(tabBackGradientPaint, T);
            g2d.setPaint(vp);
            g2d.drawLine(x2, y2, x2, y2);
        }
    }

    /**
     * 内插计算tab覆盖区域的颜色
     */
    private static Color interpolateColor(GradientPaint paint, int y) {
        // Blends color1 into color2 linearly by y between the gradient's two y coordinates. Here
        // x1 and y1 hold the start and end y, x2 holds the fraction t, and y2 its complement. With
        // start 0, end 20 and y 5, t is 0.25, so red values 200 and 100 give 200*0.75+100*0.25 =
        // 175. Each channel is capped at 255.
        double x1, y1, x2, y2;
        Color c1, c2;
        // Only gradients whose two points share an x are handled; any other direction throws
        // RuntimeException.
        if (paint.getPoint1().getX() != paint.getPoint2().getX()) {
            // 只支持竖直方向的渐变
            throw new RuntimeException("这需要计算投影和比例,请自己重新实现这个方法");
        }
        x1 = paint.getPoint1().getY();
        y1 = paint.getPoint2().getY();
        x2 = (y - x1) / (y1 - x1);
        y2 = 1.0f - x2;
        c1 = paint.getColor1();
        c2 = paint.getColor2();

        // A missing color returns the other one unblended, and null when both are missing.
        if (c1 == null) {
            if (c2 == null) {
                return null;
            }
            return c2;
        }
        if (c2 == null) {
            return c1;
        }

        return new Color(Math.min(255, (int) (c1.getRed() * y2 + c2.getRed() * x2)),
                Math.min(255, (int) (c1.getGreen() * y2 + c2.getGreen() * x2)),
                Math.min(255, (int) (c1.getBlue() * y2 + c2.getBlue() * x2)),
                Math.min(255, (int) (c1.getAlpha() * y2 + c2.getAlpha() * x2)));
    }

    /**
     * Draw the (flat) outline of a tab as given by the array
     * of points. This is used to draw the outlines of non selected tabs.
     * 
     * @param g2d    the Graphics2D object to use for drawing
     * @param points the points to draw
     */
    private static void drawOutline(Graphics2D g2d, int[] points) {
        // Draws the points as an open polyline in borderColor; the first and last points are not
        // joined.
        g2d.setPaint(EclipseTabbedPaneUI.borderColor);

        // and draw
        Polygon p = toPolygon(points);
        g2d.drawPolyline(p.xpoints, p.ypoints, p.npoints);
    }

    /**
     * 渲染未选中的tab：背景、边框、图标、标题和关闭按钮
     */
    private void paintDecorations(Graphics2D g2d) {
        // Inactive tabs paint nothing here.
        if (!active) {
            return;
        }

        Rectangle clip = g2d.getClipBounds();
        Rectangle viewRect = getBounds();

        g2d.setPaint(EclipseTabbedPaneUI.backgroundColor);
        // The background starts 6 pixels in from the left and 1 below the top.
        g2d.fillRect(6, 1, this.tabWidth - 6, this.tabHeight - 1);

        // The outline chosen below depends on where this tab sits relative to the selected one.
        int selectedIndex = ui.getSelectedIndex();
        int tabIndex = ui.indexOfTab(this);

        // 只有在当前选项卡的左侧选项卡需要一个向下的完整框
        if ((tabIndex > 0) && (tabIndex < selectedIndex)) {

            // The first tab, index 0, does not take this branch even when it lies left of the
            // selection.
            int[] outlineVertices = EclipseTabbedPaneUI.selectedTabOutlineA;

            // Two extra slots hold the leading point (0, tabHeight), so the outline begins at the
            // bottom-left corner.
            int[] specialOutlineVertices = new int[outlineVertices.length + 2];
            int vertexIndex = 0;
            specialOutlineVertices[vertexIndex++] = 0;
            specialOutlineVertices[vertexIndex++] = this.tabHeight;

            for (int i = 0; i < outlineVertices.length / 2; i++) {
                specialOutlineVertices[vertexIndex++] = outlineVertices[(i * 2)];
                specialOutlineVertices[vertexIndex++] = outlineVertices[(i * 2 + 1)];
            }

            drawOutline(g2d, specialOutlineVertices);
        }

        // 右侧的选项卡，同样也需要一个向下的框，但是它不是完整的
        if (tabIndex == selectedIndex + 1) {
            int[] rightCurve = ui.rightCurvePoints;
            int maxX = ui.tabCurveWidth - ui.tabOverlap;

            // Finds the first right-curve point whose x reaches tabCurveWidth minus tabOverlap,
            // then keeps it and every later point; with 6 points and the first match at index 2,
            // the last 4 are kept.
            int index = 0;
            int numPointsToKeep = rightCurve.length / 2;
            for (; index < numPointsToKeep; index++) {
                if (rightCurve[(index << 1)] >= maxX) {
                    break;
                }
            }
            numPointsToKeep -= index;

            int vertexIndex = 0;
            int[] specialOutlineVertices = new int[(numPointsToKeep << 1) + 2];
            // zeroy is read from the x slot of the first kept point.
            int zeroy = rightCurve[(rightCurve.length - (numPointsToKeep << 1))];
            // 平移曲线，使保留的第一个点的x为0
            for (int i = 0; i < numPointsToKeep; i++) {
                specialOutlineVertices[vertexIndex++] = (rightCurve[(rightCurve.length
                        - (numPointsToKeep << 1) + (i << 1))] - zeroy);
                specialOutlineVertices[vertexIndex++] = (rightCurve[(rightCurve.length - (numPointsToKeep << 1)
                        + (i << 1) + 1)]);
            }

            // The outline ends at the bottom-right corner (tabWidth-1, tabHeight).
            specialOutlineVertices[vertexIndex++] = this.tabWidth - 1;
            specialOutlineVertices[vertexIndex] = this.tabHeight;
            drawOutline(g2d, specialOutlineVertices);
        }

        // Every tab right of the selection, including the neighbour handled above, also draws
        // outline C shifted to its right edge, tabWidth-1.
        if (tabIndex > selectedIndex) {
            int[] outlineVertices = EclipseTabbedPaneUI.selectedTabOutlineC;

            int vertexIndex = 0;
            int[] specialOutlineVertices = new int[outlineVertices.length + 2];
            int offset = this.tabWidth - 1;
            for (int i = 0; i < outlineVertices.length / 2; i++) {
                specialOutlineVertices[vertexIndex++] = (offset + outlineVertices[(i * 2)]);
                specialOutlineVertices[vertexIndex++] = outlineVertices[(i * 2 + 1)];
            }

            specialOutlineVertices[vertexIndex++] = this.tabWidth - 1;
            specialOutlineVertices[vertexIndex] = this.tabHeight;
            drawOutline(g2d, specialOutlineVertices);
        }

        // The icon is drawn only when the UI's closeButtonsVisible flag is set and the icon is
        // narrower than the space left.
        ImageIcon icon = null;
        int drawX = 4;
        if (((icon = getTitleIcon()) != null) && (this.ui.closeButtonsVisible)) // 显示icon
        {
            // 剩余可以用来显示标题的长度是 总宽-四个边留白-最后x距离边框的距离
            int left = this.tabX + this.tabWidth - 4 - 4;
            // Room for the close button, its width plus a 4-pixel gap, is reserved only when close
            // buttons are shown on all tabs and this tab's button applies.
            if (this.ui.showAllCloseButtons) {
                if (this.ui.customLookApplied || this.closeButtonVisible) {
                    left -= this.closeButtonBounds.width + 4;
                }
            }
            if (icon.getIconWidth() < left) {
                int iconHeight = icon.getIconHeight();
                int drawY = this.tabY;
                int availableHeight = this.tabHeight;
                // Centers the icon in the tab height and moves it down one pixel; e.g. height 22
                // and a 16-pixel icon give tabY+4.
                drawY += (availableHeight - iconHeight) / 2;
                drawY++;

                int iconWidth = icon.getIconWidth() * iconHeight / icon.getIconHeight();
                g2d.drawImage(icon.getImage(), drawX, drawY, null);
                // The title starts 4 pixels after the icon.
                drawX += iconWidth + 4;
            }
        }

        // Title space is what remains after the icon offset and a 4-pixel right margin, less the
        // close button area; with tabWidth 120, drawX 24 and an 18-pixel button, 120-24-4-22
        // leaves 70.
        int last = tabWidth - drawX - 4;
        // 需要显示x时为其预留宽度
        if (this.ui.showAllCloseButtons) {
            if (this.ui.customLookApplied || this.closeButtonVisible) {
                last -= this.closeButtonBounds.width + 4;
            }
        }
        // 显示titile
        if (last > 0) {
            Font oldFont = g2d.getFont();
            g2d.setFont(getFont());

            // 再渲染绘图
            FontMetrics metrics = SwingUtilities2.getFontMetrics(this, getFont());
            // Clipping is redone only when nothing is cached or the free width has changed;
            // otherwise the cached text is reused.
            if ((this.displayText == null) || (this.displayWidth != last)) {
                this.displayText = clipText(this, metrics, getTitleText(), last);
                this.displayWidth = last;
            }

            Rectangle2D bounds = metrics.getStringBounds(this.displayText, g2d);
            int x = Double.valueOf(bounds.getX()).intValue();
            int y = Double.valueOf(bounds.getY()).intValue();
            // String bounds start above the baseline, so y is negative; e.g. tabHeight 20 and
            // bounds y -12 give (20+12)/2+1 = 17 as the baseline.
            y = (this.tabHeight - y) / 2;
            y++;

            // Unselected titles use the UI's tab foreground, unlike the black used for the
            // selected tab.
            g2d.setPaint(this.ui.getTabForeground());
            g2d.drawString(this.displayText, drawX, y);

            g2d.setFont(oldFont);
        }
        // 显示关闭按钮
        if (this.ui.showAllCloseButtons) {
            if (this.ui.customLookApplied || this.closeButtonVisible) {
                paintCloseButton(g2d);
            }
        }
    }

    @Override
    public final boolean isShowing() {
        // Anything asking isShowing gets the active flag, not the component's real place in the
        // hierarchy.
        return this.active;
    }

    @Override
    protected final void paintComponent(Graphics g) {
        // Selection is tested by identity with the UI's selected tab.
        boolean tabSelected = (ui.getSelectedTab() == this);

        // A tab with zero width or height paints nothing at all.
        if ((tabWidth == 0) || (tabHeight == 0)) { // 当宽度为空或者高度为空的时候不渲染当前的tab
            return;
        }

        Graphics2D g2d = (Graphics2D) g;
        Dimension size;
        int adjustLeftInset, adjustRightInset, adjustTopInset, adjustBackgroundHeight;
        if (tabSelected) {
            // The whole pane size is used so the content strip below the tabs spans the pane
            // between its insets.
            size = ui.getEclipseTabPane().getSize();

            int availTabWidth = ui.getAvailableTabWidth();
            // W limits the tab's painted width to the width the UI has available, and it positions
            // the right curve.
            int W = Math.min(tabWidth, availTabWidth);
            adjustLeftInset = ui.leftInset;
            // The strip starts one row below the tab area and is gapBelowTabs-1 pixels tall.
            adjustTopInset = 0 + ui.tabAreaHeight + 1;
            adjustRightInset = size.width - ui.leftInset - ui.rightInset;
            adjustBackgroundHeight = ui.gapBelowTabs - 1;

            // 用背景渐变的终止色填充选项卡区域下方的内容区域
            // 被选中的选项卡的X / Y 不等于0 ，要调整
            adjustLeftInset -= getX();
            adjustTopInset -= getY();

            // The clip is narrowed to the strip for the fill and restored right after, so later
            // painting keeps the caller's clip.
            Rectangle originalClip = g2d.getClipBounds();
            Rectangle localClip = new Rectangle(adjustLeftInset, adjustTopInset, adjustRightInset,
                    adjustBackgroundHeight);
            g2d.setClip(localClip);
            GradientPaint gradientPaint = ui.tabBackgroundPaint;
            // Falls back to selectedColor when the UI has no gradient.
            g2d.setPaint(gradientPaint != null ? gradientPaint.getColor2() : EclipseTabbedPaneUI.selectedColor);
            g2d.fillRect(adjustLeftInset, adjustTopInset, adjustRightInset, adjustBackgroundHeight);
            g2d.setClip(originalClip);

            if (this.active) { // 如果是选中状态
                // 渲染整个组件的边框
                int[] outlineVertices = EclipseTabbedPaneUI.selectedTabOutlineA;
                int[] rightCurve = ui.rightCurvePoints;

                // With no left inset, the last visible tab replaces outline A with the single
                // point (0,0).
                if ((ui.leftInset == 0) && (ui.indexOfTab(this) == ui.lastVisibleIndex)) {
                    outlineVertices = new int[] { 0, 0 };
                }

                int vertexIndex = 0;
                // Eight extra slots hold two leading and two trailing points. The first and last
                // points are later moved to the pane edges for the border while their twins stay
                // at the tab, so one array serves both the fill and the border.
                int[] fill = new int[outlineVertices.length + rightCurve.length + 8];
                fill[vertexIndex++] = 0;
                fill[vertexIndex++] = this.tabHeight + 1;
                fill[vertexIndex++] = 0;
                fill[vertexIndex++] = this.tabHeight + 1;

                // 三段，前1段是从边框拐角开始，到tab开始。 2段是从tab开始到tab结束。3段是整体闭合
                // outlineVertices是tab边框的点集，rightCurve表示右侧曲线的点集
                for (int i = 0; i < outlineVertices.length / 2; i++) {
                    fill[vertexIndex++] = (outlineVertices[(i * 2)]);
                    fill[vertexIndex++] = outlineVertices[(i * 2 + 1)];
                }

                // 右侧曲线的点，按选项卡宽度平移
                for (int i = 0; i < rightCurve.length / 2; i++) {
                    // Right-curve points are shifted to start at W minus tabOverlap.
                    fill[vertexIndex++] = (W - ui.tabOverlap + rightCurve[(i << 1)]);
                    fill[vertexIndex++] = rightCurve[(i << 1) + 1];
                }

                // 补一段直线
                fill[vertexIndex++] = (W + ui.tabCurveWidth - ui.tabOverlap);
                fill[vertexIndex++] = this.tabHeight + 1;

                // 从tab最底部连到组件底部的线段
                fill[vertexIndex++] = (W + ui.tabCurveWidth - ui.tabOverlap);
                fill[vertexIndex] = this.tabHeight + 1;

                int tabCurveWidth = ui.tabCurveWidth;
                // With a gradient, the UI fills the polygon. Otherwise fillRegion paints it in
                // selectedColor starting at y 1, over the tab width plus the curve overhang,
                // tabCurveWidth minus tabOverlap.
                if (ui.tabBackgroundPaint != null) // 将tab边框和组件底部合成区域填充
                {
                    ui.fillTabArea(g2d, fill, true);
                } else {
                    Color backColor = EclipseTabbedPaneUI.selectedColor;

                    int gTabWidth = this.tabWidth + (tabCurveWidth - ui.tabOverlap);
                    int gTabHeight = this.tabHeight;
                    EclipseTabbedPaneUI.fillRegion(g2d, fill, 0, 1, gTabWidth, gTabHeight, backColor, null,
                            ui.tabBackgroundPaint);
                }

                // 渲染tab的框
                paintTabBorder(g2d, W);

                // 渲染组件边框
                fill[0] = Math.max(0, ui.leftInset - 1);
                // Converts the pane-relative left edge into this panel's coordinates; e.g.
                // leftInset 3 and getX 50 give -48.
                fill[0] -= getX();
                // In the same last-visible, no-inset case as above, the leading points move up to
                // row 0.
                if ((ui.leftInset == 0) && (ui.indexOfTab(this) == ui.lastVisibleIndex)) {
                    fill[1] = 0;
                    fill[3] = 0;
                    fill[5] = fill[3];
                }
                // The last point becomes the pane's right edge, also converted by getX.
                fill[fill.length - 2] = size.width - ui.rightInset + 1;
                fill[fill.length - 2] -= getX();
                for (int i = 0; i < fill.length / 2; i++) {
                    if (fill[(i * 2 + 1)] == (this.tabHeight + 1)) {
                        // 终点属于y值为tabHeight+1的点，可能会在组件外部无法渲染，此处将边框的该点-1
                        fill[(i * 2 + 1)] -= 1;
                    }
                }
                // 渲染面板边框
                g2d.setPaint(EclipseTabbedPaneUI.borderColor);
                Polygon p = toPolygon(fill);
                // Both moved endpoints lie outside the panel, so the clip is widened to cover them
                // for the polyline and restored afterward.
                Rectangle oldClip = g2d.getClipBounds();
                Rectangle newClip = new Rectangle(oldClip);
                newClip.add(fill[(fill.length - 2)], fill[(fill.length - 1)] + 1);
                newClip.add(fill[0], fill[1]);
                g2d.setClip(newClip);
                g2d.drawPolyline(p.xpoints, p.ypoints, p.npoints);
                g2d.setClip(oldClip);

                // 显示icon
                ImageIcon icon = null;
                // Icon room for the selected tab is reserved from W, not the stored width. It
                // counts the close button whenever its bounds have width.
                int drawX = 4;
                if ((icon = getTitleIcon()) != null) {
                    int left = W - 4 - 4;
                    if (closeButtonBounds.width > 0) {
                        left -= closeButtonBounds.width + 4;
                    }
                    if (icon.getIconWidth() < left) {
                        int drawY = this.tabY;
                        int availableHeight = this.tabHeight;
                        drawY += (availableHeight - icon.getIconHeight()) / 2;
                        drawY++;

                        g2d.drawImage(icon.getImage(), drawX, drawY, null);
                        drawX += icon.getIconWidth() + 4;
                    }
                }

                // 渲染标题
                int left = W - drawX - 4;
                if (closeButtonBounds.width > 0) {
                    left -= closeButtonBounds.width + 4;
                }
                if (left > 0) {
                    Font oldFont = g2d.getFont();
                    g2d.setFont(getFont());

                    // 再渲染绘图
                    FontMetrics metrics = SwingUtilities2.getFontMetrics(this, getFont());
                    // Shares the displayText cache with paintDecorations, keyed by the free width.
                    if ((this.displayText == null) || (this.displayWidth != left)) {
                        this.displayText = clipText(this, metrics, getTitleText(), left);
                        this.displayWidth = left;
                    }

                    Rectangle2D bounds = metrics.getStringBounds(this.displayText, g2d);
                    int x = Double.valueOf(bounds.getX()).intValue();
                    int y = Double.valueOf(bounds.getY()).intValue();
                    y = (this.tabHeight - y) / 2;
                    y++;

                    // Selected titles are drawn in black regardless of the UI foreground.
                    g2d.setPaint(Color.black);
                    g2d.drawString(this.displayText, drawX, y);
                    g2d.setFont(oldFont);
                }

                // 绘制X按钮
                if (this.ui.customLookApplied || this.closeButtonVisible) {
                    paintCloseButton(g2d);
                }
            } else { // 如果是普通的
                // A selected tab that is not active draws only a horizontal line at tabHeight
                // between the pane insets.
                int x1 = Math.max(0, ui.leftInset - 1);
                int y1 = this.tabHeight;
                int x2 = size.width - ui.rightInset;
                int y2 = this.tabHeight;
                g2d.setPaint(EclipseTabbedPaneUI.borderColor);
                g2d.drawLine(x1, y1, x2, y2);
            }
        } else { // 如果是未选中状态
            paintDecorations(g2d);
        }
    }

    @Override
    public final Dimension getPreferredSize() {
        // The preferred width is untruncated and treats this tab as selected only when the UI's
        // selected tab is this panel.
        return new Dimension(computeWidth(this.ui.getSelectedTab() == this, false), computeHeight());
    }

    /**
     * 该方法用来计算当前控件渲染所需要的高度：图标高度与字体高度的较大值加上下留白
     */
    public final int computeHeight() {
        // Height is the larger of the icon and font heights plus 2 and 2; e.g. a 16-pixel icon and
        // a 15-pixel font give 20. No icon counts as 0.
        int roundHeight = 2;
        int oneLine = 2;
        int height = 0;
        ImageIcon icon = null;

        int iconHeight = (icon = getTitleIcon()) == null ? 0 : icon.getIconHeight();
        String text = getTitleText();
        int fontHeight = SwingUtilities2.getFontMetrics(this, getFont()).getHeight();
        height += Math.max(iconHeight, fontHeight);
        return height + roundHeight + oneLine;
    }

    /**
     * 该方法用来计算当前控件渲染所需要的宽度：图标、标题文字和关闭按钮的宽度之和再加左右留白
     */
    public final int computeWidth(boolean selected, boolean truncate) {
        // Sums, in pixels, the icon (when selected or when the UI shows close buttons), a 4-pixel
        // gap, the title width, another gap and a fixed 18 for the close button, plus 4 on each
        // side. For a 16-pixel icon, a 60-pixel title and a shown button: 16+4+60+4+18+8 = 110.
        int space = 0;
        ImageIcon icon = null;
        // 如果存在Icon并且当选中的时候显示
        if (((icon = getTitleIcon()) != null) && (selected | this.ui.closeButtonsVisible)) {
            space += icon.getIconWidth();
        }

        // 标题宽度
        String text = null;
        // With truncate, tabPadding serves as a maximum character count for the title, and 0 means
        // no cap.
        if (truncate) {
            int textlen = this.ui.tabPadding;
            text = getTitleText();
            if ((textlen != 0) && (text != null) && (text.length() > textlen)) {
                text = text.substring(0, textlen);
            }
        } else {
            text = getTitleText();
        }
        if (text != null) {
            // Gaps are added only between items that are present, so a tab with an empty title, no
            // icon and no button is 8 wide.
            if (space > 0) {
                space += 4;
            }
            space += SwingUtilities2.stringWidth(this, SwingUtilities2.getFontMetrics(this, getFont()), text);
        }

        // x
        if (this.ui.customLookApplied || this.closeButtonVisible) {
            // The button counts for the selected tab, or for any tab when all tabs show buttons.
            if (selected || this.ui.showAllCloseButtons) {
                if (space > 0) {
                    space += 4;
                }
                space += 18;
            }
        }

        space += 4;
        space += 4;
        return space;
    }

    /**
     * A modified source gets a "*" prefix, so caption "Orders" becomes "*Orders"; clipping and
     * tooltips compare against this full text.
     */
    public final String getTitleText() {
        if (titleInfo != null) {
            return (titleInfo.isModified() ? "*" : "") + titleInfo.getCaption();
        } else {
            return "";
        }
    }

    @Override
    public final String toString() {
        return titleInfo.getCaption() + " x:" + tabX + ",y:" + tabY + ",width:" + tabWidth + ",height:" + tabHeight
                + super.toString();
    }

    public final void setFocusComponent(Component comp) {
        focusComponent = comp;
    }

    private ImageIcon getTitleIcon() {
        if (titleInfo != null) {
            return this.titleInfo.getIcon();
        } else {
            return null;
        }
    }
}
