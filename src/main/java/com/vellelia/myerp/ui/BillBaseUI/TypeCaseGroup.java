/*
 * Holds a case group's code and names together with an array of TypeCaseGroupDetail entries, and
 * keeps the detail count in a separate field.
 */
package com.vellelia.myerp.ui.BillBaseUI;

public class TypeCaseGroup {
    private String Code="";
    private String Name="";
    private String ForeignName="";
    private TypeCaseGroupDetail[] Detail=null;
    private int DetailCount=0;
    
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
	/**
	 * Stores the array reference as given and leaves DetailCount unchanged, so the two must be set
	 * together.
	 */
	public void setDetail(TypeCaseGroupDetail[] i){  
		  this.Detail=i;
	}
	public TypeCaseGroupDetail[] getDetail(){  
		return this.Detail;
	}
	public void setDetailCount(int i){  
		  this.DetailCount=i;
	}
	public int getDetailCount(){  
		return this.DetailCount;
	}
	
}
