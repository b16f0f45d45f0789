/*
 * Registers no function names, and eval ignores the viewer, name and arguments and always returns
 * true.
 */
package com.vellelia.myerp.ui.BKQCUIExt;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunction;

public class CUIFORMULA implements IUIFunction{

	private static final long serialVersionUID = 1L;

	@Override
	public String[] getNames() {
		return new String[]{};
	}

	@Override
	public Object eval(BillViewer BillViewer, String f, Object[] args)
			throws Throwable {
		
		// Returns Boolean true whatever f names.
		return true;
	}

}
