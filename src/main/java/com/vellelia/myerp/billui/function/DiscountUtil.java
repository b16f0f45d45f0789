/*
 * Looks up prices and discounts for a material and business partner from dictionary detail tables.
 * Each lookup reads one column per field for the partner, giving parallel arrays in which element
 * i of every array describes detail row i, and picks the row whose material, quantity range and
 * date range contain the inputs. The two discount lookups share getDiccountType for the row scan
 * and hand the rate and discount back through RefParameter outputs. The price lookups scan their
 * rows inline and fall back to the material's own sale or stock price when the partner has no
 * price rows.
 */
package com.vellelia.myerp.billui.function;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.itemservice.IDictionary;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Date;

/**
 * Holds only static helpers and keeps no instance state.
 */
public class DiscountUtil 
{
	// 编号：CP_SPLDC ，返回匹配明细的折扣类型，未匹配时返回 0
	public static int getSuppliterDicCount(
			Env _env,
			int nMtlID,				// 物料ID
			int nDlrID,				// 合作商ID 
			java.util.Date dCurrentDate, // 单据日期
			BigDecimal dCurrentAmount,	// 物料数量
			int nUnitID,				// 物料参考单位ID
  			RefParameter<BigDecimal> cDiscountRate,				// 返回的折扣比例
  			RefParameter<BigDecimal> cDiscount
		)
	{
		// Outputs are zeroed first, so a caller sees a zero rate and a zero discount whenever no
		// row matches or the partner has no detail rows.
		cDiscountRate.refValue = BigDecimal.ZERO ;
		cDiscount.refValue = BigDecimal.ZERO ;
		
		// The partner's entry in the supplier price dictionary carries the discount detail rows as
		// columns, each keyed by table and field name.
		IDictionary dic = BKDictionarys.INSTANCE.getDictionaryInstance(_env, "SupplierPrice") ;
		Object oMtlID = dic.getFieldValue(nDlrID, "CP_SPLDCDtl.MID") ;
		Integer[] vMtlID = VariantConvertor.toIntArray(oMtlID) ;
		// A null material column means the partner has no discount rows, so type 0 is returned
		// with the zeroed outputs.
		if(vMtlID == null)
			return 0 ;
		
		// The remaining columns are read for the same partner, so they line up index by index with
		// vMtlID.
		BigDecimal[] vStartAmount = VariantConvertor.toBigDecimalArray(dic.getFieldValue(nDlrID, "CP_SPLDCDtl.StartAmount")) ;
		BigDecimal[] vEndAmount = VariantConvertor.toBigDecimalArray(dic.getFieldValue(nDlrID, "CP_SPLDCDtl.EndAmount")) ;
		Date[] vStartDay = VariantConvertor.toDateArray(dic.getFieldValue(nDlrID, "CP_SPLDCDtl.StartDay")) ;
		Date[] vEndDay = VariantConvertor.toDateArray(dic.getFieldValue(nDlrID, "CP_SPLDCDtl.EndDay")) ;
		Integer[] vUnitID = VariantConvertor.toIntArray(dic.getFieldValue(nDlrID, "CP_SPLDCDtl.UnitID")) ;
		BigDecimal[] vDiscountRate = VariantConvertor.toBigDecimalArray(dic.getFieldValue(nDlrID, "CP_SPLDCDtl.DiscountRate")) ;
		BigDecimal[] vDiscount = VariantConvertor.toBigDecimalArray(dic.getFieldValue(nDlrID, "CP_SPLDCDtl.Discount")) ;
		Integer[] vDiscountType = VariantConvertor.toIntArray(dic.getFieldValue(nDlrID, "CP_SPLDCDtl.DiscountType")) ;
		
		// Row matching is delegated so that supplier and customer discounts follow the same rules.
		return getDiccountType(vMtlID, vStartAmount, vEndAmount, vStartDay, vEndDay, vUnitID, vDiscountRate, vDiscount, vDiscountType, nMtlID, dCurrentAmount, dCurrentDate, nUnitID, cDiscountRate, cDiscount);

	}
	
