/*
 * A JButton that goes inert when App.canPaint() is false. A button built in that state drops its
 * listener list. Its overrides then skip change, item, action, mouse and mouse-motion listener
 * registration, suppress change, item and action events, and leave out layout, validation, UI
 * updates and painting. App.canPaint() is checked on every call, so each method follows the flag's
 * current value, not its value at construction.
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
import javax.swing.JButton;
import javax.swing.event.ChangeListener;

public class JYIGOButton extends JButton {
	private static final long serialVersionUID = 1L;

	public JYIGOButton() {
		super();
		if (!App.canPaint()) {
			// Runs after the superclass constructor, so any listeners it placed in listenerList
			// are dropped too.
			listenerList = null;
		}
	}

	public JYIGOButton(String text) {
		super(text);
		if (!App.canPaint()) {
			listenerList = null;
		}
	}

	public JYIGOButton(Icon icon) {
		super(icon);
		if (!App.canPaint()) {
			listenerList = null;
		}
	}

	public JYIGOButton(String text, Icon icon) {
		super(text, icon);
		if (!App.canPaint()) {
			listenerList = null;
		}
	}

	@Override
	protected void fireStateChanged() {
		if (App.canPaint()) {
			super.fireStateChanged();
		}
	}

	@Override
	protected void fireActionPerformed(ActionEvent event) {
		// With painting off, clicks reach no action listener, because the event is never fired.
		if (App.canPaint()) {
			super.fireActionPerformed(event);
		}
	}

	@Override
	protected void fireItemStateChanged(ItemEvent event) {
		if (App.canPaint()) {
			super.fireItemStateChanged(event);
		}
	}

	@Override
	public void addChangeListener(ChangeListener l) {
		if (App.canPaint()) {
			super.addChangeListener(l);
		}
	}

	@Override
	public void addItemListener(ItemListener l) {
		if (App.canPaint()) {
			super.addItemListener(l);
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
			// Also skipped for the updateUI call the JButton constructor makes, so a button built
			// with painting off gets no UI delegate.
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
