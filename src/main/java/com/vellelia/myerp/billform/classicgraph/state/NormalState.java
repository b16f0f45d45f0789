/*
 * Handles mouse input for the graph designer's idle state: it selects nodes, links and swim lanes,
 * resizes the selected node in place, and hands the event to another state when a gesture needs
 * one. Every handler reads the pane, its selection model and the current state sign from the
 * shared context. mouseMoved sets the pane's activeSwimLine and the cursor, and mousePressed then
 * reads them to choose the next state. That state is installed on the context and gets the same
 * press event right away, so it starts from the original point. lastPoint is set on press and
 * drives incremental node resizing on drag.
 */
package com.vellelia.myerp.billform.classicgraph.state;

import com.vellelia.myerp.billform.classicgraph.IOperationContext;
import com.vellelia.myerp.billform.classicgraph.ModelMainDrawPane;
import com.vellelia.myerp.billform.classicgraph.element.BaseAbstractNode;
import com.vellelia.myerp.billform.classicgraph.element.BaseElement;
import com.vellelia.myerp.billform.classicgraph.element.BaseLink;
import com.vellelia.myerp.billform.classicgraph.element.BaseSwimLineUnit;
import com.vellelia.myerp.billform.classicgraph.resource.ResourceUtil;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;

/**
 * Desinger中初始状态<br>
 * 
 */
public class NormalState implements IOperationState {
	/**
	 * 操作上下文
	 */
	private IOperationContext context;

	/**
	 * 最近的一个点，记录 鼠标移动的轨迹
	 */
	private Point lastPoint = null;

	public NormalState(IOperationContext c) {
		this.context = c;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// A double click only reports the node that is already selected, using its toString() as
		// the argument; links and lanes are ignored.
		if (e.getClickCount() == 2) {
			ModelMainDrawPane drawPane = this.context.getDrawPane();
			BaseElement element = drawPane.selectModel.getSelectedElement();
			if (element instanceof BaseAbstractNode) {
				BaseAbstractNode node = (BaseAbstractNode) element;
				node.fireClickedEvent(node.toString());
			}
		}
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		// lastPoint is null until a press has happened in this state, so a drag that began
		// elsewhere does nothing here.
		if (this.lastPoint == null) {
			return;
		}

		// 拖动一个坐标的处理
		ModelMainDrawPane drawPane = this.context.getDrawPane();
		// Only sign 0 is handled while dragging; other signs leave the drag unused.
		switch (this.context.getCurrentStateSign()) {
		case 0:
			if (drawPane.selectModel.getSelectedElement() instanceof BaseAbstractNode) {
				BaseAbstractNode node = (BaseAbstractNode) drawPane.selectModel.getSelectedElement();
				if (node.isResizing()) {
					// The resize takes the step since the last event, not since the press: from
					// (50,50) to (53,48) the call is resize(3, -2).
					node.resize(e.getPoint().x - this.lastPoint.x, e.getPoint().y - this.lastPoint.y);
					drawPane.setModify(true);
				}
			}
			// Updating lastPoint on every drag keeps each delta incremental, even when the node is
			// not being resized.
			this.lastPoint = e.getPoint();
			drawPane.repaint();
			break;
		}

	}

	@Override
	public void mouseEntered(MouseEvent e) {

	}

	@Override
	public void mouseExited(MouseEvent e) {

	}

