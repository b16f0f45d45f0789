/*
 * Swing scroll pane whose behaviour is switched by App.canPaint(). When it returns false, the pane
 * drops its listener list, ignores new mouse listeners, and answers getListeners through
 * JYIGOComponent.noListeners. In that case JScrollPane's own constructor is also given an
 * InnerViewPort and two InnerScrollBar instances instead of the standard parts. Every layout,
 * validation, UI-update and painting entry point of the pane and its viewport checks
 * App.canPaint() on each call and forwards to Swing only when it returns true.
 */
package com.vellelia.myerp.ui.override;

import com.vellelia.myerp.core.App;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.EventListener;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.plaf.UIResource;

public class JYIGOScrollPane extends JScrollPane
{
	private static final long serialVersionUID = 1L;

	public JYIGOScrollPane(Component view)
	{
		// super(view) runs to completion first, and JScrollPane's constructor obtains its viewport
		// and scroll bars from the create methods below, so those parts are chosen before
		// listenerList is cleared. Entries the base constructor put in that list are no longer
		// reachable through the field afterwards.
		super(view);
		if (!App.canPaint())
		{
			this.listenerList = null;
		}
	}

	/**
	 * The same rule as the one-argument constructor applies, but with no view, so the viewport
	 * starts empty.
	 */
	public JYIGOScrollPane()
	{
		if (!App.canPaint())
		{
			this.listenerList = null;
		}
	}
	
	
	/**
	 * When App.canPaint() is false the listener is dropped and no record of it is kept, so it
	 * stays unregistered even if App.canPaint() later returns true.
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
	 * super.getListeners would read the null list, so every listener type gets an empty array
	 * of its own type.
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
	 * Scroll bar that the create methods hand out when App.canPaint() is false at construction
	 * time. Unlike InnerViewPort, its layout, validation, UI and painting overrides are empty and
	 * do not check App.canPaint() at all.
	 */
	class InnerScrollBar extends JScrollBar implements UIResource
	{
		private static final long serialVersionUID = 1L;

		/**
		 * Only orientation and extent are used here. For example,
		 * InnerScrollBar(JScrollBar.HORIZONTAL) arrives as (0, 0, 10, 0, 100), which gives
		 * unitIncrement 1, blockIncrement 10 and orientation 0. An extent of 0 gives
		 * blockIncrement 1, so a block step is never zero.
		 */
		InnerScrollBar(int orientation, int value, int extent, int min, int max)
		{
			 this.unitIncrement = 1;
		        this.blockIncrement = (extent == 0 ? 1 : extent);
		        this.orientation = orientation;
		        setRequestFocusEnabled(false);
		        // Cleared unconditionally, since this bar is only built on the App.canPaint()
		        // false path.
		        this.listenerList = null;
		}
		
		InnerScrollBar(int orientation)
		{
			this(orientation, 0, 10, 0, 100);
		}
		
		/**
		 * Delegates with orientation 1, which is JScrollBar.VERTICAL.
		 */
		InnerScrollBar()
		{
			this(1);
		}
		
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
		}
		
		public void invalidate()
        {
        }
        
        public void revalidate()
        {
        }
        
        public void validate()
        {
        }
        
        /**
         * Because this is empty, the updateUI call made by JScrollBar's constructor installs no
         * look-and-feel delegate on this bar.
         */
        public void updateUI()
        {
        }
        
        public void paintComponents(Graphics g)
        {
        }
        
        public void paint(Graphics g)
        {
        }
        
        public void repaint(long tm, int x, int y, int width, int height)
        {
        }
	}
	
	/**
	 * Viewport used when App.canPaint() is false at construction time. Each override re-checks
	 * App.canPaint() on every call, so the viewport behaves as a normal JViewport once that
	 * returns true.
	 */
	class InnerViewPort extends JViewport
	{
		private static final long serialVersionUID = 1L;

		InnerViewPort()
		{
			super();
			if (!App.canPaint())
			{
				this.listenerList = null;
			}
		}
		
		/**
		 * JViewport notifies its change listeners from listenerList, which this viewport cleared
		 * at construction, so notification is skipped while App.canPaint() is false.
		 */
		protected void fireStateChanged()
		{
			if (App.canPaint())
			{
				super.fireStateChanged();
			}
		}
		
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
	
	/**
	 * JScrollPane's constructor calls this, so the choice depends on App.canPaint() at
	 * construction time and is not revisited later.
	 */
	public JScrollBar createHorizontalScrollBar()
	{
		if (!App.canPaint())
		{
			return new InnerScrollBar(JScrollBar.HORIZONTAL);
		}
		else
		{
			return super.createHorizontalScrollBar();
		}
	}
	
	public JScrollBar createVerticalScrollBar()
	{
		if (!App.canPaint())
		{
			return new InnerScrollBar(JScrollBar.VERTICAL);
		}
		else
		{
			return super.createVerticalScrollBar();
		}
	}
	
	/**
	 * The viewport is chosen the same way as the scroll bars: by App.canPaint() at construction
	 * time.
	 */
	protected JViewport createViewport()
	{
		if (App.canPaint())
		{
			return super.createViewport();
		}
		else
		{
			return new InnerViewPort();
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
	 * Both the early-return form and the if form here skip the Swing call when App.canPaint() is
	 * false. Any invalid mark that is not set stays unset until a later call is made while
	 * painting is allowed.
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
	
	/**
	 * Only the five-argument overload is gated. Component's no-argument repaint reaches it, so
	 * that call is gated too.
	 */
	public void repaint(long tm, int x, int y, int width, int height)
    {
        if (App.canPaint())
        {
            super.repaint(tm, x, y, width, height);
        }
    }
	
}
