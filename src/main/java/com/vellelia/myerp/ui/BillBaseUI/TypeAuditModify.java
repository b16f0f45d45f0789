/*
 * Holds a single string value, empty until set, behind a getter and setter.
 */
package com.vellelia.myerp.ui.BillBaseUI;

public class TypeAuditModify {
	private String AuditModify="";
	
	public void setAuditModify(String s){  
		  this.AuditModify=s;
	}
	public String getAuditModify(){  
		return this.AuditModify;
	}
}
