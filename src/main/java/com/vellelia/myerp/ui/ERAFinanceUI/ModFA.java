/*
 * Works on accounting periods held as integers in yyyyMM form, taking the year from characters 0
 * to 3 and the month from characters 4 and 5. CheckIfInDepreciateMonth decides from the month and
 * an interval code whether a period depreciates. GetAssetUnDeprePeriod maps the same codes to a
 * step back of 12, 6, 3, 1 or 2 months through PeriodIDMinus. GetDicIDByCode resolves a value to a
 * dictionary ID.
 */
package com.vellelia.myerp.ui.ERAFinanceUI;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.itemservice.FilterData;
import com.vellelia.myerp.itemservice.IDictionary;

public class ModFA
{

	public static Boolean CheckIfInDepreciateMonth(int lCurPeriodID, int lDepreInterval) {
		
		// Non-positive period IDs are never depreciation months.
		if(lCurPeriodID <= 0)
		{
			return false;
		}
		
		int CurrentMonth;
		CurrentMonth = VariantConvertor.toInt(StringUtil.mid(VariantConvertor.toString(Integer.valueOf(lCurPeriodID)), 4, 2));

		//基于当前的月份判断，当前期间是否需要折旧
		Boolean bCheckIfInDepreciateMonth = false;

		switch (lDepreInterval)
		{
			case 0: // 年
				bCheckIfInDepreciateMonth = (CurrentMonth == 12);
				break ;
			case 1: // 半年
				bCheckIfInDepreciateMonth = ((CurrentMonth == 6) || (CurrentMonth == 12));
				break ;
			case 2: // 季度
				switch (CurrentMonth)
				{
					case 3:
					case 6:
					case 9:
					case 12:
						bCheckIfInDepreciateMonth = true;
						break ;
					default:
						break ;
				}
				break ;
			case 3: // 月
				bCheckIfInDepreciateMonth = true;
				break ;
			case 4: // odd months
				switch (CurrentMonth)
				{
					case 1:
					case 3:
					case 5:
					case 7:
					case 9:
					case 11:
						bCheckIfInDepreciateMonth = true;
						break ;
					default:
						break ;
				}
				break ;
			case 5: // even months
				switch (CurrentMonth)
				{
					case 2:
					case 4:
					case 6:
					case 8:
					case 10:
					case 12:
						bCheckIfInDepreciateMonth = true;
						break ;
					default:
						break ;
				}
				break ;
			default:
				bCheckIfInDepreciateMonth = false;
		}
		return bCheckIfInDepreciateMonth;
	}

	public static int GetAssetUnDeprePeriod(Object[] para)
	{
		// para[0] holds the interval code and para[1] the current period ID; unknown codes return
		// 0.
		int lDepreInterval = VariantConvertor.toInt(para[0]);
		int lCurPeriodID = VariantConvertor.toInt(para[1]);

		switch (lDepreInterval)
		{
			case 0:
				return PeriodIDMinus(lCurPeriodID, 12);
			case 1: // 半年
				return PeriodIDMinus(lCurPeriodID, 6);
			case 2: // 季度
				return PeriodIDMinus(lCurPeriodID, 3);
			case 3: // 月
				return PeriodIDMinus(lCurPeriodID, 1);
			case 4:
			// Odd-month and even-month schedules both repeat every 2 months.
			case 5:
				return PeriodIDMinus(lCurPeriodID, 2);
			default:
				return 0;
		}
	}

	//periodID - lFactor
	public static int PeriodIDMinus(int lPeriodID, int lFactor)
	{
		int lMonth = VariantConvertor.toInt(StringUtil.mid(VariantConvertor.toString(Integer.valueOf(lPeriodID)), 4, 2));
		int lYear = VariantConvertor.toInt(StringUtil.mid(VariantConvertor.toString(Integer.valueOf(lPeriodID)), 0, 4));

		// Borrowing a year is needed when the month would reach 0 or below. Example: 202402 minus
		// 3 gives month 11 in 2023, so 202311; 202403 minus 3 gives 202312.
		if ((lMonth - lFactor) <= 0)
		{
			lMonth = lMonth + 12 - lFactor;
			lYear--;
			// month must stay two digits in a yyyyMM period id
			return VariantConvertor.toInt(VariantConvertor.toString(Integer.valueOf(lYear))
					+ (lMonth < 10 ? "0" : "") + VariantConvertor.toString(Integer.valueOf(lMonth)));
		}
		else
		{
			// With no borrow, plain subtraction keeps the yyyyMM layout: 202405 minus 3 gives
			// 202402.
			return lPeriodID - lFactor;
		}
	}
	// 由码求ID
	public static int GetDicIDByCode(Env env, String sKey, String sValue, String sFldKey, String sFilter) {
		String sItemKey;
		IDictionary oDic;
		String sFieldKey;

		sItemKey = sKey;
		oDic = BKDictionarys.INSTANCE.getDictionaryInstance(env, sItemKey);
		// An empty field key falls back to Code; both sFldKey and sFilter must be non-null because
		// length() is called on them.
		sFieldKey = sFldKey.length() == 0 ? "Code" : sFldKey;
		if (sFilter.length() == 0)
		{
			return oDic.locate(sValue, sFieldKey, null, null);
			
		}
		else
		{
			// A non-empty filter is wrapped in a FilterData built from the item key, the filter
			// text, an empty string and the dictionary itself.
			return oDic.locate(sValue, sFieldKey, new FilterData(sItemKey, sFilter, "", oDic), null);
		}
	}
}
