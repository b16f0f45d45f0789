/*
 * A JPopupMenu under the App.canPaint() gate. With painting off, the constructors drop the
 * listener list, mouse listener registration and both adding and removing popup-menu listeners do
 * nothing, getListeners returns an empty array, and layout, validation, UI updates and painting
 * are skipped.
 */
package com.vellelia.myerp.ui.override;

import com.vellelia.myerp.core.App;

import java.awt.Graphics;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.EventListener;

import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuListener;

public class JYIGOPopupMenu extends JPopupMenu {

	private static final long serialVersionUID = 1L;

	public JYIGOPopupMenu() {
		if (!App.canPaint()) {
			this.listenerList = null;
		}
	}

	public JYIGOPopupMenu(String label) {
		super(label);
		if (!App.canPaint()) {
			// The label given to super(label) is kept; only the listener storage is discarded.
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
	public void addPopupMenuListener(PopupMenuListener l) {
		// Popup-menu listeners are stored in listenerList as well, so both adding here and
		// removing below must stay behind the gate to keep clear of the null list.
		if (App.canPaint())
			super.addPopupMenuListener(l);
	}

	@Override
	public void removePopupMenuListener(PopupMenuListener l) {
		if (App.canPaint())
			super.removePopupMenuListener(l);
	}

	@Override
	public void doLayout() {
		if (App.canPaint()) {
			super.doLayout();
		}
	}

	@Override
	public void invalidate() {
		// Unlike most classes here this uses a positive test, but the effect is the same: nothing
		// happens while painting is off.
		if (App.canPaint())
			super.invalidate();
	}

	@Override
	public void revalidate() {
		if (App.canPaint())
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
