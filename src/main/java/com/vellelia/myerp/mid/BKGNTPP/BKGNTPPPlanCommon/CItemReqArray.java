/*
 * A plain list of TItemReq records with nothing beyond ArrayList.
 */
package com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon;

import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon.TItemReq;

import java.util.ArrayList;

public class CItemReqArray extends ArrayList<TItemReq> {
	private static final long serialVersionUID = 1L;
}
