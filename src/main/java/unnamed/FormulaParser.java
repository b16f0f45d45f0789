/*
 * Parses a formula string in two passes: tokenize cuts it into contiguous slices (identifiers and
 * numbers, operator characters, quoted strings, brace blocks), and buildTree nests those slices
 * under parenthesis groups and function calls. Every input character ends up in exactly one token,
 * and group nodes are built with empty text. Summing node text lengths in preorder therefore maps
 * back to input offsets, which findNodeAt and charOffsetOf rely on.
 */
package unnamed;

import com.vellelia.myerp.core.App;
import com.vellelia.myerp.exception.BKError;

import java.util.LinkedList;
import java.util.Queue;
import java.util.Stack;

/**
 * @说明 表达式解析器
 */
public final class FormulaParser {
	
	/**
	 * Root of the parsed tree: an empty-text type 2 node that holds the top-level tokens.
	 */
	private ExpressionNode root = null;

	/**
	 * 构造函数
	 * 
	 * @param str
	 *            表达式字符串
	 */
	public FormulaParser(String str) {
		this.root = FormulaParser.buildTree(FormulaParser.tokenize(str));
		this.root.computeDepth();
	}

	/**
	 * 表达式解析
	 * 
	 * @param str
	 *            表达式字符串
	 * @return 解析后的字符串队列
	 */
	private static Queue tokenize(String str) {
		int len = str.length();
		// The flags describe the slice pending since j: an operator, an identifier or number, an
		// open string or an open brace block. Moving between operator and identifier flushes the
		// slice as a token.
		boolean inStr = false;
		boolean inFun = false;
		boolean isEscape = false;
		boolean preIsConst = false;
		boolean preIsVar = false;
		int j = 0;
		int i = 0;
		int braces = 0;
		Queue queue = new LinkedList();
		while (i < len) {
			char c = str.charAt(i);
			if ((c == '\"') && (!isEscape)) {
				inStr = true;
			}
			if (c == '{') {
				inFun = true;
			}
			if (c == '\\') {
				isEscape = true;
			} else {
				isEscape = false;
			}
			// Each operator character becomes its own token, so "a<=b" yields a, <, =, b.
			// Whitespace after a flush stays pending, so "a + b" yields a, " + ", b.
			if (isOperatorChar(c)) {
				if (preIsVar || preIsConst) {
					queue.add(str.substring(j, i));
					j = i;
					preIsVar = false;
				}
				preIsConst = true;
				i++;
			} else {
				if ((!inStr) && (!inFun)) {
					if ((Character.isLetterOrDigit(c)) || (c == '_')) {
						if (preIsConst) {
							queue.add(str.substring(j, i));
							j = i;
							preIsConst = false;
						}
						preIsVar = true;
						i++;
					} else if ((c != '\t') && (c != '\n') && (c != ' ')
							&& (c != '\r')) {
						// A dot may only continue an identifier or number, which keeps "1.5" or
						// "a.b" as one token; a leading dot throws.
						if (c == '.') {
							if (!preIsVar) {
								throw new BKError(12345, "", App.t("符号 "
										+ c + " 不能作为首字符！"));
							}
							i++;
						} else {
							throw new BKError(12345, "", App.t("表达式不支持符号 "
									+ c + " !!!"));
						}
					} else {
						if (preIsVar) {
							queue.add(str.substring(j, i));
							j = i;
							preIsConst = false;
							preIsVar = false;
						}
						i++;
					}
				} else {
					// Pending text is flushed first. The scan then runs to the closing quote, or
					// to the closing brace at nesting depth zero, and emits the whole block with
					// its delimiters, so "{a{b}c}" is one token; an unclosed block throws.
					if (i > j) {
						queue.add(str.substring(j, i));
						j = i;
						preIsConst = false;
						preIsVar = false;
					}
					if (inFun) {
						braces = 0;
					}
					for (i++; i < len; i++) {
						c = str.charAt(i);
						if (c == '\\') {
							isEscape = true;
						} else {
							isEscape = false;
						}
						if ((inFun) && (c == '{')) {
							braces++;
						}
						if ((inFun) && (c == '}') && (braces > 0)) {
							braces--;
						} else if (((c == '\"') && (!isEscape) && (inStr))
								|| ((c == '}') && (inFun) && (braces == 0))) {
							queue.add(str.substring(j, i + 1));
							j = i + 1;
							inStr = false;
							inFun = false;
							break;
						}
					}
					if (inStr || inFun) {
						throw new BKError(12345, "", App.t("表达式中的字符串或函数块未闭合！"));
					}
					// 跳过结束符
					i++;
				}
			}
		}
		// The remaining slice becomes the last token, so an empty input yields one empty token.
		queue.add(str.substring(j, i));
		return queue;
	}

