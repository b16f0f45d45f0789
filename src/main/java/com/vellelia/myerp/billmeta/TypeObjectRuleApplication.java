package com.vellelia.myerp.billmeta;

/**
 * How the code of a business object (ObjectKey) is numbered: by a fixed rule (DirectRuleID) or
 * by the rule of its type, looked up in TypeRuleTypeTableName.
 */
public class TypeObjectRuleApplication extends XMLPropertyBagObject {

	private static final long serialVersionUID = 1L;

	private String objectKey = "";
	private String objectCodeFieldKey = "";
	private EnumRuleStyle objectRuleStyle;
	private String typeRuleTypeFieldKey = "";
	private String typeRuleTypeTableName = "";
	private String typeRuleTypeFieldName = "";
	private String typeRuleIDFieldName = "";
	private int directRuleID;

	public TypeObjectRuleApplication() {
	}

	public String getObjectKey() {
		return objectKey;
	}

	public void setObjectKey(String objectKey) {
		this.objectKey = objectKey;
	}

	public String getObjectCodeFieldKey() {
		return objectCodeFieldKey;
	}

	public void setObjectCodeFieldKey(String objectCodeFieldKey) {
		this.objectCodeFieldKey = objectCodeFieldKey;
	}

	public EnumRuleStyle getObjectRuleStyle() {
		return objectRuleStyle;
	}

	public void setObjectRuleStyle(EnumRuleStyle objectRuleStyle) {
		this.objectRuleStyle = objectRuleStyle;
	}

	public String getTypeRuleTypeFieldKey() {
		return typeRuleTypeFieldKey;
	}

	public void setTypeRuleTypeFieldKey(String typeRuleTypeFieldKey) {
		this.typeRuleTypeFieldKey = typeRuleTypeFieldKey;
	}

	public String getTypeRuleTypeTableName() {
		return typeRuleTypeTableName;
	}

	public void setTypeRuleTypeTableName(String typeRuleTypeTableName) {
		this.typeRuleTypeTableName = typeRuleTypeTableName;
	}

	public String getTypeRuleTypeFieldName() {
		return typeRuleTypeFieldName;
	}

	public void setTypeRuleTypeFieldName(String typeRuleTypeFieldName) {
		this.typeRuleTypeFieldName = typeRuleTypeFieldName;
	}

	public String getTypeRuleIDFieldName() {
		return typeRuleIDFieldName;
	}

	public void setTypeRuleIDFieldName(String typeRuleIDFieldName) {
		this.typeRuleIDFieldName = typeRuleIDFieldName;
	}

	public int getDirectRuleID() {
		return directRuleID;
	}

	public void setDirectRuleID(int directRuleID) {
		this.directRuleID = directRuleID;
	}

	@Override
	public String getMetaName() {
		return "TypeObjectRuleApplication";
	}
}
