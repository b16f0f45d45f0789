/*
 * Callback run on a newly created map context when the web application shuts down.
 */
package com.vellelia.myerp.mid.contextlistener;

import com.vellelia.myerp.mid.BillMidLib.IMapContext;

public interface IMapContextDestroyInvoker {
  void doDestroy(IMapContext context) throws Throwable;
}
