/*
 * Implements a tree node used by the parser and the visitors, holding a parent link, a children
 * array, a numeric id and text. jjtAddChild grows the array to fit the given index and sets the
 * child's parent. jjtAccept dispatches to the visitor and lets checked exceptions escape
 * unchecked. getStringForDebug renders the subtree as text(child,child).
 */
package com.vellelia.myerp.exp;

// 用于表达式计算
public class SimpleNode implements Node {

	private Node parent;
	public Node[] children;
	private int id;
	public String text;

	public SimpleNode(int i) {
		id = i;
	}

	public void jjtOpen() {
	}

	public void jjtClose() {
	}

	public void jjtSetParent(Node n) {
		parent = n;
	}

	public Node jjtGetParent() {
		return parent;
	}

	// 添加子节点，必要时扩展子节点数组
	public void jjtAddChild(Node n, int i) {
		if (children == null) {
			// The array is grown only to index i + 1, so gaps stay null. For example, adding at
			// index 3 to a two-slot array gives length 4 with slot 2 null, and those null slots
			// are counted by jjtGetNumChildren.
			children = new Node[i + 1];
		} else if (i >= children.length) {
			Node c[] = new Node[i + 1];
			System.arraycopy(children, 0, c, 0, children.length);
			children = c;
		}
		children[i] = n;
		n.jjtSetParent(this);
	}

	public Node jjtGetChild(int i) {
		return children[i];
	}

	// 子节点数
	public int jjtGetNumChildren() {
		return (children == null) ? 0 : children.length;
	}

	public Object jjtAccept(ParserVisitor visitor, Object data) {
		try {
			// Any Throwable, including a checked ParseException, is rethrown as-is without being
			// wrapped or declared.
			return visitor.visit(this, data);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	public Object childrenAccept(ParserVisitor visitor, Object data) throws ParseException {
		if (children != null) {
			for (int i = 0; i < children.length; ++i) {
				children[i].jjtAccept(visitor, data);
			}
		}
		return data;
	}

	public String toString() {
		return ParserTreeConstants.jjtNodeName[id];
	}

	public final void setText(String value) {
		this.text = value;
	}

	public String getText() {
		return text;
	}

	@Override
	public void replaceChild(Node oldNode, Node newNode) {
		if (children != null) {
			for (int i = 0; i < children.length; ++i) {
				// Children are compared by identity, and only the first match is replaced.
				if (children[i] == oldNode) {
					children[i] = newNode;
					newNode.jjtSetParent(this);
					return;
				}
			}
		}
	}

	@Override
	public int getChildIndex(Node node) {
		for (int i = 0; i < children.length; ++i) {
			if (children[i] == node) {
				return i;
			}
		}
		// -1 means the node is not a direct child by identity.
		return -1;
	}

	@Override
	public String getStringForDebug() {
		StringBuffer result = new StringBuffer(text);
		if (children != null) {
			for (int i = 0; i < children.length; ++i) {
				if (i == 0) {
					result.append("(");
				} else {
					result.append(",");
				}
				Node child = children[i];
				// Null children leave an empty slot; for example, text "f" with children "a", null
				// and "b" renders as "f(a,,b)".
				if (child != null) {
					result.append(child.getStringForDebug());
				}
				if (i == children.length - 1) {
					result.append(")");
				}
			}
		}
		return result.toString();
	}

	// 不声明受检异常而原样抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked at runtime, so the original throwable escapes unchanged.
		throw (T) thrown;
	}
}
