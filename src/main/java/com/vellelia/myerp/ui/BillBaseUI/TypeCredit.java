/*
 * Holds a credit type, a value of any type, a passed flag, a demand amount and a description, each
 * with a getter and setter.
 */
package com.vellelia.myerp.ui.BillBaseUI;

public class TypeCredit {
	   /**
	    * No field has an initializer: the object references start null and DemandValue starts at
	    * 0.0.
	    */
	   private EnumCreditType CreditType;
	    private Object CreditValue;
	    private Boolean Passed;
	    private double DemandValue;
	    private String Depiction;
		public void setCreditType(EnumCreditType e){  
			  this.CreditType=e;
		}
		public EnumCreditType getCreditType(){  
			return this.CreditType;
		}
		/**
		 * CreditValue is typed Object, so readers must cast it back to whatever type was stored.
		 */
		public void setCreditValue(Object o){  
			  this.CreditValue=o;
		}
		public Object getCreditValue(){  
			return this.CreditValue;
		}
		public void setPassed(Boolean b){  
			  this.Passed=b;
		}
		public Boolean getPassed(){  
			return this.Passed;
		}
		public void setDemandValue(double d){  
			  this.DemandValue=d;
		}
		public double getDemandValue(){  
			return this.DemandValue;
		}
		public void setDepiction(String s){  
			  this.Depiction=s;
		}
		public String getDepiction(){  
			return this.Depiction;
		}


	    

	    
}
