/*
 * JTextField that removes its listener list when App.canPaint() is false at construction, and
 * whose mouse listener registration, layout, validation, UI updates and painting are gated by
 * App.canPaint() on each call. Action listeners are handled directly: addActionListener rebuilds a
 * missing list before adding to it. This means a field built with the list removed can still
 * accept action listeners once App.canPaint() returns true.
 */
package com.vellelia.myerp.ui.override;

import com.vellelia.myerp.core.App;

import java.awt.Graphics;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.EventListener;

import javax.swing.JTextField;
import javax.swing.event.EventListenerList;

public class JYIGOTextField  extends JTextField
{
	private static final long serialVersionUID = 1L;

	public JYIGOTextField()
	{
		if (!App.canPaint())
		{
			this.listenerList = null;
		}
	}
	
	public JYIGOTextField(String text)
	{
		// The initial text is applied by JTextField before listenerList is cleared.
		super(text);
		if (!App.canPaint())
		{
			this.listenerList = null;
		}
	}

	/**
	 * Dropped, not queued, while App.canPaint() is false.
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
	 * The null list cannot be read, so every type gets an empty array of its own type.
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
	
	/**
	 * This adds straight into listenerList instead of calling super.addActionListener. A new,
	 * empty list is created first if construction cleared it. When App.canPaint() is false the
	 * listener is discarded.
	 */
	public void addActionListener(ActionListener listener)
    {
        if (App.canPaint())
        {
            if (this.listenerList == null)
            {
                this.listenerList = new EventListenerList();
            }
            this.listenerList.add(ActionListener.class, listener);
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
	 * Skipping invalidate keeps the field's layout state as it was. Layout requests made while
	 * App.canPaint() is false are lost, not deferred.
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
