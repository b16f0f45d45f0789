package com.vellelia.myerp.common.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;

import javax.swing.JPanel;

/**
 * A stack of panes of which one is shown at a time. pushPane adds a pane on top and shows it,
 * popPane removes the top one and shows the one below; setSelectedIndex shows any pane of the stack
 * by its position (0 is the bottom).
 */
public class QueuePane extends JPanel {

	private static final long serialVersionUID = 1L;

	private ArrayList<Component> arrInternalPane = new ArrayList<Component>();

	private int selectedIndex = -1;

	private IQueueListener queueListener;

	public QueuePane() {
		init();
	}

	protected void init() {
		setLayout(new BorderLayout());
	}

	/** The list behind the stack. */
	protected ArrayList getArrInteranlPan() {
		return arrInternalPane;
	}

	public void setQueueListener(IQueueListener listener) {
		this.queueListener = listener;
	}

	public int getCount() {
		return getArrInteranlPan().size();
	}

	public Component getPane(int index) {
		return arrInternalPane.get(index);
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	/** Shows the pane at index; -1 shows nothing. */
	public void setSelectedIndex(int index) {
		int old = selectedIndex;
		selectedIndex = index;
		if (index < arrInternalPane.size()) {
			removeAll();
			if (index >= 0) {
				add(arrInternalPane.get(index), BorderLayout.CENTER);
			}
			revalidate();
			repaint();
		}
		if (old != index && queueListener != null) {
			queueListener.fireSelChanged(index, old);
		}
	}

	public void pushPane(Component pane) {
		arrInternalPane.add(pane);
		setSelectedIndex(arrInternalPane.size() - 1);
	}

	public void popPane() {
		if (!arrInternalPane.isEmpty()) {
			arrInternalPane.remove(arrInternalPane.size() - 1);
		}
		setSelectedIndex(arrInternalPane.size() - 1);
	}

	public void clearPane() {
		arrInternalPane.clear();
		setSelectedIndex(-1);
	}
}
