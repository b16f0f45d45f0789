package com.vellelia.myerp.billform.grid2;

import java.io.Serializable;

/**
 * Merge state of one grid cell. For the head cell of a merged area the flags are the row and
 * column span; for a covered cell they are its row and column offset from the head.
 */
public class BillFormMergeInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public boolean mergedHead;

	public int mergedRowFlag;

	public int mergedColumnFlag;

	public BillFormMergeInfo(boolean mergedHead, int mergedRowFlag, int mergedColumnFlag) {
		this.mergedHead = mergedHead;
		this.mergedRowFlag = mergedRowFlag;
		this.mergedColumnFlag = mergedColumnFlag;
	}

	public boolean isMergedHead() {
		return mergedHead;
	}

	public int getMergedRowFlag() {
		return mergedRowFlag;
	}

	public int getMergedColumnFlag() {
		return mergedColumnFlag;
	}
}
