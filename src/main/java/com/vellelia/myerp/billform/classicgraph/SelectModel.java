/*
 * Holds the elements currently selected on the drawing pane and reports each change to the design
 * pane's listener, if one is set.
 */
package com.vellelia.myerp.billform.classicgraph;

import com.vellelia.myerp.billform.classicgraph.element.BaseElement;

import java.util.ArrayList;

/**   
 * 用来管理鼠标选中状态的类
 */   
public class SelectModel {
	
	/**
	 * Only setSelectedElement adds entries, and it clears first, so the shown methods keep at most
	 * one element here.
	 */
	private ArrayList selectedElements= new ArrayList();
	private ModelMainDrawPane drawPane;
	
	public SelectModel(ModelMainDrawPane drawPane)
	{
		super();
		this.drawPane = drawPane;
	}
	
	public void clear()
	{
		// Any edit in progress in the design pane is ended before the selection is emptied.
		ModelDesignerPane desktop = this.drawPane.getDesignPane();
		desktop.endEdit();
		selectedElements.clear();
		this.notifySelectionChanged();
	}
	
	public void removeSelectElement(BaseElement element)
	{
		// The listener is notified even if the element was not selected.
		this.selectedElements.remove(element);
		this.notifySelectionChanged();
	}
	
	public int getCount()
	{
		return this.selectedElements.size();
	}
	
	public BaseElement getSelectedElement()
	{
		if(this.selectedElements != null && this.selectedElements.size() == 1)
		{
			return (BaseElement)this.selectedElements.get(0);
		}
		else
		{
			return null;
		}
	}
	
	public void setSelectedElement(BaseElement element)
	{
		this.selectedElements.clear();
		this.selectedElements.add(element);
		this.notifySelectionChanged();
	}
	
	private void notifySelectionChanged()
	{
		if(this.drawPane.getDesignPane().getModelDesignerPaneListener()!= null)
		{
			this.drawPane.getDesignPane().getModelDesignerPaneListener().fireSelectionChanged();
		}
	}
	
	public BaseElement getElementAt(int Idx)
	{
		// Out-of-range indexes return null instead of throwing.
		if(Idx >= 0 && Idx < this.selectedElements.size()) 
		{
			return (BaseElement)this.selectedElements.get(Idx);
		}
		else
		{
			return null;
		}
	}
}
