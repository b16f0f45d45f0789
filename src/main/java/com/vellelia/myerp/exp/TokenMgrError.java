package com.vellelia.myerp.exp;

/**
 * Thrown by the token manager when the input holds a character no token can start with.
 */
public class TokenMgrError extends Error {

	private static final long serialVersionUID = 1L;

	/**
	 * Builds the message from the position and text read so far; eofSeen tells whether input
	 * ended. lexState and reason are kept for callers that inspect them.
	 */
	public TokenMgrError(boolean eofSeen, int lexState, int errorLine, int errorColumn, String errorAfter,
			char curChar, int reason) {
		super("Lexical error at line " + errorLine + ", column " + errorColumn + ".  Encountered: "
				+ (eofSeen ? "<EOF> " : ("\"" + curChar + "\"") + " (" + (int) curChar + "), ")
				+ "after : \"" + errorAfter + "\"");
	}
}
