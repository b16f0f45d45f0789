/*
 * Serves the HasInPP and GetNo formula functions: getNames reports them by splitting the
 * lowercased name list on '|', and eval dispatches by case-insensitive name. HasInPP always
 * answers false, while GetNo draws the next number from MdlObjectRule. Any Throwable is rethrown
 * through BKException.dealEx.
 */
package com.vellelia.myerp.mid.BKPPMidExt;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKVariant;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunction;

public class CMidFormula implements IMidFunction {

	private static final long serialVersionUID = 1L;
	private final static String FUNCTIONNAMES = "|HasInPP|GetNo|".toLowerCase();

	@Override
	public Object eval(MBillContext oContext, String sName, Object[] params) {
		try {
			if (sName.equalsIgnoreCase("HasInPP")) {
				return false;
			} else if (sName.equalsIgnoreCase("GetNo")) {
				// The rule ID is the Integer inside the fourth parameter's BKVariant; fewer
				// parameters or another type fail here and are passed to dealEx.
				return MdlObjectRule.getNo(oContext.getDBM(), (Integer) ((BKVariant) params[3]).refValue);
			} else {
				assert false;
				return null;
			}
		} catch (Throwable e) {
			throw BKException.dealEx(e);
		}
	}

	@Override
	public String[] getNames() {
		return StringUtil.splitHasNVL(FUNCTIONNAMES, "|", false);
	}

	@Deprecated
	public static Object RunFormula(MBillContext oContext, String sName, BKVariant[] params) throws Throwable{
		CMidFormula oFormula = new CMidFormula();
		return oFormula.eval(oContext, sName, params);
	}
}
