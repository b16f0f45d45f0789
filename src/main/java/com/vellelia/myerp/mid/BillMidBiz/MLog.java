/*
 * Plain public-field holder for one log record; its string fields default to empty.
 */
package com.vellelia.myerp.mid.BillMidBiz;

public class MLog {  

	public String Message = "";

	public int UserID;

	public int CorpID;

	public String SubSysCode = "";

	public int LogType;

	public String Second = "";

	public String Client = "";

}
