/*
 * Maps a bill column to a reserved column, with a description and an integer column type. It is
 * cloned field by field and shown by its bill column alone.
 */
package com.vellelia.myerp.billui.bpm.element.node.property;

public class TReservedBillColumn {
	private String billColumn;
	private String reservedColumn;
	private String description;
	/**
	 * Both constructors leave this at -1, and the no-argument constructor also leaves all three
	 * strings null.
	 */
	private int columnType = -1;

	public TReservedBillColumn() {

	}

	public TReservedBillColumn(String billColumn, String reservedColumn, String description) {
		this.billColumn = billColumn;
		this.reservedColumn = reservedColumn;
		this.description = description;
	}

	public String getBillColumn() {
		return billColumn;
	}

	public void setBillColumn(String billColumn) {
		this.billColumn = billColumn;
	}

	public String getReservedColumn() {
		return reservedColumn;
	}

	public void setReservedColumn(String reservedColumn) {
		this.reservedColumn = reservedColumn;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getColumnType() {
		return columnType;
	}

	public void setColumnType(int columnType) {
		this.columnType = columnType;
	}
	
	/**
	 * Copies all four fields into a new instance, including a null bill column or a columnType
	 * still at -1.
	 */
	public TReservedBillColumn getDeepClone() {
		TReservedBillColumn clone = new TReservedBillColumn();
		clone.setBillColumn(this.billColumn);
		clone.setColumnType(this.columnType);
		clone.setDescription(this.description);
		clone.setReservedColumn(this.reservedColumn);
		return clone;
	}

	@Override
	public String toString() {
		// Only the bill column is shown, so the reserved column collection prints a column with no
		// bill column set as [null].
		return this.billColumn;
	}
}
