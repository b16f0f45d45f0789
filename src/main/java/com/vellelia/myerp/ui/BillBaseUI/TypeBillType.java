/*
 * Holds one bill type's settings: identity strings, four enum settings, int options and several
 * arrays of setup records, each read and written through a matching getter and setter. Each array
 * has its own count field that is set separately. Nothing here keeps a count equal to its array's
 * length, so callers must set both.
 */
package com.vellelia.myerp.ui.BillBaseUI;

public class TypeBillType {
    private int ID=0;
    private String Code="";
    private String Name="";
    private String ForeignName="";
    /**
     * The four enum fields start as null, not as a default constant, so readers must handle null
     * until a setter runs.
     */
    private EnumRuleStyle RuleType=null;
    private int RuleID=0;
    private EnumEssenceMode Essence=null;
    private EnumBusinessType BussType=null;
    private EnumBillClass BillClass=null;

    private int CaseGroupID=0;

    /**
     * Each count field in this class sits beside an array field and is stored apart from it. Every
     * array starts null while its count starts at 0.
     */
    private int ArrayCount=0;
    private TypeQuoteSetup[] ArrayQuoteSetup=null;

    private int PushCount=0;
    private TypeQuoteSetup[] ArrayPushSetup=null;

    private int CheckRuleCount=0;
    private TypeCheckRule[] ArrayCheckRule=null;

    /**
     * Like every int field in this class, this starts at 0 and any value is stored without a range
     * check.
     */
    private int DefStock=0;

    private int DefState=0;

    private int EnableStock=0;

    private int LevelStock=0;

    private int DefTaxIDType=0;

    private int EnableTax=0;

    private int AuditModifyCount=0;
    private TypeAuditModify[] ArrayAuditModify=null;

    private int SynchAuditTime=0;

    private int EnablePrintTime=0;

    private int CaseRowTrgCount=0;
    private BillCaseRowTrg[] CaseRowTrgs=null;

    private int CostEssence=0;

    private int CostSource=0;

    /**
     * BillKey starts as an empty string rather than null.
     */
    private String BillKey="";
    
