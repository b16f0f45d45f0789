/*
 * JToolBar that can fill its whole area with one shared image tiled as a texture, set through the
 * static setTextureImage and used by every instance on its next paint. Like the other overrides,
 * it drops its listener list and ignores layout, validation, UI updates, mouse listener
 * registration and every paint entry point while App.canPaint() returns false. When painting is
 * allowed and a texture is set, paint draws the texture, then the border and the children, and
 * skips paintComponent. Without a texture it falls back to normal JToolBar painting.
 */
package com.vellelia.myerp.ui.override;

import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.core.App;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.util.EventListener;

import javax.swing.JToolBar;

public class JYIGOTextureToolBar extends JToolBar
{
	private static final long serialVersionUID = 1L;

	/**
	 * Static, so the image and its tile rectangle are shared by all instances. The rectangle stays
	 * null until a non-null image is set.
	 */
	private static Rectangle _textureRect = null;
	private static BufferedImage _textureImage = null;

	/**
	 * A non-null image sets the tile size to the image's own size with its origin at 0,0. For
	 * example, a 16x32 image gives Rectangle(0, 0, 16, 32), so tiles repeat every 16 pixels across
	 * and 32 down from the bar's corner. Passing null switches paint back to the standard path,
	 * but leaves the old rectangle in place.
	 */
	public static void setTextureImage(BufferedImage _textureImg)
	{
		_textureImage = _textureImg;
		if (_textureImage != null)
		{
			_textureRect = new Rectangle(0, 0, _textureImage.getWidth(), _textureImage.getHeight());
		}
	}
	
	public JYIGOTextureToolBar(String name)
	{
		// Only this name constructor sets a background colour, and only when App.canPaint() is
		// true. The other constructors keep the look-and-feel background.
		super(name);
		if (!App.canPaint())
		{
			this.listenerList = null;
		}
		else
		{
			setBackground(new Color(228, 243, 250));
		}
	}
	
	public JYIGOTextureToolBar(int orientation)
	{
		super(orientation);
		if (!App.canPaint())
		{
			this.listenerList = null;
		}
	}
	
	public JYIGOTextureToolBar()
	{
		super();
		if (!App.canPaint())
		{
			this.listenerList = null;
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

	/**
	 * Unlike several sibling classes, every gate here uses the early-return form. The effect is
	 * the same: Swing is reached only when App.canPaint() is true.
	 */
	public void validate()
	{
		if (!App.canPaint())
		{
			return;
		}
		super.validate();
	}

	public void doLayout()
	{
		if (!App.canPaint())
		{
			return;
		}
		super.doLayout();
	}

	public void updateUI()
	{
		if (!App.canPaint())
		{
			return;
		}
		super.updateUI();
	}

	/**
	 * The no-argument repaint is gated too, so it stops before the five-argument overload is
	 * reached.
	 */
	public void repaint()
	{
		if (!App.canPaint())
		{
			return;
		}
		super.repaint();
	}

	public void repaint(long tm, int x, int y, int width, int height)
	{
		if (!App.canPaint())
		{
			return;
		}
		super.repaint(tm, x, y, width, height);
	}

	public void paintBorder(Graphics g)
	{
		if (!App.canPaint())
		{
			return;
		}
		super.paintBorder(g);
	}

	public void paintAll(Graphics g)
	{
		if (!App.canPaint())
		{
			return;
		}
		super.paintAll(g);
	}

	public void paintChildren(Graphics g)
	{
		if (!App.canPaint())
		{
			return;
		}
		super.paintChildren(g);
	}

	public void paintComponent(Graphics g)
	{
		if (!App.canPaint())
		{
			return;
		}
		super.paintComponent(g);
	}

	public void paintComponents(Graphics g)
	{
		if (!App.canPaint())
		{
			return;
		}
		super.paintComponents(g);
	}

	public void paint(Graphics g)
	{
		if (!App.canPaint())
		{
			return;
		}
		// Assumes the Graphics passed in is a Graphics2D, which is what Swing normally supplies. A
		// failed cast is caught by the catch block below.
		try
		{
			Graphics2D g2 = (Graphics2D) g;
			int width = getWidth();
			int height = getHeight();
			if (_textureImage != null)
			{
				Paint oldOne = g2.getPaint();
				// 构建印花对象
				g2.setPaint(new TexturePaint(_textureImage, _textureRect));
				// Fills the full width and height with the tiled texture. This takes the place of
				// the background that paintComponent would otherwise paint.
				g2.fillRect(0, 0, width, height);
				// The previous Paint is restored before the border and children are drawn, so they
				// do not inherit the texture.
				g2.setPaint(oldOne);
				// super is used here so that these calls skip this class's own App.canPaint()
				// re-checks, which already passed at the top of paint.
				super.paintBorder(g);
				super.paintChildren(g);
			}
			else
			{
				super.paint(g);
			}
		}
		catch (Throwable e)
		{
			// Any error or exception is logged and the paint ends there, so the bar may be left
			// partly drawn and nothing is propagated to Swing's paint loop.
			DebugUtil.error(e);
		}
	}
}
