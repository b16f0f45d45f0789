/*
 * Holds one link man entry of the kind kept in a dealer address: id, name, work and mobile phones,
 * e-mail, net link and a default flag.
 */
package com.vellelia.myerp.ui.BillBaseUI;

public class TypeDealerLinkMan {
	private int ID=0;

    /**
     * The string fields all start empty rather than null, so they can be read without a null check
     * until a setter stores null.
     */
    private String Name="";

    private String WorkPhone="";

    private String MobilePhone="";

    private String EMail="";

    private String NetLink="";

    private Boolean IsDef=false;

    public void setID(int i){  
		  this.ID=i;
	}
	public int getID(){  
		return this.ID;
	}
	public void setName(String s){  
		  this.Name=s;
	}
	public String getName(){  
		return this.Name;
	}
	public void setWorkPhone(String s){
	      this.WorkPhone=s;
	}
	public String getWorkPhone(){  
		return this.WorkPhone;
	}
    public void setMobilePhone(String s){  
		  this.MobilePhone=s;
	}
	public String getMobilePhone(){  
		return this.MobilePhone;
	}
	public void setEMail(String s){  
		  this.EMail=s;
	}
	public String getEMail(){  
		return this.EMail;
	}
	public void setNetLink(String s){  
		  this.NetLink=s;
	}
	public String getNetLink(){  
		return this.NetLink;
	}
	/**
	 * Boxed Boolean; it starts false but accepts null.
	 */
	public void setIsDef(Boolean b){  
		  this.IsDef=b;
	}
	public Boolean getIsDef(){  
		return this.IsDef;
	}
}
