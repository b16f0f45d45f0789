/*
 * Routes mouse input for the drawing pane through a state pattern. Each Swing mouse callback is
 * forwarded to whichever IOperationState is current, and the states switch among themselves using
 * setCurrentState and the getters for the shared state instances. One instance of each state is
 * built up front and reused. Hover highlighting on mouse move and the right-click context menu are
 * handled here, around the state call, rather than in the states. installMouseListener must be
 * called before any events reach this object.
 */
package com.vellelia.myerp.billform.classicgraph;

import com.vellelia.myerp.billform.classicgraph.element.BaseElement;
import com.vellelia.myerp.billform.classicgraph.state.IOperationState;
import com.vellelia.myerp.billform.classicgraph.state.NewLevelLineState;
import com.vellelia.myerp.billform.classicgraph.state.NewLinkState;
import com.vellelia.myerp.billform.classicgraph.state.NewNodeState;
import com.vellelia.myerp.billform.classicgraph.state.NewSwimLineState;
import com.vellelia.myerp.billform.classicgraph.state.NodeMoveState;
import com.vellelia.myerp.billform.classicgraph.state.NormalState;
import com.vellelia.myerp.billform.classicgraph.state.RedirectLinkState;
import com.vellelia.myerp.billform.classicgraph.state.ReshapeLinkState;
import com.vellelia.myerp.billform.classicgraph.state.ResizeSwimLineState;
import com.vellelia.myerp.billform.classicgraph.state.SwimLineMoveState;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;

public class OperationDelegate implements MouseInputListener, IOperationContext{

	/**
	 * These integer codes are stored through setCurrentStateSign independently of currentState;
	 * nothing here keeps the two in step.
	 */
	public static final int OperationState_Normal = 0;///< normal operation state
    public static final int OperationState_NewNode = 1;///< new node operation state
    public static final int OperationState_NewLink = 2;///< new link operation state
    public static final int OperationState_NodeMove = 3;///< move node operation state
    public static final int OperationState_ReshapeLink = 4; ///< reshape link operation state
    public static final int OperationState_ReDirectLink = 5; ///< redirect link operation state
    public static final int OperationState_NewSwimLine = 6;   ///< new swimline operation state	
    public static final int OperationState_NewLevelLine = 7; ///< new level line operation state
    /**
     * The states are built during field initialization, before the constructor body assigns
     * mainDrawPane, so getDrawPane returns null if a state constructor calls it.
     */
    protected NormalState           normalState = new NormalState(this);                    ///< normal operation state
    protected NewNodeState          newNodeState = new NewNodeState(this);                    ///< new node operation state
    protected NewLinkState          newLinkState = new NewLinkState(this);                    ///< new link operation state
    protected NodeMoveState         nodeMoveState = new NodeMoveState(this);                   ///< move node operation state
    protected ReshapeLinkState      reshapeLinkState = new ReshapeLinkState(this);            ///< reshape link operation state
    protected RedirectLinkState     redirectLinkState = new RedirectLinkState(this);            ///< redirect link operation state
    protected NewSwimLineState      newSwimLineState = new NewSwimLineState(this);            ///< new swimline operation state
    protected ResizeSwimLineState   resizeSwimLineState = new ResizeSwimLineState(this);      ///< resize swimline operation state
    private NewLevelLineState     newLevelLineState = new NewLevelLineState(this);        ///< new level line operation state
    protected SwimLineMoveState     swimLineChangeState = new SwimLineMoveState(this);  ///< move swimline operation state
    
    private ModelMainDrawPane mainDrawPane = null;

    public OperationDelegate(ModelMainDrawPane p)
    {
    	super();
    	this.mainDrawPane = p;
    }
    
    /**
     * Starts at 0, matching OperationState_Normal.
     */
    private int currentStateSign = 0;
	/**
	 * Stays -1 until a creation tool sets a type.
	 */
	private int newElementType = -1;////用来区分要画的活动和流
	/**   
	 * 设置 要创建的流程对内容，如是节点，还是连接线 
	 * @param newElementType   
	 */   
	public void setNewElementType(int newElementType) {
		this.newElementType = newElementType;
	}
	/**   
	 * 获取 要创建的流程对   
	 * @return newElementType   
	 */   
	public int getNewElementType() {
		return newElementType;
	}
	
