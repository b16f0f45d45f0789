/*
 * Asks the middle tier's formula service for a new number under a given rule ID and returns it as
 * a string; both numbering paths in mdlUIObjectRule call it.
 */
package com.vellelia.myerp.ui.BKPPUIExt;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;

public class mdlRunMidProgram {

	public static String CMidFormula_GetNo(Env env, BillDocument oDoc, int v) {

		Request r = new Request(MidClassName.BKPPMidExt_CMidFormula, MidMethodName.GetNo, env);
		r.addPara(0, Integer.valueOf(v));
		r.addReturnString();
		r.request();
		return VariantConvertor.toString(r.getReturnValue());

	}
}
