/*
 * Holds one shared ModalWinMgr, created eagerly when the class loads and returned by getInstance.
 */
package com.vellelia.myerp.billui;

import java.util.Stack;

public class ModalWinMgr {

	private static ModalWinMgr instance = new ModalWinMgr();

	private ModalWinMgr() {
		new Stack<>();
	}

	public static ModalWinMgr getInstance() {
		return instance;
	}
}
