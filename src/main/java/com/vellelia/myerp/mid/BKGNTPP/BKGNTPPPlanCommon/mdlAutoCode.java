/*
 * Copies named columns of a BKRowSet into the planning data objects TItemInfo, TItemBom, TUniDict
 * and TCalendarDay, one setter per column. The methods never move the rowset, so the caller
 * positions it on the wanted row first and calls one method per row. Integer codes are turned into
 * enums along the way, and an unmatched code throws midway, leaving the target partly filled.
 * Every method declares Throwable and catches nothing, so read failures reach the caller as they
 * were raised.
 */
package com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon;

import com.vellelia.myerp.common.EDictRecStatus;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanAddinDefault.EDemandControl;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon.EItemType;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon.ESupplyTactics;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon.TCalendarDay;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon.TItemBom;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon.TItemInfo;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon.TUniDict;

public class mdlAutoCode {

	/**
	 * Fills the item fields of pData, which must be non-null; fields are overwritten one by one
	 * and the object is not reset first.
	 */
	public static void AutoCodeReadRstToTItemInfo(BKRowSet rstData,TItemInfo pData) throws Throwable 
	{
		pData.setNID(rstData.bkGetInt("ID"));
		pData.setNCorpID(rstData.bkGetInt("CorpID"));
		pData.setSCode(rstData.bkGetString("Code"));
		pData.setSName(rstData.bkGetString("Name"));
		// Status is converted to EDictRecStatus here, the form GPlanCommon.DictIsValid accepts.
		pData.setNStatus(EDictRecStatus.getE(rstData.bkGetInt("Status")));
		pData.setSNotes(rstData.bkGetString("Notes"));
		pData.setSShortName(rstData.bkGetString("ShortName"));
		// ItemType 0 to 5 maps to EItemType; a stored 7 throws a RuntimeException after ID through
		// ShortName are already set, while every later field keeps its old value.
		pData.setNItemType(EItemType.valueOf(rstData.bkGetInt("ItemType")));
		pData.setNItemSource(rstData.bkGetInt("ItemSource"));
		pData.setNItemCategory1(rstData.bkGetInt("ItemCategory1"));
		pData.setNItemCategory2(rstData.bkGetInt("ItemCategory2"));
		pData.setNItemProperty(rstData.bkGetInt("ItemProperty"));
		pData.setBIsBom(rstData.bkGetBoolean("IsBom"));
		pData.setBIsBatchManage(rstData.bkGetBoolean("IsBatchManage"));
		pData.setNSettleMethod(rstData.bkGetInt("SettleMethod"));
		pData.setNStockTactics(rstData.bkGetInt("StockTactics"));
		pData.setCSafeStockMin(rstData.bkGetBigDecimal("SafeStockMin"));
		pData.setCSafeStockGuard(rstData.bkGetBigDecimal("SafeStockGuard"));
		pData.setCSafeStockMax(rstData.bkGetBigDecimal("SafeStockMax"));
		pData.setCRejectionRate(rstData.bkGetBigDecimal("RejectionRate"));
		pData.setCLotSizeIn(rstData.bkGetBigDecimal("LotSizeIn"));
		pData.setCLotSizeInInc(rstData.bkGetBigDecimal("LotSizeInInc"));
		pData.setCLotSizeOut(rstData.bkGetBigDecimal("LotSizeOut"));
		pData.setCLotSizeOutInc(rstData.bkGetBigDecimal("LotSizeOutInc"));
		pData.setCLotSizeMin(rstData.bkGetBigDecimal("LotSizeMin"));
		pData.setCLotSizeMax(rstData.bkGetBigDecimal("LotSizeMax"));
		pData.setNPreTimeUnit(rstData.bkGetInt("PreTimeUnit"));
		pData.setCPreTimeFixed(rstData.bkGetBigDecimal("PreTimeFixed"));
		pData.setCPreTimeFloat(rstData.bkGetBigDecimal("PreTimeFloat"));
		pData.setCDeliverTime(rstData.bkGetBigDecimal("DeliverTime"));
		pData.setCBoxingSize(rstData.bkGetBigDecimal("BoxingSize"));
		pData.setNDealerID(rstData.bkGetInt("DealerID"));
		pData.setCStockSize(rstData.bkGetBigDecimal("StockSize"));
		pData.setNValidity(rstData.bkGetInt("Validity"));
		pData.setNExpiry(rstData.bkGetInt("Expiry"));
		pData.setNBomLevel(rstData.bkGetInt("BomLevel"));
		// Both demand control columns are converted with EDemandControl.valueOf rather than stored
		// as integers.
		pData.setNDemandControlA(EDemandControl.valueOf(rstData.bkGetInt("DemandControlA")));
		pData.setNDemandControlB(EDemandControl.valueOf(rstData.bkGetInt("DemandControlB")));
		pData.setNTimeFence(rstData.bkGetInt("TimeFence"));
		pData.setNAmountPrecision(rstData.bkGetInt("AmountPrecision"));
		pData.setNPricePrecision(rstData.bkGetInt("PricePrecision"));
		pData.setCPlannedPrice(rstData.bkGetBigDecimal("PlannedPrice"));
		pData.setCSalePrice(rstData.bkGetBigDecimal("SalePrice"));
		pData.setCSalePriceMin(rstData.bkGetBigDecimal("SalePriceMin"));
		pData.setCPurchasePrice(rstData.bkGetBigDecimal("PurchasePrice"));
		pData.setCPurchasePriceMax(rstData.bkGetBigDecimal("PurchasePriceMax"));
		pData.setCCostPrice(rstData.bkGetBigDecimal("CostPrice"));
		pData.setBIsMpsItem(rstData.bkGetBoolean("IsMpsItem"));
		pData.setBIsMrpItem(rstData.bkGetBoolean("IsMrpItem"));
		// SupplyTactics must be 0, 1 or 2; any other code throws here, leaving DailyCapacity
		// unread.
		pData.setNSupplyTactics(ESupplyTactics.valueOf(rstData.bkGetInt("SupplyTactics")));
		pData.setCDailyCapacity(rstData.bkGetBigDecimal("DailyCapacity"));
	}

