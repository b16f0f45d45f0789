/*
 * Declares a single callback that receives a TabCloseEvent when a tab is closing.
 */
package com.vellelia.myerp.billdesign.menu;

import unnamed.TabCloseEvent;

public abstract interface TabListener {

	void tabClosing(TabCloseEvent e);
	
}