	/**
	 * 判断这个字符是否是表达式字符
	 * 
	 * @param c
	 *            要判断的字符
	 * @return 结果
	 */
	private static boolean isOperatorChar(char c) {
		String chars = "+-*/,[]=;&<>():";
		return chars.indexOf(c) >= 0;
	}

	/**
	 * 根据解析后的队列建立一个表达式树<br>
	 * 节点类型：1 函数，2 括号，3 标识符，4 运算符，5 空白，6 左括号，7 右括号，8 数值，9 字符串，10 布尔值
	 * 
	 * @param queue
	 *            字符串队列
	 * @return 表达式树的根节点
	 */
	private static ExpressionNode buildTree(Queue queue) {
		int id = 0;
		ExpressionNode root = new ExpressionNode(id++, "", null);
		root.setType(2);
		Stack stack = new Stack();
		ExpressionNode curNode = root;
		ExpressionNode preNode = null;
		int newType = 5;
		while (!queue.isEmpty()) {
			String str = (String) queue.poll();
			ExpressionNode node = new ExpressionNode(id++, str);
			String trimStr = trimWhitespace(str);
			// Classification uses the trimmed text. Numbers are tested first via
			// Double.parseDouble, so 1e5 counts; then quoted or braced text gets 9, true/false in
			// any case gets 10, a lone operator character gets 4, and anything else gets 3.
			// All-blank tokens, such as a space before a string, get 5.
			if (trimStr.length() > 0) {
				if (isNumber(trimStr)) {
					newType = 8;
				} else {
					if (((trimStr.charAt(0) == '"') && (trimStr
							.charAt(trimStr.length() - 1) == '"'))
							|| ((trimStr.charAt(0) == '{') && (trimStr
									.charAt(trimStr.length() - 1) == '}'))) {
						newType = 9;
					} else if ((trimStr.equalsIgnoreCase("true"))
							|| (trimStr.equalsIgnoreCase("false"))) {
						newType = 10;
					} else if ((trimStr.length() == 1)
							&& (isOperatorChar(trimStr.charAt(0)))) {
						newType = 4;
					} else {
						newType = 3;
					}
				}
			} else {
				newType = 5;
			}
			// An opening parenthesis descends one level. An identifier just before it becomes a
			// function node (type 1) and the new parent; otherwise an empty group node (type 2) is
			// inserted. For "f(a,b)", f gets the children (, a, ",", b, ).
			if ((trimStr.length() == 1) && (trimStr.charAt(0) == '(')) {
				stack.push(curNode);
				if ((preNode != null)
						&& (preNode.getType() == 3)) {
					curNode = preNode;
					preNode.setType(1);
				} else {
					ExpressionNode parent = new ExpressionNode(id++, "",
							curNode);
					parent.setType(2);
					curNode.addChild(parent);
					curNode = parent;
				}
				newType = 6;
			}
			node.setParent(curNode);
			curNode.addChild(node);
			// A closing parenthesis stays inside the group it closes before the level is popped;
			// an unmatched one leaves the current node as it is.
			if ((trimStr.length() == 1) && (trimStr.charAt(0) == ')')) {
				curNode = !stack.isEmpty() ? (ExpressionNode) stack.pop()
						: curNode;
				newType = 7;
			}
			node.setType(newType);
			preNode = node;
		}
		return root;
	}

