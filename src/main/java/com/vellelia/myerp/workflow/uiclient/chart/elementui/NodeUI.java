/*
 * Draws one workflow node on the chart and answers hit tests for it. The constructor asks the
 * facade for the node's image and falls back to a blank one. The size always comes from the facade
 * by node type, while the image's own dimensions set the drawn icon and frames. paint draws the
 * icon, or, at scale 2 and above for a Task with assistances, delegates to a lazily built
 * TaskNodeScalable; it then draws the caption and a frame chosen by the selection state.
 */
package com.vellelia.myerp.workflow.uiclient.chart.elementui;

import com.vellelia.myerp.workflow.model.enums.NodeType;
import com.vellelia.myerp.workflow.model.node.Node;
import com.vellelia.myerp.workflow.model.node.Task;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.image.BufferedImage;

import unnamed.TaskNodeScalable;

/**
 * NodeUI 图型节点类
 *
 */
public class NodeUI extends AbstractUI {
	private Node node;

	private Image image;

	/**
	 * Top-left corner in unscaled model coordinates; getCenter, contains and paint all read it.
	 */
	Point position = new Point();

	private Point originPosition = new Point();

	private INodeUIFacade facade = null;

	private Color selectionColor = new Color(0, 0, 255);

	private TaskNodeScalable assistancePainter;

	public Node getNode() {
		return node;
	}

	/**
	 * 构造
	 * 
	 * @param fade
	 * @param node
	 */
	public NodeUI(INodeUIFacade fade, Node node) {
		this.node = node;
		this.facade = fade;
		try {
			// On failure the stack trace is printed, construction still succeeds and a blank
			// image of the node size is used.
			this.setImage(facade.getNodeImage(node));
		} catch (Throwable e) {
			e.printStackTrace();
			// If facade is null, the NullPointerException lands here, and blankImage's call to
			// getSize fails the same way, which gives a 1x1 image.
			this.setImage(blankImage());
		}
	}

	private Image blankImage() {
		try {
			Dimension size = getSize();
			// Both sides are clamped to at least 1 because BufferedImage rejects non-positive
			// dimensions; a 0x40 size gives a 1x40 image.
			return new BufferedImage(Math.max(1, size.width), Math.max(1, size.height), BufferedImage.TYPE_INT_ARGB);
		} catch (RuntimeException e) {
			return new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
		}
	}

	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	public Point getPosition() {
		return position;
	}

	public void setPosition(Point position) {
		this.position = position;
	}

	/**
	 * 
	 * 取得位置
	 * 
	 * @return
	 */
	public Point getOriginPosition() {
		return originPosition;
	}

	/**
	 * 
	 * 设置位置
	 * 
	 * @param originPosition
	 */
	public void setOriginPosition(Point originPosition) {
		this.originPosition = originPosition;
	}

	/**
	 * 
	 * 当前尺寸
	 * 
	 * @return
	 */
	public Dimension getSize() {
		NodeType nodeType = node.getNodeType();
		return facade.getNodeSize(nodeType);
	}

	/**
	 * 
	 * 获得中心点
	 * 
	 * @return
	 */
	public Point getCenter() {
		Dimension size = this.getSize();
		// Integer halving: a 41x41 node at (10,10) gives the center (30,30).
		return new Point(this.position.x + size.width / 2, this.position.y + size.height / 2);
	}

	/**
	 * 
	 * 判定pos是否在节点位置
	 * 
	 * @param pos
	 * @return
	 */
	public boolean contains(Point pos) {
		Dimension size = this.getSize();
		// Bounds are inclusive and in model coordinates: at (10,10) with size 40x40, any x from 10
		// to 50 matches.
		return (position != null) && (position.x <= pos.x) && (position.x + size.width >= pos.x) && (position.y <= pos.y)
				&& (position.y + size.height >= pos.y);
	}

