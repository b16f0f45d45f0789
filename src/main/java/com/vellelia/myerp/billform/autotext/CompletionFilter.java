/*
 * Contract for mapping a typed prefix string to a raw list of matches.
 */
package com.vellelia.myerp.billform.autotext;

import java.util.ArrayList;

public abstract interface CompletionFilter {
	public abstract ArrayList filter(String prefix);
}
