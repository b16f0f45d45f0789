/*
 * Holds one record of planning settings as private fields, each read and written only through its
 * own getter and setter. Setters store whatever they receive with no range check, trimming or
 * copying, and getters return the stored value unchanged, so any validation has to happen in
 * callers. A new instance has 0 in every int field and null in every String and enum field until a
 * setter runs. No method reads another field or depends on call order, and nothing is
 * synchronized, so an instance shared between threads needs outside locking.
 */
package com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanData.GPlanData;

import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon.ELoadTactics;

/** 计划参数 */
public class TPlanConfig {

	/**
	 * Accessor names capitalise the whole field name, prefix letter included, so nID is reached
	 * through getNID and setNID. Renaming a field leaves its accessors as they were unless they
	 * are renamed too, and any caller that looks up these methods by name depends on that exact
	 * spelling.
	 */
	private int nID;
	private int nCorpID;
	private String sCode;
	private String sName;
	private String sForeignName;
	private int nCreateByID;
	/**
	 * Creation and update times are kept as plain strings that this class neither parses nor
	 * formats, so whatever text a caller stores is returned as is.
	 */
	private String sCreateTime;
	private int nUpdateByID;
	private String sUpdateTime;
	private int nStatus;
	private int nNodeType;
	private String sNotes;
	private String sForeignNotes;
	private String sMainDriver;
	private int nStorageType;
	/**
	 * Kept as an int rather than a boolean, so nothing here limits it to two values.
	 */
	private int nIsVirtual;
	/**
	 * Unlike the int fields around it, this holds an ELoadTactics enum constant. It is null until
	 * set, and a switch on getNLoadTactics() throws NullPointerException in that state.
	 */
	private ELoadTactics nLoadTactics;
	/**
	 * The three method settings are plain ints with no enum behind them in this class, so their
	 * setters accept any int, negatives included.
	 */
	private int nDemandMethod;
	private int nSupplyMethod;
	private int nSmoothMethod;

	/**
	 * The six process strings are independent slots. Nothing here runs or orders them, or requires
	 * a lower-numbered slot to be filled before a higher one.
	 */
	private String sPreProcess1;
	private String sPreProcess2;
	private String sPreProcess3;
	private String sPostProcess1;
	private String sPostProcess2;
	private String sPostProcess3;

	/**
	 * Each addin string is stored and returned as given, and no default text is supplied, so a
	 * slot that was never set stays null.
	 */
	private String sAddinDemand;
	private String sAddinSupply;
	private String sAddinSmooth;
	private String sAddinSerialCode;
	private String sAddinLeadTime;
	private String sAddinCheckItem;
	private String sAddinCalcItem;
	private String sAddinCalcDemand;
	private String sAddinCalcTable;
	private String sAddinCalcDetail;
	private String sAddinItemExplode;
	private String sAddinPlanStore;
	private String sAddinPushdown;
	
	/**
	 * Both counts default to 0 and are not checked against each other or against any lower bound.
	 * A caller that uses them as array sizes or loop limits has to handle 0 and negative values
	 * itself.
	 */
	private int nTimeSect;  //计划时段数
	private int nPlanPeriod;  //计划期间数
	
	public int getNID() {
		return nID;
	}

	public void setNID(int nID) {
		this.nID = nID;
	}

	public int getNCorpID() {
		return nCorpID;
	}

