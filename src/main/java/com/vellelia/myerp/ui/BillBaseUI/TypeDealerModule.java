/*
 * Holds dealer-level ids and request strings together with an array of TypeDealerAddress. Each
 * address in turn holds a TypeDealerLinkMan array, so one object carries two levels of nesting:
 * addresses and their link men.
 */
package com.vellelia.myerp.ui.BillBaseUI;

public class TypeDealerModule {
	   private int DealerID=0;

	    private int PayConditionID=0;

	    private String OutRequest="";

	    private String InvoiceRequest="";


	    private String SendRequest="";

	    /**
	     * IDealerID is a separate field from DealerID; setting one leaves the other unchanged.
	     */
	    private int IDealerID=0;

	    /**
	     * lAdrCount is stored apart from tDealerAddress and is not updated when the array is set.
	     */
	    private int lAdrCount=0;

	    private TypeDealerAddress[] tDealerAddress=null;
	    
		public void setDealerID(int i){  
			  this.DealerID=i;
		}
		public int getDealerID(){  
			return this.DealerID;
		}
		public void setPayConditionID(int i){  
			  this.PayConditionID=i;
		}
		public int getPayConditionID(){  
			return this.PayConditionID;
		}
		public void setOutRequest(String s){  
			  this.OutRequest=s;
		}
		public String getOutRequest(){  
			return this.OutRequest;
		}
		public void setInvoiceRequest(String s){  
			  this.InvoiceRequest=s;
		}
		public String getInvoiceRequest(){  
			return this.InvoiceRequest;
		}
		public void setSendRequest(String s){  
			  this.SendRequest=s;
		}
		public String getSendRequest(){  
			return this.SendRequest;
		}
		public void setIDealerID(int i){  
			  this.IDealerID=i;
		}
		public int getIDealerID(){  
			return this.IDealerID;
		}
		public void setLAdrCount(int i){  
			  this.lAdrCount=i;
		}
		public int getLAdrCount(){  
			return this.lAdrCount;
		}
		/**
		 * Keeps the given array reference, not a copy.
		 */
		public void setTDealerAddress(TypeDealerAddress[] t){  
			  this.tDealerAddress=t;
		}
		public TypeDealerAddress[] getTDealerAddress(){  
			return this.tDealerAddress;
		}
}