	/**
	 * Copies one BOM line; it reads no CorpID, Name or Status column, so any other fields of pData
	 * stay as they were.
	 */
	public static void AutoCodeReadRstToTItemBom(BKRowSet rstData,TItemBom pData) throws Throwable 
	{
		pData.setNID(rstData.bkGetInt("ID"));
		pData.setSCode(rstData.bkGetString("Code"));
		pData.setNItemBomID(rstData.bkGetInt("ItemBomID"));
		pData.setNItemID(rstData.bkGetInt("ItemID"));
		pData.setSVersion(rstData.bkGetString("Version"));
		pData.setNChildID(rstData.bkGetInt("ChildID"));
		// Amount and its numerator and denominator are read as three separate columns; nothing
		// here checks that they agree or that the denominator is nonzero.
		pData.setFAmount(rstData.bkGetBigDecimal("Amount"));
		pData.setCAmountNumerator(rstData.bkGetBigDecimal("AmountNumerator"));
		pData.setCAmountDenominator(rstData.bkGetBigDecimal("AmountDenominator"));
		// Validity and Expiry are read as dates and converted with VariantConvertor.toInt, unlike
		// TItemInfo, whose Validity and Expiry columns are read as plain ints.
		pData.setNValidity(VariantConvertor.toInt(rstData.bkGetDate("Validity")));
		pData.setNExpiry(VariantConvertor.toInt(rstData.bkGetDate("Expiry")));
		pData.setNExecutorID(rstData.bkGetInt("ExecutorID"));
		pData.setFWastageRate(rstData.bkGetBigDecimal("WastageRate"));
		pData.setSTechNotes(rstData.bkGetString("TechNotes"));
	}

	/**
	 * Copies a generic dictionary row; Status stays a raw int, and the six Ext columns, three ints
	 * then three strings, are copied without interpretation.
	 */
	public static void AutoCodeReadRstToTUniDict(BKRowSet rstData,TUniDict pData) throws Throwable 
	{
		pData.setNID(rstData.bkGetInt("ID"));
		pData.setNCorpID(rstData.bkGetInt("CorpID"));
		pData.setSCode(rstData.bkGetString("Code"));
		pData.setSName(rstData.bkGetString("Name"));
		pData.setNStatus(rstData.bkGetInt("Status"));
		pData.setSNotes(rstData.bkGetString("Notes"));
		pData.setNExt1(rstData.bkGetInt("Ext1"));
		pData.setNExt2(rstData.bkGetInt("Ext2"));
		pData.setNExt3(rstData.bkGetInt("Ext3"));
		pData.setSExt4(rstData.bkGetString("Ext4"));
		pData.setSExt5(rstData.bkGetString("Ext5"));
		pData.setSExt6(rstData.bkGetString("Ext6"));
	}

	/**
	 * Copies a calendar day row; only DayType is converted to an enum, and it is the last field
	 * set, so a failure there leaves all other fields filled.
	 */
	public static void AutoCodeReadRstToTCalendarDay(BKRowSet rstData,TCalendarDay pData) throws Throwable 
	{
		pData.setNID(rstData.bkGetInt("ID"));
		pData.setNCorpID(rstData.bkGetInt("CorpID"));
		pData.setSCode(rstData.bkGetString("Code"));
		pData.setSName(rstData.bkGetString("Name"));
		pData.setSForeignName(rstData.bkGetString("ForeignName"));
		pData.setNCreateByID(rstData.bkGetInt("CreateByID"));
		pData.setSCreateTime(rstData.bkGetString("CreateTime"));
		pData.setNUpdateByID(rstData.bkGetInt("UpdateByID"));
		pData.setSUpdateTime(rstData.bkGetString("UpdateTime"));
		pData.setNStatus(rstData.bkGetInt("Status"));
		pData.setNNodeType(rstData.bkGetInt("NodeType"));
		pData.setSNotes(rstData.bkGetString("Notes"));
		pData.setSForeignNotes(rstData.bkGetString("ForeignNotes"));
		pData.setNCalendarID(rstData.bkGetInt("CalendarID"));
		pData.setNDayType(EDayType.valueOf(rstData.bkGetInt("DayType")));
	}

}
