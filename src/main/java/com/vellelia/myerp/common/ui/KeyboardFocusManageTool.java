package com.vellelia.myerp.common.ui;

import java.awt.AWTKeyStroke;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.util.HashSet;
import java.util.Set;

/**
 * Where Enter moves the focus to the next field, a message or error dialog takes the Enter key out
 * of the focus keys while it is open, so that Enter presses the dialog's default button, and puts
 * it back when the dialog is closed.
 */
public class KeyboardFocusManageTool {

	private static final AWTKeyStroke ENTER = AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_ENTER, 0);

	/** Whether removeEnterKey took Enter out, so addEnterKey has to put it back. */
	private static boolean removed = false;

	private KeyboardFocusManageTool() {
	}

	/** Takes Enter out of the keys that move the focus forward, if it is one of them. */
	public static synchronized void removeEnterKey() {
		KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		Set<AWTKeyStroke> keys = new HashSet<AWTKeyStroke>(
				kfm.getDefaultFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS));
		if (keys.remove(ENTER)) {
			kfm.setDefaultFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, keys);
			removed = true;
		}
	}

	/** Puts back the Enter key taken out by removeEnterKey. */
	public static synchronized void addEnterKey() {
		if (!removed) {
			return;
		}
		removed = false;
		KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		Set<AWTKeyStroke> keys = new HashSet<AWTKeyStroke>(
				kfm.getDefaultFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS));
		keys.add(ENTER);
		kfm.setDefaultFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, keys);
	}
}
