/*
 * Holds the planning attributes of one material for one order number. These are stock quantities,
 * lot sizes, outsourcing and dedication flags, fixed and variable lead times and a period count.
 * Every field is set through a plain setter with no checks, so BigDecimal fields stay null and
 * numeric fields stay zero until set.
 */
package com.vellelia.myerp.mid.mrp.algorithm;

import java.math.BigDecimal;

public class OrderMaterial {
	private String MaterialCode;
	private String OrderNo;
	private BigDecimal Inventory;
	private BigDecimal SafetyStock;
	private BigDecimal AssignedStock;
	private BigDecimal EcoLots;
	private BigDecimal IncLots;//批量
	private boolean isOutSource;
	private boolean isDedicate;
	/**
	 * The fixed lead time is a whole number, while the variable part is a double and may be
	 * fractional.
	 */
	private int FixLeadTime;
	private double VarLeadTime;
	/**
	 * Defaults to zero until setPeriods is called.
	 */
	private int Periods;
	  
	/**
	 * Reports only the code, order number, lead times and outsourcing flag, so quantities, lot
	 * sizes and the dedication flag never appear in this text.
	 */
	public String toString()
	{ 
		return "OrderMaterial [MaterialCode=" + MaterialCode + ", OrderNo=" + OrderNo + ", FixLeadTime=" + FixLeadTime + ", VarLeadTime=" + VarLeadTime + ", isOutSource=" + isOutSource + "]";
	}
	
	public void setMaterialCode(String MaterialCode) { this.MaterialCode = MaterialCode; }
	public String getMaterialCode() {return this.MaterialCode; }
	
	public void setOrderNo(String OrderNo) { this.OrderNo = OrderNo; }
	public String getOrderNo() {return this.OrderNo; }

	public void setInventory(BigDecimal Inventory) { this.Inventory = Inventory; }
	public BigDecimal getInventory() { return this.Inventory; }
	
	public void setAssignedStock(BigDecimal AssignedStock) { this.AssignedStock = AssignedStock; }
	public BigDecimal getAssignedStock() { return this.AssignedStock; }
	
	public void setSafetyStock(BigDecimal SafetyStock) { this.SafetyStock = SafetyStock; }
	public BigDecimal getSafetyStock() {return this.SafetyStock; }
	
	public void setEcoLots(BigDecimal EcoLots) { this.EcoLots = EcoLots; }
	public BigDecimal getEcoLots() {return this.EcoLots; }
	
	public void setIncLots(BigDecimal IncLots) { this.IncLots = IncLots; }
	public BigDecimal getIncLots() {return this.IncLots; }
	
	public void setisOutSource(boolean isOutSource) {this.isOutSource = isOutSource; }
	public boolean getisOutSource() {return this.isOutSource; }
	
	public void setisDedicate(boolean isDedicate) {this.isDedicate = isDedicate; }
	public boolean getisDedicate() {return this.isDedicate; }
	
	public void setFixLeadTime(int FixLeadTime) { this.FixLeadTime = FixLeadTime; }
	public int getFixLeadTime() {return this.FixLeadTime; }
	  
	public void setVarLeadTime(double VarLeadTime) { this.VarLeadTime = VarLeadTime; }
	public double getVarLeadTime() {return this.VarLeadTime; }
	
	public void setPeriods(int Periods) {this.Periods = Periods; }
	public int getPeriods() {return this.Periods; }
	
	  
}
