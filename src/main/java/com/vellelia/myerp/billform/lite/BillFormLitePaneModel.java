/*
 * Holds the grid layout of a form pane: row heights, column widths, and the controls placed on
 * cells by top/left index and row/column spans. Inserting or removing a row or column rebuilds the
 * size array and shifts or shrinks the affected controls so their cell indices stay aligned with
 * the new grid. Each edit also clears dirty, so the next initArrays call reallocates the mark and
 * value arrays to the new counts. Callers fill rowMarks and columnMarks, which the find and
 * mark-sum methods read as consecutive band lengths, while computePositions derives cumulative
 * offsets from the sizes. Snapshot/restore and remove/add-control methods let callers save and put
 * back control positions or whole controls around such edits.
 */
package com.vellelia.myerp.billform.lite;

import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import unnamed.ControlPosition;

public class BillFormLitePaneModel implements Iterable<IBillFormControl> {
	/**
	 * Controls placed on the grid, each located by its top/left cell index and its spans; the row
	 * and column edits below adjust these values in place.
	 */
	public ArrayList<IBillFormControl> controls;
	public double[] rowHeights = null, columnWidths = null;
	public double[] rowPositions = null, columnPositions = null;
	public int[] rowMarks = null, columnMarks = null;
	public int[] rowValues = null, columnValues = null;
	/**
	 * False means the mark and value arrays no longer match the grid: initArrays only reallocates
	 * while this is false and then sets it, and every size change clears it again.
	 */
	public boolean dirty = false;

	/**
	 * Last position given to updateCachedPosition; -1 means nothing is cached.
	 */
	public int lastRow = -1, lastColumn = -1, lastRowSpan = -1, lastColumnSpan = -1;

	public BillFormLitePaneModel(double[] rowHeights, double[] columnWidths) {
		this.controls = new ArrayList<IBillFormControl>();
		this.rowHeights = rowHeights;
		this.columnWidths = columnWidths;

	}

	/**
	 * Keeps the given array itself, not a copy, and marks the derived arrays for reallocation.
	 */
	public final void setRowHeights(double[] rowHeights) {
		this.rowHeights = rowHeights;
		this.dirty = false;
	}

	public final void setColumnWidths(double[] columnWidths) {
		this.columnWidths = columnWidths;
		this.dirty = false;
	}

	/**
	 * Returns a copy, so changing the result does not change the model's heights.
	 */
	public final double[] getRowHeights() {
		return this.rowHeights.clone();
	}

	public final double[] getColumnWidths() {
		return this.columnWidths.clone();
	}

	/**
	 * An index of -1 appends after the last row. Example: heights {10, 20}, insertRow(1, 15) gives
	 * {10, 15, 20}, and each control whose top is 1 or more moves down one row. Returns the index
	 * actually used.
	 */
	public final int insertRow(int index, double height) {
		if (index == -1) {
			index = this.rowHeights.length;
		}

		double[] oldRowHeights = this.rowHeights;
		int oldLength = oldRowHeights.length;
		this.rowHeights = new double[oldLength + 1];
		oldLength++;

		int i;
		for (i = 0; i < index; ++i) {
			this.rowHeights[i] = oldRowHeights[i];
		}

		this.rowHeights[index] = height;

		for (i = index + 1; i < oldLength; ++i) {
			this.rowHeights[i] = oldRowHeights[i - 1];
		}

		IBillFormControl control;
		for (Iterator iter = this.controls.iterator(); iter.hasNext();) {
			control = (IBillFormControl) iter.next();
			// Only the top index moves; a control starting above the new row keeps its row span.
			if (control.getTop() >= index) {
				control.setTop(control.getTop() + 1);
			}
		}

		this.dirty = false;
		return index;
	}

