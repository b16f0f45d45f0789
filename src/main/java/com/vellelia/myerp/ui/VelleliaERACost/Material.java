/*
 * Holds one material's id, code, name, cost type and indent method. These are set once in the
 * constructor and exposed only through getters, and Materials builds one per row of its query.
 */
package com.vellelia.myerp.ui.VelleliaERACost;

public class Material {
	private int Id;
	private String Name;
	private String Code;
	private CostType CostType;
	private IndentMethod IndentMethod;

	public Material(int iId, String sCode, String sName, CostType eCostType, IndentMethod eIndentMethod) {
		Id = iId;
		Code = sCode;
		Name = sName;
		CostType = eCostType;
		IndentMethod = eIndentMethod;
	}

	public int getId() {
		return Id;
	}
	public String getName() {
		return Name;
	}
	public String getCode() {
		return Code;
	}
	public CostType getCostType() {
		return CostType;
	}
	public IndentMethod getIndentMethod() {
		return IndentMethod;
	}
}
