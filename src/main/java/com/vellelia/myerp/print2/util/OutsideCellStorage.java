/*
 * Mutable holder for one cell's text, visibility and row and column span.
 */
package com.vellelia.myerp.print2.util;

public final class OutsideCellStorage {
	public String text = "";
	public boolean visible = true;
	public int rowSpan = 1;
	public int colSpan = 1;
}
