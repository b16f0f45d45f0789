/*
 * Declares the Swing host around an in-place editor. It exposes host, focus and top-parent
 * components, processes key bindings, shows errors and captions, sets visibility and enable state,
 * and has a release method.
 */
package com.vellelia.myerp.billform.intf;

import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

public interface IHostComponent {
	public boolean isForGrid();

	public void setShouldIgnoreFocus(boolean ignoreFocus);

	public boolean shouldIgnoreFocus();
	
	public JComponent toHostComponent();

	public JComponent toFocusComponent();

	public JComponent getTopParent();

	public boolean processKeyBindingHost(KeyStroke ks, KeyEvent e, int condition, boolean pressed);

	public void selectAllContext();

	public void setError(String msg);
	
	public void release();
	
	public boolean isContainer();
	
	public void setEditorEnable(boolean enable);
	
	public void setEditorCaption(String text);
	
	public void setVisible(boolean visible);
	
	public void setEnabled(boolean enabled);
}
