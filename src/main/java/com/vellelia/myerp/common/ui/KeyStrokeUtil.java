/*
 * Turns shortcut text such as "ctrl+S" or "F5" into a Swing KeyStroke. getKeyStrokeValue splits
 * the text on '+' and accepts either a lone function key or one modifier plus one key. Both parts
 * are looked up through getKeyCode, which maps names case-insensitively to the KeyEvent codes or
 * InputEvent mask bits that KeyStroke.getKeyStroke expects.
 */
package com.vellelia.myerp.common.ui;

import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.StringUtil;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class KeyStrokeUtil {
	public static KeyStroke getKeyStrokeValue(String sKey) {
		// Passing onRelease false makes the stroke match the key press.
		return getKeyStrokeValue(sKey, false);
	}

	public static KeyStroke getKeyStrokeValue(String shortCuts, boolean onRelease) {
		if (StringUtil.isBlankOrNull(shortCuts))
			return null;
		// split drops trailing empty parts, so "ctrl+" becomes one part and fails the function-key
		// check, while "+S" keeps an empty first part.
		String[] keys = shortCuts.split("[+]");
		// Only one modifier is supported: "ctrl+shift+S" has three parts and returns null.
		if (keys.length > 2)
			return null;
		if (keys.length == 1) {
			String key = keys[0];
			// A lone key must be F followed by at least one more character; the check runs before
			// trim, so " F5" is rejected.
			if (key.length() < 2 || !key.substring(0, 1).equalsIgnoreCase("F")) {
				DebugUtil.error("单个快捷键现在不支持" + keys[0]);
				return null;
			}
			return KeyStroke.getKeyStroke(getKeyCode(keys[0].trim()),0,onRelease);
		}
		// The second part is the key and the first is the modifier mask; for example, "ctrl+S"
		// gives getKeyStroke(83, 2, onRelease), which is S with the Ctrl mask.
		return KeyStroke.getKeyStroke(getKeyCode(keys[1].trim()),getKeyCode(keys[0].trim()), onRelease);
	}

	/**
	 * Returns 0 after logging when the name is unknown; as a modifier, 0 means none, and as a key
	 * code it equals KeyEvent.VK_UNDEFINED.
	 */
	public static int getKeyCode(String sKey) {
		int code = 0;
        if (sKey.equalsIgnoreCase("control")) {
			// Modifier names return InputEvent mask bits, not key codes: CTRL_MASK is 2,
			// SHIFT_MASK is 1 and ALT_MASK is 8.
			code = 2;
		} else if (sKey.equalsIgnoreCase("ctrl")) {
			code = 2;
		} else if (sKey.equalsIgnoreCase("shift")) {
			code = 1;
		} else if (sKey.equalsIgnoreCase("Alt")) {
			code = 8;
		} else if (sKey.equalsIgnoreCase("Enter")) {
			// 10 equals KeyEvent.VK_ENTER.
			code = 10;
		} else if (sKey.equalsIgnoreCase("up")) {
			code = KeyEvent.VK_UP;
		} else if (sKey.equalsIgnoreCase("down")) {
			code = KeyEvent.VK_DOWN;
		} else if (sKey.equalsIgnoreCase("left")) {
			code = KeyEvent.VK_LEFT;
		} else if (sKey.equalsIgnoreCase("right")) {
			code = KeyEvent.VK_RIGHT;
		} else if (sKey.equalsIgnoreCase("a")) {
			// Letters map to VK_A through VK_Z (65 to 90), which equal the uppercase ASCII codes.
			code = 65;
		} else if (sKey.equalsIgnoreCase("b")) {
			code = 66;
		} else if (sKey.equalsIgnoreCase("c")) {
			code = 67;
		} else if (sKey.equalsIgnoreCase("d")) {
			code = 68;
		} else if (sKey.equalsIgnoreCase("e")) {
			code = 69;
		} else if (sKey.equalsIgnoreCase("f")) {
			code = 70;
		} else if (sKey.equalsIgnoreCase("g")) {
			code = 71;
		} else if (sKey.equalsIgnoreCase("h")) {
			code = 72;
		} else if (sKey.equalsIgnoreCase("i")) {
			code = 73;
		} else if (sKey.equalsIgnoreCase("j")) {
			code = 74;
		} else if (sKey.equalsIgnoreCase("k")) {
			code = 75;
		} else if (sKey.equalsIgnoreCase("l")) {
			code = 76;
		} else if (sKey.equalsIgnoreCase("m")) {
			code = 77;
		} else if (sKey.equalsIgnoreCase("n")) {
			code = 78;
		} else if (sKey.equalsIgnoreCase("o")) {
			code = 79;
		} else if (sKey.equalsIgnoreCase("p")) {
			code = 80;
		} else if (sKey.equalsIgnoreCase("q")) {
			code = 81;
		} else if (sKey.equalsIgnoreCase("r")) {
			code = 82;
		} else if (sKey.equalsIgnoreCase("s")) {
			code = 83;
		} else if (sKey.equalsIgnoreCase("t")) {
			code = 84;
		} else if (sKey.equalsIgnoreCase("u")) {
			code = 85;
		} else if (sKey.equalsIgnoreCase("v")) {
			code = 86;
		} else if (sKey.equalsIgnoreCase("w")) {
			code = 87;
		} else if (sKey.equalsIgnoreCase("x")) {
			code = 88;
		} else if (sKey.equalsIgnoreCase("y")) {
			code = 89;
		} else if (sKey.equalsIgnoreCase("z")) {
			code = 90;
		} else if (sKey.equalsIgnoreCase("1")) {
			// Digits map to VK_0 through VK_9 (48 to 57).
			code = 49;
		} else if (sKey.equalsIgnoreCase("2")) {
			code = 50;
		} else if (sKey.equalsIgnoreCase("3")) {
			code = 51;
		} else if (sKey.equalsIgnoreCase("4")) {
			code = 52;
		} else if (sKey.equalsIgnoreCase("5")) {
			code = 53;
		} else if (sKey.equalsIgnoreCase("6")) {
			code = 54;
		} else if (sKey.equalsIgnoreCase("7")) {
			code = 55;
		} else if (sKey.equalsIgnoreCase("8")) {
			code = 56;
		} else if (sKey.equalsIgnoreCase("9")) {
			code = 57;
		} else if (sKey.equalsIgnoreCase("0")) {
			code = 48;
		} else if (sKey.equalsIgnoreCase("F1")) {
			// F1 to F12 map to VK_F1 to VK_F12 (112 to 123); equalsIgnoreCase compares the whole
			// string, so "F1" never matches the earlier "f" branch.
			code = 112;
		} else if (sKey.equalsIgnoreCase("F2")) {
			code = 113;
		} else if (sKey.equalsIgnoreCase("F3")) {
			code = 114;
		} else if (sKey.equalsIgnoreCase("F4")) {
			code = 115;
		} else if (sKey.equalsIgnoreCase("F5")) {
			code = 116;
		} else if (sKey.equalsIgnoreCase("F6")) {
			code = 117;
		} else if (sKey.equalsIgnoreCase("F7")) {
			code = 118;
		} else if (sKey.equalsIgnoreCase("F8")) {
			code = 119;
		} else if (sKey.equalsIgnoreCase("F9")) {
			code = 120;
		} else if (sKey.equalsIgnoreCase("F10")) {
			code = 121;
		} else if (sKey.equalsIgnoreCase("F11")) {
			code = 122;
		} else if (sKey.equalsIgnoreCase("F12")) {
			code = 123;
		} else {
			DebugUtil.error("key " + sKey + "not impl");
		}
		return code;
	}
}
