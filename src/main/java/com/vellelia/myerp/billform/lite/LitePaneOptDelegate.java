/*
 * Combines AWT key and Swing mouse-input listening with a separate setup hook.
 */
package com.vellelia.myerp.billform.lite;

import java.awt.event.KeyListener;

import javax.swing.event.MouseInputListener;

public interface LitePaneOptDelegate extends KeyListener, MouseInputListener {
	public void initDelegate();
}
