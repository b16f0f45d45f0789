/*
 * Holds text and CSV import and export entry points whose bodies only throw a BKException with the
 * message "@Deprecated", whatever arguments they get, so none of them reads or writes a file.
 */
package com.vellelia.myerp.billui.io;

import com.vellelia.myerp.billui.IBillViewerMgr;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.rowset.RowSet2XML;
import com.vellelia.myerp.exception.BKException;

public class ModTxtFile {
	
	/**
	 * One RowSet2XML instance, created when the class loads and shared by the class.
	 */
	static final RowSet2XML rowSetXML = new RowSet2XML();
	
	public static void importCSV(Env env, IBillViewerMgr viewerMgr, String sTableKey,
			String sFilePath, String sRule, String sLineExp,String sExp) throws Throwable{
		throw new BKException("@Deprecated");
	}

	public static void importFile(Env env, IBillViewerMgr viewerMgr, String sTableKey,
			String sFilePath, String sRule, String sLineExp, String sExp) throws Throwable{
		throw new BKException("@Deprecated");
		
		
	}

	public static void exportFile(IBillViewerMgr viewerMgr,BKRowSet rst, String sFilePath, String sRule, Env env) throws Throwable{
		throw new BKException("@Deprecated");
	}
	
}
