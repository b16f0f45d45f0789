/*
 * Gathers the timeout settings of a workflow element: an enable flag, a time type, separate year,
 * month, week, day, workday and second amounts, a handler type and its formula, a trigger formula,
 * a binary result value, front-end state text, an index, a caption, an action type, a list of
 * custom information and an active flag. Each value is a plain field behind its own getter and
 * setter. getDeepClone and toString read only some of these fields.
 */
package com.vellelia.myerp.workflow.property.object;

import com.vellelia.myerp.workflow.model.enums.TimeOutActionType;
import com.vellelia.myerp.workflow.model.enums.TimeOutParticpatorType;
import com.vellelia.myerp.workflow.model.enums.TimeOutTimeType;

import java.util.ArrayList;
import java.util.List;

/**
 * 工作流超时设置
 *
 */
public class TTimeOut {
	public TTimeOut() {

	}

	/**
	 * 是否启用超时机制
	 */
	private Boolean timeOutEnable = false;

	public Boolean getTimeOutEnable() {
		return this.timeOutEnable;
	}

	/**
	 * The field is a boxed Boolean, so null is stored as given, and toString would then print
	 * "null" in front of the colon.
	 */
	public void setTimeOutEnable(Boolean value) {
		this.timeOutEnable = value;
	}

	/**
	 * 超时时间类型，工作日、自然日
	 */
	private TimeOutTimeType timeOutTimeType = TimeOutTimeType.WorkDay;

	public TimeOutTimeType getTimeOutTimeType() {
		return this.timeOutTimeType;
	}

	public void setTimeOutTimeType(TimeOutTimeType value) {
		this.timeOutTimeType = value;
	}

	/**
	 * 超时年
	 */
	private int timeOutYear = 0;

	public int getTimeOutYear() {
		return this.timeOutYear;
	}

	/**
	 * The year, month, week, day, workday and second amounts are stored independently, start at 0
	 * and accept any int, negatives included.
	 */
	public void setTimeOutYear(int value) {
		this.timeOutYear = value;
	}

	/**
	 * 超时月
	 */
	private int timeOutMon = 0;

	public int getTimeOutMon() {
		return this.timeOutMon;
	}

	public void setTimeOutMon(int value) {
		this.timeOutMon = value;
	}

	/**
	 * 超时周
	 */
	private int timeOutWeek = 0;

	public int getTimeOutWeek() {
		return this.timeOutWeek;
	}

	public void setTimeOutWeek(int value) {
		this.timeOutWeek = value;
	}

	/**
	 * 超时日
	 */
	private int timeOutDay = 0;

	public int getTimeOutDay() {
		return this.timeOutDay;
	}

	public void setTimeOutDay(int value) {
		this.timeOutDay = value;
	}

	/**
	 * 超时工作日
	 */
	private int timeOutWorkday = 0;

	public int getTimeOutWorkday() {
		return this.timeOutWorkday;
	}

	public void setTimeOutWorkday(int value) {
		this.timeOutWorkday = value;
	}

	/**
	 * 超时秒数
	 */
	private int timeOutSecond = 0;

	public int getTimeOutSecond() {
		return this.timeOutSecond;
	}

	public void setTimeOutSecond(int value) {
		this.timeOutSecond = value;
	}

	/**
	 * 超时处理人，当前处理人、随机处理人、自定义表达式
	 */
	private TimeOutParticpatorType timeOutParticpatorType = TimeOutParticpatorType.Random;

	public TimeOutParticpatorType getTimeOutParticpatorType() {
		return this.timeOutParticpatorType;
	}

	/**
	 * The handler type starts as Random, and the formula paired with it starts as an empty string.
	 */
	public void setTimeOutParticpatorType(TimeOutParticpatorType value) {
		this.timeOutParticpatorType = value;
	}

	/**
	 * 超时处理人公式
	 */
	private String timeOutParticpatorFormula = "";

	public String getTimeOutParticpatorFormula() {
		return this.timeOutParticpatorFormula;
	}

	public void setTimeOutParticpatorFormula(String value) {
		this.timeOutParticpatorFormula = value;
	}

	/**
	 * 消耗时间公式
	 */
	private String timeOutTrigger = "";

