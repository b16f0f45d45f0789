/*
 * Holds one field's visibility and editability for a bill, keyed as table key, dot, field code. A
 * new instance is visible, not editable and has an empty key. TWFBillInfo clones its field list
 * through getDeepClone.
 */
package com.vellelia.myerp.workflow.property.object;

public class TFieldPermission {
	public TFieldPermission() {
	}

	/**
	 * 字段键值拼接方式 [表标识].[字段标识] : [MainTableKey].[Code]
	 */
	private String fieldKey = "";

	public String getFieldKey() {
		return this.fieldKey;
	}

	public void setFieldKey(String value) {
		this.fieldKey = value;
	}

	/**
	 * 是否可见
	 */
	private boolean visible = true;

	public boolean isVisible() {
		return this.visible;
	}

	public void setVisible(boolean value) {
		this.visible = value;
	}

	/**
	 * 是否可编辑
	 */
	private boolean editable = false;

	public boolean isEditable() {
		return this.editable;
	}

	public void setEditable(boolean value) {
		this.editable = value;
	}

	/**
	 * The key is a String and the flags are primitives, so copying the three values gives an
	 * independent copy.
	 */
	public TFieldPermission getDeepClone() {
		TFieldPermission t = new TFieldPermission();
		t.setEditable(this.editable);
		t.setFieldKey(this.fieldKey);
		t.setVisible(this.visible);
		return t;
	}
}
