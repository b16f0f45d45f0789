/*
 * A JComboBox, built empty or from strings or FontSize values, that goes inert when App.canPaint()
 * is false. A box built in that state drops its listener list. Its overrides then skip action,
 * item, mouse and mouse-motion listener registration and suppress item and action events. They
 * also leave out layout, validation, UI updates and painting. Item registration and item and
 * action firing test the list itself; the other overrides test App.canPaint().
 */
package com.vellelia.myerp.ui.override;

import com.vellelia.myerp.billform.tool.richtexteditor.FontSize;
import com.vellelia.myerp.core.App;

import java.awt.Graphics;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.EventListener;

import javax.swing.JComboBox;

public class JYIGOComboBox extends JComboBox {
	private static final long serialVersionUID = 1L;

	public JYIGOComboBox() {
		super();
		if (!App.canPaint()) {
			// The list is nulled only when built with painting off. Each override here checks
			// App.canPaint() or the list itself before touching listenerList.
			listenerList = null;
		}
	}

	public JYIGOComboBox(String[] items) {
		super(items);
		if (!App.canPaint()) {
			listenerList = null;
		}
	}

	public JYIGOComboBox(FontSize[] items) {
		super(items);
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
	public void addActionListener(ActionListener l) {
		if (App.canPaint()) {
			// Adds straight into listenerList rather than through super.
			listenerList.add(ActionListener.class, l);
		}
	}

	@Override
	public void addItemListener(ItemListener l) {
		if (listenerList != null) {
			super.addItemListener(l);
		}
	}

	@Override
	protected void fireItemStateChanged(ItemEvent e) {
		if (listenerList != null) {
			// Guarded by the list, not by App.canPaint(), so a box built with painting on keeps
			// firing selection events even if painting is later switched off.
			super.fireItemStateChanged(e);
		}
	}

	@Override
	protected void fireActionEvent() {
		if (listenerList != null) {
			super.fireActionEvent();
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
			// JComboBox's constructor calls updateUI, so a box built with painting off gets no UI
			// delegate or renderer setup from it.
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
