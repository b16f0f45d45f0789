/*
 * A JPasswordField under the App.canPaint() gate. With painting off, the constructors drop the
 * listener list after JPasswordField is built, mouse and action listener registration do nothing,
 * getListeners returns an empty array, and layout, validation, UI updates and painting are
 * skipped.
 */
package com.vellelia.myerp.ui.override;

import com.vellelia.myerp.core.App;

import java.awt.Graphics;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.EventListener;

import javax.swing.JPasswordField;

public class JYIGOPasswordField extends JPasswordField {

	private static final long serialVersionUID = 1L;

	public JYIGOPasswordField() {
		if (!App.canPaint()) {
			this.listenerList = null;
		}
	}

	public JYIGOPasswordField(String text) {
		super(text);
		// super(text) has already stored the initial text, so the field keeps it while losing its
		// listener storage.
		if (!App.canPaint()) {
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
			return JYIGOComponent.noListeners(listenerType);// listenerList可能为null，返回空数组
		}
	}

	@Override
	public void addActionListener(ActionListener listener) {
		if (App.canPaint()) {
			// Adds to listenerList directly; with painting off the gate keeps this away from the
			// null list, and the listener offered is simply dropped and not kept anywhere for
			// later registration.
			this.listenerList.add(ActionListener.class, listener);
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
