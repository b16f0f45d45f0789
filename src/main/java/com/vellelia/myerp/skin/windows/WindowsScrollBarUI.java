package com.vellelia.myerp.skin.windows;

import javax.swing.plaf.basic.BasicScrollBarUI;

/**
 * Scroll bar look of the client.
 */
public class WindowsScrollBarUI extends BasicScrollBarUI {
}
