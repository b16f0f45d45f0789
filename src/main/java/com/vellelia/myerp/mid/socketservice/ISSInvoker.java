/*
 * Declares a serializable callback that takes an IMapContext and positional arguments, returns a
 * result and may throw any Throwable.
 */
package com.vellelia.myerp.mid.socketservice;

import com.vellelia.myerp.mid.BillMidLib.IMapContext;

import java.io.Serializable;

public interface ISSInvoker extends Serializable {

	public Object doInvoker(IMapContext _context, Object[] _params) throws Throwable;

}
