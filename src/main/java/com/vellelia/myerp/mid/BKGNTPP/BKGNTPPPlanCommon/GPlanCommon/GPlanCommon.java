/*
 * Static helpers for item dictionary records: DictGetItemIDDesc fetches an item through
 * DictGetItem and formats it with DictGetItemDesc, and DictIsValid tests a record status.
 */
package com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon;

import com.vellelia.myerp.common.EDictRecStatus;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPInit.GError;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.CItemInfoCache;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

public class GPlanCommon
{
	public static String DictGetItemIDDesc(MBillContext context,int nItemID) throws Throwable {
		var rpItemInfo=new RefParameter<TItemInfo>();	
		DictGetItem(context,nItemID,rpItemInfo);
		var pItemInfo=rpItemInfo.getValue();

		return DictGetItemDesc(pItemInfo);
	}

	public static String DictGetItemDesc(TItemInfo pItemInfo)
	{	
		// An ID of zero or below prints as unknown; otherwise ID 12, code A01 and name Bolt give
		// A01-Bolt(12).
		if(pItemInfo.getNID()<=0)
			return "unknown";
		else
			return pItemInfo.getSCode()+"-"+pItemInfo.getSName()+"("+pItemInfo.getNID()+")";
	}

	
	
	public static void DictGetItem(MBillContext context,int nItemID,RefParameter<TItemInfo> rpItemInfo) throws Throwable	
	{

		try {

			// A fresh cache is built and initialised on every call, so nothing is kept between
			// lookups.
			var cacheItem = new CItemInfoCache(context);

			cacheItem.Init("ItemInfo", null);

			cacheItem.FetchByID(nItemID, rpItemInfo);

		} catch(Throwable t) {

			// Any failure, Init included, is rethrown as BKError 25201 whose message holds the
			// item ID and the inner message.
			throw new BKError(25201, "GPlanCommon.cls\\DictGetItem",
					GError.ErrPack("Can't get item[%d]'s information, the internal error is [%s].", nItemID, t.getMessage()));

		}
	}
	
	public static Boolean DictIsValid(EDictRecStatus nStatus)
	{
		// True only for the two usable statuses; every other status, and null, gives false.
		return (nStatus==EDictRecStatus.edrsFORUSE || nStatus==EDictRecStatus.edrsINUSE);
	}
	
}
