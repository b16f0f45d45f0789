/*
 * A plain list of TItemBom lines, used by the BOM cache and returned by its fetch methods.
 */
package com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon;

import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon.TItemBom;

import java.util.ArrayList;

public class CItemBomArray extends ArrayList<TItemBom> {
	private static final long serialVersionUID = 1L;
}
