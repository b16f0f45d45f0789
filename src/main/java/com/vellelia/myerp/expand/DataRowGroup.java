package com.vellelia.myerp.expand;

/**
 * A run of data rows in a matrix, with the subtotal rows that belong to it (-1 when absent).
 */
public class DataRowGroup {
	final FieldMatrix matrix;
	public final int startIndex;
	public final int endIndex;
	public final int startSubTotalIndex;
	public final int endSubTotalIndex;

	public DataRowGroup(FieldMatrix matrix, int startIndex, int endIndex, int startSubTotalIndex, int endSubTotalIndex) {
		this.matrix = matrix;
		this.startIndex = startIndex;
		this.endIndex = endIndex;
		this.startSubTotalIndex = startSubTotalIndex;
		this.endSubTotalIndex = endSubTotalIndex;
	}
}
