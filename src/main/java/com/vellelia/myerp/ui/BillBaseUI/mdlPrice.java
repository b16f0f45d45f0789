/*
 * Works out an item's unit price for a bill from price-book rows, and checks an entered price
 * against it. GetPrice and PriceControl fill a TypePriceBook and call pGetPrice, which picks one
 * row and writes its id, dates, discount type and discount source back into that same object
 * before calling GetDisCountValue. GetDisCountValue reads those fields to choose a quantity tier,
 * adding GetAmountByStock's stock total when the source is accumulated.
 */
package com.vellelia.myerp.ui.BillBaseUI;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;

import java.util.Date;

@SuppressWarnings("deprecation")
public class mdlPrice {
	private final static String TN_SCM_StockBill = "SCM_StockBill";// 仓库单据
	private final static String TN_SCM_StockBillDtl = "SCM_StockBillDtl";// 仓库单据明细

	// 1 累计数量功能
	private static double GetAmountByStock(Env env, TypePriceBook T) throws Throwable
	{
		String sSQL;

		// Each detail quantity is multiplied by its bill type's ESSENCE before summing, so the
		// sign follows the bill type. Only status 10 stock-class bills of the same dealer, item
		// and business type, dated within the chosen row's RunDate to StopDate, are counted.
		sSQL = " SELECT SUM(COALESCE(D.BASICQTY,0)*BT.ESSENCE) As BasicQtySum" + " FROM " + TN_SCM_StockBill + " H," + TN_SCM_StockBillDtl
				+ " D,CP_BillType BT" + " WHERE H.BillID = D.BillID AND H.BillTypeID = BT.ID" + " AND H.DealerID = " + T.getDealerID()
				+ " AND D.ItemID = " + T.getItemID() + " AND H.Status = 10"
				+ " AND H.BillDate Between '" + VariantConvertor.toString(T.getRunDate()) + "' AND '" + VariantConvertor.toString(T.getStopDate()) + "'" + " AND BT.BILLCLASS = "
				+ EnumBillClass.ebcStock + " AND BT.BUSSTYPE = " + T.getBussType();

		BKRowSet oRst = BillMidLib.MBillContext_DBQuery(sSQL, env);

		if (oRst.bkSize() > 0)
		{
			oRst.bkFirst();

			// SUM over no matching rows comes back blank, which is treated as zero.
			if (StringUtil.isBlankOrNull(oRst.bkGetDouble(1)))
			{
				return 0;
			}
		}

		/** 获取数量 */
		if (T.getBussType() == EnumBusinessType.ebtPurchase)
		{
			// Purchase totals keep their sign and sale totals are made positive; any other
			// business type gives 0.
			return oRst.bkGetDouble(1);
		}
		else if (T.getBussType() == EnumBusinessType.ebtSale)
		{
			return Math.abs(oRst.bkGetDouble(1));
		}

		return 0;
	}

	// 1 根据累计数量获取折扣值
	private static double GetDisCountValue(Env env, TypePriceBook T) throws Throwable
	{
		// Tiers come highest threshold first, so the first reached row is the largest tier that
		// applies.
		String sSQL = " SELECT RunAmount,DCValue FROM GP_PriceBookDtl" + " WHERE BillID = " + T.getPBID() + " ORDER BY RunAmount DESC";

		double CurAmount = 0;

		BKRowSet oRst = BillMidLib.MBillContext_DBQuery(sSQL, env);

		if (oRst.bkSize() > 0)
		{
			oRst.bkFirst();

			// With a source other than these two, CurAmount stays 0, so only tiers at or below 0
			// can match.
			if (T.getDCSource() == EnumAmountSourceMode.easmAmountSum)
			{
				CurAmount = T.getCurAmount() + GetAmountByStock(env, T);
			}
			else if (T.getDCSource() == EnumAmountSourceMode.easmAmountCurrent)
			{
				CurAmount = T.getCurAmount();
			}

			for (int i = 0; i < oRst.bkSize(); i++)
			{
				// Example: tiers 100→5 and 50→3 with CurAmount 70: 100 is skipped and 50 ≤ 70, so
				// 3 is returned; with CurAmount 40 no tier matches and the result is 0.
				if (oRst.bkGetDouble(1) <= CurAmount)
				{
					return oRst.bkGetDouble(2);
				}

				oRst.bkNext();

			}
		}

		return 0;
	}

