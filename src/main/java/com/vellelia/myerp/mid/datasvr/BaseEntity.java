package com.vellelia.myerp.mid.datasvr;

/**
 * A row of values addressed by column index, with the state flags the entity managers save by.
 */
public class BaseEntity {

	protected Object[] values;

	private boolean isNew = false;
	private boolean modified = false;
	private boolean deleted = false;

	protected BaseEntity() {
		super();
	}

	public Object[] getValues() {
		return values;
	}

	public void setValues(Object[] values) {
		this.values = values;
	}

	/**
	 * Marks the entity modified. An index of -1 (unknown column) is ignored.
	 */
	public void setValue(int index, Object dataValue) {
		if (index < 0) {
			return;
		}
		values[index] = dataValue;
		modified = true;
	}

	public Object getValue(int index) {
		if (index < 0) {
			return null;
		}
		return values[index];
	}

	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public boolean isUnchanged() {
		return !isNew && !modified && !deleted;
	}
}