	@Override
	public void mouseMoved(MouseEvent e) {
		// Sign 0 is the plain editing mode; signs 6 and 7 switch to their lane states and forward
		// this same move event.
		switch (this.context.getCurrentStateSign()) {
		case 0:
		{
			// 判断光标是否在可调整大小的泳道边界之上
			Point p = e.getPoint();
			ModelMainDrawPane drawPane = this.context.getDrawPane();

			// Cleared on every move, so mousePressed only sees a lane whose resizable edge is
			// under the pointer now.
			drawPane.activeSwimLine = null;
			for (int i = 0; i < drawPane.getModel().swimLineUnits.size(); i++) {
				BaseSwimLineUnit swimLineUnit = drawPane.getModel().getSwimLineUnit(i);
				// Lanes that cannot be resized at this point reset the cursor, and the loop stops
				// at the first lane that can, so that lane's cursor is the one that stays.
				if (swimLineUnit.canResize(p) == false) {
					drawPane.setCursor(Cursor.getDefaultCursor());
					continue;
				}
				// Orientation 0 resizes lanes along x (west cursor) and orientation 1 along y
				// (north cursor), matching the width and height changes in ResizeSwimLineState.
				switch (drawPane.getModel().orientation) {
				case 0:
					drawPane.setCursor(new Cursor(Cursor.W_RESIZE_CURSOR));
					break;
				case 1:
					drawPane.setCursor(new Cursor(Cursor.N_RESIZE_CURSOR));
					break;
				}
				drawPane.activeSwimLine = swimLineUnit;
				break;
			}
			drawPane.repaint();

			// 调整节点大小
			p = e.getPoint();
			// Checked after the lanes, so a resize cursor from a selected node's handle replaces
			// any lane cursor.
			if (this.context.getDrawPane().selectModel.getSelectedElement() instanceof BaseAbstractNode) {
				BaseAbstractNode node = (BaseAbstractNode) this.context.getDrawPane().selectModel.getSelectedElement();
				if (node.isResizable()) {
					int handle = node.getHandle(p);
					this.context.getDrawPane().setCursor(node.getResizeEntityCursor(handle));
				}
			}
		}
			break;
		// The new state gets this move right away so it reacts from the first movement.
		case 6:
			this.context.setCurrentState(this.context.getNewSwimLineState());
			this.context.getCurrentState().mouseMoved(e);
			break;
		case 7:
			this.context.setCurrentState(this.context.getNewLevelLineState());
			this.context.getCurrentState().mouseMoved(e);
			break;
		}

	}

