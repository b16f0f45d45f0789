package com.vellelia.myerp.exp;

/**
 * Node ids used by Parser and the names SimpleNode.toString gives them.
 */
public interface ParserTreeConstants {

	public int JJTROOT = 0;
	public int JJTVOID = 1;
	public int JJTBINOP = 2;
	public int JJTFUNSHORTCIRCUIT = 3;
	public int JJTFUNFIXED = 4;
	public int JJTFUNOP = 5;
	public int JJTBOOLCONSTRANT = 6;
	public int JJTNULLCONSTRANT = 7;
	public int JJTVAR = 8;
	public int JJTNUMCONSTRANT = 9;
	public int JJTSTRCONSTANT = 10;

	public String[] jjtNodeName = { "Root", "void", "BinOp", "FunShortCircuit", "FunFixed", "FunOp",
			"BoolConstrant", "NullConstrant", "Var", "NumConstrant", "StrConstant", };
}
