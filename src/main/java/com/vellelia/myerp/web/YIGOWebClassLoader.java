/*
 * Subclass of MidInvokeDynamicMethod whose constructor ignores the bill context it receives.
 */
package com.vellelia.myerp.web;

import com.vellelia.myerp.dev.mid.MidInvokeDynamicMethod;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

public class YIGOWebClassLoader extends MidInvokeDynamicMethod {
	public YIGOWebClassLoader(MBillContext _billContext) {
	}
}
