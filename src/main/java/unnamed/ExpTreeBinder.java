package unnamed;

import com.vellelia.myerp.exp.ASTBinOp;
import com.vellelia.myerp.exp.ASTBoolConstrant;
import com.vellelia.myerp.exp.ASTFunFixed;
import com.vellelia.myerp.exp.ASTFunOp;
import com.vellelia.myerp.exp.ASTFunShortCircuit;
import com.vellelia.myerp.exp.ASTNullConstrant;
import com.vellelia.myerp.exp.ASTNumConstrant;
import com.vellelia.myerp.exp.ASTRoot;
import com.vellelia.myerp.exp.ASTStrConstant;
import com.vellelia.myerp.exp.ASTVar;
import com.vellelia.myerp.exp.Node;
import com.vellelia.myerp.exp.ParserTreeConstants;
import com.vellelia.myerp.exp.ParserVisitor;
import com.vellelia.myerp.exp.SimpleNode;
import com.vellelia.myerp.exp.dependence.ParsedExp;

/**
 * Copies an expression tree node by node for a ParsedExp and registers every copied node with it,
 * so the ParsedExp owns its own tree and knows its field and location nodes. Location nodes are
 * copied with copyNode.
 */
public final class ExpTreeBinder implements ParserVisitor {
	private final ParsedExp owner;

	private ExpTreeBinder(ParsedExp owner) {
		this.owner = owner;
	}

	public static ASTRoot bind(ASTRoot root, ParsedExp owner) {
		return (ASTRoot) root.jjtAccept(new ExpTreeBinder(owner), null);
	}

	private Node copy(SimpleNode source, SimpleNode target) {
		target.text = source.text;
		int count = source.jjtGetNumChildren();
		for (int i = 0; i < count; ++i) {
			Node child = source.jjtGetChild(i);
			if (child != null) {
				target.jjtAddChild((Node) child.jjtAccept(this, null), i);
			}
		}
		this.owner.collectNode(target);
		return target;
	}

	@Override
	public final Object visit(SimpleNode node, Object data) {
		if (node instanceof BaseLocationNode) {
			BaseLocationNode copy = ((BaseLocationNode) node).copyNode();
			this.owner.collectNode(copy);
			return copy;
		}
		return this.copy(node, new SimpleNode(ParserTreeConstants.JJTVOID));
	}

	@Override
	public final Object visit(ASTRoot node, Object data) {
		return this.copy(node, new ASTRoot(ParserTreeConstants.JJTROOT));
	}

	@Override
	public final Object visit(ASTBinOp node, Object data) {
		return this.copy(node, new ASTBinOp(ParserTreeConstants.JJTBINOP));
	}

	@Override
	public final Object visit(ASTFunShortCircuit node, Object data) {
		return this.copy(node, new ASTFunShortCircuit(ParserTreeConstants.JJTFUNSHORTCIRCUIT));
	}

	@Override
	public final Object visit(ASTFunFixed node, Object data) {
		return this.copy(node, new ASTFunFixed(ParserTreeConstants.JJTFUNFIXED));
	}

	@Override
	public final Object visit(ASTFunOp node, Object data) {
		return this.copy(node, new ASTFunOp(ParserTreeConstants.JJTFUNOP));
	}

	@Override
	public final Object visit(ASTBoolConstrant node, Object data) {
		return this.copy(node, new ASTBoolConstrant(ParserTreeConstants.JJTBOOLCONSTRANT));
	}

	@Override
	public final Object visit(ASTNullConstrant node, Object data) {
		return this.copy(node, new ASTNullConstrant(ParserTreeConstants.JJTNULLCONSTRANT));
	}

	@Override
	public final Object visit(ASTVar node, Object data) {
		return this.copy(node, new ASTVar(ParserTreeConstants.JJTVAR));
	}

	@Override
	public final Object visit(ASTNumConstrant node, Object data) {
		return this.copy(node, new ASTNumConstrant(ParserTreeConstants.JJTNUMCONSTRANT));
	}

	@Override
	public final Object visit(ASTStrConstant node, Object data) {
		return this.copy(node, new ASTStrConstant(ParserTreeConstants.JJTSTRCONSTANT));
	}
}
