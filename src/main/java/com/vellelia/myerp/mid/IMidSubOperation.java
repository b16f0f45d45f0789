/*
 * A serialisable operation applied to a BillDocument in a bill context, with one int and one
 * string parameter.
 */
package com.vellelia.myerp.mid;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.io.Serializable;

public interface IMidSubOperation extends Serializable {
	void operation(MBillContext context, BillDocument doc, int para1, String para2) throws Throwable;
}