	@Override
	public void mousePressed(MouseEvent e) {

		// Stored before any early return so that mouseDragged can compute resize deltas after a
		// handle grab.
		this.lastPoint = e.getPoint();
		ModelMainDrawPane drawPane = this.context.getDrawPane();

		ModelMainDrawPane mainModalDrawPane = this.context.getDrawPane();
		Point pressPoint = e.getPoint();

		boolean getSelectedElement = false;// 是否已经选中了元素
		BaseElement element = mainModalDrawPane.selectModel.getSelectedElement();
		// A press on a handle of the already selected resizable node starts resizing. getHandle
		// returns a negative value when no handle is hit.
		if (element instanceof BaseAbstractNode) {
			BaseAbstractNode node = (BaseAbstractNode) element;
			if (node.isResizable()) {
				int handle = node.getHandle(pressPoint);
				if (handle >= 0) {
					node.setResizing(true);
					getSelectedElement = true;
				}
			}
		}
		// Returning here keeps the selection and the current state, so the following drags resize
		// the node through mouseDragged.
		if (getSelectedElement) {
			return;
		}
		// Every other press starts from an empty selection, before any state switch or hit test.
		drawPane.selectModel.clear();

		// Signs 1, 2, 6 and 7 hand the press to the matching creation state. Sign 0 selects the
		// element under the pointer and picks a follow-up state from what was hit.
		switch (this.context.getCurrentStateSign()) {
		case 1:
			this.context.setCurrentState(this.context.getNewNodeState());
			this.context.getCurrentState().mousePressed(e);
			break;
		case 2:
			this.context.setCurrentState(this.context.getNewLinkState());
			this.context.getCurrentState().mousePressed(e);
			break;
		case 6:
			this.context.setCurrentState(this.context.getNewSwimLineState());
			this.context.getCurrentState().mousePressed(e);
			break;
		case 7:
			this.context.setCurrentState(this.context.getNewLevelLineState());
			this.context.getCurrentState().mousePressed(e);
			break;
		case 0:
			// Set by mouseMoved when the pointer sits on a resizable lane edge, so lane resizing
			// takes priority over selecting anything.
			if (drawPane.activeSwimLine != null) {

				this.context.setCurrentState(this.context.getResizeSwimLineState());
				this.context.getCurrentState().mousePressed(e);
			} else {
				// 可能选中了一个节点、连接线或泳道
				Point p = e.getPoint();
				ModelMainDrawPane pane = this.context.getDrawPane();

				// Nodes, then links, then lanes are tested. Each loop stops at its first hit; a link
				// hit replaces a node hit, and a lane is taken only when neither was hit.
				for (int i = 0; i < pane.getModel().getNodeCount(); i++) {
					BaseAbstractNode node = pane.getModel().getNodeAt(i);
					if (node.containPoint(p)) {
						pane.selectModel.setSelectedElement(node);

						break;
					}
				}
				for (int i = 0; i < pane.getModel().links.size(); i++) {
					BaseLink link = pane.getModel().getLinkAt(i);
					if (link.containPoint(p)) {
						pane.selectModel.setSelectedElement(link);
						break;
					}
				}

				for (int i = 0; i < pane.getModel().swimLineUnits.size(); i++) {
					BaseSwimLineUnit swimLineUnit = pane.getModel().getSwimLineUnit(i);
					// The null check leaves a node or link hit in place; a lane is only picked
					// when nothing else was hit.
					if (pane.selectModel.getSelectedElement() == null && swimLineUnit.containPoint(p)) {
						pane.selectModel.setSelectedElement(swimLineUnit);
						break;
					}
				}
				
				//如果选中一条线则记录选中的控制点
				element = this.context.getDrawPane().selectModel.getSelectedElement();
				// linkHandle is only updated when a link is selected; -1 means no control point
				// was hit and leaves the link selected without a reshape or redirect.
				if (element instanceof BaseLink) {
					if (element != null) {
						drawPane.linkHandle = ((BaseLink) element).getHandle(e.getPoint());
						if(drawPane.linkHandle != -1){
							((BaseLink) element).setSelectHandle(drawPane.linkHandle);
							drawPane.setCursor(new Cursor(Cursor.MOVE_CURSOR));
						}
					}
				}
			}

			// A press on empty space ends with nothing selected and stays in this state.
			if (drawPane.selectModel.getSelectedElement() == null) {
				drawPane.repaint();
				return;
			}

			// A node hit moves the node only while linkHandle is -1. Handle 1 reshapes the link's
			// bend, and any other handle redirects one of its ends.
			if (drawPane.linkHandle == -1 && drawPane.selectModel.getSelectedElement() instanceof BaseAbstractNode) {
				this.context.setCurrentState(this.context.getNodeMoveState());
				this.context.getCurrentState().mousePressed(e);
			} else if (drawPane.linkHandle == 1
					&& drawPane.selectModel.getSelectedElement() instanceof BaseLink) {
				this.context.setCurrentState(this.context.getReshapeLinkState());
				this.context.getCurrentState().mousePressed(e);
			} else if (drawPane.linkHandle != -1 && drawPane.linkHandle != 1
					&& drawPane.selectModel.getSelectedElement() instanceof BaseLink) {
				// If the cursor image cannot be built, the exception is printed and the redirect
				// state is never entered.
				try {
					drawPane.setCursor(Toolkit.getDefaultToolkit().createCustomCursor(
							ResourceUtil.getImage("notLink.png"), new Point(1, 1), ""));
					this.context.setCurrentState(this.context.getRedirectLinkState());
					this.context.getCurrentState().mousePressed(e);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			// A lane hit switches to the lane change state, which gets this press.
			if (drawPane.selectModel.getSelectedElement() instanceof BaseSwimLineUnit
					&& ((BaseSwimLineUnit) drawPane.selectModel.getSelectedElement()).containPoint(e.getPoint())) {
				this.context.setCurrentState(this.context.getSwimLineChangeState());
				this.context.getCurrentState().mousePressed(e);
			}
			break;
		}
		drawPane.repaint();

	}

	@Override
	public void mouseReleased(MouseEvent e) {
		ModelMainDrawPane drawPane = this.context.getDrawPane();
		if (drawPane != null) {
			// Restores the cursor that press or move handlers may have changed.
			drawPane.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}

		// Ends any node resize begun in mousePressed, so later drags no longer change its size.
		if (drawPane.selectModel.getSelectedElement() instanceof BaseAbstractNode) {
			BaseAbstractNode node = (BaseAbstractNode) drawPane.selectModel.getSelectedElement();
			node.setResizing(false);
		}

	}

}
