/*
 * A UI function that rewrites an expression through the translater shared on ExpressionFunction.
 * eval takes the expression, a meta-table key, an optional formula file (default Formula.xml) and
 * an optional translater type. It installs the variable translater that the type selects and
 * returns getTransferExpression's result.
 */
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
	
	/**
	 * The ExpressionFunction argument is not stored.
	 */
	private TranslateExpressionFunction(ExpressionFunction expressionFunction) {
	}
	
	@Override
	public final Object eval(BillViewer billViewer, String name, Object[] args) {
		// args must hold at least two elements: args[0] is the expression and args[1] the table
		// key.
		String expression = VarUtil.toString(args[0]);
		
		System.out.println("TranslateExpressionByMetaTableImpl" + ":" + expression);
		
		String tableKey = VarUtil.toString(args[1]);
		
		String formulaFile = "Formula.xml";
		if (args.length > 2) {
			formulaFile = VarUtil.toString(args[2]);
		}
		
		// The shared translater is created on first use. Because it lives on ExpressionFunction,
		// the variable translater set below stays installed for later callers.
		if (ExpressionFunction.getTranslater() == null) {
			ExpressionFunction.setTranslater(new ExpressionTranslater());
		}
		
		int translaterType = 0;
		if (args.length > 3) {
			translaterType = VarUtil.toInt(args[3]);
		}
		
		BillMetaLinkedTable billMetaLinkedTable = BillUIHelp.getMetaTable(tableKey);
		DefaultExpVariableTranslater defaultExpVariableTranslater = null;
		// Type 0 maps variables through the meta table and type 1 through the bill viewer. Any
		// other value installs null.
		if (translaterType == 0) {
			defaultExpVariableTranslater = new DefaultExpVariableTranslater(billMetaLinkedTable);
		} else if (translaterType == 1) {
			defaultExpVariableTranslater = new WageExpVariableTranslater(billViewer);
		}
		ExpressionFunction.getTranslater().setExpVariableTranslater(defaultExpVariableTranslater);
		
		return ExpressionFunction.getTranslater().getTransferExpression(expression, formulaFile);
	}

	public TranslateExpressionFunction(ExpressionFunction expressionFunction, byte b) {
		this(expressionFunction);
	}
}
