/*
 * Holds one case group detail entry: string fields that start empty and Boolean flags that start
 * false, each with a getter and setter.
 */
package com.vellelia.myerp.ui.BillBaseUI;

public class TypeCaseGroupDetail {
    private String Code="";
    private String Name="";
    private String ForeignName="";
    /**
     * The flags are boxed Boolean, so a setter can store null. Unboxing such a value into a
     * boolean throws NullPointerException.
     */
    private Boolean Status=false;
    private Boolean IsVisible=false;
    private Boolean CanOpt=false;
    /**
     * Trig and DataValue are free strings; nothing here checks or parses them.
     */
    private String Trig="";
    private String DataValue="";
    private Boolean IsUion=false;
    private String LaFixed="";
    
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
	public void setStatus(Boolean b){  
		  this.Status=b;
	}
	public Boolean getStatus(){  
		return this.Status;
	}
	public void setIsVisible(Boolean b){  
		  this.IsVisible=b;
	}
	public Boolean getIsVisible(){  
		return this.IsVisible;
	}
	public void setCanOpt(Boolean b){  
		  this.CanOpt=b;
	}
	public Boolean getCanOpt(){  
		return this.CanOpt;
	}
	public void setTrig(String s){  
		  this.Trig=s;
	}
	public String getTrig(){  
		return this.Trig;
	}
	public void setDataValue(String s){  
		  this.DataValue=s;
	}
	public String getDataValue(){  
		return this.DataValue;
	}
	/**
	 * Accepts null like the other Boolean setters.
	 */
	public void setIsUion(Boolean b){  
		  this.IsUion=b;
	}
	public Boolean getIsUion(){  
		return this.IsUion;
	}
	public void setLaFixed(String s){  
		  this.LaFixed=s;
	}
	public String getLaFixed(){  
		return this.LaFixed;
	}
}
