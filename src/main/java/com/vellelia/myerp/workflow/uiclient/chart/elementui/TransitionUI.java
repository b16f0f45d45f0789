/*
 * Draws a transition as two segments, p1 to p2 to p3, with an arrowhead at p3. p1 and p3 are the
 * end nodes' centres pulled inward, so the line starts and stops outside each icon. p2 is either
 * the midpoint for a straight line or a kept bend point for a broken line. setScaleFactor
 * recomputes the ends on every call, choosing createAdjustedLines or createDefaultLines by the
 * brokenLine flag, so that flag must be set before scaling.
 */
package com.vellelia.myerp.workflow.uiclient.chart.elementui;

import com.vellelia.myerp.workflow.model.attribute.Transition;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.geom.Line2D;

/**
 * TransitionUI 迁移图形界面类
 */
public class TransitionUI extends AbstractUI {
	/**
	 * Line colour for every state other than SELECTED, ATTACH_SELECTED and PROCESSED.
	 */
	public final static Color tc = new Color(70, 70, 70);

	private Transition transition = null;

	private Point p1 = new Point();

	private Point p2 = new Point();

	private Point p3 = new Point();

	private boolean brokenLine = false;

	/**
	 * Side length of the square handles drawn at p1, p2 and p3 when selected; each is offset by 2
	 * so it is centred on its point.
	 */
	public final static int DELTA = 5;

	/**
	 * A separate copy of p2 made by setP2, so later in-place moves of p2 leave it unchanged.
	 */
	private Point originalP2 = new Point();

	public TransitionUI(Transition transition) {
		this.transition = transition;
	}

	public Transition getTransition() {
		return this.transition;
	}

	public Point getP1() {
		return p1;
	}

	public void setP1(Point pointP1) {
		this.p1 = pointP1;
	}

	public Point getP2() {
		return p2;
	}

	public void setP2(Point pointP2) {
		this.p2 = pointP2;
		originalP2 = new Point(p2);
	}

	public Point getP3() {
		return p3;
	}

	public void setP3(Point point) {
		this.p3 = point;
	}

	public Line2D.Float getLine1() {
		return new Line2D.Float(p1.x, p1.y, p2.x, p2.y);
	}

	public double getLine1Length() {
		return Point.distance(p1.x, p1.y, p2.x, p2.y);
	}

	public Line2D.Float getLine2() {
		return new Line2D.Float(p2.x, p2.y, p3.x, p3.y);
	}

	public double getLine2Length() {
		return Point.distance(p3.x, p3.y, p2.x, p2.y);
	}

	public boolean isBrokenLine() {
		return brokenLine;
	}

	public void setBrokenLine(boolean brokenLine) {
		this.brokenLine = brokenLine;
	}

	public Point getOraginp2() {
		return originalP2;
	}

	public void setOraginp2(Point oraginp2) {
		originalP2 = oraginp2;
	}

	public void setScaleFactor(float scaleFactor) {
		super.setScaleFactor(scaleFactor);
		// Both paths read the end nodes' centres and sizes but not the scale, so the points stay
		// in model coordinates and paint scales them.
		if (this.isBrokenLine()) {
			createAdjustedLines();
		} else {
			createDefaultLines();
		}
	}

	/**
	 * Example: source centre (0,0), destination (100,0), both 40 wide. The start moves
	 * 0.8*40*100/100 = 32 to (32,0). The end offset is then computed from the moved start,
	 * 32*(100-32)/100 = 21.76, so 100-21.76 truncates to 78 and p2 becomes (55,0).
	 */
	public void createDefaultLines() {
		// 线段起点与终点的坐标
		int sourcePosX = this.transition.getSourceNode().getUi().getCenter().x;
		int sourcePosY = this.transition.getSourceNode().getUi().getCenter().y;
		int destPosX = this.transition.getDestNode().getUi().getCenter().x;
		int destPosY = this.transition.getDestNode().getUi().getCenter().y;
		// 起点与终点的距离
		double distance = Point.distance(sourcePosX, sourcePosY, destPosX, destPosY);
		// 得到起点的修正位置
		double deltaSourcePosX = this.transition.getSourceNode().getUi().getSize().width * 0.8 * (destPosX - sourcePosX) / distance;
		double deltaSourcePosY = this.transition.getSourceNode().getUi().getSize().width * 0.8 * (destPosY - sourcePosY) / distance;
		// Only the magnitude is kept; the comparisons below pick the sign, and += on an int
		// truncates the double result.
		double correctedSourcePosX = Math.abs(deltaSourcePosX);
		double correctedSourcePosY = Math.abs(deltaSourcePosY);
		if (sourcePosX < destPosX) {
			sourcePosX += correctedSourcePosX;
		} else {
			sourcePosX -= correctedSourcePosX;
		}
		if (sourcePosY < destPosY) {
			sourcePosY += correctedSourcePosY;
		} else {
			sourcePosY -= correctedSourcePosY;
		}
		// 得到终点的修正位置
		double deltaDestPosX = this.transition.getDestNode().getUi().getSize().width * 0.8 * (destPosX - sourcePosX) / distance;
		double deltaDestPosY = this.transition.getDestNode().getUi().getSize().width * 0.8 * (destPosY - sourcePosY) / distance;
		double correctedDestPosX = Math.abs(deltaDestPosX);
		double correctedDestPosY = Math.abs(deltaDestPosY);
		if (destPosX < sourcePosX) {
			destPosX += correctedDestPosX;
		} else {
			destPosX -= correctedDestPosX;
		}
		if (destPosY < sourcePosY) {
			destPosY += correctedDestPosY;
		} else {
			destPosY -= correctedDestPosY;
		}
		// 设置修正过的迁移位置
		this.p1 = new Point(sourcePosX, sourcePosY);
		this.p3 = new Point(destPosX, destPosY);
		// Replaces p1, p2 and p3 with new objects, so points obtained earlier from the getters are
		// no longer updated.
		this.p2 = new Point((sourcePosX + destPosX) / 2, (sourcePosY + destPosY) / 2);
	}

