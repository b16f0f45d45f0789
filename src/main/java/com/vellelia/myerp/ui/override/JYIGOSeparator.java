/*
 * JSeparator that does nothing for layout, validation, UI updates, painting and mouse listener
 * registration while App.canPaint() returns false. In that mode it also drops its listener list at
 * construction and answers getListeners through JYIGOComponent.noListeners. Each gate is checked
 * per call, so the separator resumes normal Swing behaviour whenever App.canPaint() returns true.
 */
package com.vellelia.myerp.ui.override;

import com.vellelia.myerp.core.App;

import java.awt.Graphics;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.EventListener;

import javax.swing.JSeparator;

public class JYIGOSeparator extends JSeparator
{

	private static final long serialVersionUID = 1L;

	public JYIGOSeparator()
	{
		// The base constructor runs first, including its UI installation. Only after that is
		// listenerList cleared when App.canPaint() is false.
		super();
		if (!App.canPaint())
		{
			this.listenerList = null;
		}
	}
	
	/**
	 * A listener passed in while App.canPaint() is false is discarded and not replayed later.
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
	 * super.getListeners would read the null list, so an empty array of the asked type is
	 * returned for every listener type.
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
	 * Skipping invalidate while App.canPaint() is false means no cached layout is marked stale. A
	 * later validate performed once painting is allowed will not relayout from these skipped
	 * calls.
	 */
	public void invalidate()
    {
        if (!App.canPaint())
        {
            return;
        }
        super.invalidate();
    }
    
    public void revalidate()
    {
        if (!App.canPaint())
        {
            return;
        }
        super.revalidate();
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
	    
	    /**
	     * With paint gated here, paintComponent, the border and the children are all left
	     * unpainted.
	     */
	    public void paint(Graphics g)
	    {
	        if (App.canPaint())
	        {
	            super.paint(g);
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
