/*
 * Declares an error record for a control: message text with set, get and remove, an internal flag,
 * and an integer type whose named value ERROR_TYPE_Normal is 0.
 */
package com.vellelia.myerp.billform.intf;

public interface IBillFormErrorInfo {

	public final static int ERROR_TYPE_Normal = 0;

	public void setError(String error);
	
	public void removeError();
	
	public String getError();

	public void setInternalError(boolean isInternal);

	public boolean isInternalError();
	
	public void setErrorType(int errorType);
	
	public int getErrorType();
}
