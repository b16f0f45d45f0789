/*
 * JTextArea whose constructors drop the listener list when App.canPaint() returns false, and whose
 * mouse listener registration, layout, validation, UI updates and painting forward to Swing only
 * while App.canPaint() is true. getListeners answers through JYIGOComponent.noListeners in the
 * false case. All three constructors apply the same rule after the base constructor has finished.
 */
package com.vellelia.myerp.ui.override;

import com.vellelia.myerp.core.App;

import java.awt.Graphics;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.EventListener;

import javax.swing.JTextArea;

public class JYIGOTextArea extends JTextArea
{
	private static final long serialVersionUID = 1L;

	public JYIGOTextArea()
	{
		if (!App.canPaint())
		{
			this.listenerList = null;
		}
	}
	
	public JYIGOTextArea(String text)
	{
		// Text is set by the base constructor before the list is cleared, so the area still holds
		// its initial content in either mode.
		super(text);
		if (!App.canPaint())
		{
			this.listenerList = null;
		}
	}
	
	public JYIGOTextArea(String text, int rows, int columns)
	{
		// Rows and columns are applied by JTextArea first. Only the listener list is cleared
		// afterwards.
		super(text, rows, columns);
		if (!App.canPaint())
		{
			this.listenerList = null;
		}
	}
	
	/**
	 * Ignored while App.canPaint() is false, and not remembered for later.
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
	 * The null list cannot be read, so every caller gets an empty array of the asked type.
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
	 * Returning early leaves the area's valid state unchanged. The same check is repeated by
	 * revalidate and validate below.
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
