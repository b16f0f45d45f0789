package unnamed;

import com.vellelia.myerp.exp.ParseException;
import com.vellelia.myerp.exp.TypeConvert;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.Charset;

/**
 * Evaluates the built-in functions whose arguments are all evaluated first: abs, char, code,
 * exact, find, findb, int, left, leftb, len, lenb, mid, midb, mod, not, right, rightb, rmbdx, round,
 * sign and trunc. They work as the spreadsheet functions of the same names; positions are 1-based
 * and the ...b variants count bytes of the GBK encoding. The parser passes names in lower case.
 */
public final class FixedFunctionEvaluator {

	private static final Charset GBK = Charset.forName("GBK");

	private FixedFunctionEvaluator() {
	}

	public static Object evaluate(String name, Object[] args) throws ParseException {
		if ("abs".equals(name)) {
			return num(args, 0).abs();
		}
		if ("char".equals(name)) {
			return String.valueOf((char) num(args, 0).intValue());
		}
		if ("code".equals(name)) {
			String s = text(args, 0);
			return BigDecimal.valueOf(s.length() == 0 ? 0 : s.charAt(0));
		}
		if ("exact".equals(name)) {
			return Boolean.valueOf(text(args, 0).equals(text(args, 1)));
		}
		if ("find".equals(name)) {
			int start = args.length > 2 ? num(args, 2).intValue() : 1;
			return BigDecimal.valueOf(text(args, 1).indexOf(text(args, 0), Math.max(start - 1, 0)) + 1);
		}
		if ("findb".equals(name)) {
			String within = text(args, 1);
			int start = args.length > 2 ? num(args, 2).intValue() : 1;
			int index = within.indexOf(text(args, 0), charIndexOfByte(within, Math.max(start - 1, 0)));
			return BigDecimal.valueOf(index < 0 ? 0 : byteLength(within.substring(0, index)) + 1);
		}
		if ("int".equals(name)) {
			return num(args, 0).setScale(0, RoundingMode.FLOOR);
		}
		if ("left".equals(name)) {
			String s = text(args, 0);
			return s.substring(0, clamp(count(args, 1), s.length()));
		}
		if ("leftb".equals(name)) {
			return bytes(text(args, 0), 0, count(args, 1));
		}
		if ("len".equals(name)) {
			return BigDecimal.valueOf(text(args, 0).length());
		}
		if ("lenb".equals(name)) {
			return BigDecimal.valueOf(byteLength(text(args, 0)));
		}
		if ("mid".equals(name)) {
			String s = text(args, 0);
			int from = clamp(num(args, 1).intValue() - 1, s.length());
			return s.substring(from, clamp(from + num(args, 2).intValue(), s.length()));
		}
		if ("midb".equals(name)) {
			return bytes(text(args, 0), num(args, 1).intValue() - 1, num(args, 2).intValue());
		}
		if ("mod".equals(name)) {
			BigDecimal a = num(args, 0);
			BigDecimal b = num(args, 1);
			if (b.signum() == 0) {
				throw new ParseException("division by zero");
			}
			// The result takes the sign of the divisor: mod(-3, 2) is 1.
			BigDecimal r = a.remainder(b);
			if (r.signum() != 0 && r.signum() != b.signum()) {
				r = r.add(b);
			}
			return r;
		}
		if ("not".equals(name)) {
			return Boolean.valueOf(!TypeConvert.getBoolean(text(args, 0)));
		}
		if ("right".equals(name)) {
			String s = text(args, 0);
			return s.substring(s.length() - clamp(count(args, 1), s.length()));
		}
		if ("rightb".equals(name)) {
			String s = text(args, 0);
			int n = count(args, 1);
			return bytes(s, Math.max(byteLength(s) - n, 0), n);
		}
		if ("rmbdx".equals(name)) {
			return TypeConvert.rmbdx(num(args, 0));
		}
		if ("round".equals(name)) {
			int digits = args.length > 1 ? num(args, 1).intValue() : 0;
			return num(args, 0).setScale(digits, RoundingMode.HALF_UP);
		}
		if ("sign".equals(name)) {
			return BigDecimal.valueOf(num(args, 0).signum());
		}
		if ("trunc".equals(name)) {
			int digits = args.length > 1 ? num(args, 1).intValue() : 0;
			return num(args, 0).setScale(digits, RoundingMode.DOWN);
		}
		throw new ParseException("unknown function " + name);
	}

	private static void need(Object[] args, int index) throws ParseException {
		if (index >= args.length) {
			throw new ParseException("too few arguments");
		}
	}

	private static BigDecimal num(Object[] args, int index) throws ParseException {
		need(args, index);
		return BinOpEvaluator.toNumber(args[index]);
	}

	private static String text(Object[] args, int index) throws ParseException {
		need(args, index);
		return BinOpEvaluator.toText(args[index]);
	}

	/** Optional count argument of left/right, 1 when absent. */
	private static int count(Object[] args, int index) throws ParseException {
		return args.length > index ? num(args, index).intValue() : 1;
	}

	private static int clamp(int value, int max) {
		return Math.max(0, Math.min(value, max));
	}

	private static int byteLength(String s) {
		return s.getBytes(GBK).length;
	}

	/** Index of the first character that starts at or after byte offset. */
	private static int charIndexOfByte(String s, int offset) {
		int bytes = 0;
		for (int i = 0; i < s.length(); i++) {
			if (bytes >= offset) {
				return i;
			}
			bytes += byteLength(s.substring(i, i + 1));
		}
		return s.length();
	}

	/** The whole characters lying within count bytes from byte offset from. */
	private static String bytes(String s, int from, int count) {
		StringBuilder sb = new StringBuilder();
		int offset = 0;
		for (int i = 0; i < s.length(); i++) {
			int size = byteLength(s.substring(i, i + 1));
			if (offset >= from && offset + size <= from + count) {
				sb.append(s.charAt(i));
			}
			offset += size;
		}
		return sb.toString();
	}
}
