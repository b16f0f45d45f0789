/*
 * Turns an expression string into a tree of ExpNode pieces and maps character offsets to nodes and
 * back. parseQueue cuts the text into pieces that, laid end to end, give back the input.
 * generateSyntaxTree then hangs each piece under the current group, opening a group at every '('
 * and closing it at ')'. The constructor runs both steps and keeps the root in _root, which start
 * returns. The offset helpers walk that tree in preorder, summing text lengths, and
 * replaceVariable reuses the tokenizer to rename identifiers.
 */
package com.vellelia.myerp.billui.common;

import com.vellelia.myerp.billui.itemui.ExpressionInput.ExpNode;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.exception.BKError;

import java.util.LinkedList;
import java.util.Queue;
import java.util.Stack;


public class ExpressionParser {
	protected ExpNode _root = null;	

	public ExpressionParser(String expression) throws Throwable {		
		parse(expression);
	}
	
	public void parse(String expression) throws Throwable {		
		Queue<String> nodes = parseQueue(expression);
		_root = generateSyntaxTree(nodes);
		_root.generateLevel();
	}
	
	/**
	 * Each operator character becomes its own piece, and runs of letters, digits, '_' and '.' form
	 * one piece. Whitespace is never dropped: it ends an identifier and becomes the leading part
	 * of the next piece. Example: "a + f(b)" gives "a", " + ", "f", "(", "b", ")". Any other
	 * character, or a '.' that does not continue an identifier, raises BKError.
	 */
	public static Queue<String> parseQueue(String expression) throws Throwable {
		int length = expression.length();
		boolean innerQuote = false;
		boolean bigBracket = false,
				escape     = false;
		boolean token      = false, 
				variable   = false;
		int     lastIndex  = 0, 
				index      = 0,
				bigBrackets = 0;
		char  c;
		Queue<String> nodes = new LinkedList<String>();
		for (index = 0; index < length; index++){
			c = expression.charAt(index);
			if (c == '"' && !escape){
				innerQuote = true;
			}
			if (c == '{'){
				bigBracket = true;
			}			
			if (c == '\\') {
				escape = true;
			} else {
				escape = false;
			}
			// Every operator character closes the pending piece, so "<=" yields the two pieces "<"
			// and "=".
			if (isToken(c)){
				if (token || variable){
					nodes.add(expression.substring(lastIndex, index));
				    lastIndex = index;
				    token     = false;
				    variable  = false;
				}
				token = true;
			} else if (innerQuote || bigBracket){
				if (index > lastIndex){
					nodes.add(expression.substring(lastIndex, index));
				    lastIndex = index;
				    token     = false;
				    variable  = false;
				}		
				if (bigBracket){
					bigBrackets = 0;
				}
				// Scans to the next quote, or to the brace that balances the opening
				// one. Nested braces are counted, and quotes inside braces do not end the literal.
				// An unclosed literal runs to the end through the final add.
				for (index = index + 1; index < length; index++){
					c = expression.charAt(index);
					if (c == '\\') {
						escape = true;
					} else {
						escape = false;
					}
					if (bigBracket && c == '{'){
						bigBrackets ++;
					}
					if (bigBracket && c == '}' && bigBrackets > 0){
						bigBrackets --;
					} else if ((c == '"' && !escape && innerQuote) || (c == '}' && bigBracket && bigBrackets == 0)){
						nodes.add(expression.substring(lastIndex, index + 1));
						lastIndex  = index + 1;
						innerQuote = false;
						bigBracket = false;
						break;
					}
				}
			} else if (Character.isLetterOrDigit(c) || c == '_') {
				if (token){
					nodes.add(expression.substring(lastIndex, index));
					lastIndex = index;		
				    token     = false;
				}
				variable = true;
			} else if (c == ' ' || c == '\t' || c == '\n'|| c == '\r') {
				if (variable){
					nodes.add(expression.substring(lastIndex, index));
				    lastIndex = index;
				    token     = false;
				    variable  = false;
				}
			} else if (c == '.') {
				if (!variable){
					throw new BKError(12345, "", App.t("符号 " + c + " 不能作为首字符！"));
				}
			} else {
				throw new BKError(12345, "", App.t("表达式不支持符号 " + c + " !!!"));
			}
		}
		// Flushes whatever is pending, which adds an empty piece when the input is empty or ends
		// right after a closing quote or brace.
		nodes.add(expression.substring(lastIndex, index));
		return nodes;
	}
	
