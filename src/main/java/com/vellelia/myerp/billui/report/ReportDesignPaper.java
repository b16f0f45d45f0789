/*
 * A panel that paints a page of paperColor, sized from a ReportPageInfo, and lays out its children
 * left-aligned with a FlowLayout. setPageInfo converts the page size and margins to pixels,
 * swapping width and height for landscape, uses the left and top margins as the layout gaps and
 * sets the preferred size to the page. autoSize can then enlarge that size so the content plus all
 * four margins fits, never going below the page.
 */
package com.vellelia.myerp.billui.report;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JPanel;

/**
 * <p>
 * Title:报表设计画布
 * </p>
 */
public class ReportDesignPaper extends JPanel {
	private static final long serialVersionUID = 1L;

    private FlowLayout layout = new FlowLayout();
    private Color paperColor = Color.white; // 默认背景是白色
    private ReportPageInfo pageInfo;

    public ReportPageInfo getPageInfo() {
        return pageInfo;
    }

    public void setPageInfo(ReportPageInfo pageInfo) {
        this.pageInfo = pageInfo;
        if (pageInfo.isLandscape()) {// 横向
            py = mm2px(pageInfo.getPageWidth());
            px = mm2px(pageInfo.getPageHeight());
        } else {// 竖向
            px = mm2px(pageInfo.getPageWidth());
            py = mm2px(pageInfo.getPageHeight());
        }
        left   = mm2px(pageInfo.getLeftMargin());
        right  = mm2px(pageInfo.getRightMargin());
        top    = mm2px(pageInfo.getTopMargin());
        bottom = mm2px(pageInfo.getBottomMargin());
        layout.setHgap(left);
        layout.setVgap(top);
        // Resets to the page size, discarding any larger size set by autoSize.
        setPreferredSize(new Dimension(px, py));
        updateUI();
    }

    public void reSetPageInfo() {
        this.setPageInfo(this.pageInfo);
    }

    /**
     * These zero initializers run before the constructor body, so the values init sets through
     * setPageInfo are not overwritten even though they are declared later.
     */
    private int px = 0;     // 页宽
    private int py = 0;     // 页高
    private int left = 0;   // 左边距px
    private int right = 0;  // 右边距px
    private int top = 0;    // 上边距px
    private int bottom = 0; // 下边距px
    
    /**
     * 72dpi为基准，1mm=2.83px
     */
    private int mm2px(int mm) {
        // The 0.1 factor takes the argument in tenths of a millimetre: 2100 gives 2100 × 0.03937 ×
        // 72 × 0.1 ≈ 595.3, truncated to 595.
        return (int) (mm * MM * INCH * 0.1);
    }

    private int px2mm(int px) {
        // The inverse, also truncating: 595 px gives about 2099.0, so a round trip from 2100 comes
        // back one unit short.
        return (int) (px / INCH / MM * 10.0);
    }
    
	private static final int INCH = 72; // 一般显示器每英寸有72个逻辑像素
	private static final double MM = 0.039370078740157; // 1英寸=25.4mm

	public ReportDesignPaper() {
		init();
	}

	public void autoSize(Dimension preferredSize) {
        int width = (int) preferredSize.getWidth() 
                + left + right;
        int height = (int) preferredSize.getHeight()
                + top + bottom;
        this.setPreferredSize(new Dimension(Math.max(px, width), 
                Math.max(py, height)));
	}

	public Color getPaperColor() {
		return paperColor;
	}

	/**
	 * 初始化
	 */
	private void init() {
        setPageInfo(new ReportPageInfo());
		layout.setAlignment(FlowLayout.LEFT);
		setLayout(layout);
		setBackground(null);
	}

	/**
	 * 绘制事件
	 */
	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);

		Graphics2D temp = (Graphics2D) g.create();
		
		// Only the page area is filled; when autoSize has made the panel larger, the extra area
		// shows the panel background.
		Rectangle2D page = new Rectangle2D.Double(0, 0, px, py);

		temp.setPaint(paperColor);
		temp.fill(page);
	}

	/**
	 * This triggers no repaint, so the new colour shows on the next paint.
	 */
	public void setPaperColor(Color paperColor) {
		this.paperColor = paperColor;
	}
}
