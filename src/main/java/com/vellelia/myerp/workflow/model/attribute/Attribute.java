/*
 * Holds one workflow attribute definition: where its value comes from (source type, bill and
 * field), its data type, how it is initialised, and where it is written back (feedback type, bill
 * and field). readProperties delegates to readProfile, which fills every field from a same-named
 * XML attribute on the element and uses a fallback when the attribute is absent. writeProperties
 * writes the same twelve fields back under the same attribute names, so the two methods must stay
 * in step. readCollection, doGenerateUI and doModifyBeforeSave have empty bodies, so this element
 * has no child collections and no UI or pre-save work.
 */
package com.vellelia.myerp.workflow.model.attribute;

import com.vellelia.myerp.billmeta.dom.DomHelper;
import com.vellelia.myerp.workflow.model.enums.FeedbackType;
import com.vellelia.myerp.workflow.model.enums.SourceType;
import com.vellelia.myerp.workflow.model.enums.WFEnumDomHelper;
import com.vellelia.myerp.workflow.model.util.WFElement;
import com.vellelia.myerp.workflow.uiclient.chart.elementui.INodeUIFacade;

import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Attribute implements WFElement, Serializable
{
	public Attribute()
	{
	}

	private String name = "";
	private String description = "";
	/**
	 * GlobalBill is both the initial value here and the fallback readProfile uses when SourceType
	 * is missing.
	 */
	private SourceType sourceType = SourceType.GlobalBill;
	private String sourceBill = "";
	private String sourceField = "";
	private String dataType = "";
	private int initValueType = 0;
	private String initValueTypeDef = "";
	private String initValue = "";
	/**
	 * The initial value here is GlobalBill, but readProfile falls back to NoFeedback. A freshly
	 * constructed Attribute and one read from an element without a FeedbackType attribute
	 * therefore end up with different feedback types.
	 */
	private FeedbackType feedbackType = FeedbackType.GlobalBill;
	private String feedbackBill = "";
	private String feedbackField = "";

	private static final long serialVersionUID = 1L;

	/*--- profile methods begin ---*/

	@Override
	public void readProfile(Document doc, Element element)
	{
		// Each field is overwritten on every read, so values set before the call are lost even
		// when the attribute is absent.
		name = DomHelper.readAttribute(element, "Name", "");
		description = DomHelper.readAttribute(element, "Description", "");
		sourceType = WFEnumDomHelper.readAttribute(element, "SourceType", SourceType.GlobalBill);
		// These two attribute names are spelled in lower camel case, unlike the others, and
		// writeProperties uses the same spelling; both sides must change together or values will
		// not round-trip.
		sourceBill = DomHelper.readAttribute(element, "sourceBill", "");
		sourceField = DomHelper.readAttribute(element, "sourceField", "");
		dataType = DomHelper.readAttribute(element, "DataType", "");
		// Read as an int with 0 as the fallback, the same value the field starts with and the
		// default passed on write.
		initValueType = DomHelper.readAttribute(element, "InitValueType", 0);
		initValueTypeDef = DomHelper.readAttribute(element, "InitValueTypeDef", "");
		initValue = DomHelper.readAttribute(element, "InitValue", "");
		feedbackType = WFEnumDomHelper.readAttribute(element, "FeedbackType", FeedbackType.NoFeedback);
		feedbackBill = DomHelper.readAttribute(element, "FeedbackBill", "");
		feedbackField = DomHelper.readAttribute(element, "FeedbackField", "");
	}

	@Override
	public void readCollection(Document doc, Element element)
	{
	}

	@Override
	public void readProperties(Document doc, Element element)
	{
		this.readProfile(doc, element);
	}

	@Override
	public void writeProperties(Document doc, Element element)
	{
		// The fourth argument on each call repeats the fallback readProfile uses for that
		// attribute, so writing and then reading returns the same values.
		DomHelper.writeAttribute(element, "Name", name, "", true);
		DomHelper.writeAttribute(element, "Description", description, "", true);
		WFEnumDomHelper.writeAttribute(element, "SourceType", sourceType, SourceType.GlobalBill, true);
		DomHelper.writeAttribute(element, "sourceBill", sourceBill, "", true);
		DomHelper.writeAttribute(element, "sourceField", sourceField, "", true);
		DomHelper.writeAttribute(element, "DataType", dataType, "", true);
		DomHelper.writeAttribute(element, "InitValueType", initValueType, 0, true);
		DomHelper.writeAttribute(element, "InitValueTypeDef", initValueTypeDef, "", true);
		DomHelper.writeAttribute(element, "InitValue", initValue, "", true);
		// The default passed here is NoFeedback, matching readProfile's fallback rather than the
		// field's GlobalBill initializer.
		WFEnumDomHelper.writeAttribute(element, "FeedbackType", feedbackType, FeedbackType.NoFeedback, true);
		DomHelper.writeAttribute(element, "FeedbackBill", feedbackBill, "", true);
		DomHelper.writeAttribute(element, "FeedbackField", feedbackField, "", true);
	}

	/*--- profile methods end ---*/

	/*--- get set methods begin ---*/

	public String getName()
	{
		return this.name;
	}

	public void setName(String newName)
	{
		this.name = newName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSourceBill()
	{
		return this.sourceBill;
	}

	public void setSourceBill(String newSourceBill)
	{
		this.sourceBill = newSourceBill;
	}

	public String getSourceField()
	{
		return this.sourceField;
	}

	public void setSourceField(String newSourceField)
	{
		this.sourceField = newSourceField;
	}

	public String getDataType()
	{
		return this.dataType;
	}

	public void setDataType(String newDataType)
	{
		this.dataType = newDataType;
	}

	public String getInitValue()
	{
		return this.initValue;
	}

	public void setInitValue(String value)
	{
		this.initValue = value;
	}

	public String getFeedbackBill()
	{
		return this.feedbackBill;
	}

	public void setFeedbackBill(String newFeedbackBill)
	{
		this.feedbackBill = newFeedbackBill;
	}

	public String getFeedbackField()
	{
		return this.feedbackField;
	}

	public void setFeedbackField(String newFeedbackField)
	{
		this.feedbackField = newFeedbackField;
	}

	public void setInitValueType(int value)
	{
		this.initValueType = value;
	}

	public int getInitValueType()
	{
		return initValueType;
	}

	public void setInitValueTypeDef(String value)
	{
		this.initValueTypeDef = value;
	}

	public String getInitValueTypeDef()
	{
		return this.initValueTypeDef;
	}

	public String toString()
	{
		// Only the name is shown; the source, feedback and initial-value settings are left out.
		return "name=" + name + "";
	}

	public void setSourceType(SourceType value)
	{
		this.sourceType = value;
	}

	public SourceType getSourceType()
	{
		return this.sourceType;
	}

	public void setFeedbackType(FeedbackType value)
	{
		this.feedbackType = value;
	}

	public FeedbackType getFeedbackType()
	{
		return this.feedbackType;
	}

	/*--- get set methods end ---*/

	
	/*--- WFElemen api begin ---*/

	@Override
	public String getTagName()
	{
		// The element tag name under which this object is written and recognised.
		return "Attribute";
	}

	@Override
	public void doGenerateUI(INodeUIFacade movenodeuifacade)
	{

	}

	@Override
	public void doModifyBeforeSave()
	{

	}

	/*--- WFElemen api end ---*/

}
