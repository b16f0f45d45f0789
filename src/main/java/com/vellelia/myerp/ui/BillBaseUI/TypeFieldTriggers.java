/*
 * Holds one field trigger definition: an int id, a code, a name, a foreign name and a rule string,
 * all starting at 0 or empty.
 */
package com.vellelia.myerp.ui.BillBaseUI;

public class TypeFieldTriggers {

	private int ID=0;

    private String Code="";

    private String Name="";

    private String ForeignName="";

    private String Rule="";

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
	/**
	 * The rule is kept as a plain string; nothing here parses or runs it.
	 */
	public void setRule(String s){  
		  this.Rule=s;
	}
	public String getRule(){  
		return this.Rule;
	}
}
