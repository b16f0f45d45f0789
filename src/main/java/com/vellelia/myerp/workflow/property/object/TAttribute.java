/*
 * Describes one attribute: its name and description, where its value comes from (source type, bill
 * and field), its data type and initial-value settings, and where it is fed back (feedback type,
 * bill and field). All string fields start empty and both type fields start at GlobalBill, so a
 * new instance holds no null until a setter passes one. getDeepClone builds a fresh TAttribute and
 * copies all twelve fields through the setters.
 */
package com.vellelia.myerp.workflow.property.object;

import com.vellelia.myerp.workflow.model.enums.FeedbackType;
import com.vellelia.myerp.workflow.model.enums.SourceType;

public class TAttribute {
	private String name = "";
	private String description = "";
	/**
	 * Source and feedback types both default to GlobalBill and are set independently.
	 */
	private SourceType sourceType = SourceType.GlobalBill;
	private String sourceBill = "";
	private String sourceField = "";
	private String dataType = "";
	private int initValueType = 0;
	private String initValueTypeDef = "";
	private String initValue = "";
	private FeedbackType feedbackType = FeedbackType.GlobalBill;
	private String feedbackBill = "";
	private String feedbackField = "";

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public SourceType getSourceType() {
		return this.sourceType;
	}

	public void setSourceType(SourceType sourceType) {
		this.sourceType = sourceType;
	}

	public String getSourceBill() {
		return this.sourceBill;
	}

	public void setSourceBill(String sourceBill) {
		this.sourceBill = sourceBill;
	}

	public String getSourceField() {
		return this.sourceField;
	}

	public void setSourceField(String sourceField) {
		this.sourceField = sourceField;
	}

	public String getDataType() {
		return this.dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public int getInitValueType() {
		return this.initValueType;
	}

	public void setInitValueType(int initValueType) {
		this.initValueType = initValueType;
	}

	public String getInitValueTypeDef() {
		return this.initValueTypeDef;
	}

	public void setInitValueTypeDef(String initValueTypeDef) {
		this.initValueTypeDef = initValueTypeDef;
	}

	public String getInitValue() {
		return this.initValue;
	}

	public void setInitValue(String initValue) {
		this.initValue = initValue;
	}

	public FeedbackType getFeedbackType() {
		return this.feedbackType;
	}

	public void setFeedbackType(FeedbackType feedbackType) {
		this.feedbackType = feedbackType;
	}

	public String getFeedbackBill() {
		return this.feedbackBill;
	}

	public void setFeedbackBill(String feedbackBill) {
		this.feedbackBill = feedbackBill;
	}

	public String getFeedbackField() {
		return this.feedbackField;
	}

	public void setFeedbackField(String feedbackField) {
		this.feedbackField = feedbackField;
	}
	
	/**
	 * One level is deep enough here: the fields are strings, an int and enum values, so copying
	 * them means later setter calls on the clone never change this instance.
	 */
	public TAttribute getDeepClone(){
		TAttribute attrInst = new TAttribute();
		
		// Getter calls and direct field reads are mixed; both give the same values because the
		// getters only return the fields, so the order of these calls does not matter.
		attrInst.setDataType(this.getDataType());
		attrInst.setDescription(this.getDescription());
		attrInst.setFeedbackBill(this.getFeedbackBill());
		attrInst.setFeedbackField(this.getFeedbackField());
		attrInst.setFeedbackType(this.getFeedbackType());
		attrInst.setInitValue(this.initValue);
		attrInst.setInitValueType(this.initValueType);
		attrInst.setInitValueTypeDef(this.initValueTypeDef);
		attrInst.setName(this.name);
		attrInst.setSourceBill(this.sourceBill);
		attrInst.setSourceField(this.sourceField);
		attrInst.setSourceType(this.sourceType);
		
		return attrInst;
	}

}
