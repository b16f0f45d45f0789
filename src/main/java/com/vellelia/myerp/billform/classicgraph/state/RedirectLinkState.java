/*
 * Lets the user drag one end of the selected link onto another node while the other end stays on
 * its node. The first press records the fixed node. After that every move or drag redraws a rubber
 * line from the fixed end to the pointer, records the node under the pointer as the candidate, and
 * shows a cursor for whether the link check policy accepts it. A release or a later press commits
 * through the pane listener, and the state then resets its fields and gives control back to the
 * normal state. A second press that cannot commit also resets and returns to normal.
 */
package com.vellelia.myerp.billform.classicgraph.state;

import com.vellelia.myerp.billform.classicgraph.IModelDesignerPaneListener;
import com.vellelia.myerp.billform.classicgraph.IOperationContext;
import com.vellelia.myerp.billform.classicgraph.ModelMainDrawPane;
import com.vellelia.myerp.billform.classicgraph.element.BaseAbstractNode;
import com.vellelia.myerp.billform.classicgraph.element.BaseLink;
import com.vellelia.myerp.billform.classicgraph.policy.BaseLinkCheckPolicy;
import com.vellelia.myerp.billform.classicgraph.resource.ResourceUtil;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.RubberTool;
import com.vellelia.myerp.common.geometry.Geometry;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;

/**
 * 重定向连接线状态,允许拖动一个连接线的尾节点到其他节点上（如果尾节点可能重定向）<br>
 * 
 */
public class RedirectLinkState implements IOperationState {

	/**
	 * 操作上下文
	 */
	protected IOperationContext context;

	/**
	 * 构造函数
	 * 
	 * @param c
	 */
	public RedirectLinkState(IOperationContext c) {
		super();
		this.context = c;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseClicked(MouseEvent e) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.awt.event.MouseMotionListener#mouseDragged(java.awt.event.MouseEvent
	 * )
	 */
	@Override
	public void mouseDragged(MouseEvent e) {
		// Moves and drags share handleRubber, so the rubber line follows the pointer whether or
		// not a button is held.
		try {
			handleRubber(e.getPoint());
		} catch (Throwable e1) {
			e1.printStackTrace();
		}
	}

	/** 鼠标当前所在的、可重定向到的新节点 */
	private BaseAbstractNode newNode = null;

	/**
	 * 处理橡皮筋
	 * 
	 * @param p
	 *            当前点
	 */
	private void handleRubber(Point p) throws Throwable {
		// Cleared first, so any early return or miss leaves no candidate and realRedirect will not
		// commit.
		newNode = null;
		ModelMainDrawPane mainDrawPane = this.context.getDrawPane();
		BaseLinkCheckPolicy policy = mainDrawPane.getDesignPane().getLinkCheckPolicy();
		int handle = mainDrawPane.linkHandle;
		// Without a check policy, no candidate is recorded and no line is drawn.
		if (policy == null) {
			return;
		}

		// Handle 1 is the bend point, which ReshapeLinkState handles, so there is nothing to
		// redirect.
		if (handle == 1) {
			return;
		}
		
		BaseAbstractNode fromNode = null;
		BaseAbstractNode toNode = null;
		BaseLink link = (BaseLink) mainDrawPane.selectModel.getSelectedElement();
		// Handle 2 moves the link's toNode end, keeping fromNode. Handle 0 moves the fromNode end,
		// keeping toNode.
		if (handle == 2) {
			fromNode = link.fromNode;
			toNode = null;
		} else if (handle == 0) {
			fromNode = null;
			toNode = link.toNode;
		}
		// The first node under the pointer that is not the fixed end becomes the candidate, so a
		// link cannot be redirected onto its own other end.
		for (int i = 0; i < mainDrawPane.getModel().getNodeCount(); i++) {
			BaseAbstractNode node = mainDrawPane.getModel().getNodeAt(i);

			if (handle == 2) {
				if (node.containPoint(p) && node != link.fromNode) {
					toNode = node;
					newNode = toNode;
					break;
				}
			} else if (handle == 0) {
				if (node.containPoint(p) && node != link.toNode) {
					fromNode = node;
					newNode = fromNode;
					break;
				}
			}

		}
		// The two cursors are created once, on first use, and reused on later moves.
		if (linkCursor == null) {
			linkCursor = Toolkit.getDefaultToolkit().createCustomCursor(
					ResourceUtil.getImage("transition_cursor.png"), new Point(1, 1), "");
		}

		if (notLinkCursor == null) {
			notLinkCursor = Toolkit.getDefaultToolkit().createCustomCursor(
					ResourceUtil.getImage("notLink.png"), new Point(1, 1), "");
		}

		BaseAbstractNode checkNode = null;
		if (handle == 0) {
			checkNode = fromNode;
		} else if (handle == 2) {
			checkNode = toNode;
		}

		// The candidate is kept even when the policy rejects it. Only the cursor reflects the
		// policy, and the commit depends on the listener's own check.
		if (checkNode == null || !policy.check(handle, link, checkNode, new RefParameter<String>())) {
			mainDrawPane.setCursor(notLinkCursor);
		} else {
			mainDrawPane.setCursor(linkCursor);
		}

		Point newStart = null;
		Point newEnd = null;
		// A straight link starts where the line from the fixed node's center toward the pointer
		// meets its 40x40 box.
		if (!link.isReshapeLink()) {
			// The box is taken as 40 wide and high from the node's start, so a node at (100,100)
			// gives the center (120,120) and the box 100..140 on both axes.
			Point centerPoint = new Point(this.node.getStartX() + 20, this.node.getStartY() + 20);
			newEnd = p;

			java.awt.Rectangle nodeRect = new Rectangle(this.node.getStartX(), this.node.getStartY(), 40, 40);
			newStart = Geometry.calcPointOfIntersectionRect(centerPoint, newEnd, nodeRect);
		} else {
			// A reshaped link is drawn from its bend point, not from the node.
			newStart = new Point(link.centerX, link.centerY);
		}
		newEnd = p;

		Graphics g = mainDrawPane.getGraphics();
		Color backColor = mainDrawPane.getBackground();
		// The flag tells the helper whether an earlier line exists, and the previous endpoints are
		// passed together with the new ones.
		RubberTool.drawSolidRubberLine(g, this.oldStart != null, backColor, this.oldStart, this.oldEnd, newStart,
				newEnd, 1);

		// Saved so the next call can pass this line as the previous one.
		this.oldStart = newStart;
		this.oldEnd = newEnd;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseEntered(MouseEvent e) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseExited(MouseEvent e) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.awt.event.MouseMotionListener#mouseMoved(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseMoved(MouseEvent e) {
		try {
			handleRubber(e.getPoint());
		} catch (Throwable e1) {
			e1.printStackTrace();
		}
	}