	/**
	 * 作画
	 * 
	 * @param g
	 */
	public void paint(Graphics g) {
		Color oldColor = g.getColor();
		// The plain icon is drawn below scale 2, for non-Task nodes, or for a Task with no
		// assistances; at scale 1.5, for example, every node takes this branch.
		if ((scale < 2.0f) || !(node instanceof Task)
				|| ((node instanceof Task) && ((Task) node).getAssistanceCollection().size() == 0)) {
			g.drawImage(this.image, (int) (scale * (this.position.x)), (int) (scale * (this.position.y)),
					(int) (scale * image.getWidth(null)), (int) (scale * image.getHeight(null)), null);
		} else {
			// 放大时绘制任务的辅助节点
			if (node instanceof Task) {
				if (assistancePainter == null) {
					assistancePainter = new TaskNodeScalable(this, (Task) node);
				}
				assistancePainter.setScaleFactor(scale);
				assistancePainter.paint(g);
			}
		}
		Dimension size = getSize();
		g.setColor(Color.BLACK);
		FontMetrics fontMetrics = g.getFontMetrics();
		// Centers the caption under the scaled node: position.x 100, width 40, scale 1 and a
		// 30-pixel caption give 120 - 15 + 1 = 106; the baseline sits one font height below the
		// node's scaled bottom.
		int xIndex = (int) ((position.x + size.width / 2) * scale - fontMetrics.stringWidth(node.getCaption()) / 2 + 1.0f);
		g.drawString(node.getCaption(), xIndex, (int) ((position.y + size.height) * scale) + fontMetrics.getHeight());
		SelectionState selectState = getSelectionState();
		if (selectState == SelectionState.SELECTED) {
			// Frames are drawn on copies from g.create(), so colour changes made there do not
			// reach g.
			this.drawSelectionFrame(g.create(), selectionColor);
		}
		if (selectState == SelectionState.HILIGHT) {
			this.drawSelectionFrame(g.create(), Color.RED);
		} else if (selectState == SelectionState.PROCESSED) {
			Graphics g1 = g.create();
			Color color = g1.getColor();
			g1.setColor(Color.blue);
			// PROCESSED and PROCESSING draw a rounded blue or yellow frame sized from the image,
			// not from getSize.
			g1.drawRoundRect((int) (position.x * scale) - 2, (int) (position.y * scale) - 2, (int) (image.getWidth(null) * scale) + 2, (int) (image.getHeight(null) * scale) + 2, 10, 10);
			g1.setColor(color);
		} else if (selectState == SelectionState.PROCESSING) {
			Graphics g1 = g.create();
			Color color = g1.getColor();
			g1.setColor(Color.yellow);
			g1.drawRoundRect((int) (position.x * scale) - 2, (int) (position.y * scale) - 2, (int) (image.getWidth(null) * scale) + 2, (int) (image.getHeight(null) * scale) + 2, 10, 10);
			g1.setColor(color);
		}
		g.setColor(oldColor);
	}

	/**
	 * 
	 * drawSelectionFrame() 作画
	 * 
	 * @param g
	 * @param color
	 */
	private void drawSelectionFrame(Graphics g, Color color) {
		g.setColor(color);
		// The frame runs from 2 pixels above and left of the scaled image to its scaled
		// lower-right corner, and a 4x4 square is centred on each corner.
		g.drawRect((int) (position.x * scale) - 2, (int) (position.y * scale) - 2, (int) (image.getWidth(null) * scale) + 2, (int) (image.getHeight(null) * scale) + 2);
		g.fillRect((int) (position.x * scale) - 2, (int) (position.y * scale) - 2, 4, 4);
		g.fillRect((int) (position.x * scale + image.getWidth(null) * scale) - 2, (int) (position.y * scale) - 2, 4, 4);
		g.fillRect((int) (position.x * scale) - 2, (int) (position.y * scale + image.getHeight(null) * scale) - 2, 4, 4);
		g.fillRect((int) (position.x * scale + image.getWidth(null) * scale) - 2, (int) (position.y * scale + image.getHeight(null) * scale) - 2, 4, 4);
	}
}
