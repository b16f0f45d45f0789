/*
 * Holds one price book record: dealer and item ids, bill class, business type and essence enums,
 * discount settings, run and stop dates, a price and a current amount, each behind a getter and
 * setter. Nothing here relates the fields to each other; for example, RunDate is not checked to
 * fall before StopDate.
 */
package com.vellelia.myerp.ui.BillBaseUI;

import java.util.Date;

public class TypePriceBook {
	private int PBID=0;

    private int DealerID=0;

    private int ItemID=0;

    private int StockState=0;
    /**
     * The enum fields start null and must be set before readers switch on them, since a switch on
     * a null enum throws NullPointerException.
     */
    private EnumBillClass BillClass=null;
    private EnumBusinessType BussType=null;
    private EnumEssenceMode Essence=null;
    /**
     * PriceControl is a boxed Boolean that starts false and may be set to null.
     */
    private Boolean PriceControl=false;
    private String PTCode="";
    private EnumDiscountMode DCType=null;
    /**
     * The Date fields start null.
     */
    private Date RunDate=null;
    private Date StopDate=null;
    private EnumAmountSourceMode DCSource=null;
    /**
     * Price and CurAmount are boxed Double values starting at 0.0. A setter may store null, which
     * throws if unboxed to double.
     */
    private Double Price=0.0;
    private Date BillDate=null;
    private Double CurAmount=0.0;
    
	public void setPBID(int i){  
		  this.PBID=i;
	}
	public int getPBID(){  
		return this.PBID;
	}
	public void setDealerID(int i){  
		  this.DealerID=i;
	}
	public int getDealerID(){  
		return this.DealerID;
	}
	public void setItemID(int i){  
		  this.ItemID=i;
	}
	public int getItemID(){  
		return this.ItemID;
	}
	public void setStockState(int i){  
		  this.StockState=i;
	}
	public int getStockState(){  
		return this.StockState;
	}
	public void setBillClass(EnumBillClass b){  
		  this.BillClass=b;
	}
	public EnumBillClass getBillClass(){  
		return this.BillClass;
	}

	public void setBussType(EnumBusinessType e){  
		  this.BussType=e;
	}
	public EnumBusinessType getBussType(){  
		return this.BussType;
	}
	public void setEssence(EnumEssenceMode e){  
		  this.Essence=e;
	}
	public EnumEssenceMode getEssence(){  
		return this.Essence;
	}
	public void setPriceControl(Boolean b){  
		  this.PriceControl=b;
	}
	public Boolean getPriceControl(){  
		return this.PriceControl;
	}
	
	public void setPTCode(String i){  
		  this.PTCode=i;
	}
	public String getPTCode(){  
		return this.PTCode;
	}
	public void setDCType(EnumDiscountMode i){  
		  this.DCType=i;
	}
	public EnumDiscountMode getDCType(){  
		return this.DCType;
	}
	
	/**
	 * Stores the caller's Date object. Because java.util.Date is mutable, later changes to it by
	 * the caller alter this record too.
	 */
	public void setRunDate(Date d){  
		  this.RunDate=d;
	}
	public Date getRunDate(){  
		return this.RunDate;
	}
	public void setStopDate(Date d){  
		  this.StopDate=d;
	}
	public Date getStopDate(){  
		return this.StopDate;
	}
	public void setDCSource(EnumAmountSourceMode e){  
		  this.DCSource=e;
	}
	public EnumAmountSourceMode getDCSource(){  
		return this.DCSource;
	}
	public void setPrice(Double d){  
		  this.Price=d;
	}
	public Double getPrice(){  
		return this.Price;
	}
	public void setBillDate(Date d){  
		  this.BillDate=d;
	}
	public Date getBillDate(){  
		return this.BillDate;
	}
	public void setCurAmount(Double d){  
		  this.CurAmount=d;
	}
	public Double getCurAmount(){  
		return this.CurAmount;
	}
	
}
