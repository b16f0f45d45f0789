/*
 * A JMenuItem under the App.canPaint() gate, extended to the item's own setup and events. With
 * painting off, init applies only text and icon, the constructors then drop the listener list,
 * action, mouse and change-event paths do nothing, getListeners returns an empty array, and
 * layout, validation, UI updates and painting are skipped.
 */
package com.vellelia.myerp.ui.override;

import com.vellelia.myerp.core.App;

import java.awt.Graphics;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.EventListener;

import javax.swing.Icon;
import javax.swing.JMenuItem;

public class JYIGOMenuItem extends JMenuItem {

	private static final long serialVersionUID = 1L;

	public JYIGOMenuItem() {
		if (!App.canPaint()) {
			this.listenerList = null;
		}
	}

	public JYIGOMenuItem(String s) {
		super(s);
		if (!App.canPaint()) {
			this.listenerList = null;
		}
	}

	public JYIGOMenuItem(String text, Icon icon) {
		super(text, icon);
		if (!App.canPaint()) {
			this.listenerList = null;
		}
	}

	public JYIGOMenuItem(Icon icon) {
		super(icon);
		if (!App.canPaint()) {
			this.listenerList = null;
		}
	}

	@Override
	protected void init(String text, Icon icon) {
		// JMenuItem's constructors call init before the body here runs; with painting off only
		// non-null text and icon are applied and the rest of JMenuItem's setup is skipped, so new
		// JYIGOMenuItem(icon) sets just the icon and leaves the text at its default.
		if (App.canPaint()) {
			super.init(text, icon);
		} else {
			if (text != null) {
				setText(text);
			}
			if (icon != null) {
				setIcon(icon);
			}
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
	protected void fireStateChanged() {
		// No ChangeEvent is sent while painting is off, which keeps this call away from the
		// listener list the constructors have nulled.
		if (App.canPaint())
			super.fireStateChanged();
	}

	@Override
	public void addActionListener(ActionListener listener) {
		if (App.canPaint()) {
			// Registers straight into listenerList; the gate keeps this from running against the
			// null list, and a listener offered in that mode is dropped, not stored for later.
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