	public void setNCorpID(int nCorpID) {
		this.nCorpID = nCorpID;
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

	public void setNCreateByID(int nCreateByID) {
		this.nCreateByID = nCreateByID;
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

	public void setNUpdateByID(int nUpdateByID) {
		this.nUpdateByID = nUpdateByID;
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

	public String getSMainDriver() {
		return sMainDriver;
	}

	public void setSMainDriver(String sMainDriver) {
		this.sMainDriver = sMainDriver;
	}

	public int getNStorageType() {
		return nStorageType;
	}

	public void setNStorageType(int nStorageType) {
		this.nStorageType = nStorageType;
	}

	public int getNIsVirtual() {
		return nIsVirtual;
	}

	public void setNIsVirtual(int nIsVirtual) {
		this.nIsVirtual = nIsVirtual;
	}

	/**
	 * Returns the stored enum constant itself. Enum constants are singletons, so comparing the
	 * result with == is reliable.
	 */
	public ELoadTactics getNLoadTactics() {
		return nLoadTactics;
	}

	/**
	 * Accepts null, which returns the field to its unset state.
	 */
	public void setNLoadTactics(ELoadTactics nLoadTactics) {
		this.nLoadTactics = nLoadTactics;
	}

	public int getNDemandMethod() {
		return nDemandMethod;
	}

	public void setNDemandMethod(int nDemandMethod) {
		this.nDemandMethod = nDemandMethod;
	}

	public int getNSupplyMethod() {
		return nSupplyMethod;
	}

	public void setNSupplyMethod(int nSupplyMethod) {
		this.nSupplyMethod = nSupplyMethod;
	}

	public int getNSmoothMethod() {
		return nSmoothMethod;
	}

	public void setNSmoothMethod(int nSmoothMethod) {
		this.nSmoothMethod = nSmoothMethod;
	}

	public String getSPreProcess1() {
		return sPreProcess1;
	}

	public void setSPreProcess1(String sPreProcess1) {
		this.sPreProcess1 = sPreProcess1;
	}

	public String getSPreProcess2() {
		return sPreProcess2;
	}

	public void setSPreProcess2(String sPreProcess2) {
		this.sPreProcess2 = sPreProcess2;
	}

	public String getSPreProcess3() {
		return sPreProcess3;
	}

	public void setSPreProcess3(String sPreProcess3) {
		this.sPreProcess3 = sPreProcess3;
	}

	public String getSPostProcess1() {
		return sPostProcess1;
	}

	public void setSPostProcess1(String sPostProcess1) {
		this.sPostProcess1 = sPostProcess1;
	}

	public String getSPostProcess2() {
		return sPostProcess2;
	}

	public void setSPostProcess2(String sPostProcess2) {
		this.sPostProcess2 = sPostProcess2;
	}

	public String getSPostProcess3() {
		return sPostProcess3;
	}

	public void setSPostProcess3(String sPostProcess3) {
		this.sPostProcess3 = sPostProcess3;
	}

	public String getSAddinDemand() {
		return sAddinDemand;
	}

	public void setSAddinDemand(String sAddinDemand) {
		this.sAddinDemand = sAddinDemand;
	}

	public String getSAddinSupply() {
		return sAddinSupply;
	}

	public void setSAddinSupply(String sAddinSupply) {
		this.sAddinSupply = sAddinSupply;
	}

	public String getSAddinSmooth() {
		return sAddinSmooth;
	}

	public void setSAddinSmooth(String sAddinSmooth) {
		this.sAddinSmooth = sAddinSmooth;
	}

	public String getSAddinSerialCode() {
		return sAddinSerialCode;
	}

	public void setSAddinSerialCode(String sAddinSerialCode) {
		this.sAddinSerialCode = sAddinSerialCode;
	}

	public String getSAddinLeadTime() {
		return sAddinLeadTime;
	}

	public void setSAddinLeadTime(String sAddinLeadTime) {
		this.sAddinLeadTime = sAddinLeadTime;
	}

	public String getSAddinCheckItem() {
		return sAddinCheckItem;
	}

	public void setSAddinCheckItem(String sAddinCheckItem) {
		this.sAddinCheckItem = sAddinCheckItem;
	}

	public String getSAddinCalcItem() {
		return sAddinCalcItem;
	}

	public void setSAddinCalcItem(String sAddinCalcItem) {
		this.sAddinCalcItem = sAddinCalcItem;
	}

	public String getSAddinCalcDemand() {
		return sAddinCalcDemand;
	}

	public void setSAddinCalcDemand(String sAddinCalcDemand) {
		this.sAddinCalcDemand = sAddinCalcDemand;
	}

	public String getSAddinCalcTable() {
		return sAddinCalcTable;
	}

	public void setSAddinCalcTable(String sAddinCalcTable) {
		this.sAddinCalcTable = sAddinCalcTable;
	}

	public String getSAddinCalcDetail() {
		return sAddinCalcDetail;
	}

	public void setSAddinCalcDetail(String sAddinCalcDetail) {
		this.sAddinCalcDetail = sAddinCalcDetail;
	}

	public String getSAddinItemExplode() {
		return sAddinItemExplode;
	}

	public void setSAddinItemExplode(String sAddinItemExplode) {
		this.sAddinItemExplode = sAddinItemExplode;
	}

	public String getSAddinPlanStore() {
		return sAddinPlanStore;
	}

	public void setSAddinPlanStore(String sAddinPlanStore) {
		this.sAddinPlanStore = sAddinPlanStore;
	}

	public String getSAddinPushdown() {
		return sAddinPushdown;
	}

	public void setSAddinPushdown(String sAddinPushdown) {
		this.sAddinPushdown = sAddinPushdown;
	}

	public int getNTimeSect() {
		return nTimeSect;
	}

	public void setNTimeSect(int nTimeSect) {
		this.nTimeSect = nTimeSect;
	}

	/**
	 * Read independently of getNTimeSect(), since setting one of the two counts does not change
	 * the other.
	 */
	public int getNPlanPeriod() {
		return nPlanPeriod;
	}

	public void setNPlanPeriod(int nPlanPeriod) {
		this.nPlanPeriod = nPlanPeriod;
	}
	
}