	/**
	 * Rebuilds the expression piece by piece into newExpression. It renames identifiers, and the
	 * inner text of quoted or braced literals, that equal variable ignoring case. replace works on
	 * the raw piece, so surrounding whitespace survives. Example: ("qty * price", "QTY", "amount")
	 * yields "amount * price" and true. If newVariable is blank and a match occurs, newExpression
	 * is reset to "" and the scan stops, but true is still returned.
	 */
	public static boolean replaceVariable(String expression, String variable, String newVariable, RefParameter<String> newExpression) throws Throwable {
		Queue<String> nodes = parseQueue(expression);
		String        node = "", 
				      nodeValue = "";
		int           nodeType = 5;
		boolean       ret = false;
		newExpression.refValue = "";
		while (!nodes.isEmpty()){
			node = nodes.poll();
			nodeValue = trim(node);
			if (nodeValue.length() > 0){
				if (isNumerical(nodeValue)){
					nodeType = 8;
				} else if (isQuote(nodeValue)){
					nodeType = 9;
				} else if (isBoolean(nodeValue)){
					nodeType = 10;
				} else if (isToken(nodeValue)){
					nodeType = 4;
				} else if (isVariable(nodeValue)){
					nodeType = 3;
				}
			} else {
				nodeType = 5;
			}
			if (nodeType == 9){
				// strip the enclosing quotes or braces
				nodeValue = nodeValue.substring(1, nodeValue.length() - 1);
				if (variable.equalsIgnoreCase(nodeValue)){
					node = node.replace(nodeValue, newVariable);
					ret = true;
				}
			} else if (nodeType == 3){
				if (variable.equalsIgnoreCase(nodeValue)){
					node = node.replace(nodeValue, newVariable);
					ret = true;
				}
			}
			if (ret && StringUtil.isBlankOrNull(newVariable)){
				newExpression.refValue = "";
				break;
			}
			newExpression.refValue += node;
		}
		return ret;
	}
	
	public static boolean isToken(char ch) {
		String token = "+-*/,[]=;&<>():";
		if (token.indexOf(ch) >= 0){
			return true;
		}
		return false;
	}
	
	/**
	 * Each piece becomes a child of the current parent. A '(' saves that parent on a stack and
	 * opens a group. When the piece before it has type ExpNode.eVariable, that node is retyped
	 * eFormula and takes the group; otherwise a new empty eExpression node is inserted. Both
	 * brackets are stored inside the group, and ')' restores the saved parent, while an unmatched
	 * ')' leaves it unchanged. Example: if "f" carries eVariable, "f(b)" gives root, then "f" with
	 * children "(", "b", ")".
	 */
	protected static ExpNode generateSyntaxTree(Queue<String> nodes) throws Throwable {	
		int no      = 0,
		    type    = 5;
		ExpNode      root    = new ExpNode(no++, "", null),
		             parent  = null,
		             node    = null,
		             previous = null,
		             nodeNull = null;
		Stack<ExpNode> parents = new Stack<ExpNode>();
		String       text = "", 
				     nodeText = "";
		root.setType(ExpNode.eExpression);
		parent = root;
		while (!nodes.isEmpty()){
			text = nodes.poll();	
			node = new ExpNode(no++, text);
			nodeText = trim(text);
			if (nodeText.length() > 0){
				if (isNumerical(nodeText)){
					type = 8;
				} else if (isQuote(nodeText)){
					type = 9;
				} else if (isBoolean(nodeText)){
					type = 10;
				} else if (isToken(nodeText)){
					type = 4;
				} else {
					type = 3;
				}
			} else {
				type = 5;
			}
			if (isLBrackets(nodeText)){
				parents.push(parent);
				if (previous != null && previous.getType() == ExpNode.eVariable){
					parent = previous;
					parent.setType(ExpNode.eFormula);
				} else {
					nodeNull = new ExpNode(no++, "", parent);
					nodeNull.setType(ExpNode.eExpression);
					parent.addChild(nodeNull);
					parent = nodeNull;
				}
				// Bracket pieces get codes 6 and 7 in place of the operator code 4 chosen above.
				type = 6; 
			}
			node.setParent(parent);
			parent.addChild(node);
			if (isRBrackets(nodeText)){
				parent = !parents.isEmpty() ? parents.pop() : parent;
				type = 7;
			}
			node.setType(type);
			previous = node;		
		}
		return root;
	}
	
	public ExpNode start() {		
		return this._root;
	}
	
	public static void getNodeQueue(Queue<ExpNode> queue, ExpNode node) {
		queue.add(node);
		if (node.getChildCount() > 0){
			for (int i = 0; i < node.getChildCount(); i++){
				getNodeQueue(queue, node.getChild(i));
			}
		}
	}
		