	public void setID(int i){  
		  this.ID=i;
	}
	public int getID(){  
		return this.ID;
	}
	public void setCode(String s){  
		  this.Code=s;
	}
	public String getCode(){  
		return this.Code;
	}
	public void setName(String s){  
		  this.Name=s;
	}
	public String getName(){  
		return this.Name;
	}
	public void setForeignName(String s){  
		  this.ForeignName=s;
	}
	public String getForeignName(){  
		return this.ForeignName;
	}
	public void setRuleType(EnumRuleStyle i){  
		  this.RuleType=i;
	}
	public EnumRuleStyle getRuleType(){  
		return this.RuleType;
	}
	public void setRuleID(int i){  
		  this.RuleID=i;
	}
	public int getRuleID(){  
		return this.RuleID;
	}
	public void setEssence(EnumEssenceMode b){  
		  this.Essence=b;
	}
	public EnumEssenceMode getEssence(){  
		return this.Essence;
	}
	public void setBussType(EnumBusinessType e){  
		  this.BussType=e;
	}
	public EnumBusinessType getBussType(){  
		return this.BussType;
	}
	public void setBillClass(EnumBillClass e){  
		  this.BillClass=e;
	}
	public EnumBillClass getBillClass(){  
		return this.BillClass;
	}
	public void setCaseGroupID(int i){  
		  this.CaseGroupID=i;
	}
	public int getCaseGroupID(){  
		return this.CaseGroupID;
	}
	/**
	 * Setting a count does not touch the array. With ArrayCount 3 and a 2-element array, a loop
	 * bounded by the count would run past the end.
	 */
	public void setArrayCount(int i){  
		  this.ArrayCount=i;
	}
	public int getArrayCount(){  
		return this.ArrayCount;
	}
	/**
	 * Stores the caller's array reference itself, so later changes to its elements show through
	 * getArrayQuoteSetup. The getter also hands out that same array.
	 */
	public void setArrayQuoteSetup(TypeQuoteSetup[] i){  
		  this.ArrayQuoteSetup=i;
	}
	public TypeQuoteSetup[] getArrayQuoteSetup(){  
		return this.ArrayQuoteSetup;
	}
	public void setPushCount(int i){  
		  this.PushCount=i;
	}
	public int getPushCount(){  
		return this.PushCount;
	}
	/**
	 * Push setups reuse TypeQuoteSetup, the element type of the quote setup array.
	 */
	public void setArrayPushSetup(TypeQuoteSetup[] i){  
		  this.ArrayPushSetup=i;
	}
	public TypeQuoteSetup[] getArrayPushSetup(){  
		return this.ArrayPushSetup;
	}
	public void setCheckRuleCount(int i){  
		  this.CheckRuleCount=i;
	}
	public int getCheckRuleCount(){  
		return this.CheckRuleCount;
	}
	public void setArrayCheckRule(TypeCheckRule[] i){  
		  this.ArrayCheckRule=i;
	}
	public TypeCheckRule[] getArrayCheckRule(){  
		return this.ArrayCheckRule;
	}
	public void setDefStock(int i){  
		  this.DefStock=i;
	}
	public int getDefStock(){  
		return this.DefStock;
	}
	public void setDefState(int i){  
		  this.DefState=i;
	}
	public int getDefState(){  
		return this.DefState;
	}
	public void setEnableStock(int i){  
		  this.EnableStock=i;
	}
	public int getEnableStock(){  
		return this.EnableStock;
	}
	public void setLevelStock(int i){  
		  this.LevelStock=i;
	}
	public int getLevelStock(){  
		return this.LevelStock;
	}
	public void setDefTaxIDType(int i){  
		  this.DefTaxIDType=i;
	}
	public int getDefTaxIDType(){  
		return this.DefTaxIDType;
	}
	public void setEnableTax(int i){  
		  this.EnableTax=i;
	}
	public int getEnableTax(){  
		return this.EnableTax;
	}
	
	public void setAuditModifyCount(int i){  
		  this.AuditModifyCount=i;
	}
	public int getAuditModifyCount(){  
		return this.AuditModifyCount;
	}
	/**
	 * Does not change AuditModifyCount; callers set that to match the array length.
	 */
	public void setArrayAuditModify(TypeAuditModify[] i){  
		  this.ArrayAuditModify=i;
	}
	public TypeAuditModify[] getArrayAuditModify(){  
		return this.ArrayAuditModify;
	}
	public void setSynchAuditTime(int i){  
		  this.SynchAuditTime=i;
	}
	public int getSynchAuditTime(){  
		return this.SynchAuditTime;
	}
	public void setEnablePrintTime(int i){  
		  this.EnablePrintTime=i;
	}
	public int getEnablePrintTime(){  
		return this.EnablePrintTime;
	}
	public void setCaseRowTrgCount(int i){  
		  this.CaseRowTrgCount=i;
	}
	public int getCaseRowTrgCount(){  
		return this.CaseRowTrgCount;
	}
	/**
	 * Like the other array setters, this keeps the given reference and does not update
	 * CaseRowTrgCount.
	 */
	public void setCaseRowTrgs(BillCaseRowTrg[] i){  
		  this.CaseRowTrgs=i;
	}
	public BillCaseRowTrg[] getCaseRowTrgs(){  
		return this.CaseRowTrgs;
	}
	public void setCostEssence(int i){  
		  this.CostEssence=i;
	}
	public int getCostEssence(){  
		return this.CostEssence;
	}
	public void setCostSource(int i){  
		  this.CostSource=i;
	}
	public int getCostSource(){  
		return this.CostSource;
	}
	public void setBillKey(String s){  
		  this.BillKey=s;
	}
	public String getBillKey(){  
		return this.BillKey;
	}
}
