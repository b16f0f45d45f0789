/*
 * Hook that works on a map context and may throw any Throwable.
 */
package com.vellelia.myerp.mid.contextlistener;

import com.vellelia.myerp.mid.BillMidLib.IMapContext;

public interface IMapContextInitInvoker {
  void doInvoker(IMapContext context) throws Throwable;
}
