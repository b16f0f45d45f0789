/*
 * Turns the parts of a wage expression into display titles. A formula gives its caption, a
 * variable code gives its name from the wage item dictionary, and an integer constant gives its
 * name from the department dictionary. Each method returns an empty string when nothing is found.
 */
package unnamed;

import com.vellelia.myerp.billui.common.ExpressionParser;
import com.vellelia.myerp.billui.itemui.ExpressionInput.Formula;
import com.vellelia.myerp.billui.itemui.ExpressionInput.TransferInterface;
import com.vellelia.myerp.billui.itemui.ExpressionInput.WageExpressionInputDialog;
import com.vellelia.myerp.common.EnumItemMatchMask;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.itemservice.IDictionary;

/**
 * 公式/变量/数值
 */
public final class WageExpressionTransfer  implements TransferInterface
{
	public String transferFormula(String formulaExp)
	{
		String formulaTitle = "";
		Formula formula = WageExpressionInputDialog.getFormulaData().getFormula(formulaExp);
		// An unknown formula gives an empty title.
		if (formula != null)
		{
			formulaTitle = formula.Caption;
		}
		return formulaTitle;
	}

	public String transferVariable(String variableExp)
	{
		String variableTitle = "";
		IDictionary dic = BKDictionarys.INSTANCE.getDictionaryInstance(App.getGlobalEnv(), WageExpressionInputDialog.wageItemKey);
		// The code is matched against the "Code" field. Only a positive position is treated as
		// found and read for "Name".
		int pos = dic.locate(variableExp, "Code", null, EnumItemMatchMask.eimmAll);
		if (pos > 0)
		{
			variableTitle = (String) dic.getFieldValue(pos, "Name");
		}
		return variableTitle;
	}

	public String transferConstandNumeric(String numericExp)
	{
		String constandNumericTitle = "";
		// Text that is not an integer gives an empty title.
		if (ExpressionParser.isInteger(numericExp))
		{
			IDictionary dic = BKDictionarys.INSTANCE.getDictionaryInstance(App.getGlobalEnv(), WageExpressionInputDialog.departmentKey);
			// The number is taken as an item id in the department dictionary; for example, "12"
			// looks up item 12.
			int numericOID = Integer.parseInt(numericExp);
			if (dic.existsItem(numericOID))
			{
				constandNumericTitle = (String) dic.getFieldValue(numericOID, "Name");
			}
			
		}
		return constandNumericTitle;
	}

	
	public Formula getFormula(String formulaExp)
	{
		// Returns the formula object itself, which may be null, for callers that need more than
		// the caption.
		return WageExpressionInputDialog.getFormulaData().getFormula(formulaExp);
	}
	
}
