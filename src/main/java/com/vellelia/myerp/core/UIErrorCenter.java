/*
 * Central handler for exceptions raised in GUI code: it prints the stack trace, removes the focus
 * manager's Enter-key binding, shows the original throwable in an ErrorDialog over the given
 * window, then restores the binding.
 */
package com.vellelia.myerp.core;

import com.vellelia.myerp.common.ui.KeyboardFocusManageTool;

import java.awt.Window;
import java.lang.reflect.InvocationTargetException;

import unnamed.ErrorDialog;

/**
 * GUI处理类的统一异常捕获中心
 *
 */
public final class UIErrorCenter {


	public static void report(Window window ,Throwable e) {
		e.printStackTrace();
		
		// 删除KeyboardFocusManager的KeyEvent.VK_ENTER
		KeyboardFocusManageTool.removeEnterKey();
		
		Throwable temp = e;
		while (temp.getCause() != null || (temp instanceof InvocationTargetException && ((InvocationTargetException) temp).getTargetException() != null)) {
			temp = temp.getCause();
			if (temp == null) {
				temp = ((InvocationTargetException) temp).getTargetException();
			}
		}
		
		// The dialog is given the throwable exactly as it was passed in.
		ErrorDialog ed = new ErrorDialog(window);
		ed.showError(e);
		ed.setVisible(true);
		// 还原KeyboardFocusManager的KeyEvent.VK_ENTER
		KeyboardFocusManageTool.addEnterKey();
	}
}
