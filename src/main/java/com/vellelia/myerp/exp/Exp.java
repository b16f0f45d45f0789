package com.vellelia.myerp.exp;

import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.StopWatch;
import com.vellelia.myerp.common.StringUtil;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Stack;

public class Exp {
	private static Exp instance = null;
	private static HashMap parseCache = new HashMap();
	private static final Null nullValue = new Null();

	private Exp() {
	}

	public static synchronized Exp getInstance() {
		if (instance == null) {
			instance = new Exp();
		}
		return instance;
	}

	/**
	 * @param context
	 *            解析运行的上下文对象
	 * @param expStr
	 *            表达式内容
	 * @return java.lang.Object 解析返回的对象
	 */
	public Object eval(IExpContext context, String expStr) throws ParseException {
		StopWatch sw = new StopWatch(false, true);
		sw.begin();

		if (StringUtil.isBlankOrNull(expStr)) {
			return "";
		}
		DebugUtil.debug("expEval:" + expStr);
		ASTRoot node = parse(expStr);

		EvalVisitor visitor = new EvalVisitor(context, null);
		Object rc = node.jjtAccept(visitor, context);

		if (rc instanceof DelayExp) {
			DelayExp de = (DelayExp) rc;
			de.setDelayExp();
		}
		sw.stop(true, expStr + " 执行");
		return rc;
	}

	public synchronized ASTRoot parse(String value) throws ParseException {
		if (parseCache == null) {
			return null;
		}
		if (!parseCache.containsKey(value)) {
			String newValue = preDealOuter(value);
			Parser p = new Parser(new StringReader(newValue));
			parseCache.put(value, (ASTRoot) p.Start());
		}
		return (ASTRoot) parseCache.get(value);
	}

	public static Node getParseNode(String value) throws ParseException {
		return getInstance().parse(value).children[0];
	}

	public static String preDealOuter(String value) throws ParseException {
		if (value == null) {
			return "";
		}
		String rc = value;
		Stack segements = new Stack();
		int tempIndex = -1;
		boolean inString = false;
		for (int i = 0; i < value.length(); i++) {
			char temp = value.charAt(i);
			switch (temp) {
			case '{': {
				if (!inString) {
					segements.push(i);
				}
				break;
			}
			case '}': {
				if (!inString && !segements.isEmpty()) {
					tempIndex = (Integer) segements.pop();
				}
				if (segements.isEmpty() && tempIndex != -1) {
					// 最外层的花括号替换为\u0007
					int end = i;
					String str = value.substring(tempIndex + 1, end);
					String replacement = (char) 7 + str + (char) 7;
					rc = rc.substring(0, tempIndex) + replacement + value.substring(end + 1, value.length());
					tempIndex = -1;
				}
				break;
			}
			case '"': {
				if (inString) {
					if (i < value.length() - 1 && value.charAt(i + 1) == '"') {
						i++;
						break;
					}
				}

				if (segements.isEmpty()) {
					inString = !inString;
				}
				break;
			}

			default:
				break;
			}
		}
		return rc;
	}

	public final static Null getNull() {
		return nullValue;
	}

}
