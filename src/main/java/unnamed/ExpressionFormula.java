package unnamed;

import com.vellelia.myerp.billdesign.bill.formula.IRelationFormulaChange;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;

/**
 * A list-valued formula slot (a string array, e.g. triggers or check rules) of a formula
 * container. kind is the slot index. The replace methods rewrite every formula of the list
 * through the owner's replace; value keeps the original array and newValue the rewritten one.
 */
final class ExpressionFormula {
	final Object value;
	Object newValue;
	final int kind;
	private final IRelationFormulaChange owner;

	ExpressionFormula(Object value, int kind, IRelationFormulaChange owner) {
		this.value = value;
		this.newValue = value;
		this.kind = kind;
		this.owner = owner;
	}

	/** Splits a formula list at any of the delimiters; null or empty text gives no formulas. */
	static String[] split(String text, String delimiters) {
		return StringUtil.split(text, delimiters);
	}

	/** Joins formulas with the separator; null gives "". */
	static String join(String[] formulas, String separator) {
		if (formulas == null) {
			return "";
		}
		return StringUtil.join(formulas, separator);
	}

	final boolean replaceOperands(String oldName, String newName) throws Throwable {
		return this.replaceAll(oldName, newName);
	}

	final boolean replaceCalls(String oldName, String newName) throws Throwable {
		return this.replaceAll(oldName, newName);
	}

	final boolean replaceExpression(String oldName, String newName) throws Throwable {
		return this.replaceAll(oldName, newName);
	}

	private boolean replaceAll(String oldName, String newName) throws Throwable {
		if (!(this.value instanceof String[])) {
			return false;
		}
		String[] formulas = (String[]) this.value;
		String[] result = new String[formulas.length];
		boolean changed = false;
		for (int i = 0; i < formulas.length; i++) {
			RefParameter out = new RefParameter();
			if (this.owner.replace(formulas[i], oldName, newName, out)) {
				result[i] = (String) out.getValue();
				changed = true;
			} else {
				result[i] = formulas[i];
			}
		}
		if (changed) {
			this.newValue = result;
		}
		return changed;
	}
}
