package com.vellelia.myerp.billui.canvas;

import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

import com.vellelia.myerp.billform.intf.IHostComponent;

/**
 * The host component of a data relation control: the tree painter in a scroll pane.
 */
public class DRScrollTreePainter extends JScrollPane implements IHostComponent {

	private static final long serialVersionUID = 1L;

	private final DRTreePainter painter;

	private boolean ignoreFocus = false;

	public DRScrollTreePainter(DRTreePainter painter) {
		super(painter);
		this.painter = painter;
	}

	public void setModel(ModelDRTreeModel model) {
		painter.setModel(model);
	}

	public boolean isForGrid() {
		return false;
	}

	public void setShouldIgnoreFocus(boolean ignoreFocus) {
		this.ignoreFocus = ignoreFocus;
	}

	public boolean shouldIgnoreFocus() {
		return ignoreFocus;
	}

	public JComponent toHostComponent() {
		return this;
	}

	public JComponent toFocusComponent() {
		return painter;
	}

	public JComponent getTopParent() {
		return null;
	}

	public boolean processKeyBindingHost(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
		return false;
	}

	public void selectAllContext() {
	}

	public void setError(String msg) {
		setToolTipText(msg);
	}

	public void release() {
		painter.setModel(null);
	}

	public boolean isContainer() {
		return false;
	}

	public void setEditorEnable(boolean enable) {
		painter.setEnabled(enable);
	}

	public void setEditorCaption(String text) {
	}
}
