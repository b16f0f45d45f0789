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
import javax.swing.JToggleButton;
import javax.swing.event.ChangeListener;

/**
 * Toggle button that, while App.canPaint() is false, skips listener registration, event firing,
 * layout and painting.
 */
public class JYIGOToggleButton extends JToggleButton{
	private static final long serialVersionUID = 1L;

	public JYIGOToggleButton() {
		super();
		if(!App.canPaint()){
			// Stays null for the whole life of a button built while painting is off, so every path
			// that touches listenerList must stay behind the same check.
			listenerList = null ;
		}
	}

	public JYIGOToggleButton(String text) {
		super(text);
		if(!App.canPaint()){
			listenerList = null ;
		}
	}

	public JYIGOToggleButton(Icon icon) {
		super(icon);
		if(!App.canPaint()){
			listenerList = null ;
		}
	}

	public JYIGOToggleButton(String text, Icon icon) {
		super(text, icon);
		if(!App.canPaint()){
			listenerList = null ;
		}
	}
	
	public void addMouseMotionListener(MouseMotionListener l) {
		if (!App.canPaint())
			return;
		super.addMouseMotionListener(l);
	}
	
	public void addMouseListener(MouseListener l) {
		if (!App.canPaint())
			return;
		super.addMouseListener(l);
	}
	
	public <T extends EventListener> T[] getListeners(Class<T> listenerType) {
		if (!App.canPaint())
			return JYIGOComponent.noListeners(listenerType);
		return super.getListeners(listenerType);	
	}

	protected void fireItemStateChanged(ItemEvent e) {
		// The superclass walks listenerList to notify listeners, so skipping it avoids that null
		// access.
		if (!App.canPaint())
			return;
		super.fireItemStateChanged(e);
	}
	
	protected void fireStateChanged() {
		if (!App.canPaint())
			return;
		super.fireStateChanged();
	}
	
	protected void fireActionPerformed(ActionEvent event) {
		if (!App.canPaint())
			return;
		super.fireActionPerformed(event);
	}
	
	public void addItemListener(ItemListener l) {
		if (!App.canPaint())
			return;
		super.addItemListener(l);
	}
	
	public void addChangeListener(ChangeListener l) {
		if (!App.canPaint())
			return;
		super.addChangeListener(l);
	}
	
	
    public void addActionListener(ActionListener l) {
    	if (!App.canPaint())
			return;
		// Adds straight to listenerList, which is reached only when painting is on.
		listenerList.add(ActionListener.class, l);
    }
	
    public void doLayout() {
		if (!App.canPaint())
			return;
		super.doLayout();
	}
	
	public void invalidate() {
		if (!App.canPaint())
			return;
		super.invalidate();
	}
	
	public void revalidate() {
		if (!App.canPaint())
			return;
		super.revalidate();
	}
	
	public void validate() {
		if (!App.canPaint())
			return;
		super.validate();
	}

	public void updateUI() {
		if (!App.canPaint())
			return;
		super.updateUI();
	}
	
	public void paintComponent(Graphics g) {
		if (!App.canPaint())
			return;
		super.paintComponent(g);
	}
	
	public void paintComponents(Graphics g) {
		if (!App.canPaint())
			return;
		super.paintComponents(g);
	}
	
	public void paint(Graphics g) {
		if (!App.canPaint())
			return;
		super.paint(g);
	}
	
	public void paintAll(Graphics g) {
		if (!App.canPaint())
			return;
		super.paintAll(g);
	}
	
	public void paintChildren(Graphics g) {
		if (!App.canPaint())
			return;
		super.paintChildren(g);
	}
	
	public void paintBorder(Graphics g) {
		if (!App.canPaint())
			return;
		super.paintBorder(g);
	}
	
	public void repaint(long tm, int x, int y, int width, int height) {
		if (!App.canPaint())
			return;
		super.repaint(tm, x, y, width, height);
	}
}