	/**
	 * Example: heights {10, 15, 20}, removeRow(1) gives {10, 20}.
	 */
	public final void removeRow(int index) {
		double[] oldRows = this.rowHeights;
		int oldLength = oldRows.length;
		this.rowHeights = new double[oldLength - 1];
		oldLength--;

		int i;
		for (i = 0; i < index; ++i) {
			this.rowHeights[i] = oldRows[i];
		}

		for (i = index; i < oldLength; ++i) {
			this.rowHeights[i] = oldRows[i + 1];
		}

		IBillFormControl control;
		for (Iterator iter = this.controls.iterator(); iter.hasNext();) {
			control = (IBillFormControl) iter.next();
			// Controls below move up one row, and controls starting above whose getBottom lies
			// past the index lose one row of span; controls starting on the removed row are not
			// changed here.
			if (control.getTop() > index) {
				control.setTop(control.getTop() - 1);
			} else if (control.getTop() < index && control.getBottom() > index) {
				control.setRowSpan(control.getRowSpan() - 1);
			}
		}

		// The cached position may now point past the last row, so it is cleared in that case.
		this.resetCache();
		this.dirty = false;
	}

	/**
	 * Works like insertRow for widths and control left indices, with -1 appending, but returns
	 * nothing.
	 */
	public final void insertColumn(int index, double width) {
		if (index == -1) {
			index = this.columnWidths.length;
		}

		double[] oldColumnWidths = this.columnWidths;
		int oldLength = oldColumnWidths.length;
		this.columnWidths = new double[oldLength + 1];
		oldLength++;

		int i;
		for (i = 0; i < index; ++i) {
			this.columnWidths[i] = oldColumnWidths[i];
		}

		this.columnWidths[index] = width;

		for (i = index + 1; i < oldLength; ++i) {
			this.columnWidths[i] = oldColumnWidths[i - 1];
		}

		IBillFormControl control;
		for (Iterator iter = this.controls.iterator(); iter.hasNext();) {
			control = (IBillFormControl) iter.next();
			if (control.getLeft() >= index) {
				control.setLeft(control.getLeft() + 1);
			}
		}

		this.dirty = false;
	}

	public final void removeColumn(int index) {
		double[] oldColumnWidths = this.columnWidths;
		int oldLength = oldColumnWidths.length;
		this.columnWidths = new double[oldLength - 1];
		oldLength--;

		int i;
		for (i = 0; i < index; ++i) {
			this.columnWidths[i] = oldColumnWidths[i];
		}

		for (i = index; i < oldLength; ++i) {
			this.columnWidths[i] = oldColumnWidths[i + 1];
		}

		IBillFormControl control;
		for (Iterator iter = this.controls.iterator(); iter.hasNext();) {
			control = (IBillFormControl) iter.next();
			if (control.getLeft() > index) {
				control.setLeft(control.getLeft() - 1);
			} else if (control.getRight() > index) {
				control.setColumnSpan(control.getColumnSpan() - 1);
			}
		}

		this.resetCache();
		this.dirty = false;
	}

	/**
	 * Skips widths of 1.0 or less, and each += truncates to int. Example: widths {100.5, 0.5, 50}
	 * give 100, then 100, then 150.
	 */
	public final int getColumnsSum() {
		int total = 0;
		if (this.columnWidths != null) {
			int length = this.columnWidths.length;
			for (int i = 0; i < length; ++i) {
				if (this.columnWidths[i] > 1.0D) {
					total += this.columnWidths[i];
				}
			}
		}
		return total;
	}

	public final int getRowsSum() {
		int sum = 0;
		if (this.rowHeights != null) {
			int length = this.rowHeights.length;
			for (int i = 0; i < length; ++i) {
				if (this.rowHeights[i] > 1.0D) {
					sum += this.rowHeights[i];
				}
			}
		}
		return sum;
	}

	public final void addControl(IBillFormControl control) {
		this.controls.add(control);
	}

	public final void removeControl(IBillFormControl control) {
		this.controls.remove(control);
	}

	public Iterator<IBillFormControl> iterator() {
		return this.controls.iterator();
	}

	/**
	 * Returns 0 until initArrays has allocated the value arrays.
	 */
	public final int getRowValue(int index) {
		return this.rowValues != null ? this.rowValues[index] : 0;
	}

	public final int getColumnValue(int index) {
		return this.columnValues != null ? this.columnValues[index] : 0;
	}

