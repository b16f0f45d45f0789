/*
 * Maps a bill column to a reserved column, with a description and a numeric column type. The
 * three-argument constructor fills the strings, and the no-argument one leaves them null.
 * getDeepClone copies all four values.
 */
package com.vellelia.myerp.workflow.property.object;

public class TReservedBillColumn {
	public TReservedBillColumn() {
	}

	/**
	 * The column type is not a parameter, so it stays -1 after this constructor and has to be set
	 * through setColumnType.
	 */
	public TReservedBillColumn(String _billColumn, String _reservedColumn, String _desc) {
		this.billColumn = _billColumn;
		this.reservedColumn = _reservedColumn;

		this.description = _desc;
	}

	/**
	 * 单据字段
	 */
	private String billColumn;

	public String getBillColumn() {
		return this.billColumn;
	}

	public void setBillColumn(String value) {
		this.billColumn = value;
	}

	/**
	 * 保留字段
	 */
	private String reservedColumn;

	public String getReservedColumn() {
		return this.reservedColumn;
	}

	public void setReservedColumn(String value) {
		this.reservedColumn = value;
	}

	/**
	 * 描述
	 */
	private String description;

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String value) {
		this.description = value;
	}

	/**
	 * 1周期性服务-开始时间 2周期性服务-结束时间
	 */
	private int columnType = -1;

	public int getColumnType() {
		return this.columnType;
	}

	public void setColumnType(int value) {
		this.columnType = value;
	}

	public TReservedBillColumn getDeepClone() {
		TReservedBillColumn t = new TReservedBillColumn();
		t.setBillColumn(this.billColumn);
		t.setColumnType(this.columnType);
		t.setDescription(this.description);
		t.setReservedColumn(this.reservedColumn);
		return t;
	}

	public String toString() {
		// Only the bill column is returned, so an instance built with the no-argument constructor
		// returns null here.
		return this.billColumn;
	}

}
