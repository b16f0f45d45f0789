/*
 * Rewrites spreadsheet-style formulas by shifting their cell references. splitFormula breaks the
 * text into tokens: kind 0 for identifiers outside strings and kind 1 for the text between them,
 * marking identifiers that look like cell addresses as shiftable. Names directly followed by '('
 * are folded into the literal text. resolve re-splits the formula, raises the shifter's pending
 * flag and joins the tokens, replacing shiftable ones through ReferenceShifter.shiftReference;
 * getVars lists the kind 0 texts from the last split.
 */
package com.vellelia.myerp.report;

import java.util.ArrayList;
import java.util.Iterator;

import unnamed.FormulaToken;
import unnamed.ReferenceShifter;

public class ReportFormulaModifier {
	/**
	 * Holds the tokens of the latest split; resolve and getVars both read this list, so getVars
	 * reflects whichever formula was split last.
	 */
	private ArrayList tokens = new ArrayList();

	public ReferenceShifter formulaContext = null;

	public ReportFormulaModifier(ReferenceShifter referenceShifter) {
		this.formulaContext = referenceShifter;
	}

	public final String resolve(String orig) {
		splitFormula(orig);
		Iterator iter = this.tokens.iterator();
		String s = "";
		this.formulaContext.pending = true;

		while (iter.hasNext()) {
			FormulaToken token = (FormulaToken) iter.next();
			System.out.println(token.text + " " + token.kind + " "
					+ token.shiftable);
			// Only shiftable identifiers are rewritten, so for "A1+SUM(B2)" only A1 and B2 change.
			if ((token.kind == 0) && (token.shiftable)) {
				s += this.formulaContext.shiftReference(token.text);
			} else {
				s += token.text;
			}
		}
		return s;
	}

	public ArrayList getVars() {
		ArrayList vars = new ArrayList();
		for (java.util.Iterator iter = this.tokens.iterator(); iter.hasNext();) {
			FormulaToken token = (FormulaToken) iter.next();
			if (token.kind == 0) {
				vars.add(token.text);
			}
		}
		return vars;
	}

	/**
	 * Trace for "A1+SUM(B2)": tokens are "" (kind 1), "A1" (0), "+" (1), "SUM(" (1), "B2" (0), ")"
	 * (1); mark always points at the start of text not yet emitted.
	 */
	public void splitFormula(String orig) {
		this.tokens.clear();
		int l = orig.length();

		boolean inString = false;
		boolean escaped = false;
		boolean letter = false;
		int mark = 0;

		int i = 0;
		for (; i < l;) {
			char c = orig.charAt(i);

			// An identifier stays open across spaces, tabs and newlines so that "SUM (" is still
			// seen as a call; the trimmed name becomes the token and the skipped whitespace joins
			// the next literal.
			if ((letter) && (c != ' ') && (c != '\t') && (c != '\n')) {
				// a name directly followed by '(' is a function call, not a variable
				if (c != '(') {
					String text = orig.substring(mark, i).trim();
					this.tokens.add(new FormulaToken(text, 0, isCellAddress(text)));

					mark += text.length();
				}
				letter = false;
			}
			// A double quote not preceded by a backslash toggles string mode, and so does a brace,
			// so letters inside either are not taken as identifiers.
			if ((c == '"') && (!escaped)) {
				inString = !inString;
			}
			if ((c == '{') || (c == '}'))
				inString = !inString;
			if (c == '\\')
				escaped = true;
			else {
				escaped = false;
			}

			if (Character.isLetter(c)) {
				if (!inString) {
					letter = true;

					// Literal text since the last token is flushed before the identifier starts;
					// it is empty when the formula begins with a letter.
					this.tokens.add(new FormulaToken(orig.substring(mark, i),
							1, false));
					mark = i;

					i++;

					while (i < l) {
						char d = orig.charAt(i);
						if ((!Character.isLetterOrDigit(d)) && (d != '_'))
							break;
						i++;
					}

				} else {
					i++;
				}
			} else
				i++;
		}

		// A trailing identifier is closed without trimming or the '(' check; otherwise the rest is
		// flushed as literal text.
		if (letter) {
			String text = orig.substring(mark, i);
			this.tokens.add(new FormulaToken(text, 0, isCellAddress(text)));
		} else {
			this.tokens.add(new FormulaToken(orig.substring(mark, i), 1, false));
		}
	}

	/**
	 * Accepts one or two uppercase letters followed only by digits, where a two-letter column must
	 * start with A: B12 and AZ3 pass, while BA3, ABC1, a1, A1B and AB do not.
	 */
	private boolean isCellAddress(String cellstr) {
		int iNumLocate = -1;
		for (int i = 0, len = cellstr.length(); i < len; i++) {
			char c = cellstr.charAt(i);
			if (Character.isDigit(c) == true) {
				iNumLocate = i;
				break;
			}
		}

		if (iNumLocate == -1)
			return false;
		String sCol = cellstr.substring(0, iNumLocate);
		String sRow = cellstr.substring(iNumLocate);
		boolean bupper = true;
		String strTmp = sCol;
		for (int i = 0, len = strTmp.length(); i < len; i++) {
			char c = strTmp.charAt(i);
			if (Character.isUpperCase(c) == false) {
				bupper = false;
				break;
			}
		}
		if (bupper == false)
			return false;
		if (sCol.length() >= 3)
			return false;

		boolean bdigit = true;
		strTmp = sRow;
		for (int i = 0, len = strTmp.length(); i < len; i++) {
			char c = strTmp.charAt(i);
			if (Character.isDigit(c) == false) {
				bdigit = false;
				break;
			}
		}
		if (bdigit == false)
			return false;
		else if ((sCol.length() == 2) && (sCol.charAt(0) != 'A')) {
			return false;
		}
		return true;
	}
}