	/**
	 * Adds count consecutive marks starting at start; the caller must keep start + count within
	 * the array. Returns 0 when marks are unallocated or count is 0 or less.
	 */
	public final int getRowMarkSum(int start, int count) {
		int sum = 0;
		if (this.rowMarks != null) {
			for (int i = 0; i < count; ++i) {
				sum += this.rowMarks[start + i];
			}
		}
		return sum;
	}

	public final int getColumnMarkSum(int start, int count) {
		int sum = 0;
		if (this.columnMarks != null) {
			for (int i = 0; i < count; ++i) {
				sum += this.columnMarks[start + i];
			}
		}
		return sum;
	}

	public final int getRowCount() {
		return this.rowHeights != null ? this.rowHeights.length : 0;
	}

	public final int getColumnCount() {
		return this.columnWidths != null ? this.columnWidths.length : 0;
	}

	public final int findRow(int index) {
		return this.findRowIndex(index, false);
	}

	/**
	 * Treats rowMarks as lengths of consecutive bands and returns the band containing target.
	 * Example: marks {10, 20, 5}, target 25 lies in [10, 30), so it returns 1. For target 40 or a
	 * negative target, it returns -1, or 2 if allowFallback is set. Bands of length 0 never match.
	 */
	public final int findRowIndex(int target, boolean allowFallback) {
		int pos = 0;
		if (this.rowMarks != null) {
			for (int i = 0; i < this.rowMarks.length; ++i) {
				if (target >= pos && target < pos + this.rowMarks[i]) {
					return i;
				}
				pos += this.rowMarks[i];
			}
			if (allowFallback) {
				return this.rowMarks.length - 1;
			}
		}
		return -1;
	}

	public final int findColumn(int index) {
		return this.findColumnIndex(index, false);
	}

	public final int findColumnIndex(int target, boolean allowFallback) {
		int pos = 0;
		if (this.columnMarks != null) {
			for (int i = 0; i < this.columnMarks.length; ++i) {
				if (target >= pos && target < pos + this.columnMarks[i]) {
					return i;
				}
				pos += this.columnMarks[i];
			}
			if (allowFallback) {
				return this.columnMarks.length - 1;
			}
		}
		return -1;
	}

	/**
	 * The new arrays are zero-filled and sized to the current row and column counts. Repeated
	 * calls keep existing contents until an edit clears dirty.
	 */
	public void initArrays() {
		if (!this.dirty) {
			int rowCount = this.rowHeights.length;
			int columnCount = this.columnWidths.length;
			this.rowMarks = new int[rowCount];
			this.columnMarks = new int[columnCount];
			this.rowValues = new int[rowCount];
			this.columnValues = new int[columnCount];
			this.dirty = true;
		}
	}

	/**
	 * Returns true when any of the four values differs from the cached ones, then stores them. The
	 * initial -1 values make the first call with real indices return true.
	 */
	public final boolean updateCachedPosition(int row, int column, int rowSpan, int columnSpan) {
		boolean changed = this.lastRow != row || this.lastRowSpan != rowSpan || this.lastColumn != column
				|| this.lastColumnSpan != columnSpan;
		this.lastRow = row;
		this.lastColumn = column;
		this.lastRowSpan = rowSpan;
		this.lastColumnSpan = columnSpan;
		return changed;
	}

	/**
	 * Records, keyed by getKey(), the position and spans of every control whose left index is at
	 * or right of targetColumn, so restorePositions can later put them back.
	 */
	public final HashMapKeyIgnoreCase snapshotColumnsFrom(int targetColumn) {
		HashMapKeyIgnoreCase snapshot = new HashMapKeyIgnoreCase();
		Iterator iter = this.controls.iterator();
		while (iter.hasNext()) {
			IBillFormControl control = (IBillFormControl) iter.next();
			if (control.getLeft() >= targetColumn) {
				snapshot.put(control.getKey(),
						new ControlPosition(control.getLeft(), control.getTop(), control.getColumnSpan(), control.getRowSpan()));
			}
		}
		return snapshot;
	}

