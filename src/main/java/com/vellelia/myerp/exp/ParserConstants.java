package com.vellelia.myerp.exp;

/**
 * Token kinds shared by Parser and its token manager. tokenImage gives the text shown for each
 * kind in parse error messages.
 */
public interface ParserConstants {

	int EOF = 0;

	int DEFAULT = 0;

	String[] tokenImage = { "<EOF>", "<token 1>", "<token 2>", "<token 3>", "<token 4>", "<token 5>",
			"<token 6>", "<NUMBER>", "<token 8>", "<token 9>", "<token 10>", "<token 11>", "<token 12>",
			"<token 13>", "<token 14>", "<token 15>", "<BOOLEAN>", "<NULL>", "<FUNCTION_SHORTCIRCUIT>",
			"<FUNCTION_FIXED>", "<FUNCTION>", "<token 21>", "<token 22>", "<STRING>", "<STRING2>", "\"=\"",
			"\"<\"", "\">\"", "\"<=\"", "\">=\"", "\"<>\"", "\"&\"", "\"+\"", "\"-\"", "\"*\"", "\"/\"",
			"\"^\"", "\"(\"", "\")\"", "\",\"", };
}
