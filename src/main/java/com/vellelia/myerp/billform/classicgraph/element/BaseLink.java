package com.vellelia.myerp.billform.classicgraph.element;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.geom.Line2D;

/**
 * Link from fromNode to toNode. It runs between the centres of the two nodes, straight or, when
 * reshaped, bent through (centerX, centerY). Handles are 0 at the start, 1 in the middle and 2 at
 * the end.
 */
public abstract class BaseLink extends BaseElement {

	public BaseAbstractNode fromNode;

	public BaseAbstractNode toNode;

	public int startX, startY;

	public int endX, endY;

	public int centerX, centerY;

	private boolean reshapeLink = false;

	private boolean isSelected = false;

	private int selectHandle = -1;

	public BaseLink(BaseAbstractNode fromNode, BaseAbstractNode toNode) {
		super();
		this.fromNode = fromNode;
		this.toNode = toNode;
		updatePoints();
		centerX = (startX + endX) / 2;
		centerY = (startY + endY) / 2;
	}

	public BaseAbstractNode getFromNode() {
		return fromNode;
	}

	public BaseAbstractNode getToNode() {
		return toNode;
	}

	public boolean isReshapeLink() {
		return reshapeLink;
	}

	public void setReshapeLink(boolean reshapeLink) {
		this.reshapeLink = reshapeLink;
	}

	public int getSelectHandle() {
		return selectHandle;
	}

	public void setSelectHandle(int selectHandle) {
		this.selectHandle = selectHandle;
	}

	/**
	 * 0 for the start point, 1 for the middle point, 2 for the end point, -1 when p is on none of
	 * them.
	 */
	public int getHandle(Point p) {
		updatePoints();
		int[][] pts = { { startX, startY }, { centerX, centerY }, { endX, endY } };
		for (int i = 0; i < pts.length; i++) {
			Rectangle r = new Rectangle(pts[i][0] - BaseAbstractNode.HANDLE_SIZE, pts[i][1] - BaseAbstractNode.HANDLE_SIZE,
					BaseAbstractNode.HANDLE_SIZE * 2, BaseAbstractNode.HANDLE_SIZE * 2);
			if (r.contains(p)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Start and end follow the node centres; a straight link keeps its middle point halfway.
	 */
	protected void updatePoints() {
		if (fromNode != null) {
			startX = fromNode.getStartX() + fromNode.getWidth() / 2;
			startY = fromNode.getStartY() + fromNode.getHeight() / 2;
		}
		if (toNode != null) {
			endX = toNode.getStartX() + toNode.getWidth() / 2;
			endY = toNode.getStartY() + toNode.getHeight() / 2;
		}
		if (!reshapeLink) {
			centerX = (startX + endX) / 2;
			centerY = (startY + endY) / 2;
		}
	}

	@Override
	public void draw(Graphics2D g) {
		updatePoints();
		g.setColor(isSelected ? Color.blue : Color.black);
		g.setStroke(new BasicStroke(isSelected ? 2.0f : 1.0f));
		int fromX = startX, fromY = startY;
		if (reshapeLink) {
			g.drawLine(startX, startY, centerX, centerY);
			fromX = centerX;
			fromY = centerY;
		}
		g.drawLine(fromX, fromY, endX, endY);
		drawArrow(g, fromX, fromY, endX, endY);
		if (isSelected) {
			int h = BaseAbstractNode.HANDLE_SIZE;
			g.fillRect(startX - h / 2, startY - h / 2, h, h);
			g.fillRect(centerX - h / 2, centerY - h / 2, h, h);
			g.fillRect(endX - h / 2, endY - h / 2, h, h);
		}
	}

	private void drawArrow(Graphics2D g, int x1, int y1, int x2, int y2) {
		double angle = Math.atan2(y2 - y1, x2 - x1);
		int tipX = x2, tipY = y2;
		if (toNode != null) {
			// stop at the border of the target node
			double dx = Math.cos(angle), dy = Math.sin(angle);
			double hw = toNode.getWidth() / 2.0, hh = toNode.getHeight() / 2.0;
			double t = Math.min(dx == 0 ? Double.MAX_VALUE : hw / Math.abs(dx), dy == 0 ? Double.MAX_VALUE : hh / Math.abs(dy));
			tipX = (int) Math.round(x2 - dx * t);
			tipY = (int) Math.round(y2 - dy * t);
		}
		Polygon p = new Polygon();
		p.addPoint(tipX, tipY);
		p.addPoint((int) (tipX - 10 * Math.cos(angle - Math.PI / 8)), (int) (tipY - 10 * Math.sin(angle - Math.PI / 8)));
		p.addPoint((int) (tipX - 10 * Math.cos(angle + Math.PI / 8)), (int) (tipY - 10 * Math.sin(angle + Math.PI / 8)));
		g.fillPolygon(p);
	}

	/**
	 * True when p lies within 4 pixels of the drawn line.
	 */
	@Override
	public boolean containPoint(Point p) {
		updatePoints();
		if (reshapeLink) {
			return Line2D.ptSegDist(startX, startY, centerX, centerY, p.x, p.y) <= 4
					|| Line2D.ptSegDist(centerX, centerY, endX, endY, p.x, p.y) <= 4;
		}
		return Line2D.ptSegDist(startX, startY, endX, endY, p.x, p.y) <= 4;
	}

	@Override
	public void setSelected(boolean b) {
		this.isSelected = b;
	}

	public boolean isSelected() {
		return isSelected;
	}

	@Override
	public int getElementType() {
		return ElementType_Link;
	}

	public int getLinkType() {
		return 0;
	}

	public String getFacadeInfo() {
		return "";
	}
}
