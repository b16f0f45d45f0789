/*
 * A JCheckBoxMenuItem that goes inert when App.canPaint() is false. An item built in that state
 * drops its listener list. Its overrides then skip action, mouse and mouse-motion listener
 * registration and suppress change and item events. They also leave out layout, validation, UI
 * updates and painting. Each check reads App.canPaint() when the method is called.
 */
package com.vellelia.myerp.ui.override;

import com.vellelia.myerp.core.App;

import java.awt.Graphics;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.EventListener;

import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;

public class JYIGOCheckBoxMenuItem extends JCheckBoxMenuItem {
	private static final long serialVersionUID = 1L;

	public JYIGOCheckBoxMenuItem() {
		super();
		if (!App.canPaint()) {
			// Runs after the superclass constructor, so listeners it registered are dropped with
			// the list.
			listenerList = null;
		}
	}

	public JYIGOCheckBoxMenuItem(String text) {
		super(text);
		if (!App.canPaint()) {
			listenerList = null;
		}
	}

	public JYIGOCheckBoxMenuItem(String text, Icon image) {
		super(text, image);
		if (!App.canPaint()) {
			listenerList = null;
		}
	}

	public JYIGOCheckBoxMenuItem(Icon image) {
		super(image);
		if (!App.canPaint()) {
			listenerList = null;
		}
	}

	@Override
	public void addMouseMotionListener(MouseMotionListener l) {
		if (App.canPaint()) {
			super.addMouseMotionListener(l);
		}
	}

	@Override
	public void addMouseListener(MouseListener l) {
		if (App.canPaint()) {
			super.addMouseListener(l);
		}
	}

	@Override
	public <T extends EventListener> T[] getListeners(Class<T> listenerType) {
		if (App.canPaint()) {
			return super.getListeners(listenerType);
		} else {
			// An empty array of the asked type stands in for the nulled list.
			return JYIGOComponent.noListeners(listenerType);
		}
	}

	@Override
	protected void fireStateChanged() {
		if (App.canPaint()) {
			super.fireStateChanged();
		}
	}

	@Override
	protected void fireItemStateChanged(ItemEvent e) {
		if (App.canPaint()) {
			// With painting off, checking or unchecking the item notifies no item listener.
			super.fireItemStateChanged(e);
		}
	}

	@Override
	public void addActionListener(ActionListener l) {
		if (App.canPaint()) {
			// Adds straight into listenerList rather than through super.
			listenerList.add(ActionListener.class, l);
		}
	}

	@Override
	public void doLayout() {
		if (App.canPaint()) {
			super.doLayout();
		}
	}

	@Override
	public void invalidate() {
		if (!App.canPaint()) {
			return;
		}

		super.invalidate();
	}

	@Override
	public void revalidate() {
		if (!App.canPaint()) {
			return;
		}

		super.revalidate();
	}

	@Override
	public void validate() {
		if (App.canPaint()) {
			super.validate();
		}
	}

	@Override
	public void updateUI() {
		if (App.canPaint()) {
			// The menu item constructor calls updateUI, so an item built with painting off gets no
			// UI delegate from it.
			super.updateUI();
		}
	}

	@Override
	public void paintComponent(Graphics g) {
		if (App.canPaint()) {
			super.paintComponent(g);
		}
	}

	@Override
	public void paintComponents(Graphics g) {
		if (App.canPaint()) {
			super.paintComponents(g);
		}
	}

	@Override
	public void paint(Graphics g) {
		if (App.canPaint()) {
			super.paint(g);
		}
	}

	@Override
	public void repaint(long tm, int x, int y, int width, int height) {
		if (App.canPaint()) {
			super.repaint(tm, x, y, width, height);
		}
	}
}