	/**
	 * Returns the discount type of the first row that matches the material, the unit, the quantity
	 * range and the date range, with both ranges inclusive at each end. For example, quantity 50
	 * matches a row spanning 10 to 100, and a bill date equal to the row's StartDay or EndDay also
	 * matches. The rate and discount are written to the outputs only on a match, so callers must
	 * preset them.
	 */
	public static int getDiccountType(Integer[] vMtlID, BigDecimal[] vStartAmount, BigDecimal[] vEndAmount,
			Date[] vStartDay, Date[] vEndDay, Integer[] vUnitID, BigDecimal[] vDiscountRate, BigDecimal[] vDiscount, Integer[] vDiscountType,
			int nMtlID,					// 物料ID
			BigDecimal dCurrentAmount,	// 物料数量
			java.util.Date dCurrentDate, // 单据日期
			int nUnitID,				// 物料参考单位ID
    		RefParameter<BigDecimal> cDiscountRate,				// 返回的折扣比例
    		RefParameter<BigDecimal> cDiscount
			)
	{
		// Every array is indexed up to vMtlID's length, so each must have at least that many
		// elements.
		for(int i = 0; i < vMtlID.length; i ++ ) {
			// The Integer elements unbox for ==, so material and unit IDs are compared by value
			// rather than by reference.
			if(	vMtlID[i] == nMtlID &&
				vStartAmount[i].compareTo(dCurrentAmount) <= 0 && vEndAmount[i].compareTo(dCurrentAmount) >= 0 &&
				(!dCurrentDate.before(vStartDay[i])) && (!dCurrentDate.after(vEndDay[i])) &&
				vUnitID[i] == nUnitID ) {
				cDiscountRate.refValue = vDiscountRate[i] ;
				cDiscount.refValue = vDiscount[i] ;
				return vDiscountType[i] ;
			}
		}
		
		// 0 signals that no row matched.
		return 0 ;
	}
	
	/**
	 * Customer counterpart of getSuppliterDicCount; it reads the CP_CRMDCDtl columns from the
	 * customer price dictionary instead.
	 */
	public static int getCustomerDisCount(
			Env _env,
			int nMtlID,				// 物料ID
			int nDlrID,				// 合作商ID 
			java.util.Date dCurrentDate, // 单据日期
			BigDecimal dCurrentAmount,	// 物料数量
			int nUnitID,				// 物料参考单位ID
  			RefParameter<BigDecimal> cDiscountRate,				// 返回的折扣比例
  			RefParameter<BigDecimal> cDiscount
		)
	{
		// Zeroed first, as in the supplier lookup, so an unmatched call leaves both outputs at
		// zero.
		cDiscountRate.refValue = BigDecimal.ZERO ;
		cDiscount.refValue = BigDecimal.ZERO ;
		
		IDictionary dic = BKDictionarys.INSTANCE.getDictionaryInstance(_env, "CustomerPrice") ;
		Object oMtlID = dic.getFieldValue(nDlrID, "CP_CRMDCDtl.MID") ;
		Integer[] vMtlID = VariantConvertor.toIntArray(oMtlID) ;
		// A null material column for the partner means there are no discount rows, so type 0 is
		// returned.
		if(vMtlID == null)
			return 0 ;
		
		BigDecimal[] vStartAmount = VariantConvertor.toBigDecimalArray(dic.getFieldValue(nDlrID, "CP_CRMDCDtl.StartAmount")) ;
		BigDecimal[] vEndAmount = VariantConvertor.toBigDecimalArray(dic.getFieldValue(nDlrID, "CP_CRMDCDtl.EndAmount")) ;
		Date[] vStartDay = VariantConvertor.toDateArray(dic.getFieldValue(nDlrID, "CP_CRMDCDtl.StartDay")) ;
		Date[] vEndDay = VariantConvertor.toDateArray(dic.getFieldValue(nDlrID, "CP_CRMDCDtl.EndDay")) ;
		Integer[] vUnitID = VariantConvertor.toIntArray(dic.getFieldValue(nDlrID, "CP_CRMDCDtl.UnitID")) ;
		BigDecimal[] vDiscountRate = VariantConvertor.toBigDecimalArray(dic.getFieldValue(nDlrID, "CP_CRMDCDtl.DiscountRate")) ;
		BigDecimal[] vDiscount = VariantConvertor.toBigDecimalArray(dic.getFieldValue(nDlrID, "CP_CRMDCDtl.Discount")) ;
		Integer[] vDiscountType = VariantConvertor.toIntArray(dic.getFieldValue(nDlrID, "CP_CRMDCDtl.DiscountType")) ;
		
		return getDiccountType(vMtlID, vStartAmount, vEndAmount, vStartDay, vEndDay, vUnitID, vDiscountRate, vDiscount, vDiscountType, nMtlID, dCurrentAmount, dCurrentDate, nUnitID, cDiscountRate, cDiscount);

	}
	
