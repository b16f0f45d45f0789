/*
 * Declares a callback whose boolean result answers a tab close request.
 */
package com.vellelia.myerp.billform.common;

import java.awt.Component;

public abstract interface ITabButtonListener {

	/**  关闭按钮被点击后的回调 */
	public abstract boolean fireItemClose(Component component);
}
