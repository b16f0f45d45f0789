/*
 * Holds one corporation account wrap's identity, period and closure data, plus three module flags.
 * Setting the ID reloads the flags at once: setID calls AppendModuleUse, which runs one
 * CP_CorporationAccountWrap query per flag through GetUse, using the env field and the new ID.
 * Only the Env constructor stores an env; the other two call setID with env unset.
 */
package com.vellelia.myerp.ui.VelleliaERACost;

import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;

import java.util.Date;

public class CorpAw {
	private Env env;
	private int ID;
	private String Code;
	private String Name;
	private Period Period;
	private int AccountClosure;
	private Date AccountClosureDate;
	private boolean ToManage;
	private boolean ConsignmentStock;
	private boolean CommissionSale;
	
	public CorpAw(Env env) {
		this.env = env;
	}
	
	public CorpAw() {
		this.setID(-1);
		this.setCode("");
		this.setName("");
	}
	
	/**
	 * setID runs the flag queries before Code and Name are set, which is enough because the
	 * queries read only the ID.
	 */
	public CorpAw(int ID,String Code,String Name) {
		this.setID(ID);
		this.setCode(Code);
		this.setName(Name);
	}
	
	
	public void setID(int iD) {
		ID = iD;
		
		AppendModuleUse();
	}

	public int getID() {
		return ID;
	}
	
	public void setCode(String code) {
		Code = code;
	}

	public String getCode() {
		return Code;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getName() {
		return Name;
	}

	public void setPeriod(Period period) {
		Period = period;
	}

	public Period getPeriod() {
		return Period;
	}

	public void setAccountClosure(int accountClosure) {
		AccountClosure = accountClosure;
	}

	public int getAccountClosure() {
		return AccountClosure;
	}

	public void setAccountClosureDate(Date accountClosureDate) {
		AccountClosureDate = accountClosureDate;
	}

	public Date getAccountClosureDate() {
		return AccountClosureDate;
	}

	public void setToManage(boolean toManage) {
		ToManage = toManage;
	}

	public boolean getToManage() {
		return ToManage;
	}

	public void setConsignmentStock(boolean consignmentStock) {
		ConsignmentStock = consignmentStock;
	}

	public boolean getConsignmentStock() {
		return ConsignmentStock;
	}

	public void setCommissionSale(boolean commissionSale) {
		CommissionSale = commissionSale;
	}

	public boolean getCommissionSale() {
		return CommissionSale;
	}

	/**
	 * True only when the column holds 1. Any exception, from the query or the read, yields false,
	 * so a failure looks the same as the module being off.
	 */
	private boolean GetUse(String sKey)
	{
		BKRowSet oDT = null;

		try
		{
			oDT = UIGlobal.Query("select " + sKey + " from CP_CorporationAccountWrap where ID=" + this.getID(),env);
			return (oDT.bkGetInt(sKey) == 1);
		}
		catch (Throwable ex)
		{
			return false;
		}
	}

	public void AppendModuleUse()
	{
		this.setToManage(GetUse("ToManage"));
        this.setConsignmentStock(GetUse("ConsignmentStock"));
        this.setCommissionSale(GetUse("CommissionSale"));
	}
	
	/**
	 * Code "01" and name "Main" give "01 Main".
	 */
	public String GetCaption()
	{
	    return this.getCode() + " " + this.getName();
	}

}
