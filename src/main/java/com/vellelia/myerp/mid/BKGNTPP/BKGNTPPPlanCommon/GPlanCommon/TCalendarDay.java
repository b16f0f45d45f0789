/*
 * Holds one calendar day record as plain fields with getters and setters that do no checks;
 * mdlAutoCode.AutoCodeReadRstToTCalendarDay fills every field from the rowset column of the same
 * name, such as CalendarID into nCalendarID, so the object carries exactly what the row held.
 */
package com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon;

import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.EDayType;

public class TCalendarDay
{
	private int nID;
	private int nCorpID ; 
	private String sCode;
	private String sName;
	private String sForeignName; 
	private int nCreateByID;
	/**
	 * Creation and update times are kept as the text read from the CreateTime and UpdateTime
	 * columns, not as date types.
	 */
	private String sCreateTime;
	private int nUpdateByID;
	private String sUpdateTime;
	/**
	 * Status is the raw integer from the Status column, unlike TItemInfo, where mdlAutoCode
	 * converts it to EDictRecStatus, so it cannot be handed to GPlanCommon.DictIsValid directly.
	 */
	private int nStatus;
	private int nNodeType;
	private String sNotes;
	private String sForeignNotes;
	/**
	 * Links the day to its calendar by ID; nothing here checks that such a calendar exists.
	 */
	private int nCalendarID;
	/**
	 * Set from the DayType column through EDayType.valueOf during the rowset read, the only field
	 * converted to an enum.
	 */
	private EDayType nDayType; 
	public int getNID() {
		return nID;
	}
	public void setNID(int nId) {
		this.nID = nId;
	}
	public int getNCorpID() {
		return nCorpID;
	}
	public void setNCorpID(int nCorpId) {
		this.nCorpID = nCorpId;
	}
	public String getSCode() {
		return sCode;
	}
	public void setSCode(String sCode) {
		this.sCode = sCode;
	}
	public String getSName() {
		return sName;
	}
	public void setSName(String sName) {
		this.sName = sName;
	}
	public String getSForeignName() {
		return sForeignName;
	}
	public void setSForeignName(String sForeignName) {
		this.sForeignName = sForeignName;
	}
	public int getNCreateByID() {
		return nCreateByID;
	}
	public void setNCreateByID(int nCreateById) {
		this.nCreateByID = nCreateById;
	}
	public String getSCreateTime() {
		return sCreateTime;
	}
	public void setSCreateTime(String sCreateTime) {
		this.sCreateTime = sCreateTime;
	}
	public int getNUpdateByID() {
		return nUpdateByID;
	}
	public void setNUpdateByID(int nUpdateById) {
		this.nUpdateByID = nUpdateById;
	}
	public String getSUpdateTime() {
		return sUpdateTime;
	}
	public void setSUpdateTime(String sUpdateTime) {
		this.sUpdateTime = sUpdateTime;
	}
	public int getNStatus() {
		return nStatus;
	}
	public void setNStatus(int nStatus) {
		this.nStatus = nStatus;
	}
	
	public int getNNodeType() {
		return nNodeType;
	}
	public void setNNodeType(int nNodeType) {
		this.nNodeType = nNodeType;
	}
	public String getSNotes() {
		return sNotes;
	}
	public void setSNotes(String sNotes) {
		this.sNotes = sNotes;
	}
	public String getSForeignNotes() {
		return sForeignNotes;
	}
	public void setSForeignNotes(String sForeignNotes) {
		this.sForeignNotes = sForeignNotes;
	}
	public int getNCalendarID() {
		return nCalendarID;
	}
	public void setNCalendarID(int nCalendarId) {
		this.nCalendarID = nCalendarId;
	}
	public EDayType getNDayType() {
		return nDayType;
	}
	public void setNDayType(EDayType nDayType) {
		this.nDayType = nDayType;
	}
}
