package com.vellelia.myerp.billmeta;

import java.util.Date;

/**
 * A numbering rule (CP_ObjectRule) while a number is made: its segments (type, length and
 * characters of each), the current, start and step points and how zeros are filled.
 */
public class TypeNoSetting extends XMLPropertyBagObject {

	private static final long serialVersionUID = 1L;

	private Integer id = Integer.valueOf(-1);
	private String code = "";
	private String name = "";
	private Integer curPoint = Integer.valueOf(0);
	private Integer startPoint = Integer.valueOf(0);
	private Integer stepPoint = Integer.valueOf(1);
	private EnumZeroMode zeroMode;
	private Date lastUpdate;
	private Integer ruleCount = Integer.valueOf(0);
	private EnumRuleType[] ruleType;
	private Integer[] ruleLen;
	private String[] ruleChar;

	public TypeNoSetting() {
	}

	public Integer getID() {
		return id;
	}

	public void setID(Integer id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getCurPoint() {
		return curPoint;
	}

	public void setCurPoint(Integer curPoint) {
		this.curPoint = curPoint;
	}

	public Integer getStartPoint() {
		return startPoint;
	}

	public Integer getStepPoint() {
		return stepPoint;
	}

	public EnumZeroMode getZeroMode() {
		return zeroMode;
	}

	public void setZeroMode(EnumZeroMode zeroMode) {
		this.zeroMode = zeroMode;
	}

	public Date getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(Date lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public Integer getRuleCount() {
		return ruleCount;
	}

	public void setRuleCount(Integer ruleCount) {
		this.ruleCount = ruleCount;
	}

	public EnumRuleType[] getRuleType() {
		return ruleType;
	}

	public void setRuleType(EnumRuleType[] ruleType) {
		this.ruleType = ruleType;
	}

	public Integer[] getRuleLen() {
		return ruleLen;
	}

	public void setRuleLen(Integer[] ruleLen) {
		this.ruleLen = ruleLen;
	}

	public String[] getRuleChar() {
		return ruleChar;
	}

	public void setRuleChar(String[] ruleChar) {
		this.ruleChar = ruleChar;
	}

	public void setID(int id) {
		this.id = Integer.valueOf(id);
	}

	public void setCurPoint(int curPoint) {
		this.curPoint = Integer.valueOf(curPoint);
	}

	public void setStartPoint(int startPoint) {
		this.startPoint = Integer.valueOf(startPoint);
	}

	public void setStepPoint(int stepPoint) {
		this.stepPoint = Integer.valueOf(stepPoint);
	}

	@Override
	public String getMetaName() {
		return "TypeNoSetting";
	}
}
