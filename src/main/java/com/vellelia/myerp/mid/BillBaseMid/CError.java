/*
 * Collects error messages one per CRLF-ended line and counts each add; init starts a fresh report
 * whose title line is not counted as an error.
 */
package com.vellelia.myerp.mid.BillBaseMid;

public class CError {

	CError() {
	}

	private Integer ErrTimes;
	private String ErrString;

	{
		ErrTimes = 0;
		ErrString = "";
	}

	public void init(String sErrTitle) {
		clear();
		this.ErrString = sErrTitle + "\r\n";
	}

	public void add(String sErrString) {
		this.ErrTimes += 1;
		this.ErrString += sErrString + "\r\n";
	}

	public void clear() {
		this.ErrTimes = 0;
		this.ErrString = "";
	}

	public Boolean getHasError() {
		return this.ErrTimes > 0;
	}

	public String getErrorString() {
		return this.ErrString;
	}
}