	public void setCurrentStateSign(int currentStateSign)
	{
		this.currentStateSign = currentStateSign;
	}
	
	public int getCurrentStateSign()
	{
		return this.currentStateSign;
	}

    /**
     * This initializer runs after normalState's, in declaration order, so the delegate starts in
     * the normal state rather than null.
     */
    private IOperationState currentState = normalState;
    
    public void setCurrentState(IOperationState so)
    {
    	currentState=so;
    }
    
    public IOperationState getCurrentState()
    {
    	return currentState;
    }
    
    public IOperationState getNormalState()
    {
    	return normalState;
    }
    public IOperationState getNewNodeState()
    {
    	return newNodeState;
    }
    public IOperationState getNewLinkState()
    {
    	return newLinkState;
    }
    public IOperationState getNodeMoveState()
    {
    	return nodeMoveState;
    }
    public IOperationState getReshapeLinkState()
    {
    	return reshapeLinkState;
    }
    public IOperationState getRedirectLinkState()
    {
    	return redirectLinkState;
    }
    public IOperationState getNewSwimLineState()
    {
    	return newSwimLineState;
    }
    public IOperationState getNewLevelLineState()
    {
    	return newLevelLineState;
    }
    
    public IOperationState getResizeSwimLineState()
    {
    	return resizeSwimLineState;
    }
    public IOperationState getSwimLineChangeState()
    {
    	return swimLineChangeState;
    }
    
    public void installMouseListener()
    {
    	mainDrawPane.addMouseListener(this);
		mainDrawPane.addMouseMotionListener(this);// 这个鼠标移动与拖动是有区别的，拖动是按下了鼠标键的
    }
	
	@Override
	public void mouseClicked(MouseEvent e) {
		// The current state sees the click first; the context menu is then raised on a single
		// right click whether or not the state acted on it.
		currentState.mouseClicked(e);		
		if(e.getClickCount() == 1 && SwingUtilities.isRightMouseButton(e))
		{
			IModelDesignerPaneListener listener = this.mainDrawPane.getModelDesignerPaneListener();
			if(listener != null)
			{
				Point p = e.getPoint();
				BaseElement ele = this.mainDrawPane.hitTestElement(p);
				// ele is null when the click hits no node or link, so the listener also receives
				// clicks on empty canvas.
				listener.fireElementContextMenu(ele, mainDrawPane, p.x, p.y);
			}			
		}
	}
	
	@Override
	public void mouseEntered(MouseEvent e) {
		currentState.mouseEntered(e);
	}
	
	@Override
	public void mouseExited(MouseEvent e) {
		currentState.mouseExited(e);
	}
	
	@Override
	public void mousePressed(MouseEvent e) {

		currentState.mousePressed(e);		
	}
	
	@Override
	public void mouseReleased(MouseEvent e) {
		currentState.mouseReleased(e);
		// Refocusing after each release keeps the pane's Delete and Escape key bindings live after
		// mouse work.
		RequestDrawPaneFocus();
	}
	
	@Override
	public void mouseDragged(MouseEvent e) {
		currentState.mouseDragged(e);
	}
	
	@Override
	public void mouseMoved(MouseEvent e) {		
		Point p = e.getPoint();
		// Hover is global through BaseElement's static accessors. Repainting only when the hovered
		// element changes avoids a repaint on every mouse move.
		BaseElement prev_activeElement = BaseElement.getHover();   ///< previous active element
		BaseElement new_activeElement = this.mainDrawPane.hitTestElement(p);   ///< new active element

		if(prev_activeElement != new_activeElement)
		{				
			if(new_activeElement != null)
				new_activeElement.setHover();
			else
				BaseElement.releaseHover();
			
			this.mainDrawPane.repaint();
		}		

		// The state runs after the hover update, so it sees the new hover element.
		currentState.mouseMoved(e);
	}
	
	 public void RequestDrawPaneFocus()
     {
         if (this.mainDrawPane != null)
        	 this.mainDrawPane.requestFocusInWindow();
     }

	@Override
	public IModelDesignerPaneListener getPaneListener() {		
		return this.mainDrawPane.getModelDesignerPaneListener();
	}

	@Override
	public ModelMainDrawPane getDrawPane() {
		return this.mainDrawPane;
	}

}
