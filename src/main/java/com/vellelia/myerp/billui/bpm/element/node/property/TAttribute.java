package com.vellelia.myerp.billui.bpm.element.node.property;

import com.vellelia.myerp.workflow.model.enums.FeedbackType;
import com.vellelia.myerp.workflow.model.enums.SourceType;

/**
 * Holds one attribute of a workflow node: a name and description, a source type, bill and field, a
 * data type, initial value settings, and a feedback type, bill and field. Every field has a
 * non-null default, and getDeepClone copies them all into a new instance.
 */
public class TAttribute {
	private String name = "";
	private String description = "";
	/**
	 * Both type fields start at GlobalBill and the strings start empty, so getters return an empty
	 * string rather than null until a setter stores null.
	 */
	private SourceType sourceType = SourceType.GlobalBill;
	private String sourceBill = "";
	private String sourceField = "";
	private String dataType = "";
	/**
	 * Starts at 0; setInitValueType stores any int, with no range check.
	 */
	private int initValueType = 0;
	private String initValueTypeDef = "";
	private String initValue = "";
	private FeedbackType feedbackType = FeedbackType.GlobalBill;
	private String feedbackBill = "";
	private String feedbackField = "";

	public TAttribute() {

	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public SourceType getSourceType() {
		return sourceType;
	}

	public void setSourceType(SourceType sourceType) {
		this.sourceType = sourceType;
	}

	public String getSourceBill() {
		return sourceBill;
	}

	public void setSourceBill(String sourceBill) {
		this.sourceBill = sourceBill;
	}

	public String getSourceField() {
		return sourceField;
	}

	public void setSourceField(String sourceField) {
		this.sourceField = sourceField;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public int getInitValueType() {
		return initValueType;
	}

	public void setInitValueType(int initValueType) {
		this.initValueType = initValueType;
	}

	public String getInitValueTypeDef() {
		return initValueTypeDef;
	}

	public void setInitValueTypeDef(String initValueTypeDef) {
		this.initValueTypeDef = initValueTypeDef;
	}

	public String getInitValue() {
		return initValue;
	}

	public void setInitValue(String initValue) {
		this.initValue = initValue;
	}

	public FeedbackType getFeedbackType() {
		return feedbackType;
	}

	public void setFeedbackType(FeedbackType feedbackType) {
		this.feedbackType = feedbackType;
	}

	public String getFeedbackBill() {
		return feedbackBill;
	}

	public void setFeedbackBill(String feedbackBill) {
		this.feedbackBill = feedbackBill;
	}

	public String getFeedbackField() {
		return feedbackField;
	}

	public void setFeedbackField(String feedbackField) {
		this.feedbackField = feedbackField;
	}

	/**
	 * Copies all twelve fields one by one into a fresh instance. Every field is a string, an enum
	 * constant or an int, so changing the clone through its setters never alters this attribute. A
	 * field added to the class must also be copied here, or clones carry its default instead.
	 */
	public TAttribute getDeepClone() {
		TAttribute clone = new TAttribute();
		clone.setDataType(this.getDataType());
		clone.setDescription(this.getDescription());
		clone.setFeedbackBill(this.getFeedbackBill());
		clone.setFeedbackField(this.getFeedbackField());
		clone.setFeedbackType(this.getFeedbackType());
		clone.setInitValue(this.initValue);
		clone.setInitValueType(this.initValueType);
		clone.setInitValueTypeDef(this.initValueTypeDef);
		clone.setName(this.name);
		clone.setSourceBill(this.sourceBill);
		clone.setSourceField(this.sourceField);
		clone.setSourceType(this.sourceType);
		return clone;
	}
}