	// 1 获取价格
	/**
	 * @param T
	 * @param ui
	 * @param sTaxRateKey
	 *            税率对应的Key
	 */
	private static double pGetPrice(TypePriceBook T, BillViewer ui, String sTaxRateKey) throws Throwable
	{
		String sSQL = "";
		int lBussType = 0;

		// A fixed price-type prefix of 1 or 2 is used only for dropship orders and invoices with
		// an out or in essence; every other case uses the business type's own value.
		if (T.getBillClass() == EnumBillClass.ebcOrder || T.getBillClass() == EnumBillClass.ebcInvioce)
		{
			if (T.getBussType() == EnumBusinessType.ebtDropshipping)
			{
				if (T.getEssence() == EnumEssenceMode.eemOut)
				{
					/* 代发类的订单、发票的出库 获取采购价格类型 */
					lBussType = 1;
				}
				else if (T.getEssence() == EnumEssenceMode.eemIn)
				{
					/* 代发类的订单、发票的入库 获取销售价格类型 */
					lBussType = 2;
				}
				else
				{
					lBussType = T.getBussType().getValue();
				}
			}
			else
			{
				lBussType = T.getBussType().getValue();
			}
		}
		else
		{
			lBussType = T.getBussType().getValue();
		}

		// Rows must be valid on the bill date and have a type code starting with the prefix or
		// '0'. Sorting by type code, dealer code and start date, all descending, decides which row
		// bkFirst later takes.
		sSQL = "SELECT t1.BillID,Price,DCType,DealerID,StockState,RunDate, StopDate, Source,T1.PriceProp,T1.TaxRate," + "      T2.Code As ActualPriceTypeCode"
				+ " FROM GP_PriceBook T1 Join GP_PriceType T2 ON T1.PriceTypeID = T2.ID Join cp_dealer T3 ON T1.DealerID=T3.ID" + " WHERE T1.ItemID ="
				+ T.getItemID() + "     AND (Left(T2.Code,1) = '" + lBussType + "' OR Left(T2.Code,1) = '0')" + "     AND StopDate>='"
				+ VariantConvertor.toString(T.getBillDate()) + "' AND RunDate<='" + VariantConvertor.toString(T.getBillDate()) + "'"
				+ (T.getPriceControl() == true ? " AND T2.PriceControl = 1" : "") + " ORDER BY T2.Code DESC,T3.Code DESC,RunDate DESC";

		Env env = App.getEnv(ui);

		BKRowSet oRst = BillMidLib.MBillContext_DBQuery(sSQL, env);

		if (oRst.bkSize() <= 0)
		{
			return 0;
		}

		oRst.bkFirst();

		String sPriceTypeCode = oRst.bkGetString("ActualPriceTypeCode");

		int iPriceTypeCode = 0;
		// A missing or non-numeric code leaves 0, which is below both thresholds and so triggers
		// dealer filtering.
		if (sPriceTypeCode != null && StringUtil.isNumeric(sPriceTypeCode))
			iPriceTypeCode = VariantConvertor.toInt(sPriceTypeCode);

		if ((lBussType == 1 && iPriceTypeCode <= 13) || (lBussType == 2 && iPriceTypeCode <= 23))
		{
			// 获取客户ID对应的类别，找不到时逐级向上查找上级客户
			String sFilter = "DealerID = " + T.getDealerID();
			oRst.setFilter(sFilter);

			int lDlrID = T.getDealerID();

			// Climbs the dealer's parent chain until some ancestor has a row; a dealer with no
			// parent falls back to rows stored for DealerID -1.
			while (oRst.bkSize() <= 0)
			{
				sSQL = "select id from cp_dealer where id=(select parentid from cp_dealer where id=" + lDlrID + ")";
				BKRowSet rst = BillMidLib.MBillContext_DBQuery(sSQL, env);

				if (rst.bkSize() <= 0)
				{
					sFilter = "DealerID=-1";
					oRst.setFilter(sFilter);
					break;
				}
				lDlrID = rst.bkGetInt(1);
				sFilter = "DealerID = " + lDlrID;
				oRst.setFilter(sFilter);
			}
			// 根据库存状态进行筛选
			String sFilter2 = "StockState = " + T.getStockState() + " And " + sFilter;
			// Rows for the bill's stock state are tried first, then the same dealer's rows with
			// StockState -1; if both are empty the price is 0.
			oRst.setFilter(sFilter2);
			if (oRst.bkSize() <= 0)
			{
				sFilter = "StockState=-1 And " + sFilter;
				oRst.setFilter(sFilter);
			}
			if (oRst.bkSize() <= 0)
				return 0;
		}
		oRst.bkFirst();
		// PBID selects the discount tiers, and RunDate and StopDate bound the stock history summed
		// for accumulated discounts.
		T.setPBID(oRst.bkGetInt("BillID"));

		T.setPrice(oRst.bkGetDouble("Price"));

		T.setDCType(EnumDiscountMode.valueOf(oRst.bkGetInt("DCType")));

		// 时间上的关系
		T.setRunDate(oRst.bkGetDate("RunDate"));

		T.setStopDate(oRst.bkGetDate("StopDate"));

		T.setDCSource(EnumAmountSourceMode.valueOf(oRst.bkGetInt("Source")));

		// 获取本位币或外币方式 PriceProp
		int intPriceProp = oRst.bkGetInt("PriceProp");
		// PriceProp is always pushed to the bill; only when it is 1 and a field named sTaxRateKey
		// exists does that field take the row's tax rate.
		ui.evaluateUIExp("ExtraValueSet({_PriceProp}," + intPriceProp + ")");

		if (intPriceProp == 1 && ui.getMetaTable().MetaFields.exists(sTaxRateKey)) // 0指本位币
			ui.evaluateUIExp("SetValue({" + sTaxRateKey + "}," + oRst.bkGetDouble("TaxRate") + ")");

		double cDisCountValue = GetDisCountValue(env, T);

		// 判断折扣类型
		if (cDisCountValue != 0)
		{
			// Example: price 10 with a money discount of 2 gives 8, and with a percent discount of
			// 0.9 gives 9 (the sign is ignored); any other discount type gives 0.
			if (T.getDCType() == EnumDiscountMode.edmMoney)
			{// 金额
				return T.getPrice() - cDisCountValue;
			}
			else if (T.getDCType() == EnumDiscountMode.edmPercent)
			{// 百分比
				return T.getPrice() * Math.abs(cDisCountValue);
			}
			else
				return 0;
		}
		else
			return T.getPrice();
	}

