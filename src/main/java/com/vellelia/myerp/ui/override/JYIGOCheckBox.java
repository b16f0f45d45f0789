/*
 * A JCheckBox that goes inert when App.canPaint() is false. A box built in that state drops its
 * listener list. Its overrides then skip registering item, change, action, mouse and mouse-motion
 * listeners, and also skip removing change and action listeners. They suppress item, action and
 * change events, and leave out layout, validation, UI updates and painting. Change and action
 * listeners are added and removed directly on listenerList instead of through the superclass.
 * App.canPaint() is checked on every call.
 */
package com.vellelia.myerp.ui.override;

import com.vellelia.myerp.core.App;

import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.EventListener;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.event.ChangeListener;

public class JYIGOCheckBox extends JCheckBox {
	private static final long serialVersionUID = 1L;

	public JYIGOCheckBox() {
		super();
		if (!App.canPaint()) {
			// Runs after the superclass constructor, so any listeners it registered are dropped
			// with the list.
			listenerList = null;
		}
	}

	public JYIGOCheckBox(String text) {
		super(text);
		if (!App.canPaint()) {
			listenerList = null;
		}
	}

	public JYIGOCheckBox(Icon icon) {
		super(icon);
		if (!App.canPaint()) {
			listenerList = null;
		}
	}

	public JYIGOCheckBox(String text, Icon icon) {
		super(text, icon);
		if (!App.canPaint()) {
			listenerList = null;
		}
	}

	@Override
	protected void fireItemStateChanged(ItemEvent event) {
		if (App.canPaint()) {
			// With painting off a toggle notifies no item listener, though the box's model still
			// changes state.
			super.fireItemStateChanged(event);
		}
	}

	@Override
	protected void fireActionPerformed(ActionEvent event) {
		if (App.canPaint()) {
			super.fireActionPerformed(event);
		}
	}

	@Override
	public void addItemListener(ItemListener l) {
		if (App.canPaint()) {
			super.addItemListener(l);
		}
	}

	@Override
	protected void fireStateChanged () {
		if (App.canPaint()) {
			super.fireStateChanged();
		}
	}

	@Override
	public void addChangeListener(ChangeListener l) {
		if (App.canPaint()) {
			listenerList.add(ChangeListener.class, l);
		}
	}

	@Override
	public void removeChangeListener(ChangeListener l) {
		if (App.canPaint()) {
			// Removal is guarded like addition, so with painting off neither touches the list.
			listenerList.remove(ChangeListener.class, l);
		}
	}

	@Override
	public void addActionListener(ActionListener l) {
		if (App.canPaint()) {
			listenerList.add(ActionListener.class, l);
		}
	}

	@Override
	public void removeActionListener(ActionListener l) {
		if (App.canPaint()) {
			listenerList.remove(ActionListener.class, l);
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
			// Every listener type is answered with an empty array of its own type.
			return JYIGOComponent.noListeners(listenerType);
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
			// The JCheckBox constructor calls updateUI, so a box built with painting off gets no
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
