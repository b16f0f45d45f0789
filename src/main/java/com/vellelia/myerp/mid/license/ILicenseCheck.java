/*
 * Declares what a license provider answers from a bill context or a user code: user counts,
 * product text, trial and first-use state, and the trial length in days.
 */
package com.vellelia.myerp.mid.license;

import com.vellelia.myerp.mid.BillMidLib.MBillContext;

public abstract interface ILicenseCheck
{
  public abstract int getUserCount(String paramString);

  public abstract String getProductInfo(MBillContext paramMBillContext);

  public abstract boolean isInTry(MBillContext paramMBillContext);

  public abstract boolean isFirstUse(MBillContext paramMBillContext);

  public abstract int getTryDayCount();

  public abstract int getLicenseUserCount(MBillContext paramMBillContext);
}