	/**
	 * start is each node's offset when all texts are laid end to end in preorder. The first node
	 * for which isPositionIn(start, posIndex) holds is taken, and the climb goes from it through
	 * its parents to the nearest eFormula node, the node itself included. With no formula above,
	 * the topmost node reached is returned, and if no node matches, expNodeRoot is returned.
	 */
	public static ExpNode getPositionFormula(ExpNode expNodeRoot, int posIndex) {
		ExpNode             node = null, 
				            node1 = null;
		Queue<ExpNode>      queue = new LinkedList<ExpNode>();
		ExpressionParser.getNodeQueue(queue, expNodeRoot);
		int                 start = 0;
		ExpNode             element = null, 
							parent = null;
		String              text = "";
		while (!queue.isEmpty()){	
			element = queue.poll();
			text = element.getText();
			if (element.isPositionIn(start, posIndex)){
				node = element;
				parent = element;
				while (true){
					if (parent == null){
						break;
					}
					node1 = parent;
					if (node1.getType() == ExpNode.eFormula){
						node = node1;
						break;
					}
					node = node1;
					parent = node1.getParent();
				}
				break;
			}
			start += text.length();
		}		
		if (node == null){
			node = expNodeRoot;
		}
		return node;
	}
			
	/**
	 * Sums the text lengths of all nodes ahead of subExpNode in preorder, which gives its start
	 * offset; if equals never matches, the total length of every text comes back.
	 */
	public static int getSubExpressionPosition(ExpNode expNodeRoot, ExpNode subExpNode) {
		Queue<ExpNode>      queue = new LinkedList<ExpNode>();
		ExpressionParser.getNodeQueue(queue, expNodeRoot);
		int                 posIndex = 0;
		ExpNode             element = null;
		String              text = "";
		while (!queue.isEmpty()){	
			element = queue.poll();
			text = element.getText();
			if (element.equals(subExpNode)){				
				break;
			}
			posIndex += text.length();
		}		
		return posIndex;
	}
			
	/**
	 * Backed by Double.parseDouble, so pieces such as 1e5 or NaN count as numbers; callers test
	 * this before isVariable.
	 */
	public static boolean isNumerical(String str) {
		try {
			Double.parseDouble(str);
			return true;
		} catch (NumberFormatException e) {		
		}
		return false;
	}

	/**
	 * Digits only, with no sign or point; an empty string returns true because the loop never
	 * runs.
	 */
	public static boolean isInteger(String str) {
		char chr;
		for (int i = 0; i < str.length(); i++) {
			chr = str.charAt(i);
			if (!Character.isDigit(chr))
				return false;
		}
		return true;
	}

	/**
	 * str must be non-empty, since charAt(0) throws otherwise; a leading digit fails, so "2x" is
	 * rejected.
	 */
	public static boolean isVariable(String str) {	
		char chr = str.charAt(0);
		if (Character.isLetter(chr) || chr == '_'){
			
		} else {
			return false;
		}
		for (int i = 1; i < str.length(); i++) {
			chr = str.charAt(i);
			if (!Character.isLetterOrDigit(chr) && chr != '_')
				return false;
		}
		return true;
	}
	
	public static boolean isQuote(String value){
		return (value.charAt(0) == '"' && value.charAt(value.length() - 1) == '"') ||
			    (value.charAt(0) == '{' && value.charAt(value.length() - 1) == '}');
	}
	
	public static boolean isBoolean(String str) {		
		return str.equalsIgnoreCase("true") || str.equalsIgnoreCase("false");		
	}
	
	public static boolean isToken(String str) {		
		return str.length() == 1 && isToken(str.charAt(0));		
	}

	public static boolean isLBrackets(String str) {		
		return str.length() == 1 && str.charAt(0) == '(';		
	}
	
	public static boolean isRBrackets(String str) {		
		return str.length() == 1 && str.charAt(0) == ')';		
	}

	/**
	 * Strips only space, tab, CR and LF from both ends. For an all-whitespace string start stays 0
	 * and end -1, so "" is returned; "  ab\n" gives "ab".
	 */
	public static String trim(String str) {	
		String ret = "";
		if (str.length() > 0){
			char  chr;
			int   start = 0, 
			      end = -1;
			for (int index = 0; index < str.length(); index++){
				chr = str.charAt(index);
				if (chr != ' ' && chr != '\n' && chr != '\t' && chr != '\r'){
					start = index;
					break;
				}
			}
			for (int index = str.length() -1; index >= 0; index--){
				chr = str.charAt(index);
				if (chr != ' ' && chr != '\n' && chr != '\t' && chr != '\r'){
					end = index;
					break;
				}
			}
			if (end >= start){
				ret = str.substring(start, end + 1);		
			}		
		}
		return ret;
	}
	
}
