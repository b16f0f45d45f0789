/*
 * Swing canvas for a graph of swimlanes, nodes and links. It owns the model, the selection and an
 * undo/redo history, paints everything, sizes itself to fit its content inside the scroll pane,
 * and answers point hit tests for mouse handling. Edits go through doCmd or
 * deleteSelectedElements. Both mark the pane modified and push undo/redo toolbar state and
 * modified status back to the owning ModelDesignerPane.
 */
package com.vellelia.myerp.billform.classicgraph;

import com.vellelia.myerp.billform.classicgraph.element.BaseAbstractNode;
import com.vellelia.myerp.billform.classicgraph.element.BaseElement;
import com.vellelia.myerp.billform.classicgraph.element.BaseLink;
import com.vellelia.myerp.billform.classicgraph.element.BaseSwimLineUnit;
import com.vellelia.myerp.billform.common.IBaseCmdCallback;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

import unnamed.UndoRedoManager;
import unnamed.PaneZoomAction;
import unnamed.ResetStateAction;
import unnamed.DeleteElementsCmd;

public class ModelMainDrawPane  extends JPanel implements IBaseCmdCallback{
	private BaseModel model;
	public ModelDesignerPane designPane;
	public int linkHandle = -1;
	public SelectModel selectModel;
	public boolean modified = false;//标志流程图是否被修改
	public UndoRedoManager commandHistory;
	
	public JScrollPane _scrollPane;
	
	public BaseSwimLineUnit activeSwimLine = null;//鼠标激活的泳道
	
	/**
	 * Both marquee rectangles must be non-null for paintComponent to shade them; setting only one
	 * draws nothing.
	 */
	public Rectangle marqueeRect = null;//撑出一块儿矩形，双矩形
	public Rectangle secondMarqueeRect = null;
	