	// 获得销售报价
	public static BigDecimal getCustomerPrice(int nMtlID, // 物料ID
			int nDlrID, // 合作商ID
			java.util.Date dCurrentDate, // 单据日期
			BigDecimal dCurrentAmount, // 物料数量
			int nUnitID, // 物料参考单位ID
			int nCurrencyID, // 币种ID
			BillViewer ui) throws Throwable {
		// Partner-specific price rows come from the customer price dictionary; when the partner
		// has none, the material's own sale price is used.
		IDictionary dic = BKDictionarys.INSTANCE.getDictionaryInstance(App.getEnv(ui), "CustomerPrice");
		Object oMtlID = dic.getFieldValue(nDlrID, "CP_CRMPriceDtl.MID");
		Object[] vMtlID = VariantConvertor.toObjectArray(oMtlID);
		BigDecimal dPrice = BigDecimal.ZERO;
		// A missing or empty row list switches to the material fallback, where the Material
		// dictionary is used only to check that the material exists.
		if ((vMtlID == null) || (vMtlID != null && vMtlID.length == 0)) {
			dic = BKDictionarys.INSTANCE.getDictionaryInstance(App.getEnv(ui), "Material");
			if (!dic.existsItem(nMtlID))
				throw new Exception("The matreial is not exist");
			BillMetaLinkedTable metaTable = null;
			metaTable = ui.getBillDoc().getMetaTable();

			// The fallback needs the bill's MtlUnit1 field; if the bill has no such field, the
			// price stays zero.
			BillMetaField oFld = metaTable.MetaFields.Item("MtlUnit1");
			if (oFld != null) {
				BigDecimal dCurScale = null;
				BigDecimal dDefaultScale = null;
				Object[] vDicValue = null;
				Object[] vDicValueIsDefault = null;

				// As used here, the unit field's dictionary returns two-level arrays for the
				// material: element 0 holds unit IDs, and element 1 holds the matching Scale or
				// IsDefault values.
				IDictionary dicProp = ui.getDictionary(oFld);
				vDicValue = (Object[]) dicProp.getCtlValue(nMtlID, oFld.Key, "Scale");
				vDicValueIsDefault = (Object[]) dicProp.getCtlValue(nMtlID, oFld.Key, "IsDefault");

				if (vDicValue != null && vDicValueIsDefault != null && vDicValue.length > 0 && vDicValueIsDefault.length > 0) {
					Object[] vDicValueZeroIndex = (Object[]) vDicValue[0];
					Object[] vDicValueIsDefaultZeroIndex = (Object[]) vDicValueIsDefault[0];
					Object[] vDicValueOneIndex = (Object[]) vDicValue[1];
					Object[] vDicValueIsDefaultOneIndex = (Object[]) vDicValueIsDefault[1];

					if (vDicValueZeroIndex.length > 0 && vDicValueIsDefaultZeroIndex.length > 0) {

						int count = vDicValueZeroIndex.length;
						// dCurScale takes the scale of the entry whose unit equals the bill's
						// current MtlUnit1 value, and dDefaultScale takes the scale of an entry
						// flagged as default; later entries override earlier ones.
						for (int i = 0; i < count; i++) {
							if (ui.getValue("MtlUnit1").equals(VariantConvertor.toInt(vDicValueZeroIndex[i]))) {
								dCurScale = VariantConvertor.toBigDecimal(vDicValueOneIndex[i]);
							}
							if (VariantConvertor.toDeepBoolean(vDicValueIsDefaultOneIndex[i], false)) {
								dDefaultScale = VariantConvertor.toBigDecimal(vDicValueOneIndex[i]);
							}
							// Until a matching unit is seen, the current scale falls back to the
							// default scale found so far, and a later match still replaces it.
							if (dCurScale == null){
								dCurScale = dDefaultScale;
							}
						}

						// Converts the sale price from the default unit to the current unit. For
						// example, SaleP 20 with default scale 1 and current scale 12 gives 20 ×
						// 12 / 1 = 240. Without a default unit, SaleP is used as it is.
						dPrice = dDefaultScale == null ? VariantConvertor.toBigDecimal(dicProp.getFieldValue(nMtlID, "SaleP"))
								: VariantConvertor.toBigDecimal(dicProp.getFieldValue(nMtlID, "SaleP")).multiply(dCurScale).divide(dDefaultScale, MathContext.DECIMAL128);
					} else {
						// Empty unit lists give the unconverted sale price.
						dPrice = VariantConvertor.toBigDecimal(dicProp.getFieldValue(nMtlID, "SaleP"));
					}
				} else {
					// Missing unit data also gives the unconverted sale price.
					dPrice = VariantConvertor.toBigDecimal(dicProp.getFieldValue(nMtlID, "SaleP"));
				}
			}

		} else {
			// The partner's price rows are read as parallel columns that line up with vMtlID.
			BigDecimal[] vStartAmount = VariantConvertor.toBigDecimalArray(dic.getFieldValue(nDlrID, "CP_CRMPriceDtl.StartAmount")) ;
			BigDecimal[] vEndAmount = VariantConvertor.toBigDecimalArray(dic.getFieldValue(nDlrID, "CP_CRMPriceDtl.EndAmount"));
			Date[] vStartDay = VariantConvertor.toDateArray(dic.getFieldValue(nDlrID, "CP_CRMPriceDtl.StartDay"));
			Date[] vEndDay = VariantConvertor.toDateArray(dic.getFieldValue(nDlrID, "CP_CRMPriceDtl.EndDay"));
			Integer[] vUnitID = VariantConvertor.toIntArray(dic.getFieldValue(nDlrID, "CP_CRMPriceDtl.UnitID"));
			BigDecimal[] vPrice = VariantConvertor.toBigDecimalArray(dic.getFieldValue(nDlrID, "CP_CRMPriceDtl.Price"));

			int count = vMtlID.length;
			for (int i = 0; i < count; i++) {
				// Quantity and date bounds are inclusive, the same test the discount scan uses.
				if (vMtlID[i].equals(nMtlID) && vStartAmount[i].compareTo(dCurrentAmount) <= 0 && vEndAmount[i].compareTo(dCurrentAmount) >= 0
						&& (!vStartDay[i].after(dCurrentDate)) && (!vEndDay[i].before(dCurrentDate))) {
					// A row for the exact unit wins and ends the scan. A row with unit ID zero or
					// below applies to any unit and is kept only if no exact match follows, with
					// the last such row winning. For example, rows with unit 0 at price 5 and unit
					// 3 at price 6 give 6 for unit 3 and 5 for unit 4.
					if (vUnitID[i].equals(nUnitID)) {
						dPrice = vPrice[i];
						break;
					} else if(vUnitID[i] <= 0) {
						dPrice = vPrice[i];
					}
				}
			}
		}

		// The result is zero when no row matched, or when the fallback found no MtlUnit1 field.
		return dPrice;
	}
	
