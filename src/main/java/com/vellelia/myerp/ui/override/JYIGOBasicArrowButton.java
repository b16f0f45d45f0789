/*
 * A BasicArrowButton that goes inert when App.canPaint() is false. A button built in that state
 * drops its listener list. The overrides then skip listener registration, state-change events,
 * layout, validation, UI updates and painting. App.canPaint() is read on every call rather than
 * stored. The superclass constructor calls updateUI, so a button built with painting off gets no
 * UI delegate from it.
 */
package com.vellelia.myerp.ui.override;

import com.vellelia.myerp.core.App;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.EventListener;

import javax.swing.plaf.basic.BasicArrowButton;

public class JYIGOBasicArrowButton extends BasicArrowButton {
	private static final long serialVersionUID = 1L;

	public JYIGOBasicArrowButton(int direction) {
		super(direction);
		if (!App.canPaint()) {
			// Runs after the superclass constructor, so anything already placed in listenerList is
			// dropped with it; getListeners below answers for the missing list.
			listenerList = null;
		}
	}

	public JYIGOBasicArrowButton(int direction,
			Color background,
			Color shadow,
			Color darkShadow,
			Color highlight) {
		super(direction, background, shadow, darkShadow, highlight);
		if (!App.canPaint()) {
			listenerList = null;
		}
	}

	@Override
	protected void fireStateChanged() {
		// With painting off, no ChangeEvent reaches any listener.
		if (App.canPaint()) {
			super.fireStateChanged();
		}
	}

	@Override
	public void addActionListener(ActionListener l) {
		if (App.canPaint()) {
			// Adds straight into listenerList rather than going through super.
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
			// With painting off, an empty array of the asked type stands in for the
			// nulled list.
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
