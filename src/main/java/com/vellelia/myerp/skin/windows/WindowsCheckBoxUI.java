package com.vellelia.myerp.skin.windows;

import javax.swing.plaf.basic.BasicCheckBoxUI;

/**
 * Check box look of the client.
 */
public class WindowsCheckBoxUI extends BasicCheckBoxUI {
}