	// 计算采购报价
	public static BigDecimal getSupplierPrice(int nMtlID,			// 物料ID
			int nDlrID,				// 合作商ID 
			java.util.Date dCurrentDate, // 单据日期
			BigDecimal dCurrentAmount,	// 物料数量
			int nUnitID,				// 物料参考单位ID
			int nCurrencyID,			// 币种ID
			BillViewer ui
		) throws Throwable
	{
		// Supplier counterpart of getCustomerPrice, reading CP_SPLPriceDtl rows; its fallback is
		// the material's StockP value, read directly from the Material dictionary with no unit
		// conversion.
		IDictionary dic = BKDictionarys.INSTANCE.getDictionaryInstance(App.getEnv(ui), "SupplierPrice") ;
		Integer[] vMtlID = VariantConvertor.toIntArray(dic.getFieldValue(nDlrID, "CP_SPLPriceDtl.MID")) ;
		BigDecimal dPrice = BigDecimal.ZERO ;
		if (vMtlID == null || vMtlID.length == 0){
			dic = BKDictionarys.INSTANCE.getDictionaryInstance(App.getEnv(ui), "Material") ;
			// A material missing from the dictionary raises an exception instead of returning a
			// price.
			if (!dic.existsItem(nMtlID)){
				throw new Exception("The matreial is not exist");
			}
			dPrice = VariantConvertor.toBigDecimal(dic.getFieldValue(nMtlID, "StockP"));
		}else {
			BigDecimal[] vStartAmount = VariantConvertor.toBigDecimalArray(dic.getFieldValue(nDlrID, "CP_SPLPriceDtl.StartAmount")) ;
			BigDecimal[] vEndAmount = VariantConvertor.toBigDecimalArray(dic.getFieldValue(nDlrID, "CP_SPLPriceDtl.EndAmount")) ;
			Date[] vStartDay = VariantConvertor.toDateArray(dic.getFieldValue(nDlrID, "CP_SPLPriceDtl.StartDay")) ;
			Date[] vEndDay = VariantConvertor.toDateArray(dic.getFieldValue(nDlrID, "CP_SPLPriceDtl.EndDay")) ;
			Integer[] vUnitID = VariantConvertor.toIntArray(dic.getFieldValue(nDlrID, "CP_SPLPriceDtl.UnitID")) ;
			BigDecimal[] vPrice = VariantConvertor.toBigDecimalArray(dic.getFieldValue(nDlrID, "CP_SPLPriceDtl.Price")) ;
			
			int count = vMtlID.length ;
			for(int i = 0; i < count; i ++ ) {
				if(	vMtlID[i] .equals( nMtlID)	&&
					vStartAmount[i].compareTo(dCurrentAmount) <= 0 && vEndAmount[i].compareTo(dCurrentAmount) >= 0 &&
					(!vStartDay[i].after(dCurrentDate) )&& (!vEndDay[i].before(dCurrentDate)) )	{
						// The selection matches the customer scan: an exact unit match ends the
						// loop, and a unit ID of zero or below is a fallback that a later exact
						// match replaces.
						if(vUnitID[i].equals( nUnitID)) {
							dPrice= vPrice[i] ;
							break ;
						}
						else if(vUnitID[i] <= 0)
							dPrice = vPrice[i] ;
					}
			}
		}
		
		return dPrice ;
	}

}
