/*
 * Per-row change flags plus the cursor position given at creation. The getters combine the raw
 * flags: a row both inserted and deleted counts as neither insert, delete, changed nor valid.
 */
package com.vellelia.myerp.common.rowset;

class RowProperty {

	int cursorPos;

	boolean isInsert = false;

	boolean isModified = false;

	boolean isDeleted = false;

	boolean isValid = true;

	/**
	 * A new row starts valid with no insert, modify or delete flag set.
	 */
	public RowProperty(int pos) {
		cursorPos = pos;
	}

	public static RowProperty createInsertRow(int pos) {
		RowProperty rp = new RowProperty(pos);
		rp.setInsert(true);
		return rp;
	}

	int getPos() {
		return cursorPos;
	}

	public boolean isInsert() {
		return !isDeleted && isInsert;
		
	}

	/**
	 * already insert ,but also deleted so just exlude from rowset
	 */
	public boolean isInsertDelete() {

		return isDeleted && isInsert;
	}

	public boolean isDelete() {
		return isDeleted && !isInsert;
	}

	public boolean isChanged() {
		if (isInsertDelete())
			return false;
		return isInsert || isModified || isDeleted;

	}

	/**
	 * True only for rows not inserted here that were modified or deleted.
	 */
	public boolean isUpdateDeleteDB() {
		return !isInsert && (isModified || isDeleted);
	}

	public void setInsert(boolean rhs) {
		isInsert = rhs;
	}

	public void setDeleted(boolean rhs) {
		isDeleted = rhs;
	}

	public void setModified(boolean isModifyed) {
		this.isModified = isModifyed;
	}

	public boolean isValid() {
		if(isInsertDelete()) 
					return false;
		return isValid;
	}

	public void setValid(boolean isValid) {
		this.isValid = isValid;
	}
}
