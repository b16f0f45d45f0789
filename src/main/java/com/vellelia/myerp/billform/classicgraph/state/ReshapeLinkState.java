/*
 * Moves the bend point of the selected link while handle 1 is being dragged. The press records the
 * bend point and the link's reshape flag, each drag moves the bend to the pointer and straightens
 * the link when the pointer lies close to the line between its ends, and the release reports the
 * change to the pane listener. The release always resets the pane's link handle and the cursor and
 * returns to the normal state.
 */
package com.vellelia.myerp.billform.classicgraph.state;

import com.vellelia.myerp.billform.classicgraph.IModelDesignerPaneListener;
import com.vellelia.myerp.billform.classicgraph.IOperationContext;
import com.vellelia.myerp.billform.classicgraph.ModelMainDrawPane;
import com.vellelia.myerp.billform.classicgraph.element.BaseLink;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;

public class ReshapeLinkState implements IOperationState {

	/**
	 * 操作上下文
	 */
	protected IOperationContext context;

	/**
	 * 构造函数
	 * 
	 * @param c
	 */
	public ReshapeLinkState(IOperationContext c) {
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

	/**
	 * The reshape flag as it was at press time, so the listener can compare it with the new value.
	 */
	private boolean isReshapeLink = false;
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.awt.event.MouseMotionListener#mouseDragged(java.awt.event.MouseEvent
	 * )
	 */
	@Override
	public void mouseDragged(MouseEvent e) {
		ModelMainDrawPane mainDrawPane = this.context.getDrawPane();
		BaseLink selectedLink = (BaseLink) mainDrawPane.selectModel.getSelectedElement();
		// The bend follows the pointer on every drag and the link is marked reshaped before the
		// straightness test.
		selectedLink.centerX = e.getPoint().x;
		selectedLink.centerY = e.getPoint().y;
		selectedLink.setReshapeLink(true);
		// 计算选中重定义折现第三个点是否在直线上 || 化成直线 使第三点就是线的中间点
		double tmpDist = Line2D.ptLineDist(selectedLink.startX, selectedLink.startY, selectedLink.endX,
				selectedLink.endY, e.getPoint().x, e.getPoint().y);
		// Within 5 px of the line and between its ends makes it straight again: with ends (0,0)
		// and (100,0), a drag to (50,3) is about 50 from each end, both under 100, so the flag is
		// cleared. A drag to (120,2) is 120 from the start and stays bent.
		if (tmpDist <= 5) {
			double length = Point.distance(selectedLink.startX, selectedLink.startY, selectedLink.endX,
					selectedLink.endY);
			double distanceToStart = Point.distance(selectedLink.startX, selectedLink.startY, selectedLink.centerX,
					selectedLink.centerY);
			double distanceToEnd = Point.distance(selectedLink.endX, selectedLink.endY, selectedLink.centerX,
					selectedLink.centerY);
			if (distanceToStart < length && distanceToEnd < length) {
				selectedLink.setReshapeLink(false);
			}
		}
		mainDrawPane.repaint();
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
	}

	/**
	 * The bend point at press time; mouseReleased compares it with the final bend to decide
	 * whether to notify.
	 */
	private Point beginPoint;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	@Override
	public void mousePressed(MouseEvent e) {
		// Records the link's bend point and flag before any drag changes them.
		BaseLink selectedLink = (BaseLink) this.context.getDrawPane().selectModel.getSelectedElement();
		beginPoint = new Point(selectedLink.centerX, selectedLink.centerY);
		isReshapeLink = selectedLink.isReshapeLink();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseReleased(MouseEvent e) {
		ModelMainDrawPane mainDrawPane = this.context.getDrawPane();
		BaseLink selectedLink = (BaseLink) mainDrawPane.selectModel.getSelectedElement();
		Point moveToPoint = new Point(selectedLink.centerX, selectedLink.centerY);
		// 只有产生了移动才推出接口
		if (beginPoint.x != moveToPoint.x || beginPoint.y != moveToPoint.y) {
			IModelDesignerPaneListener paneListener = this.context.getPaneListener();
			// The listener gets the bend point before and after the drag and the flag recorded at
			// press time.
			paneListener.fireReshapeLink(selectedLink, beginPoint, moveToPoint, isReshapeLink);
		}
		// Cleanup happens whether or not the bend moved, so a plain click also returns to the
		// normal state.
		beginPoint = null;
		mainDrawPane.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		mainDrawPane.linkHandle = -1;
		selectedLink.setSelectHandle(-1);
		mainDrawPane.resetNodeToolButton();
		this.context.setCurrentState(this.context.getNormalState());
	}
}
