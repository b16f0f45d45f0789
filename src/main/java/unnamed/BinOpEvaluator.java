package unnamed;

import com.vellelia.myerp.exp.Null;
import com.vellelia.myerp.exp.ParseException;
import com.vellelia.myerp.exp.TypeConvert;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Date;

/**
 * Evaluates the operators of the expression language: comparisons (=, <>, <, >, <=, >=), text
 * concatenation (&) and arithmetic (+, -, *, /, ^). + and - with one operand are the signs.
 * Numbers are returned as BigDecimal, comparisons as Boolean.
 */
public final class BinOpEvaluator {

	private BinOpEvaluator() {
	}

	public static Object evaluate(String op, Object[] operands) throws ParseException {
		if (operands.length == 1) {
			BigDecimal value = toNumber(operands[0]);
			if ("-".equals(op)) {
				return value.negate();
			}
			if ("+".equals(op)) {
				return value;
			}
			throw new ParseException("operator " + op + " needs two operands");
		}
		Object a = operands[0];
		Object b = operands[1];
		if ("&".equals(op)) {
			return toText(a) + toText(b);
		}
		if ("+".equals(op)) {
			return toNumber(a).add(toNumber(b));
		}
		if ("-".equals(op)) {
			return toNumber(a).subtract(toNumber(b));
		}
		if ("*".equals(op)) {
			return toNumber(a).multiply(toNumber(b));
		}
		if ("/".equals(op)) {
			BigDecimal divisor = toNumber(b);
			if (divisor.signum() == 0) {
				throw new ParseException("division by zero");
			}
			return toNumber(a).divide(divisor, MathContext.DECIMAL64);
		}
		if ("^".equals(op)) {
			return power(toNumber(a), toNumber(b));
		}
		if ("=".equals(op)) {
			return Boolean.valueOf(compare(a, b) == 0);
		}
		if ("<>".equals(op)) {
			return Boolean.valueOf(compare(a, b) != 0);
		}
		if ("<".equals(op)) {
			return Boolean.valueOf(compare(a, b) < 0);
		}
		if (">".equals(op)) {
			return Boolean.valueOf(compare(a, b) > 0);
		}
		if ("<=".equals(op)) {
			return Boolean.valueOf(compare(a, b) <= 0);
		}
		if (">=".equals(op)) {
			return Boolean.valueOf(compare(a, b) >= 0);
		}
		throw new ParseException("unknown operator " + op);
	}

	private static BigDecimal power(BigDecimal base, BigDecimal exponent) {
		try {
			int n = exponent.intValueExact();
			return base.pow(n, MathContext.DECIMAL64);
		} catch (ArithmeticException e) {
			return new BigDecimal(Math.pow(base.doubleValue(), exponent.doubleValue()), MathContext.DECIMAL64);
		}
	}

	static boolean isNull(Object value) {
		return value == null || value instanceof Null;
	}

	static String toText(Object value) {
		return isNull(value) ? "" : TypeConvert.getString(value);
	}

	/**
	 * null and blank text are 0, true is 1 and false 0; text must hold a number.
	 */
	static BigDecimal toNumber(Object value) throws ParseException {
		if (isNull(value)) {
			return BigDecimal.ZERO;
		}
		if (value instanceof BigDecimal) {
			return (BigDecimal) value;
		}
		if (value instanceof Double || value instanceof Float) {
			return BigDecimal.valueOf(((Number) value).doubleValue());
		}
		if (value instanceof Number) {
			return new BigDecimal(value.toString());
		}
		if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue() ? BigDecimal.ONE : BigDecimal.ZERO;
		}
		String s = value.toString().trim();
		if (s.length() == 0) {
			return BigDecimal.ZERO;
		}
		try {
			return new BigDecimal(s);
		} catch (NumberFormatException e) {
			throw new ParseException("not a number: " + s);
		}
	}

	private static BigDecimal parseNumber(Object value) {
		if (value instanceof Number) {
			try {
				return toNumber(value);
			} catch (ParseException e) {
				return null;
			}
		}
		if (value instanceof String) {
			try {
				return new BigDecimal(((String) value).trim());
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * Numbers by value when one side is a number and the other is one or reads as one, dates by
	 * time, booleans by truth, anything else as text. null equals blank text.
	 */
	static int compare(Object a, Object b) {
		if (isNull(a) && isNull(b)) {
			return 0;
		}
		if (a instanceof Number || b instanceof Number) {
			BigDecimal x = parseNumber(isNull(a) ? BigDecimal.ZERO : a);
			BigDecimal y = parseNumber(isNull(b) ? BigDecimal.ZERO : b);
			if (x != null && y != null) {
				return x.compareTo(y);
			}
		}
		if (a instanceof Date && b instanceof Date) {
			return ((Date) a).compareTo((Date) b);
		}
		if (a instanceof Boolean || b instanceof Boolean) {
			boolean x = TypeConvert.getBoolean(isNull(a) ? null : a);
			boolean y = TypeConvert.getBoolean(isNull(b) ? null : b);
			return x == y ? 0 : (x ? 1 : -1);
		}
		return toText(a).compareTo(toText(b));
	}
}
