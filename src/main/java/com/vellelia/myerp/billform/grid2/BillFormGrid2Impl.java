/*
 * Swing panel that holds a BillFormGrid2 and returns it through both getGrid and getDelegate,
 * which give the same object; key bindings are passed straight to the parent panel's handling.
 */
package com.vellelia.myerp.billform.grid2;

import com.vellelia.myerp.ui.override.JYIGOPanel;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class BillFormGrid2Impl extends JYIGOPanel {
	private BillFormGrid2 grid = null;

	public BillFormGrid2Impl(BillFormGrid2 grid) {
		super();
		this.grid = grid;
	}

	@Override
	public boolean processKeyBinding(final KeyStroke ks, final KeyEvent e, final int condition, final boolean pressed) {
		return super.processKeyBinding(ks, e, condition, pressed);
	}

	public BillFormGrid2 getGrid() {
		return grid;
	}

	public BillFormGrid2 getDelegate() {
		return grid;
	}
}