	/**
	 * Row counterpart of snapshotColumnsFrom, selecting controls whose top is at or below
	 * targetRow.
	 */
	public final HashMapKeyIgnoreCase snapshotRowsFrom(int targetRow) {
		HashMapKeyIgnoreCase snapshot = new HashMapKeyIgnoreCase();
		Iterator iter = this.controls.iterator();
		while (iter.hasNext()) {
			IBillFormControl control = (IBillFormControl) iter.next();
			if (control.getTop() >= targetRow) {
				snapshot.put(control.getKey(),
						new ControlPosition(control.getLeft(), control.getTop(), control.getColumnSpan(), control.getRowSpan()));
			}
		}
		return snapshot;
	}

	/**
	 * Controls whose key has no entry in the snapshot keep their current position.
	 */
	public final void restorePositions(HashMapKeyIgnoreCase snapshot) {
		Iterator iter = this.controls.iterator();
		while (iter.hasNext()) {
			IBillFormControl control = (IBillFormControl) iter.next();
			ControlPosition position = (ControlPosition) snapshot.get(control.getKey());
			if (position != null) {
				control.setPosition(position.top, position.left, position.rowSpan, position.columnSpan);
			}
		}
	}

	/**
	 * Picks each non-buddy control starting on rowIndex together with its buddy, even if the buddy
	 * sits on another row. Returns them so addControls can put them back.
	 */
	public final LinkedList removeRowControls(int rowIndex) {
		LinkedList removed = new LinkedList();
		Iterator iter = this.controls.iterator();
		while (iter.hasNext()) {
			IBillFormControl control = (IBillFormControl) iter.next();
			if (control.getTop() == rowIndex && !control.isBuddyControl()) {
				removed.add(control);
				if (control.getBuddyControl() != null) {
					removed.add(control.getBuddyControl());
				}
			}
		}

		// Removal runs as a second pass because removing from controls while its iterator is
		// walking it would break that iteration.
		iter = removed.iterator();
		while (iter.hasNext()) {
			IBillFormControl control = (IBillFormControl) iter.next();
			this.removeControl(control);
		}
		return removed;
	}

	/**
	 * Appends to the end of controls, so the original list order is not restored.
	 */
	public final void addControls(LinkedList removed) {
		Iterator iter = removed.iterator();
		while (iter.hasNext()) {
			IBillFormControl control = (IBillFormControl) iter.next();
			this.addControl(control);
		}
	}

	/**
	 * Column counterpart of removeRowControls, matching on the left index.
	 */
	public final LinkedList removeColumnControls(int colIndex) {
		LinkedList removed = new LinkedList();
		Iterator iter = this.controls.iterator();
		while (iter.hasNext()) {
			IBillFormControl control = (IBillFormControl) iter.next();
			if (control.getLeft() == colIndex && !control.isBuddyControl()) {
				removed.add(control);
				if (control.getBuddyControl() != null) {
					removed.add(control.getBuddyControl());
				}
			}
		}

		iter = removed.iterator();
		while (iter.hasNext()) {
			IBillFormControl control = (IBillFormControl) iter.next();
			this.removeControl(control);
		}
		return removed;
	}

	/**
	 * Resets all four cached values together when either the row or the column index falls outside
	 * the current grid.
	 */
	private void resetCache() {
		if (this.lastRow >= this.getRowCount() || this.lastColumn >= this.getColumnCount()) {
			this.lastColumn = -1;
			this.lastColumnSpan = -1;
			this.lastRow = -1;
			this.lastRowSpan = -1;
		}
	}

	/**
	 * Stores end offsets, where entry i is the sum of sizes 0 through i. Example: heights {10, 20,
	 * 5} give {10, 30, 35}. Unlike getRowsSum, sizes of 1.0 or less are included.
	 */
	public final void computePositions() {
		if (this.rowHeights != null && this.columnWidths != null) {
			this.rowPositions = new double[this.rowHeights.length];
			this.columnPositions = new double[this.columnWidths.length];
			this.rowPositions[0] = this.rowHeights[0];

			int i;
			for (i = 1; i < this.rowHeights.length; ++i) {
				this.rowPositions[i] = this.rowHeights[i] + this.rowPositions[i - 1];
			}

			this.columnPositions[0] = this.columnWidths[0];

			for (i = 1; i < this.columnWidths.length; ++i) {
				this.columnPositions[i] = this.columnWidths[i] + this.columnPositions[i - 1];
			}
		}

	}
}