	public String getTimeOutTrigger() {
		return this.timeOutTrigger;
	}

	public void setTimeOutTrigger(String value) {
		this.timeOutTrigger = value;
	}

	/**
	 * 时间控制二进制值
	 */
	private int timeOutBinaryResult = 1;

	public int getTimeOutBinaryResult() {
		return this.timeOutBinaryResult;
	}

	/**
	 * Starts at 1, while every duration amount starts at 0.
	 */
	public void setTimeOutBinaryResult(int value) {
		this.timeOutBinaryResult = value;
	}

	/**
	 * 用户的定义数据，给前台进行状态保持使用
	 */
	private String timeOutUserInfo = "";

	public String getTimeOutUserInfo() {
		return this.timeOutUserInfo;
	}

	public void setTimeOutUserInfo(String value) {
		this.timeOutUserInfo = value;
	}

	/**
	 * The clone receives the thirteen values set below. The index, caption, action type, custom
	 * list, active flag and second formula are not copied, so the clone keeps the defaults set by
	 * its field initializers.
	 */
	public TTimeOut getDeepClone() {
		TTimeOut t = new TTimeOut();
		t.setTimeOutBinaryResult(this.timeOutBinaryResult);
		t.setTimeOutDay(this.timeOutDay);
		t.setTimeOutEnable(this.timeOutEnable);
		t.setTimeOutMon(this.timeOutMon);
		t.setTimeOutParticpatorFormula(this.timeOutParticpatorFormula);
		t.setTimeOutParticpatorType(this.timeOutParticpatorType);
		t.setTimeOutSecond(this.timeOutSecond);
		t.setTimeOutTimeType(this.timeOutTimeType);
		t.setTimeOutTrigger(this.timeOutTrigger);
		t.setTimeOutUserInfo(this.timeOutUserInfo);
		t.setTimeOutWeek(this.timeOutWeek);
		t.setTimeOutWorkday(this.timeOutWorkday);
		t.setTimeOutYear(this.timeOutYear);
		return t;
	}

	/**
	 * A fresh instance prints false, a colon, the WorkDay time type, a comma and the Random
	 * handler type.
	 */
	public String toString() {
		return this.timeOutEnable + ":" + this.timeOutTimeType + "," + this.timeOutParticpatorType;
	}

	/**
	 * 超时节点列标
	 */
	private int index = -1;

	public int getIndex() {
		return this.index;
	}

	/**
	 * Starts at -1 until it is set.
	 */
	public void setIndex(int value) {
		this.index = value;
	}

	/**
	 * 标题
	 */
	private String caption = "";

	public String getCaption() {
		return this.caption;
	}

	public void setCaption(String value) {
		this.caption = value;
	}

	/**
	 * 超时执行的操作
	 */
	private TimeOutActionType timeOutActionType = TimeOutActionType.UpdateWorkitem;

	public TimeOutActionType getTimeOutActionType() {
		return this.timeOutActionType;
	}

	public void setTimeOutActionType(TimeOutActionType value) {
		this.timeOutActionType = value;
	}

	/**
	 * 自定义超时信息集合
	 */
	private List customInfoCollection = new ArrayList();

	/**
	 * Returns the live raw-typed list, so elements a caller adds land in this object.
	 */
	public List getCustomInfoCollection() {
		return this.customInfoCollection;
	}

	public void setCustomInfoCollection(List value) {
		// Only the reference is stored. Passing null makes the getter return null.
		this.customInfoCollection = value;
	}

	/**
	 * 超时监控标记
	 */
	private boolean timeOutActive = true;

	public boolean isTimeOutActive() {
		return this.timeOutActive;
	}

	public void setTimeOutActive(boolean value) {
		// This flag starts true, while timeOutEnable starts false, and the two are set
		// independently.
		this.timeOutActive = value;
	}

	/**
	 * 在流程测试平台上直接输入超时时间
	 */
	private String timeOutSecondFormula = "";

	public String getTimeOutSecondFormula() {
		return this.timeOutSecondFormula;
	}

	public void setTimeOutSecondFormula(String value) {
		this.timeOutSecondFormula = value;
	}

}
