/*
 * Wraps a JScrollPane whose vertical scrollbar is never shown, with an up button above it and a
 * down button below it. Both buttons start hidden. componentResized shows them once the view is
 * taller than the scroll pane, and after that each click scrolls by 25 pixels. Content goes in
 * only through setViewportView.
 */
package com.vellelia.myerp.billform.classicgraph.toolbar;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public class CustomVerticalScrollPane extends JPanel implements ActionListener, ComponentListener {
	private JButton upButton = new JButton("︽");
	private JButton downButton = new JButton("︾");
	private JScrollPane scrollPane = new JScrollPane();

	public CustomVerticalScrollPane() {
		this.upButton.setBorder(null);
		// Hidden until componentResized finds content that overflows.
		this.upButton.setVisible(false);
		this.upButton.addActionListener(this);
		this.downButton.setBorder(null);
		this.downButton.setVisible(false);
		this.downButton.addActionListener(this);

		// The scrollbar stays hidden, so vertical scrolling happens through the buttons, which
		// drive its model.
		this.scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);

		setLayout(new BorderLayout());
		add(this.upButton, "North");
		add(this.scrollPane, "Center");
		add(this.downButton, "South");

		addComponentListener(this);
	}

	public void setViewportView(Component c) {
		this.scrollPane.setViewportView(c);
	}

	public void componentHidden(ComponentEvent e) {
	}

	public void componentMoved(ComponentEvent e) {
	}

	public void componentResized(ComponentEvent e) {
		// A view must already be set before the panel is resized, because its height is read here.
		// Once shown, the buttons are never hidden again.
		if (this.scrollPane.getBounds().height < this.scrollPane.getViewport().getView().getBounds().height) {
			this.upButton.setVisible(true);
			this.downButton.setVisible(true);
		}
	}

	public void componentShown(ComponentEvent e) {
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == this.upButton) {
			// Example: a value of 100 becomes 75. The scrollbar's range model clamps values past
			// its minimum or maximum.
			int curPos = this.scrollPane.getVerticalScrollBar().getValue();
			this.scrollPane.getVerticalScrollBar().setValue(curPos - 25);
		} else if (e.getSource() == this.downButton) {
			int curPos = this.scrollPane.getVerticalScrollBar().getValue();
			this.scrollPane.getVerticalScrollBar().setValue(curPos + 25);
		}
	}
}
