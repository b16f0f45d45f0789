/*
 * A JComponent whose listener handling, layout, validation, UI updates and painting all depend on
 * App.canPaint(), which is read again on every call rather than cached. While it returns false the
 * constructor drops the listener list, mouse listeners are not registered, the layout and painting
 * overrides do nothing, and getListeners returns an empty array from noListeners instead of
 * reading the list. The other classes in this package reuse noListeners for the same purpose.
 */
package com.vellelia.myerp.ui.override;

import com.vellelia.myerp.core.App;

import java.awt.Graphics;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.lang.reflect.Array;
import java.util.EventListener;

import javax.swing.JComponent;

public class JYIGOComponent extends JComponent {

	private static final long serialVersionUID = 1L;

	public JYIGOComponent() {
		if (!App.canPaint()) {
			// Runs after the superclass constructor, so the list built there is discarded; later
			// code in this mode must not assume listenerList is non-null.
			this.listenerList = null;
		}
	}

	@Override
	public void addMouseMotionListener(MouseMotionListener l) {
		if (App.canPaint())
			super.addMouseMotionListener(l);
	}

	@Override
	public void addMouseListener(MouseListener l) {
		if (App.canPaint())
			super.addMouseListener(l);
	}

	@Override
	public <T extends EventListener> T[] getListeners(Class<T> listenerType) {
		if (App.canPaint()) {
			return super.getListeners(listenerType);
		} else {
			return noListeners(listenerType);// listenerList可能为null，返回空数组
		}
	}

	/**
	 * An empty array of the asked listener type, which the getListeners overrides return while the
	 * list is null.
	 */
	public static <T extends EventListener> T[] noListeners(Class<T> listenerType) {
		// A generic array cannot be created with new, so reflection builds one of the right
		// runtime type: MouseListener.class gives a MouseListener[0], and the cast to T[] holds
		// for the caller.
		return (T[]) Array.newInstance(listenerType, 0);
	}

	@Override
	public void doLayout() {
		if (App.canPaint()) {
			super.doLayout();
		}
	}

	@Override
	public void invalidate() {
		if (!App.canPaint())
			return;
		super.invalidate();
	}

	@Override
	public void revalidate() {
		if (!App.canPaint())
			return;
		super.revalidate();
	}

	@Override
	public void validate() {
		if (App.canPaint())
			super.validate();
	}

	@Override
	public void updateUI() {
		if (App.canPaint())
			super.updateUI();
	}

	@Override
	public void paintComponent(Graphics g) {
		if (App.canPaint())
			super.paintComponent(g);
	}

	@Override
	public void paintComponents(Graphics g) {
		if (App.canPaint())
			super.paintComponents(g);
	}

	@Override
	public void paint(Graphics g) {
		if (App.canPaint())
			super.paint(g);
	}

	@Override
	public void repaint(long tm, int x, int y, int width, int height) {
		if (App.canPaint())
			super.repaint(tm, x, y, width, height);
	}
}
