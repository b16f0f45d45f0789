package com.vellelia.myerp.expression;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;

public class ExpressionFunction$GetExpNodePathResutlImpl implements IUIFunctionImpl {
	public ExpressionFunction$GetExpNodePathResutlImpl(ExpressionFunction function) {
	}

	@Override
	public Object eval(BillViewer billVierwer, String fctName, Object[] values) {
		// Always returns an empty string, whatever the arguments.
		return "";
	}
}