	public ModelMainDrawPane(JScrollPane SPane , ModelDesignerPane dPane)
	{
		_scrollPane = SPane;
		designPane = dPane;
		model = new BaseModel();
		selectModel = new SelectModel(this);
		commandHistory = new UndoRedoManager();
		
		this.setBackground(Color.white);
		
		//为按Delete快捷键,设置处理程序，实现批量删除的功能
		InputMap inputMap = this.getInputMap();
		// Bindings go in the WHEN_FOCUSED input map, so Delete and Escape only act while this pane
		// holds keyboard focus, which is why edits call requestFocusInWindow afterwards.
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "deleteSelect");
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "resetButton");
		
		ActionMap actionMap = this.getActionMap();
		actionMap.put("deleteSelect", new PaneZoomAction(this));
		actionMap.put("resetButton", new ResetStateAction(this));
	}
	
	public IModelDesignerPaneListener getModelDesignerPaneListener()
	{
		return this.designPane.getModelDesignerPaneListener();
	}
	
	public final void deleteSelectedElements()
	{
		// Any failure in the delete or in recording the command is printed and swallowed; the pane
		// is still marked modified and reclaims focus afterwards.
		try
		{
			designPane.deleteSelectElemement();
			DeleteElementsCmd mp = new DeleteElementsCmd(this);
			this.commandHistory.doCommand(mp,this);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		this.setModify(true);
		this.requestFocusInWindow();
	}
	
	public BaseModel getModel() {
		return model;
	}
	
	public ModelDesignerPane getDesignPane() {
		return designPane;
	}
	
	/**
	 * 重置按钮，用了撤销、重做、删除、重置等动作，当处理完之后，需要复位
	 */
	public void resetNodeToolButton()
	{
		this.designPane.resetNodeToolButton();
	}

	/**
     * Paint the surface to the graphics context
     * @param grp the graphics context to paint to
     */
	@Override
	protected void paintComponent(Graphics grp)
	{
		if (!App.canPaint())
			return;
		
		int paneWidth = this.getWidth();                                        ///< grid pane width
	    int paneHeight = this.getHeight();                                      ///< grid pane height
				
	    super.paintComponent(grp);
	    Graphics2D grp2 = (Graphics2D) grp;	    
	    
	    // Drawing order sets the stacking: swimlanes at the back, then nodes, then links, then
	    // selected elements on top. Every element is drawn with its selected flag cleared first,
	    // so a flag left over from an earlier paint never shows.
	    for(int i = 0; i < this.model.swimLineUnits.size();i++)
	    {	    	
	    	BaseSwimLineUnit e = this.model.getSwimLineUnit(i);        ///< element
	    	e.setSelected(false);
	    	e.updateSize(paneWidth,paneHeight);
	    	e.draw(grp2);
	    }
		
	    //先画节点，再画连接线
		for(int idx = 0;idx<this.model.getNodeCount();idx++)
		{
			BaseAbstractNode e = this.model.getNodeAt(idx);
			e.setSelected(false);
			e.draw(grp2);
		}
		
		for(int i = 0; i < this.model.links.size();i++)
	    {	    	
			BaseLink e = this.model.getLinkAt(i);
	    	e.setSelected(false);
	    	e.draw(grp2);
	    }
		
		// Selected elements are drawn a second time with the flag set, overpainting their normal
		// rendering.
		for(int i = this.selectModel.getCount() - 1; i >= 0 ; i--)
		{
			BaseElement e = this.selectModel.getElementAt(i);
			e.setSelected(true);
			e.draw(grp2);
		}
		
		if(marqueeRect != null && secondMarqueeRect != null)
		{
			grp2.setColor(new Color(0.0f,0.0f,0.0f,0.10f));
			grp2.fill(this.marqueeRect);
			grp2.fill(this.secondMarqueeRect);
		}
	}
	
	@Override
	public Dimension getPreferredSize()
	{
		// With no nodes or swimlanes the canvas just fills the scroll pane, less 3 pixels in each
		// dimension.
		Dimension d = new Dimension(this._scrollPane.getWidth()-3,this._scrollPane.getHeight()-3);
	
		if(this.model.getNodeCount() != 0 || this.model.swimLineUnits.size() != 0)
		{
			int maxX = 0;
			int maxY = 0;
			
			for(int i = this.model.getNodeCount()-1;i>=0;i--)
			{
				BaseAbstractNode node = this.model.getNodeAt(i);
				// Nodes are treated as 40 pixels wide and 57 high, plus a 10-pixel margin. A node
				// at startX 100, startY 200 gives nodeX 140 and nodeY 257, so maxX becomes 150 and
				// maxY 267 when those beat the running maxima.
				int nodeX = node.getStartX() + 40;
				int nodeY = node.getStartY() + 40 + 17;
				
				if (nodeX > maxX)
					maxX = nodeX + 10;
				
				if(nodeY > maxY)
					maxY = nodeY + 10;
			}
			
			for(int j=this.model.swimLineUnits.size()-1;j>=0;j--)
			{
				BaseSwimLineUnit sline = this.model.getSwimLineUnit(j);
				
				int slineX = sline.startX + sline.width;
				int slineY = sline.startY + sline.height;
				
				if (slineX > maxX)
					maxX = slineX;
				
				if(slineY > maxY)
					maxY = slineY;
			}
			
			// The result never shrinks below the visible scroll area, so small content still fills
			// the viewport.
			if(maxX < this._scrollPane.getWidth()-3)
				maxX = this._scrollPane.getWidth()-3;
			
			if(maxY < this._scrollPane.getHeight()-3)
				maxY = this._scrollPane.getHeight()-3;
						
			d = new Dimension(maxX,maxY);
		}		
		return d;
	}

	/**
	 * 设置是否发生变化的标志
	 * @param flag
	 */
	public void setModify(boolean flag)
	{
		// The modified-status refresh fires only when the flag actually changes, but the undo/redo
		// toolbar state is refreshed on every call.
		if(this.modified!= flag)
		{
			this.modified = flag;
			this.designPane.updatePaneModifyStatus();
		}
		this.designPane.updateToolBarRedoUndoState(this.commandHistory.canRedo(),this.commandHistory.canUndo());
	}
	
	/***
	 * 更新toolbar状态
	 */
	public void updateToolBarRedoUndoState()
	{
		this.designPane.updateToolBarRedoUndoState(this.commandHistory.canRedo(), this.commandHistory.canUndo());
	}
	
	/**
	 * 重写函数，更新toolbar和窗口标题
	 */
	@Override
	public void updateCmdStatus(){
		designPane.updateToolBarRedoUndoState(this.commandHistory.canRedo(),this.commandHistory.canUndo());
		designPane.updatePaneModifyStatus();
	}
	
	public BaseAbstractNode hitTestNode(Point p)
	{
		BaseAbstractNode node = null;
		
		for(BaseAbstractNode e:(ArrayList<BaseAbstractNode>) this.model.nodes)
		{
			if(e.containPoint(p))
			{
				node = e; break;
			}
		}
		return node;
	}
	
	/**
	 * Nodes win over links at the same point, and links are searched only when no node contains
	 * it. Null means an empty spot or a swimlane area, since swimlanes are not tested.
	 */
	public BaseElement hitTestElement(Point p)
	{
		BaseElement element = null;
		
		for(BaseAbstractNode e:(ArrayList<BaseAbstractNode>) this.model.nodes)
		{
			if(e.containPoint(p))
			{
				element = e; break;
			}
		}
		
		//If there is no active object check for lines
		if(element == null)
		{
			for(BaseLink e:(ArrayList<BaseLink>) this.model.links)
			{
				if(e.containPoint(p))
				{
					element = e; break;
				}
			}
		}
		return element;
	}
	
	public boolean doCmd(IBaseCmd cmd,IBaseCmdCallback cb) throws Throwable
	{
		// The flag is set before the command runs, so it stays set even if doCommand throws; the
		// boolean result comes straight from the history.
		this.setModify(true);
		
		return commandHistory.doCommand(cmd, cb);
	}
}
