/*
 * Ordered, growable list of TPlanDetail plan detail records, with all list behaviour inherited
 * from ArrayList.
 */
package com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanModel;

import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanData.GPlanData.TPlanDetail;

import java.util.ArrayList;

/**
 * 物料运算结果缓存
 */
public class CPlanDetailFile extends ArrayList<TPlanDetail> {

	private static final long serialVersionUID = 1L;
}
