/*
 * JTabbedPane that clears its listener list when App.canPaint() is false at construction and
 * ignores mouse listener registration in that state. Change listeners take a separate path:
 * addChangeListener and fireStateChanged both recreate the list on demand through
 * restoreListenerList before touching it. This lets tab-change notification work once
 * App.canPaint() returns true, even if the pane was built with the list removed. Layout,
 * validation, UI updates and painting forward to Swing only while App.canPaint() is true.
 */
package com.vellelia.myerp.ui.override;

import com.vellelia.myerp.core.App;

import java.awt.Graphics;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.EventListener;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

public class JYIGOTabbedPane extends JTabbedPane
{
	private static final long serialVersionUID = 1L;

	public JYIGOTabbedPane()
	{
		// Only the field is cleared here. restoreListenerList rebuilds an empty list later, so
		// entries made during JTabbedPane's constructor are not brought back.
		if (!App.canPaint())
		{
			this.listenerList = null;
		}
	}
	
	/**
	 * The list must be rebuilt first because JTabbedPane's fireStateChanged reads listenerList.
	 * When App.canPaint() is false, no event is fired at all.
	 */
	protected void fireStateChanged()
    {
        if (App.canPaint())
        {
            restoreListenerList();
            super.fireStateChanged();
        }
    }

    /**
     * A new list is created only when the field is null, so an existing list and its listeners are
     * kept.
     */
    private void restoreListenerList()
    {
        if (this.listenerList == null)
        {
            this.listenerList = new EventListenerList();
        }
    }
    
    /**
     * This adds straight to listenerList instead of calling super.addChangeListener. A listener
     * passed while App.canPaint() is false is dropped.
     */
    public void addChangeListener(ChangeListener l)
    {
        if (App.canPaint())
        {
            restoreListenerList();
            this.listenerList.add(ChangeListener.class, l);
        }
    }
	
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
	 * Returns an empty array of the asked type, since the list is null.
	 */
	public <T extends EventListener> T[] getListeners(Class<T> listenerType)
	{
		// When App.canPaint() is true, a list rebuilt by restoreListenerList is read by super as
		// usual.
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
    
    public void repaint(long tm, int x, int y, int width, int height)
    {
        if (App.canPaint())
        {
            super.repaint(tm, x, y, width, height);
        }
    }
}
