/*
 * Another plain list of TItemReq records, identical in shape to CItemReqArray.
 */
package com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon;

import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon.TItemReq;

import java.util.ArrayList;

public class CItemReqFile extends ArrayList<TItemReq> {
	private static final long serialVersionUID = 1L;
}
