/*
 * Pairs a string key with a Swing key stroke, both held in public mutable fields.
 */
package com.vellelia.myerp.billform;

import javax.swing.KeyStroke;

public class TabShortCutItem {

	public TabShortCutItem(String key, KeyStroke shortCut) {
		super();
		this.key = key;
		this.shortCut = shortCut;
	}

	public String key = null;
	public KeyStroke shortCut = null;
}
