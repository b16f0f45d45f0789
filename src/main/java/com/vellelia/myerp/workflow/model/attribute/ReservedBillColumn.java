/*
 * Maps a bill column to a reserved column, with an optional description, as one entry of a
 * workflow definition. The three string values are read from and written to attributes of a single
 * element through DomHelper, with empty strings as defaults. The constructors let code build
 * entries directly without XML. toString renders the mapping as billColumn=reservedColumn.
 */
package com.vellelia.myerp.workflow.model.attribute;

import com.vellelia.myerp.billmeta.dom.DomHelper;
import com.vellelia.myerp.workflow.model.util.WFElement;
import com.vellelia.myerp.workflow.uiclient.chart.elementui.INodeUIFacade;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ReservedBillColumn implements WFElement {
	private String billColumn;
	private String reservedColumn;
	private String description;
	/**
	 * Not handled by readProfile or writeProperties, so its value lives in memory only; it starts
	 * at -1.
	 */
	public int columnType = -1;

	public void readProfile(Document _doc, Element domSelf) {
		this.billColumn = DomHelper.readAttribute(domSelf, "BillColumn", "");
		this.reservedColumn = DomHelper.readAttribute(domSelf, "ReservedColumn", "");
		this.description = DomHelper.readAttribute(domSelf, "Description", "");
	}

	public void readCollection(Document _doc, Element domSelf) {
		
	}

	public void readProperties(Document _doc, Element domSelf) {
		this.readProfile(_doc, domSelf);
	}

	public void writeProperties(Document _doc, Element domSelf) {
		DomHelper.writeAttribute(domSelf, "BillColumn", this.billColumn, "", true);
		DomHelper.writeAttribute(domSelf, "ReservedColumn", this.reservedColumn, "", true);
		DomHelper.writeAttribute(domSelf, "Description", this.description, "", true);
	}

	public ReservedBillColumn() {
		
	}

	/**
	 * description stays null here, unlike an entry loaded by readProfile, which gets an empty
	 * string.
	 */
	public ReservedBillColumn(String billColumn, String reservedColumn) {
		this.billColumn = billColumn;
		this.reservedColumn = reservedColumn;
	}

	public ReservedBillColumn(String billColumn, String reservedColumn, String description) {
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

	/**
	 * For example bill column AMOUNT and reserved column COL1 give AMOUNT=COL1; columns left unset
	 * by the no-argument constructor print as null.
	 */
	public String toString() {
		return billColumn + "=" + reservedColumn;
	}

	public void doGenerateUI(INodeUIFacade facade) {
		
	}

	public void doModifyBeforeSave() {
		
	}

	public String getTagName() {
		return "ReservedBillColumn";
	}

}
