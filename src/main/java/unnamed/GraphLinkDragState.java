/*
 * Drives the link-drawing mode of the graph editor. The first press stores the source node, and
 * later moves and drags redraw a rubber line from the edge of that node to the pointer. They also
 * set the cursor by whether the host allows a link to the item under it. A release over another
 * kind-0 item that the host accepts asks the host for a new link, and reset hands control back to
 * the select state.
 */
package unnamed;

import com.vellelia.myerp.billform.graph.IGraphOptState;
import com.vellelia.myerp.common.RubberTool;
import com.vellelia.myerp.common.geometry.Geometry;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * 
 * <p>Title: MyERP</p>
 * <p>Description: 画线过程类</p>
 *
 */
public final class GraphLinkDragState implements IGraphOptState 
{           	
	private GraphMouseHandler graphHost = null;
	private RoundedBoxNode sourceNode = null;
	private Point rubberStart = null, rubberEnd = null;
	/**
	 * Counts presses since the last reset; a count of 2 marks the press, move, press way of
	 * drawing a link.
	 */
	private int lastButton = 0;		// 鼠标按下的次数
	/**
	 * Drags set moved and plain moves set hovering, each clearing the other, so the latest pointer
	 * event picks the branch that mouseReleased takes.
	 */
	private boolean moved = false;
	private boolean hovering = false;
	
	/**
	 * 构造函数
	 */
	public GraphLinkDragState(GraphMouseHandler p)
	{
		graphHost = p;
	}
	
	/**
	 * 鼠标完成一次按下-弹起动作，忽略
	 */
	public final void mouseClicked(Object source, MouseEvent e)
	{
		
	}
	
	/**
	 * 鼠标拖动中，画橡皮线
	 */
	public final void mouseDragged(Object source, MouseEvent e)
	{
		hovering = false;
		moved = true;
		drawRubberLine(e);
	}
	
	/**
	 * 鼠标进入事件
	 */
	public final void mouseEntered(Object source, MouseEvent e)
	{
		
	}
	
	/**
	 * 鼠标移出事件
	 */
	public final void mouseExited(Object source, MouseEvent e)
	{
		
	}
	
	/**
	 * 鼠标移动事件，画橡皮线（橡皮状态）
	 */
	public final void mouseMoved(Object source, MouseEvent e)
	{
		hovering = true;
		moved = false;
		drawRubberLine(e);
	}
	
	/**
	 * 拖动连线和移动点时的橡皮箭头绘制
	 */
	private void drawRubberLine(MouseEvent e) 
	{
		Point posePoint = e.getPoint();
		GraphCanvas graph = graphHost.getGraph();
		GraphManager model = graph.model;
		DrawableItem item = model.hitTest(posePoint.x, posePoint.y);	
		
		// 先设置鼠标形状，begin
		if (graphHost.queryCanLink(sourceNode, item)) {
			graphHost.applyDefaultCursor();
		} else {
			graphHost.applyNoDropCursor();
		}
		// 先设置鼠标形状，end
		
		/////////////////////////////////////////////////////////////////////
		// 画橡皮线，先擦除上次的
		Point p1 = Geometry.calcPointOfIntersectionRect(
				new Point(sourceNode.getCenterX(), sourceNode.getCenterY()),
				posePoint, sourceNode.getBounds2());
		Point p2 = posePoint;
		Graphics g = graph.getGraphics();
		Color rubberColor = graph.getBackground();
		// The old segment is passed with the background colour so it can be drawn over; the flag
		// is false on the first call, when nothing has been drawn yet.
		RubberTool.drawSolidRubberLine(
				g, rubberStart != null, rubberColor, rubberStart, rubberEnd,
				p1, p2, 1);
		rubberStart = p1;
		rubberEnd = p2;
		/////////////////////////////////////////////////////////////////////
	}	
	
	/**
	 * 鼠标按下事件
	 */
	public final void mousePressed(Object source, MouseEvent e)
	{
		// Only the first press stores the source, so pressing on A, moving and then pressing on B
		// keeps A as the source with lastButton at 2.
		if (lastButton == 0) {
			sourceNode = (RoundedBoxNode)source;
		}
		lastButton++;
	}
	
	/**
	 * 鼠标弹起事件，在目标节点上释放，生成新的连线，否则重置操作状态
	 */
	public final void mouseReleased(Object source, MouseEvent e)
	{
		GraphCanvas graph = graphHost.getGraph();
		GraphManager model = graph.model;
		
		if (hovering) { // 橡皮箭头阶段松开鼠标，有可能生成新的连线
			if (lastButton == 2) { // 仅当点击2次时才为连线
				Point posePoint = e.getPoint();
				DrawableItem item;
				if ((item = model.hitTest(posePoint.x, posePoint.y)) != null) {
					if (item != sourceNode && item.getKind() == 0) {
						if (graphHost.queryCanLink(sourceNode, item)) {
							// 生成新的连线
							graphHost.notifyNewLink(sourceNode, item);
						}
					}
				}
				reset(); // 鼠标对应的状态复原
				graph.repaint();
			}
		} else if(moved){ // 非橡皮箭头阶段，拖动鼠标释放生成
			Point posePoint = e.getPoint();
			DrawableItem item;
			if((item = model.hitTest(posePoint.x, posePoint.y)) != null){
				if(item!= sourceNode && item.getKind() == 0){
					if (graphHost.queryCanLink(sourceNode, item)) {
						// 生成新的连线
						graphHost.notifyNewLink(sourceNode, item);
					}
					// In this branch reset and repaint run only when the release lands on another
					// kind-0 item; anywhere else the source and rubber points are kept.
					reset(); // 鼠标对应的状态复原
					graph.repaint();
				}
			}
		}
		graphHost.applyDefaultCursor();
	}
	
	/**
	 * 恢复编辑状态
	 */
	public final void reset() {
		// 恢复为选择状态
		graphHost.setCurrentState(graphHost.getSelectState());
		lastButton = 0;
		rubberStart = null;
		rubberEnd = null;
		sourceNode = null;
	}
	
	/**
	 * 鼠标右键弹起事件，忽略
	 */
	public final void rightMouseReleased(Object source, MouseEvent e)
	{
		
	}
}
