package com.vellelia.myerp.billui.bpm.element.node.property;

import com.vellelia.myerp.workflow.model.enums.TimeOutParticpatorType;
import com.vellelia.myerp.workflow.model.enums.TimeOutTimeType;

/**
 * Timeout settings for one workflow node. Every field has a default, so a fresh instance is fully
 * populated: disabled, WorkDay units, all amounts zero and empty strings.
 */
public class TTimeOut {
    private String caption = "";
    public String getCaption() { return caption; }
    public void setCaption(String caption) { this.caption = caption; }

	/**
	 * This is a boxed Boolean, so the setter also accepts null. Callers that unbox
	 * getTimeOutEnable() depend on it holding a value.
	 */
	private Boolean timeOutEnable = false;
	private TimeOutTimeType timeOutTimeType = TimeOutTimeType.WorkDay;
	private int timeOutYear = 0;
	private int timeOutMon = 0;
	private int timeOutWeek = 0;
	private int timeOutDay = 0;
	private int timeOutWorkday = 0;
	private int timeOutSecond = 0;

	private TimeOutParticpatorType timeOutParticpatorType = TimeOutParticpatorType.Random;
	private String timeOutParticpatorFormula = "";

	private String timeOutTrigger = "";

    /**
     * This defaults to 1, unlike the other int amounts, which start at 0.
     */
    private int timeOutBinaryResult= 1;
    private String timeOutUserInfo= "";
	
	public Boolean getTimeOutEnable() {
		return timeOutEnable;
	}
	public void setTimeOutEnable(Boolean timeOutEnable) {
		this.timeOutEnable = timeOutEnable;
	}
	public TimeOutTimeType getTimeOutTimeType() {
		return timeOutTimeType;
	}
	public void setTimeOutTimeType(TimeOutTimeType timeOutTimeType) {
		this.timeOutTimeType = timeOutTimeType;
	}
	public int getTimeOutYear() {
		return timeOutYear;
	}
	public void setTimeOutYear(int timeOutYear) {
		this.timeOutYear = timeOutYear;
	}
	public int getTimeOutMon() {
		return timeOutMon;
	}
	public void setTimeOutMon(int timeOutMon) {
		this.timeOutMon = timeOutMon;
	}
	public int getTimeOutWeek() {
		return timeOutWeek;
	}
	public void setTimeOutWeek(int timeOutWeek) {
		this.timeOutWeek = timeOutWeek;
	}
	public int getTimeOutDay() {
		return timeOutDay;
	}
	public void setTimeOutDay(int timeOutDay) {
		this.timeOutDay = timeOutDay;
	}
	public int getTimeOutWorkday() {
		return timeOutWorkday;
	}
	public void setTimeOutWorkday(int timeOutWorkday) {
		this.timeOutWorkday = timeOutWorkday;
	}
	public int getTimeOutSecond() {
		return timeOutSecond;
	}
	public void setTimeOutSecond(int timeOutSecond) {
		this.timeOutSecond = timeOutSecond;
	}
	public TimeOutParticpatorType getTimeOutParticpatorType() {
		return timeOutParticpatorType;
	}
	public void setTimeOutParticpatorType(TimeOutParticpatorType timeOutParticpatorType) {
		this.timeOutParticpatorType = timeOutParticpatorType;
	}
	public String getTimeOutParticpatorFormula() {
		return timeOutParticpatorFormula;
	}
	public void setTimeOutParticpatorFormula(String timeOutParticpatorFormula) {
		this.timeOutParticpatorFormula = timeOutParticpatorFormula;
	}
	public String getTimeOutTrigger() {
		return timeOutTrigger;
	}
	public void setTimeOutTrigger(String timeOutTrigger) {
		this.timeOutTrigger = timeOutTrigger;
	}
    public int getTimeOutBinaryResult() {
        return timeOutBinaryResult;
    }
    public void setTimeOutBinaryResult(int timeOutBinaryResult) {
        this.timeOutBinaryResult = timeOutBinaryResult;
    }
    public String getTimeOutUserInfo() {
        return timeOutUserInfo;
    }
    public void setTimeOutUserInfo(String timeOutUserInfo) {
        this.timeOutUserInfo = timeOutUserInfo;
    }
    /**
     * Copies every field except caption, so the clone keeps an empty caption. Enums and Strings
     * are immutable, so sharing their references is enough for a full copy. A new field needs its
     * own line here, or clones silently fall back to its default.
     */
    public TTimeOut getDeepClone() {
        TTimeOut new_TimeOut= new TTimeOut();

        new_TimeOut.setTimeOutBinaryResult(this.getTimeOutBinaryResult());
        new_TimeOut.setTimeOutDay(this.getTimeOutDay());
        new_TimeOut.setTimeOutEnable(this.getTimeOutEnable());
        new_TimeOut.setTimeOutMon(this.getTimeOutMon());
        new_TimeOut.setTimeOutParticpatorFormula(this.getTimeOutParticpatorFormula());
        new_TimeOut.setTimeOutParticpatorType(this.getTimeOutParticpatorType());
        new_TimeOut.setTimeOutSecond(this.getTimeOutSecond());
        new_TimeOut.setTimeOutTimeType(this.getTimeOutTimeType());
        new_TimeOut.setTimeOutTrigger(this.getTimeOutTrigger());
        new_TimeOut.setTimeOutUserInfo(this.getTimeOutUserInfo());
        new_TimeOut.setTimeOutWeek(this.getTimeOutWeek());
        new_TimeOut.setTimeOutWorkday(this.getTimeOutWorkday());
        new_TimeOut.setTimeOutYear(this.getTimeOutYear());
        
        return new_TimeOut;
    }

    @Override
    public String toString(){
        StringBuilder str=new StringBuilder();
        str.append(timeOutEnable);
        str.append(":");
        str.append(timeOutTimeType);
        str.append(",");
        str.append(timeOutParticpatorType);
        
        return str.toString();
    }
}