	// 1 获取客户运价
	private static double GetCustomPrice(Env env, int CorpAwID, int ItemID) throws Throwable
	{
		String sSQL = "Select SalePriceL FROM CP_MaterialAw Where ItemID = " + ItemID + " AND CorpAwID = " + CorpAwID;

		BKRowSet oRst = BillMidLib.MBillContext_DBQuery(sSQL, env);

		if (oRst.bkSize() > 0)
		{
			return oRst.bkGetDouble(1);
		}
		else
			return 0;
	}

	// 1 价格控制
	public static Boolean PriceControl(Env env, int BillTypeID, Date BillDate, int ItemID, int DealerID, double CurAmount, double CurPrice,
			int CorpAwID, BillViewer ui) throws Throwable
	{
		// True means the price passes; it is also returned for a non-positive ItemID, when no
		// reference price above 0 is found, or for business types other than purchase and sale.
		if (ItemID > 0)
		{
			TypePriceBook T = new TypePriceBook();
			T.setBussType(mdlBillType.GetBussType(env, BillTypeID));
			T.setDealerID(DealerID);
			T.setItemID(ItemID);
			T.setBillDate(BillDate);
			T.setCurAmount(CurAmount);
			T.setPriceControl(true);
			double cPrice = pGetPrice(T, ui, "");

			if (cPrice <= 0)
			{
				cPrice = GetCustomPrice(env, CorpAwID, ItemID);
			}
			if (cPrice > 0)
			{
				// Example: with a reference price of 10, a purchase at 12 fails and one at 9
				// passes; a sale at 9 fails and one at 12 passes.
				if (T.getBussType() == EnumBusinessType.ebtPurchase)
				{
					return CurPrice <= cPrice;
				}
				else if (T.getBussType() == EnumBusinessType.ebtSale)
				{
					return CurPrice >= cPrice;
				}
			}
		}
		return true;
	}

	/// <summary>
	/// 获取价格
	/// </summary>
	public static double GetPrice(Object[] para, BillViewer ui) throws Throwable
	{
		int lPara = 0;
		int BillTypeID = 0;
		Date BillDate = null;
		int ItemID = 0;
		int DealerID = 0;
		double CurAmount = 0;
		int StockState = 0;
		String sTaxRateKey = "";

		Env env = App.getEnv(ui);

		// Arguments are positional. The bill type, date and item are read only when at least three
		// are given, and each later one is optional in order; with fewer than three, ItemID stays
		// 0 and the result is 0.
		lPara = para.length;
		if (lPara > 2)
		{
			BillTypeID = VariantConvertor.toInt(para[0]);// sm.BillTypeID

			BillDate = VariantConvertor.toDate(para[1]); // 单据日期

			ItemID = VariantConvertor.toInt(para[2]); // 物料表ID
		}

		if (lPara > 3)
		{
			DealerID = VariantConvertor.toInt(para[3]); // 商业伙伴ID
		}
		if (lPara > 4)
		{
			CurAmount = VariantConvertor.toDouble(para[4]); // 阶段性数量
		}

		if (lPara > 5)
		{
			StockState = VariantConvertor.toInt(para[5]); // 库存状态
		}
		if (lPara > 6)
		{
			sTaxRateKey = VariantConvertor.toString(para[6]); // 税率键值
		}

		if (ItemID > 0)
		{
			TypePriceBook T = new TypePriceBook();
			T.setBillClass(mdlBillType.GetBillClassByID(env, BillTypeID));
			T.setBussType(mdlBillType.GetBussType(env, BillTypeID));
			T.setEssence(mdlBillType.GetEssenceByID(env, BillTypeID));
			T.setDealerID(DealerID);
			T.setItemID(ItemID);
			T.setStockState(StockState);
			T.setBillDate(BillDate);
			T.setCurAmount(CurAmount);
			return pGetPrice(T, ui, sTaxRateKey);
		}
		else
		{
			return 0;
		}
	}

}
