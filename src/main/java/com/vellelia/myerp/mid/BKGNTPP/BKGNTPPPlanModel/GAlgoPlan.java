/*
 * Planning predicate: an item counts as having a BOM only when its BOM flag is set and its item
 * type is not IT_PURCHASE.
 */
package com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanModel;

import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon.EItemType;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon.TItemInfo;

public class GAlgoPlan {

	//判断物料是否有BOM（采购件除外）
	public static Boolean AlgoItemHasBom(TItemInfo pItemInfo)
	{
		return (pItemInfo.getBIsBom() && (pItemInfo.getNItemType() != EItemType.IT_PURCHASE));	
	}
	
}