	/** 按过多少次橡皮筋 */
	private int pressCount = 0;

	/** 连接线保持不动一端的节点 */
	private BaseAbstractNode node = null;

	/** 绝对坐标系的当前直线的起点 */
	private Point oldStart;

	/** 绝对坐标系的当前直线的终点 */
	private Point oldEnd;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	@Override
	public void mousePressed(MouseEvent e) {
		ModelMainDrawPane mainDrawPane = this.context.getDrawPane();
		// The first press is the one forwarded by NormalState and records the fixed node on the
		// side opposite the dragged handle.
		if (this.pressCount == 0) {
			BaseLink selectLink = (BaseLink) mainDrawPane.selectModel.getSelectedElement();
			if (mainDrawPane.linkHandle == 0) {
				this.node = selectLink.toNode;
			} else if (mainDrawPane.linkHandle == 2) {
				this.node = selectLink.fromNode;
			}
			this.pressCount++;
		} else {
			// A later press commits if it can; otherwise it cancels, and the link keeps its old
			// ends.
			if (!realRedirect()) {
				BaseLink selectLink = (BaseLink) mainDrawPane.selectModel.getSelectedElement();
				resetState(selectLink);
				mainDrawPane.repaint();
			}
		}
	}

	/**
	 * Clears every per-gesture field and the pane's link handle, so the next redirect starts with
	 * pressCount 0.
	 */
	private void resetState(BaseLink selectLink) {
		ModelMainDrawPane mainDrawPane = this.context.getDrawPane();

		selectLink.setSelectHandle(-1);
		this.pressCount = 0;
		this.node = null;
		this.oldStart = null;
		this.oldEnd = null;
		this.newNode = null;
		mainDrawPane.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		mainDrawPane.linkHandle = -1;
		mainDrawPane.resetNodeToolButton();
		// Must come last, after the fields and the pane are reset, since control passes back to
		// the normal state.
		this.context.setCurrentState(this.context.getNormalState());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseReleased(MouseEvent e) {
		// A release over an accepted node commits at once. A failed commit leaves the state
		// waiting for more moves or a press.
		realRedirect();
	}

	public boolean realRedirect() {
		ModelMainDrawPane mainDrawPane = this.context.getDrawPane();
		BaseLink selectLink = (BaseLink) mainDrawPane.selectModel.getSelectedElement();

		IModelDesignerPaneListener paneListener = this.context.getPaneListener();
		// 确定线的新节点完毕
		if (newNode != null && paneListener.fireCheckRedirectLink(mainDrawPane.linkHandle, selectLink, newNode)) {

			// Only runs when there is a candidate and the listener's check accepts it; the
			// listener performs the actual change.
			paneListener.fireRedirectLink(mainDrawPane.linkHandle, selectLink, newNode);
			resetState(selectLink);
			mainDrawPane.repaint();
			return true;
		}
		return false;
	}

	/** 游标 */
	private Cursor linkCursor;

	/** 不允许建立连线的游标 */
	private Cursor notLinkCursor;
}
