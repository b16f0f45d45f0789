/*
 * Callback that may refresh a filter for a unit listener, with a jump flag.
 */
package com.vellelia.myerp.billform.inplace;

import com.vellelia.myerp.billform.intf.IUnitListener;

public interface IDictInplaceListener {
	boolean fireRefreshFilterIfNeeded(IUnitListener listener, boolean jump);
}
