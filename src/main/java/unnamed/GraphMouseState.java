/*
 * Acts as the idle mouse state of the graph canvas and chooses, from the handler's mode and the
 * item under the cursor, which state takes over. In mode 0 a press selects the hit item, copies a
 * box's bounds into the style, and hands off to the drag, reshape or scroll state by handle or
 * segment. Mode 1 always starts linking, and mode 2 starts moving a hit box. A right-button
 * release on a box in mode 0 switches the handler to mode 2 and starts a move.
 */
package unnamed;

import com.vellelia.myerp.billform.graph.IGraphOptState;

import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * 图形区域的默认鼠标状态
 * 单击选中框或连接线，并按模式和位置转入其他状态
 */
public final class GraphMouseState implements IGraphOptState {
	// ===== 成员变量 =====
	private GraphMouseHandler owner = null;
	
	// ===== 构造函数 =====
	public GraphMouseState(GraphMouseHandler owner) {
		this.owner = owner;
	}
	
	// ===== 接口 =====
	
	public void reset() {	
	}
	
	public void mouseClicked(Object option, MouseEvent event) {
	}
	
	public void mousePressed(Object option, MouseEvent event) {
		GraphCanvas graph = this.owner.getGraph();
		GraphManager graphModel = graph.model;
		Point pt = event.getPoint();
		// Null when the press lands on empty canvas; in mode 0 that clears the selection.
		DrawableItem hitItem = graphModel.hitTest(pt.x, pt.y);
		

		// 原先选中的框和连接线
		DrawableItem formerSelected = graphModel.getSelected();
		IGraphOptState state;
		int currentMode = this.owner.getMode();
		switch(currentMode) {
			// 正常模式
			case 0: {
				// 点击: 选取框
				if(formerSelected != hitItem) {
					graphModel.setSelected(hitItem);
					graph.repaint();
				}
				
				if(hitItem != null) {
					if(hitItem.getKind() == 0) {
						// Kind 0 items get their bounds copied into the style area. Items of any
						// other kind are cast to ConnectorEdge below.
						graph.style.setArea(hitItem.getX2(), hitItem.getY(),hitItem.getWidth(), hitItem.getHeight());
					}
				}
				
				// Read again after setSelected, so the handoff below uses the item that is now
				// selected.
				DrawableItem item = graphModel.getSelected();
				if(item != null) {
					if(item.getKind() == 0) {						
						// 根据位置决定转入调整大小状态
						int type = graph.style.handleAt(pt);
						if(type == 8) { // 转入调整大小状态
							if(item.getKind() == 0) {
								state = this.owner.getDragState();
								// The drag state receives the press before it becomes current,
								// while the connector branches make the state current first.
								state.mousePressed(item, event);
								this.owner.setCurrentState(state);
							}
						}				
					} else {
						ConnectorEdge line = (ConnectorEdge)item;
						// Segment 0 or 1 hands the edge to the reshape state and 2 to the scroll
						// state; any other value keeps this state.
						int location = line.routeSegmentAt(pt.x, pt.y);
						switch(location) {
							case 0: // 连接首段
							case 1: // 连接尾段
								// 进入调整连接状态
								state = this.owner.getReshapeState();
								this.owner.setCurrentState(state);
								state.mousePressed(line, event);								
								break;
							case 2: // 连接中段
								// 转入滚动状态
								state = this.owner.getScrollState();
								this.owner.setCurrentState(state);
								state.mousePressed(line, event);									
								break;						
							default:
								break;
						}
					}
				}
				
				break;
			}
			// 连接模式
			case 1: {
				// 初始化
				state = this.owner.getLinkState();
				this.owner.setCurrentState(state);
				// The link state is passed no item, whatever lies under the cursor.
				state.mousePressed(null, event);
				break;
			}
			// 移动模式
			case 2: {
				// 转入移动控件状态
				if(null != hitItem) {
					if(hitItem.getKind() == 0) {						
						state = this.owner.getMoveState();
						this.owner.setCurrentState(state);
						state.mousePressed(hitItem, event);	
					}
				}

				break;
			}
			default: {
			}
		}
		
	}
	
	public void rightMouseReleased(Object option, MouseEvent event) {
		GraphCanvas graph = this.owner.getGraph();
		GraphManager graphModel = graph.model;
		Point pt = event.getPoint();
		DrawableItem hitItem = graphModel.hitTest(pt.x, pt.y);
		
		switch(this.owner.getMode()) {
			// 正常模式
			case 0: {
				// 右键拖动控件
				if(hitItem != null) {
					if(hitItem.getKind() == 0) {
						// The mode is switched before the move begins, so the next press is
						// handled by the move-mode branch.
						this.owner.setMode(2);
						IGraphOptState state = this.owner.getMoveState();
						this.owner.setCurrentState(state);
						state.mousePressed(hitItem, event);
					}
				}

				break;
			}
			// 连接模式
			case 1: {
				break;
			}
			// 移动模式
			case 2: {
				break;
			}
			default: {
			}
		}
	}
	
	public void mouseDragged(Object option, MouseEvent e) {
		
	}
	
	public void mouseReleased(Object option, MouseEvent e) {
	}
	
	public void mouseMoved(Object option, MouseEvent e) {
		
	}
	
	public void mouseEntered(Object option, MouseEvent event) {
		
	}
	
	public void mouseExited(Object option, MouseEvent event) {
		
	}
}
