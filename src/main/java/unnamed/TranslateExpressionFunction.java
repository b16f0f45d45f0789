package unnamed;

import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.expression.DefaultExpVariableTranslater;
import com.vellelia.myerp.expression.ExpressionFunction;
import com.vellelia.myerp.expression.ExpressionTranslater;
import com.vellelia.myerp.expression.WageExpVariableTranslater;

public final class TranslateExpressionFunction implements IUIFunctionImpl {
	
	private TranslateExpressionFunction(ExpressionFunction expressionFunction) {
	}
	
	@Override
	public final Object eval(BillViewer billViewer, String paramString, Object[] paramArrayOfObject) {
		String str = VarUtil.toString(paramArrayOfObject[0]);
		
		System.out.println("TranslateExpressionByMetaTableImpl" + ":" + str);
		
		String tableKey = VarUtil.toString(paramArrayOfObject[1]);
		
		String formulaFile = "Formula.xml";
		if (paramArrayOfObject.length > 2) {
			formulaFile = VarUtil.toString(paramArrayOfObject[2]);
		}
		
		if (ExpressionFunction.getTranslater() == null) {
			ExpressionFunction.setTranslater(new ExpressionTranslater());
		}
		
		int i = 0;
		if (paramArrayOfObject.length > 3) {
			i = VarUtil.toInt(paramArrayOfObject[3]);
		}
		
		BillMetaLinkedTable billMetaLinkedTable = BillUIHelp.getMetaTable(tableKey);
		DefaultExpVariableTranslater defaultExpVariableTranslater = null;
		if (i == 0) {
			defaultExpVariableTranslater = new DefaultExpVariableTranslater(billMetaLinkedTable);
		} else if (i == 1) {
			defaultExpVariableTranslater = new WageExpVariableTranslater(billViewer);
		}
		ExpressionFunction.getTranslater().setExpVariableTranslater(defaultExpVariableTranslater);
		
		return ExpressionFunction.getTranslater().getTransferExpression(str, formulaFile);
	}

	public TranslateExpressionFunction(ExpressionFunction expressionFunction, byte b) {
		this(expressionFunction);
	}
}
