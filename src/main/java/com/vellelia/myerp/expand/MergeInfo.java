package com.vellelia.myerp.expand;

/**
 * Merge state of a cell. A merge head carries the merged row and column counts; any other cell of
 * the span carries the row and column index of its head.
 */
public class MergeInfo {
	private boolean mergedHead;
	private int mergedRowCount;
	private int mergedColumnCount;
	private int headRowIndex;
	private int headColumnIndex;

	/**
	 * For a head (mergedHead true) a and b are the merged row and column counts, otherwise the row
	 * and column index of the head.
	 */
	public MergeInfo(boolean mergedHead, int a, int b) {
		this.mergedHead = mergedHead;
		if (mergedHead) {
			this.mergedRowCount = a;
			this.mergedColumnCount = b;
		} else {
			this.headRowIndex = a;
			this.headColumnIndex = b;
		}
	}

	public MergeInfo(MergeInfo mergeInfo) {
		this.mergedHead = mergeInfo.mergedHead;
		this.mergedRowCount = mergeInfo.mergedRowCount;
		this.mergedColumnCount = mergeInfo.mergedColumnCount;
		this.headRowIndex = mergeInfo.headRowIndex;
		this.headColumnIndex = mergeInfo.headColumnIndex;
	}

	public boolean isMergedHead() {
		return mergedHead;
	}

	public int getMergedRowCount() {
		return mergedRowCount;
	}

	public void setMergedRowCount(int mergedRowCount) {
		this.mergedRowCount = mergedRowCount;
	}

	public int getMergedColumnCount() {
		return mergedColumnCount;
	}

	public void setMergedColumnCount(int mergedColumnCount) {
		this.mergedColumnCount = mergedColumnCount;
	}

	public int getHeadRowIndex() {
		return headRowIndex;
	}

	public int getHeadColumnIndex() {
		return headColumnIndex;
	}
}