	public final ExpressionNode getRoot() {
		return this.root;
	}

	/**
	 * 以给定的节点为根树构建一个队列，队列中前序对应于自顶而下，从左到右的次序。
	 * 
	 * @param queue
	 *            队列
	 * @param node
	 *            表达式结点
	 */
	public static void collectNodes(Queue queue, ExpressionNode node) {
		queue.add(node);
		if (node.getChildCount() > 0) {
			for (int i = 0; i < node.getChildCount(); i++) {
				collectNodes(queue, node.getChild(i));
			}
		}
	}

	/**
	 * 查找位于某一个位置上的表达式节点<br>
	 * 使用前序遍历的顺序进行查找相应的表达式节点。
	 * 
	 * @param rootNode
	 *            跟节点
	 * @param charOffset
	 *            要查找的符号所在的位置
	 * @return 表达式节点
	 */
	public static ExpressionNode findNodeAt(ExpressionNode rootNode,
			int charOffset) {
		ExpressionNode foundNode = null;
		Queue queue = new LinkedList();
		collectNodes(queue, rootNode);
		int charIndex = 0;
		while (!queue.isEmpty()) {
			ExpressionNode currentNode = (ExpressionNode) queue.poll();
			String str = currentNode.getText();
			// charIndex is where the current node's text starts. At the first node containsIndex
			// accepts, the walk climbs to the nearest function node, or to the topmost ancestor if
			// there is none, so a match on b in "f(a,b)" gives f. With no match the root is
			// returned.
			if (currentNode.containsIndex(charIndex, charOffset)) {
				for (ExpressionNode node = currentNode; node != null; node = node
						.getParent()) {
					if (node.getType() == 1) {
						foundNode = node;
						break;
					}
					foundNode = node;
				}
				break;
			}
			charIndex += str.length();
		}
		if (foundNode == null) {
			foundNode = rootNode;
		}
		return foundNode;
	}

	/**
	 * 查找某个节点在表达式树中对应的字符偏移位置
	 * 
	 * @param rootNode
	 *            根节点
	 * @param targetNode
	 *            目标节点
	 * @return 字符偏移
	 */
	public static int charOffsetOf(ExpressionNode rootNode,
			ExpressionNode targetNode) {
		Queue queue = new LinkedList();
		collectNodes(queue, rootNode);
		int index = 0;
		// Adds up the text lengths of the nodes before the target in preorder; a target not in the
		// tree gives the total length.
		while (!queue.isEmpty()) {
			ExpressionNode node = (ExpressionNode) queue.poll();
			String str = node.getText();
			if (node.equals(targetNode)) {
				break;
			}
			index += str.length();
		}
		return index;
	}

	/**
	 * 判断一个字符串是否可以解析为一个双精度数
	 * 
	 * @param input
	 *            输入字符串
	 * @return 结果
	 */
	private static boolean isNumber(String input) {
		try {
			Double.parseDouble(input);
		} catch (NumberFormatException nfe) {
			return false;
		}
		return true;
	}

	/**
	 * 将给定的字符串进行trim操作，其中包含了去除空格的功能
	 * 
	 * @param input
	 *            输入字符串
	 * @return 结果
	 */
	public static String trimWhitespace(String input) {
		String result = "";
		if (input.length() > 0) {
			int start = 0;
			int end = -1;
			for (int i = 0; i < input.length(); i++) {
				char c = input.charAt(i);
				if ((c != ' ') && (c != '\n') && (c != '\t') && (c != '\r')) {
					start = i;
					break;
				}
			}
			for (int i = input.length() - 1; i >= 0; i--) {
				char c = input.charAt(i);
				if ((c != ' ') && (c != '\n') && (c != '\t') && (c != '\r')) {
					end = i;
					break;
				}
			}
			// Only space, tab, CR and LF are stripped. For all-blank input, end stays -1 below
			// start 0 and the result is ""; "  ab " gives "ab".
			if (end >= start) {
				result = input.substring(start, end + 1);
			} else {
				result = "";
			}
		}
		return result;
	}
}
