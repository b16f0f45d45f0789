/*
 * A plain list of TUniDict dictionary entries, the backing store of CUniDictCache.
 */
package com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon;

import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon.TUniDict;

import java.util.ArrayList;

// /<summary>
// 字典类
// /</summary>
public class CUniDictArray extends ArrayList<TUniDict> {
	private static final long serialVersionUID = 1L;
}
