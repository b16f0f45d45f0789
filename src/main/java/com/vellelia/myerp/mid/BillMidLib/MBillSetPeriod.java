/*
 * Final subclass of MBillSetPeriodEx; all its behaviour comes from the parent.
 */
package com.vellelia.myerp.mid.BillMidLib;

import com.vellelia.myerp.mid.BillMidEx.MBillSetPeriodEx;

public final class MBillSetPeriod extends MBillSetPeriodEx {
}
