/*
 * A plain list of TItemInfo records, the backing store of the item information cache.
 */
package com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon;

import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon.TItemInfo;

import java.util.ArrayList;

public class CItemInfoArray extends ArrayList<TItemInfo> {
	private static final long serialVersionUID = 1L;
}
