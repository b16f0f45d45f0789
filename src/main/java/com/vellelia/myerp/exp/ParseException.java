package com.vellelia.myerp.exp;

import unnamed.NamedNode;

/**
 * Error type defaults to 100 unless a constructor sets it.
 */
public class ParseException extends Exception {
	private int errorType = 100;
	private SimpleNode errNode = null;

	/**
	 * This is the last token that has been consumed successfully. If this
	 * object has been created due to a parse error, the token followng this
	 * token will (therefore) be the first error token.
	 */
	private transient NamedNode currentToken;

	/**
	 * Each entry in this array is an array of integers. Each array of integers
	 * represents a sequence of tokens (by their ordinal values) that is
	 * expected at this point of the parse.
	 */
	public int[][] expectedTokenSequences;

	/**
	 * This is a reference to the "tokenImage" array of the parser within which
	 * the parse error occurred.
	 */
	public String[] tokenImage;

	/**
	 * The end of line string for this machine.
	 */
	protected String eol = System.getProperty("line.separator", "\n");

	/**
	 * Calling this constructor generates a new object of this type with the
	 * fields "currentToken", "expectedTokenSequences", and "tokenImage" set.
	 * The boolean flag "specialConstructor" is also set to true to indicate
	 * that this constructor was used to create this object. This constructor
	 * calls its super class with the empty string.
	 */
	public ParseException(NamedNode currentTokenVal, int[][] expectedTokenSequencesVal, String[] tokenImageVal) {
		// The message is left empty here; getMessage builds the text from the token data.
		super("");
		specialConstructor = true;
		currentToken = currentTokenVal;
		expectedTokenSequences = expectedTokenSequencesVal;
		tokenImage = tokenImageVal;
	}

	/**
	 * Constructing the exception in this manner makes the exception behave in
	 * the normal way - i.e., as documented in the class "Throwable". The fields
	 * "currentToken", "expectedTokenSequences", and "tokenImage" do not contain
	 * relevant information.
	 */

	public ParseException() {
		specialConstructor = false;
	}

	public ParseException(String message) {
		super(message);
		specialConstructor = false;
	}

	/**
	 * This variable determines which constructor was used to create this
	 * object. Thus, the calling of "getMessage" knows whether to obtain the
	 * detailed message concerning the parse error or rather ignore it and
	 * return the message passed into the constructor.
	 */
	protected boolean specialConstructor;

	public ParseException(final int errType) {
		this.errorType = errType;
		specialConstructor = false;
	}

	public ParseException(final int errType, final String msg) {
		super(msg);
		this.errorType = 2;
		specialConstructor = false;
	}

	/**
	 * This method has the standard behavior when this object has been created
	 * using the standard constructors. Otherwise, it uses "currentToken" and
	 * "expectedTokenSequences" to generate a parse error message and returns
	 * it.
	 */
	@Override
	public String getMessage() {
		// Only the token-based constructor supplies the data for a detailed message.
		if (!specialConstructor) {
			return super.getMessage();
		}
		final StringBuffer expected = new StringBuffer();
		int maxSize = 0;
		for (int i = 0; i < expectedTokenSequences.length; i++) {
			if (maxSize < expectedTokenSequences[i].length) {
				maxSize = expectedTokenSequences[i].length;
			}
			for (int j = 0; j < expectedTokenSequences[i].length; j++) {
				expected.append(tokenImage[expectedTokenSequences[i][j]]).append(" ");
			}
			// A sequence whose last token ordinal is not 0 gets "..." appended.
			if (expectedTokenSequences[i][expectedTokenSequences[i].length - 1] != 0) {
				expected.append("...");
			}
			expected.append(eol).append("    ");
		}

		String retval = "Encountered \"";
		// Walks parent links from the current token, up to the longest expected sequence. It stops
		// at a level 0 node and prints tokenImage[0] there. The node's position and size are
		// reported as line and column.
		NamedNode tok = currentToken.parent;

		for (int i = 0; i < maxSize; i++) {
			if (i != 0) {
				retval += " ";
			}
			if (tok.level == 0) {
				retval += tokenImage[0];
				break;
			}
			retval += addEscapes(tok.label);
			tok = tok.parent;
		}
		retval += "\" at line " + currentToken.parent.position + ", column " + currentToken.parent.size;
		retval += "." + eol;
		if (expectedTokenSequences.length == 1) {
			retval += "Was expecting:" + eol + "    ";
		} else {
			retval += "Was expecting one of:" + eol + "    ";
		}
		retval += expected.toString();
		// Appends a literal backslash and "t", not a tab character, followed by the error type.
		retval = retval + "\\t" + " errorType=" + errorType;

		return retval;
	}

	/**
	 * Used to convert raw characters to their escaped version when these raw
	 * version cannot be used as part of an ASCII string literal.
	 */
	private static String addEscapes(final String str) {
		final StringBuffer retval = new StringBuffer();
		char ch;
		for (int i = 0; i < str.length(); i++) {
			switch (str.charAt(i)) {
			// NUL characters are dropped entirely.
			case 0:
				continue;
			case '\b':
				retval.append("\\b");
				continue;
			case '\t':
				retval.append("\\t");
				continue;
			case '\n':
				retval.append("\\n");
				continue;
			case '\f':
				retval.append("\\f");
				continue;
			case '\r':
				retval.append("\\r");
				continue;
			case '\"':
				retval.append("\\\"");
				continue;
			case '\'':
				retval.append("\\\'");
				continue;
			case '\\':
				retval.append("\\\\");
				continue;
			default:
				// Characters outside printable ASCII (0x20 to 0x7e) become a backslash, "u" and
				// four zero-padded hex digits. For example, char 0xe9 becomes backslash-u00e9.
				if ((ch = str.charAt(i)) < 0x20 || ch > 0x7e) {
					final String s = "0000" + Integer.toString(ch, 16);
					retval.append("\\u" + s.substring(s.length() - 4, s.length()));
				} else {
					retval.append(ch);
				}
				continue;
			}
		}
		return retval.toString();
	}

	public static final long serialVersionUID = 12345L;

}