	/**
	 * Keeps the current p2 as the bend and pulls each end 0.8 times its node's width toward p2
	 * instead of toward the other node. p1 and p3 are changed in place, so references obtained
	 * from getP1 and getP3 see the update.
	 */
	public void createAdjustedLines() {
		// 线段起点与终点的坐标
		int sourcePosX = this.transition.getSourceNode().getUi().getCenter().x;
		int sourcePosY = this.transition.getSourceNode().getUi().getCenter().y;
		int destPosX = this.transition.getDestNode().getUi().getCenter().x;
		int destPosY = this.transition.getDestNode().getUi().getCenter().y;
		// 起点与中点的距离
		double distance = Point.distance(sourcePosX, sourcePosY, p2.x, p2.y);
		// 得到起点的修正位置
		double deltaSourcePosX = this.transition.getSourceNode().getUi().getSize().width * 0.8 * (p2.x - sourcePosX) / distance;
		double deltaSourcePosY = this.transition.getSourceNode().getUi().getSize().width * 0.8 * (p2.y - sourcePosY) / distance;
		double correctedSourcePosX = Math.abs(deltaSourcePosX);
		double correctedSourcePosY = Math.abs(deltaSourcePosY);
		if (sourcePosX < p2.x) {
			sourcePosX += correctedSourcePosX;
		} else {
			sourcePosX -= correctedSourcePosX;
		}
		if (sourcePosY < p2.y) {
			sourcePosY += correctedSourcePosY;
		} else {
			sourcePosY -= correctedSourcePosY;
		}
		// 得到终点与中点的距离
		distance = Point.distance(destPosX, destPosY, p2.x, p2.y);
		// 取得终点的修正位置
		double deltaDestPosX = this.transition.getDestNode().getUi().getSize().width * 0.8 * (p2.x - destPosX) / distance;
		double deltaDestPosY = this.transition.getDestNode().getUi().getSize().width * 0.8 * (p2.y - destPosY) / distance;
		double correctedDestPosX = Math.abs(deltaDestPosX);
		double correctedDestPosY = Math.abs(deltaDestPosY);
		if (destPosX < p2.x) {
			destPosX += correctedDestPosX;
		} else {
			destPosX -= correctedDestPosX;
		}
		if (destPosY < p2.y) {
			destPosY += correctedDestPosY;
		} else {
			destPosY -= correctedDestPosY;
		}
		// 重置迁移位置
		this.p1.x = sourcePosX;
		this.p1.y = sourcePosY;
		this.p3.x = destPosX;
		this.p3.y = destPosY;
	}

	public void paint(Graphics oldGraphics) {
		Color old = oldGraphics.getColor();
		Graphics2D g = (Graphics2D) oldGraphics.create();
		// 选定与已办状态
		SelectionState selectState = getSelectionState();
		if ((selectState == SelectionState.SELECTED) || (selectState == SelectionState.ATTACH_SELECTED)) {
			g.setColor(Color.BLUE);
		} else if (selectState == SelectionState.PROCESSED) {
			g.setColor(Color.BLUE);
		} else {
			g.setColor(tc);
		}
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// Here each model coordinate is multiplied by the scale before drawing.
		g.drawLine((int) (p1.x * this.scale), (int) (p1.y * this.scale), (int) (p2.x * this.scale), (int) (p2.y * this.scale));
		g.drawLine((int) (p2.x * this.scale), (int) (p2.y * this.scale), (int) (p3.x * this.scale), (int) (p3.y * this.scale));
		// 在终点绘制箭头
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.translate(p3.x * this.scale, p3.y * this.scale);
		// The angle of the last segment is the same whether scaled or not, so unscaled points are
		// used; after rotating, the two 8-pixel strokes meet at the origin, which is p3.
		g.rotate(Math.atan2(p3.y - p2.y, p3.x - p2.x));
		g.drawLine(-8, 4, 0, 0);
		g.drawLine(-8, -4, 0, 0);
		if (this.getSelectionState() == SelectionState.SELECTED) {
			// Handles use a fresh copy of the original graphics, so they ignore the translation
			// and rotation applied to g.
			Graphics g2 = oldGraphics.create();
			g2.setColor(Color.BLACK);
			g2.fillRect((int) (p1.x * this.scale - 2), (int) (p1.y * this.scale - 2), DELTA, DELTA);
			g2.fillRect((int) (p2.x * this.scale - 2), (int) (p2.y * this.scale - 2), DELTA, DELTA);
			g2.fillRect((int) (p3.x * this.scale - 2), (int) (p3.y * this.scale - 2), DELTA, DELTA);
		}
		if (transition.getDescription() != null) {
			// Drawn on oldGraphics in its original colour, just above and left of the scaled p2.
			oldGraphics.drawString(this.transition.getDescription(), (int) (p2.x * this.scale - 2), (int) (p2.y * this.scale - 2));
		}
		oldGraphics.setColor(old);
	}

}
