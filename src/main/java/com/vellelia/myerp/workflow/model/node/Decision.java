/*
 * Branching node that reads and writes its judge condition type, its condition text and a
 * fork-model flag as XML attributes of its element. Through JudgeCondition it exposes a single
 * virtual property named judge, whose text describes the condition type and condition together.
 */
package com.vellelia.myerp.workflow.model.node;

import com.vellelia.myerp.billmeta.dom.DomHelper;
import com.vellelia.myerp.workflow.model.enums.JudgeConditionType;
import com.vellelia.myerp.workflow.model.enums.NodeType;
import com.vellelia.myerp.workflow.model.enums.WFEnumDomHelper;
import com.vellelia.myerp.workflow.model.virtualproperty.JudgeCondition;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Decision extends Node implements JudgeCondition {
	private static final long serialVersionUID = 1L;
	private JudgeConditionType judgeConditionType = JudgeConditionType.ON_NODE;
	private String judgeCondition = "";

	/**
	 * Boxed flag; after setIsForkModel(null), writeProperties throws NullPointerException when it
	 * unboxes the value.
	 */
	private Boolean isForkModel = false;

	public Decision() {
		super();
	}

	public void readProfile(Document doc, Element node) {
		super.readProfile(doc, node);

		// Absent attributes fall back to ON_NODE and an empty condition, the same defaults
		// writeProperties uses.
		this.judgeConditionType = WFEnumDomHelper.readAttribute(node, "JudgeConditionType", JudgeConditionType.ON_NODE);
		this.judgeCondition = DomHelper.readAttribute(node, "JudgeCondition", "");
		
		// The attribute name starts lowercase here and in writeProperties, so both spellings must
		// change together.
		this.isForkModel = DomHelper.readAttribute(node, "isForkModel", false);
	}

	public void writeProperties(Document doc, Element node) {
		super.writeProperties(doc, node);

		WFEnumDomHelper.writeAttribute(node, "JudgeConditionType", this.judgeConditionType, JudgeConditionType.ON_NODE, true);
		DomHelper.writeAttribute(node, "JudgeCondition", this.judgeCondition, "", true);
		
		DomHelper.writeAttribute(node, "isForkModel", this.isForkModel.booleanValue(), false, true);
	}

	public NodeType getNodeType() {
		return NodeType.Decision;
	}

	public JudgeConditionType getJudgeConditionType() {
		return this.judgeConditionType;
	}

	public void setJudgeConditionType(JudgeConditionType value) {
		this.judgeConditionType = value;
	}

	public String getJudgeCondition() {
		return this.judgeCondition;
	}

	public void setJudgeCondition(String value) {
		this.judgeCondition = value;
	}
	
	public void setIsForkModel(Boolean isForkModel) {
		this.isForkModel = isForkModel;
	}

	public Boolean getIsForkModel() {
		return this.isForkModel;
	}

	public String getTagName() {
		return "Decision";
	}
	
    /**
     * virtualProperty returns this static array itself, so every Decision shares it and any change
     * made through it is seen by all.
     */
    private static final String[] virtualPropertyNames = { "judge" }; 
    
    public String[] virtualProperty() {
    	return virtualPropertyNames;
    }
    
    /**
     * virtualName is ignored, so any name yields the judge description.
     */
    public String virtualPropertyToString(String virtualName) {
		return judgeConditionToString();
	}
    
    public String judgeConditionToString(){
		// Builds a label with a Chinese prefix before the condition type, then a comma, then a
		// second prefix before the condition text; the type part uses the enum's string form.
		return "判定条件类型:" + this.getJudgeConditionType()+","+"判定条件:" + this.getJudgeCondition();
	}    

}
