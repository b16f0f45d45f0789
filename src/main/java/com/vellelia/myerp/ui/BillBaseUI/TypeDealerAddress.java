/*
 * Holds one dealer address with its id, name, postal code, type, default flag and an array of
 * TypeDealerLinkMan entries.
 */
package com.vellelia.myerp.ui.BillBaseUI;

public class TypeDealerAddress {

	private int ID = 0;

	private String Name = "";

	private String PostalCode = "";

	/**
	 * lLinkManCount is kept apart from tDealerLinkMan, which starts null. Setting either one
	 * leaves the other unchanged.
	 */
	private int lLinkManCount = 0;

	private Boolean IsDef = false;

	private String AddressType = "";

	private TypeDealerLinkMan[] tDealerLinkMan = null;

	public void setID(int i) {
		this.ID = i;
	}

	public int getID() {
		return this.ID;
	}

	public void setName(String s) {
		this.Name = s;
	}

	public String getName() {
		return this.Name;
	}

	public void setPostalCode(String s) {
		this.PostalCode = s;
	}

	public String getPostalCode() {
		return this.PostalCode;
	}

	public void setLLinkManCount(int i) {
		this.lLinkManCount = i;
	}

	public int getLLinkManCount() {
		return this.lLinkManCount;
	}

	/**
	 * IsDef is a boxed Boolean and may be set to null.
	 */
	public void setIsDef(Boolean b) {
		this.IsDef = b;
	}

	public Boolean getIsDef() {
		return this.IsDef;
	}

	public void setAddressType(String s) {
		this.AddressType = s;
	}

	public String getAddressType() {
		return this.AddressType;
	}

	/**
	 * Stores the array reference itself, so the caller's later edits to it show through the
	 * getter.
	 */
	public void setTDealerLinkMan(TypeDealerLinkMan[] t) {
		this.tDealerLinkMan = t;
	}

	public TypeDealerLinkMan[] getTDealerLinkMan() {
		return this.tDealerLinkMan;
	}

}
