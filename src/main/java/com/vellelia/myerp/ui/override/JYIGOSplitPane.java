/*
 * JSplitPane whose listener list, mouse listener registration, layout, validation, UI updates and
 * painting are all made conditional on App.canPaint(). When it returns false at construction the
 * list is dropped, and getListeners answers through JYIGOComponent.noListeners. Every other
 * override re-checks App.canPaint() on each call and forwards to JSplitPane only when it returns
 * true.
 */
package com.vellelia.myerp.ui.override;

import com.vellelia.myerp.core.App;

import java.awt.Graphics;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.EventListener;

import javax.swing.JSplitPane;

public class JYIGOSplitPane extends JSplitPane
{
	private static final long serialVersionUID = 1L;

	public JYIGOSplitPane()
	{
		// JSplitPane's no-argument constructor has already built its default children and
		// installed its UI by the time listenerList is cleared here.
		if (!App.canPaint())
		{
			this.listenerList = null;
		}
	}
	
	/**
	 * Listeners are discarded while App.canPaint() is false, and none are stored for later.
	 */
	public void addMouseMotionListener(MouseMotionListener listener)
	{
		if (App.canPaint())
		{
			super.addMouseMotionListener(listener);
		}
	}
	
	public void addMouseListener(MouseListener listener)
	{
		if (App.canPaint())
		{
			super.addMouseListener(listener);
		}
	}
	
	/**
	 * The null list cannot be read, so an empty array of the asked type is returned.
	 */
	public <T extends EventListener> T[] getListeners(Class<T> listenerType)
	{
		if (App.canPaint())
		{
			return super.getListeners(listenerType);
		}
		else
		{	
			return JYIGOComponent.noListeners(listenerType);
		}
	}
	
	public void doLayout()
	{
		if (App.canPaint())
		{
			super.doLayout();
		}
	}
	
	/**
	 * Each validation method forwards only when App.canPaint() is true, so a skipped call leaves
	 * the component's valid flag untouched.
	 */
	public void invalidate()
    {
        if (App.canPaint())
        {
            super.invalidate();
        }
    }
    
    public void revalidate()
    {
        if (App.canPaint())
        {
            super.revalidate();
        }
    }
    
    public void validate()
    {
        if (App.canPaint())
        {
            super.validate();
        }
    }
    
    public void updateUI()
    {
        if (App.canPaint())
        {
            super.updateUI();
        }
    }
    
    public void paintComponent(Graphics g)
    {
        if (App.canPaint())
        {
            super.paintComponent(g);
        }
    }
    
    public void paintComponents(Graphics g)
    {
        if (App.canPaint())
        {
            super.paintComponents(g);
        }
    }
    
    public void paint(Graphics g)
    {
        if (App.canPaint())
        {
            super.paint(g);
        }
    }
    
    /**
     * The no-argument form is gated here as well, so it returns before reaching the five-argument
     * overload below.
     */
    public void repaint()
    {
    	if (App.canPaint())
    	{
    		super.repaint();
    	}
    }
    
    public void repaint(long tm, int x, int y, int width, int height)
    {
        if (App.canPaint())
        {
            super.repaint(tm, x, y, width, height);
        }
    }
}
