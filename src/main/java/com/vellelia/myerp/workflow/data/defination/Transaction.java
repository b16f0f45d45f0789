/*
 * Rows that carry the transaction number tables stamp on insert and check on rollback.
 */
package com.vellelia.myerp.workflow.data.defination;

public interface Transaction {
	
	public int getTransactionID();
	
	public void setTransactionID(int transactionID);
}
