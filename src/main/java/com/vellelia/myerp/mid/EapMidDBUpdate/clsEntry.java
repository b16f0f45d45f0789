/*
 * Fixed-result entry points for a version check and an update start: CheckVersion always returns
 * false and leaves its reference parameters untouched, and UpdateStart always returns true without
 * using any argument.
 */
package com.vellelia.myerp.mid.EapMidDBUpdate;

import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

public class clsEntry {

	public static boolean CheckVersion(MBillContext actx, String servername, RefParameter<Boolean> brc,
			RefParameter<String> fileName, RefParameter<Integer> aversion, RefParameter<Integer> stype) {

		return false;

	}

	public static boolean UpdateStart(MBillContext actx, String sMachine, String scurrentdsn, int iversion,
			String dsn_from, String majordsn, int ibaseversion) {

		return true;
	}

}
