/*
 * Holds one check rule: a code, a name, the rule text with its description, and an int UseFor that
 * starts at 0.
 */
package com.vellelia.myerp.ui.BillBaseUI;

public class TypeCheckRule {
    private String Code="";
    private String Name="";
    private String Rule="";
    private String RuleDescription="";
    private int UseFor=0;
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
	/**
	 * The rule text is stored as a plain string; nothing here checks or evaluates it.
	 */
	public void setRule(String s){  
		  this.Rule=s;
	}
	public String getRule(){  
		return this.Rule;
	}
	public void setRuleDescription(String s){  
		  this.RuleDescription=s;
	}
	public String getRuleDescription(){  
		return this.RuleDescription;
	}
	public void setUseFor(int i){  
		  this.UseFor=i;
	}
	public int getUseFor(){  
		return this.UseFor;
	}
    
    

}
